package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the Xiaomi account SDK's user profile: id, nickname and portrait address.
 */
public class XiaomiUserInfo {
    private final String userId;
    private final String nickName;
    private final String avatarAddress;

    public XiaomiUserInfo(String userId, String nickName, String avatarAddress) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatarAddress = avatarAddress;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarAddress() {
        return avatarAddress;
    }
}
