/*
 * Callback with no arguments and no result.
 */
package mobi.alriro.collagequick.utils;

/**
 * 简单回调
 */
public interface CallBack {
    public void onCallBack();
}
