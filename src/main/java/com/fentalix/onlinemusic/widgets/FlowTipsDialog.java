package com.fentalix.onlinemusic.widgets;

import android.content.Context;
import android.os.Bundle;

import com.fentalix.onlinemusic.R;

import mobi.alriro.collagequick.mementos.ui.DraftDelDialog;

/**
 * Asks before an online track is streamed over mobile data. Its OK and cancel buttons
 * (btn_exit_ok, btn_exit_cancel) go to the listener given to setOnClickListener after show().
 */
public class FlowTipsDialog extends DraftDelDialog {

    public FlowTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContext(getContext().getString(R.string.music_flow_tips_title));
        setReminderContext(getContext().getString(R.string.music_flow_tips));
    }
}
