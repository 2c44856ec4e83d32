package ly.img.android.sdk.models.state.layer;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * A brush layer: size, colour, hardness and edit mode. Its events are PESDKEvents.BrushLayerSettings_*.
 */
public class BrushLayerSettings extends StateModel {
}
