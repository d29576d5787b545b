/*
 * Shows a two-page help screen over a scaled background, with menu buttons to flip between the
 * pages and to return to the main menu. The constructor starts the background music, builds both
 * page sprites and the three buttons, and hides page two and the previous button. onNext and
 * onPrev swap visibility so that exactly one page and one arrow show at a time. onMain pauses the
 * music and replaces the running scene with a new MainScene through Global.newScene. All scaling
 * and sound switches come from Global's static fields.
 */
package com.ralvonia.MonkeyBowl;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class HelpScene extends CCLayer 
{

	private CCSprite		m_pHelp1;
	private CCSprite		m_pHelp2;
	private CCMenuItemImage	m_pNextSprite;
	private CCMenuItemImage	m_pPrevSprite;
	private CCMenuItemImage	m_pHomeSprite;
	private CCMenu			m_pMenu;
	
	private CGSize m_winSize;
	
	public HelpScene()  
	{
		// Runs before any sprite is built, so the music starts as soon as the layer is created.
		playSound();
		m_winSize = CCDirector.sharedDirector().winSize();
		CCSprite bgSprite = CCSprite.sprite("gfx/help_back.png");
		bgSprite.setScaleX(Global.scaled_width);
		bgSprite.setScaleY(Global.scaled_height);
		bgSprite.setPosition(m_winSize.width/2, m_winSize.height/2);
		addChild(bgSprite, 0);
		
		m_pHelp1 = CCSprite.sprite("gfx/P_001.png");
		m_pHelp1.setScaleX(Global.scaled_width);
		m_pHelp1.setScaleY(Global.scaled_height);
		// Dividing by 1.8 sets the page a little above center: on a 320-pixel-high window it sits
		// at about 177.8 instead of 160.
		m_pHelp1.setPosition(m_winSize.width/2, m_winSize.height/1.8f);
		addChild(m_pHelp1, 1);
		
		
		m_pHelp2 = CCSprite.sprite("gfx/P_002.png");
		m_pHelp2.setScaleX(Global.scaled_width);
		m_pHelp2.setScaleY(Global.scaled_height);
		m_pHelp2.setPosition(m_winSize.width/2, m_winSize.height/1.8f);
		// Page two starts hidden, and only onNext reveals it.
		m_pHelp2.setVisible(false);
		addChild(m_pHelp2, 1);
		
		m_pNextSprite = CCMenuItemImage.item("gfx/help_BT001.png", "gfx/help_BT001.png",this,"onNext");

		// Sits at 90% of the width and half the height; the previous button mirrors it at 10%.
		m_pNextSprite.setPosition( m_winSize.width * 9/10, m_winSize.height * 0.5f );
		m_pNextSprite.setScaleX(Global.scaled_width);
		m_pNextSprite.setScaleY(Global.scaled_height);
		
		m_pPrevSprite = CCMenuItemImage.item("gfx/help_BT002.png", "gfx/help_BT002.png", this, "onPrev");

		m_pPrevSprite.setPosition( m_winSize.width / 10, m_winSize.height * 0.5f );
		m_pPrevSprite.setScaleX(Global.scaled_width);
		m_pPrevSprite.setScaleY(Global.scaled_height);
		m_pPrevSprite.setVisible(false);
		
		m_pHomeSprite = CCMenuItemImage.item("gfx/BT_back_01.png", "gfx/BT_back_02.png",this, "onMain");
		// On a 480 by 320 window this places the home button at about 374.4, 25.6, near the bottom
		// right.
		m_pHomeSprite.setPosition( m_winSize.width * 0.78f, m_winSize.height * 0.08f );
		m_pHomeSprite.setScaleX(Global.scaled_width);
		m_pHomeSprite.setScaleY(Global.scaled_height);
		
		m_pMenu = CCMenu.menu(m_pNextSprite, m_pPrevSprite, m_pHomeSprite);
		
		// Placing the menu at the origin makes each item land at the window position set above.
		m_pMenu.setPosition(0, 0);
		addChild(m_pMenu, 1);
		setIsTouchEnabled(true);
	}
	
	
	private void dealloc()
	{
		if(Global.backgroundMusic != null)
		{
			Global.backgroundMusic.stop();
			Global.backgroundMusic.release();
			Global.backgroundMusic = null;
		}
		
		if(Global.buttonMusic != null)
		{
			Global.buttonMusic.stop();
			Global.buttonMusic.release();
			Global.buttonMusic = null;
		}
	}


	public void onNext(Object sender)
	{
		if(Global.g_nSoundFlag == 1 && Global.buttonMusic != null)
		{
			Global.buttonMusic.start();
		}
		
		// Mirrors onPrev: after this, only page two and the previous arrow are visible.
		m_pHelp1.setVisible(false);
		m_pHelp2.setVisible(true);
		m_pNextSprite.setVisible(false);
		m_pPrevSprite.setVisible(true);
	}
	
	public void onPrev(Object sender)
	{
		
		if(Global.g_nSoundFlag == 1 && Global.buttonMusic != null)
		{
			Global.buttonMusic.start();
		}
		
		m_pHelp1.setVisible(true);
		m_pHelp2.setVisible(false);
		m_pNextSprite.setVisible(true);
		m_pPrevSprite.setVisible(false);
	}
	public void onMain(Object sender)
	{
		if(Global.g_nSoundFlag == 1 && Global.buttonMusic != null)
		{
			Global.buttonMusic.start();
		}
		
		// Pauses rather than stops, leaving the shared player allocated so a later scene can start
		// it again.
		if(Global.backgroundMusic != null && Global.backgroundMusic.isPlaying())
		{
			Global.backgroundMusic.pause();
		}
		
		CCScene pScene = CCScene.node();
		MainScene layer = new MainScene();
		// The negative z-order puts the layer below any later children of the new scene.
		pScene.addChild(layer, -1);
		CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, pScene));
	}
	private void playSound()
	{
		if(Global.backgroundMusic != null && Global.g_nMusicFlag == 1)
		{
			Global.backgroundMusic.start();
			Global.backgroundMusic.setLooping(true);
		}
	}
}
