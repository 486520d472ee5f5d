/*
 * Plays a replay video from the url Intent extra in a VideoView with a MediaController. An empty
 * or missing url shows a toast and closes the screen. No listeners or clicks are handled, and
 * playback is stopped when the activity is destroyed.
 */
package com.lanbelix.qinmi.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.utils.ToastUtil;

/**
 * 播放回放视频，地址来自 "url"
 */
public class PlayVideoActivity extends BaseActivity {

    private VideoView video_view;

    @Override
    protected int getLyoutResID() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void initView() {
        video_view = (VideoView) findViewById(R.id.video_view);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showNormalShortToast(this, "视频地址为空");
            finish();
            // Without this return, playback would be started on a null or empty address after
            // finish.
            return;
        }
        MediaController mediaController = new MediaController(this);
        video_view.setMediaController(mediaController);
        video_view.setVideoURI(Uri.parse(url));
        video_view.requestFocus();
        video_view.start();
    }

    @Override
    protected void processClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // video_view is always set by this point, because initView runs even when initData
        // finishes early.
        video_view.stopPlayback();
        super.onDestroy();
    }
}
