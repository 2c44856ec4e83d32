/*
 * Dialog fragment that shows the spinner layout in a window with no title bar and a transparent
 * background, so only the spinner appears over the screen.
 */
package london.secondscreen.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import london.secondscreen.R;

public class ProgressHive extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before content is set on the dialog, which happens
        // after this method returns.
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = result.getWindow();
        // Without the transparent background the default dialog frame would show around the
        // spinner.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spinner_layout, container, false);
    }

}
