/*
 * Shows a horizontal list of frames and decides what a close gesture means. When a frame is
 * picked, an online frame whose files are missing is downloaded with OkHttp on a background
 * thread. It is written to a temporary file, renamed, unzipped, and only then reported to the
 * caller's listener on the main thread; other frames are reported at once. Each pick also records
 * whether a non-VIP user chose a paid frame that is not yet usable. While that holds, taps and
 * drags that would close the bar call onPromptClick instead of onBack, isCanClose returns false,
 * and refreshVipFrame clears the state and unlocks the recorded frame group.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.NetworkUtil;

import billing.BillingController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.FrameImageManager;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.OnLineFrameImageRes;
import mobi.alriro.collagequick.utils.FileUtils;
import mobi.alriro.collagequick.utils.ZipUtils;
import mobi.alriro.collagequick.widget.adapters.FrameListAdapter;
import mobi.alriro.lib.resource.WBRes;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import mobi.alriro.collagequick.utils.ServerHosts;

public class FrameBarView extends FrameLayout {

    public interface OnFrameBack {
        void onBack();

        void onPromptClick();
    }

    private FrameListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    public OnFrameBack onFrameBack;
    /**
     * Pixels of vertical drag on the back strip needed before the drag counts as a close gesture.
     */
    private int mTouchSlop = 50;
    /**
     * Y of the last ACTION_DOWN, the reference point for measuring drag distance.
     */
    private int mDownY = 0;
    /**
     * Keeps each gesture to one close action: set when a drag fires, checked on release, cleared
     * on the next down.
     */
    private boolean mBackFired = false;
    private LinearLayout ll_back;
    /**
     * True while the last picked frame needs purchase; it switches every close action to
     * onPromptClick.
     */
    private boolean isNeedBuyRes = false;
    /**
     * Group of the frame that needs purchase, or empty when none; refreshVipFrame unlocks the
     * resources whose group matches it.
     */
    private String currentGroupName = "";

    public FrameBarView(Context context) {
        super(context);
        iniView();
    }

    public FrameBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }


    public void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_frame_bar, this, true);
        // Missing network only produces a toast; the list is still built, and each download checks
        // the network again.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FrameListAdapter(getContext());
        recyclerView.setAdapter(adapter);

        TextView tv_frame = findViewById(R.id.tv_frame);
        CollageQuickApplication.setBoldFont(tv_frame);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        // Clicks on the bar itself close it or, while a paid frame is pending, ask for the
        // purchase prompt.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onFrameBack != null) {
                    if (!isNeedBuyRes) {
                        onFrameBack.onBack();
                    } else {
                        onFrameBack.onPromptClick();
                    }
                }
            }
        });
        ll_back.setOnTouchListener(new OnTouchListener() {

            @Override
                      public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Consuming down lets the strip receive the move and up events of the same
                    // gesture.
                    case MotionEvent.ACTION_DOWN:
                        mDownY = (int) event.getY();
                        mBackFired = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int delta = (int) (event.getY() - mDownY);
                        Log.e("onTouch", "delta=" + delta + "---------mSplitHeight");
                        // Example: down at y=200, move to y=140 gives |delta| 60 > 50, so the
                        // close action fires once and the release is then ignored.
                        if (Math.abs(delta) > mTouchSlop && !mBackFired) {
                            mBackFired = true;
                            if (onFrameBack != null) {
                                if (!isNeedBuyRes) {
                                    onFrameBack.onBack();
                                } else {
                                    onFrameBack.onPromptClick();
                                }
                            }
                        }

                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap stays within the slop, so the close action fires on release
                        // instead.
                        if (onFrameBack != null && !mBackFired) {
                            if (!isNeedBuyRes) {
                                onFrameBack.onBack();
                            } else {
                                onFrameBack.onPromptClick();
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * False while a selected paid frame is still unusable for this user.
     */
    public boolean isCanClose() {
        return !isNeedBuyRes;
    }

    /**
     * Redraws the frame list after the project's frame was restored (undo, redo, draft).
     */
    public void refreshFrame() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Meant for after a purchase: every resource whose group equals currentGroupName becomes
     * usable and the list is redrawn, while currentGroupName itself is left unchanged.
     */
    public void refreshVipFrame() {
        isNeedBuyRes = false;
        FrameImageManager manager = FrameImageManager.getInstance(getContext());
        for (int i = 0; i < manager.getCount(); i++) {
            FrameImageRes frameImageRes = (FrameImageRes) manager.getRes(i);
            if (TextUtils.equals(currentGroupName, frameImageRes.getGroupName())) {
                ((FrameImageRes) manager.getRes(i)).setCanUse(true);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectRes(FrameImageRes res) {
        if (adapter != null) {
            // The adapter returns the position of the selected resource, and that position is
            // scrolled into view.
            int pos = adapter.setSelectRes(res);
            recyclerView.smoothScrollToPosition(pos);
        }
    }

    public void setFrameOnItemClickListener(FrameListAdapter.OnClickResListener listener) {

        if (adapter != null) {
            // The caller's listener is not handed to the adapter directly but wrapped, so online
            // frames can be fetched before the caller hears of them.
            adapter.setOnItemClickListener(new FrameListAdapter.OnClickResListener() {
                @Override
                public void onClick(int position, WBRes res) {
                    // An online frame is reported at once only when both saved paths exist;
                    // otherwise download reports it later, asynchronously, and only if the
                    // download succeeds.
                    if (res.getIconType() == WBRes.LocationType.ONLINE) {
                        OnLineFrameImageRes onLineFrameImageRes = (OnLineFrameImageRes) res;
                        String path = onLineFrameImageRes.getSaveOriginPath();
                        String path2 = onLineFrameImageRes.getSaveOriginFilePath();
                        if (!FileUtils.isExists(path, path2)) {
                            download(position, onLineFrameImageRes, listener);
                        } else {
                            listener.onClick(position, res);
                        }
                    } else {
                        listener.onClick(position, res);
                    }
                    // The purchase state is updated right after the click is dispatched or the
                    // download is started, before any download finishes; every reported res must
                    // be a FrameImageRes for this cast.
                    FrameImageRes imageRes = (FrameImageRes) res;
                    // VIP users never need to buy; for others a frame needs buying only when it
                    // has a buy material and is not yet marked usable.
                    if (BillingController.initInstance(getContext()).isVipUser()) {
                        isNeedBuyRes = false;
                        currentGroupName = "";
                    } else {
                        if (imageRes.getBuyMaterial() != null && !imageRes.isCanUse()) {
                            isNeedBuyRes = true;
                            currentGroupName = imageRes.getGroupName();
                        } else {
                            isNeedBuyRes = false;
                            currentGroupName = "";
                        }
                    }
                }
            });
        }
    }

    public void setOnFrameBack(OnFrameBack onFrameBack) {
        this.onFrameBack = onFrameBack;
    }

    public void dispose() {
        if (adapter != null) {
            adapter.dispose();
        }
    }

    /**
     * Runs on the main thread up to enqueue; the callbacks run on an OkHttp worker thread, so
     * their UI updates go through downloadEnded.
     */
    private void download(int position, OnLineFrameImageRes imageRes, FrameListAdapter.OnClickResListener listener) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading flag is set on the manager's resource at position rather than on imageRes,
        // so the adapter's spinner follows the list position.
        OnLineFrameImageRes res = (OnLineFrameImageRes) FrameImageManager.getInstance(getContext()).getRes(position);
        res.setDownload(true);
        adapter.notifyDataSetChanged();

        String url = imageRes.getOriginUrl();
        String path = imageRes.getSaveOriginPath();
        // Folder part of the save path, e.g. dir/name.zip gives dir; the path must contain a slash
        // or substring throws.
        String destFileDir = path.substring(0, path.lastIndexOf("/"));
        Log.e("download", "url=" + url);

        // 创建远程连接
        OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder()
                //设置超时
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build();
        //创建一个Request
        final Request request = new Request.Builder().url(ServerHosts.map(url)).build();
        //创建一个Call
        final Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once; onFailure or onResponse runs later on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("OkHttpClient", "download failed", e);
                downloadEnded(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = false;
                try {
                    // Writing to path + ".tmp" and renaming only after a complete save keeps a
                    // partial download from ever sitting at path, whose existence the click
                    // handler checks.
                    if (response.isSuccessful()) {
                        InputStream is = response.body().byteStream();
                        File file = saveFile(is, destFileDir, path + ".tmp");
                        if (file != null && file.renameTo(new File(path))) {
                            // The archive is unpacked into its own folder, and ok becomes true
                            // once unZipFolder returns.
                            ZipUtils.unZipFolder(path, destFileDir);
                            ok = true;
                        }
                    }
                } finally {
                    // Closing in finally releases the response even when saving the body fails.
                    response.close();
                }
                downloadEnded(ok);
            }

            // Back on the main thread the frame stops loading; it is used when the download
            // succeeded, otherwise the user is told.
            private void downloadEnded(boolean success) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Looked up again by position on the main thread to clear the loading flag
                        // set before the request.
                        OnLineFrameImageRes res = (OnLineFrameImageRes) FrameImageManager.getInstance(getContext()).getRes(position);
                        res.setDownload(false);
                        adapter.notifyDataSetChanged();
                        if (success) {
                            listener.onClick(position, imageRes);
                        } else {
                            Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the stream into filePath after creating folder if needed and deleting any earlier
     * file there, then closes both streams whatever happens.
     */
    private File saveFile(InputStream is, String folder, String filePath) {
        FileOutputStream os = null;
        byte[] buf = new byte[1024];
        int len = 0;

        File tempFile = new File(folder);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        tempFile = new File(filePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        File destFile = new File(filePath);
        // only a fully written and cleanly closed file is returned
        boolean written = false;
        try {
            os = new FileOutputStream(destFile);

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                written = false;
            }
        }
        return written ? destFile : null;
    }
}
