package com.fentalix.onlinemusic.localmusic;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Compares the old and new music folder lists of the local music screen; a folder is the same item
 * (and the same content) when its path is equal.
 */
public class MusicFolderDiffCallback extends DiffUtil.Callback {

    private final List<String> oldList;
    private final List<String> newList;

    public MusicFolderDiffCallback(List<String> oldList, List<String> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
