/*
 * Looks up the display name of the filter resource whose GPU filter type matches a filter
 * material, for the system-event layer through IFilterGroupNameGetter.
 */
package mobi.alriro.collagequick.event;

import android.content.Context;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;

import mobi.alriro.collagequick.resource.FilterArtManager;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.sysevent.interf.IFilterGroupNameGetter;

import filterres.AsyncIconResource;

public class FilterGroupNameGetterImpl implements IFilterGroupNameGetter {

    private final FilterArtManager filterManager;

    public FilterGroupNameGetterImpl(Context context) {
        // The manager is fetched once here and reused for every lookup.
        filterManager=FilterArtManager.getSingletManager(context);
    }

    @Override
    public String getFilterGroupName(BaseMaterial material) {

        if (!(material instanceof FilterMaterial))
            return null;

        GPUFilterType type = ((FilterMaterial) material).getFilterType();
        // Linear scan in manager order; the first resource with the same filter type wins, and a
        // non-filter material or no match gives null. Each entry is cast to FilterRes, so any
        // other resource type throws ClassCastException.
        for (int i = 0; i < filterManager.getCount(); i++) {
            AsyncIconResource filter= (AsyncIconResource) filterManager.getRes(i);
            if(filter.getFilterType()==type){
                return filter.getName();
            }
        }
        return null;
    }
}
