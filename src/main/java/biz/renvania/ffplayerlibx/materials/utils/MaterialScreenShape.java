/*
 * Holds a material's outline as a list of on-screen corner points and answers hit tests and
 * geometry queries on it. Callers refill the points with clearPoints and addPoint in order. The
 * measurements treat points 0 and 1 as the top edge, 1 and 2 as a side, and 0 and 2 as a diagonal,
 * while time queries go to the material itself. The methods at the end forward to these under
 * other names.
 */
package biz.renvania.ffplayerlibx.materials.utils;

import android.graphics.Point;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 贴纸逆时针的四个角点
 */
public class MaterialScreenShape {

  /**
   * 贴纸逆时针的四个角点point坐标
   */
  private List<Vertex2d> points;

  /**
   * 贴纸部件
   */
  private BaseMaterial materialPart;

  public MaterialScreenShape(BaseMaterial materialPart) {
    this.points = new ArrayList<>();
    this.materialPart = materialPart;
  }

  /**
   * 清除所有逆时针所有点
   */
  public void clearPoints() {
    points.clear();
  }

  /**
   * 增加一个Point
   */
  public void addPoint(Vertex2d point) {
    this.points.add(point);
  }

  /**
   * 返回逆时针所有点的Iterator
   */
  public Iterator<Vertex2d> getPointsIterator() {
    return points.iterator();
  }

  /**
   * 通过时间判断是否属于当前的形状
   */
  public boolean contains(long time) {
    return materialPart.contains(time);
  }

  /**
   * 通过点判断是否在多边形内部（坐标基于屏幕场景）
   */
  public boolean contains(float x, float y) {
    // 判断点
    if (points.size() < 4) {
      return false;
    }

    // Only the first four points are used, and the touch point is rounded to whole pixels like the
    // corners.
    return pInQuadrangle(
        toPoint(points.get(0)),
        toPoint(points.get(1)),
        toPoint(points.get(2)),
        toPoint(points.get(3)),
        new Point(Math.round(x), Math.round(y)));
  }

  /**
   * 返回当前关联的贴纸
   */
  public BaseMaterial getMaterialPart() {
    return this.materialPart;
  }

  /**
   * 返回中心点的坐标
   */
  public Vertex2d getCenterPoint() {
    // Midpoint of the diagonal from point 0 to point 2; with fewer than three points the result is
    // the origin.
    if (points.size() < 3) {
      return new Vertex2d(0, 0);
    }
    Vertex2d leftTop = points.get(0);
    Vertex2d rightBottom = points.get(2);
    float centerX = (leftTop.getX() + rightBottom.getX()) / 2;
    float centerY = (leftTop.getY() + rightBottom.getY()) / 2;
    return new Vertex2d(centerX, centerY);
  }

  /**
   * 返回宽度信息（在屏幕上的距离）
   */
  public float getWidth() {
    if (points.size() < 2) {
      return 0;
    }
    return (float) getDistance(points.get(0).toArrays(), points.get(1).toArrays());
  }

  /**
   * 返回高度信息（在屏幕上的距离）
   */
  public float getHeight() {
    if (points.size() < 3) {
      return 0;
    }
    return (float) getDistance(points.get(1).toArrays(), points.get(2).toArrays());
  }

  /**
   * 计算出视觉上围绕中点的旋转角度（右下为正角度）
   */
  public float getAngle() {
    if (points.size() < 2) {
      return 0;
    }
    Vertex2d leftTop = points.get(0);
    Vertex2d rightTop = points.get(1);
    double angle = calAngle(leftTop.getX(), leftTop.getY(), rightTop.getX(), rightTop.getY());
    // calAngle gives the top edge's slant as 0..90, and these branches map it to a full turn by
    // the edge's direction. An edge from (0,0) to (10,10) stays 45, from (10,0) to (0,10) becomes
    // 135, and from (0,10) to (10,0) becomes 315. A level edge running right becomes 360.
    if (leftTop.getY() < rightTop.getY()) {
      if (leftTop.getX() > rightTop.getX()) {
        angle = 90 - angle + 90;
      }
    } else {
      if (leftTop.getX() >= rightTop.getX()) {
        angle = angle + 180;
      } else {
        angle = 90 - angle + 270;
      }
    }
    return (float) angle;
  }

  /**
   * 计算左上角到右上角边的夹角
   */
  private double calAngle(double topX1, double topY1, double topX2, double topY2) {
    // Takes asin of the vertical share of the edge length, so only the magnitudes of the
    // differences matter.
    double absX = Math.abs(topX1 - topX2);
    double absY = Math.abs(topY1 - topY2);
    double hy = Math.sqrt(absX * absX + absY * absY);
    double sin = absY / hy;
    double angle = Math.asin(sin) / Math.PI * 180;
    return angle;
  }

  /**
   * 计算两点之间的距离
   */
  protected double getDistance(float[] point1, float[] point2) {
    double x1 = point1[0], y1 = point1[1];
    double x2 = point2[0], y2 = point2[1];
    return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
  }

  /**
   * 判断 P 点是否在多边形内
   *
   */
  private boolean pInQuadrangle(Point A, Point B, Point C, Point D, Point P) {
    // The point is inside, or on an edge, when the four triangles it forms with the sides add up
    // to the quadrilateral's area. For the square (0,0), (10,0), (10,10), (0,10), P (5,5) gives 4
    // x 25 = 100, a hit, and P (15,5) gives 25 + 25 + 25 + 75 = 150, a miss.
    double ABP = triangleArea(A, B, P);
    double BCP = triangleArea(B, C, P);
    double CDP = triangleArea(C, D, P);
    double DAP = triangleArea(D, A, P);

    double ABCD = triangleArea(A, B, C) + triangleArea(C, D, A);

    // Exact equality works here because integer corners make every area a multiple of 0.5.
    return ABP + BCP + CDP + DAP == ABCD;
  }

  /**
   * 三点构成的三角形面积
   *
   */
  private double triangleArea(Point A, Point B, Point C) {
    // Shoelace formula on integer coordinates; the sum is computed in int and halved as a double.
    return Math.abs(
        (A.x * B.y + B.x * C.y + C.x * A.y - B.x * A.y - C.x * B.y - A.x * C.y) / 2.0);
  }


  @Override
  public String toString() {
    return "  " + this.getClass().getSimpleName() + "" + "  points:  " + points;
  }


  private static Point toPoint(Vertex2d v) {
    return new Point(Math.round(v.getX()), Math.round(v.getY()));
  }

  // The names the editor's panels and choosers use.

  public void addVertex(Vertex2d point) {
    addPoint(point);
  }

  /**
   * Each method from here on returns exactly what the method it calls returns; getRotation and
   * getRotate give the same angle.
   */
  public void clearVertices() {
    clearPoints();
  }

  public BaseMaterial getMaterial() {
    return getMaterialPart();
  }

  public Vertex2d getCenter() {
    return getCenterPoint();
  }

  /** The angle of the top edge in degrees (0..360). */
  public float getRotation() {
    return getAngle();
  }

  public float getRotate() {
    return getAngle();
  }

  public boolean hitTest(float x, float y) {
    return contains(x, y);
  }

  public boolean containsPoint(float x, float y) {
    return contains(x, y);
  }

  /** Whether the material plays at the given time. */
  public boolean isShowAt(long time) {
    return contains(time);
  }

  public boolean isVisibleAt(long time) {
    return contains(time);
  }

  public boolean isInTime(long time) {
    return contains(time);
  }

  public float getShapeWidth() {
    return getWidth();
  }

  public float getShapeHeight() {
    return getHeight();
  }

  public Iterator<Vertex2d> getVertexIterator() {
    return getPointsIterator();
  }
}
