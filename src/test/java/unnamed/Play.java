package unnamed;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's Headless host and plays it by sending the phone's key
 * codes to the GameCanvas, as a player would.
 */
public final class Play {
    public static final int LEFT = -3, UP = -1, RIGHT = -4, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameMidlet midlet;
    static GameCanvas canvas;

    public static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] { "--appclassloader", "system", "project.Game" });
            until("the MIDlet started", () -> {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m instanceof GameMidlet && ((GameMidlet) m).gameCanvas != null;
            }, 20000);
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
            canvas = midlet.gameCanvas;
        }
        return canvas;
    }

    public interface Cond { boolean holds() throws Exception; }

    public static void until(String what, Cond cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (!cond.holds()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting until " + what);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what + ": " + e, e);
        }
    }

    public static void frames(int n) {
        try { Thread.sleep(n * 70L); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Presses and holds a key for two frames, then lets it go. */
    public static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        frames(2);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    public static Object scene() { return get(canvas, "currentScene"); }

    public static Object get(Object o, String name) {
        try {
            Class c = o instanceof Class ? (Class) o : o.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static int num(Object o, String name) { return ((Number) get(o, name)).intValue(); }
}
