package ly.img.android.sdk.models.state;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.sdk.models.config.interfaces.StickerListConfigInterface;
import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * What the editor offers, here its sticker categories. Its events are PESDKEvents.PESDKConfig_*.
 */
public class PESDKConfig extends StateModel {

    private ArrayList<StickerListConfigInterface> stickerLists = new ArrayList<>();

    public List<StickerListConfigInterface> getStickerConfig() {
        return stickerLists;
    }

    /**
     * The editor offers these sticker categories, in this order. Fires CONFIG_DIRTY.
     */
    public void setStickerLists(List<StickerListConfigInterface> stickerLists) {
        this.stickerLists = new ArrayList<>(stickerLists);
        notifyPropertyChanged(0);
    }
}
