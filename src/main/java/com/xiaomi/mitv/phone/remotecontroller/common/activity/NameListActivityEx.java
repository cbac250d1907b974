/*
 * Builds a plain ListView in code over the given names, empty when the extra is missing, and on a
 * tap returns the tapped name and closes. Leaving with back sets no result here.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Picks one name from the list given in "extra_flag_data"; the pick comes back in
 * "extra_flag_name" with RESULT_OK.
 */
public class NameListActivityEx extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] names = getIntent().getStringArrayExtra("extra_flag_data");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                names == null ? new String[0] : names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // An empty list has no rows to tap, so names is never null when this runs.
            setResult(RESULT_OK, new Intent().putExtra("extra_flag_name", names[position]));
            finish();
        });
        setContentView(list);
    }
}
