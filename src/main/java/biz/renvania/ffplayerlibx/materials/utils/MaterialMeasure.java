/*
 * Maps points between the nested coordinate spaces of materials. shape2Px turns a point in the
 * 2000-wide shape space into pixels. convertCanvasSize carries a point from this material's space
 * up through its ancestors by applying convertParentSize at each level, and convertVertexShape
 * uses it for every vertex of the material's shape.
 */
package biz.renvania.ffplayerlibx.materials.utils;

import android.graphics.Matrix;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.List;

/**
 * 材料测量工具
 *
 */

public class MaterialMeasure {
  /**
   * 当前的材料部件
   */
  private BaseMaterial materialPart;

  /**
   * 材料测量工具
   *
   * @param materialPart 材料部件
   */
  public MaterialMeasure(BaseMaterial materialPart) {
    this.materialPart = materialPart;
  }

  /**
   * shape单位转px
   *
   * @param screenWidth  屏幕宽
   * @param vertexVertex (1000,1000)形式的Vertex2d
   * @return 以(0,0)为中心的图层坐标Px
   */
  public Vertex2d shape2Px(int screenWidth, Vertex2d vertexVertex) {
    //y取反
    float[] dtsFloat = vertexVertex.toArrays();
    // Example with screenWidth 1080: (0, 0) flips to (0, 0), translates to (1000, 1000) and scales
    // by 0.54 to (540, 540); (1000, 1000) becomes (1000, -1000), then (2000, 0), then (1080, 0).
    Matrix convertMatrix = new Matrix();
    convertMatrix.postScale(1, -1);
    convertMatrix.postTranslate(1000, 1000);
    convertMatrix.mapPoints(dtsFloat);

    float scale;
    //sourcePoint范围是0~2000
    scale = ((float) screenWidth) / 2000;
    Matrix convertToPxMatrix = new Matrix();
    convertToPxMatrix.setScale(scale, scale);

    convertToPxMatrix.mapPoints(dtsFloat);
    return new Vertex2d(dtsFloat[0], dtsFloat[1]);
  }

  /**
   * 根据item计算基于调用者的图层缩放后的坐标 支持同级祖级
   *
   * @param vertexShape 对象坐标
   * @return 对象坐标缩放后基于item计算所在图层坐标
   */
  public Vertex2d convertCanvasSize(BaseMaterial container, Vertex2d vertexShape) {
    // The first step always runs, even when the direct parent is the container; the walk then
    // stops at the container or at a root with no parent.
    BaseMaterial part = materialPart;
    BaseMaterial parent = materialPart.getParent();
    Vertex2d result = vertexShape;
    result = convertParentSize(part, result);

    while (parent != null && parent != container) {
      part = parent;
      parent = parent.getParent();
      result = convertParentSize(part, result);
    }
    return result;
  }


  /**
   * 计算基于part.parent坐标系的坐标
   *
   * @param vertexShape 基于子类画布坐标系下的坐标
   * @return 基于parent画布坐标系下的坐标
   */
  private Vertex2d convertParentSize(BaseMaterial part, Vertex2d vertexShape) {
    BaseMaterial parent = part.getParent();
    if (parent == null) {
      return vertexShape;
    }
    // Points are scaled by the parent's longer side over 2000, moved to the parent shape's center,
    // then passed through the parent's transform and finally the part's own. For a 1000 x 500
    // parent the scale is 0.5.
    Vertex3d centerPoint = parent.getShape().getCenter();
    float scaleX = Math.max(parent.getShapeWidth(), parent.getShapeHeight()) / 2000.0F;
    Matrix subTransMatrix = new Matrix();
    subTransMatrix.postScale(scaleX, scaleX);
    subTransMatrix.postTranslate(centerPoint.getX(), centerPoint.getY());
    subTransMatrix.postConcat(parent.getTransform().getMatrix());
    subTransMatrix.postConcat(part.getTransform().getMatrix());
    float[] dstFloat = vertexShape.toArrays();
    subTransMatrix.mapPoints(dstFloat);
    return new Vertex2d(dstFloat[0], dstFloat[1]);
  }

  /**
   * 将自己坐标空间中的多边形坐标转换到目标坐标下多边形逆时针点数组
   *
   * @param container 目标节点
   * @return 多边形逆时针点
   */
  public List<Vertex2d> convertVertexShape(BaseMaterial container) {
    List<Vertex2d> shapePoints = new ArrayList<>();
    VertexShape vertexShape = materialPart.getShape();
    // A material with no shape yields an empty list.
    for (int i = 0; vertexShape != null && i < vertexShape.getVertexCount(); i++) {
      Vertex3d v = vertexShape.getVertex(i);
      shapePoints.add(convertCanvasSize(container, new Vertex2d(v.getX(), v.getY())));
    }
    return shapePoints;
  }


  public Vertex2d convertTextureSize(BaseMaterial container, Vertex2d vertexShape) {
    return null;
  }
}
