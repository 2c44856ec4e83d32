// Stand-in for the photo-editor SDK's ImageSource: where an image is read from, here a file.
package ly.img.android.sdk.decoder;

import java.io.File;
import java.io.Serializable;

public class ImageSource implements Serializable {

    private final File file;

    private ImageSource(File file) {
        this.file = file;
    }

    public static ImageSource create(File file) {
        return new ImageSource(file);
    }
}
