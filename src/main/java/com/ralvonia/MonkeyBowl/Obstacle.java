/*
 * Wraps one obstacle sprite chosen by a type number from 0 to 3 and places it in a GameScene.
 * putObstacleWithPos sets its scale, keeps the base y in m_fPosY and adds it at a chosen z-order.
 * release takes it out again.
 */
package com.ralvonia.MonkeyBowl;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class Obstacle {

	public	CCSprite	m_pObSprite;

	public	CGPoint	m_posit;
	public	float	m_fPosY;

	private	int		m_nType;
	private 	CGSize	m_winSize;
	private	float	m_fObHigh;

	private	boolean m_bMonkeyIsHidding;

	private	GameScene m_pGameScene;
	public Obstacle(GameScene pScene, int nType)
	{
		m_pGameScene = pScene;
		m_nType = nType;
		m_winSize = CCDirector.sharedDirector().winSize();

		// Only types 0 to 3 choose a sprite, and the line after the switch reads that sprite, so
		// the constructor needs one of them.
		switch (m_nType)
		{
		case 0:
				m_pObSprite = CCSprite.sprite("gfx/obstacle_box01.png");
				break;
		case 1:
         m_pObSprite = CCSprite.sprite("gfx/obstacle_box02.png");
				break;
		case 2:	// trees
         m_pObSprite = CCSprite.sprite("gfx/obstacle_tree.png");
				break;
	    case 3: // stone
			m_pObSprite = CCSprite.sprite("gfx/stone.png");
				break;
		}
		m_bMonkeyIsHidding = false;

		// texture height of the obstacle
		m_fObHigh = m_pObSprite.getTextureRect().size.height;
	}
	public void putObstacleWithPos(CGPoint posit, float fScaleX, float fScaleY, int nSequence)
	{
		m_posit = posit;
		m_pObSprite.setScaleX(fScaleX);
		m_pObSprite.setScaleY(fScaleY);

		m_fPosY = posit.y;
		// The sprite is drawn raised by two thirds of its scaled texture height while m_fPosY
		// keeps the base y. For example, height 90 and scaleY 1 put it 60 units above posit.y.
		m_pObSprite.setPosition(posit.x, posit.y + m_fObHigh * fScaleY / 1.5f);
		
		// nSequence becomes the child's z-order in the game scene.
		m_pGameScene.addChild(m_pObSprite, nSequence);
	}

	public void release()
	{
		if(m_pObSprite != null)
		{
			// Takes the sprite off the scene and drops its texture from the shared cache.
			m_pGameScene.removeChild(m_pObSprite, true);
			CCTexture2D tex = m_pObSprite.getTexture();
			CCTextureCache.sharedTextureCache().removeTexture(tex);
			m_pObSprite.removeFromParentAndCleanup(true);
			try {
				super.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

};
