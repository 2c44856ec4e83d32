// Stand-in for the photo-editor SDK's StickerConfigInterface: one sticker the editor offers.
package ly.img.android.sdk.models.config.interfaces;

import java.io.Serializable;

public interface StickerConfigInterface extends Serializable {
}
