/*
 * Moves one thrown stone in a straight line from a start point to a random x at y 0. It grows from
 * 5% scale to about full size on the way. The constructor adds the sprite to the GameScene at z
 * 500 and works out a fixed per-step velocity and scale growth. The caller then calls moveStone
 * once per step and release to remove it.
 */
package com.ralvonia.MonkeyBowl;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class Stone {

	public CCSprite	m_pStoneSprite;
	private CGPoint	m_startPoint;
	private CGPoint	m_lastPoint;
	
	private float	m_fSpeed;
	private float	m_fScaleCoe;
	private float	m_fSpeedX;
	private float	m_fSpeedY;
	 
	private GameScene m_pGameScene;
	private CGSize	m_winSize;
	
	//	constructor
	public Stone(GameScene scene, CGPoint startPoint){
		m_pGameScene = scene;
		m_startPoint = startPoint;
		m_winSize = CCDirector.sharedDirector().winSize();

		m_pStoneSprite = CCSprite.sprite("gfx/monkey_stone.png");
		m_pStoneSprite.setScaleX(0.05f * Global.scaled_width);
		m_pStoneSprite.setScaleY(0.05f * Global.scaled_height);
		m_pStoneSprite.setPosition(startPoint.x, startPoint.y);
		
		m_pGameScene.addChild(m_pStoneSprite, 500);
		
		// random landing x across the screen width
		float tmpLastX = (float)(Math.random() * (int)m_winSize.width);
		m_lastPoint = CGPoint.ccp(tmpLastX, 0);
		
		float dist = getDistWithPoint(m_startPoint, m_lastPoint);
		m_fSpeed = 20.0f * Global.scaled_width;
		
		// Scale growth per step, spread over dist/speed steps, so the extra 0.95 is reached at the
		// landing point. For example, a start of (160, 300) with scale factor 1 gives dist 300 and
		// speed 20. That makes 15 steps, about 0.063 per step, a speedY of -20 and a speedX of 0.
		m_fScaleCoe = 0.95f / (dist / m_fSpeed);
		
		m_fSpeedX	=	m_fSpeed * (m_lastPoint.x - m_startPoint.x) / dist;
		m_fSpeedY	=	m_fSpeed * (m_lastPoint.y - m_startPoint.y) / dist;

		// When the start is already the landing point, the stone is given zero velocity and does
		// not move.
		if(dist == 0){
			m_fSpeedX = 0;
			m_fSpeedY = 0;
		}
	}
	
	public void moveStone(){
		float tmpX = m_pStoneSprite.getPosition().x + m_fSpeedX;
		float tmpY = m_pStoneSprite.getPosition().y + m_fSpeedY;
		
		m_pStoneSprite.setPosition(tmpX, tmpY);
		// Growth is multiplied by the screen scale, just as the starting 0.05 was, so the size
		// stays in proportion on any display.
		m_pStoneSprite.setScaleX(m_pStoneSprite.getScaleX() + m_fScaleCoe * Global.scaled_width);
		m_pStoneSprite.setScaleY(m_pStoneSprite.getScaleY() + m_fScaleCoe * Global.scaled_height);
	}
	
	/**
	 * Removes the stone from the scene and its texture from the shared cache; when there is no
	 * sprite it does nothing.
	 */
	public void release()
	{
		if(m_pStoneSprite != null)
		{
			m_pGameScene.removeChild(m_pStoneSprite, true);
			CCTexture2D tex = m_pStoneSprite.getTexture();
			CCTextureCache.sharedTextureCache().removeTexture(tex);
			m_pStoneSprite.removeFromParentAndCleanup(true);
		}
	}
	
	public float getDistWithPoint(CGPoint point1, CGPoint point2){
		// Euclidean distance: the square root of dx squared plus dy squared.
		return (float)(Math.pow((Math.pow((point1.x - point2.x), 2.0) + Math.pow((point1.y - point2.y), 2.0)), 0.5));
	}
}
