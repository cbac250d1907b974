/*
 * Shows a fixed list of four topics, narrows it as the user types in the search box, and returns
 * the chosen topic to the caller. initViews builds the list and wires the back button and the
 * search watcher. The adapter reports a tap through onTopicSelected, which sets the result intent
 * and closes the screen. A floating window is attached the first time the window gains focus and
 * is dismissed in onDestroy if it is still showing.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.xiaomi.mitv.phone.assistant.adapter.TopicListAdapter;
import com.xiaomi.mitv.phone.assistant.ui.popup.FloatingWindow;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;

import java.util.ArrayList;

import valdezo.valdezo.R;

public class TopicListActivity extends LoadingActivity implements TopicListAdapter.TopicSelectListener {

    public static final String TAG = "TopicListActivity";
    private FlexibleListView topicListView;
    private TopicListAdapter adapter;
    private Handler handler;
    private boolean ready = false;

    private EditText searchEditText;
    private ImageButton backButton;
    private Button doneButton;
    private FloatingWindow loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Creating the window on first focus, not in onCreate, means the decor view is attached
        // when showAt runs; the null check keeps it to one window per instance even though focus
        // changes many times.
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new FloatingWindow(this);
            loadingDialog.showAt(this.getWindow().getDecorView());
        }
    }

    private void initViews() {
        this.setContentView(R.layout.activity_topic_list);
        this.setTitle(getString(R.string.select_screenshot_topic));
        topicListView = (FlexibleListView) this.findViewById(R.id.topic_listview);
        // Both gestures are off because the whole topic list is set locally at once, so there is
        // nothing to page in or refresh.
        topicListView.setCanLoadMore(false);
        topicListView.setCanPullDown(false);

        // The second argument registers this activity as the TopicSelectListener, which is how a
        // tap on a row reaches onTopicSelected.
        adapter = new TopicListAdapter(this, this);
        topicListView.setAdapter(adapter);

        String[] topicArray = {"Topic1", "Topic2", "Topic3", "topic 4"};
        ArrayList<String> topicList = new ArrayList<String>();
        for (int i = 0; i < 4; i ++) {
            topicList.add(topicArray[i]);
        }
        // The adapter's public topics field is set directly, so refresh must follow for the rows
        // to show the new list.
        adapter.topics = topicList;
        adapter.refresh();

        backButton = (ImageButton) findViewById(R.id.topic_btn_back);
        doneButton = (Button) findViewById(R.id.topic_btn_done);
        searchEditText = (EditText) findViewById(R.id.topic_edittext);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicListActivity.this.onBackPressed();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter prefix is the trimmed text with every '#' removed; e.g. typing ' #Top
                // ' gives 'Top', and an empty box gives an empty prefix.
                String prefix = searchEditText.getText().toString().trim();
                prefix = prefix.replace("#", "");
                // Setting the prefix alone changes nothing on screen; refresh makes the adapter
                // rebuild its rows with it.
                adapter.prefix = prefix;
                adapter.refresh();
            }
        });

    }

    private void setReady(boolean ready) {
        this.ready = ready;
    }

    private void showLoadingView() {
        showLoading();
    }

    private boolean isReady() {
        return ready;
    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onLoadFailClick() {

    }

    @Override
    public void onTopicSelected(String topic) {
        Intent intent = new Intent();
        // The caller reads the chosen topic from the 'result' extra with RESULT_OK; leaving
        // through the back button sets no result here.
        intent.putExtra("result", topic);
        setResult(RESULT_OK, intent);
        finish();
    }
}
