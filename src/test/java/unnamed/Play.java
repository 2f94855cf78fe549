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
    public static final int LEFT = -3, UP = -1, RIGHT = -4, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            STAR = 42, POUND = 35;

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
                Thread.sleep(10);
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

    /** Holds a key until the condition holds. */
    public static void hold(int keyCode, String what, Cond cond, long ms) {
        canvas.keyPressed(keyCode);
        try {
            until(what, cond, ms);
        } finally {
            canvas.keyReleased(keyCode);
        }
    }

    /**
     * Runs r while the game thread waits between two frames, so that scene changes made by a test
     * never meet a frame half done, as the game's own changes never do.
     */
    public static void betweenFrames(Runnable r) {
        Thread t = (Thread) get(canvas, "thread");
        while (true) {
            synchronized (canvas) {
                StackTraceElement[] s = t.getStackTrace();
                int i = 0;
                while (i < s.length && (s[i].getClassName().startsWith("java.lang.Object") || s[i].getClassName().startsWith("jdk."))) i++;
                Thread.State state = t.getState();
                if ((state == Thread.State.TIMED_WAITING || state == Thread.State.BLOCKED)
                        && i < s.length && s[i].getClassName().equals(GameCanvas.class.getName()) && s[i].getMethodName().equals("run")) {
                    r.run();
                    return;
                }
            }
            frames(0);
            Thread.yield();
        }
    }

    public static void show(int index) {
        betweenFrames(() -> canvas.showScene(index, true, true));
    }

    /** The main menu, as a fresh start shows it. */
    public static MenuScreen menu() {
        MenuScreen.state = 6;
        show(1);
        return (MenuScreen) scene();
    }

    /** Role select, where the story's end leads. */
    public static RoleSelectScreen roleSelect() {
        MenuScreen.gameOver = false; // a game has been started, as the story's start marks it
        show(2);
        return (RoleSelectScreen) GameScene.stage;
    }

    /** Starts the given level with the first role and escort option, and waits for the player's control. */
    public static MissionScreen mission(int level) {
        MissionScreen.level = (byte) level;
        roleSelect();
        press(FIRE);
        press(FIRE);
        until("the mission", () -> GameScene.stage instanceof MissionScreen, 5000);
        MissionScreen m = (MissionScreen) GameScene.stage;
        hold(FIRE, "the briefing's end", () -> !MissionScreen.overlayActive, 10000);
        until("the player's control", () -> !MissionScreen.hero.flipped, 10000);
        return m;
    }

    public static Object scene() { return get(canvas, "currentScene"); }

    /** The declared field of o, or a static field when o is a Class. */
    static Field field(Object o, String name) throws NoSuchFieldException {
        Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object get(Object o, String name) {
        try {
            return field(o, name).get(o instanceof Class ? null : o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void setField(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static int num(Object o, String name) { return ((Number) get(o, name)).intValue(); }
}
