package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * The editor's layers: adding, removing, selecting and ordering them, and the background colour. Its events are PESDKEvents.LayerListSettings_*.
 */
public class LayerListSettings extends StateModel {
}
