// Stand-in for the photo-editor SDK's Directory: a shared storage directory that the SDK saves to.
package ly.img.android.sdk.models.constant;

import android.os.Environment;

import java.io.File;

public enum Directory {
    DCIM(Environment.DIRECTORY_DCIM);

    private final String type;

    Directory(String type) {
        this.type = type;
    }

    public File getPath() {
        return Environment.getExternalStoragePublicDirectory(type);
    }
}
