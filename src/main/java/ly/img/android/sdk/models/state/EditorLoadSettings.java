package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * The editor's source image and its loading. Its events are PESDKEvents.EditorLoadSettings_*.
 */
public class EditorLoadSettings extends StateModel {
}
