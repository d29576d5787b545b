/*
 * Android activity that hosts the game's OpenGL view. It ties the cocos2d director and the shared
 * MediaPlayer objects to the activity's lifecycle. onCreate makes the full-screen view and loads
 * every sound into Global. onStart computes the screen scale factors and loads the user data. It
 * then sets the level locks and starts the director on the main menu. onPause pauses the music and
 * the director, onResume resumes the director, and onDestroy stops, releases and clears every
 * player.
 */
package com.ralvonia.MonkeyBowl;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;

public class MonkeyBowl extends Activity {

	private CCGLSurfaceView	mGLSurfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
											    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mGLSurfaceView = new CCGLSurfaceView(this);
		setContentView(mGLSurfaceView);
		loadMusic();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Coming back to the app, the director still runs this activity's view: the game goes on
		// where it was.
		if (CCDirector.sharedDirector().getOpenGLView() == mGLSurfaceView)
			return;
		
		setScaleVaue();
		
		// Loaded before the run counter is tested, so a value kept from an earlier run decides the
		// lock set-up below.
		Global.loadUserInfo();

		// On the first run (counter 0) all 14 levels are locked. Level 0 is unlocked on every run,
		// and then the run counter goes up.
		if( Global.g_nGameNum == 0) {
			for( int i=0; i<14; i++ )
				Global.g_fLevelLockFlag[i] = true;
		}
		Global.g_fLevelLockFlag[0] = false;

		Global.g_nGameNum ++;

		// The view must be attached before runWithScene so the director has a surface to draw the
		// main menu on.
		CCDirector.sharedDirector().attachInView(mGLSurfaceView);
		
		CCScene scene = CCScene.node();
		scene.addChild(new MainScene());
	    CCDirector.sharedDirector().runWithScene(scene); 
	}

	private void loadMusic(){
		// One player per sound, kept in Global. Every scene checks these for null before it plays
		// one.
		Global.gameViewMusic = MediaPlayer.create(this, R.raw.game_main_music);
		Global.backgroundMusic = MediaPlayer.create(this, R.raw.main_music);
		Global.optionMusic = MediaPlayer.create(this, R.raw.option_music);
		Global.buttonMusic = MediaPlayer.create(this, R.raw.button);
		Global.monkeyDieMusic1 = MediaPlayer.create(this, R.raw.monkey_die_1);
		Global.bananaFallMusic = MediaPlayer.create(this, R.raw.fall);
		Global.bananaFireMusic = MediaPlayer.create(this, R.raw.fire);
	}
	
	@Override
	protected void onDestroy() {
		// Each player is stopped, released and set to null. The null checks elsewhere then skip it
		// instead of touching a released player.
		if(Global.backgroundMusic != null){
			Global.backgroundMusic.stop();
			Global.backgroundMusic.release();
			Global.backgroundMusic = null;
		}

		if(Global.optionMusic != null){
			Global.optionMusic.stop();
			Global.optionMusic.release();
			Global.optionMusic = null;
		}
		
		if(Global.gameViewMusic != null){
			Global.gameViewMusic.stop();
			Global.gameViewMusic.release();
			Global.gameViewMusic = null;
		}

		if(Global.buttonMusic != null){
			Global.buttonMusic.stop();
			Global.buttonMusic.release();
			Global.buttonMusic = null;
		}

		if(Global.monkeyDieMusic1 != null){
			Global.monkeyDieMusic1.stop();
			Global.monkeyDieMusic1.release();
			Global.monkeyDieMusic1 = null;
		}

		if(Global.bananaFallMusic != null){
			Global.bananaFallMusic.stop();
			Global.bananaFallMusic.release();
			Global.bananaFallMusic = null;
		}

		if(Global.bananaFireMusic != null){
			Global.bananaFireMusic.stop();
			Global.bananaFireMusic.release();
			Global.bananaFireMusic = null;
		}
		
		
		super.onDestroy();
		CCDirector.sharedDirector().end();
		CCTextureCache.sharedTextureCache().removeAllTextures();
	}

	@Override
	protected void onPause() {
		
		// Only the three music tracks are paused here; the short effects are left alone.
		if(Global.backgroundMusic != null){
			if(Global.backgroundMusic.isPlaying()){
				Global.backgroundMusic.pause();
			}
		}
		if(Global.optionMusic != null){
			if(Global.optionMusic.isPlaying()){
				Global.optionMusic.pause();
			}
		}
		if(Global.gameViewMusic != null){
			if(Global.gameViewMusic.isPlaying()){
				Global.gameViewMusic.pause();
			}
		}
				
		super.onPause();
		// here add cocos-2d specific code (pausing)
		CCDirector.sharedDirector().pause();
		// Textures are dropped on pause, and each scene built later loads the images it uses
		// again.
		CCTextureCache.sharedTextureCache().removeAllTextures();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// here add cocos-2d specific code (resuming)
		CCDirector.sharedDirector().onResume();
	}

	/**
	 * Derives every screen-size factor from the display in pixels. scaled_* compare it to 320x480
	 * and g_r* to 768x1024. For example, a 768x1024 display gives g_rX = g_rY = 1, so
	 * INIT_MONKEY_POS_Y is 750 and MONKEY_FINAL_SCALE is 1.4.
	 */
	private void setScaleVaue(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Global.camera_width = dm.widthPixels;
		Global.camera_height = dm.heightPixels;

		Global.scaled_width = Global.camera_width / 320;
		Global.scaled_height = Global.camera_height / 480;

		Global.g_rX = Global.camera_width / 768.0f;
		Global.g_rY = Global.camera_height / 1024.0f;
		
		Global.INIT_MONKEY_POS_Y	= 750.0f*Global.g_rY;
		Global.FINAL_MONKEY_POS_Y = 150.0f*Global.g_rY;
		Global.MIN_MONKEY_POS_X	= 50.0f*Global.g_rX;
		Global.MAX_MONKEY_POS_X	= 720.0f*Global.g_rX;
		Global.MONKEY_SPEED		= 1.0f * Global.g_rY;
		Global.MONKEY_INIT_SCALE	= 0.6f * Global.g_rY;
		Global.MONKEY_FINAL_SCALE	= 1.4f * Global.g_rY;
	}
}
