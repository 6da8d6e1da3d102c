/*
 * Plays one bundled asset video full screen over the game activity. playVideo posts to the UI
 * thread, where show copies the asset into the writable cache folder and adds a VideoView;
 * completion or onVideoFinish stops playback, removes the view and clears the field. The static
 * activity must be set with SetActivity before any call, and a non-null videoView marks a video on
 * screen, so a playVideo while one plays is ignored.
 */
package com.zensatra.dnd;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 播放视频: shows an asset video in a VideoView over the game view. The view is removed when the
 * video completes or onVideoFinish is called. VideoView plays files, so the asset is copied to the
 * cache directory first.
 */
public class PlayVideo {
    private static final PlayVideo instance = new PlayVideo();
    private static dnd activity;
    private VideoView videoView;

    public static PlayVideo shareInstance() {
        return instance;
    }

    public static void SetActivity(dnd activity1) {
        activity = activity1;
    }

    public static void playVideo(final String assetPath) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.show(assetPath);
            }
        });
    }

    private void show(String assetPath) {
        // A video already on screen wins; the new request is dropped, not queued.
        if (videoView != null) {
            return;
        }
        // The copy keeps only the asset's file name, so "movies/intro.mp4" becomes
        // cache/intro.mp4, and assets sharing a name overwrite each other's copy.
        File file = new File(dnd.m_strWriteablePath + "/cache", new File(assetPath).getName());
        try {
            InputStream in = activity.getAssets().open(assetPath);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            AndroidHelper.log("playVideo " + assetPath + " : " + e);
            // A failed copy leaves videoView null, so a later request can try again.
            return;
        }
        videoView = new VideoView(activity);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoFinish();
            }
        });
        videoView.setVideoPath(file.getPath());
        activity.addContentView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.start();
    }

    public boolean videoViewIsNull() {
        return videoView == null;
    }

    /**
     * Runs on the UI thread and does nothing when no video is shown, so a second call after
     * completion does nothing.
     */
    public void onVideoFinish() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    videoView.stopPlayback();
                    ((ViewGroup) videoView.getParent()).removeView(videoView);
                    videoView = null;
                }
            }
        });
    }
}
