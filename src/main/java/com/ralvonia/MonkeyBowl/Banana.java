/*
 * Models one thrown banana as a per-tick state machine that rebuilds its sprite and shadow on the
 * game scene every frame. The constructor places both at the launch point. setVelocityWithPos must
 * set the speeds and arc coefficient before the banana moves, and moveBanana is then called once
 * per tick. In flight, x and y advance linearly while the sprite is lifted by a parabolic height
 * and shrunk with distance. Landing or reaching the far edge starts a fall, fire or collision
 * animation that ends in DESTROY_STATE, with textures taken by index from the scene's m_aBananaTxt
 * list.
 */
package com.ralvonia.MonkeyBowl;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class Banana {

	private final float MIN_POS_Y = 130*Global.g_rY;
	private final float INIT_POS_Y = 102.4f*Global.g_rY;
	private final float SPEED = 25*Global.g_rY;
	private final float MAX_HIGH = 300*Global.g_rY;
	private final float FLYING_TIME = 20;
	/**
	 * Computed in the constructor from FLYING_TIME, so a throw covers its range in about 20 ticks;
	 * with g_rY = 1, MAX_SPEED_Y = (750 - 102.4) / 20 = 32.38 and MIN_SPEED_Y = (130 - 102.4) / 20
	 * = 1.38 per tick.
	 */
	private final float MAX_SPEED_X;
	private final float MAX_SPEED_Y;
	private final float MIN_SPEED_Y;
	private final float GRAVITY_COEFF = 1.6f * Global.g_rY;
	private float m_fSpeedX;
	private float m_fSpeedY;
	/**
	 * Coefficient of the height curve, set by setVelocityWithPos so the height is zero at both
	 * ends of the path and MAX_HIGH at its midpoint.
	 */
	private float m_fSpeedZCoeA;
	public int m_nBananaState;
	/**
	 * Frame counter shared by all states; moveBanana increments it at the end of every call, and
	 * each state resets it to 0 when handing over to the next.
	 */
	public int m_nAniIdx;
	public int m_nBananaType;
	public final float MAX_POS_Y = 750*Global.g_rY;
	private float m_fCurrPosX;
	public float m_fCurrPosY;
	private int m_fCurrPosZ;
	private float m_fMaxL;
	public CCSprite m_pBananaSprite;
	public CCSprite m_pBananaShadowSp;
	private CGSize m_winSize;
	/**
	 * Size factor for the current depth, running from 1 at the launch point to 0.2 at MAX_POS_Y;
	 * the end-of-flight animations reuse the last value.
	 */
	private float m_fScalingCoeff;
	private GameScene m_pGameScene;
	private CGPoint m_initPos;
	/**
	 * Counts ticks spent in one frame band of the fire animation, which decides how often the
	 * burning loop repeats; it is reset only when that animation ends.
	 */
	private int m_nFireNum;

	public Banana(GameScene pScene, int nBanana)
	{
		MAX_SPEED_X = 384*Global.g_rY / FLYING_TIME;
		MAX_SPEED_Y = (MAX_POS_Y - INIT_POS_Y) / FLYING_TIME;
		MIN_SPEED_Y = ((float)MIN_POS_Y - INIT_POS_Y) / FLYING_TIME;
		m_pGameScene = pScene;
		m_nBananaType = nBanana;
		m_winSize = CCDirector.sharedDirector().winSize();
		m_nBananaState = Global.LOADING_STATE;
		m_nAniIdx  = 0;
		m_fCurrPosX = m_winSize.width/2;
		m_fCurrPosY = m_winSize.height*0.1f;
		m_fCurrPosZ = 0;
		m_initPos = CGPoint.ccp(m_fCurrPosX, m_fCurrPosY);
		// Types 0, 1 and 2 use textures 1, 2 and 3; any other type falls back to texture 1.
		switch(m_nBananaType)
		{
			case 0:
				m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(1));
				break;
			case 1:
				m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(2));
				break;
			case 2:
				m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(3));
				break;
			default:
				m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(1));
				break;
		}
		m_pBananaSprite.setScaleX(Global.scaled_width);
		m_pBananaSprite.setScaleY(Global.scaled_height);
		m_pBananaSprite.setPosition(m_initPos.x, m_initPos.y);
		m_pBananaShadowSp = CCSprite.sprite("gfx/banana_shadow.png");
		m_pBananaShadowSp.setScaleX(Global.scaled_width);
		m_pBananaShadowSp.setScaleY(Global.scaled_height);
		// The shadow sits below the sprite by the sprite's scaled height divided by 2.4.
		m_pBananaShadowSp.setPosition(m_initPos.x, m_initPos.y-m_pBananaSprite.getTextureRect().size.height*m_pBananaSprite.getScaleY()/2.4f);
	}

	/**
	 * fDegree scales speedY, clamped to MIN_SPEED_Y..MAX_SPEED_Y, and the x/y ratio of mousePos
	 * turns it into speedX, clamped to ±MAX_SPEED_X. Example with g_rY = 1 and a launch y of 80:
	 * fDegree 50 gives (750 - 130 + 80) * 50 / 100 / 20 = 17.5, and mousePos (100, 200) gives
	 * speedX 8.75. A negative mousePos.y returns false and keeps the old speeds.
	 */
	public boolean setVelocityWithPos(CGPoint mousePos, float fDegree)
	{
		if(mousePos.y < 0)
		{
			return false;
		}
		m_fSpeedY = (MAX_POS_Y - MIN_POS_Y + m_initPos.y) * fDegree / 100;
		m_fSpeedY /= FLYING_TIME ;
		if(m_fSpeedY< MIN_SPEED_Y)
		{
			m_fSpeedY = MIN_SPEED_Y;
		}
		if(m_fSpeedY> MAX_SPEED_Y)
		{
			m_fSpeedY = MAX_SPEED_Y;
		}
		m_fSpeedX = (m_fSpeedY * mousePos.x) / mousePos.y;
		if(Math.abs(m_fSpeedX)> MAX_SPEED_X)
		{
			if(m_fSpeedX>0)
				m_fSpeedX = MAX_SPEED_X;
			else
				m_fSpeedX = MAX_SPEED_X * (-1);
		}
		// squared length of the whole flight path
		float fDist = (float) (Math.pow(((double)m_fSpeedY*(double)FLYING_TIME), 2.0) + Math.pow(((double)m_fSpeedX*(double)FLYING_TIME), 2.0));
		// Path length over FLYING_TIME ticks; in the example, sqrt(350² + 175²) ≈ 391.3.
		m_fMaxL = (float) Math.pow((double)fDist, 0.5);
		// Dividing 4*MAX_HIGH by the squared length makes MAX_HIGH - a*(s - L/2)² zero at s = 0
		// and s = L; in the example a = 1200 / 153125 ≈ 0.0078.
		m_fSpeedZCoeA = 4*MAX_HIGH / fDist;
		return true;
	}
	
	/**
	 * Each state removes the previous sprite from the scene and adds a freshly built one, so a
	 * sprite reference taken from this object is only current until the next call.
	 */
	public void moveBanana()
	{
		if(m_nBananaState == Global.LOADING_STATE)
		{
			// The first call only lets the trailing increment raise the counter, so the banana
			// stays in LOADING for one tick and switches to STANDING on the second call.
			if(m_nAniIdx > 0)
			{
				m_nAniIdx = 0;
				m_nBananaState = Global.STANDING_STATE;
			}
		}
		else if(m_nBananaState == Global.STANDING_STATE)
		{
			m_pGameScene.removeChild(m_pBananaSprite,true);
			m_pGameScene.removeChild(m_pBananaShadowSp,true);
			switch(m_nBananaType)
			{
				case 0:
					m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(1));
					break;
				case 1:
					m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(2));
					break;
				case 2:
					m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(3));
					break;
				default:
					m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(1));
					break;
			}
			m_pBananaSprite.setScaleX(Global.scaled_width);
			m_pBananaSprite.setScaleY(Global.scaled_height);
			m_pBananaSprite.setPosition(m_initPos.x, m_initPos.y);
			// Fades in by 5 opacity steps per tick; the modulo takes 255 back to 0.
			m_pBananaSprite.setOpacity(m_nAniIdx*5%255);
			m_pBananaShadowSp = CCSprite.sprite("gfx/banana_shadow.png");
			m_pBananaShadowSp.setScaleX(Global.scaled_width);
			m_pBananaShadowSp.setScaleY(Global.scaled_height);
			m_pBananaShadowSp.setPosition(m_fCurrPosX, m_fCurrPosY);
			m_pBananaShadowSp.setOpacity(m_nAniIdx*5%255);
			// While standing both go at z-order 600; in flight the z-order becomes MAX_POS_Y - y.
			m_pGameScene.addChild(m_pBananaShadowSp, 600);
			m_pGameScene.addChild(m_pBananaSprite, 600);
		}
		else if(m_nBananaState == Global.MOVING_STATE)
		{
			m_fCurrPosX += m_fSpeedX;
			m_fCurrPosY += m_fSpeedY;
			float sideA = m_fMaxL / 2;
			// sideC is the distance travelled from the launch point and sideA half the path
			// length.
			float sideC = (float) Math.pow(Math.pow((m_fCurrPosY - m_initPos.y), 2.0) + Math.pow((m_fCurrPosX - m_initPos.x), 2.0), 0.5);
			// parabolic height over the travelled distance
			m_fCurrPosZ = (int) (MAX_HIGH - m_fSpeedZCoeA * (Math.pow((sideC-sideA), 2.0)));
			if(m_nBananaType == 2)
			{
				m_fCurrPosZ = 0;
			}
			// Shrinks linearly with y: 1 at the launch point, 0.6 halfway to MAX_POS_Y and 0.2 at
			// MAX_POS_Y.
			m_fScalingCoeff = 1-((m_fCurrPosY-m_initPos.y)/(MAX_POS_Y-m_initPos.y))*0.8f;
			m_pGameScene.removeChild(m_pBananaSprite,true);
			m_pGameScene.removeChild(m_pBananaShadowSp,true);
			switch(m_nBananaType)
			{
				case 0:
					m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(1));
					break;
				case 1:
					m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(2));
					break;
				case 2:
					// Type 2 animates through textures starting at 39, changing frame every three
					// counter steps.
					m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(39+m_nAniIdx/3));
					break;
				default:
					m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(1));
					break;
			}
			m_pBananaSprite.setScaleX(Global.scaled_width*m_fScalingCoeff);
			m_pBananaSprite.setScaleY(Global.scaled_height*m_fScalingCoeff);
			// The shadow stays at ground position while the sprite is raised by the height, scaled
			// like the sprite.
			m_pBananaSprite.setPosition(m_fCurrPosX, m_fCurrPosY+m_fCurrPosZ*m_fScalingCoeff);
			if(m_nBananaType != 2)
			{
				m_pBananaSprite.setRotation(m_nAniIdx*4);
			}
			m_pBananaShadowSp = CCSprite.sprite("gfx/banana_shadow.png");
			m_pBananaShadowSp.setScaleX(Global.scaled_width*m_fScalingCoeff);
			m_pBananaShadowSp.setScaleY(Global.scaled_height*m_fScalingCoeff);
			m_pBananaShadowSp.setPosition(m_fCurrPosX, m_fCurrPosY);
			// A smaller y gives a larger z-order, so nearer bananas draw over farther ones.
			m_pGameScene.addChild(m_pBananaShadowSp, (int) (MAX_POS_Y-m_fCurrPosY));
			m_pGameScene.addChild(m_pBananaSprite, (int) (MAX_POS_Y-m_fCurrPosY));
			// Together with the increment at the end of the method, the counter rises by two per
			// moving tick, so the rotation turns 8 degrees per tick.
			m_nAniIdx++;
			if(m_nBananaType == 2)
			{
				// This keeps type 2 cycling through textures 39–42. The increment at the end of the
				// method comes before the next lookup, so the reset looks one step ahead.
				if((m_nAniIdx + 1)/3 >= 4)
				{
					m_nAniIdx=0;
				}
				if(m_fCurrPosY >= MAX_POS_Y)
				{
					m_nBananaState = Global.COLLIDING_WITH_OBS_STATE;
					m_nAniIdx=0;
					m_pGameScene.removeChild(m_pBananaSprite,true);
					m_pGameScene.removeChild(m_pBananaShadowSp,true);
				}
			}
			else if(m_fCurrPosZ <0 || m_fCurrPosY >= MAX_POS_Y)
			{
				// Reached when the height drops below zero past the end of the arc or y reaches
				// MAX_POS_Y: type 0 falls, and other types burn, playing a sound when sound is on.
				if(m_nBananaType == 0)
				{
					m_nBananaState = Global.FALLED_STATE;
				}
				else
				{
					m_nBananaState = Global.FIRE_STATE;
					if(Global.g_nSoundFlag == 1)
					{
						if(Global.bananaFireMusic != null)
						{
							Global.bananaFireMusic.start();
						}
					}
				}
				m_nAniIdx = 0;
				// Only the shadow is removed; the sprite stays until the next state replaces it.
				m_pGameScene.removeChild(m_pBananaShadowSp,true);
			}
		}
		else if(m_nBananaState == Global.FALLED_STATE)
		{
			m_pGameScene.removeChild(m_pBananaSprite,true);
			m_pGameScene.removeChild(m_pBananaShadowSp,true);
			// Five ticks per frame from texture 10; the state ends when the counter reaches 30.
			m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(10+m_nAniIdx/5));
			m_pBananaSprite.setScaleX(Global.scaled_width*m_fScalingCoeff);
			m_pBananaSprite.setScaleY(Global.scaled_height*m_fScalingCoeff);
			m_pBananaSprite.setPosition(m_fCurrPosX, m_fCurrPosY+m_fCurrPosZ*m_fScalingCoeff);
			m_pGameScene.addChild(m_pBananaSprite, (int) (MAX_POS_Y-m_fCurrPosY));
			if(m_nAniIdx/5 >= 6)
			{
				m_pGameScene.removeChild(m_pBananaSprite,true);
				m_nBananaState = Global.DESTROY_STATE;
				m_nAniIdx = 0;
			}
		}
		else if(m_nBananaState == Global.COLLIDING_WITH_MON_STATE)
		{
			m_pGameScene.removeChild(m_pBananaSprite,true);
			m_pGameScene.removeChild(m_pBananaShadowSp,true);
			// Shows texture 8, then texture 9, for five ticks each; the state ends at counter 10.
			m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(8+m_nAniIdx/5));
			m_pBananaSprite.setScaleX(Global.scaled_width*m_fScalingCoeff);
			m_pBananaSprite.setScaleY(Global.scaled_height*m_fScalingCoeff);
			m_pBananaSprite.setPosition(m_fCurrPosX, m_fCurrPosY+m_fCurrPosZ*m_fScalingCoeff);
			m_pGameScene.addChild(m_pBananaSprite, (int) (MAX_POS_Y-m_fCurrPosY));
			if(m_nAniIdx/5 >= 2)
			{
				m_pGameScene.removeChild(m_pBananaSprite,true);
				m_nBananaState = Global.DESTROY_STATE;
				m_nAniIdx=0;
			}
		}
		else if(m_nBananaState == Global.COLLIDING_WITH_OBS_STATE)
		{
			m_pGameScene.removeChild(m_pBananaSprite,true);
			m_pGameScene.removeChild(m_pBananaShadowSp,true);
			// Type 2 shows the single texture 44 instead of the animation from texture 5; both
			// versions end at counter 10.
			if(m_nBananaType != 2)
			{
				m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(5+m_nAniIdx/5));
			}
			else
			{
				m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(44));
			}
			m_pBananaSprite.setScaleX(Global.scaled_width*m_fScalingCoeff);
			m_pBananaSprite.setScaleY(Global.scaled_height*m_fScalingCoeff);
			m_pBananaSprite.setPosition(m_fCurrPosX, m_fCurrPosY+m_fCurrPosZ*m_fScalingCoeff);
			m_pGameScene.addChild(m_pBananaSprite, (int) (MAX_POS_Y-m_fCurrPosY));
			if(m_nAniIdx/5 >= 2)
			{
				m_pGameScene.removeChild(m_pBananaSprite,true);
				m_nBananaState = Global.DESTROY_STATE;
				m_nAniIdx = 0;
			}
		}
		else if(m_nBananaState == Global.FIRE_STATE)
		{
			m_pGameScene.removeChild(m_pBananaSprite,true);
			m_pBananaSprite = CCSprite.sprite(m_pGameScene.m_aBananaTxt.get(16+m_nAniIdx/5));
			m_pBananaSprite.setScaleX(Global.scaled_width*m_fScalingCoeff);
			m_pBananaSprite.setScaleY(Global.scaled_height*m_fScalingCoeff);
			// Raised by half its scaled height so the flame stands on the landing point rather
			// than being centred on it.
			m_pBananaSprite.setPosition(m_fCurrPosX, m_fCurrPosY+(m_pBananaSprite.getTextureRect().size.height*m_pBananaSprite.getScaleY())/2);
			m_pGameScene.addChild(m_pBananaSprite, (int) (MAX_POS_Y-m_fCurrPosY));
			// Rises on each tick with the counter in 25..29: five times on the first pass, and
			// four times on each repeat, because the jump back lands at 25 and the trailing
			// increment moves it to 26.
			if(m_nAniIdx/5==5)
			{
				m_nFireNum++;
			}
			// loop the burning frames until the fire count is reached
			if(m_nAniIdx/5==17 && m_nFireNum<45)
			{
				// At counter 85 the animation jumps back to 25 while fewer than 45 ticks have been
				// counted. It therefore repeats 10 times (5 + 4*10 = 45), then runs on to 110,
				// where the state ends after textures 16 to 37.
				m_nAniIdx=25;
			}
			if(m_nAniIdx/5 >= 22)
			{
				m_pGameScene.removeChild(m_pBananaSprite,true);
				m_nBananaState = Global.DESTROY_STATE;
				m_nAniIdx = 0;
				m_nFireNum = 0;
			}
		}
		else if(m_nBananaState == Global.DESTROY_STATE)
		{
			// Nothing in this class moves a banana out of DESTROY_STATE; the counter keeps
			// increasing on each call.
			destroy();
		}
		m_nAniIdx++;
	}
	
	private void destroy()
	{
	
	}
	
	public void release()
	{
		// Removes both the banana sprite and its shadow through removeSprite.
		removeSprite(m_pBananaSprite);
		removeSprite(m_pBananaShadowSp);
		try {
			super.finalize();
		} catch (Throwable e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops the sprite's texture from the shared CCTextureCache, then detaches the sprite from its
	 * parent with cleanup; a null sprite is ignored.
	 */
	public void removeSprite(CCSprite sprite)
    {
    	if(sprite == null)
    	{
    		return;
    	}
        CCTexture2D tex = sprite.getTexture();

        CCTextureCache.sharedTextureCache().removeTexture(tex);

        sprite.removeFromParentAndCleanup(true);
    }
}
