/*
 * Builds the user tab from a layout, wires five rows to one click handler, and refreshes the name,
 * portrait and message badge on every resume. The two counts start at 0 and are replaced when the
 * notification fetch answers, so the badge first shows the previous counts and then the fetched
 * ones. The same counts go as extras to the notifications screen. Signed-out taps on the account
 * or messages row go to sign-in with request 8.
 */
package com.xiaomi.mitv.phone.remotecontroller.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LegalTermsActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.web.OrderListViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ProgramCommentService;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.mitv.phone.remotecontroller.notification.UserNotificationActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import valdezo.valdezo.R;

/**
 * The user tab: the signed-in user (or a sign-in entry), the messages row whose badge (child 1 the
 * count) shows the new user and system notifications, the orders, legal terms and settings. The
 * notifications screen is started from the activity (request 7), which takes back the new counts.
 */
public class UserFragment extends BackHandlingFragment implements View.OnClickListener {
    /**
     * New agrees plus new reply comments from the last fetch; it is kept across resumes and is
     * public, so code outside this class can change it.
     */
    public int userMessageCount;
    /**
     * New system notifications from the last fetch.
     */
    public int systemMessageCount;
    /**
     * Child 1 of this group must be a TextView, because showCounts casts it.
     */
    public ViewGroup messageBadge;
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_user, container, false);
        messageBadge = (ViewGroup) root.findViewById(R.id.message_badge);
        for (int id : new int[] {R.id.user_account, R.id.user_messages, R.id.user_orders, R.id.user_legal,
                R.id.user_settings}) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read once per resume, so signing in elsewhere shows here only on the next resume.
        boolean loggedIn = UserUtils.isLoggedIn();
        ((TextView) root.findViewById(R.id.user_name)).setText(loggedIn ? UserUtils.getNickname()
                : getString(R.string.login));
        // The placeholder and error images are both the default person, so a failed or missing
        // portrait looks the same as the placeholder.
        ImageLoadConfig.Builder portrait = ImageLoader.with(getActivity()).load(UserUtils.getPortraitUrl());
        portrait.placeholderResId = R.drawable.pic_login_person;
        portrait.errorResId = R.drawable.pic_login_person;
        portrait.into((ImageView) root.findViewById(R.id.user_portrait));
        // Shows the counts held so far before the fetch, which may be slow or never answer.
        showCounts();
        // Fetches only when signed in and the privacy state equals 1; otherwise the old counts
        // stay.
        if (loggedIn && ConnectionUtil.getPrivacyState(getActivity()) == 1) {
            ProgramCommentService.getInstance().fetchUserNotification(UserUtils.getUserId(), data -> {
                // isAdded skips the update if the fragment was detached before the answer came
                // back.
                if (data != null && isAdded()) {
                    UserNotification n = (UserNotification) data;
                    // For example, 2 new agrees and 3 new replies give 5 user messages; with 1
                    // system notice the badge reads 6.
                    userMessageCount = n.new_agree_count + n.new_reply_comment_count;
                    systemMessageCount = n.new_sys_notification_count;
                    showCounts();
                }
            });
        }
    }

    private void showCounts() {
        int total = userMessageCount + systemMessageCount;
        ((TextView) messageBadge.getChildAt(1)).setText(Integer.toString(total));
        // A total of 0 hides the badge with INVISIBLE, which keeps its space in the layout.
        messageBadge.setVisibility(total > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checked first, so signed-out taps on account or messages never reach the branches below.
        // The account row has no signed-in branch, so a signed-in tap on it does nothing.
        if (!UserUtils.isLoggedIn() && (id == R.id.user_account || id == R.id.user_messages)) {
            ActivityNavigator.requestLogin(8, getActivity());
        } else if (id == R.id.user_messages) {
            // Started from the activity rather than the fragment, so request 7 is delivered to the
            // activity's onActivityResult.
            getActivity().startActivityForResult(new Intent(getActivity(), UserNotificationActivity.class)
                    .putExtra("USER_NEW_NOTIFICATION_COUNT", userMessageCount)
                    .putExtra("SYS_NEW_NOTIFICATION_COUNT", systemMessageCount), 7);
        } else if (id == R.id.user_orders) {
            // The remaining rows start from the fragment without a result.
            startActivity(new Intent(getActivity(), OrderListViewActivity.class));
        } else if (id == R.id.user_legal) {
            startActivity(new Intent(getActivity(), LegalTermsActivity.class));
        } else if (id == R.id.user_settings) {
            startActivity(new Intent(getActivity(), SettingsActivityV50.class));
        }
    }
}
