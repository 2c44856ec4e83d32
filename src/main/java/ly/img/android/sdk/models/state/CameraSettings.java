package ly.img.android.sdk.models.state;

import java.io.File;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.StateModel;

/**
 * Where the camera saves its pictures. Its events are PESDKEvents.CameraSettings_*.
 */
public class CameraSettings extends StateModel {

    private File exportFolder = Directory.DCIM.getPath();
    private String exportPrefix = "";

    /**
     * Pictures go to the folder of that name in the given directory. Fires OUTPUT_PATH.
     */
    public CameraSettings setExportDir(Directory directory, String folderName) {
        exportFolder = new File(directory.getPath(), folderName);
        notifyPropertyChanged(0);
        return this;
    }

    /**
     * Pictures' file names start with the prefix. Fires OUTPUT_PATH.
     */
    public CameraSettings setExportPrefix(String prefix) {
        exportPrefix = prefix;
        notifyPropertyChanged(0);
        return this;
    }

    public File getExportFolder() {
        return exportFolder;
    }

    public String getExportPrefix() {
        return exportPrefix;
    }
}
