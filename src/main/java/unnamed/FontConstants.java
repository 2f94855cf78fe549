/*
 * Shared constants for implementing classes: a fixed byte table, small and large system fonts, and
 * the small font's line height and the width of a one-character sample string.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface FontConstants {
    // code table
    static final byte[] codeTable = initCodeTable();

    // fonts
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    // font metrics
    static final short fontHeight = (short)smallFont.getHeight();
    static final short sampleCharWidth = (short)smallFont.stringWidth("\u56FD");

    static byte[] initCodeTable() {
        return new byte[]{11, 12, 13, 10, 2, 4, 6, 8};
    }
}
