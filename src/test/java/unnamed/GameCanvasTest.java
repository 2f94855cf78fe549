package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameCanvas's key bits and its record store access, with the game loop stopped. */
public class GameCanvasTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void stopTheLoop() {
        canvas = Play.start();
        final Thread loop = (Thread) Play.get(canvas, "thread");
        canvas.hideNotify();
        Play.until("the game loop ends", () -> !loop.isAlive(), 5000);
        canvas.clearKeys();
    }

    @Test
    public void everyKeyCodeSetsItsBit() {
        int[] codes = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -3, -1, -4, -2, -5, 42, 35, -6, -7 };
        for (int bit = 0; bit < codes.length; bit++) {
            canvas.keyPressed(codes[bit]);
            assertTrue("code " + codes[bit], canvas.isHeld((byte) bit));
            canvas.keyReleased(codes[bit]);
            assertFalse("code " + codes[bit], canvas.hasAnyKey());
            canvas.clearKeys();
        }
    }

    @Test
    public void pendingKeysAndHeldKeys() {
        // A press and release inside one frame is reported once.
        canvas.keyPressed(-5);
        canvas.keyReleased(-5);
        assertTrue(canvas.wasPressed((byte) 14));
        assertFalse(canvas.wasPressed((byte) 14));

        // A held key is reported on every frame; consumeKey takes only a pending press.
        canvas.keyPressed(50);
        assertTrue(canvas.wasPressed((byte) 2));
        assertFalse(canvas.consumeKey((byte) 2));
        assertTrue(canvas.wasPressed((byte) 2));

        // A second press marks every held key pending again, and isHeld wants one key alone.
        canvas.keyPressed(53);
        assertFalse(canvas.isHeld((byte) 2));
        assertTrue(canvas.consumeKey((byte) 2));
        assertFalse(canvas.wasPressed((byte) 2));
        assertFalse(canvas.consumeAny(new byte[] { 2, 4 }));
        assertTrue(canvas.wasAnyPressed(new byte[] { 4, 5 }));
        assertTrue(canvas.isHeld((byte) 5));

        assertTrue(canvas.hasAnyKey());
        assertFalse(canvas.hasAnyKey());
        assertFalse(canvas.wasPressed((byte) 5));
    }

    @Test
    public void recordIsCreatedReadAndOverwritten() throws Exception {
        try {
            RecordStore.deleteRecordStore("test");
        } catch (Exception e) {
            // no store yet
        }
        assertNull(GameCanvas.accessRecord(true, null, "test"));
        assertNull(GameCanvas.accessRecord(false, new byte[] { 1, 2 }, "test"));
        assertArrayEquals(new byte[] { 1, 2 }, GameCanvas.accessRecord(true, null, "test"));
        GameCanvas.accessRecord(false, new byte[] { 3 }, "test");
        assertArrayEquals(new byte[] { 3 }, GameCanvas.accessRecord(true, null, "test"));
        RecordStore rms = RecordStore.openRecordStore("test", false);
        assertEquals(1, rms.getNumRecords());
        rms.closeRecordStore();
    }
}
