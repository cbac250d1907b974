package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.view.View;
import android.widget.ListView;

/**
 * The detail's comments page; it is active while it is the selected page.
 */
public class CommentFragment extends EpgDetailFragment {
    private boolean active;

    @Override
    protected View createView() {
        return new ListView(getActivity());
    }

    @Override
    public void refresh() {
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
