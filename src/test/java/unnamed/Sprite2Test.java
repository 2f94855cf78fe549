/*
 * Checks Sprite2 against the fixture file described below: playing animations by number and repeat
 * count, hit tests against the current frame's box, and the empty, stopped sprite left when the
 * file cannot be loaded. Play.start runs once before the tests and one shared 240x320 Graphics
 * receives every paint; each test builds its own sprite at (100,100) so frame boxes land at known
 * positions.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sprite2 on testv1.sprite, a version 0x21 file: one 10x10 tile; frame 0 with box (0,0,10,10),
 * frame 1 with box (20,20,4,4), frame 2 without a box; animation 0 plays frames 1,0 (scale 1:
 * pairs), animation 1 plays frame 2.
 */
public class Sprite2Test {
    static Graphics g;

    @BeforeClass
    public static void startGame() {
        Play.start();
        // Off-screen target so paint can run; drawn pixels are never checked.
        g = Image.createImage(240, 320).getGraphics();
    }

    static Sprite2 sprite() {
        Sprite2 s = new Sprite2("testv1", Image.createImage(10, 10));
        s.x = 100;
        s.y = 100;
        return s;
    }

    @Test
    public void playsAnimationsByNumber() {
        Sprite2 s = sprite();
        assertEquals(2, s.getAnimFrameCount(0));
        // Each paint advances one frame; with a count of 2 the sequence 1,0 runs twice, then
        // animIndex falls to -1.
        s.play(0, 2);
        int[] shown = new int[4];
        for (int i = 0; i < 4; i++) {
            s.paint(g);
            shown[i] = Play.num(s, "frameIndex");
        }
        assertArrayEquals(new int[] { 1, 0, 1, 0 }, shown);
        assertEquals(-1, s.animIndex);

        // A count of -1 keeps looping, so animIndex stays 0 after five paints.
        s.play(0, -1);
        for (int i = 0; i < 5; i++) s.paint(g);
        assertEquals(0, s.animIndex);
        s.play(2, -1);
        assertEquals(-1, s.animIndex);
        s.play(1, 1);
        s.paint(g);
        assertEquals(2, Play.num(s, "frameIndex"));
        assertEquals(-1, s.animIndex);
    }

    @Test
    public void collisionsUseTheFrameBoxes() {
        Sprite2 s = sprite();
        s.paint(g);
        // Frame 0's box spans 100 to 110 on both axes, so a rectangle starting at its far corner
        // still hits.
        assertTrue(s.collides(110, 110, 5, 5));
        assertFalse(s.collides(111, 100, 5, 5));
        assertFalse(s.collides(90, 90, 9, 9));
        assertTrue(s.collidesCenter(95, 95, 10, 10));
        assertFalse(s.collidesCenter(106, 100, 10, 10));

        Sprite2 other = new Sprite2(s);
        other.x = 108;
        other.y = 108;
        assertTrue(s.collidesWith(other, (byte) 0));
        assertFalse(s.collidesWith(other, (byte) 1));
        other.x = 100;
        other.y = 100;
        assertTrue(s.collidesWith(other, (byte) 1));
        assertFalse(s.collidesWith(other, (byte) 2));

        // Frame 2 has no box, so nothing hits it.
        s.play(1, 1);
        s.paint(g);
        assertFalse(s.collides(100, 100, 10, 10));
    }

    @Test
    public void badFileLeavesAnEmptyStoppedSprite() {
        Sprite2 s = new Sprite2("bad", null);
        s.play(0, -1);
        assertEquals(-1, s.animIndex);
        assertEquals(0, s.getAnimFrameCount(0));
    }
}
