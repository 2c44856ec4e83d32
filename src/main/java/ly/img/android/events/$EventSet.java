/*
 * Defines integer event ids grouped by state model and resolves each model lazily from a
 * StateHandler, caching it in a field for later calls. setHandler must run before any getter,
 * because a getter whose field is still null asks the handler for the model. Across all groups the
 * ids cover 0 through 132, and each value is used exactly once. Within a group the values do not
 * always follow declaration order, so read each number rather than assuming a sequence. Subclasses
 * reach the ids and getters through protected access.
 */
package ly.img.android.events;

import ly.img.android.sdk.models.EventSetInterface;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.CameraState;
import ly.img.android.sdk.models.state.ColorAdjustmentSettings;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorMenuState;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.FilterSettings;
import ly.img.android.sdk.models.state.FocusSettings;
import ly.img.android.sdk.models.state.FrameSettings;
import ly.img.android.sdk.models.state.HistoryState;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.models.state.OverlaySettings;
import ly.img.android.sdk.models.state.PESDKConfig;
import ly.img.android.sdk.models.state.ProgressState;
import ly.img.android.sdk.models.state.TransformSettings;
import ly.img.android.sdk.models.state.layer.BrushLayerSettings;
import ly.img.android.sdk.models.state.layer.ImageStickerLayerSettings;
import ly.img.android.sdk.models.state.layer.TextLayerSettings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.utils.WeakCallSet;

public abstract class $EventSet extends WeakCallSet<Object> implements EventSetInterface {
    /**
     * Uses 118 to 123. STATE_REVERTED is declared first but holds the highest value, 123.
     */
    protected static final int ProgressState_STATE_REVERTED = 123;
    protected static final int ProgressState_PREVIEW_BUSY = 118;
    protected static final int ProgressState_PREVIEW_IDLE = 119;
    protected static final int ProgressState_EXPORT_START = 120;
    protected static final int ProgressState_EXPORT_FINISH = 121;
    protected static final int ProgressState_EXPORT_PROGRESS = 122;
    /**
     * Uses 0 to 3 in declaration order; 0 is the lowest id in the class.
     */
    protected static final int CameraSettings_OUTPUT_PATH = 0;
    protected static final int CameraSettings_BACKGROUND_COLOR = 1;
    protected static final int CameraSettings_CAMERA_ROLL_INTENT = 2;
    protected static final int CameraSettings_STATE_REVERTED = 3;
    /**
     * Uses 92 to 101 contiguously, starting with STATE_REVERTED at 92.
     */
    protected static final int TextLayerSettings_STATE_REVERTED = 92;
    protected static final int TextLayerSettings_CONFIG = 93;
    protected static final int TextLayerSettings_POSITION = 94;
    protected static final int TextLayerSettings_TEXT_SIZE = 95;
    protected static final int TextLayerSettings_EDIT_MODE = 96;
    protected static final int TextLayerSettings_COLOR_FILTER = 97;
    protected static final int TextLayerSettings_FLIP_VERTICAL = 98;
    protected static final int TextLayerSettings_FLIP_HORIZONTAL = 99;
    protected static final int TextLayerSettings_PLACEMENT_INVALID = 100;
    protected static final int TextLayerSettings_BOUNDING_BOX = 101;
    /**
     * Uses 102 to 108, directly after the text layer block ends at 101.
     */
    protected static final int LayerListSettings_STATE_REVERTED = 102;
    protected static final int LayerListSettings_ADD_LAYER = 103;
    protected static final int LayerListSettings_LAYER_LIST = 104;
    protected static final int LayerListSettings_REMOVE_LAYER = 105;
    protected static final int LayerListSettings_SELECTED_LAYER = 106;
    protected static final int LayerListSettings_BACKGROUND_COLOR = 107;
    protected static final int LayerListSettings_BRING_TO_FRONT = 108;
    /**
     * Uses 69 to 72.
     */
    protected static final int FrameSettings_STATE_REVERTED = 69;
    protected static final int FrameSettings_FRAME_CONFIG = 70;
    protected static final int FrameSettings_FRAME_SCALE = 71;
    protected static final int FrameSettings_PREVIEW_DIRTY = 72;
    /**
     * Uses 41 to 44 with STATE_REVERTED last, unlike the groups that start with it. CHANGE_SIZE
     * here is 43, while the show-state CHANGE_SIZE is 45, so identical suffixes do not share ids.
     */
    protected static final int EditorSaveSettings_OUTPUT_PATH = 41;
    protected static final int EditorSaveSettings_JPEG_QUALITY = 42;
    protected static final int EditorSaveSettings_CHANGE_SIZE = 43;
    protected static final int EditorSaveSettings_STATE_REVERTED = 44;
    /**
     * Uses 30 to 40 for eleven ids, with STATE_REVERTED last at 40.
     */
    protected static final int EditorMenuState_ACCEPT_AND_LEAVE = 30;
    protected static final int EditorMenuState_CANCEL_AND_LEAVE = 31;
    protected static final int EditorMenuState_TOOL_STACK_CHANGED = 32;
    protected static final int EditorMenuState_ENTER_TOOL = 33;
    protected static final int EditorMenuState_LEAVE_TOOL = 34;
    protected static final int EditorMenuState_LEAVE_AND_REVERT_TOOL = 35;
    protected static final int EditorMenuState_ACCEPT_CLICKED = 36;
    protected static final int EditorMenuState_CANCEL_CLICKED = 37;
    protected static final int EditorMenuState_CLOSE_CLICKED = 38;
    protected static final int EditorMenuState_SAVE_CLICKED = 39;
    protected static final int EditorMenuState_STATE_REVERTED = 40;
    /**
     * Uses 63 to 68.
     */
    protected static final int FocusSettings_STATE_REVERTED = 63;
    protected static final int FocusSettings_MODE = 64;
    protected static final int FocusSettings_POSITION = 65;
    protected static final int FocusSettings_GRADIENT_RADIUS = 66;
    protected static final int FocusSettings_INTENSITY = 67;
    protected static final int FocusSettings_PREVIEW_DIRTY = 68;
    /**
     * Uses 124 to 132; 132 is the highest id in the class.
     */
    protected static final int TransformSettings_STATE_REVERTED = 124;
    protected static final int TransformSettings_ASPECT = 125;
    protected static final int TransformSettings_CROP_RECT = 126;
    protected static final int TransformSettings_ROTATION = 127;
    protected static final int TransformSettings_ORIENTATION = 128;
    protected static final int TransformSettings_ORIENTATION_OFFSET = 129;
    protected static final int TransformSettings_HORIZONTAL_FLIP = 130;
    protected static final int TransformSettings_CROP_RECT_TRANSLATE = 131;
    protected static final int TransformSettings_PREVIEW_DIRTY = 132;
    /**
     * Uses 84 to 91. This group has the text layer kinds except TEXT_SIZE and BOUNDING_BOX, but
     * with its own numbers: POSITION is 86 here and 94 for text.
     */
    protected static final int ImageStickerLayerSettings_STATE_REVERTED = 84;
    protected static final int ImageStickerLayerSettings_CONFIG = 85;
    protected static final int ImageStickerLayerSettings_POSITION = 86;
    protected static final int ImageStickerLayerSettings_EDIT_MODE = 87;
    protected static final int ImageStickerLayerSettings_COLOR_FILTER = 88;
    protected static final int ImageStickerLayerSettings_FLIP_VERTICAL = 89;
    protected static final int ImageStickerLayerSettings_FLIP_HORIZONTAL = 90;
    protected static final int ImageStickerLayerSettings_PLACEMENT_INVALID = 91;
    /**
     * Uses 79 to 83.
     */
    protected static final int BrushLayerSettings_STATE_REVERTED = 79;
    protected static final int BrushLayerSettings_SIZE = 80;
    protected static final int BrushLayerSettings_COLOR = 81;
    protected static final int BrushLayerSettings_HARDNESS = 82;
    protected static final int BrushLayerSettings_EDIT_MODE = 83;
    /**
     * Uses 4 to 14. STATE_REVERTED is declared first yet is 14, one past PHOTO_ROLL_CANCELED at
     * 13.
     */
    protected static final int CameraState_STATE_REVERTED = 14;
    protected static final int CameraState_IS_READY = 4;
    protected static final int CameraState_FILTER_PANEL_OPEN = 5;
    protected static final int CameraState_FILTER_PANEL_CLOSE = 6;
    protected static final int CameraState_FLASH_MODE = 7;
    protected static final int CameraState_HDR_MODE = 8;
    protected static final int CameraState_CAMERA_FACE_SWITCH = 9;
    protected static final int CameraState_PICTURE_TAKE = 10;
    protected static final int CameraState_PICTURE_TAKEN = 11;
    protected static final int CameraState_PHOTO_ROLL_OPEN = 12;
    protected static final int CameraState_PHOTO_ROLL_CANCELED = 13;
    /**
     * Uses 45 to 58 out of declaration order. CHANGE_SIZE is the lowest at 45, and
     * PREVIEW_RENDERED at 55 falls between PREVIEW_DIRTY at 54 and LAYER_TOUCH_START at 56.
     */
    protected static final int EditorShowState_STATE_REVERTED = 58;
    protected static final int EditorShowState_IMAGE_RECT = 46;
    protected static final int EditorShowState_CHANGE_SIZE = 45;
    protected static final int EditorShowState_EDIT_MODE = 47;
    protected static final int EditorShowState_IS_READY = 48;
    protected static final int EditorShowState_STAGE_OVERLAP = 49;
    protected static final int EditorShowState_PREVIEW_RENDERED = 55;
    protected static final int EditorShowState_PREVIEW_IS_READY = 50;
    protected static final int EditorShowState_TRANSFORMATION = 51;
    protected static final int EditorShowState_UI_OVERLAY_INVALID = 52;
    protected static final int EditorShowState_LAYER_DOUBLE_TAPPED = 53;
    protected static final int EditorShowState_PREVIEW_DIRTY = 54;
    protected static final int EditorShowState_LAYER_TOUCH_START = 56;
    protected static final int EditorShowState_LAYER_TOUCH_END = 57;
    /**
     * Uses 109 to 115.
     */
    protected static final int OverlaySettings_STATE_REVERTED = 109;
    protected static final int OverlaySettings_BACKDROP = 110;
    protected static final int OverlaySettings_BLEND_MODE = 111;
    protected static final int OverlaySettings_INTENSITY = 112;
    protected static final int OverlaySettings_PREVIEW_DIRTY = 113;
    protected static final int OverlaySettings_POSITION = 114;
    protected static final int OverlaySettings_PLACEMENT_INVALID = 115;
    /**
     * Uses 73 to 78. UNDO is 73 and REDO is 74, the reverse of their declaration order.
     */
    protected static final int HistoryState_STATE_REVERTED = 78;
    protected static final int HistoryState_HISTORY_LEVEL_LIST_CREATED = 75;
    protected static final int HistoryState_REDO = 74;
    protected static final int HistoryState_UNDO = 73;
    protected static final int HistoryState_CURRENT_STATE_UPDATED = 76;
    protected static final int HistoryState_HISTORY_CREATED = 77;
    /**
     * Uses 25 to 29.
     */
    protected static final int EditorLoadSettings_STATE_REVERTED = 25;
    protected static final int EditorLoadSettings_SOURCE_IMAGE = 26;
    protected static final int EditorLoadSettings_SOURCE_IMAGE_INFO = 27;
    protected static final int EditorLoadSettings_PREVIEW_IMAGE_READY = 28;
    protected static final int EditorLoadSettings_IMAGE_IS_BROKEN = 29;
    /**
     * Uses 15 to 24 for ten ids, starting right after the camera state block ends at 14.
     */
    protected static final int ColorAdjustmentSettings_STATE_REVERTED = 15;
    protected static final int ColorAdjustmentSettings_CONTRAST = 16;
    protected static final int ColorAdjustmentSettings_BRIGHTNESS = 17;
    protected static final int ColorAdjustmentSettings_SATURATION = 18;
    protected static final int ColorAdjustmentSettings_CLARITY = 19;
    protected static final int ColorAdjustmentSettings_SHADOW = 20;
    protected static final int ColorAdjustmentSettings_GAMMA = 21;
    protected static final int ColorAdjustmentSettings_EXPOSURE = 22;
    protected static final int ColorAdjustmentSettings_HIGHLIGHT = 23;
    protected static final int ColorAdjustmentSettings_PREVIEW_DIRTY = 24;
    /**
     * Two ids, 116 and 117; CONFIG_DIRTY holds the lower value despite being declared second.
     */
    protected static final int PESDKConfig_STATE_REVERTED = 117;
    protected static final int PESDKConfig_CONFIG_DIRTY = 116;
    /**
     * Uses 59 to 62, filling the gap between the show-state block's 58 and the focus block's 63.
     */
    protected static final int FilterSettings_STATE_REVERTED = 59;
    protected static final int FilterSettings_FILTER = 60;
    protected static final int FilterSettings_INTENSITY = 61;
    protected static final int FilterSettings_PREVIEW_DIRTY = 62;

    /**
     * Each field starts null and caches the model its getter resolves. A field shares its type's
     * name, but a class literal such as ProgressState.class still names the type.
     */
    private ProgressState ProgressState = null;
    private CameraSettings CameraSettings = null;
    private TextLayerSettings TextLayerSettings = null;
    private FrameSettings FrameSettings = null;
    private EditorSaveSettings EditorSaveSettings = null;
    private EditorMenuState EditorMenuState = null;
    private FocusSettings FocusSettings = null;
    private TransformSettings TransformSettings = null;
    private ImageStickerLayerSettings ImageStickerLayerSettings = null;
    private BrushLayerSettings BrushLayerSettings = null;
    private CameraState CameraState = null;
    private EditorShowState EditorShowState = null;
    private OverlaySettings OverlaySettings = null;
    private HistoryState HistoryState = null;
    private EditorLoadSettings EditorLoadSettings = null;
    private ColorAdjustmentSettings ColorAdjustmentSettings = null;
    private LayerListSettings LayerListSettings = null;
    private PESDKConfig PESDKConfig = null;
    private FilterSettings FilterSettings = null;

    /**
     * Holds the array reference as passed, not a copy, so later changes by the caller are visible
     * here.
     */
    protected boolean[] initStates;
    private StateHandler handler;

    /**
     * Only the handler and array are replaced; models already cached by the getters keep being
     * returned.
     */
    @Override
    public void setHandler(StateHandler handler, boolean[] initStates) {
        this.handler = handler;
        this.initStates = initStates;
    }

    /**
     * On the first call, asks the handler for the model and caches it. If the handler returns
     * null, the next call asks again. Without setHandler, handler is null and the lookup throws.
     */
    protected ProgressState getProgressState() {
        if (ProgressState == null) {
            ProgressState = handler.getStateModel(ProgressState.class);
        }
        return ProgressState;
    }

    /**
     * Same lazy lookup and caching as getProgressState.
     */
    protected CameraSettings getCameraSettings() {
        if (CameraSettings == null) {
            CameraSettings = handler.getStateModel(CameraSettings.class);
        }
        return CameraSettings;
    }

    /**
     * Cached after the first successful lookup, like the other getters.
     */
    protected TextLayerSettings getTextLayerSettings() {
        if (TextLayerSettings == null) {
            TextLayerSettings = handler.getStateModel(TextLayerSettings.class);
        }
        return TextLayerSettings;
    }

    protected FrameSettings getFrameSettings() {
        if (FrameSettings == null) {
            FrameSettings = handler.getStateModel(FrameSettings.class);
        }
        return FrameSettings;
    }

    protected EditorSaveSettings getEditorSaveSettings() {
        if (EditorSaveSettings == null) {
            EditorSaveSettings = handler.getStateModel(EditorSaveSettings.class);
        }
        return EditorSaveSettings;
    }

    protected EditorMenuState getEditorMenuState() {
        if (EditorMenuState == null) {
            EditorMenuState = handler.getStateModel(EditorMenuState.class);
        }
        return EditorMenuState;
    }

    protected FocusSettings getFocusSettings() {
        if (FocusSettings == null) {
            FocusSettings = handler.getStateModel(FocusSettings.class);
        }
        return FocusSettings;
    }

    /**
     * Resolved once from the handler, then served from the field on every later call.
     */
    protected TransformSettings getTransformSettings() {
        if (TransformSettings == null) {
            TransformSettings = handler.getStateModel(TransformSettings.class);
        }
        return TransformSettings;
    }

    protected ImageStickerLayerSettings getImageStickerLayerSettings() {
        if (ImageStickerLayerSettings == null) {
            ImageStickerLayerSettings = handler.getStateModel(ImageStickerLayerSettings.class);
        }
        return ImageStickerLayerSettings;
    }

    protected BrushLayerSettings getBrushLayerSettings() {
        if (BrushLayerSettings == null) {
            BrushLayerSettings = handler.getStateModel(BrushLayerSettings.class);
        }
        return BrushLayerSettings;
    }

    protected CameraState getCameraState() {
        if (CameraState == null) {
            CameraState = handler.getStateModel(CameraState.class);
        }
        return CameraState;
    }

    protected EditorShowState getEditorShowState() {
        if (EditorShowState == null) {
            EditorShowState = handler.getStateModel(EditorShowState.class);
        }
        return EditorShowState;
    }

    protected OverlaySettings getOverlaySettings() {
        if (OverlaySettings == null) {
            OverlaySettings = handler.getStateModel(OverlaySettings.class);
        }
        return OverlaySettings;
    }

    /**
     * A null result from the handler is not cached, so each call repeats the lookup until a model
     * is returned.
     */
    protected HistoryState getHistoryState() {
        if (HistoryState == null) {
            HistoryState = handler.getStateModel(HistoryState.class);
        }
        return HistoryState;
    }

    protected EditorLoadSettings getEditorLoadSettings() {
        if (EditorLoadSettings == null) {
            EditorLoadSettings = handler.getStateModel(EditorLoadSettings.class);
        }
        return EditorLoadSettings;
    }

    protected ColorAdjustmentSettings getColorAdjustmentSettings() {
        if (ColorAdjustmentSettings == null) {
            ColorAdjustmentSettings = handler.getStateModel(ColorAdjustmentSettings.class);
        }
        return ColorAdjustmentSettings;
    }

    protected LayerListSettings getLayerListSettings() {
        if (LayerListSettings == null) {
            LayerListSettings = handler.getStateModel(LayerListSettings.class);
        }
        return LayerListSettings;
    }

    protected PESDKConfig getPESDKConfig() {
        if (PESDKConfig == null) {
            PESDKConfig = handler.getStateModel(PESDKConfig.class);
        }
        return PESDKConfig;
    }

    /**
     * Last of the lookups; like the others, it depends on setHandler having supplied a handler.
     */
    protected FilterSettings getFilterSettings() {
        if (FilterSettings == null) {
            FilterSettings = handler.getStateModel(FilterSettings.class);
        }
        return FilterSettings;
    }

}
