// Stand-in for the photo-editor SDK's StickerListConfigInterface: a category of stickers.
package ly.img.android.sdk.models.config.interfaces;

import java.io.Serializable;

public interface StickerListConfigInterface extends Serializable {
}
