package ly.img.android.sdk.models.state;

import java.io.File;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * Where and how the editor saves its result. Its events are PESDKEvents.EditorSaveSettings_*.
 */
public class EditorSaveSettings extends StateModel {

    public enum SavePolicy {
        /** The source image stays, and an edited image is written even if nothing was changed. */
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT
    }

    private File exportFolder = Directory.DCIM.getPath();
    private String exportPrefix = "";
    private SavePolicy savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT;

    /**
     * Results go to the folder of that name in the given directory. Fires OUTPUT_PATH.
     */
    public EditorSaveSettings setExportDir(Directory directory, String folderName) {
        exportFolder = new File(directory.getPath(), folderName);
        notifyPropertyChanged(0);
        return this;
    }

    /**
     * Results' file names start with the prefix. Fires OUTPUT_PATH.
     */
    public EditorSaveSettings setExportPrefix(String prefix) {
        exportPrefix = prefix;
        notifyPropertyChanged(0);
        return this;
    }

    public EditorSaveSettings setSavePolicy(SavePolicy savePolicy) {
        this.savePolicy = savePolicy;
        return this;
    }

    public File getExportFolder() {
        return exportFolder;
    }

    public String getExportPrefix() {
        return exportPrefix;
    }
}
