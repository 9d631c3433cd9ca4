package mobi.alriro.systextlib.utils;

import android.content.Context;

import util.NetworkUtil;

/**
 * The text library's network check, on the app's NetworkUtil.
 */
public class NetWorkHandler {
    private static final NetWorkHandler instance = new NetWorkHandler();

    public static NetWorkHandler getInstance() {
        return instance;
    }

    public boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }
}
