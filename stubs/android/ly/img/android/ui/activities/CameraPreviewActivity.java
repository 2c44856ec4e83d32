// Stand-in for the photo-editor SDK's camera and editor screen. The SDK's licence check runs
// first. A camera is a device and the editor a renderer, neither rebuilt: the shutter takes a
// plain grey picture, saves it where CameraSettings says, saves the unedited result where
// EditorSaveSettings says (the source is kept), and returns RESULT_IMAGE_PATH.
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ly.img.android.authorization.LicenseChecker;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;

public class CameraPreviewActivity extends Activity {

    public static final String RESULT_IMAGE_PATH = "RESULT_IMAGE_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LicenseChecker.getInstance().verifyLicense();
        super.onCreate(savedInstanceState);
        Button shutter = new Button(this);
        shutter.setText("Take picture");
        shutter.setOnClickListener(view -> takePicture());
        setContentView(shutter);
    }

    private void takePicture() {
        SettingsList settingsList = (SettingsList) getIntent().getSerializableExtra(CameraPreviewBuilder.SETTINGS_LIST);
        CameraSettings camera = settingsList.getSettingsModel(CameraSettings.class);
        EditorSaveSettings editor = settingsList.getSettingsModel(EditorSaveSettings.class);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        long time = System.currentTimeMillis();
        try {
            save(picture, new File(camera.getExportFolder(), camera.getExportPrefix() + time + ".jpg"));
            File result = save(picture, new File(editor.getExportFolder(), editor.getExportPrefix() + time + ".jpg"));
            setResult(RESULT_OK, new Intent().putExtra(RESULT_IMAGE_PATH, result.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static File save(Bitmap picture, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
