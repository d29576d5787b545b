/*
 * Plays the intro the way a launcher starts the app: launch builds the activity named by the
 * package's launcher intent. Its VideoView first shows the logo video with the skip button hidden,
 * then, once that completes, the main video with the button shown. Ending that video, or pressing
 * skip, must finish the intro and start MonkeyBowl. The tests build MonkeyBowl from the started
 * intent into the inherited game field and then expect the main scene.
 */
package com.ralvonia.MonkeyBowl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** Job 1: the intro videos, started as the launcher, then the game's title screen (the end video: GameSceneTest). */
public class VideoPlayerTest extends GameHost {

    /**
     * Starts whichever activity the package's launcher intent names, built and set up with that
     * same intent rather than a class named in the test.
     */
    private Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralvonia.MonkeyBowl");
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    private static ShadowVideoView video(Activity intro) {
        return shadowOf((VideoView) intro.findViewById(R.id.VideoView01));
    }

    /**
     * raw is a resource id, so the expected URI is the android.resource form of package name plus
     * that id. skip is the visibility Button01 must have while that video plays.
     */
    private static void assertPlaying(Activity intro, int raw, int skip) {
        assertEquals("android.resource://com.ralvonia.MonkeyBowl/" + raw, video(intro).getVideoURIString());
        assertEquals(skip, intro.findViewById(R.id.Button01).getVisibility());
    }

    /** Opens the game activity that the intro started and returns it running. */
    private MonkeyBowl openedGame(Activity intro) {
        // Leaving the intro must finish it, not only start the game on top of it.
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MonkeyBowl.class.getName(), next.getComponent().getClassName());
        game = Robolectric.buildActivity(MonkeyBowl.class, next).setup();
        return game.get();
    }

    @Test
    public void logoThenMainVideoThenTitleScreen() throws Exception {
        Activity intro = launch();
        assertPlaying(intro, R.raw.logo_video, View.INVISIBLE);
        // Calling the completion listener the intro registered plays out the end of the video. It
        // is given null in place of a MediaPlayer.
        video(intro).getOnCompletionListener().onCompletion(null);
        assertPlaying(intro, R.raw.main_vodeo, View.VISIBLE);
        video(intro).getOnCompletionListener().onCompletion(null);

        openedGame(intro);
        scene(MainScene.class);
        // CCGLSurfaceView's constructor records its context as the director's activity, so this
        // checks that the game activity, not the intro, built that view.
        assertEquals(game.get(), CCDirector.sharedDirector().getActivity());
    }

    @Test
    public void skipOpensTheGame() throws Exception {
        Activity intro = launch();
        // The skip button is only visible during the main video, so the logo video is ended before
        // the click.
        video(intro).getOnCompletionListener().onCompletion(null);
        intro.findViewById(R.id.Button01).performClick();
        openedGame(intro);
        scene(MainScene.class);
    }
}
