// Stand-in for the photo-editor SDK's StickerCategoryConfig: a named category of stickers.
package ly.img.android.sdk.models.config;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.sdk.models.config.interfaces.StickerConfigInterface;
import ly.img.android.sdk.models.config.interfaces.StickerListConfigInterface;

public class StickerCategoryConfig implements StickerListConfigInterface {

    private final int nameRes;
    private final int iconRes;
    private final ArrayList<StickerConfigInterface> stickers;

    public StickerCategoryConfig(int nameRes, int iconRes, List<StickerConfigInterface> stickers) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.stickers = new ArrayList<>(stickers);
    }
}
