/*
 * Records a time-ordered path of touches for a filter applied over a time span, and turns a play
 * time into one of those points. The constructor builds the GPU filter for the type and hands it
 * to the subclass. addTouchPoint stores points and moves the end time to 100 past the newest
 * touch. setPlayTime resolves a point and passes its coordinates to the subclass. The path map is
 * locked while it is written and read.
 */
package mobi.alriro.ffplayerlib.TouchFilters;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public abstract class TouchFilterPart extends FilterPart {

    private GPUImageFilter filter;

    /**
     * Keyed by touch time; kept in ascending key order by re-inserting sorted entries, since a
     * LinkedHashMap iterates in insertion order.
     */
    protected LinkedHashMap<Long, PointF> touchPathMap;

    public TouchFilterPart() {
    }

    public TouchFilterPart(GPUFilterType filterType, long start, long end) {
        super(filterType, start, end);

        touchPathMap = new LinkedHashMap<>();

        filter = GPUFilterFactory.createFilterForType(AppContext.context, filterType);
        // Runs inside the superclass-chain constructor, before subclass field initializers, so
        // subclasses capture what they need here.
        onCreateFilter(filter);

    }

    public void addTouchPoint(float x, float y, long time) {

        synchronized (touchPathMap) {

            if (touchPathMap.size()>0) {
                List<Map.Entry<Long, PointF>> list = new ArrayList<>(touchPathMap.entrySet());
                //截取第一个元素的Key，判断是否走回退路线
                Long firstKey = list.get(0).getKey();
                // A touch earlier than the first recorded one discards the whole path, e.g. keys
                // 500 and 600 with a new time 300 leave only 300; a repeated time just replaces
                // its point.
                if (firstKey > time) {
                    touchPathMap.clear();
                }
            }

            touchPathMap.put(time, new PointF(x, y));

            List<Map.Entry<Long, PointF>> list = new ArrayList<>(touchPathMap.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<Long, PointF>>() {
                //升序排序
                @Override
                public int compare(Map.Entry<Long, PointF> o1, Map.Entry<Long, PointF> o2) {
                    return (int) (o1.getKey() - o2.getKey());
                }
            });

            // Rebuilt from the sorted list so getPointLocation walks points by ascending time.
            touchPathMap.clear();
            for (Map.Entry<Long, PointF> mapping : list) {
                touchPathMap.put(mapping.getKey(), mapping.getValue());
            }


        }
        //修改结束时间
        setEndTime(time + 100);
    }

    public PointF getPointLocation(long playTime) {

        PointF nowP =  null;
        PointF froP =  null;
        synchronized (touchPathMap) {
        for (Map.Entry<Long,PointF> entry :
                touchPathMap.entrySet()) {
            // Picks the first point whose time is at or after playTime, else the last point; e.g.
            // keys 100, 200, 300: 150 gives the 200 point, 400 and 0 give the 300 point, and an
            // empty path gives null.
            if (0 < playTime && playTime <= entry.getKey()) {
                nowP = entry.getValue();
                froP = null;
                break;
            }else {
                froP = entry.getValue();
            }
        }
        }
        if (nowP == null) {
            nowP = froP;
        }

        return nowP;
    }

    @Override
    public void setPlayTime(long playTime) {

        PointF point2D = getPointLocation(playTime);

        if (point2D != null) {
            onPlayTime(playTime, point2D.x, point2D.y);
        }

    }

    protected abstract void onCreateFilter(GPUImageFilter filter);

    protected abstract void onPlayTime(long playTime, float x, float y);

    public abstract void setFlip(int flip);

    public GPUImageFilter getFilter() {
        return filter;
    }

}
