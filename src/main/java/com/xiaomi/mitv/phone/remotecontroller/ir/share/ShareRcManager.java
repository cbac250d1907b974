/*
 * Fetches the remotes of one share from the code server. A single eager instance exposes
 * ShareRcInCloud. Its fetchShare queues a request for "/ir/share" with the share id on
 * DKDeviceTypeLoader's executor. It turns the "data" array of the reply into ShareItem objects
 * with Gson and always ends by calling the listener exactly once.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.share;

import com.google.gson.Gson;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The remotes shared with this user, kept on the code server under a share id. */
public class ShareRcManager {
    /**
     * Created when the class loads, so getInstance needs no locking and always returns this same
     * object.
     */
    private static final ShareRcManager INSTANCE = new ShareRcManager();
    public final ShareRcInCloud shareRcInCloud = new ShareRcInCloud();

    public static ShareRcManager getInstance() {
        return INSTANCE;
    }

    public interface ShareListener {
        void onShares(List<DeviceModel.ShareItem> items);
    }

    public static class ShareRcInCloud {
        /** The items of one share; an empty list when it cannot be had. */
        public void fetchShare(int shareId, ShareListener listener) {
            new DKDeviceTypeLoader.RequestTask(XMRCApplication.getInstance(), (code, json) -> {
                List<DeviceModel.ShareItem> items = new ArrayList<DeviceModel.ShareItem>();
                // A non-OK result code or a missing "data" array leaves the list empty, and the
                // listener is still called. Callers therefore get an empty list, never null, when
                // nothing is to be had.
                if (NetResponses.NetResultCode.OK.equals(code) && json.optJSONArray("data") != null) {
                    items.addAll(Arrays.asList(new Gson().fromJson(json.optJSONArray("data").toString(),
                            DeviceModel.ShareItem[].class)));
                }
                listener.onShares(items);
            }, "/ir/share", "id", String.valueOf(shareId)).executeOnExecutor(DKDeviceTypeLoader.EXECUTOR);
        }
    }
}
