package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * Progress of the preview and of the export. Its events are PESDKEvents.ProgressState_*.
 */
public class ProgressState extends StateModel {
}
