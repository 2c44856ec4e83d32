package ly.img.android.sdk.models.state.layer;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * A text layer: its text, position, size, colour filter and flips. Its events are PESDKEvents.TextLayerSettings_*.
 */
public class TextLayerSettings extends StateModel {
}
