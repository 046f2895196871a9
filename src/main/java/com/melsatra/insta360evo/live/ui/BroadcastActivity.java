/*
 * Lets the user schedule a new YouTube live broadcast or edit an existing one. It collects a
 * title, a description and start and end times, and sends them through the YouTube Data API.
 * onCreateByFrameworks reads an "id" extra: an empty id starts a blank form, otherwise the
 * broadcast is fetched on a worker thread and loaded into the form by setBroadcastMsg. The time
 * pickers run as LiveTimeActivity results that set startTime and endTime, where 0 means unset.
 * confirm checks the form and calls createBroadcast or updateBroadcast, which run the request on a
 * new thread, post the returned LiveBroadcast on EventBus and finish, with a shared loading dialog
 * and the isDestory flag keeping those threads in step with the activity's lifecycle.
 */
package com.melsatra.insta360evo.live.ui;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.WebviewActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraDetector;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
import com.melsatra.insta360evo.live.LiveManager;
import com.melsatra.insta360evo.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360evo.statistic.camera.CaptureAnalyticsEvent;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the listener for YoutubeAuthDialog, which createBroadcast shows when the selected
 * account cannot stream live; onCancel, onBrowser and onTutorial are its callbacks.
 */
public class BroadcastActivity extends FrameworksActivity implements YoutubeAuthDialog.YoutubeAuthListener {

    /**
     * Scheduled times in epoch milliseconds, where 0 means none was chosen. When a request is
     * built, a start of 0 becomes the current time and an end of 0 leaves no new scheduled end.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Request codes for the two LiveTimeActivity launches. onActivityResult tells them apart from
     * the auth retry codes 250 and 251.
     */
    private static final int START_TIME_CHANGE=4;
    private static final int END_TIME_CHANGE=5;
    EditText edTitle;
    TextView tvEndTime;
    TextView tvStartTime;
    TextView headerTitle;
    EditText edDescription;
    /**
     * The fetched broadcast being edited. updateBroadcast changes its snippet in place and sends
     * it back, and it returns without doing anything while this is still null.
     */
    private LiveBroadcast liveBroadcast;
    /**
     * Intent extra key for the capture mode. The mode picks the stored live info for the account,
     * and in createBroadcast only the LIVE mode gets the "360" projection.
     */
    public static final String CAPTURE_MODE = "capture_mode";
    private CaptureActivity.CaptureMode mCaptureMode;

    /**
     * Empty string in create mode and the broadcast id in edit mode; confirm uses id.equals("") to
     * choose between insert and update.
     */
    private String id;
    /**
     * Set in onDestroyByFrameworks and read by the worker threads after their request returns, so
     * they skip UI work on a destroyed activity.
     */
    private boolean isDestory;

    private void back() {
        finish();
    }

    /**
     * Passes "start"=true together with both current times. The chosen value comes back as the
     * "time" extra under START_TIME_CHANGE.
     */
    private void changeStartTime()
    {
        Intent intent=new Intent(this,LiveTimeActivity.class);
        intent.putExtra("start",true);
        intent.putExtra("startTime",startTime);
        intent.putExtra("endTime",endTime);
        startActivityForResult(intent,START_TIME_CHANGE);
    }

    /**
     * Same as changeStartTime but with "start"=false, and its result comes back under
     * END_TIME_CHANGE.
     */
    private void changeEndTime()
    {
        Intent intent=new Intent(this,LiveTimeActivity.class);
        intent.putExtra("start",false);
        intent.putExtra("startTime",startTime);
        intent.putExtra("endTime",endTime);
        startActivityForResult(intent,END_TIME_CHANGE);
    }

    /**
     * Runs the checks in this order: the title must be non-blank after trimming; a chosen start
     * must not be earlier than now (a start of 0 passes); and the end must be later than the start
     * or unset. Examples: start 0 and end 5000 passes because 0<5000; start 10000 and end 0 passes
     * through the endTime==0 branch; start 10000 and end 9000 shows end_before_start_error, and so
     * do equal non-zero times.
     */
    public void confirm()
    {

        if(TextUtils.isEmpty(edTitle.getText().toString().trim()))
        {
            showToast(new InstaToast().setInfoText(R.string.no_youtube_title));
        }else {
            // android.text.format.Time set to now; toMillis(false) gives the current epoch
            // milliseconds to compare with startTime.
            Time time = new Time();
            time.setToNow();
            if(startTime!=0&&startTime<time.toMillis(false)){
                showToast(new InstaToast().setInfoText(R.string.start_before_current_error).setType(InstaToast.Type.Warn));
            }
           else if(id.equals("")){
                // The create and update branches apply the same end-time rule and differ only in
                // the request they send.
                if(startTime<endTime){
                    createBroadcast();
                }else if(endTime==0){
                    createBroadcast();
                }else {
                    showToast(new InstaToast().setInfoText(R.string.end_before_start_error).setType(InstaToast.Type.Warn));
                }

            }else {
                if(startTime<endTime){
                    updateBroadcast();
                }else if(endTime==0){
                    updateBroadcast();
                }else {
                    showToast(new InstaToast().setInfoText(R.string.end_before_start_error).setType(InstaToast.Type.Warn));
                }

            }

        }
    }

    /**
     * Sets the localized texts first, then binds the views and click listeners, then builds the
     * credential, and only after that decides between create and edit mode, because the edit fetch
     * needs the credential.
     */
    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_broadcast);
        ((TextView)findViewById(R.id.tv_yt_start_time)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time_default));
        ((TextView)findViewById(R.id.yt_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView)findViewById(R.id.ed_yt_title)).setHint(FrameworksStringUtils.getInstance().getString(R.string.live_title_hint));
        ((TextView)findViewById(R.id.tv_yt_end_time)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time_default));
        ((TextView)findViewById(R.id.activity_broadcast_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time));
        ((TextView)findViewById(R.id.broadcast_header_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_create_broadcast));
        ((TextView)findViewById(R.id.activity_broadcast_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time));
        ((TextView)findViewById(R.id.ed_yt_describe)).setHint(FrameworksStringUtils.getInstance().getString(R.string.share_describe_hint));
        edTitle = (EditText) findViewById(R.id.ed_yt_title);
        tvEndTime = (TextView) findViewById(R.id.tv_yt_end_time);
        tvStartTime = (TextView) findViewById(R.id.tv_yt_start_time);
        headerTitle = (TextView) findViewById(R.id.broadcast_header_title);
        edDescription = (EditText) findViewById(R.id.ed_yt_describe);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        findViewById(R.id.rl_yt_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStartTime();
            }
        });
        findViewById(R.id.rl_yt_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEndTime();
            }
        });
        findViewById(R.id.yt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        mCaptureMode = (CaptureActivity.CaptureMode) getIntent().getSerializableExtra(CAPTURE_MODE);

        // The OAuth2 credential requests the SCOPES listed below. It is shared by every YouTube
        // client this activity builds.
        credential =
                GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Arrays.asList(SCOPES));

        // Exponential back-off spaces out retries of the token requests.
        credential.setBackOff(new ExponentialBackOff());
        // If live info is stored for this capture mode, its account is preselected on the
        // credential; otherwise the credential has no account selected.
        YtLiveInfo liveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, 1);
        if (liveInfo != null){
            credential.setSelectedAccount(new Account(liveInfo.accountName,liveInfo.accountType));
        }

        // An empty id means a new broadcast is created, otherwise the existing one is edited
        id=getIntent().getExtras().getString("id");
        // getExtras() must be non-null here, so callers have to start this activity with an extras
        // bundle even in create mode.
        if(TextUtils.isEmpty(id)){
            headerTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_create_broadcast));
            // A null id is turned into "" so that the id.equals("") check in confirm works.
            id="";
            startTime=0;
            endTime=0;

        }else {
            headerTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_update_broadcast));
            // The loading dialog stays up until setBroadcastMsg or one of the fetch error paths
            // dismisses it.
            showDialog();
            getBroadcastMsg(id);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results are only applied on RESULT_OK; a cancelled picker leaves both times as
        // they were.
        if (requestCode == START_TIME_CHANGE) {
            if (resultCode == RESULT_OK) {

                startTime=data.getExtras().getLong("time");
                setStartTime();
            }
        } else if (requestCode == END_TIME_CHANGE) {

            if (resultCode == RESULT_OK) {
                endTime=data.getExtras().getLong("time");
                setEndTime();

            }
        }else if(requestCode == 251) {
            // Account authorization granted, retry creating the broadcast
            if (resultCode == RESULT_OK) {
                createBroadcast();
            }
        }else if(requestCode == 250) {
            // Account authorization granted, retry loading the broadcast
            if (resultCode == RESULT_OK) {
                getBroadcastMsg(id);
            }
        }
    }

    /**
     * Shows the default label for 0. Otherwise it formats the time with a MEDIUM date and SHORT
     * time, using Chinese locale when the app language is Simplified Chinese and English for every
     * other language.
     */
    private void setStartTime(){
        if(startTime==0){
            tvStartTime.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time_default));
        }else {
            Date date = new Date(startTime);
            String sdf;
            if(LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                sdf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(date);
            }else {
                sdf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(date);
            }
            tvStartTime.setText(sdf);

        }
    }

    /**
     * Shows the end time the same way setStartTime shows the start time.
     */
    private void setEndTime(){
        if(endTime==0){
            tvEndTime.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time_default));
        }else {
            Date date = new Date(endTime);
            String sdf;
            if(LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                sdf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(date);
            }else {
                sdf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(date);
            }
            tvEndTime.setText(sdf);
        }
    }


    /**
     * OAuth scopes the credential asks consent for.
     */
    private static final String[] SCOPES = {"profile","https://www.googleapis.com/auth/youtube"};

    private GoogleAccountCredential credential;
    /**
     * The transport and JSON factory are static and shared by the client built in each of the
     * three worker methods.
     */
    private static final HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();




    /**
     * Edits the broadcast loaded by getBroadcastMsg. It is refused with a warning while the camera
     * is connected by adapter over its Wi-Fi AP, the same check createBroadcast makes.
     */
    private void updateBroadcast() {
        if(liveBroadcast==null){
            return;
        }
        if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.ADAPTER && EvoCameraDetector.isConnectCameraWithWifiAP()) {
            showToast(new InstaToast().setInfoText(R.string.ap_network_error_toast_when_create_live).setType(InstaToast.Type.Warn));
            return;
        }
        showDialog();
       new Thread(new Runnable() {
           @Override
           public void run() {
               // A fresh client is built on each call from the shared transport, JSON factory and
               // credential, with the root URL taken from LiveManager.
               final YouTube youtube =
                       new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                               .setRootUrl(LiveManager.getYouTubeRootUrl())
                               .setApplicationName(getPackageName())
                               .build();
               // The fetched snippet is changed in place, so any field not set below, such as an
               // existing scheduled end when endTime is 0, is sent back unchanged.
               LiveBroadcastSnippet broadcastSnippet = liveBroadcast.getSnippet();

               if(startTime==0){
                   broadcastSnippet.setScheduledStartTime(new DateTime(System.currentTimeMillis()));

               }else {

                   broadcastSnippet.setScheduledStartTime(new DateTime(startTime));

               }
               if(endTime==0){

               }else {
                   broadcastSnippet.setScheduledEndTime(new DateTime(endTime));
               }
               broadcastSnippet.setDescription(edDescription.getText().toString());
               broadcastSnippet.setTitle(edTitle.getText().toString());
               try {
                   // Only snippet and contentDetails are written. contentDetails goes back exactly
                   // as it was fetched.
                   final LiveBroadcast returnBroadcast = youtube.liveBroadcasts().update("snippet,contentDetails",
                           liveBroadcast).execute();
                   // If the activity was destroyed during the request, the server-side update has
                   // still happened, but no UI callback runs.
                   if (isDestory) {
                       return;
                   }
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {


                           EventBus.getDefault().post(returnBroadcast);
                           dismissDialog();
                           finish();
                       }
                   });
                } catch (GoogleJsonResponseException e) {
                   if (isDestory) {
                       return;
                   }
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {

                          dismissDialog();
                           showToast(new InstaToast().setInfoText(R.string.update_fail).setType(InstaToast.Type.Error));
                       }
                   });
                   e.printStackTrace();
               } catch (Exception e) {
                   e.printStackTrace();
                   if (isDestory) {
                       return;
                   }
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           dismissDialog();
                           showNetWorkError();
                       }
                   });
               }


           }
       }).start();



    }


    /**
     * Builds a new broadcast from the form and inserts it. On an auth error it asks for consent
     * and retries through request code 251, and on the not-enabled-for-live error it shows
     * YoutubeAuthDialog.
     */
    private void createBroadcast() {
        if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.ADAPTER && EvoCameraDetector.isConnectCameraWithWifiAP()) {
            showToast(new InstaToast().setInfoText(R.string.ap_network_error_toast_when_create_live).setType(InstaToast.Type.Warn));
            return;
        }
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final YouTube youtube =
                        new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                                .setRootUrl(LiveManager.getYouTubeRootUrl())
                                .setApplicationName(getPackageName())
                                .build();
                // Unlike updateBroadcast, this starts from an empty snippet, so an endTime of 0
                // means the broadcast is sent with no scheduled end.
                LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();

                if(startTime==0){
                    broadcastSnippet.setScheduledStartTime(new DateTime(System.currentTimeMillis()));

                }else {

                    broadcastSnippet.setScheduledStartTime(new DateTime(startTime));

                }
                if(endTime==0){

                }else {
                    broadcastSnippet.setScheduledEndTime(new DateTime(endTime));
                }
                broadcastSnippet.setDescription(edDescription.getText().toString());
                broadcastSnippet.setTitle(edTitle.getText().toString());

                LiveBroadcastStatus status = new LiveBroadcastStatus();
                // Privacy is fixed to public; the form has no choice for it.
                status.setPrivacyStatus("public");

                LiveBroadcastContentDetails details = new LiveBroadcastContentDetails();
                // Only the LIVE capture mode marks the broadcast as 360; other modes leave the
                // projection unset.
                if (mCaptureMode == CaptureActivity.CaptureMode.LIVE) {
                    details.setProjection("360");
                }

                final LiveBroadcast broadcast = new LiveBroadcast();
                broadcast.setSnippet(broadcastSnippet);
                broadcast.setStatus(status);
                broadcast.setContentDetails(details);

                try {
                    // The insert writes snippet, status and contentDetails, matching the three
                    // objects attached above.
                    final LiveBroadcast returnedBroadcast = youtube.liveBroadcasts().insert("snippet,status,contentDetails",
                            broadcast).execute();
                    // Logs the full JSON of the created broadcast.
                    Log.i("dev-test", returnedBroadcast.toPrettyString());
                    if (isDestory) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Records a successful room creation in analytics before the result is
                            // posted and the screen closes.
                            UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_YoutubeCreateRoomSuccess);
                            EventBus.getDefault().post(returnedBroadcast);
                            dismissDialog();
                            finish();
                        }
                    });
                } catch (final UserRecoverableAuthIOException e) {
                    if (isDestory) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            e.printStackTrace();
                            Intent intent = e.getIntent();
                            startActivityForResult(intent, 251);
                        }
                    });
                } catch (final GoogleJsonResponseException e) {
                    e.printStackTrace();
                    if (isDestory) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            e.printStackTrace();
                            dismissDialog();
                            // Matches the API's detail message text. Only that exact error opens
                            // the auth dialog for the selected account name; every other API error
                            // shows create_fail.
                            if (e.getDetails() != null && e.getDetails().getMessage() != null && e.getDetails().getMessage().contains("The user is not enabled for live streaming.")) {
                                ytDialog.init(credential.getSelectedAccountName(), BroadcastActivity.this);
                                ytDialog.show(getSupportFragmentManager(), "YTDialog");
                            } else {
                                showToast(new InstaToast().setInfoText(R.string.create_fail).setType(InstaToast.Type.Error));
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    if (isDestory) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            showNetWorkError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches the broadcast with the given id, with snippet and contentDetails, on a worker
     * thread, and hands the result to setBroadcastMsg on the UI thread.
     */
    private void getBroadcastMsg(final String id) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final YouTube youtube =
                        new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                                .setRootUrl(LiveManager.getYouTubeRootUrl())
                                .setApplicationName(getPackageName())
                                .build();
                try {
                    final LiveBroadcastListResponse liveBroadcasts = youtube.liveBroadcasts().list("snippet,contentDetails")
                            .setId(id).execute();
                    Log.i("dev-test", liveBroadcasts.toPrettyString());
                    if (isDestory) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty item list gives setBroadcastMsg(null), which switches the
                            // screen back to create mode; otherwise the first item is used.
                            if (liveBroadcasts.getItems().size()==0){
                                setBroadcastMsg(null);
                            }else {
                               setBroadcastMsg(liveBroadcasts.getItems().get(0));
                            }

                        }
                    });
                } catch (final UserRecoverableAuthIOException e) {
                    if (isDestory) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    });


                    e.printStackTrace();
                    Intent intent = e.getIntent();
                    // Request code 250 makes onActivityResult call getBroadcastMsg(id) again once
                    // consent is granted.
                    startActivityForResult(intent, 250);
                } catch (final GoogleJsonResponseException e) {

                    // Unlike updateBroadcast, an API error response here shows the generic network
                    // error instead of a specific toast.
                    if (isDestory) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            showNetWorkError();

                        }
                    });
                } catch (Exception e) {
                    if (isDestory) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dialog.dismiss();
                            showNetWorkError();
                        }
                    });
                }
            }
        }).start();




    }

    /**
     * Stores b as the edit target and dismisses the loading dialog. With null it clears the id and
     * fields, so confirm will create a new broadcast. With a broadcast it fills the title and, if
     * present, the description, placing the cursor at the end, and copies the scheduled times. A
     * missing scheduled end becomes 0, which shows the default end label and lets confirm accept
     * any start.
     */
    public void setBroadcastMsg(LiveBroadcast b){
        liveBroadcast=b;
        dismissDialog();
        if (b==null){
            id="";
            edTitle.setText("");
            edDescription.setText("");

            startTime=0;
            endTime=0;
        }else {
            edTitle.setText(b.getSnippet().getTitle());
            edTitle.setSelection(edTitle.getText().toString().length());
            if (b.getSnippet().getDescription()!=null){
                edDescription.setText(b.getSnippet().getDescription());
                edDescription.setSelection(edDescription.getText().toString().length());
            }
            // The scheduled start is read without a null check, so a fetched broadcast is expected
            // to have one.
            startTime=b.getSnippet().getScheduledStartTime().getValue();
            if (b.getSnippet().getScheduledEndTime()==null){
                endTime=0;
            }else {
                endTime=b.getSnippet().getScheduledEndTime().getValue();
            }

        }

        // Both labels are refreshed even in the null case, so they go back to their default texts.
        setStartTime();
        setEndTime();

    }

    private Dialog dialog;


    /**
     * Each call creates a new Dialog and replaces the field, so dismissDialog only reaches the
     * most recent one. The dialog cannot be closed by touching outside, is at least 150dp square,
     * and shows the spinner with the result icon hidden.
     */
    private Dialog showDialog() {
        dialog = new Dialog(this, R.style.alertView);
        View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
        ((TextView)view.findViewById(R.id.tv_unbind_desc)).setText("Loading");
        CircularProgress pb = (CircularProgress) view.findViewById(R.id.pb_unbinding);
        ImageView ivResult = (ImageView) view.findViewById(R.id.iv_result);
        view.setMinimumWidth(FrameworksSystemUtils.dp2px(150));
        view.setMinimumHeight(FrameworksSystemUtils.dp2px(150));
        pb.setVisibility(View.VISIBLE);
        ivResult.setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The flag is set before the dialog is dismissed, so worker threads that finish later skip
     * their UI callbacks.
     */
    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        isDestory = true;
        dismissDialog();
    }

    /**
     * One dialog instance is reused; createBroadcast calls init with the account name and this
     * listener before each show.
     */
    private YoutubeAuthDialog ytDialog = new YoutubeAuthDialog();

    @Override
    public void onCancel() {
        if (ytDialog != null) {
            ytDialog.dismiss();
        }
    }

    @Override
    public void onBrowser() {
        ytDialog.dismiss();
        WebviewActivity.launch(this, "https://www.youtube.com/create_channel?upsell=channel&next=%2Fmy_videos%3Fo%3DU", FrameworksStringUtils.getInstance().getString(R.string.channel_open_with_browser));
    }

    @Override
    public void onTutorial() {
        WebviewActivity.launch(this,
                LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ? "https://support.vendor.example/supportcourse?post_id=2424&name=air&tab_type=1" : "https://support.vendor.example/supportcourse?post_id=2426&name=air&tab_type=1",
                FrameworksStringUtils.getInstance().getString(R.string.youtube_channel_tutorial));
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    /**
     * Used by the network failure paths. When the camera is connected by adapter over its Wi-Fi
     * AP, it shows the same AP warning as the pre-checks instead of the generic network error.
     */
    private void showNetWorkError() {
        if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.ADAPTER && EvoCameraDetector.isConnectCameraWithWifiAP()) {
            showToast(new InstaToast().setInfoText(R.string.ap_network_error_toast_when_create_live).setType(InstaToast.Type.Warn));
        } else {
            showToast(new InstaToast().setInfoText(R.string.network_error).setType(InstaToast.Type.Error));
        }
    }

}
