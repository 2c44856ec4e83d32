package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * The frame around the edited image and its scale. Its events are PESDKEvents.FrameSettings_*.
 */
public class FrameSettings extends StateModel {
}
