/*
 * Keeps a material node that owns two ordered lists of other materials, children and materials,
 * and passes visits, play-time updates, moves, releases, cloning and memento restores down through
 * them. Each add method attaches a part only when it has no parent yet, sets its node face to
 * itself and its parent to this group, and then sends a count-change notification; removing a part
 * clears its parent. Visits go to the children, then to this group's own handler, then to the
 * materials. Restoring from a memento detaches the current parts and rebuilds both lists in the
 * order the memento gives. A per-index map of float pairs and a main index are also kept for the
 * helper interface.
 */
package biz.renvania.ffplayerlibx.materials.base;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 素材组
 */
public abstract class MaterialGroup extends BaseMaterial implements BaseMaterialHelper {

  // 子素材
  protected List<BaseMaterial> children;

  // 素材
  protected List<BaseMaterial> materials;

  /**
   * Held by delChild and getChild while they check bounds and touch the children list.
   */
  private final Object childrenLock = new Object();
  private final Object materialsLock = new Object();

  // Pair of values kept per child index (see BaseMaterialHelper), and the main child's index
  private final Map<Integer, Pair<Float, Float>> hsvOptions = new HashMap<>();
  /**
   * Stays 0 until setMainIndex is called.
   */
  private int mainIndex;

  @Override
  public Pair<Float, Float> getHSVOption(int index) {
    // Returns null for an index that was never set; setting the same index again replaces the
    // earlier pair.
    return hsvOptions.get(index);
  }

  @Override
  public void setHSVOption(int index, Pair<Float, Float> option) {
    hsvOptions.put(index, option);
  }

  @Override
  public int getMainIndex() {
    return mainIndex;
  }

  public void setMainIndex(int mainIndex) {
    this.mainIndex = mainIndex;
  }


  @Override
  protected void iniMaterial() {
    // Both lists are created before super.iniMaterial() runs, so they already exist, empty, for
    // anything it does.
    children = new ArrayList<>();
    materials = new ArrayList<>();
    super.iniMaterial();
  }

  /**
   * 接受动作
   *
   * @param visitor 动作访问者
   */
  @Override
  public void acceptAction(MaterialVisitor2 visitor) {

    PlayTime syncTimestamp = visitor.getVisitTime();
    // With no visit time nothing is visited, not even the children.
    if (syncTimestamp == null) {
      return;
    }

    long timestamp = syncTimestamp.getTimestamp();

    // An infinite group, or a timestamp of -1, skips the range check and visits the whole subtree;
    // otherwise a timestamp outside this group's range stops the visit for this group and
    // everything under it.
    if (!isInfinite() && timestamp != -1) {
      if (!contains(timestamp)) {
        return;
      }
    }
    // Reads go through getChild, which returns null for an index that is no longer in range, so
    // the null check skips that slot instead of failing.
    for (int i = 0; i < getChildSize(); i++) {
      BaseMaterial childPart = getChild(i);
      if (childPart != null) {
        childPart.acceptAction(visitor);
      }
    }
    this.onAcceptAction(visitor);

    for (int i = 0; i < getMaterialSize(); i++) {
      BaseMaterial materialPart = getMaterial(i);
      if (materialPart != null) {
        materialPart.acceptAction(visitor);
      }
    }
  }

  @Override
  public void updatePlayTime(PlayTime syncTimestamp) {
    // Unlike acceptAction there is no bypass for infinite groups or -1, so a timestamp outside the
    // range updates nothing, including this group itself.
    if (contains(syncTimestamp.getTimestamp())) {

      // 先更新第一个关键帧素材
      for (int i = 0; i < getMaterialSize(); i++) {
        BaseMaterial materialPart = getMaterial(i);
        if (materialPart instanceof KeyframeLayerMaterial) {
          materialPart.updatePlayTime(syncTimestamp);
          break;
        }
      }

      for (int i = 0; i < getChildSize(); i++) {
        BaseMaterial childPart = getChild(i);
        if (childPart != null) {
          childPart.updatePlayTime(syncTimestamp);
        }
      }

      super.updatePlayTime(syncTimestamp);

      for (int i = 0; i < getMaterialSize(); i++) {
        BaseMaterial materialPart = getMaterial(i);
        if (materialPart != null) {
          // KeyframeLayerMaterial entries are all skipped in this pass; for materials [A, K1, B,
          // K2], where K1 and K2 are keyframe layers, the update order is K1, then the children,
          // then this group, then A and B.
          if (materialPart instanceof KeyframeLayerMaterial) {
            continue;
          }

          materialPart.updatePlayTime(syncTimestamp);
        }
      }
    }
  }


  /**
   * 添加子素材
   *
   * @param child 子素材
   */
  @Override
  public boolean addChild(BaseMaterial child) {

    // A part that already has a parent, this group included, is rejected with false and nothing
    // changes.
    if (child.getParent() != null) {
      return false;
    }

    children.add(child);
    child.setNodeFace(child);
    child.setParent(this);
    notifyUpdateChildCount();

    return true;
  }

  /**
   * 添加多个子素材
   *
   * @param materials 素材
   */
  @Override
  public boolean addChild(BaseMaterial... materials) {
    // All parts are checked before any is added, so if one of them has a parent, none are added.
    for (BaseMaterial material : materials) {
      if (material.getParent() != null) {
        return false;
      }
    }

    List<BaseMaterial> materialParts = Arrays.asList(materials);
    children.addAll(materialParts);
    for (BaseMaterial material : materialParts) {
      material.setNodeFace(material);
      material.setParent(this);
    }
    notifyUpdateChildCount();

    return true;
  }

  @Override
  public boolean addChild(int index, BaseMaterial child) {

    if (child.getParent() != null) {
      return false;
    }

    // An index equal to the size appends; with three children, 0 to 3 are accepted.
    if (index < 0 || index > children.size()) {
      return false;
    }

    children.add(index, child);
    child.setNodeFace(child);
    child.setParent(this);
    notifyUpdateChildCount();

    return true;
  }

  @Override
  public boolean addChild(int index, BaseMaterial... materials) {

    // The parent check runs before the index check, and either failure leaves the list unchanged.
    for (BaseMaterial material : materials) {
      if (material.getParent() != null) {
        return false;
      }
    }

    List<BaseMaterial> materialParts = Arrays.asList(materials);

    if (index >= 0 && index <= children.size()) {
      children.addAll(index, materialParts);
      for (BaseMaterial material : materialParts) {
        material.setNodeFace(material);
        material.setParent(this);
      }

      notifyUpdateChildCount();
      return true;
    }

    return false;
  }

  @Override
  public boolean delChild(BaseMaterial child) {

    synchronized (childrenLock) {
      // Only the first equal entry is removed; if the child is absent, false is returned and its
      // parent is left as it is.
      if (children.remove(child)) {
        child.setParent(null);
        notifyUpdateChildCount();
        return true;
      }
    }

    return false;
  }

  @Override
  public BaseMaterial delChild(int index) {

    synchronized (childrenLock) {
      // An out-of-range index returns null instead of throwing.
      if (index < 0 || index >= children.size()) {
        return null;
      }

      BaseMaterial part = children.remove(index);

      if (part != null) {
        part.setParent(null);
        notifyUpdateChildCount();
      } else {
        return null;
      }

      return part;
    }
  }

  @Override
  public BaseMaterial getChild(int index) {

    synchronized (childrenLock) {
      if (index < 0 || index >= children.size()) {
        return null;
      }

      return children.get(index);
    }
  }

  @Override
  public int getIndexOfChild(BaseMaterial child) {
    // Matches with equals and gives -1 when the child is absent.
    return children.indexOf(child);
  }

  @Override
  public int getChildSize() {
    // Returns 0 when the list does not exist yet, which happens before iniMaterial has run.
    if (children != null) {
      return children.size();
    }
    return 0;
  }

  @Override
  public boolean addMaterial(BaseMaterial material) {
    // Unlike the other add methods, a null material is refused with false.
    if (material == null) {
      return false;
    }

    if (material.getParent() != null) {
      return false;
    }
    materials.add(material);
    material.setNodeFace(material);
    material.setParent(this);
    notifyUpdateMaterialCount();

    return true;

  }

  @Override
  public boolean addMaterial(BaseMaterial... materials) {
    for (BaseMaterial material : materials) {
      if (material.getParent() != null) {
        return false;
      }
    }

    this.materials.addAll(Arrays.asList(materials));
    for (BaseMaterial material : materials) {
      material.setNodeFace(material);
      material.setParent(this);
    }
    notifyUpdateMaterialCount();
    return true;
  }

  @Override
  public boolean addMaterial(int index, BaseMaterial material) {
    if (material.getParent() != null) {
      return false;
    }
    //index不合法
    if (index < 0 || index > materials.size()) {
      return false;
    }

    materials.add(index, material);
    material.setNodeFace(material);
    material.setParent(this);

    notifyUpdateMaterialCount();
    return true;

  }

  @Override
  public boolean addMaterial(int index, BaseMaterial... materials) {

    for (BaseMaterial material : materials) {
      if (material.getParent() != null) {
        return false;
      }
    }

    List<BaseMaterial> materialParts = Arrays.asList(materials);

    if (index >= 0 && index <= this.materials.size()) {
      this.materials.addAll(index, materialParts);
      for (BaseMaterial material : materialParts) {
        material.setNodeFace(material);
        material.setParent(this);
      }

      notifyUpdateMaterialCount();
      return true;
    }

    return false;
  }

  @Override
  public boolean delMaterial(BaseMaterial material) {
    synchronized (materialsLock) {
      if (materials.remove(material)) {
        material.setParent(null);
        notifyUpdateMaterialCount();
        return true;
      }
    }

    return false;
  }

  @Override
  public BaseMaterial delMaterial(int index) {
    synchronized (materialsLock) {
      // An out-of-range index returns null rather than throwing.
      if (index < 0 || index >= materials.size()) {
        return null;
      }

      BaseMaterial part = materials.remove(index);

      if (part != null) {
        part.setParent(null);
        notifyUpdateMaterialCount();
      } else {
        return null;
      }

      return part;
    }
  }

  @Override
  public BaseMaterial getMaterial(int index) {
    synchronized (materialsLock) {
      if (index < 0 || index >= materials.size()) {
        return null;
      }

      return materials.get(index);
    }
  }


  @Override
  public int getIndexOfMaterial(BaseMaterial part) {
    return materials.indexOf(part);
  }

  @Override
  public int getMaterialSize() {
    if (materials != null) {
      return materials.size();
    }
    return 0;
  }

  @Override
  protected void onMove(long ts) {
    // The group moves first, then every child, then every material, all by the same ts.
    super.onMove(ts);

    if (children != null) {
      for (BaseMaterial part : children) {
        part.move(ts);
      }
    }
    if (materials != null) {
      for (BaseMaterial materialPart : materials) {
        materialPart.move(ts);
      }
    }
  }


  @Override
  protected void onRelease() {

    // Children are released before materials; both lists keep their entries afterwards.
    for (BaseMaterial part : children) {
      part.release();
    }

    for (BaseMaterial part : materials) {
      part.release();
    }

  }

  @Override
  protected void onClone(BaseMaterial clone) {

    // Each part is cloned and attached through the clone's own addChild or addMaterial, so the
    // clone gets the same order and the same parent checks apply.
    super.onClone(clone);

    for (BaseMaterial part : children) {
      BaseMaterial childPart = part.clone();
      clone.addChild(childPart);
    }

    for (BaseMaterial part : materials) {
      BaseMaterial materialPart = part.clone();
      clone.addMaterial(materialPart);
    }
  }

  @Override
  public void restoreFromMemento(ObjectMemento memento) {

    // The base state is restored first; a memento that is not a MaterialPartMeo restores nothing
    // beyond that.
    super.restoreFromMemento(memento);

    if (!(memento instanceof MaterialPartMeo)) {
      return;
    }

    MaterialPartMeo partMeo = (MaterialPartMeo) memento;

    // Children are rebuilt before materials.
    restoreChild(partMeo, false);
    restoreChild(partMeo, true);
  }

  /**
   * 恢复子Part
   *
   * @param partMeo partMeo
   * @param isMaterial 是否恢复素材，否则恢复子素材
   */
  private void restoreChild(MaterialPartMeo partMeo, boolean isMaterial) {
    // Detaches every part, then rebuilds the list in memento order, reusing the first detached
    // part that each memento contains and otherwise creating one from the memento. For example,
    // children [A, B, C] with mementos [mC, mA, mX], where mX matches none of them, become [C, A,
    // X], and B is left detached with no parent.
    List<BaseMaterial> tempChildOrMaterialData = new ArrayList<>();
    List<MaterialPartMeo> meoDataList =
        isMaterial ? partMeo.getMaterialMeo() : partMeo.getChildrenMeo();
    // The count is taken before the loop, because each removal shrinks the list.
    int materialPartSize = isMaterial ? getMaterialSize() : getChildSize();

    for (int i = 0; i < materialPartSize; i++) {
      if (isMaterial) {
        // Index 0 is removed each time because every removal shifts the remaining parts down.
        tempChildOrMaterialData.add(delMaterial(0));
      } else {
        tempChildOrMaterialData.add(delChild(0));
      }
    }

    for (MaterialPartMeo meoData : meoDataList) {

      boolean contains = false;

      for (BaseMaterial data : tempChildOrMaterialData) {
        if (meoData.contains(data)) {
          data.restoreFromMemento(meoData);
          if (isMaterial) {
            addMaterial(data);
          } else {
            addChild(data);
          }

          contains = true;
          break;
        }
      }

      if (!contains) {
        BaseMaterial materialPart = meoData.instanceMaterialObject();
        // A memento that yields no object is skipped, so the rebuilt list can be shorter than the
        // memento list.
        if (materialPart == null) {
          continue;
        }
        materialPart.restoreFromMemento(meoData);

        if (isMaterial) {
          addMaterial(materialPart);
        } else {
          addChild(materialPart);
        }
      }
    }
  }


}
