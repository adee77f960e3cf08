/*
 * Hosts a full-screen video ad as a Fragment: it checks SDK state and arguments, inflates the ad
 * layout, builds the countdown, then plays the video on a SurfaceView, reusing a preloaded player
 * when one exists. Player callbacks drive the CountdownTimer, and completion can come from either
 * the player or the timer reaching zero; the completed and impressed flags make the ad events fire
 * once each. Closing goes through needConfirmExit, which shows a quit dialog that pauses playback.
 * While that dialog is showing, onResume will not restart playback. Ad events go to the listener
 * registered on AdManager, which is cleared when the ad is dismissed or destroyed.
 */
package cn.m4399.ad.control.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.VideoAdListener;
import cn.m4399.ad.layout.AdManager;
import cn.m4399.ad.layout.binder.VideoBinder;
import cn.m4399.ad.layout.decorator.VideoDecorator;
import cn.m4399.ad.model.material.VideoMaterial;
import cn.m4399.ad.model.material.VideoPreloader;
import cn.m4399.support.AppContext;
import cn.m4399.support.DeviceUtils;
import cn.m4399.support.Logger;
import cn.m4399.support.ResourceHelper;
import cn.m4399.support.transition.EasyTransitionOptions;
import cn.m4399.support.transition.TransitionHelper;
import cn.m4399.support.videoplay.MPlayerException;
import cn.m4399.support.videoplay.MediaPlayerProxy;
import cn.m4399.support.videoplay.PlayerListener;
import cn.m4399.support.videoplay.SurfaceDisplay;
import cn.m4399.support.videoplay.VideoFrameCache;
import cn.m4399.support.videoplay.VideoPlayer;

public class NormalVideoPlayer extends Fragment implements PlayerListener, View.OnClickListener, BackPressListener {
    View rootView;
    private SurfaceView surfaceView;
    private ProgressBar loadingIndicator;
    Dialog mDialog;
    private VideoPlayer player;
    private VideoMaterial material;
    private AdArchetype archetype;
    private VolumeController volumeController;
    private CountdownTimer timer;
    /**
     * Guards onVideoPlayStart so the impression events and callbacks are reported at most once per
     * fragment.
     */
    private boolean impressed;
    /**
     * Set once the first completion is handled; it also stops onResume from restarting the player
     * afterwards.
     */
    private boolean completed;

    /**
     * Built before the player starts, so it exists even when the start fails; bindKeyListener
     * reads surfaceView, which is set by then. If there is no AudioManager, mMaxVolume stays 0.
     */
    class VolumeController {
        final AudioManager audioManager;
        float mMaxVolume;

        VolumeController() {
            audioManager = (AudioManager) AppContext.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            initVolume();
            bindKeyListener();
        }

        private void initVolume() {
            if (audioManager == null) {
                return;
            }

            mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int bufferVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // 静音的情况下就不用恢复之前的音量了.
            boolean mustMute = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0;
            Logger.v("*****************: %s, %s, %s", mustMute, mMaxVolume, bufferVolume);

            int defaultVolume = mustMute ? 0 : bufferVolume;

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    defaultVolume,
                    0);
        }

        void setSoundOn(boolean soundOn) {
            if (soundOn) {
                float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mMaxVolume;
                // Scales the current music-stream volume into the 0..1 range the player takes,
                // e.g. 6 of a max of 15 gives 0.4 for both channels.
                player.setVolume(volume, volume);
            } else {
                player.setVolume(0, 0);
            }
        }

        void bindKeyListener() {
            surfaceView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false leaves every key event to the view's default handling.
                    return false;
                }
            });
        }
    }

    /**
     * Counts whole seconds down on the main looper and updates timerView each tick. Reaching zero
     * is treated as video completion. Once onDestroy has nulled mHandler, the other methods, which
     * all use it, must not be called.
     */
    class CountdownTimer {
        Handler mHandler;
        TextView timerView;
        int remainingSeconds;
        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // Decrements before checking, e.g. with 15 seconds the tick after 14 repeats
                // reaches 0 and finishes without rescheduling.
                remainingSeconds -= 1;
                if (remainingSeconds <= 0) {
                    finishTimer();
                    return;
                }

                mHandler.postDelayed(this, 1000);
                timerView.setText(format(remainingSeconds));
            }
        };

        CountdownTimer(TextView timer, int remains) {
            mHandler = new Handler(Looper.getMainLooper());
            timerView = timer;
            // The duration is taken as milliseconds and truncated by integer division, e.g. 15500
            // becomes 15.
            remainingSeconds = remains / 1000;
        }

        private String format(int time) {
            return ResourceHelper.getString(
                    ResourceHelper.getStringId("m4399ad_fmt_video_duration"),
                    time);
        }

        void onDestroy() {
            removeCallbacks();
            mHandler = null;
            timerView = null;
        }

        void onPause() {
            removeCallbacks();
        }

        void onResume() {
            removeCallbacks();
            // Posts with no delay, so resuming counts down one second at once instead of waiting a
            // full second.
            mHandler.post(mRunnable);
        }

        void onStart() {
            removeCallbacks();
            showTimer();
            mHandler.postDelayed(mRunnable, 1000);
        }

        void onVideoPlayCompleted() {
            remainingSeconds = 0;
            timerView.setText(format(remainingSeconds));

            // Rewrites the zero a second later, covering a tick that was already queued when
            // completion arrived.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    remainingSeconds = 0;
                    timerView.setText(format(remainingSeconds));
                }
            }, 1000);
        }

        boolean hasRemaining() {
            return remainingSeconds > 0;
        }

        void removeCallbacks() {
            mHandler.removeCallbacks(mRunnable);
            // Passing null drops every pending callback and message on this handler, including the
            // delayed reset from onVideoPlayCompleted.
            mHandler.removeCallbacksAndMessages(null);
        }

        void finishTimer() {
            // Ends the countdown display first, then runs the fragment's once-only completion, so
            // the ad counts as complete when the countdown runs out even if the video has not
            // ended.
            this.onVideoPlayCompleted();
            NormalVideoPlayer.this.onVideoPlayCompleted();
        }

        void showTimer() {
            timerView.setVisibility(View.VISIBLE);
            timerView.setText(format(remainingSeconds));
        }
    }

    @Override
    public void onPlayStart(MediaPlayerProxy mp) {
        onVideoPlayStart();
        // Clears the surface background now that frames are drawing.
        surfaceView.setBackgroundColor(Color.TRANSPARENT);

        timer.onStart();
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onPlayComplete(MediaPlayerProxy mp) {
        // Only a prepared player counts as finished; the timer is zeroed, completion is reported,
        // and the cached frame is shown over the stopped video.
        if (player.isPrepared()) {
            timer.onVideoPlayCompleted();
            onVideoPlayCompleted();

            loadPreviewImage();
        }
    }

    @Override
    public void onPlayInterrupted(MediaPlayerProxy mp) {
        timer.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to consume the back press. A non-closable ad ignores back, and a closable
        // one either asks for confirmation or reports dismissal and returns false so the
        // activity's default back handling runs.
        if (material.isClosable()) {
            if (needConfirmExit()) {
                showQuitDialog();
            } else {
                getAdListener().onAdDismissed();
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceHelper.getId("m4399ad_id_view_close_ad")) {
            if (needConfirmExit()) {
                showQuitDialog();
            } else {
                dismissAd();
            }
        } else if (id == ResourceHelper.getId("m4399ad_id_btn_ad_action")) {
            // Event 2 is reported on both click paths, after the material's action runs here.
            material.onAdAction(getActivity());
            material.onAdEvent(2);
            getAdListener().onAdClicked();
        } else if (id == ResourceHelper.getId("m4399ad_id_ad_action_container_shared")) {
            material.onAdEvent(2);
            getAdListener().onAdClicked();

            // The details screen opens only when arguments exist and the ad is an APK type with
            // detail display enabled; it reuses the clicked container as the shared element of the
            // transition.
            if (getArguments() != null
                    && material.getAdAction().isApkType()
                    && material.isImpressDetail()) {
                // 进入详情页
                Intent intent = new Intent(getActivity(), AndroidGameDetails.class);
                intent.putExtra("ad_material", getArguments().getSerializable("ad_material"));
                TransitionHelper.startActivity(
                        intent,
                        EasyTransitionOptions.makeTransitionOptions(getActivity(), rootView.findViewById(ResourceHelper.getId("m4399ad_id_ad_action_container_shared"))));
            } else {
                material.onAdAction(getActivity());
            }
        } else if (id == ResourceHelper.getId("m4399ad_id_fl_sound_control_container")) {
            toggleSound();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Both failure paths report an error, finish the host activity and return the default view
        // instead of the ad layout.
        if (!isSdkInited()) {
            getAdListener().onAdError(ResourceHelper.getString("m4399ad_error_context_not_inited"));
            dismissAd();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        if (!loadArguments()) {
            getAdListener().onAdError(ResourceHelper.getString("m4399ad_error_video_data"));
            dismissAd();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = material.inflate(
                this,
                new VideoBinder(),
                new VideoDecorator(AdManager.getInstance().getOptions()),
                archetype);
        surfaceView = (SurfaceView) rootView.findViewById(ResourceHelper.getId("m4399ad_id_view_ad_content"));

        // Order matters: the timer and loading indicator must exist before startPlayer, because
        // its listener callbacks use them, and VolumeController reads surfaceView.
        initTimer();
        setupViews();

        try {
            startPlayer();
        } catch (MPlayerException ex) {
            ex.printStackTrace();
            Logger.e("Play video error: %s", ex.getMessage());
            Toast.makeText(
                    AppContext.getAppContext(),
                    ResourceHelper.getStringId("m4399ad_error_play_video"),
                    Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer is destroyed only together with the player, because both exist only if
        // onCreateView got as far as initTimer and startPlayer.
        if (player != null) {
            player.onDestroy();
            timer.onDestroy();
        }

        dismissDialog();
        clearAdListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (player != null) {
            player.onPause();
            timer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback stays paused after completion or while the quit dialog is open. The timer
        // restarts only if the player is prepared, because otherwise onPlayStart starts it.
        if (player != null && !completed && !isDialogShowing()) {
            player.onResume();
            if (player.isPrepared()) {
                timer.onResume();
            }
        }
    }

    private void toggleSound() {
        CheckBox checkBox = (CheckBox) rootView.findViewById(ResourceHelper.getId("m4399ad_id_check_sound_control"));
        // The click lands on the container, so the checkbox is flipped by hand and its new state
        // decides the volume.
        checkBox.setChecked(!checkBox.isChecked());
        volumeController.setSoundOn(checkBox.isChecked());
    }

    private void startPlayer() throws MPlayerException {
        volumeController = new VolumeController();
        String videoUrl = material.getVideoUrl();
        // A preloaded player already holds the data source and only needs this surface; otherwise
        // a new player is built for the URL.
        player = VideoPreloader.getPreloaded(videoUrl);
        Logger.v("Use preload video? : %s, %s", videoUrl, player != null);
        if (player != null) {
            player.setDisplay(new SurfaceDisplay(surfaceView));
        } else {
            player = new VideoPlayer();
            player.setDataSource(videoUrl);
            player.setDisplay(new SurfaceDisplay(surfaceView));
        }
        player.setPlayerListener(this);
        // Looping is off so the player reaches onPlayComplete instead of restarting.
        player.setLooping(false);
        player.play();
    }

    private void initTimer() {
        TextView timer = (TextView) rootView.findViewById(ResourceHelper.getId("m4399ad_id_tv_video_timer"));
        this.timer = new CountdownTimer(timer, material.getDuration());
    }

    private void setupViews() {
        loadingIndicator = (ProgressBar) rootView.findViewById(ResourceHelper.getId("m4399ad_psb_video_load_indicator"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop the indeterminate drawable is tinted white by a color filter.
            loadingIndicator.getIndeterminateDrawable().setColorFilter(ResourceHelper.getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);
        }

        // Shows the cached frame, if any, as a poster while the video loads.
        loadPreviewImage();
    }

    private boolean isSdkInited() {
        return AdManager.getInstance().isInited();
    }

    private void postHideAction() {
        // Waits 500 ms, then sets sticky immersive full-screen flags that hide the status and
        // navigation bars.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }, 500);
    }

    private boolean loadArguments() {
        if (getArguments() == null) {
            return false;
        } else {
            try {
                // A wrong type under either key throws, is caught, and makes the load fail like a
                // missing value.
                material = (VideoMaterial) getArguments().getSerializable("ad_material");
                archetype = (AdArchetype) getArguments().getSerializable("ad_archetype");
                return null != material && null != archetype;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("Retrieve data from intent failed: %s", e.getMessage());
                return false;
            }
        }
    }

    private boolean needConfirmExit() {
        // Asks for confirmation only when the close mode is not immediate and seconds remain, e.g.
        // 5 seconds left under a delayed mode shows the dialog, while 0 left closes at once.
        return !archetype.getAdCloseMode().immediateClosable() && timer.hasRemaining();
    }

    private boolean isDialogShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    final void dismissAd() {
        getAdListener().onAdDismissed();
        // Clearing the shared listener means later callbacks go to a fresh default listener from
        // getAdListener.
        clearAdListener();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void loadPreviewImage() {
        Bitmap bitmap = VideoFrameCache.get(material.getVideoUrl());
        if (bitmap == null) {
            return;
        }

        ImageView imageView = (ImageView) rootView.findViewById(ResourceHelper.getId("m4399ad_id_video_preview"));
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }

    private VideoAdListener getAdListener() {
        AdListener listener = AdManager.getInstance().getAdListener();
        // Falls back to a new default listener so callers never check for null; a registered
        // listener of another type fails the cast.
        if (listener == null) {
            listener = new VideoAdListener();
        }

        return (VideoAdListener) listener;
    }

    private void clearAdListener() {
        AdManager.getInstance().setAdListener(null);
    }

    private void dismissDialog() {
        if (isDialogShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    private void onVideoPlayCompleted() {
        // The dialog is dismissed on every call, since completion makes confirmation moot; the
        // event 21 and callback fire only the first time, as both the player and the timer can
        // call this.
        dismissDialog();
        if (!completed) {
            completed = true;
            material.onAdEvent(21);
            getAdListener().onVideoPlayCompleted();
        }
    }

    private void onVideoPlayStart() {
        postHideAction();

        TextView adLabel = (TextView) rootView.findViewById(ResourceHelper.getId("m4399ad_id_tv_ad_label"));
        if (adLabel != null) {
            adLabel.setVisibility(View.VISIBLE);
        }

        if (!impressed) {
            impressed = true;
            material.onAdEvent(1);
            // Events 1 and 20 go out together with the impression and play-start callbacks.
            material.onAdEvent(20);
            getAdListener().onAdImpressed();
            getAdListener().onVideoPlayStart();
        }
    }

    private void showQuitDialog() {
        if (!DeviceUtils.isActivityAlive(getActivity())) {
            return;
        }

        View content = LayoutInflater.from(getActivity()).inflate(
                ResourceHelper.getLayout("m4399ad_dialog_quit_video_alert"),
                null);

        int width = getActivity().getResources().getDimensionPixelOffset(ResourceHelper.getDimen("m4399ad_video_dialog_width"));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);

        mDialog = new Dialog(getActivity(), ResourceHelper.getStyle("m4399ad.Dialog.Alert"));
        mDialog.setContentView(content, lp);
        mDialog.show();
        // Cancelling the dialog, by back or touch outside, resumes playback; the cancelled dialog
        // no longer reports showing, so onResume goes ahead.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                NormalVideoPlayer.this.onResume();
            }
        });
        // Pauses the player and timer while the user decides.
        onPause();

        content.findViewById(ResourceHelper.getId("m4399ad_id_alert_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAd();
            }
        });
        content.findViewById(ResourceHelper.getId("m4399ad_id_alert_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first clears mDialog, otherwise onResume would see the dialog as
                // showing and skip resuming.
                dismissDialog();
                NormalVideoPlayer.this.onResume();
            }
        });
    }
}
