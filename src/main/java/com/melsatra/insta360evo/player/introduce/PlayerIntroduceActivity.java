package com.melsatra.insta360evo.player.introduce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.utils.EvoAppConstants;

/**
 * The new player's how-to: what editing, free capture ("view finder", "look here", "follow this")
 * and the timeline do, and a "Got it" button. The page at the given address (IntroduceUtils) is
 * shown when there is one, else the built-in steps. It is shown by itself before the first
 * panoramic video is played (launchForResult, which then opens the player through the listener)
 * and again from the player's tutorial item (launch). Seeing it through, by either button or the
 * back key, marks it as seen (EvoAppConstants NEW_PLAYER_INTRODUCED).
 */
public class PlayerIntroduceActivity extends FrameworksActivity {

    /** Told once when the how-to page closes, however it was closed. */
    public interface IOnIntroduceFinishListener {
        void onIntroduceFinish();
    }

    private static final String KEY_URL = "key_url";
    private static final String KEY_IS_REVIEW = "key_is_review";
    private static final String KEY_LISTENER_ID = "key_listener_id";

    /** Listeners cannot travel in an Intent, so they wait here under an id the Intent carries. */
    private static final SparseArray<IOnIntroduceFinishListener> sListeners = new SparseArray<>();

    /**
     * Shows the how-to. url: the page (IntroduceUtils.getIntroduceIndexResource), empty for the
     * built-in steps. isReview: the person asked for it again (it gets a close button), rather
     * than seeing it the first time.
     */
    public static void launch(Context context, String url, boolean isReview) {
        launchForResult(context, url, isReview, null);
    }

    /** As launch, then tells listener when the page closes (for example to open the player). */
    public static void launchForResult(Context context, String url, boolean isReview, IOnIntroduceFinishListener listener) {
        Intent intent = new Intent(context, PlayerIntroduceActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_IS_REVIEW, isReview);
        if (listener != null) {
            int listenerId = FrameworksApplication.getInstance().getEventId();
            sListeners.put(listenerId, listener);
            intent.putExtra(KEY_LISTENER_ID, listenerId);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_player_introduce);

        String url = getIntent().getStringExtra(KEY_URL);
        WebView webView = findViewById(R.id.player_introduce_web);
        View stepsView = findViewById(R.id.player_introduce_steps);
        if (!TextUtils.isEmpty(url)) {
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
            stepsView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.GONE);
            stepsView.setVisibility(View.VISIBLE);
            FrameworksStringUtils strings = FrameworksStringUtils.getInstance();
            ((TextView) findViewById(R.id.player_introduce_title)).setText(strings.getString(R.string.player_introduce_title));
            ((TextView) findViewById(R.id.player_introduce_step_edit)).setText(strings.getString(R.string.player_introduce_step_edit));
            ((TextView) findViewById(R.id.player_introduce_step_free_capture)).setText(strings.getString(R.string.player_introduce_step_free_capture));
            ((TextView) findViewById(R.id.player_introduce_step_timeline)).setText(strings.getString(R.string.player_introduce_step_timeline));
        }

        TextView gotItView = findViewById(R.id.player_introduce_got_it);
        gotItView.setText(FrameworksStringUtils.getInstance().getString(R.string.player_introduce_got_it));
        gotItView.setOnClickListener(v -> finish());

        View closeView = findViewById(R.id.player_introduce_close);
        closeView.setVisibility(getIntent().getBooleanExtra(KEY_IS_REVIEW, false) ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        SharedPreferenceUtils.setBoolean(EvoAppConstants.SharePreferenceKey.NEW_PLAYER_INTRODUCED, true);
        int listenerId = getIntent().getIntExtra(KEY_LISTENER_ID, -1);
        IOnIntroduceFinishListener listener = sListeners.get(listenerId);
        sListeners.remove(listenerId);
        super.finish();
        if (listener != null) {
            listener.onIntroduceFinish();
        }
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        // The screen that opened it (the album or the player) is still there under it.
        return false;
    }
}
