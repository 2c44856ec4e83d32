package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * The overlay image: backdrop, blend mode, intensity and position. Its events are PESDKEvents.OverlaySettings_*.
 */
public class OverlaySettings extends StateModel {
}
