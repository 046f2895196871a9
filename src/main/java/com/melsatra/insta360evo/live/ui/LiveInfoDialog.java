/*
 * Shows a link in a dialog with no title and with copy, share and close buttons. setUrl stores the
 * link in the fragment arguments before show(), and onCreateView reads it there; a missing link
 * shows, copies and shares as an empty string.
 */
package com.melsatra.insta360evo.live.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.insta360evo.R;

/**
 * Shows where viewers watch the live stream (the YouTube broadcast's page), with buttons to copy
 * and share the link.
 */
public class LiveInfoDialog extends DialogFragment {

    private static final String KEY_URL = "url";

    /** Set before show(); kept in the arguments so a recreated dialog still has it. */
    public void setUrl(String url) {
        // The bundle already present is reused, so other keys set in it are kept.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.putString(KEY_URL, url);
        setArguments(arguments);
    }

    private String getUrl() {
        return getArguments() != null ? getArguments().getString(KEY_URL) : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The layout draws its own heading, so the window title is removed; this must happen
        // before the dialog gets its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_live_info, container, false);
        // Read once into a final local, so the text view, copy and share all use the same value.
        final String url = getUrl() != null ? getUrl() : "";
        ((TextView) view.findViewById(R.id.live_info_url)).setText(url);
        view.findViewById(R.id.live_info_copy).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // The link is also the clip label. If the clipboard service is missing, nothing is
                // copied and no toast appears.
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                Toast.makeText(v.getContext(), R.string.live_info_copied, Toast.LENGTH_SHORT).show();
            }
        });
        // The chooser offers every app that accepts plain text.
        view.findViewById(R.id.live_info_share).setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url),
                getString(R.string.live_info_share))));
        // This dismiss also works after the activity saved its state, where dismiss() would throw.
        view.findViewById(R.id.live_info_close).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
