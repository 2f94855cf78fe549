/*
 * Checks the file readers against files the test resources provide or the running game has loaded.
 * Weapon reads w<n>.dat into fields whose speeds are stored shifted left by 7; the mission screen
 * for level two, reached once through Play.mission, exposes its parsed m2.dat teams and l2.dat
 * sections; and EnemyTeam reads its a<n>.dat AI file when constructed. Every test shares that one
 * mission, so nothing here changes its state.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The readers of weapon (w<n>.dat), mission (m<n>.dat), scenery (l<n>.dat) and team AI (a<n>.dat) files. */
public class ReadersTest {
    static MissionScreen mission;

    @BeforeClass
    public static void startLevelTwo() {
        start();
        MissionScreen.demoMode = true;
        // Play.mission drives role select and the briefing with key presses and returns only once
        // the hero answers the player.
        mission = mission(2);
    }

    @Test
    public void weaponsReadWhatTheirTypeNeeds() {
        // w99: type 15, interval 7, x 2, damage 9, 12 levels (capped at 8), extra 3.
        Weapon w = new Weapon(99);
        assertEquals(15, w.weaponType);
        assertEquals(7, w.fireInterval);
        assertEquals(2 << 7, w.speedX);
        assertEquals(9, w.damage);
        // The file lists 12 levels, but the reader keeps at most 8.
        assertEquals(8, w.levelCount);
        assertEquals(3, w.extra);
        assertEquals("/gun15.sprite", get(w.sprite, "name"));
        assertEquals(0, w.sprite.animIndex);

        // w98: type 0 with a skipped byte, x 1, y 2, damage 5, one level and so no extra byte.
        w = new Weapon(98);
        assertEquals(0, w.fireInterval);
        assertEquals(1 << 7, w.speedX);
        assertEquals(2 << 7, w.speedY);
        assertEquals(5, w.damage);
        assertEquals(0, w.extra);
        // With a single level, the weapon takes a slot of Weapon.sharedSprites instead of building
        // its own sprite.
        assertSame(Weapon.sharedSprites[7], w.sprite);

        // The fan gun w11 has three levels, so it takes the shared multi-level sprite.
        assertSame(Weapon.sharedSprites[6], GameScene.guns[11].sprite);
        assertEquals(1, GameScene.guns[11].extra);
    }

    @Test
    public void levelFilesFillTeamsAndSections() throws Exception {
        DataInputStream m = new DataInputStream(getClass().getResourceAsStream("/m2.dat"));
        // The first byte of m2.dat is the team count, so it must match the length of the teams
        // array the mission built.
        assertEquals(m.readByte(), ((EnemyTeam[]) get(mission, "teams")).length);
        DataInputStream l = new DataInputStream(getClass().getResourceAsStream("/l2.dat"));
        short[][] data = (short[][]) get(mission, "levelData");
        assertEquals(l.readShort(), data.length);
        javax.microedition.lcdui.Image[] backgrounds = (javax.microedition.lcdui.Image[]) get(mission, "backgrounds");
        for (short[] section : data) {
            // A section holds a count followed by 9 shorts for each entry, so a count of 3 gives a
            // length of 28.
            assertEquals(9 * section[0] + 1, section.length);
            assertEquals(0, section[1]);
            for (int j = 1; j < section[0]; j++) {
                int x = section[j * 9 + 4], width = backgrounds[section[j * 9 + 2]].getWidth();
                // Each entry's x must keep its background image inside the 240-pixel screen width.
                assertTrue("x " + x, x >= 0 && x <= 240 - width);
                assertTrue(section[j * 9 + 8] >= 0);
            }
        }
        assertEquals(2, ((Sprite[][]) get(mission, "layers"))[0].length);
    }

    @Test
    public void teamReadsItsAiFile() {
        // a99: guns 5 and 6, health 0x01020304, AI mode 7, speeds 3 and -2.
        EnemyTeam[] team = new EnemyTeam[2];
        // The teams are built while the game thread waits between frames, so that construction
        // never meets a frame half done.
        betweenFrames(() -> {
            team[0] = new EnemyTeam((byte) 1, true, (byte) 0, (byte) 0, (byte) 3, (byte) 1, (byte) 0, (byte) 99, 0, mission);
            team[1] = new EnemyTeam((byte) 1, true, (byte) 0, (byte) 0, (byte) 3, (byte) 2, (byte) 0, (byte) 99, 0, mission);
        });
        assertArrayEquals(new byte[] { 5, 6 }, (byte[]) get(team[0], "gunIds"));
        assertEquals(0x01020304, num(team[0], "unitHealth"));
        assertEquals(7, num(team[0], "aiMode"));
        assertEquals(3 << 7, num(team[0], "speedX"));
        assertEquals(-2 << 7, num(team[0], "speedY"));
        // The two teams differ only in the sixth argument, 1 or 2, and the second one reads the
        // same speed of 3 with its sign flipped: 384 becomes -384.
        assertEquals(-3 << 7, num(team[1], "speedX"));
    }
}
