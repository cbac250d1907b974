package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the QR scanner screen (no camera decoder here): the user types or pastes the
 * code's text, and Done returns it as the extra "scan_result" with RESULT_OK. Back cancels.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setHint(valdezo.valdezo.R.string.core2_scan_hint);
        root.addView(code);
        Button done = new Button(this);
        done.setText(valdezo.valdezo.R.string.core2_done);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("scan_result", code.getText().toString()));
            finish();
        });
        root.addView(done);
        setContentView(root);
    }
}
