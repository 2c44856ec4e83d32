package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * The editor's menu: its tool stack and the accept, cancel, close and save actions. Its events are PESDKEvents.EditorMenuState_*.
 */
public class EditorMenuState extends StateModel {
}
