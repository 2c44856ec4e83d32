package ly.img.android.sdk.models.config.interfaces;

import java.io.Serializable;

/**
 * Stand-in for the photo-editor SDK's StickerConfigInterface: one sticker the editor offers.
 */
public interface StickerConfigInterface extends Serializable {
}
