/*
 * Callback that passes one boolean result to onCallBack.
 */
package mobi.alriro.collagequick.utils;

public interface CallBackResult {
    public void onCallBack(boolean isResult);
}
