package biz.renvania.ffplayerlibx.exports;

/**
 * 导出基类
 */
public abstract class ExportBase {

}
