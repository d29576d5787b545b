/*
 * Plays levels through the running engine and checks the gameplay. It covers the HUD, monkeys
 * coming down and bleeding the player to defeat, banana throws and what they cost, the banana
 * box's type steps, green and red bananas, a super monkey's hits, pause and home, and winning a
 * level or the last one. The static helpers read the scene's private state through GameHost's
 * field and are also used by EvalSceneTest. defend is the play loop that most tests use to survive
 * or win. Time moves only through GameHost's frames, and each throw goes through its throwAt pull.
 */
package com.ralvonia.MonkeyBowl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.lang.reflect.Field;

import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** Job 7: playing a level. */
public class GameSceneTest extends GameHost {

    static List<MonkeyBody> monkeys(GameScene level) {
        // Null here is what the tests treat as the level being over; defend and EvalSceneTest stop
        // on it.
        return field(level, "m_aMonkeyBodies");
    }

    static List<Banana> bananas(GameScene level) {
        return field(level, "m_aBananas");
    }

    static String label(GameScene level, String name) {
        // Reads the text of the named CCLabel field of the scene.
        return ((CCLabel) field(level, name)).getString();
    }

    /** A monkey of the type (or any, for -1) standing at the front line, throwing. */
    static MonkeyBody atFront(GameScene level, int type) {
        // The front line is 150 * g_rY, with half a unit of slack for float error. For example, a
        // 512-high window gives g_rY 0.5, so a throwing monkey counts up to m_fCurPosY 75.5.
        for (MonkeyBody monkey : monkeys(level))
            if (monkey.m_nMonkeyState == Global.MONKEY_STATE.THROW_STATE && monkey.m_fCurPosY <= 150 * Global.g_rY + 0.5f
                    && (type < 0 || monkey.m_nMonkeyType == type))
                return monkey;
        // Null when no monkey is both throwing and at the line, or none has the type asked for.
        return null;
    }

    static MonkeyBody atFront(GameScene level) {
        return atFront(level, -1);
    }

    static MonkeyBody waitForFront(GameScene level) {
        // Polls one frame at a time for up to 3000 frames, then asserts, so a test fails here and
        // not on a null later.
        for (int i = 0; i < 3000 && atFront(level) == null; i++)
            frames(1);
        assertNotNull(atFront(level));
        return atFront(level);
    }

    /** The monkeys hit for their last life, not yet gone. */
    static int dead(GameScene level) {
        // Counts monkeys with no lives left that are still in the list; dead ones leave it later,
        // so counts are compared right after a hit.
        int dead = 0;
        for (MonkeyBody monkey : monkeys(level))
            dead += monkey.m_nLifeNum == 0 ? 1 : 0;
        return dead;
    }

    /** Throws the waiting banana at the middle of the monkey's body. */
    void throwAt(MonkeyBody monkey) {
        CGPoint body = monkey.m_pMonkeySprite.getPosition();
        throwAt(body.x, body.y);
    }

    /** Plays on, a banana at each monkey that reaches the front line, until done or the level ends. */
    void defend(GameScene level, BooleanSupplier done) {
        // target and sinceThrow keep it from throwing again at the same monkey while its banana is
        // in flight. A monkey that stays at the front gets a fresh banana after 40 frames in case
        // the last one missed.
        MonkeyBody target = null;
        int sinceThrow = 0;
        // At 2 frames a step, this plays at most 6000 frames.
        for (int i = 0; i < 3000; i++) {
            frames(2);
            sinceThrow += 2;
            // The end of the level is checked first, since suppliers such as atFront would walk
            // the null monkey list.
            if (monkeys(level) == null || done.getAsBoolean())
                return;
            MonkeyBody front = atFront(level);
            if (front != null && (front != target || sinceThrow > 40)) {
                throwAt(front);
                target = front;
                sinceThrow = 0;
            }
        }
    }

    @Test
    public void hudShowsLevelBloodBananasEnemiesAndPause() {
        // Opens level 14 so that playLevel may pick it. That takes (14 - 1) / 3 = 4 right-arrow
        // taps and slot (13 % 3) + 1 = 2, which is why the label reads 5-2.
        savedProgress(14);
        GameScene level = playLevel(14);
        assertEquals("5-2", label(level, "m_pLevelLabel"));
        assertEquals("150", label(level, "m_pBananaBoxNum"));
        assertEquals("300", label(level, "m_pEnemyNumSprite"));
        assertEquals(250, (int) field(level, "m_nMyBlood"));
        assertEquals(40, (int) field(level, "m_nMonkeyCreateInter"));
        // A full blood bar has scaleX equal to scaled_width; it is scaled down from there as blood
        // falls.
        assertEquals(Global.scaled_width, ((CCNode) field(level, "m_pMyBloodSp")).getScaleX(), 1e-6);
        assertTrue(((CCNode) field(level, "m_pPauseButton")).getVisible());
        assertEquals(9, level.m_aObstacles.size());
        assertSame(CCTextureCache.sharedTextureCache().addImage("gfx/BG005_01.png"),
                ((CCSprite) field(level, "m_pBgSprite")).getTexture());
    }

    @Test
    public void monkeysComeDownAndTheirStonesBleedThePlayerToDefeat() {
        GameScene level = playLevel(1);
        CCSprite bar = field(level, "m_pMyBloodSp");
        CCSprite overlay = field(level, "m_pFinalSprite");
        EnumSet<Global.MONKEY_STATE> seen = EnumSet.noneOf(Global.MONKEY_STATE.class);
        boolean overlaid = false;
        int stock = field(level, "m_nSmallMonkeyNum");
        int lastSpawn = -1;
        // Runs until the level drops its monkey list on defeat, capped at 4000 frames.
        for (int i = 0; i < 4000 && monkeys(level) != null; i++) {
            for (MonkeyBody monkey : monkeys(level))
                seen.add(monkey.m_nMonkeyState);
            int left = field(level, "m_nSmallMonkeyNum");
            if (left < stock) {
                // one monkey from the stock every 150 frames of the level
                int now = field(level, "m_nTimeCount");
                // The first spawn only sets lastSpawn. Each later one must come 150 ticks of
                // m_nTimeCount after it, give or take 1, and take exactly one monkey from the
                // stock.
                assertTrue(lastSpawn < 0 || Math.abs(now - lastSpawn - 150) <= 1);
                assertEquals(stock - 1, left);
                stock = left;
                lastSpawn = now;
            }
            int blood = field(level, "m_nMyBlood");
            // Checked only strictly between 0 and 100 blood. For example, 40 blood must give a bar
            // of 0.4 * scaled_width.
            if (blood < 100 && blood > 0) {
                assertEquals(blood / 100f * Global.scaled_width, bar.getScaleX(), 1e-4);
                // Below 31 blood the red overlay's opacity is (int)(100 / blood * 3): 30 blood
                // gives 10, and 10 blood gives 30. Seeing it once is enough.
                overlaid |= blood <= 30 && overlay.getOpacity() == (int) (100f / blood * 3);
            }
            frames(1);
        }
        // States are collected over the whole level, so each listed state must have been held by
        // some monkey in at least one sampled frame.
        assertTrue(seen.toString(), seen.containsAll(EnumSet.of(Global.MONKEY_STATE.FALL_STATE, Global.MONKEY_STATE.FORWERD_STATE,
                Global.MONKEY_STATE.HIDE_STATE, Global.MONKEY_STATE.SIDE_STATE, Global.MONKEY_STATE.THROW_STATE)));
        assertTrue(overlaid);
        assertEquals(0, bar.getScaleX(), 0);
        assertFalse(Global.g_bIsWin);
        frames(31);
        EvalScene eval = scene(EvalScene.class);
        assertSame(CCTextureCache.sharedTextureCache().addImage("gfx/failed.png"),
                ((CCSprite) field(eval, "m_pLabelSprite")).getTexture());

        // The evaluation screen's home sprite leads to the level select, not the title.
        tap((CCNode) field(eval, "m_pHomeSprite"));
        frames(31);
        scene(LevelScene.class);
    }

    /** Whether the banana reaches the state within the frames of a flight. */
    static boolean reaches(Banana banana, int state) {
        // Polls for at most 25 frames, a little more than the 20 flight frames throwAt plans for,
        // and stops at the first frame the state is seen.
        boolean reached = false;
        for (int i = 0; i < 25 && !reached; i++) {
            frames(1);
            reached = banana.m_nBananaState == state;
        }
        return reached;
    }

    @Test
    public void aPulledBananaFliesToItsMarkAndCostsOneFromTheStock() {
        GameScene level = playLevel(1);
        // Two frames in, the first monkey is still falling, so the ground throw below has nothing
        // to hit.
        frames(2);
        // the first monkey still falls in: a banana thrown at bare ground falls there and is gone
        throwAt(win().width * 0.3f, win().height * 0.15f);
        Banana banana = bananas(level).get(0);
        assertEquals(Global.MOVING_STATE, banana.m_nBananaState);
        // The thrown banana stays first in the list and a new one waits behind it. The stock of
        // level 1 drops from 80 to 79.
        assertEquals(2, bananas(level).size());
        assertEquals("79", label(level, "m_pBananaBoxNum"));
        assertTrue(reaches(banana, Global.FALLED_STATE));
        // The banana lies where it fell for a while; 40 more frames are enough for it to be
        // removed.
        frames(40);
        assertFalse(bananas(level).contains(banana));

        // one thrown at an obstacle is stopped by it
        CGPoint box = level.m_aObstacles.get(0).m_pObSprite.getPosition();
        // The first obstacle's centre is the target, so the flight ends inside the obstacle.
        throwAt(box.x, box.y);
        assertTrue(reaches(bananas(level).get(0), Global.COLLIDING_WITH_OBS_STATE));
        assertEquals("78", label(level, "m_pBananaBoxNum"));

        MonkeyBody monkey = waitForFront(level);
        CGPoint body = monkey.m_pMonkeySprite.getPosition();
        float fromX = win().width / 2;
        float fromY = win().height * 0.1f;
        // a pull downwards is refused: the banana waits on
        banana = bananas(level).get(0);
        // The release point is 30 below the start, a pull away from the monkeys. The stock stays
        // at 78, as the 77 below shows.
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_UP, fromX + 10, fromY - 30);
        assertEquals(Global.STANDING_STATE, banana.m_nBananaState);

        int dead = dead(level);
        throwAt(monkey);
        // This is the same ratio throwAt uses, in percent. For a 1024-high window, fromY is 102.4;
        // with the body at y 400 it gives 297.6 / (620 + 102.4) * 100, about 41.2.
        float pull = (body.y - fromY) / ((750 - 130) * Global.g_rY + fromY) * 100;
        assertEquals(pull, (float) field(level, "m_fPower"), 0.01f);
        assertEquals("77", label(level, "m_pBananaBoxNum"));
        // it hits the monkey, or one that walks into its flight first
        assertTrue(reaches(banana, Global.COLLIDING_WITH_MON_STATE));
        // The dead count rises by one whichever monkey the banana hits.
        assertEquals(dead + 1, dead(level));
    }

    @Test
    public void theBoxStepsYellowGreenRedAndQueuesOnlyWhatIsInStock() {
        // In level 1 the green and red steps have no stock. They show textures 3 and 5 with a
        // count of 0 and queue no banana; level 8 shows 2 and 4 for the same steps. The third tap
        // comes back to texture 0 with 80.
        GameScene level = playLevel(1);
        CCSprite box = field(level, "m_pBananaBox");
        List<CCTexture2D> boxes = field(level, "m_aBananaBoxTxt");
        tap(box);
        assertSame(boxes.get(3), box.getTexture());
        assertEquals("0", label(level, "m_pBananaBoxNum"));
        assertTrue(bananas(level).isEmpty());
        tap(box);
        assertSame(boxes.get(5), box.getTexture());
        assertTrue(bananas(level).isEmpty());
        tap(box);
        assertSame(boxes.get(0), box.getTexture());
        assertEquals("80", label(level, "m_pBananaBoxNum"));
        assertEquals(0, bananas(level).get(0).m_nBananaType);
    }

    @Test
    public void greenSlidesThroughAMonkeyAndRedBurnsOne() {
        savedProgress(8);
        GameScene level = playLevel(8);
        CCSprite box = field(level, "m_pBananaBox");
        List<CCTexture2D> boxes = field(level, "m_aBananaBoxTxt");
        tap(box);
        assertSame(boxes.get(2), box.getTexture());
        // The waiting banana takes its new type only after a couple of frames.
        frames(2);
        assertEquals(2, bananas(level).get(0).m_nBananaType);
        MonkeyBody monkey = waitForFront(level);
        throwAt(monkey);
        assertEquals("39", label(level, "m_pBananaBoxNum"));
        // Twenty-two frames cover the 20-frame flight. Any state at or after DIE_STATE in the
        // enum's order counts as hit down.
        frames(22);
        assertTrue(monkey.m_nMonkeyState.toString(), monkey.m_nMonkeyState.compareTo(Global.MONKEY_STATE.DIE_STATE) >= 0);

        tap(box);
        assertSame(boxes.get(4), box.getTexture());
        frames(2);
        monkey = waitForFront(level);
        CCSprite body = monkey.m_pMonkeySprite;
        // the fire rises from where the banana lands: land it at the monkey's feet
        float feet = body.getPosition().y - body.getTextureRect().size.height * body.getScaleY() / 2;
        // The feet are the sprite's centre less half its scaled height; a 64-high texture at scale
        // 0.5 centred at 300 gives 284.
        throwAt(monkey.m_fCurPosX, feet);
        assertEquals("1", label(level, "m_pBananaBoxNum"));
        // After a throw a new waiting banana is appended, so the thrown red one is second from the
        // end.
        Banana red = bananas(level).get(bananas(level).size() - 2);
        // Twenty-four frames let the red banana land and catch fire; the 40 after that let the
        // fire reach the monkey.
        frames(24);
        assertEquals(Global.FIRE_STATE, red.m_nBananaState);
        frames(40);
        assertTrue(monkey.m_nMonkeyState.toString(), monkey.m_nMonkeyState.compareTo(Global.MONKEY_STATE.DIE_STATE) >= 0);
    }

    @Test
    public void aSuperMonkeyStepsDownItsTypeWithEachHit() {
        savedProgress(8);
        GameScene level = playLevel(8);
        defend(level, () -> atFront(level, 2) != null);
        MonkeyBody monkey = atFront(level, 2);
        assertEquals(3, monkey.m_nLifeNum);
        // a banana may hit a monkey walking into its flight instead: throw until this one is down
        EnumSet<Global.MONKEY_STATE> dead = EnumSet.of(Global.MONKEY_STATE.DIE_STATE, Global.MONKEY_STATE.FINAL_STATE);
        // Set only when the monkey was seen at one life, so the test fails if a single hit took it
        // from two lives straight to none.
        boolean general = false;
        // Up to 12 throws of 24 frames each. A throw can hit another monkey that walks into the
        // flight, so the loop runs until this monkey has no lives left.
        for (int i = 0; i < 12 && monkey.m_nLifeNum > 0; i++) {
            throwAt(monkey);
            frames(24);
            // Hits take the monkey from type 2 with 3 lives to type 0 with 2, then to type 1 with
            // 1 life and speed 2 * g_rY.
            if (monkey.m_nLifeNum == 2)
                assertEquals(0, monkey.m_nMonkeyType);
            if (monkey.m_nLifeNum == 1) {
                assertEquals(1, monkey.m_nMonkeyType);
                assertEquals(2 * Global.g_rY, monkey.m_fMonkeySpeed, 1e-6);
                general = true;
            }
        }
        assertTrue(general);
        assertTrue(dead.contains(monkey.m_nMonkeyState));
    }

    @Test
    public void pauseFreezesResumeGoesOnHomeOpensTheLevelSelect() {
        savedProgress(3);
        GameScene level = playLevel(3);
        int count = monkeys(level).size();
        // Waits for a new monkey to be added, so that the one at index count is caught mid-fall.
        while (monkeys(level).size() == count)
            frames(1);
        tap((CCNode) field(level, "m_pPauseButton"));
        assertTrue(((CCNode) field(level, "m_pPauseMenu")).getVisible());
        MonkeyBody falling = monkeys(level).get(count);
        assertEquals(Global.MONKEY_STATE.FALL_STATE, falling.m_nMonkeyState);
        CGPoint at = falling.m_pMonkeySprite.getPosition();
        frames(30);
        // A delta of 0 means the falling sprite must not move at all during 30 paused frames.
        assertEquals(at.y, falling.m_pMonkeySprite.getPosition().y, 0);

        tap((CCNode) field(level, "m_pResumeItem"));
        assertFalse(((CCNode) field(level, "m_pPauseMenu")).getVisible());
        frames(2);
        // Two frames after resume, the fall has moved the monkey lower.
        assertTrue(falling.m_pMonkeySprite.getPosition().y < at.y);

        tap((CCNode) field(level, "m_pPauseButton"));
        tap((CCNode) field(level, "m_pMainItem"));
        frames(31);
        assertEquals(0, (int) field(scene(LevelScene.class), "m_nStageIdx"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aScreenScaledMoreInHeightTakesATapJustInsideThePauseButtonsTopEdge() {
        GameScene level = playLevel(1);
        // On this screen scaleY exceeds scaleX. tapInsideTop lands one unit inside the top edge
        // scaled by scaleY, so the menu opens only if the button's hit area reaches its scaled
        // top.
        tapInsideTop(field(level, "m_pPauseButton"));
        assertTrue(((CCNode) field(level, "m_pPauseMenu")).getVisible());
    }

    @Test
    public void clearingTheLevelUnlocksAndSavesTheNextOneThatNextOpens() {
        GameScene level = playLevel(1);
        // A supplier that is never done makes defend play until the level drops its monkey list,
        // which is here a win.
        defend(level, () -> false);
        assertTrue(Global.g_bIsWin);
        assertFalse(Global.g_bIsComplate);
        // Only the last level's win starts another activity, so none is started here.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        assertFalse(Global.g_fLevelLockFlag[1]);
        assertTrue(savedOpen(2));
        assertEquals("0", label(level, "m_pEnemyNumSprite"));
        frames(31);
        EvalScene eval = scene(EvalScene.class);
        assertSame(CCTextureCache.sharedTextureCache().addImage("gfx/complete.png"),
                ((CCSprite) field(eval, "m_pLabelSprite")).getTexture());
        assertEquals("1-1", ((CCLabel) field(eval, "m_pLevelLabel")).getString());

        // On a win the evaluation screen's m_pNextSprite goes to the following level through the
        // loading screen.
        tap((CCNode) field(eval, "m_pNextSprite"));
        frames(31);
        scene(LoadingScene.class);
        frames(200);
        assertEquals("1-2", label(scene(GameScene.class), "m_pLevelLabel"));
    }

    @Test
    public void winningTheLastLevelPlaysTheEndVideoThenOpensTheGame() throws Exception {
        savedProgress(14);
        GameScene level = playLevel(14);
        // Waits until the first monkey is in the list before the stocks are emptied.
        while (monkeys(level).isEmpty())
            frames(1);
        // Its first monkey falls in: the stocks are emptied behind it, so that this one stands
        // for the last of the level's 300.
        for (String stock : new String[] {"m_nSmallMonkeyNum", "m_nGeneralMonkeyNum", "m_nSuperMonkeyNum"}) {
            // Written through GameScene.class directly, since the field helper only reads.
            Field left = GameScene.class.getDeclaredField(stock);
            left.setAccessible(true);
            left.setInt(level, 0);
        }
        defend(level, () -> Global.g_bIsComplate);
        assertTrue(Global.g_bIsWin);
        assertTrue(Global.g_bIsComplate);
        // Level 14 stays saved as open after the last win.
        assertTrue(savedOpen(14));

        Intent next = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
        // The video activity is built from the intent the game started, as the system would do.
        Activity end = Robolectric.buildActivity(VideoPlayer.class, next).setup().get();
        ShadowVideoView video = shadowOf((VideoView) end.findViewById(R.id.VideoView01));
        assertEquals("android.resource://com.ralvonia.MonkeyBowl/" + R.raw.end_video, video.getVideoURIString());
        assertEquals(View.VISIBLE, end.findViewById(R.id.Button01).getVisibility());
        // Ending the video by hand starts the game activity again; built from that intent, it
        // opens on the title.
        video.getOnCompletionListener().onCompletion(null);
        Intent again = shadowOf(end).getNextStartedActivity();
        assertEquals(MonkeyBowl.class.getName(), again.getComponent().getClassName());
        Robolectric.buildActivity(MonkeyBowl.class, again).setup();
        scene(MainScene.class);
    }
}
