/*
 * Chooses a maximum size in pixels from the screen width and a layer count: more layers give a
 * smaller size.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.util.Log;

import util.DensityUtils;

public class ScreenSizeConfig {

    /**
     * Example: width 1080 and maxLayer 7 give base 1920, and 1920 − (int)(1920 × 0.6) = 1920 −
     * 1152 = 768. With maxLayer 15 or more the result is 1920 − 1728 = 192.
     */
    public static int getScreenMaxSize(Context context, int maxLayer){
        int width = DensityUtils.getScreenWidth(context);

        int maxSize = width;
        // Widths below 720 keep 480. The tiers start at 720, 960 and 1080.
        int baseWidth = 480;
        if(width >= 1080){
            baseWidth = 1920;
        }else if(width >= 960){
            baseWidth = 1440;
        }else if(width >= 720){
            baseWidth = 1280;
        }

        if (maxLayer >= 3 && maxLayer < 6){
            maxSize = baseWidth - (int)(baseWidth * 0.3);
        } else if (maxLayer >= 6 && maxLayer < 9){
            maxSize = baseWidth - (int)(baseWidth * 0.6);
        } else if (maxLayer >= 9 && maxLayer < 12){
            maxSize = baseWidth - (int)(baseWidth * 0.7);
        } else if (maxLayer >= 12 && maxLayer < 15){
            maxSize = baseWidth - (int)(baseWidth * 0.8);
        }else if(maxLayer < 15){
            // Reached only when maxLayer is below 3, including negative values; the raw screen
            // width is returned then.
            maxSize = width;
        }else {
            maxSize = baseWidth - (int)(baseWidth * 0.9);
        }

        Log.e("getScreenMaxSize","width="+width+"---- maxSize="+maxSize);

        return maxSize;
    }
}
