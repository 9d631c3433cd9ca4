/*
 * Implements ImageLoader on top of Universal Image Loader's singleton. The constructor builds a configuration
 * and installs it on ImageLoader.getInstance(). Each loadImage call then builds its own display options and asks that
 * same singleton to load the image into the wrapped view. An instance must therefore exist before
 * images are loaded.
 */
package imageloading;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import vn.tungdx.mediapicker.R;

public class UniversalImageLoader implements ImageLoader {
    private Handler handler = new Handler();

    public UniversalImageLoader(Context context) {
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheSizePercentage(30)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs()
                .threadPriority(3)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    @Override
    public void loadImage(Uri uri, ImageView imageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.color.picker_imageloading)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageViewAware imageViewAware = new ImageViewAware(imageView, false);
        // The Uri goes in as its full string form, scheme included.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri.toString(), imageViewAware, options);
    }
}
