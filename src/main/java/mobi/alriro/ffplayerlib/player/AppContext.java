package mobi.alriro.ffplayerlib.player;

import android.content.Context;

/**
 * Process-wide static settings. context must be set before a TouchFilterPart is built with a
 * filter type, since the filter factory receives it.
 */
public class AppContext {

    public static Context context;

    public static String save_folder_name;//保存名称
    public static String user_select_video_save_root_path;//选择视频的存储目录
    public static String user_select_video_save_folder_path;//导出视频的存储目录
    public static String online_material_path;//在线资源存储位置

    public static boolean isLowPhone;
    public static boolean isMediumPhone;
}
