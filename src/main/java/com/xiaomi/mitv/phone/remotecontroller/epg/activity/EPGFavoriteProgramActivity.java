/*
 * Lists the titles of the favourite programmes. A tap opens EPGDetailActivityV53 with that
 * programme's id, title and poster as extras. onResume reloads from FavoriteManager each time, so
 * favourites changed on the detail screen show on return. The rows and items are kept in step by
 * position.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.FavoriteManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.FavoriteProgram;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

/**
 * The user's favourite programmes; a tap opens the programme.
 */
public class EPGFavoriteProgramActivity extends BaseActivity {
    ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter's rows: row n is items[n].
     */
    List<FavoriteProgram.Item> items = new ArrayList<FavoriteProgram.Item>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fav);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position maps straight to items, because onResume adds one row per item in the
            // same order.
            FavoriteProgram.Item item = items.get(position);
            startActivity(new Intent(this, EPGDetailActivityV53.class)
                    .putExtra(EPGDetailActivityV53.EXTRA_PROGRAM_ID, item._id)
                    .putExtra(EPGDetailActivityV53.EXTRA_PROGRAM_NAME, item.title)
                    .putExtra(EPGDetailActivityV53.EXTRA_PROGRAM_POSTER, item.poster));
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FavoriteManager manager = FavoriteManager.getInstance();
        // load rereads the preferences, but keeps the manager's favourites if nothing is stored.
        manager.load();
        // With no favourites this becomes an empty list. Otherwise it refers to the manager's own
        // items list.
        items = manager.favorites == null ? new ArrayList<FavoriteProgram.Item>() : manager.favorites.items;
        adapter.clear();
        for (FavoriteProgram.Item item : items) {
            adapter.add(item.title);
        }
    }
}
