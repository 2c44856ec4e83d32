// Stand-in for the photo-editor SDK's ImageStickerConfig: a sticker image with its preview.
package ly.img.android.sdk.models.config;

import ly.img.android.sdk.decoder.ImageSource;
import ly.img.android.sdk.models.config.interfaces.StickerConfigInterface;

public class ImageStickerConfig implements StickerConfigInterface {

    private final String id;
    private final int nameRes;
    private final ImageSource preview;
    private final ImageSource sticker;

    public ImageStickerConfig(String id, int nameRes, ImageSource preview, ImageSource sticker) {
        this.id = id;
        this.nameRes = nameRes;
        this.preview = preview;
        this.sticker = sticker;
    }
}
