/*
 * Adds a GIF sticker chosen in the GIPHY picker to the host's sticker panel. Tapping the add
 * button opens GifInstance's picker. Its callback hands the work to disposeTack, which reads the
 * first entry of the shared static GifSwap.resList and wraps its image file name as an online
 * sticker. The sticker then goes to the host activity through AddStickerFace, and the selection
 * panel is closed on the UI thread. Nothing is added unless WhetherShowGif.ShowGif is set and the
 * list holds at least one item.
 */
package mobi.alriro.collagequick.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.fentalix.giphy.utils.GifInstance;
import com.fentalix.giphy.utils.GifSwap;
import com.fentalix.giphy.utils.WhetherShowGif;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.OnLineStickerRes;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;

public class ADDGIPHYFragment extends StickerSelectGridFragment
{

    /**
     * Returns a new instance on each call; nothing is cached.
     */
    public static ADDGIPHYFragment getInstance()
    {
        return new ADDGIPHYFragment();
    }

    //宿主 activity 实现了 AddStickerFace 时返回它
    public AddStickerFace getStickerAddFace()
    {
        FragmentActivity activity = getActivity();
        if(activity instanceof AddStickerFace)
        {
            return (AddStickerFace) activity;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.sticker_add_giphy_fragment,container,false);
        View viewById = view.findViewById(R.id.btn_add_giphy);
        viewById.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GifInstance.getInstance().show(getActivity().getSupportFragmentManager(), ()->{
                    disposeTack.execute(()->{
                        // The null check comes first so size() never runs on a null list. Only
                        // index 0 is used; any other items are dropped when the list is cleared
                        // below.
                        if(GifSwap.resList != null && WhetherShowGif.ShowGif && GifSwap.resList.size() > 0)
                        {
                            VideoStickerRes resObj = (VideoStickerRes) GifSwap.resList.get(0);
                            //取出后置空
                            GifSwap.resList = null;
                            String onLineUrl = resObj.getImageFileName();
                            //给ui添加这个在线sticker
                            OnLineStickerRes res = new OnLineStickerRes(){
                                @Override
                                public String getOriginalPath()
                                {
                                    return onLineUrl;
                                }
                            };
                            FragmentActivity activity = getActivity();
                            AddStickerFace face = getStickerAddFace();
                            // The fragment may be detached when the callback runs, or the host may
                            // not implement AddStickerFace; either case skips the add and leaves
                            // the panel open.
                            if(activity != null && face != null)
                            {
                                face.addSticker(res);
                                activity.runOnUiThread(()->{
                                    //关闭当前的 panel 界面
                                    face.removeStickerSelectLayout();
                                });
                            }
                        }


                    });

                });
            }
        });
        return view;
    }
    



    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
