package ly.img.android.sdk.models.state.layer;

import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * A sticker layer: its sticker, position, colour filter and flips. Its events are PESDKEvents.ImageStickerLayerSettings_*.
 */
public class ImageStickerLayerSettings extends StateModel {
}
