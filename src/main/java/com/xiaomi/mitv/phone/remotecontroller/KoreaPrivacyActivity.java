/*
 * Shows a consent screen with six checkboxes, a select-all box and two links, and reports the
 * user's choice to the caller through the activity result. onCreate wires up the buttons, boxes
 * and links. onCheckedChanged keeps the agree button enabled only while the first two boxes are
 * checked. onClick stores the consent through ConnectionUtil and finishes with RESULT_AGREE or
 * RESULT_CANCEL. The privacy link is built from the device region and the default locale, and the
 * agreement link comes from a string resource.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.xiaomi.ad.internal.common.SystemProperties;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import java.util.Locale;

import valdezo.valdezo.R;

public class KoreaPrivacyActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * The caller reads these result codes in onActivityResult; KoreaPrivacyMediaActivity treats
     * RESULT_AGREE as consent and any other result as refusal.
     */
    public static final int RESULT_AGREE = 1;
    public static final int RESULT_CANCEL = 0;
    private static final String EULA_URL = "http://www.miui.com/res/doc/eula.html?region=%1$s&lang=%2$s";
    /**
     * %1$s takes the region and %2$s the locale, so region kr and locale ko_KR give
     * privacy.html?region=kr&lang=ko_KR.
     */
    private static final String PRIVACY_URL = "http://www.miui.com/res/doc/privacy.html?region=%1$s&lang=%2$s";

    private View agreeButton;
    private View exitButton;
    private View agreementLinkLayout;
    private View privacyLinkLayout;

    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5,checkBox6, checkBoxAll;


    /**
     * Reads ro.miui.region first. If that is empty, it falls back to ro.product.locale and keeps
     * the part after the dash, so ko-KR yields KR, which is then lowercased to kr. A locale
     * without exactly one dash is returned whole, lowercased.
     */
    private static String getRegion(){
        String region = SystemProperties.get("ro.miui.region");
        if (TextUtils.isEmpty(region)){
            region = SystemProperties.get("ro.product.locale");
            if (!TextUtils.isEmpty(region)){
                String[] splits = region.split("-");
                if (splits.length == 2){
                    region = splits[1];
                }
            }
        }
        return region.toLowerCase();
    }

    /**
     * The URL is captured when the listener is bound, so each link is fixed after onCreate. A
     * click opens the URL with ACTION_VIEW in whatever app handles it.
     */
    private void bindLinkOpener(final String url, final View linkLayout){
        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });
    }

    /**
     * Only boxes 1 and 2 gate the agree button; boxes 3 to 6 do not affect it.
     */
    private boolean areRequiredChecked() {
        if (checkBox1.isChecked() && checkBox2.isChecked()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.cb_1:
            case R.id.cb_2:
            case R.id.cb_3:
            case R.id.cb_4:
            case R.id.cb_5:
            case R.id.cb_6:
                // Unchecking box 1 or 2 disables agree, while unchecking an optional box leaves it
                // unchanged because both required boxes still hold. Checking any box enables agree
                // once both required boxes are on.
                if (isChecked == false) {
                    if (!areRequiredChecked()) {
                        agreeButton.setEnabled(false);
                    }
                } else {
                    if (areRequiredChecked()) {
                        agreeButton.setEnabled(true);
                    }
                }
                break;
            // Select-all sets the agree button and every box. Each setChecked that changes a box
            // re-enters this method through the listener, which applies the required-box rule
            // again and ends in the same state.
            case R.id.cb_all:
                agreeButton.setEnabled(isChecked);
                checkBox1.setChecked(isChecked);
                checkBox2.setChecked(isChecked);
                checkBox3.setChecked(isChecked);
                checkBox4.setChecked(isChecked);
                checkBox5.setChecked(isChecked);
                checkBox6.setChecked(isChecked);

                break;
            default:
                break;
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                setResult(RESULT_CANCEL);
                this.finish();
                break;
            case R.id.agree:
                //这里是同意了用户协议
                ConnectionUtil.setPrivacyState(this,1);

                // Privacy state 1 is stored first; PrivacyActivity later reads the same state and
                // treats any other value as rejection. Of the optional boxes, only 5 and 6 are
                // persisted here, each through its own call.
                if (checkBox5.isChecked()) {
                    ConnectionUtil.setOptionalConsentFive(this);
                }
                if (checkBox6.isChecked()) {
                    ConnectionUtil.setOptionalConsentSix(this);
                }
                setResult(RESULT_AGREE);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.korea_privacy_activity);


        exitButton = findViewById(R.id.exit);
        agreeButton = findViewById(R.id.agree);
        agreeButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        checkBox1 = findViewById(R.id.cb_1);
        checkBox2 = findViewById(R.id.cb_2);
        checkBox3 = findViewById(R.id.cb_3);
        checkBox4 = findViewById(R.id.cb_4);
        checkBox5 = findViewById(R.id.cb_5);
        checkBox6 = findViewById(R.id.cb_6);
        checkBoxAll = findViewById(R.id.cb_all);
        privacyLinkLayout = findViewById(R.id.layout_link_privacy);
        agreementLinkLayout = findViewById(R.id.layout_link_agreement);

        checkBox1.setOnCheckedChangeListener(this);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3.setOnCheckedChangeListener(this);
        checkBox4.setOnCheckedChangeListener(this);
        checkBox5.setOnCheckedChangeListener(this);
        checkBox6.setOnCheckedChangeListener(this);
        checkBoxAll.setOnCheckedChangeListener(this);


        // An empty region falls back to ko, so the privacy URL always carries a region value; the
        // lang parameter is the default locale, for example ko_KR.
        String region = getRegion();
        region = TextUtils.isEmpty(region) ? "ko" : region;
        // The agreement link is a plain string resource rather than a format string, so it does
        // not vary with region or locale.
        String agreementLink = getString(R.string.user_agreement_link);
        String privacyLinkFmt = String.format(PRIVACY_URL, region,Locale.getDefault().toString());

        bindLinkOpener(privacyLinkFmt, privacyLinkLayout);
        bindLinkOpener(agreementLink, agreementLinkLayout);
    }
}
