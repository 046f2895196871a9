/*
 * Runs a four-step calibration for a 3D rendering view: an intro screen with a camera overlay, an
 * angle (theta) step, an offset step, and a result step where the user confirms and the tuned
 * values are saved. onCreate loads ten parameters from ShareParam, copies them into static fields
 * and builds render-sized bitmaps that each step hands to the GL view as its texture. The step
 * fragments are static nested classes that read and write those same static fields, so each one
 * can only be built after onCreate has found the views, and it stops working once onDestroy clears
 * them. The prev and next buttons move a step counter between 1 and 4 and replace the shown
 * fragment. ResultFragment.saveParams writes the final theta and offset back to ShareParam and the
 * database.
 */
package com.elvodor.mplayer3d.tune;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvodor.mplayer3d.ModelNum;
import com.elvodor.mplayer3d.R;
import com.elvodor.mplayer3d.ShareParam;
import com.elvodor.mplayer3d.SharedPreferenceManager;
import com.elvodor.mplayer3d.contentprovider.DatabaseManager;
import com.elvodor.mplayer3d.glrender.GLTuneView;
import com.elvodor.mplayer3d.ht.HeadTracker;
import com.elvodor.mplayer3d.ht.StartAndStopHt;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps its tuning state in static fields so the nested fragments can reach it without a reference
 * to the activity; because they are static, a second instance would share and overwrite the same
 * values.
 */
public class TuningActivity extends AppCompatActivity {

    /**
     * Loaded from params[7] and params[8] in onCreate and written back unchanged by saveParams.
     */
    private static double dx;
    private static double dy;
    /**
     * Current wizard step, kept between 1 (IntroFragment) and 4 (ResultFragment) by the button
     * handlers; it starts at 2 when the activity is opened from the player.
     */
    int step = 1;
    /**
     * Set only by the exit button; onDestroy checks it to decide whether to write offsetPlus back
     * to preferences.
     */
    public boolean exitClicked = false;
    Fragment currentFragment;
    static FragmentManager fragmentManager;
    static FragmentTransaction fragmentTransaction;
    static SharedPreferenceManager preferenceManager;
    private FrameLayout tuningLayout;
    private ImageButton exitButton;
    ImageButton nextButton;
    ImageButton prevButton;

    /**
     * Renderer shared by every step; each fragment constructor swaps its step number and texture,
     * and onDestroy sets it to null.
     */
    private static GLTuneView glTuneView;
    /**
     * These defaults are replaced in onCreate by the loaded params before any fragment reads them.
     */
    private static double eye = 65;
    /**
     * Angle being tuned: ThetaFragment sets it from its seek bar, OffsetFragment rotates its
     * layout by it, and saveParams stores it as params[0].
     */
    private static double theta;
    private static double offset = 256.0F;
    private static double k = 843;
    private static double gn;
    private static double lp;
    private static double sub = 2;
    private static double spsize;
    /**
     * Angle at activity start (params[0]); ThetaFragment measures its distance from the init value
     * to place the seek bar.
     */
    private static double initialTheta;
    /**
     * Offset picked on the offset step; ResultFragment stores it under PREF_OFFSET_PLUS and its
     * buttons turn it into offset before saving.
     */
    private static double offsetValue = 256.0F;
    private static DatabaseManager databaseManager;
    private static SpriteEyeView eyeView;
    private static HeadTracker headTracker;
    private static FrameLayout headTrackerLayout;

    private static Bitmap backgroundBitmap;
    private static Bitmap image6Bitmap;
    private static Bitmap blankBitmap;
    private static Bitmap setBitmap;

    private Timer refreshTimer;
    private double densityDpi;
    private Float widthDp;
    private Float heightDp;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Ten tuning values in a fixed order: theta, eye, offset, k, lp, gn, spsize, dx, dy, sub;
     * saveParams writes them back in the same order.
     */
    private double[] params;

    private View decorView;
    private int uiVisibility ;
    /**
     * PREF_OFFSET_PLUS as read in onCreate; onDestroy writes it back only after the exit button,
     * replacing whatever ResultFragment stored under that key during this run.
     */
    private int offsetPlus = 255;
    /**
     * Device model from ModelNum; several layout choices depend on it together with the camfit
     * cover type, for the same group of five models.
     */
    static int model ;

    /**
     * Pixel size of the bitmaps and of the GL mapping, chosen per model in onCreate and read by
     * the fragments for their sizes and shifts.
     */
    private static int renderWidth;
    private static int renderHeight;

    private boolean isLoaded=false;


    static {
        // Loads the native MakeImage library once, when the class is first loaded and before any
        // instance exists.
        System.loadLibrary("MakeImage");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state stops the framework from restoring earlier
        // fragments, so only the fragment added below is shown.
        super.onCreate(null);
        //make fullscreen
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        decorView = getWindow().getDecorView();
        // Immersive flags are added only on API levels that define them; the combined value is
        // kept so onResume can apply it again.
        uiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiVisibility);

        model = new ModelNum().getModel();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 버전별 inflater
        // Android O and later get their own layout; both layouts must provide every view id looked
        // up below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setContentView(R.layout.activity_tuning_oreo);
        else
            setContentView(R.layout.activity_tuning);

        tuningLayout = (FrameLayout) findViewById(R.id.tuning_layout);
        exitButton = (ImageButton) findViewById(R.id.tuning_exit_btn);
        nextButton = (ImageButton) findViewById(R.id.tuning_next_btn);
        prevButton = (ImageButton) findViewById(R.id.tuning_prev_btn);
        // Step 1 has no step before it, so prev starts hidden.
        prevButton.setVisibility(View.GONE);
        glTuneView = (GLTuneView) findViewById(R.id.tuning_glview);
        eyeView = (SpriteEyeView) findViewById(R.id.tuning_eye_view);
        headTracker = (HeadTracker) findViewById(R.id.tuning_head_tracker);
        headTrackerLayout = (FrameLayout) findViewById(R.id.tuning_head_tracker_layout);
        // Head tracking is started here and again in every onResume; onPause stops it.
        StartAndStopHt.startHT();
        model = new ModelNum().getModel();

        preferenceManager = new SharedPreferenceManager(this);
        //camfit 커버시 세팅화면
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) tuningLayout.getLayoutParams();
        // For these five models with a camfit cover, the whole tuning layout is pinned right with
        // a left margin taken from a fixed panel width.
        if( model == ModelNum.DEVICE_S8 || model == ModelNum.DEVICE_S8_PLUS || model == ModelNum.DEVICE_NOTE8 || model == ModelNum.DEVICE_S10_PLUS || model == ModelNum.DEVICE_S10_5G){
            int s2_width = (model == ModelNum.DEVICE_S10_PLUS || model == ModelNum.DEVICE_S10_5G) ? 2444: 2960;
            if(preferenceManager.getCorverType().equals("camfit")){
                // Worked numbers: width 2960 gives 2960 - 2445.8 = 514 pixels of margin, and width
                // 2444 gives 2444 - 2019.5 = 424.
                param.setMargins((int) (s2_width-(s2_width*0.82629f)),param.topMargin,param.rightMargin,param.bottomMargin);
                param.gravity = Gravity.RIGHT;
                tuningLayout.setLayoutParams(param);
            }
        }

        // Opening from the player skips the intro and begins at the angle step.
        String intentMessage = getIntent().getStringExtra("fromPlayer");
        if (intentMessage != null && intentMessage.equals("fromPlayer")) {
            step = 2;
            currentFragment = new ThetaFragment();
        } else {
            currentFragment = new IntroFragment();
        }
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The first fragment is added; the button handlers later replace it in the same container.
        fragmentTransaction.add(R.id.tuning_fragment_layout, currentFragment);
        fragmentTransaction.commit();

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before finish() because onDestroy, which reads it, runs after.
                exitClicked = true;
                finish();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back one step and clamps at 1; prev stays visible only while a previous
                // step exists.
                step--;
                if (step <= 1) {
                    step = 1;
                    prevButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }


                // On S10 models, leaving the result step puts the GL view back at x = 0 and
                // reloads its texture, undoing the shift the next button applies.
                if(model == ModelNum.DEVICE_S10_5G || model == ModelNum.DEVICE_S10_PLUS){
                    float s2_tunnning_x=glTuneView.getX();
                    // currentFragment still refers to the fragment being left, since it is only
                    // reassigned in the switch below.
                    if(currentFragment instanceof ResultFragment){
                        glTuneView.setX(0);
                        glTuneView.refreshTexture();
                    }
                }


                // Each step number maps to a new fragment instance; the constructors of the theta,
                // offset and result fragments reconfigure the shared GL view as a side effect.
                switch (step) {
                    case 1:
                        currentFragment = new IntroFragment();
                        break;
                    case 2:
                        currentFragment = new ThetaFragment();
                        break;
                    case 3:
                        currentFragment = new OffsetFragment();
                        break;
                    case 4:
                        currentFragment = new ResultFragment();
                        break;
                }

                // A transaction can be committed only once, so every move starts a new one.
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.tuning_fragment_layout, currentFragment);
                fragmentTransaction.commit();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward one step and clamps at 4, hiding next on the last step.
                step++;
                if (step >= 4) {
                    step = 4;
                    nextButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.VISIBLE);
                }
                // Called on the fragment being left; passing true hides its centre and outer guide
                // lines.
                if (currentFragment instanceof ThetaFragment) {
                    ((ThetaFragment) currentFragment).setControlsVisible(true);
                }


                if(model == ModelNum.DEVICE_S10_5G || model == ModelNum.DEVICE_S10_PLUS){
                    float s2_tunnning_x=glTuneView.getX();
                    // Leaving the offset step (for the result step) moves the view 28 pixels left
                    // unless a camfit cover is set; leaving any other step resets it to 0.
                    if(currentFragment instanceof OffsetFragment){
                        if(!preferenceManager.getCorverType().equals("camfit")){
                            glTuneView.setX(-28);
                        }
                    }else{
                        glTuneView.setX(0);
                    }
                }

                switch (step) {
                    case 1:
                        currentFragment = new IntroFragment();
                        break;
                    case 2:
                        currentFragment = new ThetaFragment();
                        break;
                    case 3:
                        currentFragment = new OffsetFragment();
                        break;
                    case 4:
                        currentFragment = new ResultFragment();
                        break;
                }

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.tuning_fragment_layout, currentFragment);
                fragmentTransaction.commit();
            }
        });


        // Real metrics include the system bar areas, giving the full panel size in pixels.
        final Display display = getWindowManager().getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        // Example: 2960 pixels at density 4.0 gives 740 dp.
        widthDp = (float) metrics.widthPixels / metrics.density;
        heightDp = (float) metrics.heightPixels / metrics.density;
        ShareParam.getinstance().setScreenSize(screenWidth, screenHeight);

        params = new double[10];
        databaseManager = new DatabaseManager(this);
        databaseManager.getParametersFromDatabase();

        final Resources resources = this.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        densityDpi = (double) dm.densityDpi;

        // A zero theta in the current params is treated as unset, so the init values are used
        // instead.
        if (ShareParam.getinstance().getParams()[0] != 0) {
            params = ShareParam.getinstance().getParams();
        } else {
            params = ShareParam.getinstance().getInitParams();
        }
        initialTheta = params[0];
        eye = params[1];
        offset = params[2];
        k = params[3];
        lp = params[4];
        gn = params[5];
        spsize = params[6];
        dx = params[7];
        dy = params[8];
        sub = params[9];
        // The offset step starts from the loaded offset until its seek bar is moved.
        offsetValue = offset;

        // Defaults to 0 when the preference has never been written.
        offsetPlus = preferenceManager.getPreferences("PREF_OFFSET_PLUS", 0);

        model = new ModelNum().getModel();
        Display display1 = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics1 = new DisplayMetrics();
        display1.getRealMetrics(metrics1);
        // With a camfit cover these models render at 2444 by 1440; otherwise at their own full
        // width.
        if(model == ModelNum.DEVICE_S8_PLUS || model == ModelNum.DEVICE_S8 || model == ModelNum.DEVICE_NOTE8){
            if(preferenceManager.getCorverType().equals("camfit")){
                renderWidth = 2444;
                renderHeight = 1440;
            }else{
                renderWidth = 2960;
                renderHeight = 1440;
            }
        }
        else if (model == ModelNum.DEVICE_S10_PLUS || model == ModelNum.DEVICE_S10_5G) {
            if (preferenceManager.getCorverType().equals("camfit")) {
                renderWidth = 2444;
                renderHeight = 1440;
             }
            else {
                renderWidth = 2904;//  1452 *2
                renderHeight = 1440;
            }
        }
        else if(model == ModelNum.DEVICE_VIVO_X21A){
            Display display2 = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // getSize reports the application area, which can leave out system decorations, unlike
            // the real metrics used for other models.
            display2.getSize(size);
            renderWidth = size.x;
            renderHeight = size.y;
        }
        else{
            // Any other model renders at the real display size.
            renderWidth = metrics1.widthPixels;
            renderHeight = metrics1.heightPixels;
        }

        refreshTimer = new Timer();
        // Refreshes the eye sprite every 300 ms, starting at once; the task runs on the Timer
        // thread, so the view call is posted to the UI thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        eyeView.refresh();
                    }
                });
            }
        }, 0, 300);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 16 decodes at 1/16 of the width and height; the small image is then
        // stretched to the render size without filtering.
        options.inSampleSize = 16;
        backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.android_set_bg, options);
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, renderWidth, renderHeight, false);

        // The remaining images decode at half size before being scaled to the render size.
        options.inSampleSize = 2;
        image6Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.image6, options);
        image6Bitmap = Bitmap.createScaledBitmap(image6Bitmap, renderWidth, renderHeight, false);
        blankBitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888);
        setBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.android_set, options);
        setBitmap = Bitmap.createScaledBitmap(setBitmap, renderWidth, renderHeight, false);

        // The GL view starts on the background texture with the loaded coefficients, in 3D mode;
        // ThetaFragment and later steps change the texture.
        glTuneView.setAspectRatio(renderWidth,renderHeight,renderWidth,renderHeight);
        glTuneView.setTextureBitmap(backgroundBitmap);
        glTuneView.setMappingParams(renderWidth, renderHeight, spsize, 0);
        glTuneView.setCoefficients(initialTheta,eye, k, offset , lp, gn, spsize );
        glTuneView.set2d3DMode(true);
        glTuneView.refreshTexture();
        // Logs all ten parameters in storage order.
        Log.d("paramTest", "theta : " + params[0] + ", eye : " + params[1] + ", offset : " + params[2] +
                ", k : " + params[3] + ", lp : " + params[4] + ", gn : " + params[5] + ", spsize : " + params[6]
                + ", dx : " + params[7] + ", dy : " + params[8] + ", sub : " + params[9]);
    }

    @Override
    public void onResume() {
        super.onResume();

        StartAndStopHt.startHT();
        // onPause clears headTracker, so it is looked up again before tracking is turned back on.
        headTracker = (HeadTracker) findViewById(R.id.tuning_head_tracker);
        headTracker.isHeadTrackingOff = false;
        eyeView.setVisibility(View.VISIBLE);
        // Reapplies the immersive flags computed in onCreate.
        decorView.setSystemUiVisibility(uiVisibility);

    }

    @Override
    public void onPause() {
        super.onPause();

        eyeView.setVisibility(View.GONE);
        // The null check stops a second teardown when onPause has already released the tracker.
        if (headTracker != null) {
            headTracker.isHeadTrackingOff = true;

            headTracker.destroyCamera();
            headTracker.destroyDrawingCache();
            headTracker = null;
            StartAndStopHt.stopHT();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the exit button restores offsetPlus; finishing through the result buttons keeps
        // what ResultFragment stored.
        if(exitClicked) preferenceManager.savePreferences("PREF_OFFSET_PLUS", offsetPlus);

        if (glTuneView != null) {
            glTuneView.destroyDrawingCache();
            glTuneView = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (headTracker != null) {
            headTracker.isHeadTrackingOff = true;

            headTracker.destroyCamera();
            headTracker.destroyDrawingCache();
            headTracker = null;
            StartAndStopHt.stopHT();
        }
        // The bitmaps are static and would outlive the activity, so each one is recycled and
        // cleared.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (image6Bitmap != null) {
            image6Bitmap.recycle();
            image6Bitmap = null;
        }
        if (blankBitmap != null) {
            blankBitmap.recycle();
            blankBitmap = null;
        }
        if (setBitmap != null) {
            setBitmap.recycle();
            setBitmap = null;
        }
        System.gc();
    }

    /**
     * Angle step: a seek bar moves theta within a window of 1.0 centred on the init theta,
     * updating the GL view and a rotated guide as it moves.
     */
    public static final class ThetaFragment extends Fragment {

        private LinearLayout centerLine;
        private LinearLayout outerLine;
        private FrameLayout angleLayout;
        private SeekBar thetaSeekBar;
        private ImageView fingerImage;

        private View rootView;

        /**
         * 10000 bar steps span a theta range of 1.0, so one step changes theta by 0.0001.
         */
        private final int maxProgress = 10000;
        private int minProgress = 0;
        private int progress;
        private int maxValue = 10000;
        private int minValue = 0;
        private double baseTheta;

        /**
         * Building this fragment reconfigures shared views, so it needs onCreate to have set
         * headTrackerLayout and glTuneView first.
         */
        public ThetaFragment() {
            ViewGroup.LayoutParams param = (FrameLayout.LayoutParams) headTrackerLayout.getLayoutParams();
            // The head tracker view is kept attached at 1 by 1 pixel at x = 0 instead of being
            // removed.
            param.height = 1;
            param.width = 1;
            headTrackerLayout.setLayoutParams(param);
            headTrackerLayout.setX(0);
            // Step 5 with the background texture is this step's GL mode.
            glTuneView.setStep(5);
            glTuneView.setTextureBitmap(backgroundBitmap);
            glTuneView.refreshTexture();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.tuning_fragment_2, container, false);

            centerLine = (LinearLayout) rootView.findViewById(R.id.center_line);
            outerLine = (LinearLayout) rootView.findViewById(R.id.outer_line);
            angleLayout = (FrameLayout) rootView.findViewById(R.id.tuning_fragment2_angle_layout);
            thetaSeekBar = (SeekBar) rootView.findViewById(R.id.tuning_fragment2_theta_seekbar);
            fingerImage = (ImageView) rootView.findViewById(R.id.angle_example_finger);
            // setRotation takes degrees, so the guide turns by theta plus a quarter turn.
            angleLayout.setRotation((float) initialTheta + 90);
            thetaSeekBar.setMax(maxProgress);
            // Tapping the finger hint hides it; the hint is also hidden when the bar is first
            // touched.
            fingerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getVisibility() == View.VISIBLE) {
                        v.setVisibility(View.GONE);
                    }
                }
            });

            // baseTheta, the centre of the bar's range, comes from the init params rather than the
            // current ones.
            databaseManager.getParametersFromDatabase();
            double parameters[] = ShareParam.getinstance().getInitParams();
            baseTheta = parameters[0];
            theta = initialTheta;

            // Equal angles put the bar in the middle at 5000.
            if (Double.compare(initialTheta, baseTheta) != 0) {
                // An angle more than 0.5 below the centre is clamped to the bar's start.
                if (baseTheta - initialTheta > 0.5) {
                    progress = minProgress;
                } else {
                    // Example: base 10.0 and initial 10.2 give (0.2 + 0.5) × 10000 = 7000; values
                    // past 10000 are limited by the SeekBar to its max.
                    progress = (int) ((initialTheta - baseTheta + 0.5) * 10000);
                }
            } else {
                progress = 5000;
            }

            thetaSeekBar.setProgress(progress);
            glTuneView.setTheta(theta);
            thetaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Inverse of the mapping above: progress 7000 gives base + 0.2; progress 0
                    // gives base - 0.5.
                    theta = (baseTheta) + (progress / 10000.0 - 0.5);
                    glTuneView.setTheta(theta);
                    angleLayout.setRotation((float) theta + 90);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (fingerImage.getVisibility() == View.VISIBLE) {
                        fingerImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Brazilian Portuguese gets a 22 dp title.
            if (Locale.getDefault().toString().contains("pt_BR")) {
                TextView infoTitleTextView = (TextView) rootView.findViewById(R.id.tuning_fragment2_info_title);
                infoTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            }
            // With a camfit cover the bar is inset 200 dp on the left and 150 dp on the right,
            // converted with the screen density.
            if(model == ModelNum.DEVICE_S8 || model == ModelNum.DEVICE_S8_PLUS || model == ModelNum.DEVICE_NOTE8 || model == ModelNum.DEVICE_S10_5G || model == ModelNum.DEVICE_S10_PLUS) {
                if(preferenceManager.getCorverType().equals("camfit")) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) thetaSeekBar.getLayoutParams();
                    lp.setMargins((int) (getActivity().getResources().getDisplayMetrics().density * 200), 0, (int) (getActivity().getResources().getDisplayMetrics().density * 150), 0);
                    thetaSeekBar.setLayoutParams(lp);
                }
            }
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Each time the step resumes, its guide lines are shown again.
            setControlsVisible(false);
        }

        /**
         * The flag works inversely: true hides both guide lines and false shows them.
         */
        public void setControlsVisible(boolean visible) {
            if (visible) {
                centerLine.setVisibility(View.GONE);
                outerLine.setVisibility(View.GONE);
            } else {
                centerLine.setVisibility(View.VISIBLE);
                outerLine.setVisibility(View.VISIBLE);
            }
        }
    } // ThetaFragment

    /**
     * Offset step: a seek bar from 0 to 1024 sets offsetValue and the GL view's offset while the
     * head tracker view is visible.
     */
    public static final class OffsetFragment extends Fragment {

        private FrameLayout offsetLayout;
        private SeekBar offsetSeekBar;
        private ImageView fingerImage;

        private int[] pixels;
        /**
         * Sets the bar's scale: max 256 << 2 = 1024 and default position 256 << 1 = 512.
         */
        private int baseSize = 256;
        private int sizeTimes3 = baseSize * 3;
        private int progressValue = 0;
        private int pivotX = 0;
        private double savedOffset = offset;

        private View rootView;
        private int pendingCount = 0;

        public OffsetFragment() {
            try {
                ViewGroup.LayoutParams param = (FrameLayout.LayoutParams) headTrackerLayout.getLayoutParams();
                param.height = 1;
                param.width = 1;
                headTrackerLayout.setLayoutParams(param);
                headTrackerLayout.setX(0);
                // Step 6 with the set texture is this step's GL mode.
                glTuneView.setStep(6);
                glTuneView.setTextureBitmap(setBitmap);
                glTuneView.refreshTexture();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            pixels = new int[renderWidth * renderHeight];
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.tuning_fragment_3, container, false);

            offsetLayout = (FrameLayout) rootView.findViewById(R.id.tuning_fragment3_offset_layout);
            offsetSeekBar = (SeekBar) rootView.findViewById(R.id.tuning_fragment3_offset_seekbar);
            fingerImage = (ImageView) rootView.findViewById(R.id.angle_example_finger);
            headTracker.setVisibility(View.VISIBLE);
            // Rotated by the theta chosen on the previous step, in degrees plus a quarter turn.
            offsetLayout.setRotation((float) (theta + 90));

            offsetSeekBar.setMax(baseSize << 2);

            fingerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getVisibility() == View.VISIBLE) {
                        v.setVisibility(View.GONE);
                    }
                }
            });
            savedOffset = ShareParam.getinstance().getParams()[2];
            // The bar starts from the value saved by a previous visit to the result step, or at
            // 512 when none is stored.
            offsetValue = preferenceManager.getPreferences("PREF_OFFSET_PLUS", 0);
            if(offsetValue != 0) offsetSeekBar.setProgress((int)offsetValue);
            else offsetSeekBar.setProgress((int) (baseSize << 1));
            glTuneView.setOffset(offset); //tuning 이전에 저장된 오프셋 보여줌
            // offsetValue is reset to the loaded offset, so until the bar is moved it holds that
            // offset rather than the bar position.
            offsetValue = offset;
            // camfit covers hold the offset shifted by 512, and saveParams adds that shift again.
            if (model == ModelNum.DEVICE_S8 || model == ModelNum.DEVICE_S8_PLUS || model == ModelNum.DEVICE_NOTE8 || model == ModelNum.DEVICE_S10_PLUS || model == ModelNum.DEVICE_S10_5G) {
                if(preferenceManager.getCorverType().equals("camfit")) offsetValue -= 512;
            }
            // The listener is attached after the initial setProgress, so that call leaves
            // offsetValue and the GL view untouched.
            offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each move puts the bar position, 0 to 1024, straight into offsetValue and
                    // the renderer.
                    offsetValue = progress;
                    glTuneView.setOffset(offsetValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (fingerImage.getVisibility() == View.VISIBLE) {
                        fingerImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            if (Locale.getDefault().toString().contains("pt_BR")) {
                TextView infoTitleTextView = (TextView) rootView.findViewById(R.id.tuning_fragment3_info_title);
                infoTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            }

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

    } // OffsetFragment

    /**
     * Intro step: shows the camera overlay in the left two thirds and instructions in the right
     * third, refreshing the overlay every 30 ms.
     */
    public static final class IntroFragment extends Fragment {


        private FrameLayout infoLayout;
        private View overlayView;
        private TextView infoText;
        CameraOverlayView cameraOverlay;
        private LinearLayout successLayout;
        private View rootView;

        private Timer timer;

        /**
         * This field hides the activity's static model inside this fragment and is filled again in
         * onCreateView.
         */
        private int model = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.tuning_fragment_1, container, false);


            final int rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            model = new ModelNum().getModel();

            // The head tracker view is made full size and shifted left by a third of the render
            // width; for a width of 2960 that is -986.
            ViewGroup.LayoutParams param = (FrameLayout.LayoutParams) headTrackerLayout.getLayoutParams();
            param.height = WindowManager.LayoutParams.MATCH_PARENT;
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            headTrackerLayout.setLayoutParams(param);
            headTrackerLayout.setX(-(renderWidth / 3));

            infoLayout = (FrameLayout) rootView.findViewById(R.id.tuning_fragment1_info_layout);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            // Instruction panel width is a third of the screen width, on the right.
            lp.width = (TuningActivity.screenWidth / 3);
            lp.gravity = Gravity.RIGHT ;
            infoLayout.setLayoutParams(lp);

            overlayView = (View) rootView.findViewById(R.id.tuning_fragment1_overlay_view);
            FrameLayout.LayoutParams overlayLP = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
            // Division binds tighter than the shift, so this is (width / 3) × 2 + 5; width 2960
            // gives 1977.
            overlayLP.width = (TuningActivity.screenWidth / 3 << 1) + 5;
            overlayView.setLayoutParams(overlayLP);

            cameraOverlay = (CameraOverlayView) rootView.findViewById(R.id.tuning_fragment1_camera_overlay_view);
            cameraOverlay.setStep(4);
            // The size is the render size divided by 2.4, read as dp and converted to pixels; 2960
            // / 2.4 = 1233.3 dp becomes 4933 pixels at density 4.0.
            cameraOverlay.setSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, renderWidth / 2.4f, getResources().getDisplayMetrics())
                    , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, renderHeight / 2.4f, getResources().getDisplayMetrics()));

            cameraOverlay.setX(-(renderWidth / 3));
            infoText = (TextView) rootView.findViewById(R.id.tuning_fragment1_info_tv);

            successLayout = (LinearLayout) rootView.findViewById(R.id.tuning_fragment1_successfull_layout);
            FrameLayout.LayoutParams successParam = (FrameLayout.LayoutParams) successLayout.getLayoutParams();
            successParam.gravity = Gravity.BOTTOM;
            successLayout.setLayoutParams(successParam);

            if (Locale.getDefault().toString().contains("pt_BR")) {
                TextView infoTitleTextView = (TextView) rootView.findViewById(R.id.tuning_fragment1_info_title);
                infoTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            }

            timer = new Timer();
            // The task runs on the Timer thread, so each refresh is posted to the UI thread
            // through the host activity.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cameraOverlay.refresh();
                        }
                    });
                }
            }, 0, 30);

            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Stopping the timer here ends the refresh posts once the fragment is destroyed.
            timer.cancel();
            timer = null;
        }

    } // IntroFragment

    /**
     * Result step: shows the tuned image with two choices; both store the chosen offset and theta
     * through saveParams, set RESULT_OK and finish the activity.
     */
    public static final class ResultFragment extends Fragment {

        private FrameLayout overlayLayout;
        private FrameLayout infoLayout;
        private CircleOverlayView circleOverlay;
        private Button leftButton;
        private Button rightButton;
        private TextView titleText;
        private TextView infoText;
        CameraOverlayView cameraOverlay;

        private View rootView;

        private Timer timer;

        private FrameLayout.LayoutParams infoParams;
        private FrameLayout.LayoutParams overlayParams;

        private int unused = 0;

        /**
         * Hides the eye sprite and switches the GL view to step 7 with image6Bitmap.
         */
        public ResultFragment() {
            eyeView.setVisibility(View.GONE);
            glTuneView.setStep(7);
            glTuneView.setTextureBitmap(image6Bitmap);
            glTuneView.refreshTexture();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.tuning_fragment_4, container, false);
            ViewGroup.LayoutParams param = (FrameLayout.LayoutParams) headTrackerLayout.getLayoutParams();
            param.height = WindowManager.LayoutParams.MATCH_PARENT;
            param.width = WindowManager.LayoutParams.MATCH_PARENT;

            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();

            // Storing offsetValue here lets the next visit to the offset step start its bar from
            // it, unless exit later restores offsetPlus in onDestroy.
            preferenceManager.savePreferences("PREF_OFFSET_PLUS", (int) offsetValue);
            // The head tracker view goes full size and moves left by a third of the render width,
            // as on the intro step.
            headTrackerLayout.setLayoutParams(param);
            headTrackerLayout.setX(-(renderWidth / 3));

            infoLayout = (FrameLayout) rootView.findViewById(R.id.tuning_fragment4_info_layout);
            infoParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            infoParams.width = (TuningActivity.screenWidth / 3);
            infoParams.gravity = Gravity.RIGHT ;
            infoLayout.setLayoutParams(infoParams);

            circleOverlay = (CircleOverlayView) rootView.findViewById(R.id.tuning_fragment4_circle_overlay_view2);

            leftButton = (Button) rootView.findViewById(R.id.tuning_fragment4_left_btn);
            rightButton = (Button) rootView.findViewById(R.id.tuning_fragment4_right_btn);

            cameraOverlay = (CameraOverlayView) rootView.findViewById(R.id.tuning_fragment4_camera_overlay_view);
            overlayLayout = (FrameLayout) rootView.findViewById(R.id.fragment4_overlay_view);
            overlayParams = (FrameLayout.LayoutParams) overlayLayout.getLayoutParams();
            overlayParams.width = (TuningActivity.screenWidth / 3 << 1) + 5;
            overlayLayout.setLayoutParams(overlayParams);
            cameraOverlay.setStep(7);
            // Unlike the intro step, this overlay is sized from the screen size rather than the
            // render size.
            cameraOverlay.setSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TuningActivity.screenWidth / 2.4f, getResources().getDisplayMetrics())
                    , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TuningActivity.screenHeight / 2.4f, getResources().getDisplayMetrics()));

            cameraOverlay.setX(-(TuningActivity.screenWidth/3));
            titleText = (TextView) rootView.findViewById(R.id.tuning_fragment4_title);
            infoText = (TextView) rootView.findViewById(R.id.tuning_fragment4_info);

            final String language = Locale.getDefault().toString();
            final Resources resources = this.getResources();
            final DisplayMetrics dm = resources.getDisplayMetrics();

            if (language.contains("pt_BR") ) {
                TextView titleTextView = (TextView) rootView.findViewById(R.id.tuning_fragment4_title);
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                TextView infoTextView = (TextView) rootView.findViewById(R.id.tuning_fragment4_info);
                infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }else if (language.contains("zh_CN")) {
                LinearLayout btnLayout = (LinearLayout) rootView.findViewById(R.id.btn_layout);
                LinearLayout.LayoutParams btnLinearLayoutParam = (LinearLayout.LayoutParams) btnLayout.getLayoutParams();
                // Simplified Chinese places the buttons 160 dp down below density 4 and 103 dp
                // down otherwise.
                if(dm.density < 4){
                    btnLinearLayoutParam.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
                }else{
                    btnLinearLayoutParam.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 103, getResources().getDisplayMetrics());
                }
                btnLayout.setLayoutParams(btnLinearLayoutParam);
            }

            if (model == ModelNum.DEVICE_TAB_S_10) {
                // Grows the circle overlay's width and height by 10 pixels each, changing its
                // current layout params in place.
                ViewGroup.LayoutParams layout_params = circleOverlay.getLayoutParams();
                layout_params.height = layout_params.height + 10;
                layout_params.width = layout_params.width + 10;
            } else if(model ==ModelNum.DEVICE_S8 || model == ModelNum.DEVICE_S8_PLUS || model == ModelNum.DEVICE_NOTE8 || model == ModelNum.DEVICE_S10_PLUS || model == ModelNum.DEVICE_S10_5G){
                if(preferenceManager.getCorverType().equals("camfit")){
                    infoParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
                    // With camfit, widths shrink: screen 2960 gives an info panel of 986 × 0.9 =
                    // 887 and an overlay of 1972 × 0.83 = 1636.
                    infoParams.width = ((int)(TuningActivity.screenWidth / 3 * 0.9));
                    infoParams.gravity = Gravity.RIGHT;
                    infoLayout.setLayoutParams(infoParams);

                    overlayParams = (FrameLayout.LayoutParams) overlayLayout.getLayoutParams();
                    overlayParams.width = (int)((TuningActivity.screenWidth / 3 << 1) * 0.83);
                    overlayLayout.setLayoutParams(overlayParams);
                    cameraOverlay.setStep(7);
                    cameraOverlay.setSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TuningActivity.screenWidth / 2.4f, getResources().getDisplayMetrics())
                            , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TuningActivity.screenHeight / 2.4f, getResources().getDisplayMetrics()));


                    // Example: 986 × 0.82629 = 814.7 truncates to 814, giving x = -814.
                    cameraOverlay.setX(-(int)(TuningActivity.screenWidth/3 * 0.82629f));

                    // Titles get 24 dp except in Korean locales.
                    if(!(language.contains("ko_KR") || language.equals("kr"))) titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    // On S10 models the circle overlay moves 50 pixels left.
                    if(model == ModelNum.DEVICE_S10_PLUS || model == ModelNum.DEVICE_S10_5G) circleOverlay.setX(-50);
                }
            }



            timer = new Timer();
            // Refreshes the camera overlay every 100 ms on the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cameraOverlay.refresh();
                        }
                    });
                }
            }, 0, 100);

            final ResultFragment fragment = this;
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the offset into the other half of the 0 to 1024 range: 700 becomes
                    // 188, 300 becomes 812, and exactly 512 becomes 1024.
                    offset = (offsetValue > (512.0)) ? (offsetValue - 512.0) : (offsetValue + 512.0);

                    saveParams();
                    Intent intent = new Intent();
                    fragment.getActivity().setResult(RESULT_OK, intent);
                    fragment.getActivity();
                    // Both branches finish the activity; the first completed tuning also records
                    // the init-setting flag.
                    if (preferenceManager.isInitSetting() == true) {
                        fragment.getActivity().finish();
                    } else {
                        preferenceManager.setInitSetting();
                        fragment.getActivity().finish();
                    }
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the offset exactly as chosen on the offset step.
                    offset = offsetValue;
                    saveParams();

                    Intent intent = new Intent();
                    fragment.getActivity().setResult(RESULT_OK, intent);
                    fragment.getActivity();
                    if (preferenceManager.isInitSetting() == true) {
                        fragment.getActivity().finish();
                    } else {
                        preferenceManager.setInitSetting();
                        fragment.getActivity().finish();
                    }
                }
            });

            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Stopping the timer ends the refresh posts once the fragment is gone.
            timer.cancel();
            timer = null;

        }

        /**
         * Static so the button handlers can call it; it reads only the activity's static fields,
         * which must still be set.
         */
        public static void saveParams() {
            double[] c_params = ShareParam.getinstance().getParams();
            // camfit covers store the offset shifted by 512
            if (model == ModelNum.DEVICE_S8 || model == ModelNum.DEVICE_S8_PLUS || model == ModelNum.DEVICE_NOTE8 || model == ModelNum.DEVICE_S10_PLUS || model == ModelNum.DEVICE_S10_5G) {
                if(preferenceManager.getCorverType().equals("camfit")) offset += 512;
            }
            // Values are written to the shared array in the same index order that onCreate reads
            // them.
            c_params[0] = theta;
            eye = c_params[1];
            c_params[2] = offset;
            c_params[3] = k;
            c_params[4] = lp;
            c_params[5] = gn;
            c_params[6] = spsize;
            c_params[7] = dx;
            c_params[8] = dy;
            c_params[9] = sub;
            // The array goes back to ShareParam before the database write.
            ShareParam.getinstance().setParams(c_params);

            // The database receives every value as a decimal string, in parameter order.
            databaseManager.saveParametersToDatabase(Double.toString(theta), Double.toString(eye), Double.toString(offset), Double.toString(k),
                    Double.toString(lp), Double.toString(gn), Double.toString(spsize), Double.toString(dx), Double.toString(dy), Double.toString(sub));
        }
    }
}
