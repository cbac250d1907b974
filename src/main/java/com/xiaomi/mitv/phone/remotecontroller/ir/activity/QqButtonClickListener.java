/*
 * Handles the feedback button tap by asking the feedback activity to open the group link with a
 * fixed key, and shows a short toast when that fails.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;
import android.widget.Toast;

import valdezo.valdezo.R;

final class QqButtonClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    QqButtonClickListener(FeedbackActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(!activity.joinQqGroup("YOUR_QQ_GROUP_KEY")){
            Toast.makeText(activity, activity.getString(R.string.no_qq), Toast.LENGTH_SHORT).show();
        }
    }
}
