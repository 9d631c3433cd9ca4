/*
 * Formats a millisecond duration as "MM:SS", or as "HH:MM:SS" once it reaches an hour.
 */
package mobi.alriro.collagequick.utils;

public class TimeConvert {
    /**
     * Sub-second parts are truncated. For example, 3,725,000 ms → 3725 s → "01:02:05", and 59,999
     * ms → "00:59".
     */
    public static String convertDurationToHMS(long duration) {
        // 将毫秒转换成秒
        long seconds = duration / 1000;

        // 计算小时数
        long hours = seconds / 3600;

        // 计算分钟数
        long minutes = (seconds % 3600) / 60;

        // 计算秒数
        long seconds_remain = seconds % 60;

        // 拼接成格式化后的时间字符串
        if (hours > 0) {
            // 如果超过一小时，则显示小时:分钟:秒格式
            return String.format("%02d:%02d:%02d", hours, minutes, seconds_remain);
        } else {
            // 否则显示分钟:秒格式
            return String.format("%02d:%02d", minutes, seconds_remain);
        }
    }
}
