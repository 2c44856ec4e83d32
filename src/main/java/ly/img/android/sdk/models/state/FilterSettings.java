package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * The filter of the edited image and its intensity. Its events are PESDKEvents.FilterSettings_*.
 */
public class FilterSettings extends StateModel {
}
