/*
 * Shows a full-screen, landscape settings screen and keeps its toggles in step with values stored
 * through SharedPreferenceManager. initView sets window flags, reads the device model, inflates
 * activity_setting and looks up every view. It then applies the stored case type and Wi-Fi play
 * state and calls bindListeners, which relies on those views already being assigned. Each click
 * handler flips an in-memory flag and its on/off image, and the two Wi-Fi handlers also persist
 * the new value. Choosing a case type saves it, rebuilds the screen, opens TuningActivity and
 * finishes this activity.
 */
package com.elvodor.mplayer3d;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.elvodor.mplayer3d.tune.TuningActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

public class SettingActivity extends AppCompatActivity{
    

    private FrameLayout settingLayout;
    
    private ImageButton logoBtn;
    private Button playWifiBtn;
    private Button downloadWifiBtn;
    private Button pushNotificationBtn;
    private Button tuningBtn;
    private Button caseTypeBtn;
    private Button noticeBtn;
    private ImageView wifiPlayImg;
    private ImageView downloadWifiImg;
    private ImageView pushNotificationImg;
    private SharedPreferenceManager prefs;

    private ExpandableLayout caseTypeLayout;
    private ScrollView scrollView;
    private ImageView caseTypeUpDownImg;
    
    private ToggleButton camfitToggle;
    private ToggleButton wideToggle;
    /**
     * Set from ModelNum in initView and compared against DEVICE_S8, DEVICE_S8_PLUS and
     * DEVICE_NOTE8 to decide whether the case type section applies.
     */
    private int modelNumber;
    
    /**
     * Mirror the current toggle states so a click can flip them without rereading preferences;
     * wifiPlayOn and wifiDownOn are overwritten from prefs during setup, while pushOn keeps its
     * initial true.
     */
    private boolean wifiPlayOn = true;
    private boolean wifiDownOn = true;
    private boolean pushOn = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	initView();
    }
    
    @SuppressLint("NewApi")
    private void initView() {
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	final View decorView = getWindow().getDecorView();
	// Starts from the decor view's current flags and ORs in only those the running API level
	// supports: for example, a KitKat device gets hide-navigation, fullscreen and
	// immersive-sticky, while an Ice Cream Sandwich device gets hide-navigation alone.
	int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	}
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
	}
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	}
	decorView.setSystemUiVisibility(uiOptions);
	
	modelNumber = new ModelNum().getModel();
	
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	
	setContentView(R.layout.activity_setting);
	
	settingLayout = (FrameLayout)findViewById(R.id.setting_layout);
	
	prefs = new SharedPreferenceManager(SettingActivity.this);
	
	logoBtn = (ImageButton)findViewById(R.id.setting_logo_btn);
	playWifiBtn = (Button)findViewById(R.id.setting_play_on_wifi_btn);
	downloadWifiBtn = (Button)findViewById(R.id.setting_download_on_wifi_btn);
	pushNotificationBtn = (Button)findViewById(R.id.setting_push_notification_btn);
	tuningBtn = (Button)findViewById(R.id.setting_tuning_btn);
	caseTypeBtn = (Button)findViewById(R.id.setting_case_type_btn);
	noticeBtn = (Button)findViewById(R.id.setting_notice_btn);
	
	wifiPlayImg = (ImageView)findViewById(R.id.setting_play_on_wifi_img);
	downloadWifiImg = (ImageView)findViewById(R.id.setting_download_on_wifi_img);
	pushNotificationImg = (ImageView)findViewById(R.id.setting_push_notification_img);
	caseTypeLayout = (ExpandableLayout)findViewById(R.id.setting_case_type_expandable_layout);
	scrollView = (ScrollView)findViewById(R.id.setting_scroll_view);
	caseTypeUpDownImg = (ImageView)findViewById(R.id.setting_case_type_up_down_img);
	
	camfitToggle = (ToggleButton)findViewById(R.id.setting_case_type_camfit);
	wideToggle = (ToggleButton)findViewById(R.id.setting_case_type_wide);
	
	// The case type options only apply to DEVICE_S8, DEVICE_S8_PLUS and DEVICE_NOTE8. On other models the layout
	// keeps its default margins and the toggles are left as they are.
	if(modelNumber == ModelNum.DEVICE_S8 || modelNumber == ModelNum.DEVICE_S8_PLUS || modelNumber == ModelNum.DEVICE_NOTE8){
	    // Only the top margin in portrait, or the left margin in landscape, is replaced with 514;
	    // the other three margins keep their current values.
	    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) settingLayout.getLayoutParams();
		
		// Any stored value other than "camfit" is shown as the wide case.
		if(prefs.getCorverType().equals("camfit")){

			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			    params.setMargins(params.leftMargin, 514, params.rightMargin, params.bottomMargin);
			    params.gravity = Gravity.BOTTOM;
			    settingLayout.setLayoutParams(params);
			}
			else{
			    params.setMargins(514, params.topMargin, params.rightMargin, params.bottomMargin);
			    params.gravity = Gravity.RIGHT;
			    settingLayout.setLayoutParams(params);
			}
			
			camfitToggle.setChecked(true);
			wideToggle.setChecked(false);
		}
		else{
			camfitToggle.setChecked(false);
			wideToggle.setChecked(true);
		}

	}

	// The stored Wi-Fi play value picks the initial image and seeds wifiPlayOn, which the click
	// handler then flips.
	if(prefs.getWifiPlay()){
	    wifiPlayImg.setImageResource(R.drawable.toggle_setting_on);
	    wifiPlayOn = true;
	}
	else{
	    wifiPlayImg.setImageResource(R.drawable.toggle_setting_off);
	    wifiPlayOn = false;
	}
	
	// On other models the case type section keeps whatever visibility the layout gives it.
	if(modelNumber == ModelNum.DEVICE_S8 || modelNumber == ModelNum.DEVICE_S8_PLUS || modelNumber == ModelNum.DEVICE_NOTE8)
	    findViewById(R.id.setting_case_type_layout).setVisibility(View.VISIBLE);
	
	bindListeners();
    }
    
    private void bindListeners() {
	// Captured so the anonymous listeners can finish or launch from this activity.
	final SettingActivity activity = this;
	
	logoBtn.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		activity.finish();
	    }
	});
	
	playWifiBtn.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// Flips the flag, swaps the image to match, then writes the new value, so after a click
		// the stored setting equals the one shown.
		if(wifiPlayOn){
		    wifiPlayImg.setImageResource(R.drawable.toggle_setting_off);
		    wifiPlayOn = false;
		}
		else{
		    wifiPlayImg.setImageResource(R.drawable.toggle_setting_on);
		    wifiPlayOn = true;
		}
		prefs.setWifiPlay(wifiPlayOn);
	    }
	});
	
	// The Wi-Fi download state is loaded here rather than in initView, but still before its
	// listener is attached.
	if(prefs.getWifiDown()){
	    downloadWifiImg.setImageResource(R.drawable.toggle_setting_on);
	    wifiDownOn = true;
	}
	else{
	    downloadWifiImg.setImageResource(R.drawable.toggle_setting_off);
	    wifiDownOn = false;
	}
	
	downloadWifiBtn.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		if(wifiDownOn){
		    downloadWifiImg.setImageResource(R.drawable.toggle_setting_off);
		    wifiDownOn = false;
		}
		else{
		    downloadWifiImg.setImageResource(R.drawable.toggle_setting_on);
		    wifiDownOn = true;
		}
		prefs.setWifiDown(wifiDownOn);
	    }
	});
	
	pushNotificationBtn.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// Push notification changes only the flag and image; nothing is written to preferences.
		if(pushOn){
		    pushNotificationImg.setImageResource(R.drawable.toggle_setting_off);
		    pushOn = false;
		}
		else{
		pushNotificationImg.setImageResource(R.drawable.toggle_setting_on);
		    pushOn = true;
		}
	    }
	});
	
	tuningBtn.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// Tuning opens IntroActivity with the extra fromPlayer set to fromMain, then closes this
		// screen.
		Intent intent = new Intent(activity, IntroActivity.class);
		intent.putExtra("fromPlayer", "fromMain");
		startActivity(intent);
		finish();
	    }
	});
	caseTypeBtn.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// Toggles the case type panel and points the arrow image to match its new state.
		if(caseTypeLayout.isExpanded()) {
		    caseTypeLayout.collapse();
		    caseTypeUpDownImg.setImageResource(R.drawable.list_down);
		}
		else {
		    caseTypeLayout.expand();
		    caseTypeUpDownImg.setImageResource(R.drawable.list_up);
		    
		    // Posted so the scroll to the bottom runs after this click handler returns, giving the
		    // just-expanded panel a chance to be laid out first.
		    scrollView.post(new Runnable() {
			
			@Override
			public void run() {
			    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		    });
		    
		}
	    }
	});

	camfitToggle.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Saves the choice, reruns initView so the layout, margins and toggle checks reflect
			// it, then opens TuningActivity and finishes; the wide toggle below does the same with
			// "wide".
			prefs.setCorverType("camfit");
			initView();
			startActivity(new Intent(SettingActivity.this, TuningActivity.class));
			finish();
		}
	});

	wideToggle.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View view) {
		prefs.setCorverType("wide");
		initView();
		startActivity(new Intent(SettingActivity.this, TuningActivity.class));
		finish();
	    }
	});
	
	noticeBtn.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
	    }
	});
    } // bindListeners
    
    
}
