/*
 * Reads a Serializable Block from its arguments and shows each child block as a SimpleBlockView in
 * a ListView, passing scroll state changes to scrollListener as start and end.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.SimpleBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;

import java.util.ArrayList;

/** One tab of a block page: the child blocks of its block (argument "block"), in a list. */
public class BlockFragment extends Fragment {
    public interface ScrollListener {
        void onScrollStart();

        void onScrollEnd();
    }

    public ScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Block<?> block = (Block<?>) getArguments().getSerializable("block");
        ListView list = new ListView(getActivity());
        // The child list is copied, so the adapter never changes the block; layout id 0 is never
        // inflated because getView builds every row itself, a new SimpleBlockView each time,
        // ignoring convertView.
        list.setAdapter(new ArrayAdapter<Block<?>>(getActivity(), 0, new ArrayList<Block<?>>(block.blocks)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return new SimpleBlockView(getContext(), getItem(position));
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Checked at each change, so a listener set after the view was made still hears.
                if (scrollListener == null) {
                    return;
                }
                if (state == SCROLL_STATE_IDLE) {
                    scrollListener.onScrollEnd();
                } else if (state == SCROLL_STATE_TOUCH_SCROLL) {
                    scrollListener.onScrollStart();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        return list;
    }
}
