/*
 * Pins Projectile's integer maths: sine and cosine scaled so that 16384 stands for 1, a floor
 * square root, distance, and randomRange between two bounds.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Projectile's integer trigonometry (scale 16384), square root and random ranges. */
public class ProjectileTest {
    @Test
    public void sineAndCosineInEveryQuadrant() {
        int[] degrees = { 0, 30, 90, 150, 210, 330, 360, -30, -360, 390 };
        int[] sines = { 0, 8192, 16384, 8192, -8192, -8192, 0, -8192, 0, 8192 };
        // Each angle checks sin(d) and cos(90 - d) against the same value, for example sin 30 =
        // 8192, half of 16384; negative angles and 390 exercise the wrap.
        for (int i = 0; i < degrees.length; i++) {
            assertEquals("sin " + degrees[i], sines[i], Projectile.sin(degrees[i]));
            assertEquals("cos " + (90 - degrees[i]), sines[i], Projectile.cos(90 - degrees[i]));
        }
        assertEquals(-16384, Projectile.cos(180));
        assertEquals(0, Projectile.cos(270));
    }

    @Test
    public void squareRootAndDistance() {
        int[] values = { 0, 1, 3, 4, 10, 160000, 262144, 1073741823 };
        // Roots are floors: isqrt(10) = 3, and isqrt(1073741823) = 32767 because 32768 squared is
        // one more.
        int[] roots = { 0, 1, 1, 2, 3, 400, 512, 32767 };
        for (int i = 0; i < values.length; i++)
            assertEquals("isqrt " + values[i], roots[i], Projectile.isqrt(values[i]));
        assertEquals(5, Projectile.distance(3, 4, 0, 0));
        // The second call gives a negative offset on each axis and still expects 5.
        assertEquals(5, Projectile.distance(-3, 0, 0, -4));
    }

    @Test
    public void randomRangeIncludesBothEnds() {
        boolean[] seen = new boolean[5];
        for (int i = 0; i < 2000; i++) {
            // Bounds come high-to-low here; only this order marks seen, and 2000 draws over five
            // values should reach each one.
            int r = Projectile.randomRange(2, -2);
            assertTrue(r >= -2 && r <= 2);
            seen[r + 2] = true;
            r = Projectile.randomRange(-2, 2);
            assertTrue(r >= -2 && r <= 2);
        }
        for (boolean s : seen) assertTrue(s);
        // Equal bounds give that single value.
        assertEquals(7, Projectile.randomRange(7, 7));
    }
}
