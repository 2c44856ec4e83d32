package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * The editor's undo and redo history. Its events are PESDKEvents.HistoryState_*.
 */
public class HistoryState extends StateModel {
}
