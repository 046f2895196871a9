/*
 * Opens a screen of tips for when the camera cannot be connected, and holds the helper that it
 * shares with ConnectCameraWifiAPInfoActivity for showing or hiding an optional picture and note.
 * launch puts the picture resource and note into the intent under keys that
 * ConnectCameraWifiAPInfoActivity owns, so both screens read the same extras. onCreateByFrameworks
 * sets the layout and title, then hands its intent to showImageAndDescription.
 */
package com.melsatra.insta360evo.camera.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360evo.R;

/**
 * What to try when the camera cannot be connected: an optional picture and note, then the steps.
 */
public class ConnectCameraTutorialActivity extends FrameworksActivity {

    public static void launch(Context context, Integer imageRes, String desc) {
        Intent intent = new Intent(context, ConnectCameraTutorialActivity.class);
        // The keys come from ConnectCameraWifiAPInfoActivity so that both screens store and read
        // the picture and note under the same names.
        intent.putExtra(ConnectCameraWifiAPInfoActivity.keyImageRes(), imageRes);
        intent.putExtra(ConnectCameraWifiAPInfoActivity.keyDesc(), desc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_connect_camera_tutorial);
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(getString(R.string.connect_camera_tutorial_title));
        // This must run after setContentView, since the helper looks up the picture and note views
        // in this layout.
        showImageAndDescription(this, getIntent());
    }

    /** Shows the picture and note that the screen was opened with, or hides their views. */
    static void showImageAndDescription(Activity activity, Intent intent) {
        ImageView image = activity.findViewById(R.id.connect_camera_tutorial_image);
        TextView desc = activity.findViewById(R.id.connect_camera_tutorial_desc);
        // The Integer was stored through the Serializable overload of putExtra, so it is read back
        // the same way and a null resource stays null.
        Integer imageRes = (Integer) intent.getSerializableExtra(ConnectCameraWifiAPInfoActivity.keyImageRes());
        // Zero or a negative id counts as no picture: launch(ctx, 0, "x") hides the image but
        // still shows the note.
        if (imageRes != null && imageRes > 0) {
            image.setImageResource(imageRes);
        } else {
            image.setVisibility(View.GONE);
        }
        String text = intent.getStringExtra(ConnectCameraWifiAPInfoActivity.keyDesc());
        // isEmpty covers both a missing extra (null) and an empty string, and hides the note in
        // either case.
        if (TextUtils.isEmpty(text)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setText(text);
        }
    }
}
