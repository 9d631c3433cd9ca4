package biz.renvania.ffplayerlibx.materials.base;

/**
 * 素材的监听
 */
public interface MaterialObserver {

  /**
   * 素材更新了通知对应的事件
   *
   * @param part 素材对象
   * @param changeEvent 事件
   */
  void onMaterialUpdated(BaseMaterial part, MaterialChange changeEvent);

}
