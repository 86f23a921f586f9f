// Stand-in for the OneSignal 4.x SDK (not served): a snapshot of the device's push state (subscribed only with a user id, a push token and push not disabled).
package com.onesignal;

public class OSDeviceState {

    private final String userId;
    private final String pushToken;
    private final boolean pushDisabled;

    OSDeviceState(String userId, String pushToken, boolean pushDisabled) {
        this.userId = userId;
        this.pushToken = pushToken;
        this.pushDisabled = pushDisabled;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public boolean isSubscribed() {
        return userId != null && pushToken != null && !pushDisabled;
    }
}
