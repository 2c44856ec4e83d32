package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * State of the camera screen: readiness, filter panel, flash, HDR, camera face, picture and photo roll. Its events are PESDKEvents.CameraState_*.
 */
public class CameraState extends StateModel {
}
