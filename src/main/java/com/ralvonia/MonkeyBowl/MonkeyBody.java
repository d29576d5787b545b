/*
 * Controls one monkey enemy in the GameScene. The constructor places it in a falling pose above a
 * random x, and each call to moveMonkey advances a per-frame state machine through falling,
 * walking along a route of obstacle points, sidestepping, hiding, throwing stones, dying and
 * fading out. Its position is kept as a ground point (m_fCurPosX, m_fCurPosY) plus a height
 * m_fCurPosZ. Each tick the sprite and shadow positions are rebuilt from these, and the scale and
 * draw order come from how far Y has dropped below INIT_MONKEY_POS_Y. Texture lists, obstacles and
 * the stone list all belong to the scene, setRoute builds the path when the fall ends, and release
 * frees the sprites and their textures.
 */
package com.ralvonia.MonkeyBowl;

import android.util.Log;

import java.util.ArrayList;

import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * The public fields (type, position, state, sprite, speed, lives) can be read and changed from
 * outside between moveMonkey calls.
 */
public class MonkeyBody 
{
	/**
	 * nType chooses the frame set, speed and lives: 0 is normal speed with 1 life, 1 is double
	 * speed with 1 life, and 2 is normal speed with 3 lives. Any other value uses type 0 frames
	 * and leaves speed and lives at their default 0.
	 */
	public MonkeyBody(GameScene pLayer, final int nType)
	{
		m_pGameScene	= pLayer;
		m_nMonkeyType	= nType;
		m_winSize	= CCDirector.sharedDirector().winSize();
		
		// init monkey position and sprite
		switch (m_nMonkeyType)
		{
		case 0:
			m_pMonkeySprite	= CCSprite.sprite(m_pGameScene.m_aMonkeyFallTxt.get(0));
			m_fMonkeySpeed = MONKEY_SPEED;
			m_nLifeNum	= 1;
			break;
			
		case 1:
			m_pMonkeySprite	= CCSprite.sprite(m_pGameScene.m_aMonkeyFallTxt1.get(0));
			m_fMonkeySpeed = MONKEY_SPEED * 2;
			m_nLifeNum	= 1;
			break;
			
		case 2:
			m_pMonkeySprite	= CCSprite.sprite(m_pGameScene.m_aMonkeyFallTxt2.get(0));
			m_fMonkeySpeed = MONKEY_SPEED;
			m_nLifeNum	= 3;
			break;
			
		default:
			m_pMonkeySprite	= CCSprite.sprite(m_pGameScene.m_aMonkeyFallTxt.get(0));
			break;
		}
		
		m_pMonkeySprite.setScaleX(MONKEY_INIT_SCALE);
		m_pMonkeySprite.setScaleY(MONKEY_INIT_SCALE);

		// x is uniform in [MIN_MONKEY_POS_X, MAX_MONKEY_POS_X), with the width truncated to int;
		// at g_rX = 1 that is [50, 720). The sprite starts at the top edge of the window.
		m_initPos	= CGPoint.ccp((float)(Math.random() * (int)(MAX_MONKEY_POS_X - MIN_MONKEY_POS_X) + MIN_MONKEY_POS_X), m_winSize.height);
		m_fCurPosX	= m_initPos.x;
		m_fCurPosY	= INIT_MONKEY_POS_Y;
		// Z is the height above the ground line. With a window height of 800 and g_rY = 1 it is
		// 50, so at scaled_height 1 the fall step of 8 brings it to zero or below on the 7th tick.
		m_fCurPosZ	= m_initPos.y - m_fCurPosY;
		
		m_pMonkeySprite.setPosition(m_initPos.x, m_initPos.y);
		// Y still equals INIT_MONKEY_POS_Y here, so the draw order is 0.
		m_pGameScene.addChild(m_pMonkeySprite, (int)(m_fCurPosY - INIT_MONKEY_POS_Y));
		
		m_pMonkeyShadowSprite	= CCSprite.sprite("gfx/monkey_shadow.png");
		m_pMonkeyShadowSprite.setScaleX(MONKEY_INIT_SCALE);
		m_pMonkeyShadowSprite.setScaleY(MONKEY_INIT_SCALE);
		// The shadow sits below the ground point by a fraction of the sprite's scaled height.
		m_pMonkeyShadowSprite.setPosition(m_pMonkeySprite.getPosition().x, 
				m_fCurPosY - m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 2.4f);
		m_pGameScene.addChild(m_pMonkeyShadowSprite, (int)(m_fCurPosY - INIT_MONKEY_POS_Y));
		
		m_nMonkeyState	= Global.MONKEY_STATE.FALL_STATE;
		if(Global.g_nSoundFlag == 1 && Global.bananaFallMusic != null)
			Global.bananaFallMusic.start();
		
		m_nAniIdx	= 0;
		m_nDelayIdx	= 0;
		m_bIsDelayState	= false;
		m_nThrowNum	= 0;
		m_nSideDirect	= 0;
	}
	
	/**
	 * Rebuilds m_aTurnningPoint from scratch. Types 0 and 1 visit a random, increasing subset of
	 * the level's obstacles in list order. Every other type gets only the final point, and every
	 * route ends with one random-x point at FINAL_MONKEY_POS_Y.
	 */
	public void setRoute()
	{
		m_aTurnningPoint	= new ArrayList<CGPoint>();
		if (m_nMonkeyType == 0 || m_nMonkeyType == 1)
		{
			// select suitable routes
			CGPoint	pos;
			int idx	= 0;

			// each pick continues after the previously chosen obstacle
			for (int i = 0; i < Global.g_nObstacleNumOfLevel[Global.g_nGameLevel-1]; i = idx + 1)
			{
				// idx falls in i..N, and drawing N ends the picks. Example with N = 4 and i = 0:
				// 637.2 % 5 = 2.2, so idx is 2. The next pass starts at i = 3 and can draw only 3
				// or 4. The scene's obstacle list must hold at least N entries.
				idx	= (int)(i + (Math.random() * 1000) % (Global.g_nObstacleNumOfLevel[Global.g_nGameLevel-1] - i + 1));
				if (idx >= Global.g_nObstacleNumOfLevel[Global.g_nGameLevel-1])
					break;
				pos	= CGPoint.ccp(m_pGameScene.m_aObstacles.get(idx).m_posit.x, m_pGameScene.m_aObstacles.get(idx).m_posit.y);
				Log.e("obstacle%d","Pos====================" + pos.y);
				// The stop point is offset 4*g_rY in Y from the obstacle's own position.
				pos.y += 4 * Global.g_rY;
				
				m_aTurnningPoint.add(pos);
			}	
		}
		
		// The closing point uses the same x range as the spawn.
		m_aTurnningPoint.add(CGPoint.ccp((float)(Math.random() * (int)(MAX_MONKEY_POS_X - MIN_MONKEY_POS_X) + MIN_MONKEY_POS_X),
								 FINAL_MONKEY_POS_Y));
	}
	
	/**
	 * Runs one tick of the state machine. Most branches remove the sprite and shadow and add them
	 * again, so the new draw order takes effect. That order is INIT_MONKEY_POS_Y minus Y, so
	 * monkeys lower on screen draw over those higher up.
	 */
	public void moveMonkey()
	{
		if (m_nMonkeyState == Global.MONKEY_STATE.FALL_STATE)
		{
			m_pGameScene.removeChild(m_pMonkeySprite, true);
			m_pGameScene.removeChild(m_pMonkeyShadowSprite, true);
			
			// The monkey descends until Z reaches zero, showing the first fall frame while it is
			// in the air.
			m_fCurPosZ -= 8 * Global.scaled_height;
			if (m_fCurPosZ > 0)
			{
				switch (m_nMonkeyType)
				{
				case 0:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFallTxt.get(0));
					break;
					
				case 1:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFallTxt1.get(0));
					break;
					
				case 2:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFallTxt2.get(0));
					break;
					
				default:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFallTxt.get(0));
					break;
				}
			}
			else
			{
				// On landing Z is clamped to 0, and frames 1 and 2 play for 4 ticks each, so each
				// fall list needs at least 3 entries.
				m_fCurPosZ	= 0;
				switch (m_nMonkeyType)
				{
				case 0:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFallTxt.get(m_nAniIdx / 4 + 1));
					break;
					
				case 1:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFallTxt1.get(m_nAniIdx / 4 + 1));
					break;
					
				case 2:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFallTxt2.get(m_nAniIdx / 4 + 1));
					break;
					
				default:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFallTxt.get(m_nAniIdx / 4 + 1));
					break;
				}
				m_nAniIdx++;
			}
			m_pMonkeySprite.setScaleX(MONKEY_INIT_SCALE);
			m_pMonkeySprite.setScaleY(MONKEY_INIT_SCALE);
			// The sprite centre is raised by half its scaled height plus Z, which puts its bottom
			// at the ground point plus the height.
			m_pMonkeySprite.setPosition(m_fCurPosX, m_fCurPosY + m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 2 + m_fCurPosZ);
			m_pGameScene.addChild(m_pMonkeySprite, (int)(m_fCurPosY - INIT_MONKEY_POS_Y));
			
			m_pMonkeyShadowSprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey_shadow.png"));
			m_pMonkeyShadowSprite.setScaleX(MONKEY_INIT_SCALE);
			m_pMonkeyShadowSprite.setScaleY(MONKEY_INIT_SCALE);
			m_pMonkeyShadowSprite.setPosition(m_pMonkeySprite.getPosition().x, m_fCurPosY + 5 * Global.g_rY);
			m_pGameScene.addChild(m_pMonkeyShadowSprite, (int)(m_fCurPosY - INIT_MONKEY_POS_Y));
			
			// After 8 landing ticks, m_nAniIdx / 4 reaches 2 and the monkey starts walking. The
			// route is built here and the first point becomes the target.
			if (m_nAniIdx / 4 >= 2)	
			{
				m_nMonkeyState	= Global.MONKEY_STATE.FORWERD_STATE;
				// Z becomes the standing height that the walking branches also use.
				m_fCurPosZ		= m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 1.7f;
				m_nAniIdx		= 0;
				
				setRoute();
				m_tarPoint		= m_aTurnningPoint.get(0);				
				m_nTurnPointIdx	= 0;
			}
		}
		else if (m_nMonkeyState == Global.MONKEY_STATE.FORWERD_STATE)
		{
			m_pGameScene.removeChild(m_pMonkeySprite, true);
			m_pGameScene.removeChild(m_pMonkeyShadowSprite, true);
			switch (m_nMonkeyType)
			{
			case 0:
				m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFrontTxt.get(m_nAniIdx / 5));
				break;
				
			case 1:
				m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFrontTxt1.get(m_nAniIdx / 5));
				break;
				
			case 2:
				m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFrontTxt2.get(m_nAniIdx / 5));
				break;
				
			default:
				m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyFrontTxt.get(m_nAniIdx / 5));
				break;
			}
					
			// Straight-line distance from the ground point to the target.
			float dist	= (float)Math.pow(Math.pow(m_tarPoint.x - m_fCurPosX, 2.) + Math.pow(m_tarPoint.y - m_fCurPosY, 2.), 0.5);
			
			
			// While the target is more than five steps away, the monkey moves one speed-length
			// along the unit vector; otherwise it snaps to the target. Example with speed 1 and a
			// target 30 down and 40 right (dist 50): Y changes by -0.6 and X by +0.8.
			if (dist > 5 * m_fMonkeySpeed)
			{
				m_fCurPosY	+= m_fMonkeySpeed * (m_tarPoint.y - m_fCurPosY) / dist;
				m_fCurPosX	+= m_fMonkeySpeed * (m_tarPoint.x - m_fCurPosX) / dist;
				for (int i = 0; i < Global.g_nObstacleNumOfLevel[Global.g_nGameLevel-1]; i++)
				{
					CGPoint	tmpPos	= CGPoint.ccp(m_pGameScene.m_aObstacles.get(i).m_posit.x, m_pGameScene.m_aObstacles.get(i).m_posit.y);
					// The obstacle currently being targeted is excluded from the blocking test.
					if (tmpPos.x == m_tarPoint.x && tmpPos.y == m_tarPoint.y)
						continue;
					
					float dist1	= (float)Math.pow(Math.pow(tmpPos.x - m_fCurPosX, 2.) + 
											Math.pow(tmpPos.y - m_fCurPosY, 2.), 0.5);
						
						// An obstacle blocks the monkey when the monkey is above it by less than
						// 5*scaled_width in Y, lies within a third of the unscaled texture width
						// of it, and the obstacle is not below the target. In that case the monkey
						// sidesteps in a random direction, 0 or 1.
						if (m_fCurPosY - tmpPos.y < 5 * Global.scaled_width && m_fCurPosY > tmpPos.y && 
							dist1 < m_pMonkeySprite.getTextureRect().size.width / 3 && tmpPos.y >= m_tarPoint.y)
						{
							// go to the side state
							m_nMonkeyState = Global.MONKEY_STATE.SIDE_STATE;
							m_nAniIdx = 0;
							m_nSideDirect = (int)(Math.random() * 2);
							break;
						}
					}
			}
			else
			{
				m_fCurPosX	= m_tarPoint.x;
				m_fCurPosY	= m_tarPoint.y;
				m_nTurnPointIdx++;
				// Passing the last point starts throwing. The target stays on the last point, so
				// the end-of-delay test in the throw branch finds the monkey already at its
				// target.
				if (m_nTurnPointIdx >= m_aTurnningPoint.size())
				{
					m_nAniIdx		= 0;
					m_nMonkeyState	= Global.MONKEY_STATE.THROW_STATE;
					m_tarPoint		= m_aTurnningPoint.get(m_aTurnningPoint.size() - 1);	
				}
				else
				{
					m_tarPoint		= m_aTurnningPoint.get(m_nTurnPointIdx);
					// Reaching an intermediate obstacle makes the monkey hide there, and the next
					// point becomes its target.
					m_nMonkeyState	= Global.MONKEY_STATE.HIDE_STATE;
							// if monkey reaches obstacle one sound is played
					if(Global.g_nSoundFlag == 1 && Global.monkeyDieMusic1 != null)
							Global.monkeyDieMusic1.start();
				m_nAniIdx		= 0;		
				}
			}			
			
			// The scale grows linearly as Y drops. At g_rY = 1 and Y = 450 the fraction is 300/600
			// = 0.5, giving 0.6 + 0.5*1.4 = 1.3.
			m_fScaleCoe	= MONKEY_INIT_SCALE + (INIT_MONKEY_POS_Y - m_fCurPosY) / (INIT_MONKEY_POS_Y - FINAL_MONKEY_POS_Y) * MONKEY_FINAL_SCALE;
			
			m_pMonkeySprite.setScaleX(m_fScaleCoe);
			m_pMonkeySprite.setScaleY(m_fScaleCoe);
			// Z is the scaled sprite height divided by 1.7, so larger, nearer monkeys stand taller
			// above their ground point.
			m_fCurPosZ	= m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 1.7f;
			m_pMonkeySprite.setPosition(m_fCurPosX, m_fCurPosY + m_fCurPosZ);	
			m_pMonkeyShadowSprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey_shadow.png"));
			m_pMonkeyShadowSprite.setScaleX(m_fScaleCoe);
			m_pMonkeyShadowSprite.setScaleY(m_fScaleCoe);
			m_pMonkeyShadowSprite.setPosition(m_pMonkeySprite.getPosition().x, m_pMonkeySprite.getPosition().y - m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 2.6f);
			m_pGameScene.addChild(m_pMonkeyShadowSprite, (int)(INIT_MONKEY_POS_Y - m_fCurPosY));
			m_pGameScene.addChild(m_pMonkeySprite, (int)(INIT_MONKEY_POS_Y - m_fCurPosY));	
			
			m_nAniIdx++;	
			// The walk cycle wraps using the size of m_aMonkeyFrontTxt for every type. At each
			// wrap, type 1 has a 1-in-5 chance of throwing mid-route, and the check at the end of
			// the throw delay sends it back to walking.
			if (m_nAniIdx / 5 >= m_pGameScene.m_aMonkeyFrontTxt.size())
			{
				m_nAniIdx	= 0;
				if (m_nMonkeyType == 1 && (int)(Math.random() * 1000) % 5 == 0)
					m_nMonkeyState	= Global.MONKEY_STATE.THROW_STATE;
			}					
			
			// Reaching FINAL_MONKEY_POS_Y forces throwing even if route points remain.
			if (m_fCurPosY <= FINAL_MONKEY_POS_Y)
			{
				m_nAniIdx		= 0;
				m_nMonkeyState	= Global.MONKEY_STATE.THROW_STATE;				
			}
		}
		else if (m_nMonkeyState == Global.MONKEY_STATE.SIDE_STATE)
		{
			m_pGameScene.removeChild(m_pMonkeySprite, true);
			m_pGameScene.removeChild(m_pMonkeyShadowSprite, true);
			
			switch (m_nMonkeyType)
			{
			case 0:
				// Frames cycle modulo 8, so each side list needs 8 entries. Only X changes in this
				// state.
				m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeySideTxt.get((m_nAniIdx / 3) % 8));
				break;
				
			case 1:
				m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeySideTxt1.get((m_nAniIdx / 3) % 8));
				break;
				
			case 2:
				m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeySideTxt2.get((m_nAniIdx / 3) % 8));
				break;
				
			default:
				m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeySideTxt.get((m_nAniIdx / 3) % 8));
				break;
			}
			
			if (m_nSideDirect == 0)
				m_fCurPosX	+= m_fMonkeySpeed;
			else
				m_fCurPosX	-= m_fMonkeySpeed;
			
			m_fScaleCoe	= MONKEY_INIT_SCALE + (INIT_MONKEY_POS_Y - m_fCurPosY) / (INIT_MONKEY_POS_Y - FINAL_MONKEY_POS_Y) * MONKEY_FINAL_SCALE;
			
			m_pMonkeySprite.setScaleX(m_fScaleCoe);
			m_pMonkeySprite.setScaleY(m_fScaleCoe);
			m_fCurPosZ	= m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 1.7f;
			m_pMonkeySprite.setPosition(m_fCurPosX, m_fCurPosY + m_fCurPosZ);	
			m_pMonkeyShadowSprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey_shadow.png"));
			m_pMonkeyShadowSprite.setScaleX(m_fScaleCoe);
			m_pMonkeyShadowSprite.setScaleY(m_fScaleCoe);
			m_pMonkeyShadowSprite.setPosition(m_pMonkeySprite.getPosition().x, m_pMonkeySprite.getPosition().y - m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 2.6f);
			m_pGameScene.addChild(m_pMonkeyShadowSprite, (int)(INIT_MONKEY_POS_Y - m_fCurPosY));
			m_pGameScene.addChild(m_pMonkeySprite, (int)(INIT_MONKEY_POS_Y - m_fCurPosY));		
			
			m_nAniIdx++;
			// Types 0 and 2 sidestep for 10 ticks per entry of m_aMonkeySideTxt, and type 1 for 5;
			// with 8 entries that is 80 ticks against 40.
			if (m_nMonkeyType == 0 || m_nMonkeyType == 2)
			{
				if (m_nAniIdx / 10 >= m_pGameScene.m_aMonkeySideTxt.size())
				{
					m_nAniIdx		= 0;
					m_nMonkeyState	= Global.MONKEY_STATE.FORWERD_STATE;				
				}
			}
			else if (m_nAniIdx / 5 >= m_pGameScene.m_aMonkeySideTxt.size())
			{
				m_nAniIdx		= 0;
				m_nMonkeyState	= Global.MONKEY_STATE.FORWERD_STATE;
			}
		}
		else if (m_nMonkeyState == Global.MONKEY_STATE.THROW_STATE)
		{
			m_pGameScene.removeChild(m_pMonkeySprite, true);
			m_pGameScene.removeChild(m_pMonkeyShadowSprite, true);
				switch (m_nMonkeyType)
				{
				case 0:
					// Each throw frame is shown for 3 ticks.
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyThrowTxt.get(m_nAniIdx / 3));
					break;
					
				case 1:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyThrowTxt1.get(m_nAniIdx / 3));
					break;
					
				case 2:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyThrowTxt2.get(m_nAniIdx / 3));
					break;
					
				default:
					m_pMonkeySprite.setTexture(m_pGameScene.m_aMonkeyThrowTxt.get(m_nAniIdx / 3));
					break;
				}
			
			m_fScaleCoe	= MONKEY_INIT_SCALE + (INIT_MONKEY_POS_Y - m_fCurPosY) / (INIT_MONKEY_POS_Y - FINAL_MONKEY_POS_Y) * MONKEY_FINAL_SCALE;
			
			m_pMonkeySprite.setScaleX(m_fScaleCoe);
			m_pMonkeySprite.setScaleY(m_fScaleCoe);
			m_fCurPosZ	= m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 1.7f;
			m_pMonkeySprite.setPosition(m_fCurPosX, m_fCurPosY + m_fCurPosZ);	
			m_pMonkeyShadowSprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey_shadow.png"));
			m_pMonkeyShadowSprite.setScaleX(m_fScaleCoe);
			m_pMonkeyShadowSprite.setScaleY(m_fScaleCoe);
			m_pMonkeyShadowSprite.setPosition(m_pMonkeySprite.getPosition().x, m_pMonkeySprite.getPosition().y - m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 2.6f);
			m_pGameScene.addChild(m_pMonkeyShadowSprite, (int)(INIT_MONKEY_POS_Y - m_fCurPosY));
			m_pGameScene.addChild(m_pMonkeySprite, (int)(INIT_MONKEY_POS_Y - m_fCurPosY));				
			
			// During the delay m_nAniIdx stays at 0, so the first throw frame is held.
			if (!m_bIsDelayState)
				m_nAniIdx++;
			else
				m_nDelayIdx++;
			
			// After the last frame, a Stone is created at the sprite's current position and added
			// to the scene's stone list, and the delay begins.
			if (m_nAniIdx / 3 >= m_pGameScene.m_aMonkeyThrowTxt.size())
			{
				m_nAniIdx		= 0;
				m_bIsDelayState	= true;
				m_nThrowNum++;
				if (Global.g_nSoundFlag == 1 && Global.buttonMusic != null)
					Global.buttonMusic.start();
				Stone tmpStone	= new Stone(m_pGameScene, m_pMonkeySprite.getPosition());
				m_pGameScene.m_aStones.add(tmpStone);	
			}
			// The delay lasts 50 ticks. A type 1 monkey that is not on its target goes back to
			// walking toward m_tarPoint; any other monkey starts another throw cycle.
			if (m_nDelayIdx >= 50 )
			{
				m_nDelayIdx		= 0;
				m_bIsDelayState	= false;
				if (m_nMonkeyType == 1 && (m_fCurPosY != m_tarPoint.y || m_fCurPosX != m_tarPoint.x))
				{
					m_nAniIdx = 0;
					m_nMonkeyState = Global.MONKEY_STATE.FORWERD_STATE;
				}			
			}			
		}
		else if (m_nMonkeyState == Global.MONKEY_STATE.HIDE_STATE)
		{
			// This branch does not remove and re-add the sprite, so its draw order stays as it
			// was.
			m_fCurPosZ	= m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 1.7f;
			m_pMonkeySprite.setPosition(m_fCurPosX, m_fCurPosY + m_fCurPosZ);
			
			// Every 20 ticks the sprite alternates between standing height and 1.7 times that
			// height.
			if (m_nAniIdx / 20 % 2 == 0)
				m_pMonkeySprite.setPosition(m_fCurPosX, m_fCurPosY + m_fCurPosZ);
			else
				m_pMonkeySprite.setPosition(m_fCurPosX, m_fCurPosY + m_fCurPosZ * 1.7f);
			
			m_nAniIdx++;
			// After 6 such periods (120 ticks) the monkey leaves its hiding spot by sidestepping
			// in a random direction, and the counter resets.
			if (m_nAniIdx % 20 == 0)
			{
				m_nHiddingNum++;
				if (m_nHiddingNum >= 6)
				{
					m_nMonkeyState	= Global.MONKEY_STATE.SIDE_STATE;		
					m_nAniIdx		= 0;
					m_nHiddingNum	= 0;
					m_nSideDirect = (int)(Math.random() * 2);
				}
			}
		}
		else if (m_nMonkeyState == Global.MONKEY_STATE.DIE_STATE)
		{
			m_pGameScene.removeChild(m_pMonkeySprite, true);
			m_pGameScene.removeChild(m_pMonkeyShadowSprite, true);	
			
			// The die image is drawn at half horizontal scale, and Z is the full scaled height, so
			// the sprite sits higher than when standing.
			m_pMonkeySprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey_die.png"));
			
			m_fScaleCoe	= MONKEY_INIT_SCALE + (INIT_MONKEY_POS_Y - m_fCurPosY) / (INIT_MONKEY_POS_Y - FINAL_MONKEY_POS_Y) * MONKEY_FINAL_SCALE;
			
			m_pMonkeySprite.setScaleX(m_fScaleCoe / 2);
			m_pMonkeySprite.setScaleY(m_fScaleCoe);
			m_fCurPosZ	= m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY();
			m_pMonkeySprite.setPosition(m_fCurPosX, m_fCurPosY + m_fCurPosZ);	
			m_pMonkeyShadowSprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey_shadow.png"));
			m_pMonkeyShadowSprite.setScaleX(m_fScaleCoe);
			m_pMonkeyShadowSprite.setScaleY(m_fScaleCoe);
			m_pMonkeyShadowSprite.setPosition(m_pMonkeySprite.getPosition().x, m_pMonkeySprite.getPosition().y - m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 2.6f);
			m_pGameScene.addChild(m_pMonkeyShadowSprite, (int)(INIT_MONKEY_POS_Y - m_fCurPosY));
			m_pGameScene.addChild(m_pMonkeySprite, (int)(INIT_MONKEY_POS_Y - m_fCurPosY));	
			
			m_nAniIdx++;
			// The size of m_aMonkeyDestroyTxt serves only as a timer here: 4 ticks per entry.
			if (m_nAniIdx / 4 >= m_pGameScene.m_aMonkeyDestroyTxt.size())
			{
				m_nAniIdx		= 0;
				m_nMonkeyState	= Global.MONKEY_STATE.FINAL_STATE;
				// The shadow is removed for good, because FINAL_STATE never adds it back.
				m_pGameScene.removeChild(m_pMonkeyShadowSprite, true);
			}
		}
		else if (m_nMonkeyState == Global.MONKEY_STATE.DIE_INFIRE)
		{

			// No branch in this class assigns DIE_INFIRE. It shows a per-type die image that fades
			// for 60 ticks and then hands over to DIE_STATE.
			m_pGameScene.removeChild(m_pMonkeySprite, true);
			m_pGameScene.removeChild(m_pMonkeyShadowSprite, true);	
			
			switch (m_nMonkeyType)
			{
				case 0: m_pMonkeySprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey(a)_die_000.png"));
				break;
				case 1: m_pMonkeySprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey(b)_die_000.png"));
				break;
				case 2: m_pMonkeySprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey(c)_die_000.png"));
				break;
				default: m_pMonkeySprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey(a)_die_000.png"));
				break;
			}
			
			
			
			m_fScaleCoe	= MONKEY_INIT_SCALE + (INIT_MONKEY_POS_Y - m_fCurPosY) / (INIT_MONKEY_POS_Y - FINAL_MONKEY_POS_Y) * MONKEY_FINAL_SCALE;
			
			m_pMonkeySprite.setScaleX(m_fScaleCoe);
			m_pMonkeySprite.setScaleY(m_fScaleCoe);
			m_fCurPosZ	= m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 1.7f;
			m_pMonkeySprite.setPosition(m_fCurPosX, m_fCurPosY + m_fCurPosZ);	
			// The monkey fades by 2 per tick, from 255 to 137 at tick 59. The shadow fades faster,
			// by 5 per tick.
			m_pMonkeySprite.setOpacity(255 - m_nAniIdx * 2);
			
			m_pMonkeyShadowSprite.setTexture(CCTextureCache.sharedTextureCache().addImage("gfx/monkey_shadow.png"));
			m_pMonkeyShadowSprite.setScaleX(m_fScaleCoe);
			m_pMonkeyShadowSprite.setScaleY(m_fScaleCoe);
			m_pMonkeyShadowSprite.setPosition(m_pMonkeySprite.getPosition().x, m_pMonkeySprite.getPosition().y - m_pMonkeySprite.getTextureRect().size.height * m_pMonkeySprite.getScaleY() / 2.6f);
			m_pMonkeyShadowSprite.setOpacity(255 - m_nAniIdx*5);
			m_pGameScene.addChild(m_pMonkeyShadowSprite, (int)(INIT_MONKEY_POS_Y - m_fCurPosY));
			m_pGameScene.addChild(m_pMonkeySprite, (int)(INIT_MONKEY_POS_Y - m_fCurPosY));	
			
			m_nAniIdx++;
			if (m_nAniIdx / 4 >= 15)
			{
				m_nAniIdx		= 0;
				m_nMonkeyState	= Global.MONKEY_STATE.DIE_STATE;
				m_pGameScene.removeChild(m_pMonkeyShadowSprite, true);
			}
			
		}
		else if (m_nMonkeyState == Global.MONKEY_STATE.FINAL_STATE)
		{
			// For 30 ticks the sprite rises by 0.25*scaled_height*m_nAniIdx per tick, an
			// accelerating climb totalling 108.75 at scaled_height 1. Its opacity drops to 52 by
			// tick 29.
			if (m_nAniIdx < 30)
			{
				m_pMonkeySprite.setPosition(m_pMonkeySprite.getPosition().x, m_pMonkeySprite.getPosition().y + 
												0.25f * Global.scaled_height * m_nAniIdx);
				m_pMonkeySprite.setOpacity(255 - m_nAniIdx * 7);
			}
			else
			{
				m_pGameScene.removeChild(m_pMonkeySprite, true);
				// The sprite is detached and nulled, so release skips it later.
				m_pMonkeySprite	= null;
			}
			
			m_nAniIdx++;
		}
	}
	
	/**
	 * Empties and drops the route, then detaches both sprites and evicts their textures from the
	 * shared cache. After that it purges textures that nothing uses; any Throwable from
	 * Object.finalize is only printed.
	 */
	public void release()
	{		
		m_aTurnningPoint.removeAll(m_aTurnningPoint);
		m_aTurnningPoint	= null;
		
		removeSprite(m_pMonkeySprite);
		
		removeSprite(m_pMonkeyShadowSprite);
		
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
		
		try
		{
			super.finalize();
		}
		catch (Throwable	error)
		{
			error.printStackTrace();
		}		
	}
	
	/**
	 * A null sprite is ignored. The texture is evicted from the shared cache before the sprite is
	 * detached with cleanup.
	 */
	public void removeSprite(CCSprite sprite)
	{
		if (sprite != null)
		{
			CCTexture2D	tex	= sprite.getTexture();
			CCTextureCache.sharedTextureCache().removeTexture(tex);
			sprite.removeFromParentAndCleanup(true);
		}
	}
	
	/**
	 * Both images are cast to CCSprite, so any other node type throws ClassCastException. A null
	 * item is ignored.
	 */
	public void removeMenuItemImage(CCMenuItemImage item)
	{
		if (item != null)
		{
			removeSprite((CCSprite)item.getNormalImage());
	    	removeSprite((CCSprite)item.getSelectedImage());
			item.removeFromParentAndCleanup(true);
		}		
	}

	/**
	 * These are instance fields computed from the Global ratios when each monkey is created. At
	 * g_rY = 1 the walking band runs from Y 750 down to 150, with a step of 1 per tick.
	 */
	private	final	float	INIT_MONKEY_POS_Y	= 750 * Global.g_rY;	
	private	final	float	FINAL_MONKEY_POS_Y	= 150 * Global.g_rY;
	private	final	float	MIN_MONKEY_POS_X	= 50 * Global.g_rX;
	private	final	float	MAX_MONKEY_POS_X	= 720 * Global.g_rX;
	private	final	float	MONKEY_SPEED		= 1 * Global.g_rY;		
	private	final	float	MONKEY_INIT_SCALE	= 0.6f * Global.g_rY;
	/**
	 * This is the amount added to the initial scale over the full descent, not the end value: at
	 * g_rY = 1 the scale goes from 0.6 to 2.0.
	 */
	private	final	float	MONKEY_FINAL_SCALE	= 1.4f * Global.g_rY;

	private	GameScene	m_pGameScene;
	public	int		m_nMonkeyType;
	
	private	CGSize	m_winSize;
	public	CCSprite	m_pMonkeySprite;
	private	CGPoint	m_initPos;
	public	float	m_fCurPosY;
	public	float	m_fCurPosX;
	/**
	 * Height of the sprite above its ground point.
	 */
	private	float	m_fCurPosZ;
	private	CCSprite	m_pMonkeyShadowSprite;	
	public	Global.MONKEY_STATE	m_nMonkeyState;
	/**
	 * One tick counter shared by all states. Each state divides it by its own ticks-per-frame, and
	 * state changes reset it to 0.
	 */
	public	int	m_nAniIdx;
	private	int	m_nDelayIdx;
	private	boolean	m_bIsDelayState;
	/**
	 * setRoute replaces this list.
	 */
	private	ArrayList<CGPoint>	m_aTurnningPoint = new ArrayList<CGPoint>();
	private	CGPoint	m_tarPoint;
	/**
	 * Counts the 20-tick hiding periods.
	 */
	private	int	m_nHiddingNum;
	private	int	m_nTurnPointIdx;
	private	int	m_nThrowNum;
	private	float	m_fScaleCoe;
	/**
	 * 0 moves toward +x and 1 toward -x.
	 */
	private	int		m_nSideDirect;
	public	float		m_fMonkeySpeed;
	/**
	 * Set by type (1, 1 or 3); this class never reads it.
	 */
	public	int		m_nLifeNum;
}
