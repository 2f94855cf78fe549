package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.Before;
import org.junit.Test;

/**
 * One test a job of the game, played through the MIDlet as MicroEmulator runs it: keys go to the
 * GameCanvas as the phone's key codes, and the result is read from the game's state.
 */
public class JobsTest {
    @Before
    public void startGame() {
        start();
    }

    /** Job 1: the logos, then the sound prompt; a key during logo_0 jumps to the prompt. */
    @Test
    public void startShowsLogosThenSoundPrompt() {
        canvas.showScene(0, true, true);
        Object splash = scene();
        assertTrue(splash instanceof SplashScreen);
        until("logo_1", () -> num(splash, "phase") == 1, 3000);
        until("the sound prompt", () -> num(splash, "phase") == 2, 3000);
        press(SOFT_RIGHT);
        until("the main menu", () -> scene() instanceof MenuScreen, 3000);

        canvas.showScene(0, true, true);
        assertEquals(0, num(scene(), "phase"));
        press(FIRE);
        assertEquals(2, num(scene(), "phase"));
    }
}
