/*
 * Builds the main menu layer and runs its intro animation. The constructor starts the background
 * music and places each sprite and the three buttons off screen. It then schedules onTimer, which
 * slides them into place on fixed ticks. Each button handler plays the click sound if sound is on
 * and pauses the background music. It then empties the texture cache and replaces the running
 * scene with the chosen screen. Global.g_nGameLevel is reset to 1 every time this menu is built.
 */
package com.ralvonia.MonkeyBowl;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class MainScene extends CCLayer {

	/**
	 * Tick counter for the intro; onTimer raises it once per call and starts each slide-in on a
	 * fixed value.
	 */
	int			m_nAniIdx;

	CCSprite		titleSprite;
	CCSprite		monkeySprite;

	CCMenuItemImage	playItem;
	CCMenuItemImage	optionsItem;
	CCMenuItemImage	moreItem;

	CGSize				m_winSize;

	// constructor
	public MainScene(){
		playMusic();
		m_winSize = CCDirector.sharedDirector().winSize();

		// Every sprite here is stretched by Global.scaled_width and scaled_height, so art drawn
		// for a 320x480 layout fills the window.
		CCSprite bgSprite = CCSprite.sprite("gfx/main_back.png");
		bgSprite.setScaleX(Global.scaled_width);
		bgSprite.setScaleY(Global.scaled_height);
		bgSprite.setPosition(CGPoint.ccp(m_winSize.width/2, m_winSize.height/2));
		addChild(bgSprite, 0);

		titleSprite = CCSprite.sprite("gfx/main_text.png");
		titleSprite.setScaleX(Global.scaled_width);
		titleSprite.setScaleY(Global.scaled_height);
		// Starts above the top edge by 400 scaled units; onTimer drops it to 82% of the height on
		// tick 40.
		titleSprite.setPosition(CGPoint.ccp(m_winSize.width/2, m_winSize.height + 400*Global.scaled_height));
		addChild(titleSprite, 0);
		
		CCSprite greenSp = CCSprite.sprite("gfx/main_green.png");
		greenSp.setScaleX(Global.scaled_width);
		greenSp.setScaleY(Global.scaled_height);
		// Pins the green art to the bottom-right corner: half its scaled width in from the right
		// edge and half its scaled height up from the bottom.
		greenSp.setPosition(CGPoint.ccp(m_winSize.width - greenSp.getTextureRect().size.width * Global.scaled_width / 2, 
										greenSp.getTextureRect().size.height * Global.scaled_height / 2));
		addChild(greenSp, 0);
		
		monkeySprite = CCSprite.sprite("gfx/main_monkey.png");
		monkeySprite.setScaleX(Global.scaled_width);
		monkeySprite.setScaleY(Global.scaled_height);
		// Starts right of and below the window; tick 1 moves it to (40%, 40%) of the window.
		monkeySprite.setPosition(CGPoint.ccp(m_winSize.width*1.2f, -400*Global.scaled_height));
		addChild(monkeySprite);

		playItem = CCMenuItemImage.item("gfx/BT_01_01.png", "gfx/BT_01_02.png",
															this, "onPlay");
		// At 1.78 times the width the buttons sit one full screen width to the right of their
		// final x of 0.78 times the width. Each keeps the same y when it slides in.
		playItem.setPosition(CGPoint.ccp(m_winSize.width * 1.78f, m_winSize.height * 1.9f / 5));
		playItem.setScaleX(Global.scaled_width);
		playItem.setScaleY(Global.scaled_height);
		
		optionsItem = CCMenuItemImage.item("gfx/BT_02_01.png", "gfx/BT_02_02.png",
															this, "onOptions");
		optionsItem.setPosition(CGPoint.ccp(m_winSize.width * 1.78f, m_winSize.height * 1.2f / 5));
		optionsItem.setScaleX(Global.scaled_width);
		optionsItem.setScaleY(Global.scaled_height);

		moreItem = CCMenuItemImage.item("gfx/BT_04_01.png", "gfx/BT_04_02.png",
													this, "onMore");
		moreItem.setPosition(CGPoint.ccp(m_winSize.width * 1.78f, m_winSize.height * 0.5f / 5));
		moreItem.setScaleX(Global.scaled_width);
		moreItem.setScaleY(Global.scaled_height);

		
		CCMenu mainMenu = CCMenu.menu(playItem, optionsItem, moreItem);
		// The menu sits at the origin, so each item's position is given in window coordinates.
		mainMenu.setPosition(CGPoint.zero());
		
		addChild(mainMenu, 1);

		// Runs about 60 times a second, so tick 40 comes about 0.67 s after the start and tick 96
		// about 1.6 s after it.
		schedule("onTimer", 1.0f/60);
		setIsTouchEnabled(true);
		// Any later level choice starts again from level 1 whenever the main menu is shown.
		Global.g_nGameLevel = 1;
	}

	/**
	 * Pauses the background music but doesn't release it, because other scenes start it again. The
	 * button's click, started just before, plays on.
	 */
	private void dealloc()
	{
		if(Global.backgroundMusic != null)
		{
			if(Global.backgroundMusic.isPlaying())	Global.backgroundMusic.pause();
		}
	}
	
	public void onTimer(float dt){
		
		m_nAniIdx ++;
		// Each step fires on exactly one tick value, so each 0.3 s move starts only once. The
		// title and the three buttons follow at 5-tick gaps.
		if(m_nAniIdx == 1){
			CCMoveTo actionMove = CCMoveTo.action(0.3f, CGPoint.ccp(m_winSize.width*0.4f, m_winSize.height*0.4f));
			monkeySprite.runAction(CCSequence.actions(actionMove));
		}
		if(m_nAniIdx == 40){
			CCMoveTo actionMove = CCMoveTo.action(0.3f, CGPoint.ccp(m_winSize.width/2, m_winSize.height*0.82f));
			titleSprite.runAction(CCSequence.actions(actionMove));
		}
		if(m_nAniIdx == 45){
			CCMoveTo actionMove = CCMoveTo.action(0.3f, CGPoint.ccp(m_winSize.width * 0.78f, m_winSize.height * 1.9f / 5));
			playItem.runAction(CCSequence.actions(actionMove));
		}
		if(m_nAniIdx == 50){
			CCMoveTo actionMove = CCMoveTo.action(0.3f, CGPoint.ccp(m_winSize.width * 0.78f, m_winSize.height * 1.2f / 5));
			optionsItem.runAction(CCSequence.actions(actionMove));
		}
		if(m_nAniIdx == 55){
			CCMoveTo actionMove = CCMoveTo.action(0.3f, CGPoint.ccp(m_winSize.width * 0.78f, m_winSize.height * 0.5f / 5));
			moreItem.runAction(CCSequence.actions(actionMove));
		}
		// Tick 96 is after every move has started, so the timer stops itself and does not run for
		// the rest of the menu's life.
		if(m_nAniIdx >= 96)	unschedule("onTimer");
	}
	
	/**
	 * Menu callback named in the constructor. It shares its steps with onOptions and onMore and
	 * differs only in the layer it builds.
	 */
	public void onPlay(Object sender) {
		if (Global.g_nSoundFlag == 1) {
			if (Global.buttonMusic != null) {
				Global.buttonMusic.start();
			}
		}

		if (Global.backgroundMusic != null) {
			if (Global.backgroundMusic.isPlaying()) {
				Global.backgroundMusic.pause();
			}
		}
	
		// The whole texture cache is emptied, so the next scene loads its own images again.
		CCTextureCache.sharedTextureCache().removeAllTextures();

		CCScene scene = CCScene.node();
		scene.addChild(new LevelScene(), -1);
		// The new scene and 0.5 go through Global.newScene to the director, which swaps out this
		// menu.
		CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, scene));

		dealloc();
	}

	public void onOptions(Object sender) {
		if (Global.g_nSoundFlag == 1) {
			if (Global.buttonMusic != null) {
				Global.buttonMusic.start();
			}
		}

		if (Global.backgroundMusic != null) {
			if (Global.backgroundMusic.isPlaying()) {
				Global.backgroundMusic.pause();
			}
		}

		CCTextureCache.sharedTextureCache().removeAllTextures();

		CCScene scene = CCScene.node();
		scene.addChild(new OptionScene(), -1);
		CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, scene));
	
		dealloc();
	}

	public void onMore(Object sender) {
		if (Global.g_nSoundFlag == 1) {
			if (Global.buttonMusic != null) {
				Global.buttonMusic.start();
			}
		}

		if (Global.backgroundMusic != null) {
			if (Global.backgroundMusic.isPlaying()) {
				Global.backgroundMusic.pause();
			}
		}

		CCTextureCache.sharedTextureCache().removeAllTextures();

		CCScene scene = CCScene.node();
		scene.addChild(new HelpScene(), -1);
		CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, scene));

		dealloc();
	}

	/**
	 * Starts the looping menu track only when the music flag is 1; with flag 0, or no player
	 * loaded, the menu stays silent.
	 */
	private void playMusic(){
		if(Global.backgroundMusic != null){
			if(Global.g_nMusicFlag ==1 ){
				Global.backgroundMusic.start();
				Global.backgroundMusic.setLooping(true);
			}
		}
	}
	
}
