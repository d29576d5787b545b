/*
 * Holds the game's process-wide static state: screen scaling factors, level and game counters,
 * sound switches, shared MediaPlayer instances and numeric state codes. Scenes read and write
 * these fields directly, so they all share one copy. newScene wraps a scene in a fade transition.
 * loadUserInfo and saveUserInfo move the game count and the per-level lock flags between these
 * fields and the "Monkey" SharedPreferences file. loadUserInfo must run before saveUserInfo,
 * because only loadUserInfo allocates the lock array.
 */
package com.ralvonia.MonkeyBowl;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.lang.reflect.Constructor;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;

public class Global {
	static enum MONKEY_TYPE
	{
		SMALL_MONKEY,
		GENERAL_MONKEY,
		SUPER_MONKEY
	};
	static enum MONKEY_STATE {
		FALL_STATE,
		FORWERD_STATE,
		SIDE_STATE,
		HIDE_STATE,
		THROW_STATE,
		DIE_STATE,
		DIE_INFIRE,
		FINAL_STATE
	};
	
	public static float	MONKEY_FINAL_SCALE;
	
	public static float	INIT_MONKEY_POS_Y;
	public static float	FINAL_MONKEY_POS_Y;
	public static float	MONKEY_INIT_SCALE;
	
	public static float MONKEY_SPEED;
	public static float	MIN_MONKEY_POS_X;
	public static float	MAX_MONKEY_POS_X;
	
	/**
	 * Scenes multiply these into sprite X and Y scales, so 1.0 leaves images at their native size.
	 */
	public static float	scaled_width = 1.0f;
	public static float	scaled_height = 1.0f;
	
	public static float camera_width = 480.0f;
	public static float camera_height = 320.0f;

	public static float	g_rY = 1.0f;
	public static float	g_rX = 1.0f;
	
	public static int		g_nGameLevel = 0;
	
	public static int		g_nGameNum = 0;
	
	/**
	 * Button sounds play only while this equals 1; g_nMusicFlag gates background music the same
	 * way.
	 */
	public static int		g_nSoundFlag = 1;
	
	/**
	 * Stays null until loadUserInfo allocates it with 14 entries, one per level.
	 */
	public static boolean [] g_fLevelLockFlag;
	public static boolean 	g_bIsComplate = false;
	
	/**
	 * Holds fourteen entries, matching the 14 level lock flags; for example, index 0 gives 1 and
	 * index 13 gives 8.
	 */
	public static int		g_nObstacleNumOfLevel[] =
		{1, 3, 4, 5, 5, 5, 6, 6, 6, 6, 6, 6, 7, 8};	
	
	public static MediaPlayer backgroundMusic;
	public static MediaPlayer buttonMusic;
	public static MediaPlayer optionMusic;
	public static MediaPlayer bananaFireMusic;
	public static MediaPlayer bananaFallMusic;
	public static MediaPlayer monkeyDieMusic1;

	public static MediaPlayer gameViewMusic;	
	
	public static int			g_nMusicFlag = 1;
	
	public static int			LOADING_STATE = 0;
	public static int			STANDING_STATE = 1;
	public static int			MOVING_STATE = 2;
	public static int			COLLIDING_WITH_OBS_STATE = 3;
	public static int			COLLIDING_WITH_MON_STATE = 4;
	public static int			FALLED_STATE = 5;
	public static int			FIRE_STATE = 6;
	public static int			DESTROY_STATE = 7;
	public static final int		PLAY_STATE = 3;
	
	public static boolean		g_bIsWin = false;
	
	
	
	/**
	 * Returns a fade transition lasting t seconds into scene s, or null if construction throws.
	 */
	public static CCTransitionScene	newScene(float t, CCScene s)
	{
		CCTransitionScene pScene = null;
		
		try {
			// The fade transition is built reflectively. Its constructor takes any CCScene, so it is
			// looked up by that type. A construction failure is caught and yields null.
			Constructor<?> ctor = CCFadeTransition.class.getConstructor(float.class, CCScene.class);
			pScene = (CCTransitionScene) ctor.newInstance(t, s);

		} catch (Exception e) {
		}
		return pScene;
		
	}
	
	
	public static void		loadUserInfo()
	{
		//recover userinfo
	    SharedPreferences preferences = CCDirector.sharedDirector().getActivity().getSharedPreferences("Monkey", CCDirector.sharedDirector().getActivity().MODE_PRIVATE);
	    String strLockFlag;
	    
	    // A missing key reads as 0, so a first run starts with no games counted.
	    g_nGameNum = preferences.getInt("GameNum", 0);
	 
	    // Each load replaces any earlier array; keys run from "LevelLockFlag0" to
	    // "LevelLockFlag13", and a key that was never saved reads as true.
	    g_fLevelLockFlag = new boolean[14];
	    
	    for(int i= 0; i < 14; i++)
	    {
	    	strLockFlag = String.format("LevelLockFlag%d", i);
	    	g_fLevelLockFlag[i] = preferences.getBoolean(strLockFlag, true);
	    }
	    
	}
	
	public static void		saveUserInfo()
	{
		//save userinfo
		SharedPreferences preferences = CCDirector.sharedDirector().getActivity().getSharedPreferences("Monkey", CCDirector.sharedDirector().getActivity().MODE_PRIVATE);
		// Uses the same file name and keys as loadUserInfo, so a later load restores exactly these
		// values.
		SharedPreferences.Editor et = preferences.edit();
	    String strLockFlag;
		
	    et.putInt("GameNum", g_nGameNum);
	    
	    // Throws if g_fLevelLockFlag is still null or shorter than 14 entries.
	    for(int i= 0; i < 14; i++)
	    {
	    	strLockFlag = String.format("LevelLockFlag%d", i);
	    	et.putBoolean(strLockFlag, g_fLevelLockFlag[i]);
	    }
	     // commit writes synchronously before returning.
	     et.commit(); 
	}
}
