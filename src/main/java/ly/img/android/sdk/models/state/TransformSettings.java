package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * Crop and turn of the edited image: aspect, crop rect, rotation, orientation and flip. Its events are PESDKEvents.TransformSettings_*.
 */
public class TransformSettings extends StateModel {
}
