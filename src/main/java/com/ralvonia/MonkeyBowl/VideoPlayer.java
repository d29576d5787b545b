/*
 * Plays intro videos fullscreen and then hands off to the MonkeyBowl activity. When
 * Global.g_bIsComplate is set, only the end video plays. Otherwise the logo video plays first, and
 * its completion listener sets m_bLogoState and calls playVideo again, which then plays the main
 * video. Finishing the main or end video, or tapping the button, calls goMonkeyBowl.
 */
package com.ralvonia.MonkeyBowl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayer extends Activity {
	
	ActivityManager activityManager;
	public ActivityManager.MemoryInfo outInfo;

	//시작 버튼
	private Button btn;
	//미디어 컨틀롤러
	private MediaController mediaController;

	private VideoView m_videoView;

	//로고를 표시했는지 판단 변수
	private boolean m_bLogoState = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		//메뉴바 없애기
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		outInfo = new ActivityManager.MemoryInfo();

		// The title and fullscreen window settings are applied before this call, because
		// requestWindowFeature must come before content is set.
		setContentView(R.layout.main);

		btn = (Button)findViewById(R.id.Button01);
		// The button stays hidden during the logo video; playVideo shows it only for the main or
		// end video.
		btn.setVisibility(Button.INVISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btn.setVisibility(Button.INVISIBLE);
				goMonkeyBowl();
			}
		});

		playVideo();
	}

	// 비디오를 설정하고 재생하는 함수
	private void playVideo() {

		m_videoView = (VideoView) findViewById(R.id.VideoView01);
		m_videoView.setMinimumWidth(100);
		m_videoView.setMinimumHeight(200);
		

		// Creates a MediaController; it is attached to the VideoView below.
		mediaController = new MediaController(this);
		mediaController.setVisibility(View.INVISIBLE);
		m_videoView.setHorizontalFadingEdgeEnabled(true);
		m_videoView.setVerticalFadingEdgeEnabled(true);

		// Set the anchor view for the controls to be displayed.
		mediaController.setAnchorView(m_videoView);

		// The choice follows two flags. g_bIsComplate true gives the end video. Otherwise
		// m_bLogoState false gives the logo video, and true gives the main video.
		Uri video;
		// 영상 URI 파라미터

		if (Global.g_bIsComplate) {

			video = Uri
					.parse("android.resource://" + getPackageName() + "/" + R.raw.end_video);
			btn.setVisibility(Button.VISIBLE);
		} else {
			if (!m_bLogoState) {
				video = Uri
						.parse("android.resource://" + getPackageName() + "/" + R.raw.logo_video);
 			} else {
				video = Uri
						.parse("android.resource://" + getPackageName() + "/" + R.raw.main_vodeo);
 				btn.setVisibility(Button.VISIBLE);
			
			}
		}

		
		// 파일이 들어 있는 URI 설정
		m_videoView.setMediaController(mediaController);
		m_videoView.setVideoURI(video);
		m_videoView.requestFocus();
		// A new MediaController and completion listener are set up on every playVideo call,
		// including the second call after the logo.
		m_videoView.start();

		// After the logo video the main video is played; after that (or the end video) the game starts
		m_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				if (Global.g_bIsComplate) {
					btn.setVisibility(Button.VISIBLE);
					goMonkeyBowl();
				} else {

					if (m_bLogoState) {
						btn.setVisibility(Button.VISIBLE);
						goMonkeyBowl();
					} else {
						// The flag must change before the recursive call, or playVideo would pick
						// the logo video again and loop forever.
						m_bLogoState = true;
						playVideo();
					}
				}

			}

		});
	}

	private void goMonkeyBowl() {

		m_videoView.stopPlayback();

		mediaController.removeView(m_videoView);

		// The activity is finished before MonkeyBowl starts, so the back button does not return to
		// the videos.
		finish();
		Intent i = new Intent(this, MonkeyBowl.class);
		startActivity(i);

	}

	@Override
	protected void onPause(){
		// Any pause ends this activity, so the intro does not resume after the user leaves it.
		finish();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStop() {

		super.onStop();

		Log.d("Activity", "onStop");		
	}
}
