package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * How the editor shows the image: size, image rect, edit mode, preview and layer touches. Its events are PESDKEvents.EditorShowState_*.
 */
public class EditorShowState extends StateModel {
}
