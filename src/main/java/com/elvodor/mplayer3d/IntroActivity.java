/*
 * Runs a full-screen, landscape intro flow by swapping three fragments into one container: a
 * purchase screen, a cover-type choice and an intro video. The nested fragments share the
 * activity's static fragmentManager and fragmentTransaction, so onCreate must run before any of
 * their button handlers. The purchase screen shows the cover choice only for three device models
 * and only when not started with "fromMain". Both cover buttons store the choice and then open the
 * video screen. The video screen's start button launches TuningActivity with SETTING_END, and when
 * that activity returns, this one reports RESULT_OK and finishes.
 */
package com.elvodor.mplayer3d;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elvodor.mplayer3d.tune.TuningActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class IntroActivity extends AppCompatActivity {
	// 設置畫面結束
	private static final int SETTING_END = 1111;
	public int mModel;
	/**
	 * These are static so the static nested fragments can reach them. Every handler begins a new
	 * transaction before committing, because a transaction can be committed only once.
	 */
	private static FragmentTransaction fragmentTransaction;
	private static FragmentManager fragmentManager;
	private Fragment fragment;
	View decorView;
	String fromPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 型番取得

		mModel = new ModelNum().getModel();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		decorView = getWindow().getDecorView();
		// Flags are added onto the current ones, each only on an API level that defines it.
		int uiOption = getWindow().getDecorView().getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; //2
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN; // 4
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; //0x00001000
		}
		decorView.setSystemUiVisibility(uiOption);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_intro);

		fromPlayer = "";
		// getStringExtra returns null when the extra is absent, which overwrites the empty string.
		// Later checks therefore test for null.
		fromPlayer = getIntent().getStringExtra("fromPlayer");

		PurchaseFragment purchaseFragment = new PurchaseFragment();
		Bundle args = new Bundle();
		// Passed through arguments so the fragment reads it in onCreateView.
		args.putString("fromPlayer", fromPlayer);
		purchaseFragment.setArguments(args);
		fragment = purchaseFragment;
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.add(R.id.intro_fragment_layout, fragment);
		fragmentTransaction.commit();


	}

	/**
	 * Shows the cover-type screen directly, skipping the purchase screen.
	 */
	private void test() {
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.intro_fragment_layout,new CoverTypeFragment());
		fragmentTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("intro","onActivityResult");
		switch (requestCode){
			// resultCode is not checked, so any return from TuningActivity ends this activity.
			case SETTING_END  :
				Log.d("intro","onActivityResult");
				setResult(RESULT_OK);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Unlike finish, this also removes the task from recents.
					finishAndRemoveTask();
				} else {
					finish();
				}
				break;
		}

	}

	public static final class PurchaseFragment extends Fragment implements View.OnClickListener {

		private Button buyingCaseButton;
		private Button nextButton;
		private View rootView;
		private String fromPlayer;
		public PurchaseFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_intro1, container, false);
			buyingCaseButton = (Button) rootView.findViewById(R.id.intro1_buying_case_btn);
			nextButton = (Button) rootView.findViewById(R.id.intro1_next_btn);
			// This requires arguments, which onCreate always sets for this fragment.
			fromPlayer = getArguments().getString("fromPlayer");
			buyingCaseButton.setOnClickListener(this);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragmentTransaction = fragmentManager.beginTransaction();
					int model = new ModelNum().getModel();
					// "fromMain" always goes to the video. Otherwise the S8 Plus, S8 and Note8
					// models get the cover choice, and all other models, including a null
					// fromPlayer, get the video.
					if (fromPlayer != null && fromPlayer.equals("fromMain")) {
						IntroVideoFragment videoFragment = new IntroVideoFragment();
						Bundle args = new Bundle();
						args.putString("fromPlayer", fromPlayer);
						videoFragment.setArguments(args);
						fragmentTransaction.replace(R.id.intro_fragment_layout, videoFragment);
					} else {
						switch (model) {
							case ModelNum.DEVICE_S8_PLUS:
							case ModelNum.DEVICE_S8:
							case ModelNum.DEVICE_NOTE8:
								fragmentTransaction.replace(R.id.intro_fragment_layout, new CoverTypeFragment());
								break;
							default:
								IntroVideoFragment videoFragment = new IntroVideoFragment();
								Bundle args = new Bundle();
								args.putString("fromPlayer", fromPlayer);
								videoFragment.setArguments(args);
								fragmentTransaction.replace(R.id.intro_fragment_layout, videoFragment);
								break;
						}
					}
					fragmentTransaction.commit();
				}
			});
			return rootView;
		}

		@Override
		public void onClick(View v) {
			// Failures such as having no app that can view the link are caught and only logged.
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/product.php?lng=ko"));
				startActivity(intent);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public static final class CoverTypeFragment extends Fragment implements View.OnClickListener {

		SharedPreferenceManager prefManager;
		private Button camfitButton;
		private Button wideButton;
		private View rootView;

		public CoverTypeFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_intro2, container, false);
			prefManager = new SharedPreferenceManager(rootView.getContext());
			camfitButton = (Button) rootView.findViewById(R.id.intro2_camfit_btn);
			wideButton = (Button) rootView.findViewById(R.id.intro2_wide_btn);
			camfitButton.setOnClickListener(this);
			wideButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen cover type is stored before moving on. The video screen is then
					// told "fromFirst", whatever the original source was.
					prefManager.setCorverType("wide");
					prefManager = null;
					System.gc();
					fragmentTransaction = fragmentManager.beginTransaction();
					IntroVideoFragment videoFragment = new IntroVideoFragment();
					Bundle args = new Bundle();
					args.putString("fromPlayer", "fromFirst");
					videoFragment.setArguments(args);
					fragmentTransaction.replace(R.id.intro_fragment_layout, videoFragment);
					fragmentTransaction.commit();

				}
			});
			return rootView;
		}


		@Override
		public void onClick(View v) {
			// Same steps as the wide button, but this stores "camfit".
			prefManager.setCorverType("camfit");
			prefManager = null;
			System.gc();
			fragmentTransaction = fragmentManager.beginTransaction();
			IntroVideoFragment videoFragment = new IntroVideoFragment();
			Bundle args = new Bundle();
			args.putString("fromPlayer", "fromFirst");
			videoFragment.setArguments(args);
			fragmentTransaction.replace(R.id.intro_fragment_layout, videoFragment);
			fragmentTransaction.commit();
		}
	}

	public static final class IntroVideoFragment extends Fragment implements View.OnClickListener {

		private SharedPreferenceManager prefManager;
		private VideoView videoView;
		private Button startButton;
		private ConnectivityManager connectivityManager;
		private NetworkInfo wifiInfo;
		private NetworkInfo mobileInfo;
		private View rootView;
		private String source;

		public IntroVideoFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_intro3, container, false);
			source = getArguments().getString("fromPlayer");
			connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Either network type may be missing on the device.
			if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) {
				videoView = (VideoView) rootView.findViewById(R.id.intro3_video_view);

				try {
					// The resource holds a URL-encoded address, which is decoded as UTF-8 before
					// parsing.
					videoView.setVideoURI(Uri.parse(URLDecoder.decode(getString(R.string.first_video_url), "utf-8")));
					MediaController controller = new MediaController(rootView.getContext());
					videoView.setMediaController(controller);
					videoView.start();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			startButton = (Button) rootView.findViewById(R.id.intro3_start_btn);
			startButton.setOnClickListener(this);
			// This sets exactly these three flags and drops any other visibility flags set
			// earlier.
			getActivity().getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_FULLSCREEN |
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			return rootView;
		}


		@Override
		public void onClick(View v) {
			if (videoView != null) {
				videoView.stopPlayback();
			}
			getActivity().getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_FULLSCREEN |
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			Intent intent = new Intent(getActivity(), TuningActivity.class);
			intent.putExtra("fromPlayer", "fromFirst");
			// Started from the activity, so the result reaches IntroActivity.onActivityResult
			// under SETTING_END rather than this fragment.
			getActivity().startActivityForResult(intent, SETTING_END);
			prefManager = new SharedPreferenceManager(rootView.getContext());
			// The first run is recorded when start is tapped, not when tuning finishes.
			prefManager.setFirstRun();
		}
	}


}
