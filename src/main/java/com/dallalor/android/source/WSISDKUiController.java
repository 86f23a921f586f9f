package com.dallalor.android.source;

// What the radar screens' fragments ask of the activity that holds them (ViewAnimatedRadar)
public interface WSISDKUiController {
    void goToPreviousScreen();

    void showTransparency();

    void showMapSettingsScreen();

    void showMapScreen();
}
