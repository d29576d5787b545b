/*
 * Builds the end-of-level screen, whose background, title and first button depend on
 * Global.g_bIsWin; it also shows the level as two numbers and starts the option music. The
 * next/retry button reloads play through LoadingScene, advancing Global.g_nGameLevel only after a
 * win. The home button goes to LevelScene. Both buttons play the button sound when sound is on and
 * swap scenes through Global.newScene(0.5f, ...).
 */
package com.ralvonia.MonkeyBowl;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class EvalScene extends CCLayer{
	
	private CGSize m_winSize;

	private CCMenuItemImage m_pHomeSprite;
	private CCMenuItemImage m_pNextSprite;
	private CCSprite m_pItemBox;
	private CCLabel m_pLevelLabel;
	private CCMenu m_pMenu;
	private CCSprite m_pLabelSprite;
	public EvalScene()
	{
		loadSound();
		m_winSize = CCDirector.sharedDirector().winSize();

		CCSprite backSp = null;
		if(Global.g_bIsWin == true)
		{
			backSp = CCSprite.sprite("gfx/end_back.png");
		}
		else
		{
			backSp = CCSprite.sprite("gfx/end_back_fail.png");
		}
		backSp.setScaleX(Global.scaled_width);
		backSp.setScaleY(Global.scaled_height);
		backSp.setPosition(m_winSize.width/2, m_winSize.height/2);
		this.addChild(backSp, 0);

		m_pItemBox = CCSprite.sprite("gfx/toolback.png");
		m_pItemBox.setScaleX(Global.scaled_width);
		m_pItemBox.setScaleY(Global.scaled_height);
		m_pItemBox.setPosition(m_winSize.width/2, m_winSize.height*0.47f);
		this.addChild(m_pItemBox, 0);
		
		CCSprite pLabelSp = CCSprite.sprite("gfx/level_text.png");
		pLabelSp.setScaleX(Global.scaled_width);
		pLabelSp.setScaleY(Global.scaled_height);
		pLabelSp.setPosition(m_winSize.width*0.4f, m_winSize.height*0.62f);
		this.addChild(pLabelSp, 1);
		// g_nGameLevel is 1-based and grouped in threes: level 5 gives (4/3)+1 = 2 and (4%3)+1 =
		// 2, shown as "2-2", and level 7 shows "3-1".
		m_pLevelLabel = CCLabel.makeLabel(String.format("%d-%d",((Global.g_nGameLevel-1)/3)+1,((Global.g_nGameLevel-1)%3)+1), "Marker Felt", 30);
		m_pLevelLabel.setScaleX(Global.scaled_width);
		m_pLevelLabel.setScaleY(Global.scaled_height);
		m_pLevelLabel.setPosition(m_winSize.width*0.6f, m_winSize.height*0.62f);
		m_pLevelLabel.setColor(new ccColor3B(255,255,0));
		this.addChild(m_pLevelLabel, 1);
		
		
		if(Global.g_bIsWin)
		{
			m_pLabelSprite = CCSprite.sprite("gfx/complete.png");
			// Both button variants call onNext, which checks g_bIsWin again, so after a failure
			// the same level number is loaded again.
			m_pNextSprite = CCMenuItemImage.item("gfx/next_level_botton_01.png", "gfx/next_level_botton_02.png", this, "onNext");
		}
		else
		{
			m_pLabelSprite = CCSprite.sprite("gfx/failed.png");
			m_pNextSprite = CCMenuItemImage.item("gfx/retry_level_botton_01.png", "gfx/retry_level_botton_02.png", this, "onNext");
		}
		
		
		m_pLabelSprite.setScaleX(Global.scaled_width);
		m_pLabelSprite.setScaleY(Global.scaled_height);
		m_pLabelSprite.setPosition(m_winSize.width/2, m_winSize.height*0.8f);
		this.addChild(m_pLabelSprite, 1);
		m_pNextSprite.setPosition(m_winSize.width/2,m_winSize.height*0.52f);
		m_pNextSprite.setScaleX(Global.scaled_width);
		m_pNextSprite.setScaleY(Global.scaled_height);
		
		m_pHomeSprite = CCMenuItemImage.item("gfx/home_01.png", "gfx/home_02.png", this, "onMain");
		m_pHomeSprite.setPosition(m_winSize.width/2,m_winSize.height*0.372f);
		m_pHomeSprite.setScaleX(Global.scaled_width);
		m_pHomeSprite.setScaleY(Global.scaled_height);
		// The menu sits at the origin so the item positions set above count in window coordinates.
		m_pMenu = CCMenu.menu(m_pNextSprite, m_pHomeSprite); 
		m_pMenu.setPosition(0, 0);    
		this.addChild(m_pMenu, 1);
		
		setIsTouchEnabled(true);
	}
	
	/**
	 * Found by the menu item through the selector name passed as a string in the constructor, so
	 * renaming this method requires changing that string too.
	 */
	public void onNext(Object sender)
	{
		
		
		if(Global.g_nSoundFlag == 1)
		{
			if(Global.buttonMusic != null)
			{
				Global.buttonMusic.start();
			}
		}
		if(Global.g_bIsWin == true)
		{
			// Only a win advances the level; after a loss the same level is loaded again.
			Global.g_nGameLevel++;
		}
		CCScene pScene = CCScene.node();
		pScene.addChild(new LoadingScene(), -1);
		CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, pScene));
	}
	
	/**
	 * Returns to LevelScene without changing Global.g_nGameLevel.
	 */
	public void onMain(Object sender)
	{
		if(Global.g_nSoundFlag == 1)
		{
			if(Global.buttonMusic != null)
			{
				Global.buttonMusic.start();
			}
		}
		CCScene pScene = CCScene.node();
		pScene.addChild(new LevelScene(), -1);
		CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, pScene));
	}

	/**
	 * Starts the option music looping, and only when the player exists and the music flag is 1.
	 */
	private void loadSound() {
		
		if (Global.optionMusic!=null) 
		{
			if(Global.g_nMusicFlag == 1)
			{
				 Global.optionMusic.start();
		  		 Global.optionMusic.setLooping(true);
			}
  		
		}
		
	}
	
}
