package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * The focus (blur) tool: mode, position, gradient radius and intensity. Its events are PESDKEvents.FocusSettings_*.
 */
public class FocusSettings extends StateModel {
}
