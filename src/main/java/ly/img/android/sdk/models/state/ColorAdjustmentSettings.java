package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * Colour adjustments of the edited image: contrast, brightness, saturation, clarity, shadow, gamma, exposure, highlight. Its events are PESDKEvents.ColorAdjustmentSettings_*.
 */
public class ColorAdjustmentSettings extends StateModel {
}
