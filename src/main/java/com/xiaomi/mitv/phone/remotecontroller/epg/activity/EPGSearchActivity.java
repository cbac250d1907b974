/*
 * Searches the guide server for the typed words when the keyboard's search action fires. Results
 * go through EPGEventListActivity.load into an adapter from EPGEventListActivity.eventAdapter, so
 * they look like the category lists. Each search replaces the earlier results, or clears them when
 * it fails.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;

import valdezo.valdezo.R;

/**
 * Finds the programmes of the week whose name holds the typed words.
 */
public class EPGSearchActivity extends BaseActivity {
    EditText searchEdit;
    ArrayAdapter<Event> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.search);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        searchEdit = new EditText(this);
        searchEdit.setSingleLine();
        searchEdit.setHint(R.string.epg_search_hint);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Returning true consumes every editor action, including a plain Enter.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        layout.addView(searchEdit);
        ListView list = new ListView(this);
        adapter = EPGEventListActivity.eventAdapter(this);
        list.setAdapter(adapter);
        layout.addView(list);
        setContentView(layout);
    }

    void search(String words) {
        // Blank input is ignored and the previous results stay. The trimmed words are encoded for
        // the query string.
        if (!words.trim().isEmpty()) {
            EPGEventListActivity.load(adapter, "/epg/search?q=" + Uri.encode(words.trim()));
        }
    }
}
