/*
 * Keeps the children of one parent material (the followers) locked in time to the children of
 * another (the targets), so that each follower stays at the same point in its target's source
 * media when targets are moved, retimed, added or removed. start() observes both parents, takes a
 * snapshot of the targets and builds one MaterialFollower per follower child. onMaterialUpdated
 * then routes child-count and timing changes to the rebuild and move helpers. followerMap is the
 * shared state every helper reads. The last lists are snapshots used to diff child lists, and the
 * cache keeps followers whose target was removed so that a re-added target restores them.
 */
package biz.renvania.ffplayerlibx.materials.utils;

import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import decor.PlaySpeedDecor;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FollowObserver implements MaterialObserver {

  /**
   * Keyed by the follower's getMainMaterial(), so parts sharing a main material share one entry;
   * createFollower skips such duplicates.
   */
  private final HashMap<BaseMaterial, MaterialFollower> followerMap = new HashMap<>();
  /**
   * Clones of followers whose target child was just removed; filled in clearTargetObserver and
   * consumed only by the next call that sees more target children.
   */
  private final List<MaterialFollower> cacheFollowerList = new ArrayList<>();
  /**
   * Children of targetParent and followerParent as seen at the last diff; clearTargetObserver and
   * reBuildFollower compare the current child lists against these.
   */
  private final List<BaseMaterial> lastTargetList = new ArrayList<>();
  private final List<BaseMaterial> lastFollowerList = new ArrayList<>();

  private BaseMaterial targetParent;
  private BaseMaterial followerParent;

  /**
   * Binds one follower part to the target part that covered its start time, plus timestamp, the
   * position in the target's source media where the follower began.
   */
  private class MaterialFollower {

    BaseMaterial targetPart;
    BaseMaterial followerPart;
    long timestamp;

    public MaterialFollower(BaseMaterial followerPart) {
      this.followerPart = followerPart;
    }

    /**
     * Compares main materials, so a removed target and a re-added part with the same main material
     * count as the same target; null on either side never matches.
     */
    public boolean isTarget(BaseMaterial targetPart) {
      return this.targetPart != null && targetPart != null &&
          this.targetPart.getMainMaterial() == targetPart.getMainMaterial();
    }

    /**
     * Example: the follower starts at 5000 and the target face starts at 2000, with speed 2 and
     * media start 1000, so timestamp = (5000 - 2000) * 2 + 1000 = 7000. A null target resets the
     * timestamp to 0.
     */
    public void build(BaseMaterial targetPart) {
      this.targetPart = targetPart;
      if (targetPart == null) {
        timestamp = 0;
        return;
      }
      // Speed comes from a PlaySpeedDecor sibling of the target's node face; without one the rate
      // is 1.
      BaseMaterial mainPart = targetPart.getNodeFace();
      MaterialUnpackActor<PlaySpeedDecor> actor =
          new MaterialUnpackActor<>(PlaySpeedDecor.class, mainPart);
      mainPart.acceptAction(actor);

      PlaySpeedDecor speedDecor = actor.getResult();
      float speed = 1.0F;
      if (speedDecor != null) {
        speed = speedDecor.getSpeedMultiple();
      }
      MediaPart mediaPart = mainPart.getMediaPart();
      // With no media part the previous timestamp is kept.
      if (mediaPart != null) {
        timestamp = (long) ((followerPart.getStartTime() - mainPart.getStartTime()) * speed +
            mediaPart.getMediaStart());
      }
    }

    /**
     * Inverts build: with the numbers above, if the target face moves to 3000, start = (7000 -
     * 1000) / 2 + 3000 = 6000, so the follower is shifted by 1000.
     */
    void move() {
      if (targetPart == null) {
        return;
      }
      BaseMaterial mainPart = targetPart.getNodeFace();
      MediaPart mediaPart = mainPart.getMediaPart();
      if (mediaPart == null) {
        return;
      }
      MaterialUnpackActor<PlaySpeedDecor> actor =
          new MaterialUnpackActor<>(PlaySpeedDecor.class, mainPart);
      mainPart.acceptAction(actor);

      PlaySpeedDecor speedDecor = actor.getResult();
      float speed = 1.0F;
      if (speedDecor != null) {
        speed = speedDecor.getSpeedMultiple();
      }

      long start = (long) ((timestamp - mediaPart.getMediaStart()) / speed +
          mainPart.getStartTime());
      long offsetTime = start - followerPart.getStartTime();
      // A zero offset returns before any observer is touched.
      if (offsetTime == 0) {
        return;
      }
      // Detaching during the move keeps any change notice the move raises from coming back into
      // onMaterialUpdated; the observer is re-attached right after.
      followerPart.delObserver(FollowObserver.this);
      followerPart.move(offsetTime);
      followerPart.addObserver(FollowObserver.this);
    }

    /**
     * Returns true when there is nothing to test, so unbound followers are not re-searched by
     * moveFollower.
     */
    public boolean isContainsTarget() {
      if (targetPart == null || followerPart == null) {
        return true;
      }
      return targetPart.contains(followerPart.getStartTime());
    }

    /**
     * Copies the fields only; the follower and target parts are shared with the original.
     */
    @Override
    public MaterialFollower clone() {
      MaterialFollower materialFollower = new MaterialFollower(followerPart);
      materialFollower.targetPart = targetPart;
      materialFollower.timestamp = timestamp;
      return materialFollower;
    }
  }

  /**
   * The first stop() releases any previous pair; the second clears observers and state left on the
   * new pair before registering. The target snapshot must exist before reBuildFollower, since
   * createFollower searches targetParent's children.
   */
  public void start(BaseMaterial target, BaseMaterial follower) {
    if (targetParent != null && followerParent != null) {
      stop();
    }
    targetParent = target;
    followerParent = follower;
    stop();
    target.addObserver(this);
    follower.addObserver(this);
    clearTargetObserver();
    reBuildFollower();
  }

  /**
   * Needs both parents set by start(). Removes this observer from each parent and its current
   * children, and drops all followers, snapshots and cached clones.
   */
  public void stop() {
    targetParent.delObserver(this);
    for (int i = 0; i < targetParent.getChildSize(); i++) {
      targetParent.getChild(i).delObserver(this);
    }

    followerParent.delObserver(this);
    for (int i = 0; i < followerParent.getChildSize(); i++) {
      followerParent.getChild(i).delObserver(this);
    }
    followerMap.clear();
    lastTargetList.clear();
    lastFollowerList.clear();
    cacheFollowerList.clear();
  }

  @Override
  public void onMaterialUpdated(BaseMaterial materialPart, MaterialChange changeEvent) {
    // A target child was added or removed: update target observers and the cache, rebind every
    // follower, then move all followers to their media positions.
    if (changeEvent == MaterialChange.CHILD_COUNT_CHANGE) {
      if (materialPart == targetParent) {
        clearTargetObserver();
        for (BaseMaterial part : followerMap.keySet()) {
          reBuildTarget(part);
        }
        moveFollower();
      }
      // A follower child was added or removed: this only creates or drops followers and moves
      // nothing.
      if (materialPart == followerParent) {
        reBuildFollower();
      }
    }

    // A follower that was moved rebinds to the target under its new start and records a new
    // timestamp; a retimed target child moves all followers.
    if (changeEvent == MaterialChange.TIMING_CHANGE) {
      if (materialPart != targetParent && materialPart.getParent() == followerParent) {
        reBuildTarget(materialPart);
      }
      if (materialPart.getParent() == targetParent) {
        moveFollower();
      }
    }
  }

  /**
   * Binds the follower to the first target child whose range contains its start time, or to null
   * when none does; parts with no map entry are ignored.
   */
  private void reBuildTarget(BaseMaterial follower) {

    for (int i = 0; i < targetParent.getChildSize(); i++) {
      BaseMaterial part = targetParent.getChild(i);
      if (part.contains(follower.getStartTime())) {
        MaterialFollower materialFollower = followerMap.get(follower.getMainMaterial());
        if (materialFollower != null) {
          materialFollower.build(part);
        }
        return;
      }
    }
    MaterialFollower materialFollower = followerMap.get(follower.getMainMaterial());
    if (materialFollower != null) {
      materialFollower.build(null);
    }
  }

  /**
   * Diffs by size only. A longer child list creates followers for the new parts; otherwise
   * followers of parts no longer present are dropped and unobserved. The snapshot is then retaken
   * and the clone cache emptied.
   */
  private void reBuildFollower() {
    List<BaseMaterial> newFollower = new ArrayList<>();
    for (int i = 0; i < followerParent.getChildSize(); i++) {
      newFollower.add(followerParent.getChild(i));
    }
    if (newFollower.size() > lastFollowerList.size()) {
      newFollower.removeAll(lastFollowerList);
      for (BaseMaterial part : newFollower) {
        createFollower(part);
      }
    } else {
      lastFollowerList.removeAll(newFollower);
      for (BaseMaterial part : lastFollowerList) {
        followerMap.remove(part.getMainMaterial());
        part.delObserver(this);
      }
    }
    lastFollowerList.clear();

    cacheFollowerList.clear();
    for (int i = 0; i < followerParent.getChildSize(); i++) {
      lastFollowerList.add(followerParent.getChild(i));
    }
  }

  /**
   * Skips the target parent, null, parts refused by canFollowTarget and parts already mapped. A
   * follower whose covering target has no media part is not added; one with no covering target is
   * added with timestamp 0.
   */
  private void createFollower(BaseMaterial materialPart) {
    if (materialPart == targetParent) {
      return;
    }

    if (materialPart == null) {
      return;
    }
    if (!canFollowTarget(materialPart)) {
      return;
    }

    if (followerMap.get(materialPart.getMainMaterial()) != null) {
      return;
    }
    BaseMaterial targetPart = null;
    for (int i = 0; i < targetParent.getChildSize(); i++) {
      BaseMaterial part = targetParent.getChild(i);
      if (part.contains(materialPart.getStartTime())) {
        targetPart = part;
        break;
      }
    }

    if (targetPart != null && targetPart.getMediaPart() == null) {
      return;
    }
    MaterialFollower materialFollower = new MaterialFollower(materialPart);
    materialFollower.build(targetPart);

    followerMap.put(materialPart.getMainMaterial(), materialFollower);

    materialPart.addObserver(this);
  }

  /**
   * Followers whose shifted start has left their target are rebound after all moves, to whichever
   * target child now covers them.
   */
  private void moveFollower() {
    Collection<MaterialFollower> materialFollowers = followerMap.values();
    List<BaseMaterial> noTargetPart = new ArrayList<>();
    for (MaterialFollower materialFollower : materialFollowers) {
      if (materialFollower != null) {
        materialFollower.move();
        if (!materialFollower.isContainsTarget()) {
          noTargetPart.add(materialFollower.followerPart);
        }
      }
    }
    for (BaseMaterial part : noTargetPart) {
      reBuildTarget(part);
    }
  }

  /**
   * If the target list grew, new children are observed, and any cached follower whose target
   * matches one of them replaces the current map entry and is moved back to its recorded media
   * position. Otherwise removed children are unobserved, and followers bound to them are cloned
   * into the cache before the caller rebinds the originals.
   */
  private void clearTargetObserver() {
    List<BaseMaterial> newTargetList = new ArrayList<>();
    for (int i = 0; i < targetParent.getChildSize(); i++) {
      newTargetList.add(targetParent.getChild(i));
    }
    if (newTargetList.size() > lastTargetList.size()) {
      newTargetList.removeAll(lastTargetList);
      for (BaseMaterial materialPart : newTargetList) {
        if (materialPart != targetParent) {
          materialPart.addObserver(this);
        }
        for (MaterialFollower follower : cacheFollowerList) {
          if (follower.isTarget(materialPart)) {
            followerMap.remove(follower.followerPart.getMainMaterial());
            followerMap.put(follower.followerPart.getMainMaterial(), follower);
            follower.move();
          }
        }
      }
      cacheFollowerList.clear();
    } else {
      cacheFollowerList.clear();
      lastTargetList.removeAll(newTargetList);
      for (BaseMaterial part : lastTargetList) {
        part.delObserver(this);
        for (MaterialFollower follower : followerMap.values()) {
          if (follower.isTarget(part)) {
            cacheFollowerList.add(follower.clone());
          }
        }
      }
    }
    lastTargetList.clear();
    for (int i = 0; i < targetParent.getChildSize(); i++) {
      lastTargetList.add(targetParent.getChild(i));
    }
  }


  /**
   * Hook for subclasses to exclude follower parts; the default accepts every part.
   */
  protected boolean canFollowTarget(BaseMaterial materialPart) {
    return true;
  }


}
