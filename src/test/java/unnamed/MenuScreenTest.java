/*
 * Checks two static MenuScreen helpers in the running game: how many characters fit a pixel width
 * and how text splits at that count, and how saveRank orders scores in the ranking table. The
 * class starts the MIDlet once through Play, so that FontConstants holds the measured font before
 * any width is computed.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** MenuScreen's text wrapping and the order of the ranking table. */
public class MenuScreenTest {
    @BeforeClass
    public static void startGame() {
        Play.start();
    }

    @Test
    public void wrapsByCharacterCount() {
        // Widths are built from multiples of the sample width, so that the expected counts hold
        // whatever font the emulator measures.
        int w = FontConstants.sampleCharWidth;
        assertTrue(w > 0);
        assertEquals(4, MenuScreen.charsPerLine(5 * w));
        assertEquals(-1, MenuScreen.charsPerLine(w - 1));
        assertEquals(0, MenuScreen.charsPerLine(31 * w));
        assertArrayEquals(new String[] { "abcd", "efgh", "ij" }, MenuScreen.wrapText("abcdefghij", 5 * w));
        // A text that exactly fills two lines still yields a third, empty element.
        assertArrayEquals(new String[] { "abcd", "efgh", "" }, MenuScreen.wrapText("abcdefgh", 5 * w));
    }

    @Test
    public void ranksKeepScoresInDescendingOrder() {
        int[] scores = (int[]) Play.get(MenuScreen.class, "rankScores");
        // Zeroing the shared score array lets the seven entries below fill the table on their own,
        // whatever earlier saves left in it.
        java.util.Arrays.fill(scores, 0);
        String names = "ABCDEFG";
        int[] entered = { 500, 900, 700, 700, 100, 50, 1000 };
        for (int i = 0; i < entered.length; i++) {
            MissionScreen.score = entered[i];
            MenuScreen.saveRank(names.substring(i, i + 1) + "__");
        }
        // Constructing a MenuScreen refills the static rankNames and rankScores that the asserts
        // then read.
        new MenuScreen();
        // Seven entries go in, five remain; the tied 700s keep their entry order, C before D.
        assertArrayEquals(new String[] { "G__", "B__", "C__", "D__", "A__" }, (String[]) Play.get(MenuScreen.class, "rankNames"));
        assertArrayEquals(new int[] { 1000, 900, 700, 700, 500 }, (int[]) Play.get(MenuScreen.class, "rankScores"));
    }
}
