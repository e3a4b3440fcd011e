/*
 * Builds its layout in code: a black frame with a full-width VideoView centred in it and a
 * MediaController for play and seek. It then plays the URI taken from the intent.
 */
package com.ralvotor.whitelabel.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvotor.whitelabel.commonActivites.BaseActivity;

/**
 * Plays one gallery video, the "video_url" it is started with, in the platform's VideoView.
 */
public class FabricationVideoPlayActivity extends BaseActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        videoView = new VideoView(this);
        // The height wraps the video, so the frame's black shows above and below it.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        // Anchored to the video view, so the controls appear over it.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        videoView.start();
    }
}
