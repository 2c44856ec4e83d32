/*
 * Routes state-change events, numbered 0 to 132, to listener sets that implement per-event call
 * interfaces, either on the posting thread or through ThreadUtils.runOnMainThread. register finds
 * the accessor class for an owner's class, or for its nearest superclass, in $EventAccessorMap. It
 * creates one set per accessor class under a lock and adds that set to two parallel caller arrays
 * according to the interfaces it implements. onStateChangeEvent marks the id in a flag array
 * shared by every caller and set, then runs both callers for that id. The ids, constructor slots,
 * instanceof checks and getObserverOffset values must stay in step.
 */
package ly.img.android;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.events.$EventAccessorMap;
import ly.img.android.events.$EventCall_BrushLayerSettings_COLOR;
import ly.img.android.events.$EventCall_BrushLayerSettings_COLOR_MainThread;
import ly.img.android.events.$EventCall_BrushLayerSettings_EDIT_MODE;
import ly.img.android.events.$EventCall_BrushLayerSettings_EDIT_MODE_MainThread;
import ly.img.android.events.$EventCall_BrushLayerSettings_HARDNESS;
import ly.img.android.events.$EventCall_BrushLayerSettings_HARDNESS_MainThread;
import ly.img.android.events.$EventCall_BrushLayerSettings_SIZE;
import ly.img.android.events.$EventCall_BrushLayerSettings_SIZE_MainThread;
import ly.img.android.events.$EventCall_BrushLayerSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_BrushLayerSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_CameraSettings_BACKGROUND_COLOR;
import ly.img.android.events.$EventCall_CameraSettings_BACKGROUND_COLOR_MainThread;
import ly.img.android.events.$EventCall_CameraSettings_CAMERA_ROLL_INTENT;
import ly.img.android.events.$EventCall_CameraSettings_CAMERA_ROLL_INTENT_MainThread;
import ly.img.android.events.$EventCall_CameraSettings_OUTPUT_PATH;
import ly.img.android.events.$EventCall_CameraSettings_OUTPUT_PATH_MainThread;
import ly.img.android.events.$EventCall_CameraSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_CameraSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_CameraState_CAMERA_FACE_SWITCH;
import ly.img.android.events.$EventCall_CameraState_CAMERA_FACE_SWITCH_MainThread;
import ly.img.android.events.$EventCall_CameraState_FILTER_PANEL_CLOSE;
import ly.img.android.events.$EventCall_CameraState_FILTER_PANEL_CLOSE_MainThread;
import ly.img.android.events.$EventCall_CameraState_FILTER_PANEL_OPEN;
import ly.img.android.events.$EventCall_CameraState_FILTER_PANEL_OPEN_MainThread;
import ly.img.android.events.$EventCall_CameraState_FLASH_MODE;
import ly.img.android.events.$EventCall_CameraState_FLASH_MODE_MainThread;
import ly.img.android.events.$EventCall_CameraState_HDR_MODE;
import ly.img.android.events.$EventCall_CameraState_HDR_MODE_MainThread;
import ly.img.android.events.$EventCall_CameraState_IS_READY;
import ly.img.android.events.$EventCall_CameraState_IS_READY_MainThread;
import ly.img.android.events.$EventCall_CameraState_PHOTO_ROLL_CANCELED;
import ly.img.android.events.$EventCall_CameraState_PHOTO_ROLL_CANCELED_MainThread;
import ly.img.android.events.$EventCall_CameraState_PHOTO_ROLL_OPEN;
import ly.img.android.events.$EventCall_CameraState_PHOTO_ROLL_OPEN_MainThread;
import ly.img.android.events.$EventCall_CameraState_PICTURE_TAKE;
import ly.img.android.events.$EventCall_CameraState_PICTURE_TAKEN;
import ly.img.android.events.$EventCall_CameraState_PICTURE_TAKEN_MainThread;
import ly.img.android.events.$EventCall_CameraState_PICTURE_TAKE_MainThread;
import ly.img.android.events.$EventCall_CameraState_STATE_REVERTED;
import ly.img.android.events.$EventCall_CameraState_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_BRIGHTNESS;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_BRIGHTNESS_MainThread;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_CLARITY;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_CLARITY_MainThread;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_CONTRAST;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_CONTRAST_MainThread;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_EXPOSURE;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_EXPOSURE_MainThread;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_GAMMA;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_GAMMA_MainThread;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_HIGHLIGHT;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_HIGHLIGHT_MainThread;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_PREVIEW_DIRTY_MainThread;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_SATURATION;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_SATURATION_MainThread;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_SHADOW;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_SHADOW_MainThread;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_ColorAdjustmentSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_EditorLoadSettings_IMAGE_IS_BROKEN;
import ly.img.android.events.$EventCall_EditorLoadSettings_IMAGE_IS_BROKEN_MainThread;
import ly.img.android.events.$EventCall_EditorLoadSettings_PREVIEW_IMAGE_READY;
import ly.img.android.events.$EventCall_EditorLoadSettings_PREVIEW_IMAGE_READY_MainThread;
import ly.img.android.events.$EventCall_EditorLoadSettings_SOURCE_IMAGE;
import ly.img.android.events.$EventCall_EditorLoadSettings_SOURCE_IMAGE_INFO;
import ly.img.android.events.$EventCall_EditorLoadSettings_SOURCE_IMAGE_INFO_MainThread;
import ly.img.android.events.$EventCall_EditorLoadSettings_SOURCE_IMAGE_MainThread;
import ly.img.android.events.$EventCall_EditorLoadSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_EditorLoadSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_ACCEPT_AND_LEAVE;
import ly.img.android.events.$EventCall_EditorMenuState_ACCEPT_AND_LEAVE_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_ACCEPT_CLICKED;
import ly.img.android.events.$EventCall_EditorMenuState_ACCEPT_CLICKED_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_CANCEL_AND_LEAVE;
import ly.img.android.events.$EventCall_EditorMenuState_CANCEL_AND_LEAVE_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_CANCEL_CLICKED;
import ly.img.android.events.$EventCall_EditorMenuState_CANCEL_CLICKED_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_CLOSE_CLICKED;
import ly.img.android.events.$EventCall_EditorMenuState_CLOSE_CLICKED_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_ENTER_TOOL;
import ly.img.android.events.$EventCall_EditorMenuState_ENTER_TOOL_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_LEAVE_AND_REVERT_TOOL;
import ly.img.android.events.$EventCall_EditorMenuState_LEAVE_AND_REVERT_TOOL_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_LEAVE_TOOL;
import ly.img.android.events.$EventCall_EditorMenuState_LEAVE_TOOL_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_SAVE_CLICKED;
import ly.img.android.events.$EventCall_EditorMenuState_SAVE_CLICKED_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_STATE_REVERTED;
import ly.img.android.events.$EventCall_EditorMenuState_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_EditorMenuState_TOOL_STACK_CHANGED;
import ly.img.android.events.$EventCall_EditorMenuState_TOOL_STACK_CHANGED_MainThread;
import ly.img.android.events.$EventCall_EditorSaveSettings_CHANGE_SIZE;
import ly.img.android.events.$EventCall_EditorSaveSettings_CHANGE_SIZE_MainThread;
import ly.img.android.events.$EventCall_EditorSaveSettings_JPEG_QUALITY;
import ly.img.android.events.$EventCall_EditorSaveSettings_JPEG_QUALITY_MainThread;
import ly.img.android.events.$EventCall_EditorSaveSettings_OUTPUT_PATH;
import ly.img.android.events.$EventCall_EditorSaveSettings_OUTPUT_PATH_MainThread;
import ly.img.android.events.$EventCall_EditorSaveSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_EditorSaveSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_CHANGE_SIZE;
import ly.img.android.events.$EventCall_EditorShowState_CHANGE_SIZE_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_EDIT_MODE;
import ly.img.android.events.$EventCall_EditorShowState_EDIT_MODE_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT;
import ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_IS_READY;
import ly.img.android.events.$EventCall_EditorShowState_IS_READY_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_LAYER_DOUBLE_TAPPED;
import ly.img.android.events.$EventCall_EditorShowState_LAYER_DOUBLE_TAPPED_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_END;
import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_END_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_START;
import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_START_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_DIRTY_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_IS_READY;
import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_IS_READY_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_RENDERED;
import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_RENDERED_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_STAGE_OVERLAP;
import ly.img.android.events.$EventCall_EditorShowState_STAGE_OVERLAP_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_STATE_REVERTED;
import ly.img.android.events.$EventCall_EditorShowState_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION_MainThread;
import ly.img.android.events.$EventCall_EditorShowState_UI_OVERLAY_INVALID;
import ly.img.android.events.$EventCall_EditorShowState_UI_OVERLAY_INVALID_MainThread;
import ly.img.android.events.$EventCall_FilterSettings_FILTER;
import ly.img.android.events.$EventCall_FilterSettings_FILTER_MainThread;
import ly.img.android.events.$EventCall_FilterSettings_INTENSITY;
import ly.img.android.events.$EventCall_FilterSettings_INTENSITY_MainThread;
import ly.img.android.events.$EventCall_FilterSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_FilterSettings_PREVIEW_DIRTY_MainThread;
import ly.img.android.events.$EventCall_FilterSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_FilterSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_FocusSettings_GRADIENT_RADIUS;
import ly.img.android.events.$EventCall_FocusSettings_GRADIENT_RADIUS_MainThread;
import ly.img.android.events.$EventCall_FocusSettings_INTENSITY;
import ly.img.android.events.$EventCall_FocusSettings_INTENSITY_MainThread;
import ly.img.android.events.$EventCall_FocusSettings_MODE;
import ly.img.android.events.$EventCall_FocusSettings_MODE_MainThread;
import ly.img.android.events.$EventCall_FocusSettings_POSITION;
import ly.img.android.events.$EventCall_FocusSettings_POSITION_MainThread;
import ly.img.android.events.$EventCall_FocusSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_FocusSettings_PREVIEW_DIRTY_MainThread;
import ly.img.android.events.$EventCall_FocusSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_FocusSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_FrameSettings_FRAME_CONFIG;
import ly.img.android.events.$EventCall_FrameSettings_FRAME_CONFIG_MainThread;
import ly.img.android.events.$EventCall_FrameSettings_FRAME_SCALE;
import ly.img.android.events.$EventCall_FrameSettings_FRAME_SCALE_MainThread;
import ly.img.android.events.$EventCall_FrameSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_FrameSettings_PREVIEW_DIRTY_MainThread;
import ly.img.android.events.$EventCall_FrameSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_FrameSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_HistoryState_CURRENT_STATE_UPDATED;
import ly.img.android.events.$EventCall_HistoryState_CURRENT_STATE_UPDATED_MainThread;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED_MainThread;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_LEVEL_LIST_CREATED;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_LEVEL_LIST_CREATED_MainThread;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_REDO_MainThread;
import ly.img.android.events.$EventCall_HistoryState_STATE_REVERTED;
import ly.img.android.events.$EventCall_HistoryState_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO_MainThread;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_COLOR_FILTER;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_COLOR_FILTER_MainThread;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_CONFIG;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_CONFIG_MainThread;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_EDIT_MODE;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_EDIT_MODE_MainThread;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_FLIP_HORIZONTAL;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_FLIP_HORIZONTAL_MainThread;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_FLIP_VERTICAL;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_FLIP_VERTICAL_MainThread;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_PLACEMENT_INVALID;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_PLACEMENT_INVALID_MainThread;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_POSITION;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_POSITION_MainThread;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_LayerListSettings_ADD_LAYER;
import ly.img.android.events.$EventCall_LayerListSettings_ADD_LAYER_MainThread;
import ly.img.android.events.$EventCall_LayerListSettings_BACKGROUND_COLOR;
import ly.img.android.events.$EventCall_LayerListSettings_BACKGROUND_COLOR_MainThread;
import ly.img.android.events.$EventCall_LayerListSettings_BRING_TO_FRONT;
import ly.img.android.events.$EventCall_LayerListSettings_BRING_TO_FRONT_MainThread;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST_MainThread;
import ly.img.android.events.$EventCall_LayerListSettings_REMOVE_LAYER;
import ly.img.android.events.$EventCall_LayerListSettings_REMOVE_LAYER_MainThread;
import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER;
import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER_MainThread;
import ly.img.android.events.$EventCall_LayerListSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_LayerListSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_OverlaySettings_BACKDROP;
import ly.img.android.events.$EventCall_OverlaySettings_BACKDROP_MainThread;
import ly.img.android.events.$EventCall_OverlaySettings_BLEND_MODE;
import ly.img.android.events.$EventCall_OverlaySettings_BLEND_MODE_MainThread;
import ly.img.android.events.$EventCall_OverlaySettings_INTENSITY;
import ly.img.android.events.$EventCall_OverlaySettings_INTENSITY_MainThread;
import ly.img.android.events.$EventCall_OverlaySettings_PLACEMENT_INVALID;
import ly.img.android.events.$EventCall_OverlaySettings_PLACEMENT_INVALID_MainThread;
import ly.img.android.events.$EventCall_OverlaySettings_POSITION;
import ly.img.android.events.$EventCall_OverlaySettings_POSITION_MainThread;
import ly.img.android.events.$EventCall_OverlaySettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_OverlaySettings_PREVIEW_DIRTY_MainThread;
import ly.img.android.events.$EventCall_OverlaySettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_OverlaySettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_PESDKConfig_CONFIG_DIRTY;
import ly.img.android.events.$EventCall_PESDKConfig_CONFIG_DIRTY_MainThread;
import ly.img.android.events.$EventCall_PESDKConfig_STATE_REVERTED;
import ly.img.android.events.$EventCall_PESDKConfig_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_FINISH;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_FINISH_MainThread;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_PROGRESS;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_PROGRESS_MainThread;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_START;
import ly.img.android.events.$EventCall_ProgressState_EXPORT_START_MainThread;
import ly.img.android.events.$EventCall_ProgressState_PREVIEW_BUSY;
import ly.img.android.events.$EventCall_ProgressState_PREVIEW_BUSY_MainThread;
import ly.img.android.events.$EventCall_ProgressState_PREVIEW_IDLE;
import ly.img.android.events.$EventCall_ProgressState_PREVIEW_IDLE_MainThread;
import ly.img.android.events.$EventCall_ProgressState_STATE_REVERTED;
import ly.img.android.events.$EventCall_ProgressState_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_TextLayerSettings_BOUNDING_BOX;
import ly.img.android.events.$EventCall_TextLayerSettings_BOUNDING_BOX_MainThread;
import ly.img.android.events.$EventCall_TextLayerSettings_COLOR_FILTER;
import ly.img.android.events.$EventCall_TextLayerSettings_COLOR_FILTER_MainThread;
import ly.img.android.events.$EventCall_TextLayerSettings_CONFIG;
import ly.img.android.events.$EventCall_TextLayerSettings_CONFIG_MainThread;
import ly.img.android.events.$EventCall_TextLayerSettings_EDIT_MODE;
import ly.img.android.events.$EventCall_TextLayerSettings_EDIT_MODE_MainThread;
import ly.img.android.events.$EventCall_TextLayerSettings_FLIP_HORIZONTAL;
import ly.img.android.events.$EventCall_TextLayerSettings_FLIP_HORIZONTAL_MainThread;
import ly.img.android.events.$EventCall_TextLayerSettings_FLIP_VERTICAL;
import ly.img.android.events.$EventCall_TextLayerSettings_FLIP_VERTICAL_MainThread;
import ly.img.android.events.$EventCall_TextLayerSettings_PLACEMENT_INVALID;
import ly.img.android.events.$EventCall_TextLayerSettings_PLACEMENT_INVALID_MainThread;
import ly.img.android.events.$EventCall_TextLayerSettings_POSITION;
import ly.img.android.events.$EventCall_TextLayerSettings_POSITION_MainThread;
import ly.img.android.events.$EventCall_TextLayerSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_TextLayerSettings_STATE_REVERTED_MainThread;
import ly.img.android.events.$EventCall_TextLayerSettings_TEXT_SIZE;
import ly.img.android.events.$EventCall_TextLayerSettings_TEXT_SIZE_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.events.$EventCall_TransformSettings_ASPECT_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_TRANSLATE;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_TRANSLATE_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_HORIZONTAL_FLIP;
import ly.img.android.events.$EventCall_TransformSettings_HORIZONTAL_FLIP_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_ORIENTATION;
import ly.img.android.events.$EventCall_TransformSettings_ORIENTATION_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_ORIENTATION_OFFSET;
import ly.img.android.events.$EventCall_TransformSettings_ORIENTATION_OFFSET_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_TransformSettings_PREVIEW_DIRTY_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_ROTATION;
import ly.img.android.events.$EventCall_TransformSettings_ROTATION_MainThread;
import ly.img.android.events.$EventCall_TransformSettings_STATE_REVERTED;
import ly.img.android.events.$EventCall_TransformSettings_STATE_REVERTED_MainThread;
import ly.img.android.sdk.models.EventCall;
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
import ly.img.android.sdk.models.state.manager.EventHandlerInterface;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.utils.CallSet;
import ly.img.android.sdk.utils.ThreadUtils;

/**
 * Owners enter through register and unregister, and events through onStateChangeEvent.
 * getObserverOffset maps a state class to the first id of its range. The constructor creates one
 * direct EventCaller and one EventCallerOnMain for each of the 133 ids up front. The arrays
 * therefore never grow at run time; only the member sets inside each caller change.
 */
public class PESDKEvents implements EventHandlerInterface {

	/**
	 * Maps an accessor class, as found through $EventAccessorMap.classAccessorsMap, to the one set
	 * instance built for it. Every owner that resolves to the same accessor class is added to that
	 * same instance. The instance is added to the caller arrays only once, just before it is first
	 * put here. A null key is never stored, because register returns before put when no accessor
	 * class is found.
	 */
	private HashMap<Class<?>, EventSetInterface> eventAccessors = new HashMap<>();

	/**
	 * Guards set creation and the writes to eventAccessors in register, and the read in
	 * unregister. It is reentrant, so an overriding addToCallerLists, which register calls while
	 * holding it, could call back into register on the same thread without blocking.
	 */
	protected Lock eventAccessorLock = new ReentrantLock();

	/**
	 * These are the fully qualified names of the nineteen state classes that own id ranges. Three
	 * of them live in the layer subpackage. Each string repeats the package of the matching import
	 * above, so a moved or renamed state class needs both changed.
	 */
	private static final String CLASS_BrushLayerSettings = "ly.img.android.sdk.models.state.layer.BrushLayerSettings";
	private static final String CLASS_CameraSettings = "ly.img.android.sdk.models.state.CameraSettings";
	private static final String CLASS_CameraState = "ly.img.android.sdk.models.state.CameraState";
	private static final String CLASS_ColorAdjustmentSettings = "ly.img.android.sdk.models.state.ColorAdjustmentSettings";
	private static final String CLASS_EditorLoadSettings = "ly.img.android.sdk.models.state.EditorLoadSettings";
	private static final String CLASS_EditorMenuState = "ly.img.android.sdk.models.state.EditorMenuState";
	private static final String CLASS_EditorSaveSettings = "ly.img.android.sdk.models.state.EditorSaveSettings";
	private static final String CLASS_EditorShowState = "ly.img.android.sdk.models.state.EditorShowState";
	private static final String CLASS_FilterSettings = "ly.img.android.sdk.models.state.FilterSettings";
	private static final String CLASS_FocusSettings = "ly.img.android.sdk.models.state.FocusSettings";
	private static final String CLASS_FrameSettings = "ly.img.android.sdk.models.state.FrameSettings";
	private static final String CLASS_HistoryState = "ly.img.android.sdk.models.state.HistoryState";
	private static final String CLASS_ImageStickerLayerSettings = "ly.img.android.sdk.models.state.layer.ImageStickerLayerSettings";
	private static final String CLASS_LayerListSettings = "ly.img.android.sdk.models.state.LayerListSettings";
	private static final String CLASS_OverlaySettings = "ly.img.android.sdk.models.state.OverlaySettings";
	private static final String CLASS_PESDKConfig = "ly.img.android.sdk.models.state.PESDKConfig";
	private static final String CLASS_ProgressState = "ly.img.android.sdk.models.state.ProgressState";
	private static final String CLASS_TextLayerSettings = "ly.img.android.sdk.models.state.layer.TextLayerSettings";
	private static final String CLASS_TransformSettings = "ly.img.android.sdk.models.state.TransformSettings";

	/**
	 * This is one more than the highest id, TransformSettings_PREVIEW_DIRTY = 132, so every id
	 * indexes all three arrays below. Adding an event means raising this value and adding two
	 * constructor slots, a public constant and two instanceof checks. A new state class also needs
	 * a getObserverOffset case.
	 */
	private static final int EVENT_COUNT = 133;
	/**
	 * Holds one flag per id, all false at construction. onStateChangeEvent sets an entry to true
	 * before it dispatches, and this class never sets one back to false. The same array object
	 * goes to every EventCaller and, through add, to every set's setHandler. A set built after an
	 * event therefore still receives an array with that event's flag already true.
	 */
	private boolean[] initStates = new boolean[EVENT_COUNT];

	/**
	 * These are the direct callers, indexed by id. callAll on one of them runs on the thread that
	 * called onStateChangeEvent and returns only after every member set has been called.
	 */
	private EventCaller eventCallerList[] = new EventCaller[EVENT_COUNT];
	/**
	 * These are the deferred callers, parallel to eventCallerList at the same index. Each is an
	 * EventCallerOnMain whose callAll only posts a run and returns.
	 */
	private EventCaller eventCallerMainThreadList[] = new EventCaller[EVENT_COUNT];

	/**
	 * Fills both arrays for all 133 ids. Each caller is paired with the CALL_INTERFACE of the
	 * matching $EventCall type: the plain one for eventCallerList and the _MainThread one for
	 * eventCallerMainThreadList. All callers share the given stateHandler and the single
	 * initStates array. Callers start with no sets; sets join later through addToCallerLists.
	 */
	public PESDKEvents(StateHandler stateHandler) {
		// Slots 0 to 3 belong to CameraSettings, whose getObserverOffset value is 0. The slot
		// index must equal the public constant of the same name below, or onStateChangeEvent(0)
		// would reach the listeners of another event. The string argument is that constant's name.
		eventCallerList[0] = new EventCaller(stateHandler, initStates, "CameraSettings_OUTPUT_PATH", $EventCall_CameraSettings_OUTPUT_PATH.CALL_INTERFACE);
		eventCallerMainThreadList[0] = new EventCallerOnMain(stateHandler, initStates, "CameraSettings_OUTPUT_PATH", $EventCall_CameraSettings_OUTPUT_PATH_MainThread.CALL_INTERFACE);
		eventCallerList[1] = new EventCaller(stateHandler, initStates, "CameraSettings_BACKGROUND_COLOR", $EventCall_CameraSettings_BACKGROUND_COLOR.CALL_INTERFACE);
		eventCallerMainThreadList[1] = new EventCallerOnMain(stateHandler, initStates, "CameraSettings_BACKGROUND_COLOR", $EventCall_CameraSettings_BACKGROUND_COLOR_MainThread.CALL_INTERFACE);
		eventCallerList[2] = new EventCaller(stateHandler, initStates, "CameraSettings_CAMERA_ROLL_INTENT", $EventCall_CameraSettings_CAMERA_ROLL_INTENT.CALL_INTERFACE);
		eventCallerMainThreadList[2] = new EventCallerOnMain(stateHandler, initStates, "CameraSettings_CAMERA_ROLL_INTENT", $EventCall_CameraSettings_CAMERA_ROLL_INTENT_MainThread.CALL_INTERFACE);
		eventCallerList[3] = new EventCaller(stateHandler, initStates, "CameraSettings_STATE_REVERTED", $EventCall_CameraSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[3] = new EventCallerOnMain(stateHandler, initStates, "CameraSettings_STATE_REVERTED", $EventCall_CameraSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		// CameraState occupies slots 4 to 14, which is eleven events, and
		// getObserverOffset(CameraState.class) returns 4. PICTURE_TAKE at 10 and PICTURE_TAKEN at
		// 11 are separate ids with separate call interfaces.
		eventCallerList[4] = new EventCaller(stateHandler, initStates, "CameraState_IS_READY", $EventCall_CameraState_IS_READY.CALL_INTERFACE);
		eventCallerMainThreadList[4] = new EventCallerOnMain(stateHandler, initStates, "CameraState_IS_READY", $EventCall_CameraState_IS_READY_MainThread.CALL_INTERFACE);
		eventCallerList[5] = new EventCaller(stateHandler, initStates, "CameraState_FILTER_PANEL_OPEN", $EventCall_CameraState_FILTER_PANEL_OPEN.CALL_INTERFACE);
		eventCallerMainThreadList[5] = new EventCallerOnMain(stateHandler, initStates, "CameraState_FILTER_PANEL_OPEN", $EventCall_CameraState_FILTER_PANEL_OPEN_MainThread.CALL_INTERFACE);
		eventCallerList[6] = new EventCaller(stateHandler, initStates, "CameraState_FILTER_PANEL_CLOSE", $EventCall_CameraState_FILTER_PANEL_CLOSE.CALL_INTERFACE);
		eventCallerMainThreadList[6] = new EventCallerOnMain(stateHandler, initStates, "CameraState_FILTER_PANEL_CLOSE", $EventCall_CameraState_FILTER_PANEL_CLOSE_MainThread.CALL_INTERFACE);
		eventCallerList[7] = new EventCaller(stateHandler, initStates, "CameraState_FLASH_MODE", $EventCall_CameraState_FLASH_MODE.CALL_INTERFACE);
		eventCallerMainThreadList[7] = new EventCallerOnMain(stateHandler, initStates, "CameraState_FLASH_MODE", $EventCall_CameraState_FLASH_MODE_MainThread.CALL_INTERFACE);
		eventCallerList[8] = new EventCaller(stateHandler, initStates, "CameraState_HDR_MODE", $EventCall_CameraState_HDR_MODE.CALL_INTERFACE);
		eventCallerMainThreadList[8] = new EventCallerOnMain(stateHandler, initStates, "CameraState_HDR_MODE", $EventCall_CameraState_HDR_MODE_MainThread.CALL_INTERFACE);
		eventCallerList[9] = new EventCaller(stateHandler, initStates, "CameraState_CAMERA_FACE_SWITCH", $EventCall_CameraState_CAMERA_FACE_SWITCH.CALL_INTERFACE);
		eventCallerMainThreadList[9] = new EventCallerOnMain(stateHandler, initStates, "CameraState_CAMERA_FACE_SWITCH", $EventCall_CameraState_CAMERA_FACE_SWITCH_MainThread.CALL_INTERFACE);
		eventCallerList[10] = new EventCaller(stateHandler, initStates, "CameraState_PICTURE_TAKE", $EventCall_CameraState_PICTURE_TAKE.CALL_INTERFACE);
		eventCallerMainThreadList[10] = new EventCallerOnMain(stateHandler, initStates, "CameraState_PICTURE_TAKE", $EventCall_CameraState_PICTURE_TAKE_MainThread.CALL_INTERFACE);
		eventCallerList[11] = new EventCaller(stateHandler, initStates, "CameraState_PICTURE_TAKEN", $EventCall_CameraState_PICTURE_TAKEN.CALL_INTERFACE);
		eventCallerMainThreadList[11] = new EventCallerOnMain(stateHandler, initStates, "CameraState_PICTURE_TAKEN", $EventCall_CameraState_PICTURE_TAKEN_MainThread.CALL_INTERFACE);
		eventCallerList[12] = new EventCaller(stateHandler, initStates, "CameraState_PHOTO_ROLL_OPEN", $EventCall_CameraState_PHOTO_ROLL_OPEN.CALL_INTERFACE);
		eventCallerMainThreadList[12] = new EventCallerOnMain(stateHandler, initStates, "CameraState_PHOTO_ROLL_OPEN", $EventCall_CameraState_PHOTO_ROLL_OPEN_MainThread.CALL_INTERFACE);
		eventCallerList[13] = new EventCaller(stateHandler, initStates, "CameraState_PHOTO_ROLL_CANCELED", $EventCall_CameraState_PHOTO_ROLL_CANCELED.CALL_INTERFACE);
		eventCallerMainThreadList[13] = new EventCallerOnMain(stateHandler, initStates, "CameraState_PHOTO_ROLL_CANCELED", $EventCall_CameraState_PHOTO_ROLL_CANCELED_MainThread.CALL_INTERFACE);
		eventCallerList[14] = new EventCaller(stateHandler, initStates, "CameraState_STATE_REVERTED", $EventCall_CameraState_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[14] = new EventCallerOnMain(stateHandler, initStates, "CameraState_STATE_REVERTED", $EventCall_CameraState_STATE_REVERTED_MainThread.CALL_INTERFACE);
		// ColorAdjustmentSettings starts its range of 15 to 24 with STATE_REVERTED, whereas
		// CameraSettings ended its range with it at 3. The position of STATE_REVERTED within a
		// range therefore differs from class to class and has to be read from the constants.
		eventCallerList[15] = new EventCaller(stateHandler, initStates, "ColorAdjustmentSettings_STATE_REVERTED", $EventCall_ColorAdjustmentSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[15] = new EventCallerOnMain(stateHandler, initStates, "ColorAdjustmentSettings_STATE_REVERTED", $EventCall_ColorAdjustmentSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[16] = new EventCaller(stateHandler, initStates, "ColorAdjustmentSettings_CONTRAST", $EventCall_ColorAdjustmentSettings_CONTRAST.CALL_INTERFACE);
		eventCallerMainThreadList[16] = new EventCallerOnMain(stateHandler, initStates, "ColorAdjustmentSettings_CONTRAST", $EventCall_ColorAdjustmentSettings_CONTRAST_MainThread.CALL_INTERFACE);
		eventCallerList[17] = new EventCaller(stateHandler, initStates, "ColorAdjustmentSettings_BRIGHTNESS", $EventCall_ColorAdjustmentSettings_BRIGHTNESS.CALL_INTERFACE);
		eventCallerMainThreadList[17] = new EventCallerOnMain(stateHandler, initStates, "ColorAdjustmentSettings_BRIGHTNESS", $EventCall_ColorAdjustmentSettings_BRIGHTNESS_MainThread.CALL_INTERFACE);
		eventCallerList[18] = new EventCaller(stateHandler, initStates, "ColorAdjustmentSettings_SATURATION", $EventCall_ColorAdjustmentSettings_SATURATION.CALL_INTERFACE);
		eventCallerMainThreadList[18] = new EventCallerOnMain(stateHandler, initStates, "ColorAdjustmentSettings_SATURATION", $EventCall_ColorAdjustmentSettings_SATURATION_MainThread.CALL_INTERFACE);
		eventCallerList[19] = new EventCaller(stateHandler, initStates, "ColorAdjustmentSettings_CLARITY", $EventCall_ColorAdjustmentSettings_CLARITY.CALL_INTERFACE);
		eventCallerMainThreadList[19] = new EventCallerOnMain(stateHandler, initStates, "ColorAdjustmentSettings_CLARITY", $EventCall_ColorAdjustmentSettings_CLARITY_MainThread.CALL_INTERFACE);
		eventCallerList[20] = new EventCaller(stateHandler, initStates, "ColorAdjustmentSettings_SHADOW", $EventCall_ColorAdjustmentSettings_SHADOW.CALL_INTERFACE);
		eventCallerMainThreadList[20] = new EventCallerOnMain(stateHandler, initStates, "ColorAdjustmentSettings_SHADOW", $EventCall_ColorAdjustmentSettings_SHADOW_MainThread.CALL_INTERFACE);
		eventCallerList[21] = new EventCaller(stateHandler, initStates, "ColorAdjustmentSettings_GAMMA", $EventCall_ColorAdjustmentSettings_GAMMA.CALL_INTERFACE);
		eventCallerMainThreadList[21] = new EventCallerOnMain(stateHandler, initStates, "ColorAdjustmentSettings_GAMMA", $EventCall_ColorAdjustmentSettings_GAMMA_MainThread.CALL_INTERFACE);
		eventCallerList[22] = new EventCaller(stateHandler, initStates, "ColorAdjustmentSettings_EXPOSURE", $EventCall_ColorAdjustmentSettings_EXPOSURE.CALL_INTERFACE);
		eventCallerMainThreadList[22] = new EventCallerOnMain(stateHandler, initStates, "ColorAdjustmentSettings_EXPOSURE", $EventCall_ColorAdjustmentSettings_EXPOSURE_MainThread.CALL_INTERFACE);
		eventCallerList[23] = new EventCaller(stateHandler, initStates, "ColorAdjustmentSettings_HIGHLIGHT", $EventCall_ColorAdjustmentSettings_HIGHLIGHT.CALL_INTERFACE);
		eventCallerMainThreadList[23] = new EventCallerOnMain(stateHandler, initStates, "ColorAdjustmentSettings_HIGHLIGHT", $EventCall_ColorAdjustmentSettings_HIGHLIGHT_MainThread.CALL_INTERFACE);
		eventCallerList[24] = new EventCaller(stateHandler, initStates, "ColorAdjustmentSettings_PREVIEW_DIRTY", $EventCall_ColorAdjustmentSettings_PREVIEW_DIRTY.CALL_INTERFACE);
		eventCallerMainThreadList[24] = new EventCallerOnMain(stateHandler, initStates, "ColorAdjustmentSettings_PREVIEW_DIRTY", $EventCall_ColorAdjustmentSettings_PREVIEW_DIRTY_MainThread.CALL_INTERFACE);
		// EditorLoadSettings holds slots 25 to 29, five events, beginning at its offset 25 with
		// STATE_REVERTED.
		eventCallerList[25] = new EventCaller(stateHandler, initStates, "EditorLoadSettings_STATE_REVERTED", $EventCall_EditorLoadSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[25] = new EventCallerOnMain(stateHandler, initStates, "EditorLoadSettings_STATE_REVERTED", $EventCall_EditorLoadSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[26] = new EventCaller(stateHandler, initStates, "EditorLoadSettings_SOURCE_IMAGE", $EventCall_EditorLoadSettings_SOURCE_IMAGE.CALL_INTERFACE);
		eventCallerMainThreadList[26] = new EventCallerOnMain(stateHandler, initStates, "EditorLoadSettings_SOURCE_IMAGE", $EventCall_EditorLoadSettings_SOURCE_IMAGE_MainThread.CALL_INTERFACE);
		eventCallerList[27] = new EventCaller(stateHandler, initStates, "EditorLoadSettings_SOURCE_IMAGE_INFO", $EventCall_EditorLoadSettings_SOURCE_IMAGE_INFO.CALL_INTERFACE);
		eventCallerMainThreadList[27] = new EventCallerOnMain(stateHandler, initStates, "EditorLoadSettings_SOURCE_IMAGE_INFO", $EventCall_EditorLoadSettings_SOURCE_IMAGE_INFO_MainThread.CALL_INTERFACE);
		eventCallerList[28] = new EventCaller(stateHandler, initStates, "EditorLoadSettings_PREVIEW_IMAGE_READY", $EventCall_EditorLoadSettings_PREVIEW_IMAGE_READY.CALL_INTERFACE);
		eventCallerMainThreadList[28] = new EventCallerOnMain(stateHandler, initStates, "EditorLoadSettings_PREVIEW_IMAGE_READY", $EventCall_EditorLoadSettings_PREVIEW_IMAGE_READY_MainThread.CALL_INTERFACE);
		eventCallerList[29] = new EventCaller(stateHandler, initStates, "EditorLoadSettings_IMAGE_IS_BROKEN", $EventCall_EditorLoadSettings_IMAGE_IS_BROKEN.CALL_INTERFACE);
		eventCallerMainThreadList[29] = new EventCallerOnMain(stateHandler, initStates, "EditorLoadSettings_IMAGE_IS_BROKEN", $EventCall_EditorLoadSettings_IMAGE_IS_BROKEN_MainThread.CALL_INTERFACE);
		// EditorMenuState has the eleven slots 30 to 40. Its offset 30 plus 10 gives
		// STATE_REVERTED at 40, the last slot of the range.
		eventCallerList[30] = new EventCaller(stateHandler, initStates, "EditorMenuState_ACCEPT_AND_LEAVE", $EventCall_EditorMenuState_ACCEPT_AND_LEAVE.CALL_INTERFACE);
		eventCallerMainThreadList[30] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_ACCEPT_AND_LEAVE", $EventCall_EditorMenuState_ACCEPT_AND_LEAVE_MainThread.CALL_INTERFACE);
		eventCallerList[31] = new EventCaller(stateHandler, initStates, "EditorMenuState_CANCEL_AND_LEAVE", $EventCall_EditorMenuState_CANCEL_AND_LEAVE.CALL_INTERFACE);
		eventCallerMainThreadList[31] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_CANCEL_AND_LEAVE", $EventCall_EditorMenuState_CANCEL_AND_LEAVE_MainThread.CALL_INTERFACE);
		eventCallerList[32] = new EventCaller(stateHandler, initStates, "EditorMenuState_TOOL_STACK_CHANGED", $EventCall_EditorMenuState_TOOL_STACK_CHANGED.CALL_INTERFACE);
		eventCallerMainThreadList[32] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_TOOL_STACK_CHANGED", $EventCall_EditorMenuState_TOOL_STACK_CHANGED_MainThread.CALL_INTERFACE);
		eventCallerList[33] = new EventCaller(stateHandler, initStates, "EditorMenuState_ENTER_TOOL", $EventCall_EditorMenuState_ENTER_TOOL.CALL_INTERFACE);
		eventCallerMainThreadList[33] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_ENTER_TOOL", $EventCall_EditorMenuState_ENTER_TOOL_MainThread.CALL_INTERFACE);
		eventCallerList[34] = new EventCaller(stateHandler, initStates, "EditorMenuState_LEAVE_TOOL", $EventCall_EditorMenuState_LEAVE_TOOL.CALL_INTERFACE);
		eventCallerMainThreadList[34] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_LEAVE_TOOL", $EventCall_EditorMenuState_LEAVE_TOOL_MainThread.CALL_INTERFACE);
		eventCallerList[35] = new EventCaller(stateHandler, initStates, "EditorMenuState_LEAVE_AND_REVERT_TOOL", $EventCall_EditorMenuState_LEAVE_AND_REVERT_TOOL.CALL_INTERFACE);
		eventCallerMainThreadList[35] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_LEAVE_AND_REVERT_TOOL", $EventCall_EditorMenuState_LEAVE_AND_REVERT_TOOL_MainThread.CALL_INTERFACE);
		eventCallerList[36] = new EventCaller(stateHandler, initStates, "EditorMenuState_ACCEPT_CLICKED", $EventCall_EditorMenuState_ACCEPT_CLICKED.CALL_INTERFACE);
		eventCallerMainThreadList[36] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_ACCEPT_CLICKED", $EventCall_EditorMenuState_ACCEPT_CLICKED_MainThread.CALL_INTERFACE);
		eventCallerList[37] = new EventCaller(stateHandler, initStates, "EditorMenuState_CANCEL_CLICKED", $EventCall_EditorMenuState_CANCEL_CLICKED.CALL_INTERFACE);
		eventCallerMainThreadList[37] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_CANCEL_CLICKED", $EventCall_EditorMenuState_CANCEL_CLICKED_MainThread.CALL_INTERFACE);
		eventCallerList[38] = new EventCaller(stateHandler, initStates, "EditorMenuState_CLOSE_CLICKED", $EventCall_EditorMenuState_CLOSE_CLICKED.CALL_INTERFACE);
		eventCallerMainThreadList[38] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_CLOSE_CLICKED", $EventCall_EditorMenuState_CLOSE_CLICKED_MainThread.CALL_INTERFACE);
		eventCallerList[39] = new EventCaller(stateHandler, initStates, "EditorMenuState_SAVE_CLICKED", $EventCall_EditorMenuState_SAVE_CLICKED.CALL_INTERFACE);
		eventCallerMainThreadList[39] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_SAVE_CLICKED", $EventCall_EditorMenuState_SAVE_CLICKED_MainThread.CALL_INTERFACE);
		eventCallerList[40] = new EventCaller(stateHandler, initStates, "EditorMenuState_STATE_REVERTED", $EventCall_EditorMenuState_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[40] = new EventCallerOnMain(stateHandler, initStates, "EditorMenuState_STATE_REVERTED", $EventCall_EditorMenuState_STATE_REVERTED_MainThread.CALL_INTERFACE);
		// EditorSaveSettings covers 41 to 44. Its CHANGE_SIZE at 43 is a different id from
		// EditorShowState_CHANGE_SIZE at 45, each with its own interface, though the event names
		// are alike.
		eventCallerList[41] = new EventCaller(stateHandler, initStates, "EditorSaveSettings_OUTPUT_PATH", $EventCall_EditorSaveSettings_OUTPUT_PATH.CALL_INTERFACE);
		eventCallerMainThreadList[41] = new EventCallerOnMain(stateHandler, initStates, "EditorSaveSettings_OUTPUT_PATH", $EventCall_EditorSaveSettings_OUTPUT_PATH_MainThread.CALL_INTERFACE);
		eventCallerList[42] = new EventCaller(stateHandler, initStates, "EditorSaveSettings_JPEG_QUALITY", $EventCall_EditorSaveSettings_JPEG_QUALITY.CALL_INTERFACE);
		eventCallerMainThreadList[42] = new EventCallerOnMain(stateHandler, initStates, "EditorSaveSettings_JPEG_QUALITY", $EventCall_EditorSaveSettings_JPEG_QUALITY_MainThread.CALL_INTERFACE);
		eventCallerList[43] = new EventCaller(stateHandler, initStates, "EditorSaveSettings_CHANGE_SIZE", $EventCall_EditorSaveSettings_CHANGE_SIZE.CALL_INTERFACE);
		eventCallerMainThreadList[43] = new EventCallerOnMain(stateHandler, initStates, "EditorSaveSettings_CHANGE_SIZE", $EventCall_EditorSaveSettings_CHANGE_SIZE_MainThread.CALL_INTERFACE);
		eventCallerList[44] = new EventCaller(stateHandler, initStates, "EditorSaveSettings_STATE_REVERTED", $EventCall_EditorSaveSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[44] = new EventCallerOnMain(stateHandler, initStates, "EditorSaveSettings_STATE_REVERTED", $EventCall_EditorSaveSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		// EditorShowState has the largest range, 45 to 58, which is fourteen events starting at
		// offset 45.
		eventCallerList[45] = new EventCaller(stateHandler, initStates, "EditorShowState_CHANGE_SIZE", $EventCall_EditorShowState_CHANGE_SIZE.CALL_INTERFACE);
		eventCallerMainThreadList[45] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_CHANGE_SIZE", $EventCall_EditorShowState_CHANGE_SIZE_MainThread.CALL_INTERFACE);
		eventCallerList[46] = new EventCaller(stateHandler, initStates, "EditorShowState_IMAGE_RECT", $EventCall_EditorShowState_IMAGE_RECT.CALL_INTERFACE);
		eventCallerMainThreadList[46] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_IMAGE_RECT", $EventCall_EditorShowState_IMAGE_RECT_MainThread.CALL_INTERFACE);
		eventCallerList[47] = new EventCaller(stateHandler, initStates, "EditorShowState_EDIT_MODE", $EventCall_EditorShowState_EDIT_MODE.CALL_INTERFACE);
		eventCallerMainThreadList[47] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_EDIT_MODE", $EventCall_EditorShowState_EDIT_MODE_MainThread.CALL_INTERFACE);
		eventCallerList[48] = new EventCaller(stateHandler, initStates, "EditorShowState_IS_READY", $EventCall_EditorShowState_IS_READY.CALL_INTERFACE);
		eventCallerMainThreadList[48] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_IS_READY", $EventCall_EditorShowState_IS_READY_MainThread.CALL_INTERFACE);
		eventCallerList[49] = new EventCaller(stateHandler, initStates, "EditorShowState_STAGE_OVERLAP", $EventCall_EditorShowState_STAGE_OVERLAP.CALL_INTERFACE);
		eventCallerMainThreadList[49] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_STAGE_OVERLAP", $EventCall_EditorShowState_STAGE_OVERLAP_MainThread.CALL_INTERFACE);
		eventCallerList[50] = new EventCaller(stateHandler, initStates, "EditorShowState_PREVIEW_IS_READY", $EventCall_EditorShowState_PREVIEW_IS_READY.CALL_INTERFACE);
		eventCallerMainThreadList[50] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_PREVIEW_IS_READY", $EventCall_EditorShowState_PREVIEW_IS_READY_MainThread.CALL_INTERFACE);
		eventCallerList[51] = new EventCaller(stateHandler, initStates, "EditorShowState_TRANSFORMATION", $EventCall_EditorShowState_TRANSFORMATION.CALL_INTERFACE);
		eventCallerMainThreadList[51] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_TRANSFORMATION", $EventCall_EditorShowState_TRANSFORMATION_MainThread.CALL_INTERFACE);
		eventCallerList[52] = new EventCaller(stateHandler, initStates, "EditorShowState_UI_OVERLAY_INVALID", $EventCall_EditorShowState_UI_OVERLAY_INVALID.CALL_INTERFACE);
		eventCallerMainThreadList[52] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_UI_OVERLAY_INVALID", $EventCall_EditorShowState_UI_OVERLAY_INVALID_MainThread.CALL_INTERFACE);
		eventCallerList[53] = new EventCaller(stateHandler, initStates, "EditorShowState_LAYER_DOUBLE_TAPPED", $EventCall_EditorShowState_LAYER_DOUBLE_TAPPED.CALL_INTERFACE);
		eventCallerMainThreadList[53] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_LAYER_DOUBLE_TAPPED", $EventCall_EditorShowState_LAYER_DOUBLE_TAPPED_MainThread.CALL_INTERFACE);
		eventCallerList[54] = new EventCaller(stateHandler, initStates, "EditorShowState_PREVIEW_DIRTY", $EventCall_EditorShowState_PREVIEW_DIRTY.CALL_INTERFACE);
		eventCallerMainThreadList[54] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_PREVIEW_DIRTY", $EventCall_EditorShowState_PREVIEW_DIRTY_MainThread.CALL_INTERFACE);
		eventCallerList[55] = new EventCaller(stateHandler, initStates, "EditorShowState_PREVIEW_RENDERED", $EventCall_EditorShowState_PREVIEW_RENDERED.CALL_INTERFACE);
		eventCallerMainThreadList[55] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_PREVIEW_RENDERED", $EventCall_EditorShowState_PREVIEW_RENDERED_MainThread.CALL_INTERFACE);
		eventCallerList[56] = new EventCaller(stateHandler, initStates, "EditorShowState_LAYER_TOUCH_START", $EventCall_EditorShowState_LAYER_TOUCH_START.CALL_INTERFACE);
		eventCallerMainThreadList[56] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_LAYER_TOUCH_START", $EventCall_EditorShowState_LAYER_TOUCH_START_MainThread.CALL_INTERFACE);
		eventCallerList[57] = new EventCaller(stateHandler, initStates, "EditorShowState_LAYER_TOUCH_END", $EventCall_EditorShowState_LAYER_TOUCH_END.CALL_INTERFACE);
		eventCallerMainThreadList[57] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_LAYER_TOUCH_END", $EventCall_EditorShowState_LAYER_TOUCH_END_MainThread.CALL_INTERFACE);
		eventCallerList[58] = new EventCaller(stateHandler, initStates, "EditorShowState_STATE_REVERTED", $EventCall_EditorShowState_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[58] = new EventCallerOnMain(stateHandler, initStates, "EditorShowState_STATE_REVERTED", $EventCall_EditorShowState_STATE_REVERTED_MainThread.CALL_INTERFACE);
		// FilterSettings holds 59 to 62 and puts STATE_REVERTED first, at its offset 59.
		eventCallerList[59] = new EventCaller(stateHandler, initStates, "FilterSettings_STATE_REVERTED", $EventCall_FilterSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[59] = new EventCallerOnMain(stateHandler, initStates, "FilterSettings_STATE_REVERTED", $EventCall_FilterSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[60] = new EventCaller(stateHandler, initStates, "FilterSettings_FILTER", $EventCall_FilterSettings_FILTER.CALL_INTERFACE);
		eventCallerMainThreadList[60] = new EventCallerOnMain(stateHandler, initStates, "FilterSettings_FILTER", $EventCall_FilterSettings_FILTER_MainThread.CALL_INTERFACE);
		eventCallerList[61] = new EventCaller(stateHandler, initStates, "FilterSettings_INTENSITY", $EventCall_FilterSettings_INTENSITY.CALL_INTERFACE);
		eventCallerMainThreadList[61] = new EventCallerOnMain(stateHandler, initStates, "FilterSettings_INTENSITY", $EventCall_FilterSettings_INTENSITY_MainThread.CALL_INTERFACE);
		eventCallerList[62] = new EventCaller(stateHandler, initStates, "FilterSettings_PREVIEW_DIRTY", $EventCall_FilterSettings_PREVIEW_DIRTY.CALL_INTERFACE);
		eventCallerMainThreadList[62] = new EventCallerOnMain(stateHandler, initStates, "FilterSettings_PREVIEW_DIRTY", $EventCall_FilterSettings_PREVIEW_DIRTY_MainThread.CALL_INTERFACE);
		// FocusSettings covers 63 to 68, six slots. Its INTENSITY at 67 differs from
		// FilterSettings_INTENSITY at 61 and OverlaySettings_INTENSITY at 112; a set implementing
		// one of these is not called for the others.
		eventCallerList[63] = new EventCaller(stateHandler, initStates, "FocusSettings_STATE_REVERTED", $EventCall_FocusSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[63] = new EventCallerOnMain(stateHandler, initStates, "FocusSettings_STATE_REVERTED", $EventCall_FocusSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[64] = new EventCaller(stateHandler, initStates, "FocusSettings_MODE", $EventCall_FocusSettings_MODE.CALL_INTERFACE);
		eventCallerMainThreadList[64] = new EventCallerOnMain(stateHandler, initStates, "FocusSettings_MODE", $EventCall_FocusSettings_MODE_MainThread.CALL_INTERFACE);
		eventCallerList[65] = new EventCaller(stateHandler, initStates, "FocusSettings_POSITION", $EventCall_FocusSettings_POSITION.CALL_INTERFACE);
		eventCallerMainThreadList[65] = new EventCallerOnMain(stateHandler, initStates, "FocusSettings_POSITION", $EventCall_FocusSettings_POSITION_MainThread.CALL_INTERFACE);
		eventCallerList[66] = new EventCaller(stateHandler, initStates, "FocusSettings_GRADIENT_RADIUS", $EventCall_FocusSettings_GRADIENT_RADIUS.CALL_INTERFACE);
		eventCallerMainThreadList[66] = new EventCallerOnMain(stateHandler, initStates, "FocusSettings_GRADIENT_RADIUS", $EventCall_FocusSettings_GRADIENT_RADIUS_MainThread.CALL_INTERFACE);
		eventCallerList[67] = new EventCaller(stateHandler, initStates, "FocusSettings_INTENSITY", $EventCall_FocusSettings_INTENSITY.CALL_INTERFACE);
		eventCallerMainThreadList[67] = new EventCallerOnMain(stateHandler, initStates, "FocusSettings_INTENSITY", $EventCall_FocusSettings_INTENSITY_MainThread.CALL_INTERFACE);
		eventCallerList[68] = new EventCaller(stateHandler, initStates, "FocusSettings_PREVIEW_DIRTY", $EventCall_FocusSettings_PREVIEW_DIRTY.CALL_INTERFACE);
		eventCallerMainThreadList[68] = new EventCallerOnMain(stateHandler, initStates, "FocusSettings_PREVIEW_DIRTY", $EventCall_FocusSettings_PREVIEW_DIRTY_MainThread.CALL_INTERFACE);
		// FrameSettings holds the four slots 69 to 72.
		eventCallerList[69] = new EventCaller(stateHandler, initStates, "FrameSettings_STATE_REVERTED", $EventCall_FrameSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[69] = new EventCallerOnMain(stateHandler, initStates, "FrameSettings_STATE_REVERTED", $EventCall_FrameSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[70] = new EventCaller(stateHandler, initStates, "FrameSettings_FRAME_CONFIG", $EventCall_FrameSettings_FRAME_CONFIG.CALL_INTERFACE);
		eventCallerMainThreadList[70] = new EventCallerOnMain(stateHandler, initStates, "FrameSettings_FRAME_CONFIG", $EventCall_FrameSettings_FRAME_CONFIG_MainThread.CALL_INTERFACE);
		eventCallerList[71] = new EventCaller(stateHandler, initStates, "FrameSettings_FRAME_SCALE", $EventCall_FrameSettings_FRAME_SCALE.CALL_INTERFACE);
		eventCallerMainThreadList[71] = new EventCallerOnMain(stateHandler, initStates, "FrameSettings_FRAME_SCALE", $EventCall_FrameSettings_FRAME_SCALE_MainThread.CALL_INTERFACE);
		eventCallerList[72] = new EventCaller(stateHandler, initStates, "FrameSettings_PREVIEW_DIRTY", $EventCall_FrameSettings_PREVIEW_DIRTY.CALL_INTERFACE);
		eventCallerMainThreadList[72] = new EventCallerOnMain(stateHandler, initStates, "FrameSettings_PREVIEW_DIRTY", $EventCall_FrameSettings_PREVIEW_DIRTY_MainThread.CALL_INTERFACE);
		// HistoryState holds 73 to 78. It starts with UNDO rather than STATE_REVERTED, which here
		// takes the last slot, 78.
		eventCallerList[73] = new EventCaller(stateHandler, initStates, "HistoryState_UNDO", $EventCall_HistoryState_UNDO.CALL_INTERFACE);
		eventCallerMainThreadList[73] = new EventCallerOnMain(stateHandler, initStates, "HistoryState_UNDO", $EventCall_HistoryState_UNDO_MainThread.CALL_INTERFACE);
		eventCallerList[74] = new EventCaller(stateHandler, initStates, "HistoryState_REDO", $EventCall_HistoryState_REDO.CALL_INTERFACE);
		eventCallerMainThreadList[74] = new EventCallerOnMain(stateHandler, initStates, "HistoryState_REDO", $EventCall_HistoryState_REDO_MainThread.CALL_INTERFACE);
		eventCallerList[75] = new EventCaller(stateHandler, initStates, "HistoryState_HISTORY_LEVEL_LIST_CREATED", $EventCall_HistoryState_HISTORY_LEVEL_LIST_CREATED.CALL_INTERFACE);
		eventCallerMainThreadList[75] = new EventCallerOnMain(stateHandler, initStates, "HistoryState_HISTORY_LEVEL_LIST_CREATED", $EventCall_HistoryState_HISTORY_LEVEL_LIST_CREATED_MainThread.CALL_INTERFACE);
		eventCallerList[76] = new EventCaller(stateHandler, initStates, "HistoryState_CURRENT_STATE_UPDATED", $EventCall_HistoryState_CURRENT_STATE_UPDATED.CALL_INTERFACE);
		eventCallerMainThreadList[76] = new EventCallerOnMain(stateHandler, initStates, "HistoryState_CURRENT_STATE_UPDATED", $EventCall_HistoryState_CURRENT_STATE_UPDATED_MainThread.CALL_INTERFACE);
		eventCallerList[77] = new EventCaller(stateHandler, initStates, "HistoryState_HISTORY_CREATED", $EventCall_HistoryState_HISTORY_CREATED.CALL_INTERFACE);
		eventCallerMainThreadList[77] = new EventCallerOnMain(stateHandler, initStates, "HistoryState_HISTORY_CREATED", $EventCall_HistoryState_HISTORY_CREATED_MainThread.CALL_INTERFACE);
		eventCallerList[78] = new EventCaller(stateHandler, initStates, "HistoryState_STATE_REVERTED", $EventCall_HistoryState_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[78] = new EventCallerOnMain(stateHandler, initStates, "HistoryState_STATE_REVERTED", $EventCall_HistoryState_STATE_REVERTED_MainThread.CALL_INTERFACE);
		// The three layer classes follow: BrushLayerSettings at 79 to 83,
		// ImageStickerLayerSettings from 84 and TextLayerSettings from 92.
		eventCallerList[79] = new EventCaller(stateHandler, initStates, "BrushLayerSettings_STATE_REVERTED", $EventCall_BrushLayerSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[79] = new EventCallerOnMain(stateHandler, initStates, "BrushLayerSettings_STATE_REVERTED", $EventCall_BrushLayerSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[80] = new EventCaller(stateHandler, initStates, "BrushLayerSettings_SIZE", $EventCall_BrushLayerSettings_SIZE.CALL_INTERFACE);
		eventCallerMainThreadList[80] = new EventCallerOnMain(stateHandler, initStates, "BrushLayerSettings_SIZE", $EventCall_BrushLayerSettings_SIZE_MainThread.CALL_INTERFACE);
		eventCallerList[81] = new EventCaller(stateHandler, initStates, "BrushLayerSettings_COLOR", $EventCall_BrushLayerSettings_COLOR.CALL_INTERFACE);
		eventCallerMainThreadList[81] = new EventCallerOnMain(stateHandler, initStates, "BrushLayerSettings_COLOR", $EventCall_BrushLayerSettings_COLOR_MainThread.CALL_INTERFACE);
		eventCallerList[82] = new EventCaller(stateHandler, initStates, "BrushLayerSettings_HARDNESS", $EventCall_BrushLayerSettings_HARDNESS.CALL_INTERFACE);
		eventCallerMainThreadList[82] = new EventCallerOnMain(stateHandler, initStates, "BrushLayerSettings_HARDNESS", $EventCall_BrushLayerSettings_HARDNESS_MainThread.CALL_INTERFACE);
		eventCallerList[83] = new EventCaller(stateHandler, initStates, "BrushLayerSettings_EDIT_MODE", $EventCall_BrushLayerSettings_EDIT_MODE.CALL_INTERFACE);
		eventCallerMainThreadList[83] = new EventCallerOnMain(stateHandler, initStates, "BrushLayerSettings_EDIT_MODE", $EventCall_BrushLayerSettings_EDIT_MODE_MainThread.CALL_INTERFACE);
		// ImageStickerLayerSettings holds eight slots, 84 to 91, which is offset 84 plus 0 to 7.
		eventCallerList[84] = new EventCaller(stateHandler, initStates, "ImageStickerLayerSettings_STATE_REVERTED", $EventCall_ImageStickerLayerSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[84] = new EventCallerOnMain(stateHandler, initStates, "ImageStickerLayerSettings_STATE_REVERTED", $EventCall_ImageStickerLayerSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[85] = new EventCaller(stateHandler, initStates, "ImageStickerLayerSettings_CONFIG", $EventCall_ImageStickerLayerSettings_CONFIG.CALL_INTERFACE);
		eventCallerMainThreadList[85] = new EventCallerOnMain(stateHandler, initStates, "ImageStickerLayerSettings_CONFIG", $EventCall_ImageStickerLayerSettings_CONFIG_MainThread.CALL_INTERFACE);
		eventCallerList[86] = new EventCaller(stateHandler, initStates, "ImageStickerLayerSettings_POSITION", $EventCall_ImageStickerLayerSettings_POSITION.CALL_INTERFACE);
		eventCallerMainThreadList[86] = new EventCallerOnMain(stateHandler, initStates, "ImageStickerLayerSettings_POSITION", $EventCall_ImageStickerLayerSettings_POSITION_MainThread.CALL_INTERFACE);
		eventCallerList[87] = new EventCaller(stateHandler, initStates, "ImageStickerLayerSettings_EDIT_MODE", $EventCall_ImageStickerLayerSettings_EDIT_MODE.CALL_INTERFACE);
		eventCallerMainThreadList[87] = new EventCallerOnMain(stateHandler, initStates, "ImageStickerLayerSettings_EDIT_MODE", $EventCall_ImageStickerLayerSettings_EDIT_MODE_MainThread.CALL_INTERFACE);
		eventCallerList[88] = new EventCaller(stateHandler, initStates, "ImageStickerLayerSettings_COLOR_FILTER", $EventCall_ImageStickerLayerSettings_COLOR_FILTER.CALL_INTERFACE);
		eventCallerMainThreadList[88] = new EventCallerOnMain(stateHandler, initStates, "ImageStickerLayerSettings_COLOR_FILTER", $EventCall_ImageStickerLayerSettings_COLOR_FILTER_MainThread.CALL_INTERFACE);
		eventCallerList[89] = new EventCaller(stateHandler, initStates, "ImageStickerLayerSettings_FLIP_VERTICAL", $EventCall_ImageStickerLayerSettings_FLIP_VERTICAL.CALL_INTERFACE);
		eventCallerMainThreadList[89] = new EventCallerOnMain(stateHandler, initStates, "ImageStickerLayerSettings_FLIP_VERTICAL", $EventCall_ImageStickerLayerSettings_FLIP_VERTICAL_MainThread.CALL_INTERFACE);
		eventCallerList[90] = new EventCaller(stateHandler, initStates, "ImageStickerLayerSettings_FLIP_HORIZONTAL", $EventCall_ImageStickerLayerSettings_FLIP_HORIZONTAL.CALL_INTERFACE);
		eventCallerMainThreadList[90] = new EventCallerOnMain(stateHandler, initStates, "ImageStickerLayerSettings_FLIP_HORIZONTAL", $EventCall_ImageStickerLayerSettings_FLIP_HORIZONTAL_MainThread.CALL_INTERFACE);
		eventCallerList[91] = new EventCaller(stateHandler, initStates, "ImageStickerLayerSettings_PLACEMENT_INVALID", $EventCall_ImageStickerLayerSettings_PLACEMENT_INVALID.CALL_INTERFACE);
		eventCallerMainThreadList[91] = new EventCallerOnMain(stateHandler, initStates, "ImageStickerLayerSettings_PLACEMENT_INVALID", $EventCall_ImageStickerLayerSettings_PLACEMENT_INVALID_MainThread.CALL_INTERFACE);
		// TextLayerSettings holds ten slots, 92 to 101. BOUNDING_BOX at 101 has no counterpart in
		// the image sticker range.
		eventCallerList[92] = new EventCaller(stateHandler, initStates, "TextLayerSettings_STATE_REVERTED", $EventCall_TextLayerSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[92] = new EventCallerOnMain(stateHandler, initStates, "TextLayerSettings_STATE_REVERTED", $EventCall_TextLayerSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[93] = new EventCaller(stateHandler, initStates, "TextLayerSettings_CONFIG", $EventCall_TextLayerSettings_CONFIG.CALL_INTERFACE);
		eventCallerMainThreadList[93] = new EventCallerOnMain(stateHandler, initStates, "TextLayerSettings_CONFIG", $EventCall_TextLayerSettings_CONFIG_MainThread.CALL_INTERFACE);
		eventCallerList[94] = new EventCaller(stateHandler, initStates, "TextLayerSettings_POSITION", $EventCall_TextLayerSettings_POSITION.CALL_INTERFACE);
		eventCallerMainThreadList[94] = new EventCallerOnMain(stateHandler, initStates, "TextLayerSettings_POSITION", $EventCall_TextLayerSettings_POSITION_MainThread.CALL_INTERFACE);
		eventCallerList[95] = new EventCaller(stateHandler, initStates, "TextLayerSettings_TEXT_SIZE", $EventCall_TextLayerSettings_TEXT_SIZE.CALL_INTERFACE);
		eventCallerMainThreadList[95] = new EventCallerOnMain(stateHandler, initStates, "TextLayerSettings_TEXT_SIZE", $EventCall_TextLayerSettings_TEXT_SIZE_MainThread.CALL_INTERFACE);
		eventCallerList[96] = new EventCaller(stateHandler, initStates, "TextLayerSettings_EDIT_MODE", $EventCall_TextLayerSettings_EDIT_MODE.CALL_INTERFACE);
		eventCallerMainThreadList[96] = new EventCallerOnMain(stateHandler, initStates, "TextLayerSettings_EDIT_MODE", $EventCall_TextLayerSettings_EDIT_MODE_MainThread.CALL_INTERFACE);
		eventCallerList[97] = new EventCaller(stateHandler, initStates, "TextLayerSettings_COLOR_FILTER", $EventCall_TextLayerSettings_COLOR_FILTER.CALL_INTERFACE);
		eventCallerMainThreadList[97] = new EventCallerOnMain(stateHandler, initStates, "TextLayerSettings_COLOR_FILTER", $EventCall_TextLayerSettings_COLOR_FILTER_MainThread.CALL_INTERFACE);
		eventCallerList[98] = new EventCaller(stateHandler, initStates, "TextLayerSettings_FLIP_VERTICAL", $EventCall_TextLayerSettings_FLIP_VERTICAL.CALL_INTERFACE);
		eventCallerMainThreadList[98] = new EventCallerOnMain(stateHandler, initStates, "TextLayerSettings_FLIP_VERTICAL", $EventCall_TextLayerSettings_FLIP_VERTICAL_MainThread.CALL_INTERFACE);
		eventCallerList[99] = new EventCaller(stateHandler, initStates, "TextLayerSettings_FLIP_HORIZONTAL", $EventCall_TextLayerSettings_FLIP_HORIZONTAL.CALL_INTERFACE);
		eventCallerMainThreadList[99] = new EventCallerOnMain(stateHandler, initStates, "TextLayerSettings_FLIP_HORIZONTAL", $EventCall_TextLayerSettings_FLIP_HORIZONTAL_MainThread.CALL_INTERFACE);
		eventCallerList[100] = new EventCaller(stateHandler, initStates, "TextLayerSettings_PLACEMENT_INVALID", $EventCall_TextLayerSettings_PLACEMENT_INVALID.CALL_INTERFACE);
		eventCallerMainThreadList[100] = new EventCallerOnMain(stateHandler, initStates, "TextLayerSettings_PLACEMENT_INVALID", $EventCall_TextLayerSettings_PLACEMENT_INVALID_MainThread.CALL_INTERFACE);
		eventCallerList[101] = new EventCaller(stateHandler, initStates, "TextLayerSettings_BOUNDING_BOX", $EventCall_TextLayerSettings_BOUNDING_BOX.CALL_INTERFACE);
		eventCallerMainThreadList[101] = new EventCallerOnMain(stateHandler, initStates, "TextLayerSettings_BOUNDING_BOX", $EventCall_TextLayerSettings_BOUNDING_BOX_MainThread.CALL_INTERFACE);
		// LayerListSettings holds seven slots, 102 to 108.
		eventCallerList[102] = new EventCaller(stateHandler, initStates, "LayerListSettings_STATE_REVERTED", $EventCall_LayerListSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[102] = new EventCallerOnMain(stateHandler, initStates, "LayerListSettings_STATE_REVERTED", $EventCall_LayerListSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[103] = new EventCaller(stateHandler, initStates, "LayerListSettings_ADD_LAYER", $EventCall_LayerListSettings_ADD_LAYER.CALL_INTERFACE);
		eventCallerMainThreadList[103] = new EventCallerOnMain(stateHandler, initStates, "LayerListSettings_ADD_LAYER", $EventCall_LayerListSettings_ADD_LAYER_MainThread.CALL_INTERFACE);
		eventCallerList[104] = new EventCaller(stateHandler, initStates, "LayerListSettings_LAYER_LIST", $EventCall_LayerListSettings_LAYER_LIST.CALL_INTERFACE);
		eventCallerMainThreadList[104] = new EventCallerOnMain(stateHandler, initStates, "LayerListSettings_LAYER_LIST", $EventCall_LayerListSettings_LAYER_LIST_MainThread.CALL_INTERFACE);
		eventCallerList[105] = new EventCaller(stateHandler, initStates, "LayerListSettings_REMOVE_LAYER", $EventCall_LayerListSettings_REMOVE_LAYER.CALL_INTERFACE);
		eventCallerMainThreadList[105] = new EventCallerOnMain(stateHandler, initStates, "LayerListSettings_REMOVE_LAYER", $EventCall_LayerListSettings_REMOVE_LAYER_MainThread.CALL_INTERFACE);
		eventCallerList[106] = new EventCaller(stateHandler, initStates, "LayerListSettings_SELECTED_LAYER", $EventCall_LayerListSettings_SELECTED_LAYER.CALL_INTERFACE);
		eventCallerMainThreadList[106] = new EventCallerOnMain(stateHandler, initStates, "LayerListSettings_SELECTED_LAYER", $EventCall_LayerListSettings_SELECTED_LAYER_MainThread.CALL_INTERFACE);
		eventCallerList[107] = new EventCaller(stateHandler, initStates, "LayerListSettings_BACKGROUND_COLOR", $EventCall_LayerListSettings_BACKGROUND_COLOR.CALL_INTERFACE);
		eventCallerMainThreadList[107] = new EventCallerOnMain(stateHandler, initStates, "LayerListSettings_BACKGROUND_COLOR", $EventCall_LayerListSettings_BACKGROUND_COLOR_MainThread.CALL_INTERFACE);
		eventCallerList[108] = new EventCaller(stateHandler, initStates, "LayerListSettings_BRING_TO_FRONT", $EventCall_LayerListSettings_BRING_TO_FRONT.CALL_INTERFACE);
		eventCallerMainThreadList[108] = new EventCallerOnMain(stateHandler, initStates, "LayerListSettings_BRING_TO_FRONT", $EventCall_LayerListSettings_BRING_TO_FRONT_MainThread.CALL_INTERFACE);
		// OverlaySettings holds 109 to 115.
		eventCallerList[109] = new EventCaller(stateHandler, initStates, "OverlaySettings_STATE_REVERTED", $EventCall_OverlaySettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[109] = new EventCallerOnMain(stateHandler, initStates, "OverlaySettings_STATE_REVERTED", $EventCall_OverlaySettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[110] = new EventCaller(stateHandler, initStates, "OverlaySettings_BACKDROP", $EventCall_OverlaySettings_BACKDROP.CALL_INTERFACE);
		eventCallerMainThreadList[110] = new EventCallerOnMain(stateHandler, initStates, "OverlaySettings_BACKDROP", $EventCall_OverlaySettings_BACKDROP_MainThread.CALL_INTERFACE);
		eventCallerList[111] = new EventCaller(stateHandler, initStates, "OverlaySettings_BLEND_MODE", $EventCall_OverlaySettings_BLEND_MODE.CALL_INTERFACE);
		eventCallerMainThreadList[111] = new EventCallerOnMain(stateHandler, initStates, "OverlaySettings_BLEND_MODE", $EventCall_OverlaySettings_BLEND_MODE_MainThread.CALL_INTERFACE);
		eventCallerList[112] = new EventCaller(stateHandler, initStates, "OverlaySettings_INTENSITY", $EventCall_OverlaySettings_INTENSITY.CALL_INTERFACE);
		eventCallerMainThreadList[112] = new EventCallerOnMain(stateHandler, initStates, "OverlaySettings_INTENSITY", $EventCall_OverlaySettings_INTENSITY_MainThread.CALL_INTERFACE);
		eventCallerList[113] = new EventCaller(stateHandler, initStates, "OverlaySettings_PREVIEW_DIRTY", $EventCall_OverlaySettings_PREVIEW_DIRTY.CALL_INTERFACE);
		eventCallerMainThreadList[113] = new EventCallerOnMain(stateHandler, initStates, "OverlaySettings_PREVIEW_DIRTY", $EventCall_OverlaySettings_PREVIEW_DIRTY_MainThread.CALL_INTERFACE);
		eventCallerList[114] = new EventCaller(stateHandler, initStates, "OverlaySettings_POSITION", $EventCall_OverlaySettings_POSITION.CALL_INTERFACE);
		eventCallerMainThreadList[114] = new EventCallerOnMain(stateHandler, initStates, "OverlaySettings_POSITION", $EventCall_OverlaySettings_POSITION_MainThread.CALL_INTERFACE);
		eventCallerList[115] = new EventCaller(stateHandler, initStates, "OverlaySettings_PLACEMENT_INVALID", $EventCall_OverlaySettings_PLACEMENT_INVALID.CALL_INTERFACE);
		eventCallerMainThreadList[115] = new EventCallerOnMain(stateHandler, initStates, "OverlaySettings_PLACEMENT_INVALID", $EventCall_OverlaySettings_PLACEMENT_INVALID_MainThread.CALL_INTERFACE);
		// PESDKConfig has the smallest range, two slots at 116 and 117.
		eventCallerList[116] = new EventCaller(stateHandler, initStates, "PESDKConfig_CONFIG_DIRTY", $EventCall_PESDKConfig_CONFIG_DIRTY.CALL_INTERFACE);
		eventCallerMainThreadList[116] = new EventCallerOnMain(stateHandler, initStates, "PESDKConfig_CONFIG_DIRTY", $EventCall_PESDKConfig_CONFIG_DIRTY_MainThread.CALL_INTERFACE);
		eventCallerList[117] = new EventCaller(stateHandler, initStates, "PESDKConfig_STATE_REVERTED", $EventCall_PESDKConfig_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[117] = new EventCallerOnMain(stateHandler, initStates, "PESDKConfig_STATE_REVERTED", $EventCall_PESDKConfig_STATE_REVERTED_MainThread.CALL_INTERFACE);
		// ProgressState holds 118 to 123. Numeric order within a range is only the listing order
		// here: EXPORT_FINISH is 121 and EXPORT_PROGRESS is 122.
		eventCallerList[118] = new EventCaller(stateHandler, initStates, "ProgressState_PREVIEW_BUSY", $EventCall_ProgressState_PREVIEW_BUSY.CALL_INTERFACE);
		eventCallerMainThreadList[118] = new EventCallerOnMain(stateHandler, initStates, "ProgressState_PREVIEW_BUSY", $EventCall_ProgressState_PREVIEW_BUSY_MainThread.CALL_INTERFACE);
		eventCallerList[119] = new EventCaller(stateHandler, initStates, "ProgressState_PREVIEW_IDLE", $EventCall_ProgressState_PREVIEW_IDLE.CALL_INTERFACE);
		eventCallerMainThreadList[119] = new EventCallerOnMain(stateHandler, initStates, "ProgressState_PREVIEW_IDLE", $EventCall_ProgressState_PREVIEW_IDLE_MainThread.CALL_INTERFACE);
		eventCallerList[120] = new EventCaller(stateHandler, initStates, "ProgressState_EXPORT_START", $EventCall_ProgressState_EXPORT_START.CALL_INTERFACE);
		eventCallerMainThreadList[120] = new EventCallerOnMain(stateHandler, initStates, "ProgressState_EXPORT_START", $EventCall_ProgressState_EXPORT_START_MainThread.CALL_INTERFACE);
		eventCallerList[121] = new EventCaller(stateHandler, initStates, "ProgressState_EXPORT_FINISH", $EventCall_ProgressState_EXPORT_FINISH.CALL_INTERFACE);
		eventCallerMainThreadList[121] = new EventCallerOnMain(stateHandler, initStates, "ProgressState_EXPORT_FINISH", $EventCall_ProgressState_EXPORT_FINISH_MainThread.CALL_INTERFACE);
		eventCallerList[122] = new EventCaller(stateHandler, initStates, "ProgressState_EXPORT_PROGRESS", $EventCall_ProgressState_EXPORT_PROGRESS.CALL_INTERFACE);
		eventCallerMainThreadList[122] = new EventCallerOnMain(stateHandler, initStates, "ProgressState_EXPORT_PROGRESS", $EventCall_ProgressState_EXPORT_PROGRESS_MainThread.CALL_INTERFACE);
		eventCallerList[123] = new EventCaller(stateHandler, initStates, "ProgressState_STATE_REVERTED", $EventCall_ProgressState_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[123] = new EventCallerOnMain(stateHandler, initStates, "ProgressState_STATE_REVERTED", $EventCall_ProgressState_STATE_REVERTED_MainThread.CALL_INTERFACE);
		// TransformSettings holds the last range, 124 to 132, which ends at EVENT_COUNT - 1.
		eventCallerList[124] = new EventCaller(stateHandler, initStates, "TransformSettings_STATE_REVERTED", $EventCall_TransformSettings_STATE_REVERTED.CALL_INTERFACE);
		eventCallerMainThreadList[124] = new EventCallerOnMain(stateHandler, initStates, "TransformSettings_STATE_REVERTED", $EventCall_TransformSettings_STATE_REVERTED_MainThread.CALL_INTERFACE);
		eventCallerList[125] = new EventCaller(stateHandler, initStates, "TransformSettings_ASPECT", $EventCall_TransformSettings_ASPECT.CALL_INTERFACE);
		eventCallerMainThreadList[125] = new EventCallerOnMain(stateHandler, initStates, "TransformSettings_ASPECT", $EventCall_TransformSettings_ASPECT_MainThread.CALL_INTERFACE);
		eventCallerList[126] = new EventCaller(stateHandler, initStates, "TransformSettings_CROP_RECT", $EventCall_TransformSettings_CROP_RECT.CALL_INTERFACE);
		eventCallerMainThreadList[126] = new EventCallerOnMain(stateHandler, initStates, "TransformSettings_CROP_RECT", $EventCall_TransformSettings_CROP_RECT_MainThread.CALL_INTERFACE);
		eventCallerList[127] = new EventCaller(stateHandler, initStates, "TransformSettings_ROTATION", $EventCall_TransformSettings_ROTATION.CALL_INTERFACE);
		eventCallerMainThreadList[127] = new EventCallerOnMain(stateHandler, initStates, "TransformSettings_ROTATION", $EventCall_TransformSettings_ROTATION_MainThread.CALL_INTERFACE);
		eventCallerList[128] = new EventCaller(stateHandler, initStates, "TransformSettings_ORIENTATION", $EventCall_TransformSettings_ORIENTATION.CALL_INTERFACE);
		eventCallerMainThreadList[128] = new EventCallerOnMain(stateHandler, initStates, "TransformSettings_ORIENTATION", $EventCall_TransformSettings_ORIENTATION_MainThread.CALL_INTERFACE);
		eventCallerList[129] = new EventCaller(stateHandler, initStates, "TransformSettings_ORIENTATION_OFFSET", $EventCall_TransformSettings_ORIENTATION_OFFSET.CALL_INTERFACE);
		eventCallerMainThreadList[129] = new EventCallerOnMain(stateHandler, initStates, "TransformSettings_ORIENTATION_OFFSET", $EventCall_TransformSettings_ORIENTATION_OFFSET_MainThread.CALL_INTERFACE);
		eventCallerList[130] = new EventCaller(stateHandler, initStates, "TransformSettings_HORIZONTAL_FLIP", $EventCall_TransformSettings_HORIZONTAL_FLIP.CALL_INTERFACE);
		eventCallerMainThreadList[130] = new EventCallerOnMain(stateHandler, initStates, "TransformSettings_HORIZONTAL_FLIP", $EventCall_TransformSettings_HORIZONTAL_FLIP_MainThread.CALL_INTERFACE);
		eventCallerList[131] = new EventCaller(stateHandler, initStates, "TransformSettings_CROP_RECT_TRANSLATE", $EventCall_TransformSettings_CROP_RECT_TRANSLATE.CALL_INTERFACE);
		eventCallerMainThreadList[131] = new EventCallerOnMain(stateHandler, initStates, "TransformSettings_CROP_RECT_TRANSLATE", $EventCall_TransformSettings_CROP_RECT_TRANSLATE_MainThread.CALL_INTERFACE);
		// The last pair fills slot 132, so with EVENT_COUNT at 133 no entry of either array is
		// left null.
		eventCallerList[132] = new EventCaller(stateHandler, initStates, "TransformSettings_PREVIEW_DIRTY", $EventCall_TransformSettings_PREVIEW_DIRTY.CALL_INTERFACE);
		eventCallerMainThreadList[132] = new EventCallerOnMain(stateHandler, initStates, "TransformSettings_PREVIEW_DIRTY", $EventCall_TransformSettings_PREVIEW_DIRTY_MainThread.CALL_INTERFACE);
	}

	/**
	 * These public ids index initStates and both caller arrays, and each name repeats the string
	 * passed to the caller at the same slot. The ids of one state class are contiguous and begin
	 * at that class's getObserverOffset value.
	 */
	public static final int CameraSettings_OUTPUT_PATH = 0;
	public static final int CameraSettings_BACKGROUND_COLOR = 1;
	public static final int CameraSettings_CAMERA_ROLL_INTENT = 2;
	/**
	 * CameraSettings ends here at 3. The next class starts at 3 + 1 = 4, which matches
	 * getObserverOffset(CameraState.class).
	 */
	public static final int CameraSettings_STATE_REVERTED = 3;
	public static final int CameraState_IS_READY = 4;
	public static final int CameraState_FILTER_PANEL_OPEN = 5;
	public static final int CameraState_FILTER_PANEL_CLOSE = 6;
	public static final int CameraState_FLASH_MODE = 7;
	public static final int CameraState_HDR_MODE = 8;
	public static final int CameraState_CAMERA_FACE_SWITCH = 9;
	public static final int CameraState_PICTURE_TAKE = 10;
	public static final int CameraState_PICTURE_TAKEN = 11;
	public static final int CameraState_PHOTO_ROLL_OPEN = 12;
	public static final int CameraState_PHOTO_ROLL_CANCELED = 13;
	public static final int CameraState_STATE_REVERTED = 14;
	/**
	 * ColorAdjustmentSettings takes 15 to 24, right after CameraState ends at 14.
	 */
	public static final int ColorAdjustmentSettings_STATE_REVERTED = 15;
	public static final int ColorAdjustmentSettings_CONTRAST = 16;
	public static final int ColorAdjustmentSettings_BRIGHTNESS = 17;
	public static final int ColorAdjustmentSettings_SATURATION = 18;
	public static final int ColorAdjustmentSettings_CLARITY = 19;
	public static final int ColorAdjustmentSettings_SHADOW = 20;
	public static final int ColorAdjustmentSettings_GAMMA = 21;
	public static final int ColorAdjustmentSettings_EXPOSURE = 22;
	public static final int ColorAdjustmentSettings_HIGHLIGHT = 23;
	public static final int ColorAdjustmentSettings_PREVIEW_DIRTY = 24;
	/**
	 * EditorLoadSettings begins at 25, the value getObserverOffset returns for it.
	 */
	public static final int EditorLoadSettings_STATE_REVERTED = 25;
	public static final int EditorLoadSettings_SOURCE_IMAGE = 26;
	public static final int EditorLoadSettings_SOURCE_IMAGE_INFO = 27;
	public static final int EditorLoadSettings_PREVIEW_IMAGE_READY = 28;
	public static final int EditorLoadSettings_IMAGE_IS_BROKEN = 29;
	public static final int EditorMenuState_ACCEPT_AND_LEAVE = 30;
	public static final int EditorMenuState_CANCEL_AND_LEAVE = 31;
	public static final int EditorMenuState_TOOL_STACK_CHANGED = 32;
	public static final int EditorMenuState_ENTER_TOOL = 33;
	public static final int EditorMenuState_LEAVE_TOOL = 34;
	public static final int EditorMenuState_LEAVE_AND_REVERT_TOOL = 35;
	public static final int EditorMenuState_ACCEPT_CLICKED = 36;
	public static final int EditorMenuState_CANCEL_CLICKED = 37;
	public static final int EditorMenuState_CLOSE_CLICKED = 38;
	public static final int EditorMenuState_SAVE_CLICKED = 39;
	public static final int EditorMenuState_STATE_REVERTED = 40;
	/**
	 * EditorSaveSettings begins at 41, one past EditorMenuState_STATE_REVERTED at 40.
	 */
	public static final int EditorSaveSettings_OUTPUT_PATH = 41;
	public static final int EditorSaveSettings_JPEG_QUALITY = 42;
	public static final int EditorSaveSettings_CHANGE_SIZE = 43;
	public static final int EditorSaveSettings_STATE_REVERTED = 44;
	public static final int EditorShowState_CHANGE_SIZE = 45;
	public static final int EditorShowState_IMAGE_RECT = 46;
	public static final int EditorShowState_EDIT_MODE = 47;
	public static final int EditorShowState_IS_READY = 48;
	public static final int EditorShowState_STAGE_OVERLAP = 49;
	public static final int EditorShowState_PREVIEW_IS_READY = 50;
	public static final int EditorShowState_TRANSFORMATION = 51;
	public static final int EditorShowState_UI_OVERLAY_INVALID = 52;
	public static final int EditorShowState_LAYER_DOUBLE_TAPPED = 53;
	public static final int EditorShowState_PREVIEW_DIRTY = 54;
	public static final int EditorShowState_PREVIEW_RENDERED = 55;
	public static final int EditorShowState_LAYER_TOUCH_START = 56;
	public static final int EditorShowState_LAYER_TOUCH_END = 57;
	public static final int EditorShowState_STATE_REVERTED = 58;
	/**
	 * FilterSettings begins at 59, right after EditorShowState ends at 58.
	 */
	public static final int FilterSettings_STATE_REVERTED = 59;
	public static final int FilterSettings_FILTER = 60;
	public static final int FilterSettings_INTENSITY = 61;
	public static final int FilterSettings_PREVIEW_DIRTY = 62;
	public static final int FocusSettings_STATE_REVERTED = 63;
	public static final int FocusSettings_MODE = 64;
	public static final int FocusSettings_POSITION = 65;
	public static final int FocusSettings_GRADIENT_RADIUS = 66;
	public static final int FocusSettings_INTENSITY = 67;
	public static final int FocusSettings_PREVIEW_DIRTY = 68;
	public static final int FrameSettings_STATE_REVERTED = 69;
	public static final int FrameSettings_FRAME_CONFIG = 70;
	public static final int FrameSettings_FRAME_SCALE = 71;
	public static final int FrameSettings_PREVIEW_DIRTY = 72;
	public static final int HistoryState_UNDO = 73;
	public static final int HistoryState_REDO = 74;
	public static final int HistoryState_HISTORY_LEVEL_LIST_CREATED = 75;
	public static final int HistoryState_CURRENT_STATE_UPDATED = 76;
	public static final int HistoryState_HISTORY_CREATED = 77;
	public static final int HistoryState_STATE_REVERTED = 78;
	/**
	 * The ids of the three layer classes, 79 to 101, sit between HistoryState and
	 * LayerListSettings.
	 */
	public static final int BrushLayerSettings_STATE_REVERTED = 79;
	public static final int BrushLayerSettings_SIZE = 80;
	public static final int BrushLayerSettings_COLOR = 81;
	public static final int BrushLayerSettings_HARDNESS = 82;
	public static final int BrushLayerSettings_EDIT_MODE = 83;
	public static final int ImageStickerLayerSettings_STATE_REVERTED = 84;
	public static final int ImageStickerLayerSettings_CONFIG = 85;
	public static final int ImageStickerLayerSettings_POSITION = 86;
	public static final int ImageStickerLayerSettings_EDIT_MODE = 87;
	public static final int ImageStickerLayerSettings_COLOR_FILTER = 88;
	public static final int ImageStickerLayerSettings_FLIP_VERTICAL = 89;
	public static final int ImageStickerLayerSettings_FLIP_HORIZONTAL = 90;
	public static final int ImageStickerLayerSettings_PLACEMENT_INVALID = 91;
	public static final int TextLayerSettings_STATE_REVERTED = 92;
	public static final int TextLayerSettings_CONFIG = 93;
	public static final int TextLayerSettings_POSITION = 94;
	public static final int TextLayerSettings_TEXT_SIZE = 95;
	public static final int TextLayerSettings_EDIT_MODE = 96;
	public static final int TextLayerSettings_COLOR_FILTER = 97;
	public static final int TextLayerSettings_FLIP_VERTICAL = 98;
	public static final int TextLayerSettings_FLIP_HORIZONTAL = 99;
	public static final int TextLayerSettings_PLACEMENT_INVALID = 100;
	public static final int TextLayerSettings_BOUNDING_BOX = 101;
	/**
	 * LayerListSettings begins at 102, one past TextLayerSettings_BOUNDING_BOX at 101.
	 */
	public static final int LayerListSettings_STATE_REVERTED = 102;
	public static final int LayerListSettings_ADD_LAYER = 103;
	public static final int LayerListSettings_LAYER_LIST = 104;
	public static final int LayerListSettings_REMOVE_LAYER = 105;
	public static final int LayerListSettings_SELECTED_LAYER = 106;
	public static final int LayerListSettings_BACKGROUND_COLOR = 107;
	public static final int LayerListSettings_BRING_TO_FRONT = 108;
	public static final int OverlaySettings_STATE_REVERTED = 109;
	public static final int OverlaySettings_BACKDROP = 110;
	public static final int OverlaySettings_BLEND_MODE = 111;
	public static final int OverlaySettings_INTENSITY = 112;
	public static final int OverlaySettings_PREVIEW_DIRTY = 113;
	public static final int OverlaySettings_POSITION = 114;
	public static final int OverlaySettings_PLACEMENT_INVALID = 115;
	/**
	 * PESDKConfig's two ids start at 116, one past OverlaySettings_PLACEMENT_INVALID at 115.
	 */
	public static final int PESDKConfig_CONFIG_DIRTY = 116;
	public static final int PESDKConfig_STATE_REVERTED = 117;
	public static final int ProgressState_PREVIEW_BUSY = 118;
	public static final int ProgressState_PREVIEW_IDLE = 119;
	public static final int ProgressState_EXPORT_START = 120;
	public static final int ProgressState_EXPORT_FINISH = 121;
	public static final int ProgressState_EXPORT_PROGRESS = 122;
	public static final int ProgressState_STATE_REVERTED = 123;
	public static final int TransformSettings_STATE_REVERTED = 124;
	public static final int TransformSettings_ASPECT = 125;
	public static final int TransformSettings_CROP_RECT = 126;
	public static final int TransformSettings_ROTATION = 127;
	public static final int TransformSettings_ORIENTATION = 128;
	public static final int TransformSettings_ORIENTATION_OFFSET = 129;
	public static final int TransformSettings_HORIZONTAL_FLIP = 130;
	public static final int TransformSettings_CROP_RECT_TRANSLATE = 131;
	/**
	 * This is the highest id; EVENT_COUNT is this value plus one.
	 */
	public static final int TransformSettings_PREVIEW_DIRTY = 132;

	/**
	 * Attaches owner to the one set of its accessor class so that the set can pass events on to
	 * it. The accessor class is found in $EventAccessorMap.classAccessorsMap, starting at the
	 * owner's runtime class and moving up through its superclasses. If no accessor class is found,
	 * owner stays unregistered. If a set already exists, owner is added to it. Otherwise a new set
	 * is built, added to the caller lists, stored, and owner is added to it.
	 */
	@Override
	public void register(Object owner) {

		// This is a lookup by the accessor of the owner's own class, done before the lock is taken.
		EventSetInterface eventSet = eventAccessors.get($EventAccessorMap.classAccessorsMap.get(owner.getClass()));
		// A null here covers two cases: an owner class with no direct accessor class, and an
		// accessor class whose set is not yet built. In both cases the lock is taken and the
		// lookup is done again.
		if (eventSet == null) {

			// Taken before the superclass walk so that two threads registering owners of the same
			// accessor class cannot both create and store a set. The second thread finds the first
			// thread's set in the check below.
			eventAccessorLock.lock();
			Class<?> clazz = owner.getClass();
			Class<?> accessorClass = $EventAccessorMap.classAccessorsMap.get(clazz);
			// Walks up the hierarchy one class at a time. For example, if owner's class is C, C
			// extends B, B extends A, and only A is in the map, the loop checks C, then B, then A,
			// and stops with A's accessor class.
			while (accessorClass == null) {
				clazz = clazz.getSuperclass();
				accessorClass = $EventAccessorMap.classAccessorsMap.get(clazz);
				// The test comes after the lookup, so Object.class itself is still looked up
				// before the walk gives up with accessorClass null.
				if (clazz == null || clazz == Object.class) {
					break;
				}
			}

			// No class up to Object has an accessor class. The lock is released and owner simply
			// receives no events; nothing is thrown or logged.
			if (accessorClass == null) {
				eventAccessorLock.unlock();
				return;
			}

			// An owner whose accessor was found only on a superclass missed the lookup above, and
			// that accessor's set may exist already: the owner joins it.
			eventSet = eventAccessors.get(accessorClass);
			// The lock is dropped before add here too, as on the creation path, so the set's add
			// never runs while eventAccessorLock is held.
			if (eventSet != null) {
				eventAccessorLock.unlock();
				eventSet.add(owner);
				return;
			}

			// Class.newInstance calls the accessor class's no-argument constructor, so every
			// accessor class reachable from the map needs one that is accessible from here.
			try {
				eventSet = (EventSetInterface) accessorClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			// Each set is added to the caller lists once, when it is created and before it is
			// stored. Later owners of the same accessor class reach the callers through this
			// instance without adding it again. The order also means that the unlocked lookup at
			// the top cannot find the set before it is in the lists.
			addToCallerLists(eventSet);
			eventAccessors.put(accessorClass, eventSet);

			// Released before owner is added, so the set's add, like the add at the end of the
			// fast path, runs without this lock.
			eventAccessorLock.unlock();
		}

		// Reached both on the fast path and after creation. The set gains the owner, and the
		// callers that hold the set are left unchanged.
		eventSet.add(owner);
	}

	/**
	 * Removes owner from the set of its accessor class, found by the same superclass walk that
	 * register uses. The set itself stays in eventAccessors and in every caller list it joined.
	 * Events therefore keep reaching the set after its last owner leaves, and a later register of
	 * the same accessor class reuses it.
	 */
	@Override
	public void unregister(Object owner) {
		// The walk runs before the lock is taken, because it reads only classAccessorsMap and not
		// eventAccessors.
		Class<?> clazz = owner.getClass();
		Class<?> accessorClass = $EventAccessorMap.classAccessorsMap.get(clazz);
		while (accessorClass == null) {
			clazz = clazz.getSuperclass();
			accessorClass = $EventAccessorMap.classAccessorsMap.get(clazz);
			if (clazz == null || clazz == Object.class) {
				break;
			}
		}
		// Held only for the read of eventAccessors, which register writes under the same lock.
		eventAccessorLock.lock();

		EventSetInterface eventSet = eventAccessors.get(accessorClass);
		eventAccessorLock.unlock();
		// The set is null when no accessor class was found, since no null key is ever stored, or
		// when no owner of that accessor class was ever registered. In either case unregister does
		// nothing.
		if (eventSet != null) {
			eventSet.remove(owner);
		}
	}

	/**
	 * Delivers event id to every set that implements the matching call interfaces. Direct
	 * listeners have all been called when this returns; deferred listeners are only scheduled. An
	 * id outside 0 to 132 throws ArrayIndexOutOfBoundsException at the first array access, before
	 * any set is called.
	 */
	@Override
	public void onStateChangeEvent(int id) {
		// Set before dispatch, so the sets called below, and any set built later, find this id
		// already marked.
		initStates[id] = true;

		// The constructor fills both arrays for every id from 0 to 132, so both reads give a
		// caller for any id that got past the line above.
		EventCaller eventCaller = eventCallerList[id];
		EventCaller mainThreadCaller = eventCallerMainThreadList[id];
		// The direct caller runs first. It calls every member on this thread while holding its
		// writeLock, so an add for the same id on another thread waits until the loop ends.
		if(eventCaller != null) eventCaller.callAll();
		// The deferred caller runs second and returns after posting at most one run. Several calls
		// for the same id before that run starts collapse into one.
		if(mainThreadCaller != null) mainThreadCaller.callAll();
	}

	/**
	 * Returns the first id of the range owned by a state class. Subtracting it from an id gives
	 * that event's position in the range, for example TransformSettings_CROP_RECT 126 - 124 = 2.
	 * The tests use ==, so only the exact classes listed match, and a subclass of one of them
	 * reaches the exception. The tests are not in id order, but each returns a fixed value, so
	 * their order does not change any result.
	 */
	@Override
	public int getObserverOffset(Class clazz) {
		// These values are literals and must equal the first constant of each range, here
		// ColorAdjustmentSettings_STATE_REVERTED at 15. Renumbering the constants means changing
		// these lines too.
		if (clazz == ColorAdjustmentSettings.class) return 15;
		// CameraSettings is the only class whose range starts at 0.
		if (clazz == CameraSettings.class) return 0;
		if (clazz == EditorLoadSettings.class) return 25;
		if (clazz == FocusSettings.class) return 63;
		if (clazz == LayerListSettings.class) return 102;
		if (clazz == EditorSaveSettings.class) return 41;
		if (clazz == FrameSettings.class) return 69;
		if (clazz == ProgressState.class) return 118;
		if (clazz == EditorMenuState.class) return 30;
		// The three layer classes return 79, 92 and 84, the first ids of their ranges in the
		// constant list.
		if (clazz == BrushLayerSettings.class) return 79;
		if (clazz == OverlaySettings.class) return 109;
		if (clazz == TextLayerSettings.class) return 92;
		if (clazz == PESDKConfig.class) return 116;
		// TransformSettings has the highest offset, 124, and its range runs to the last id, 132.
		if (clazz == TransformSettings.class) return 124;
		if (clazz == ImageStickerLayerSettings.class) return 84;
		if (clazz == CameraState.class) return 4;
		if (clazz == EditorShowState.class) return 45;
		if (clazz == FilterSettings.class) return 59;
		// HistoryState's range starts at 73 with UNDO, not with STATE_REVERTED.
		if (clazz == HistoryState.class) return 73;
		// Any other class ends here, null included, with the class value inside the quotes of the
		// message.
		throw new RuntimeException("Unregistered StateObserver Class: \"" + clazz + "\"");
	}

	/**
	 * Adds eventSet to the direct caller for each plain $EventCall_ interface it implements and to
	 * the deferred caller for each _MainThread one. The two checks per id are independent, so a
	 * set can join both lists of one id, one of them, or neither. Every check runs, and none stops
	 * the others. For example, a set implementing $EventCall_HistoryState_UNDO and
	 * $EventCall_TransformSettings_ROTATION_MainThread joins eventCallerList[73] and
	 * eventCallerMainThreadList[127].
	 */
	protected void addToCallerLists(EventSetInterface eventSet) {

			// The index in each branch must be the id the constructor used for that interface's
			// CALL_INTERFACE, since callAll applies the slot's eventCall to every member. Each add
			// also calls setHandler, so a set joining several lists gets setHandler once per list,
			// always with the same stateHandler and initStates.
			if (eventSet instanceof $EventCall_CameraSettings_OUTPUT_PATH) {eventCallerList[0].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraSettings_OUTPUT_PATH_MainThread) {eventCallerMainThreadList[0].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraSettings_BACKGROUND_COLOR) {eventCallerList[1].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraSettings_BACKGROUND_COLOR_MainThread) {eventCallerMainThreadList[1].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraSettings_CAMERA_ROLL_INTENT) {eventCallerList[2].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraSettings_CAMERA_ROLL_INTENT_MainThread) {eventCallerMainThreadList[2].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraSettings_STATE_REVERTED) {eventCallerList[3].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[3].add(eventSet);}
			// PICTURE_TAKE at 10 and PICTURE_TAKEN at 11 have separate interfaces, so a set must
			// implement both to be called for both.
			if (eventSet instanceof $EventCall_CameraState_IS_READY) {eventCallerList[4].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_IS_READY_MainThread) {eventCallerMainThreadList[4].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_FILTER_PANEL_OPEN) {eventCallerList[5].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_FILTER_PANEL_OPEN_MainThread) {eventCallerMainThreadList[5].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_FILTER_PANEL_CLOSE) {eventCallerList[6].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_FILTER_PANEL_CLOSE_MainThread) {eventCallerMainThreadList[6].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_FLASH_MODE) {eventCallerList[7].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_FLASH_MODE_MainThread) {eventCallerMainThreadList[7].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_HDR_MODE) {eventCallerList[8].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_HDR_MODE_MainThread) {eventCallerMainThreadList[8].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_CAMERA_FACE_SWITCH) {eventCallerList[9].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_CAMERA_FACE_SWITCH_MainThread) {eventCallerMainThreadList[9].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_PICTURE_TAKE) {eventCallerList[10].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_PICTURE_TAKE_MainThread) {eventCallerMainThreadList[10].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_PICTURE_TAKEN) {eventCallerList[11].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_PICTURE_TAKEN_MainThread) {eventCallerMainThreadList[11].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_PHOTO_ROLL_OPEN) {eventCallerList[12].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_PHOTO_ROLL_OPEN_MainThread) {eventCallerMainThreadList[12].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_PHOTO_ROLL_CANCELED) {eventCallerList[13].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_PHOTO_ROLL_CANCELED_MainThread) {eventCallerMainThreadList[13].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_STATE_REVERTED) {eventCallerList[14].add(eventSet);}
			if (eventSet instanceof $EventCall_CameraState_STATE_REVERTED_MainThread) {eventCallerMainThreadList[14].add(eventSet);}
			// Implementing a ColorAdjustmentSettings value interface such as CONTRAST does not add
			// a set to STATE_REVERTED at 15; each id has its own check.
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_STATE_REVERTED) {eventCallerList[15].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[15].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_CONTRAST) {eventCallerList[16].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_CONTRAST_MainThread) {eventCallerMainThreadList[16].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_BRIGHTNESS) {eventCallerList[17].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_BRIGHTNESS_MainThread) {eventCallerMainThreadList[17].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_SATURATION) {eventCallerList[18].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_SATURATION_MainThread) {eventCallerMainThreadList[18].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_CLARITY) {eventCallerList[19].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_CLARITY_MainThread) {eventCallerMainThreadList[19].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_SHADOW) {eventCallerList[20].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_SHADOW_MainThread) {eventCallerMainThreadList[20].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_GAMMA) {eventCallerList[21].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_GAMMA_MainThread) {eventCallerMainThreadList[21].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_EXPOSURE) {eventCallerList[22].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_EXPOSURE_MainThread) {eventCallerMainThreadList[22].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_HIGHLIGHT) {eventCallerList[23].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_HIGHLIGHT_MainThread) {eventCallerMainThreadList[23].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_PREVIEW_DIRTY) {eventCallerList[24].add(eventSet);}
			if (eventSet instanceof $EventCall_ColorAdjustmentSettings_PREVIEW_DIRTY_MainThread) {eventCallerMainThreadList[24].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorLoadSettings_STATE_REVERTED) {eventCallerList[25].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorLoadSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[25].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorLoadSettings_SOURCE_IMAGE) {eventCallerList[26].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorLoadSettings_SOURCE_IMAGE_MainThread) {eventCallerMainThreadList[26].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorLoadSettings_SOURCE_IMAGE_INFO) {eventCallerList[27].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorLoadSettings_SOURCE_IMAGE_INFO_MainThread) {eventCallerMainThreadList[27].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorLoadSettings_PREVIEW_IMAGE_READY) {eventCallerList[28].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorLoadSettings_PREVIEW_IMAGE_READY_MainThread) {eventCallerMainThreadList[28].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorLoadSettings_IMAGE_IS_BROKEN) {eventCallerList[29].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorLoadSettings_IMAGE_IS_BROKEN_MainThread) {eventCallerMainThreadList[29].add(eventSet);}
			// EditorMenuState's interfaces map to ids 30 to 40, in the same order as the
			// constructor slots.
			if (eventSet instanceof $EventCall_EditorMenuState_ACCEPT_AND_LEAVE) {eventCallerList[30].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_ACCEPT_AND_LEAVE_MainThread) {eventCallerMainThreadList[30].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_CANCEL_AND_LEAVE) {eventCallerList[31].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_CANCEL_AND_LEAVE_MainThread) {eventCallerMainThreadList[31].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_TOOL_STACK_CHANGED) {eventCallerList[32].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_TOOL_STACK_CHANGED_MainThread) {eventCallerMainThreadList[32].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_ENTER_TOOL) {eventCallerList[33].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_ENTER_TOOL_MainThread) {eventCallerMainThreadList[33].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_LEAVE_TOOL) {eventCallerList[34].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_LEAVE_TOOL_MainThread) {eventCallerMainThreadList[34].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_LEAVE_AND_REVERT_TOOL) {eventCallerList[35].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_LEAVE_AND_REVERT_TOOL_MainThread) {eventCallerMainThreadList[35].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_ACCEPT_CLICKED) {eventCallerList[36].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_ACCEPT_CLICKED_MainThread) {eventCallerMainThreadList[36].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_CANCEL_CLICKED) {eventCallerList[37].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_CANCEL_CLICKED_MainThread) {eventCallerMainThreadList[37].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_CLOSE_CLICKED) {eventCallerList[38].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_CLOSE_CLICKED_MainThread) {eventCallerMainThreadList[38].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_SAVE_CLICKED) {eventCallerList[39].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_SAVE_CLICKED_MainThread) {eventCallerMainThreadList[39].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_STATE_REVERTED) {eventCallerList[40].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorMenuState_STATE_REVERTED_MainThread) {eventCallerMainThreadList[40].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorSaveSettings_OUTPUT_PATH) {eventCallerList[41].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorSaveSettings_OUTPUT_PATH_MainThread) {eventCallerMainThreadList[41].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorSaveSettings_JPEG_QUALITY) {eventCallerList[42].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorSaveSettings_JPEG_QUALITY_MainThread) {eventCallerMainThreadList[42].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorSaveSettings_CHANGE_SIZE) {eventCallerList[43].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorSaveSettings_CHANGE_SIZE_MainThread) {eventCallerMainThreadList[43].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorSaveSettings_STATE_REVERTED) {eventCallerList[44].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorSaveSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[44].add(eventSet);}
			// EditorShowState's fourteen id pairs, 45 to 58, follow.
			if (eventSet instanceof $EventCall_EditorShowState_CHANGE_SIZE) {eventCallerList[45].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_CHANGE_SIZE_MainThread) {eventCallerMainThreadList[45].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_IMAGE_RECT) {eventCallerList[46].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_IMAGE_RECT_MainThread) {eventCallerMainThreadList[46].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_EDIT_MODE) {eventCallerList[47].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_EDIT_MODE_MainThread) {eventCallerMainThreadList[47].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_IS_READY) {eventCallerList[48].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_IS_READY_MainThread) {eventCallerMainThreadList[48].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_STAGE_OVERLAP) {eventCallerList[49].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_STAGE_OVERLAP_MainThread) {eventCallerMainThreadList[49].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_PREVIEW_IS_READY) {eventCallerList[50].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_PREVIEW_IS_READY_MainThread) {eventCallerMainThreadList[50].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_TRANSFORMATION) {eventCallerList[51].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_TRANSFORMATION_MainThread) {eventCallerMainThreadList[51].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_UI_OVERLAY_INVALID) {eventCallerList[52].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_UI_OVERLAY_INVALID_MainThread) {eventCallerMainThreadList[52].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_LAYER_DOUBLE_TAPPED) {eventCallerList[53].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_LAYER_DOUBLE_TAPPED_MainThread) {eventCallerMainThreadList[53].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_PREVIEW_DIRTY) {eventCallerList[54].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_PREVIEW_DIRTY_MainThread) {eventCallerMainThreadList[54].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_PREVIEW_RENDERED) {eventCallerList[55].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_PREVIEW_RENDERED_MainThread) {eventCallerMainThreadList[55].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_LAYER_TOUCH_START) {eventCallerList[56].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_LAYER_TOUCH_START_MainThread) {eventCallerMainThreadList[56].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_LAYER_TOUCH_END) {eventCallerList[57].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_LAYER_TOUCH_END_MainThread) {eventCallerMainThreadList[57].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_STATE_REVERTED) {eventCallerList[58].add(eventSet);}
			if (eventSet instanceof $EventCall_EditorShowState_STATE_REVERTED_MainThread) {eventCallerMainThreadList[58].add(eventSet);}
			if (eventSet instanceof $EventCall_FilterSettings_STATE_REVERTED) {eventCallerList[59].add(eventSet);}
			if (eventSet instanceof $EventCall_FilterSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[59].add(eventSet);}
			if (eventSet instanceof $EventCall_FilterSettings_FILTER) {eventCallerList[60].add(eventSet);}
			if (eventSet instanceof $EventCall_FilterSettings_FILTER_MainThread) {eventCallerMainThreadList[60].add(eventSet);}
			if (eventSet instanceof $EventCall_FilterSettings_INTENSITY) {eventCallerList[61].add(eventSet);}
			if (eventSet instanceof $EventCall_FilterSettings_INTENSITY_MainThread) {eventCallerMainThreadList[61].add(eventSet);}
			if (eventSet instanceof $EventCall_FilterSettings_PREVIEW_DIRTY) {eventCallerList[62].add(eventSet);}
			if (eventSet instanceof $EventCall_FilterSettings_PREVIEW_DIRTY_MainThread) {eventCallerMainThreadList[62].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_STATE_REVERTED) {eventCallerList[63].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[63].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_MODE) {eventCallerList[64].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_MODE_MainThread) {eventCallerMainThreadList[64].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_POSITION) {eventCallerList[65].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_POSITION_MainThread) {eventCallerMainThreadList[65].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_GRADIENT_RADIUS) {eventCallerList[66].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_GRADIENT_RADIUS_MainThread) {eventCallerMainThreadList[66].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_INTENSITY) {eventCallerList[67].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_INTENSITY_MainThread) {eventCallerMainThreadList[67].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_PREVIEW_DIRTY) {eventCallerList[68].add(eventSet);}
			if (eventSet instanceof $EventCall_FocusSettings_PREVIEW_DIRTY_MainThread) {eventCallerMainThreadList[68].add(eventSet);}
			if (eventSet instanceof $EventCall_FrameSettings_STATE_REVERTED) {eventCallerList[69].add(eventSet);}
			if (eventSet instanceof $EventCall_FrameSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[69].add(eventSet);}
			if (eventSet instanceof $EventCall_FrameSettings_FRAME_CONFIG) {eventCallerList[70].add(eventSet);}
			if (eventSet instanceof $EventCall_FrameSettings_FRAME_CONFIG_MainThread) {eventCallerMainThreadList[70].add(eventSet);}
			if (eventSet instanceof $EventCall_FrameSettings_FRAME_SCALE) {eventCallerList[71].add(eventSet);}
			if (eventSet instanceof $EventCall_FrameSettings_FRAME_SCALE_MainThread) {eventCallerMainThreadList[71].add(eventSet);}
			if (eventSet instanceof $EventCall_FrameSettings_PREVIEW_DIRTY) {eventCallerList[72].add(eventSet);}
			if (eventSet instanceof $EventCall_FrameSettings_PREVIEW_DIRTY_MainThread) {eventCallerMainThreadList[72].add(eventSet);}
			// HistoryState's checks, 73 to 78, start with UNDO to match its slot order.
			if (eventSet instanceof $EventCall_HistoryState_UNDO) {eventCallerList[73].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_UNDO_MainThread) {eventCallerMainThreadList[73].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_REDO) {eventCallerList[74].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_REDO_MainThread) {eventCallerMainThreadList[74].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_HISTORY_LEVEL_LIST_CREATED) {eventCallerList[75].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_HISTORY_LEVEL_LIST_CREATED_MainThread) {eventCallerMainThreadList[75].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_CURRENT_STATE_UPDATED) {eventCallerList[76].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_CURRENT_STATE_UPDATED_MainThread) {eventCallerMainThreadList[76].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_HISTORY_CREATED) {eventCallerList[77].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_HISTORY_CREATED_MainThread) {eventCallerMainThreadList[77].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_STATE_REVERTED) {eventCallerList[78].add(eventSet);}
			if (eventSet instanceof $EventCall_HistoryState_STATE_REVERTED_MainThread) {eventCallerMainThreadList[78].add(eventSet);}
			// The layer classes' checks run from 79 to 101.
			if (eventSet instanceof $EventCall_BrushLayerSettings_STATE_REVERTED) {eventCallerList[79].add(eventSet);}
			if (eventSet instanceof $EventCall_BrushLayerSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[79].add(eventSet);}
			if (eventSet instanceof $EventCall_BrushLayerSettings_SIZE) {eventCallerList[80].add(eventSet);}
			if (eventSet instanceof $EventCall_BrushLayerSettings_SIZE_MainThread) {eventCallerMainThreadList[80].add(eventSet);}
			if (eventSet instanceof $EventCall_BrushLayerSettings_COLOR) {eventCallerList[81].add(eventSet);}
			if (eventSet instanceof $EventCall_BrushLayerSettings_COLOR_MainThread) {eventCallerMainThreadList[81].add(eventSet);}
			if (eventSet instanceof $EventCall_BrushLayerSettings_HARDNESS) {eventCallerList[82].add(eventSet);}
			if (eventSet instanceof $EventCall_BrushLayerSettings_HARDNESS_MainThread) {eventCallerMainThreadList[82].add(eventSet);}
			if (eventSet instanceof $EventCall_BrushLayerSettings_EDIT_MODE) {eventCallerList[83].add(eventSet);}
			if (eventSet instanceof $EventCall_BrushLayerSettings_EDIT_MODE_MainThread) {eventCallerMainThreadList[83].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_STATE_REVERTED) {eventCallerList[84].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[84].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_CONFIG) {eventCallerList[85].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_CONFIG_MainThread) {eventCallerMainThreadList[85].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_POSITION) {eventCallerList[86].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_POSITION_MainThread) {eventCallerMainThreadList[86].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_EDIT_MODE) {eventCallerList[87].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_EDIT_MODE_MainThread) {eventCallerMainThreadList[87].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_COLOR_FILTER) {eventCallerList[88].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_COLOR_FILTER_MainThread) {eventCallerMainThreadList[88].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_FLIP_VERTICAL) {eventCallerList[89].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_FLIP_VERTICAL_MainThread) {eventCallerMainThreadList[89].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_FLIP_HORIZONTAL) {eventCallerList[90].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_FLIP_HORIZONTAL_MainThread) {eventCallerMainThreadList[90].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_PLACEMENT_INVALID) {eventCallerList[91].add(eventSet);}
			if (eventSet instanceof $EventCall_ImageStickerLayerSettings_PLACEMENT_INVALID_MainThread) {eventCallerMainThreadList[91].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_STATE_REVERTED) {eventCallerList[92].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[92].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_CONFIG) {eventCallerList[93].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_CONFIG_MainThread) {eventCallerMainThreadList[93].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_POSITION) {eventCallerList[94].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_POSITION_MainThread) {eventCallerMainThreadList[94].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_TEXT_SIZE) {eventCallerList[95].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_TEXT_SIZE_MainThread) {eventCallerMainThreadList[95].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_EDIT_MODE) {eventCallerList[96].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_EDIT_MODE_MainThread) {eventCallerMainThreadList[96].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_COLOR_FILTER) {eventCallerList[97].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_COLOR_FILTER_MainThread) {eventCallerMainThreadList[97].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_FLIP_VERTICAL) {eventCallerList[98].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_FLIP_VERTICAL_MainThread) {eventCallerMainThreadList[98].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_FLIP_HORIZONTAL) {eventCallerList[99].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_FLIP_HORIZONTAL_MainThread) {eventCallerMainThreadList[99].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_PLACEMENT_INVALID) {eventCallerList[100].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_PLACEMENT_INVALID_MainThread) {eventCallerMainThreadList[100].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_BOUNDING_BOX) {eventCallerList[101].add(eventSet);}
			if (eventSet instanceof $EventCall_TextLayerSettings_BOUNDING_BOX_MainThread) {eventCallerMainThreadList[101].add(eventSet);}
			// LayerListSettings takes 102 to 108.
			if (eventSet instanceof $EventCall_LayerListSettings_STATE_REVERTED) {eventCallerList[102].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[102].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_ADD_LAYER) {eventCallerList[103].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_ADD_LAYER_MainThread) {eventCallerMainThreadList[103].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_LAYER_LIST) {eventCallerList[104].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_LAYER_LIST_MainThread) {eventCallerMainThreadList[104].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_REMOVE_LAYER) {eventCallerList[105].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_REMOVE_LAYER_MainThread) {eventCallerMainThreadList[105].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_SELECTED_LAYER) {eventCallerList[106].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_SELECTED_LAYER_MainThread) {eventCallerMainThreadList[106].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_BACKGROUND_COLOR) {eventCallerList[107].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_BACKGROUND_COLOR_MainThread) {eventCallerMainThreadList[107].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_BRING_TO_FRONT) {eventCallerList[108].add(eventSet);}
			if (eventSet instanceof $EventCall_LayerListSettings_BRING_TO_FRONT_MainThread) {eventCallerMainThreadList[108].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_STATE_REVERTED) {eventCallerList[109].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[109].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_BACKDROP) {eventCallerList[110].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_BACKDROP_MainThread) {eventCallerMainThreadList[110].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_BLEND_MODE) {eventCallerList[111].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_BLEND_MODE_MainThread) {eventCallerMainThreadList[111].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_INTENSITY) {eventCallerList[112].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_INTENSITY_MainThread) {eventCallerMainThreadList[112].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_PREVIEW_DIRTY) {eventCallerList[113].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_PREVIEW_DIRTY_MainThread) {eventCallerMainThreadList[113].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_POSITION) {eventCallerList[114].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_POSITION_MainThread) {eventCallerMainThreadList[114].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_PLACEMENT_INVALID) {eventCallerList[115].add(eventSet);}
			if (eventSet instanceof $EventCall_OverlaySettings_PLACEMENT_INVALID_MainThread) {eventCallerMainThreadList[115].add(eventSet);}
			if (eventSet instanceof $EventCall_PESDKConfig_CONFIG_DIRTY) {eventCallerList[116].add(eventSet);}
			if (eventSet instanceof $EventCall_PESDKConfig_CONFIG_DIRTY_MainThread) {eventCallerMainThreadList[116].add(eventSet);}
			if (eventSet instanceof $EventCall_PESDKConfig_STATE_REVERTED) {eventCallerList[117].add(eventSet);}
			if (eventSet instanceof $EventCall_PESDKConfig_STATE_REVERTED_MainThread) {eventCallerMainThreadList[117].add(eventSet);}
			// ProgressState's checks use ids 118 to 123.
			if (eventSet instanceof $EventCall_ProgressState_PREVIEW_BUSY) {eventCallerList[118].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_PREVIEW_BUSY_MainThread) {eventCallerMainThreadList[118].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_PREVIEW_IDLE) {eventCallerList[119].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_PREVIEW_IDLE_MainThread) {eventCallerMainThreadList[119].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_EXPORT_START) {eventCallerList[120].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_EXPORT_START_MainThread) {eventCallerMainThreadList[120].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_EXPORT_FINISH) {eventCallerList[121].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_EXPORT_FINISH_MainThread) {eventCallerMainThreadList[121].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_EXPORT_PROGRESS) {eventCallerList[122].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_EXPORT_PROGRESS_MainThread) {eventCallerMainThreadList[122].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_STATE_REVERTED) {eventCallerList[123].add(eventSet);}
			if (eventSet instanceof $EventCall_ProgressState_STATE_REVERTED_MainThread) {eventCallerMainThreadList[123].add(eventSet);}
			// TransformSettings' checks, 124 to 132, are the last range.
			if (eventSet instanceof $EventCall_TransformSettings_STATE_REVERTED) {eventCallerList[124].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_STATE_REVERTED_MainThread) {eventCallerMainThreadList[124].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_ASPECT) {eventCallerList[125].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_ASPECT_MainThread) {eventCallerMainThreadList[125].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_CROP_RECT) {eventCallerList[126].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_CROP_RECT_MainThread) {eventCallerMainThreadList[126].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_ROTATION) {eventCallerList[127].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_ROTATION_MainThread) {eventCallerMainThreadList[127].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_ORIENTATION) {eventCallerList[128].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_ORIENTATION_MainThread) {eventCallerMainThreadList[128].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_ORIENTATION_OFFSET) {eventCallerList[129].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_ORIENTATION_OFFSET_MainThread) {eventCallerMainThreadList[129].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_HORIZONTAL_FLIP) {eventCallerList[130].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_HORIZONTAL_FLIP_MainThread) {eventCallerMainThreadList[130].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_CROP_RECT_TRANSLATE) {eventCallerList[131].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_CROP_RECT_TRANSLATE_MainThread) {eventCallerMainThreadList[131].add(eventSet);}
			if (eventSet instanceof $EventCall_TransformSettings_PREVIEW_DIRTY) {eventCallerList[132].add(eventSet);}
			// This is the last of 266 checks, two for each of the 133 ids. Every set is tested
			// against all of them, whichever accessor class produced it.
			if (eventSet instanceof $EventCall_TransformSettings_PREVIEW_DIRTY_MainThread) {eventCallerMainThreadList[132].add(eventSet);}
	}

	/**
	 * Holds the member sets for one id in one delivery mode and applies that id's EventCall to
	 * each of them. add and callAll share writeLock, so membership never changes during a dispatch
	 * loop on another thread. This class only ever adds members; nothing here removes one.
	 */
	protected static class EventCaller {

		/**
		 * Reentrant, so a member call that leads back into add or callAll of the same caller on
		 * the same thread does not block.
		 */
		protected final Lock writeLock = new ReentrantLock();
		/**
		 * The CALL_INTERFACE of the $EventCall type for this slot. callAll passes each member to
		 * its call method.
		 */
		protected EventCall eventCall;
		/**
		 * The constant name for this slot, for example "FilterSettings_INTENSITY" for slot 61.
		 */
		protected String workerName;
		/**
		 * The array owned by PESDKEvents, held by reference. onStateChangeEvent writes to it, and
		 * add passes the same reference on to every member.
		 */
		protected boolean[] initStates;
		/**
		 * Passed on unchanged to each member in add.
		 */
		protected StateHandler stateHandler;

		/**
		 * The members for this id and mode. add writes to it and callAll reads it, both under
		 * writeLock.
		 */
		protected CallSet<EventSetInterface> objects;

		/**
		 * Stores the shared references and registers no members, because PESDKEvents creates all
		 * callers before any set exists.
		 */
		public EventCaller(StateHandler stateHandler, boolean[] initStates, String workerName, EventCall eventCall) {
			this.stateHandler = stateHandler;
			this.eventCall = eventCall;
			this.workerName = workerName;
			this.initStates = initStates;

			// Each caller gets its own CallSet, never shared with another caller, so the
			// membership of one id and mode is independent of every other.
			objects = new CallSet<EventSetInterface>() {
			};
		}

		/**
		 * Makes eventSet a member. setHandler runs first and outside the lock, on every add,
		 * including when the set is already a member of another caller. The set is therefore
		 * configured before callAll can reach it.
		 */
		public void add(EventSetInterface eventSet) {
			eventSet.setHandler(stateHandler, initStates);

			// The lock is held only around the insertion. If callAll is looping on another thread,
			// add waits until that loop ends.
			writeLock.lock();
			objects.add(eventSet);
			writeLock.unlock();
		}

		/**
		 * Calls every member on the current thread in one pass under writeLock. A second thread
		 * calling callAll for the same id waits until this pass ends, while callers of different
		 * ids use different locks and can run at the same time.
		 */
		public void callAll() {
			writeLock.lock();

			// Each member receives the event once per pass. With no members the loop does nothing
			// and the method returns at once.
			for (EventSetInterface esi : objects) {
				eventCall.call(esi);
			}

			writeLock.unlock();
		}
	}

	/**
	 * Instead of calling members itself, callAll hands one shared runnable to
	 * ThreadUtils.runOnMainThread, and the runnable performs the same locked loop as the base
	 * callAll. A volatile flag collapses bursts: between a post and the start of its run, further
	 * callAll calls are dropped, so members get one call for several events of the same id. The
	 * members and add are inherited unchanged.
	 */
	protected final static class EventCallerOnMain extends EventCaller {

		/**
		 * True from the moment a run is posted until that run begins. callAll writes it under the
		 * object's monitor, and the runnable clears it without the monitor. volatile makes the
		 * runnable's write visible to the next callAll on another thread.
		 */
		protected volatile boolean waitForCalled = false;

		/**
		 * Takes the same arguments as the base class; only the delivery path differs.
		 */
		public EventCallerOnMain(StateHandler stateHandler, boolean[] initStates, String workerName, EventCall eventCall) {
			super(stateHandler, initStates, workerName, eventCall);
		}

		/**
		 * One runnable per caller, reused for every post. Since the flag is set at each post and
		 * cleared only when a run starts, at most one posted run that has not yet started exists
		 * per caller.
		 */
		ThreadUtils.MainThreadRunnable mainThreadRunnable = new ThreadUtils.MainThreadRunnable() {
			@Override
			public void run() {
				// Cleared before the loop, not after it. An event for this id that arrives while
				// members are being called posts a fresh run and is delivered in a second pass
				// instead of being dropped. For example, two events before the run starts give one
				// pass, and a third during that pass gives a second pass.
				waitForCalled = false;
				// Uses the same writeLock as add. A set joining on another thread waits until this
				// pass ends, and a set added after the pass is called on the next run.
				writeLock.lock();
				for (EventSetInterface esi : objects) {
					eventCall.call(esi);
				}
				writeLock.unlock();
			}
		};

		// Coalesces repeated calls until the posted main thread run has started.
		@Override
		public synchronized void callAll() {
			// A run is already posted and has not started. That run will call every member, so
			// this event needs no run of its own.
			if (waitForCalled) {
				return;
			}
			// Set before posting while the method's monitor is held, so two threads calling at
			// once cannot both see false and post twice.
			waitForCalled = true;
			// The runnable reads the member set when it starts, not at posting time, so sets added
			// between the post and the run are called in that run too.
			ThreadUtils.runOnMainThread(mainThreadRunnable);
		}
	}
}
