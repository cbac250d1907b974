/*
 * Binds app rows whose button text, enabled state and click action all come from AppLocalManager's
 * install status, which is read again on every bind. The adapter itself is passed as the install
 * listener. Each success, progress or error callback therefore calls notifyDataSetChanged, and
 * every visible row is bound again with the newer status and progress. bindApp is shared with
 * subclasses that mix other row kinds into the list.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mitv.phone.assistant.activity.AppDetailActivity;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfo2;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.transport.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

/**
 * Rows of apps with their state on the connected TV: the button installs (or updates) the app on
 * the TV, shows the install progress, or opens the installed app. With showDetail, a tap on a
 * store app's row opens its detail page.
 */
public class AppAdapter extends BaseAdapter implements AppLocalManager.AppStateListener {
    /**
     * Backing list for this adapter's own count and rows. addData appends to it without notifying,
     * so the list only redraws once notifyDataSetChanged is called.
     */
    public final List<AppInfo2> apps = new ArrayList<AppInfo2>();
    protected final Context context;
    private final boolean showDetail;

    public AppAdapter(Context context, boolean showDetail) {
        this.context = context;
        this.showDetail = showDetail;
    }

    public void addData(List<AppInfo2> data) {
        apps.addAll(data);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not follow an app when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return bindApp(apps.get(position), view, parent);
    }

    /**
     * Binds one app into a row view: name, info line and icon, then the status-driven button and
     * the row click. The info line joins size and version; for example, "12 MB" and "1.2" give "12
     * MB  v1.2", and with no size the line stays empty even if a version is known.
     */
    protected final View bindApp(final AppInfo2 app, View view, ViewGroup parent) {
        // A recycled view is reused only if it is an app row; any other view passed in is replaced
        // by a freshly inflated row.
        if (view == null || view.getId() != R.id.app_item) {
            view = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.app_item_name)).setText(app.getAppName());
        ((TextView) view.findViewById(R.id.app_item_info)).setText(app.getAppSize() == null ? ""
                : app.getAppSize() + (app.getAppVersion() == null ? "" : "  v" + app.getAppVersion()));
        ImageLoader.with(context).load(app.getAppIcon()).into((ImageView) view.findViewById(R.id.app_item_icon));
        final AppLocalManager.InstallStatus status = AppLocalManager.getInstallStatus(app);
        Button button = (Button) view.findViewById(R.id.app_item_button);
        if (status == AppLocalManager.InstallStatus.eAppStatusInstalling) {
            AppLocalManager.InstallingApp installing = AppLocalManager.getInstallingApp(app.getAppPkgName());
            // Progress is a fraction, scaled and truncated to a percent: 0.425 shows 42, and a
            // missing installing entry shows 0.
            int percent = installing == null ? 0 : (int) (installing.progress * 100);
            button.setText(context.getString(R.string.app_installing, percent));
        } else {
            button.setText(status == AppLocalManager.InstallStatus.eAppStatusOpen ? R.string.app_open
                    : status == AppLocalManager.InstallStatus.eAppStatusNeedUpdate ? R.string.app_update : R.string.app_install);
        }
        // The button is disabled during an install, so its click only ever opens, updates or
        // installs.
        button.setEnabled(status != AppLocalManager.InstallStatus.eAppStatusInstalling);
        // The listener captures the status from this bind; the next notifyDataSetChanged rebinds
        // the row with a fresh status.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == AppLocalManager.InstallStatus.eAppStatusOpen) {
                    AppLocalManager.openApp2(app.getAppPkgName(), new RequestCallback() {
                        @Override
                        public void onSuccess(String msg, byte[] raw) {
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Toast.makeText(context, R.string.popup_installed_app_open_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    AppLocalManager.getInstance().installApp2(app, AppAdapter.this);
                    // Redraws at once, so the row can show whatever status AppLocalManager reports
                    // after the install request.
                    notifyDataSetChanged();
                }
            }
        });
        // Plain rows get a null listener, which also clears a listener left on a recycled view.
        view.setOnClickListener(!showDetail || !(app instanceof MiAppInfo) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppDetailActivity.class);
                // Needed because context need not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("app_id", ((MiAppInfo) app).getAppId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onInstallSuccess(String pkg) {
        notifyDataSetChanged();
    }

    @Override
    public void onInstallProgress(String pkg, float progress) {
        // Each progress step rebinds all visible rows, not just the one for pkg.
        notifyDataSetChanged();
    }

    @Override
    public void onInstallError(String pkg, int code) {
        Toast.makeText(context, R.string.app_install_failed, Toast.LENGTH_SHORT).show();
        notifyDataSetChanged();
    }
}
