// Stand-in for the photo-editor SDK's CameraPreviewBuilder: puts the settings into the intent
// that starts CameraPreviewActivity.
package ly.img.android.ui.activities;

import android.content.Intent;

import ly.img.android.sdk.models.state.manager.SettingsList;

public class CameraPreviewBuilder {

    static final String SETTINGS_LIST = "SETTINGS_LIST";

    private final Intent intent;

    public CameraPreviewBuilder(Intent intent) {
        this.intent = intent;
    }

    public CameraPreviewBuilder setSettingsList(SettingsList settingsList) {
        intent.putExtra(SETTINGS_LIST, settingsList);
        return this;
    }
}
