package biz.renvania.ffplayerlibx.medias.sources.virtuals;

/**
 * 请求构建/释放资源
 */
public interface SourceBuildRequester {

    /**
     * 绑定源
     */
    void bindingSource();

    /**
     * 释放所有的源，包含解码的源
     */
    void freeSource();
}
