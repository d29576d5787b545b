/*
 * Options layer with two check marks for music and sound and a back button. The check marks show
 * Global.g_nMusicFlag and g_nSoundFlag. ccTouchesBegan hit-tests a touch against each check sprite
 * and calls onMusic or onSound, which flip the matching flag, the mark and the audio. onBack
 * pauses the option track and rebuilds MainScene, which reads the music flag again.
 */
package com.ralvonia.MonkeyBowl;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class OptionScene extends CCLayer {
	
	private	CCSprite m_pMusicCheck;
	private	CCSprite m_pSoundCheck;
	private	CGSize	m_winSize;
	
	//	constructor
	public OptionScene() {
		playSound();
		
		m_winSize = CCDirector.sharedDirector().winSize(); 
	
		CCSprite bgSprite = CCSprite.sprite("gfx/option_back.png");
		bgSprite.setScaleX(Global.scaled_width);
		bgSprite.setScaleY(Global.scaled_height);
		bgSprite.setPosition(CGPoint.ccp(m_winSize.width/2, m_winSize.height/2));
		addChild(bgSprite, 0);
		
		m_pMusicCheck = CCSprite.sprite("gfx/check.png");
		m_pMusicCheck.setScaleX(Global.scaled_width);
		m_pMusicCheck.setScaleY(Global.scaled_height);
		m_pMusicCheck.setPosition(CGPoint.ccp(m_winSize.width * 0.7f, m_winSize.height * 0.56f));
		// The flag is read once here. From then on onMusic keeps the mark's visibility in step
		// with it.
		if(Global.g_nMusicFlag == 0)
		{
			m_pMusicCheck.setVisible(false);
		}
		addChild(m_pMusicCheck, 1);

		m_pSoundCheck = CCSprite.sprite("gfx/check.png");
		m_pSoundCheck.setScaleX(Global.scaled_width);
		m_pSoundCheck.setScaleY(Global.scaled_height);
		m_pSoundCheck.setPosition(CGPoint.ccp(m_winSize.width * 0.7f, m_winSize.height * 0.42f));
		if(Global.g_nSoundFlag == 0)
		{
			m_pSoundCheck.setVisible(false);
		}
		addChild(m_pSoundCheck, 1);
		
		CCMenuItemImage backItem = CCMenuItemImage.item("gfx/BT_back_01.png", "gfx/BT_back_02.png",
											this, "onBack");
		backItem.setPosition(CGPoint.ccp(m_winSize.width * 0.78f, m_winSize.height * 0.08f));
		backItem.setScaleX(Global.scaled_width);
		backItem.setScaleY(Global.scaled_height);
		
		CCMenu mainMenu = CCMenu.menu(backItem);
		mainMenu.setPosition(CGPoint.zero());
		
		addChild(mainMenu, 1);

		setIsTouchEnabled(true);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		CGPoint location = CGPoint.ccp(event.getX(), event.getY());
		// convertToGL gives a bottom-left origin, and the y is flipped back below to top-left to
		// match the rects from getRectOfSprite.
		location = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(location.x, location.y));

		// The else-if means one touch toggles at most one setting, and music is tested first.
		if(CGRect.containsPoint(getRectOfSprite(m_pMusicCheck), 
									 	  CGPoint.ccp(location.x, m_winSize.height - location.y))){
			//	music
			onMusic();
		}else if(CGRect.containsPoint(getRectOfSprite(m_pSoundCheck),
									     CGPoint.ccp(location.x, m_winSize.height - location.y))){
			//	sound
			onSound();
		}
		return true;
	}

	private void onMusic(){
		// The click plays before the toggle, so turning music on or off is heard only when sound
		// is on.
		if (Global.g_nSoundFlag == 1) {
			if (Global.buttonMusic != null) {
				Global.buttonMusic.start();
			}
		}
		
		if(Global.g_nMusicFlag == 1){
			Global.g_nMusicFlag = 0;
			m_pMusicCheck.setVisible(false);
			if (Global.optionMusic != null) {
				if (Global.optionMusic.isPlaying()) {
					Global.optionMusic.pause();
				}
			}
		} else{
			Global.g_nMusicFlag = 1;
			m_pMusicCheck.setVisible(true);
			if (Global.optionMusic != null) {
				Global.optionMusic.start();
				Global.optionMusic.setLooping(true);
			}
		}
	}
	
	private void onSound(){
		if (Global.g_nSoundFlag == 1) {
			// Turning sound off is silent; turning it on plays the click after the flag is set, as
			// feedback.
			Global.g_nSoundFlag = 0;
			m_pSoundCheck.setVisible(false);
		} else {
			Global.g_nSoundFlag = 1;
			m_pSoundCheck.setVisible(true);
			if (Global.buttonMusic != null) {
				Global.buttonMusic.start();
			}
		}
	}
	
	public void onBack(Object sender){
		if (Global.g_nSoundFlag == 1) {
			if (Global.buttonMusic != null) {
				Global.buttonMusic.start();
			}
		}

		if (Global.optionMusic != null) {
			if (Global.optionMusic.isPlaying()) {
				Global.optionMusic.pause();
			}
		}

		
		// The cache is emptied before MainScene is built, so the menu's images load again;
		// MainScene also restarts its music if the flag is 1.
		CCTextureCache.sharedTextureCache().removeAllTextures();

		CCScene scene = CCScene.node();
		scene.addChild(new MainScene(), -1);
		CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, scene));
	}

	/**
	 * Returns the sprite's scaled bounds in top-left-origin coordinates, flipping y against
	 * 480*scaled_height. For example, a 40x40 texture at scale 1 and position (224, 268.8) on a
	 * 320x480 screen gives x 204, y 191.2, width 40 and height 40.
	 */
	private CGRect getRectOfSprite(CCSprite aSprite){
		return CGRect.make(aSprite.getPosition().x - (aSprite.getTextureRect().size.width * aSprite.getScaleX())/2,
											  480*Global.scaled_height - aSprite.getPosition().y - (aSprite.getTextureRect().size.height * aSprite.getScaleY())/2, 
											  aSprite.getTextureRect().size.width * aSprite.getScaleX(), 
											  aSprite.getTextureRect().size.height* aSprite.getScaleY());
	} 
	
	private void playSound(){
		if(Global.optionMusic != null){
			if(Global.g_nMusicFlag == 1){
				Global.optionMusic.start();
				Global.optionMusic.setLooping(true);
			}
		}
	}
	
}
