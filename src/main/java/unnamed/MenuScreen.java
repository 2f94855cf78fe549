/*
 * Runs the title menu as a small state machine on the static state byte. Each frame, paint and
 * handleInput send work to a paint or update method for the story, help, about or sound view, and
 * any other value falls back to the menu. Choosing a menu item copies its index straight into
 * state, so the order of menuItems has to line up with the state constants. wrapText splits the
 * help and story text into fixed-width lines. paintHelp stores visibleLines and lineCount in
 * static fields that updateHelp and drawScrollbar read, so help has to be painted before its
 * scroll limits mean anything. Rankings are five name and score pairs kept in static arrays in
 * descending score order, loaded in the constructor and written back by saveRank.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles the title menu, the story, help, about and sound screens, and stores the rankings.
 */
public final class MenuScreen implements GameScreen {
    /**
     * The values 1 to 4 equal the menu indexes of the items that open them, because selectMenuItem
     * assigns the index to state directly. STATE_MENU is 6, so it matches no item, and paint and
     * handleInput treat every value outside 1 to 4 as the menu.
     */
    private static final byte STATE_MENU = 6;
    private static final byte STATE_STORY = 1;
    private static final byte STATE_HELP = 2;
    private static final byte STATE_ABOUT = 3;
    private static final byte STATE_SOUND = 4;

    /**
     * True while there is no game to continue: item 0 is left out of menu navigation, show starts
     * the cursor at 1 and wrapping stops at 1. startStory sets it false, a game's end true.
     */
    public static boolean gameOver = true;
    public static byte state = STATE_MENU;

    /**
     * The length of six sets the highest index updateMenu allows. The order has to match the state
     * numbers used by selectMenuItem.
     */
    private final String[] menuItems = { "继续游戏", "开始游戏", "帮助信息", "关于我们", "游戏设置", "退出游戏" };
    /**
     * First help line shown. updateHelp keeps it in 0..lineCount-visibleLines, and it is reset to
     * 0 each time help is opened.
     */
    private static int helpScroll = 0;

    /**
     * visibleLines and lineCount are written by paintHelp and read by updateHelp and
     * drawScrollbar.
     */
    private static int visibleLines;  //显示行数  
    private static int lineCount;  //全部行数

    /**
     * Five entries, highest score first, where a score of 0 marks a slot that insertRank treats as
     * free. They are static, so saveRank needs no instance, but the arrays exist only after a
     * MenuScreen has been constructed.
     */
    private static String[] rankNames = null;
    private static int[] rankScores = null;

    private byte menuIndex;
    private Image background = null;
    /**
     * Vertical offset of the tiled story background, kept in 0..319 by paintStory.
     */
    private int scrollY;
    /**
     * y of the first story line. It is set to 290 only in show, and updateStory lowers it every
     * frame.
     */
    private int creditsY;
    private Sprite2 menu = null;
    /**
     * Holds the wrapped help or story text, whichever view was opened last.
     */
    private String[] textLines = null;

    public MenuScreen() {
        state = STATE_MENU;
        // Each construction replaces the shared ranking arrays and then fills them from storage.
        rankNames = new String[5];
        rankScores = new int[5];

        // Load rankings from persistent storage, or fill with defaults
        if (!loadRankings()) {
            // Defaults are used only when no stored record came back.
            for (int i = 0; i < 5; i++) {
                rankNames[i] = "___";
                rankScores[i] = 0;
            }
        }
    }

    public final void show() {
        if (gameOver) {
            menuIndex = 1;
        } else {
            menuIndex = 0;
        }
        // hide sets these to null, so show must run again before the next paint.
        this.background = Sprite2.loadImage("/cover.png");
        this.menu = new Sprite2("menuselect");
        this.menu.play(menuIndex, -1);
        this.menu.x = 120;
        this.menu.y = 290;
        this.creditsY = 290;
    }

    public final void paint(Graphics g) {
        switch (state) {
        case STATE_STORY:
            paintStory(g);
            break;

        case STATE_HELP:
            paintHelp(g);
            break;

        case STATE_ABOUT:
            paintAbout(g);
            break;

        case STATE_SOUND:
            paintSound(g);
            break;

        default:
            paintMenu(g);
        }
    }

    public final void handleInput(GameCanvas canvas) {
        switch (state) {
        case STATE_STORY:
            updateStory(canvas);
            break;

        case STATE_HELP:
            updateHelp(canvas);
            break;

        case STATE_ABOUT:
            updateAbout(canvas);
            break;

        case STATE_SOUND:
            updateSound(canvas);
            break;

        default:
            updateMenu(canvas);
        }
    }

    public final void hide() {
        this.background = null;
        this.menu = null;
    }

    public final void pause() {
    }

    private final void paintMenu(Graphics g) {
        // Anchor 20 is TOP|LEFT in MIDP Graphics, so the cover fills the 240 by 320 screen from
        // its corner.
        g.drawImage(background, 0, 0, 20);
        this.menu.paint(g);
    }

    public static final void paintSound(Graphics g) {
        g.setFont(FontConstants.largeFont);
        // Anchor 0x11 is HCENTER|TOP, which centres the title on x 120. The 返回 label below uses
        // 0x28, RIGHT|BOTTOM, which pins it to the bottom-right corner.
        drawOutlinedText(g, "音乐开关", 120, 32, 0x11, 0xFF0000, 0xFF);
        g.setFont(FontConstants.smallFont);
        // GameCanvas.musicOn is the same flag toggleMusic switches, so the red label marks the
        // current setting.
        if (!GameCanvas.musicOn) {
            g.setColor(0xFFFFFF);
            g.drawString("开", 60, 160, 0x11);
            g.setColor(0xFF0000);
            g.drawString("关", 180, 160, 0x11);
        } else {
            g.setColor(0xFF0000);
            g.drawString("开", 60, 160, 0x11);
            g.setColor(0xFFFFFF);
            g.drawString("关", 180, 160, 0x11);
        }

        drawOutlinedText(g, "返回", 240, 320, 0x28, 0xFFFF00, 0xFF0000);
    }

    private final void paintHelp(Graphics g) {
        g.setFont(FontConstants.largeFont);
        drawOutlinedText(g, "帮助", 120, 32, 0x11, 0xFF0000, 0xFF);

        // lastLine is taken from visibleLines as the previous paint left it, before the value is
        // recomputed below. When all lines fit, it is replaced by lineCount.
        int lastLine = helpScroll + visibleLines;

        // Text starts two font heights below y 32, and 20 pixels are kept free at the bottom.
        // Example: startY 64 and a small-font height of 14 give (320-64-20)/16 = 14 visible lines.
        int startY = 32 + FontConstants.fontHeight * 2;
        visibleLines = (320 - startY - 20) / (FontConstants.smallFont.getHeight() + 2);
        lineCount = textLines.length;

        if (visibleLines < lineCount) {
            drawScrollbar(g, startY);
        } else {
            lastLine = lineCount;
        }

        g.setFont(FontConstants.smallFont);
        g.setColor(0xFFFFFF);
        for (int i = helpScroll; i < lastLine; i++) {
            // Anchor 0x14 is TOP|LEFT, and each line steps down by the small-font height plus 2.
            g.drawString(textLines[i], 10, startY, 0x14);
            startY += FontConstants.smallFont.getHeight() + 2;
        }

        drawOutlinedText(g, "返回", 240, 320, 0x28, 0xFFFF00, 0xFF0000);
    }

    public static final void drawTextBlock(String[] lines, Graphics g, int startY, int x, int topY, int width, int bottomY, int color) {
        g.setClip(x, startY, width, bottomY - startY);
        g.setColor(color);

        for (int i = 0; i < lines.length; i++) {
            // Lines at or above topY are skipped
            if (startY > topY) {
                g.drawString(lines[i], x, startY, 20);
            }

            startY += (FontConstants.smallFont.getHeight() + 4);
            if (startY >= bottomY) {
                break;
            }
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Needs lineCount > visibleLines, which paintHelp checks before calling. The thumb takes the
     * visible share of the bar, and helpScroll in 0..lineCount-visibleLines maps onto
     * 0..barHeight-thumbHeight. Example: startY 64 gives barHeight 236; 13 of 26 lines gives a
     * thumb of 118; helpScroll 13 gives offset 118.
     */
    private static final void drawScrollbar(Graphics g, int startY) {
        int barHeight = 320 - startY - 20;
        int thumbHeight = visibleLines * barHeight / lineCount;
        int thumbOffset = helpScroll * (barHeight - thumbHeight) / (lineCount - visibleLines);

        g.setColor(0xFFFF99);
        g.fillRect(230, startY, 5, barHeight);
        g.setColor(0x9999FF);
        g.fillRect(230, startY + thumbOffset, 5, thumbHeight);
    }

    private final void paintStory(Graphics g) {
        // Two copies one screen height apart tile the background vertically, so it scrolls down
        // without a gap. scrollY advances one pixel per paint and wraps at 320.
        g.drawImage(this.background, 0, this.scrollY, 20);
        g.drawImage(this.background, 0, this.scrollY - 320, 20);
        this.scrollY++;
        if (this.scrollY == 320) {
            this.scrollY = 0;
        }

        // updateStory moves creditsY upward. topY 30 and bottomY 290 bound the band where text
        // appears.
        drawTextBlock(this.textLines, g, this.creditsY, 10, 30, 230, 290, 0xFFFFFF);
        drawOutlinedText(g, "跳过", 240, 320, 0x28, 0xFFFF00, 0xFF0000);
        // Anchor 0x24, LEFT|BOTTOM, places 快进 in the bottom-left corner, opposite 跳过.
        drawOutlinedText(g, "快进", 0, 320, 0x24, 0xFFFF00, 0xFF0000);
    }

    private final void paintAbout(Graphics g) {
        g.setFont(FontConstants.largeFont);
        drawOutlinedText(g, "关于", 120, 32, 0x11, 0xFF0000, 0xFF);

        int startY = 0;
        g.setFont(FontConstants.smallFont);
        g.setColor(0xFFFFFF);

        // Each block is wrapped to 240 pixels and centred on x 120, and startY grows by the
        // block's height plus a 10-pixel gap. With one line per block, the three blocks land at y
        // 62, 82 and 112.
        String[] operator = wrapText("运营商：示例发行商", 240);
        for (int i = 0; i < operator.length; i++) {
            g.drawString(operator[i], 120, 62 + (startY + i) * 20, 0x11);
        }

        startY += 10 + operator.length * 20;
        String[] phone = wrapText("客服电话：000-00000000", 240);
        for (int i = 0; i < phone.length; i++) {
            g.drawString(phone[i], 120, 52 + startY + i * 20, 0x11);
        }

        startY += 10 + phone.length * 20;
        String[] email = wrapText("客服邮箱：support@publisher.example", 240);
        for (int i = 0; i < email.length; i++) {
            g.drawString(email[i], 120, 52 + startY + i * 20, 0x11);
        }

        drawOutlinedText(g, "返回", 240, 320, 0x28, 0xFFFF00, 0xFF0000);
    }

    private final void updateMenu(GameCanvas canvas) {
        // Short-circuit means at most one of the two keys is consumed per call. The index wraps
        // between the lowest selectable item (1 while gameOver, else 0) and the last one.
        if (canvas.consumeKey((byte) 13) || canvas.consumeKey((byte) 12)) {
            if (gameOver) {
                if (menuIndex == menuItems.length - 1) {
                    menuIndex = 1;
                } else {
                    menuIndex++;
                }
            } else {
                if (menuIndex == menuItems.length - 1) {
                    menuIndex = 0;
                } else {
                    menuIndex++;
                }
            }

            // The sprite animation with the same number as the item is played, so the highlight
            // follows the cursor.
            this.menu.play(menuIndex, -1);
        } else if (canvas.consumeKey((byte) 11) || canvas.consumeKey((byte) 10)) {
            if (gameOver) {
                if (menuIndex == 1) {
                    menuIndex = (byte) (menuItems.length - 1);
                } else {
                    menuIndex--;
                }
            } else {
                if (menuIndex == 0) {
                    menuIndex = (byte) (menuItems.length - 1);
                } else {
                    menuIndex--;
                }
            }

            this.menu.play(menuIndex, -1);
        } else if (canvas.consumeKey((byte) 14) || canvas.consumeKey((byte) 5)) {
            selectMenuItem(canvas);
        }
    }

    private final void selectMenuItem(GameCanvas canvas) {
        // state takes the item index itself, so items 1 to 4 open the view with that number. Item
        // 4, sound, needs no case below. Item 0 leaves state at 0, which paints as the menu, and
        // item 5 exits.
        state = menuIndex;
        switch (menuIndex) {
        case STATE_STORY:
            startStory();
            break;

        case STATE_HELP:
            // Wrapping at 220 pixels from x 10 keeps the text left of the scrollbar at x 230.
            this.textLines = wrapText("上键或2键控制飞机上移，下键或8键控制飞机下移，左键或4键控制飞机左移，右键或6键控制飞机右移，1键控制飞机左上移动，3键控制飞机右上移动，7键控制飞机右下移动，#键使用超级武器，0键发射追踪导弹，右软键回到主菜单，左软键暂停。主武器在EN武器发动时停止，主武器可以通过拾取P宝物升级3次；超级武器在每关开始都恢复为3个，死亡后小于3个在复活后也会恢复到3个，上限9个；追踪导弹需要拾取敌机掉落的导弹宝物作为储备，一次性发射所有储备的导弹，储备上限20个；*键使用能量武器，当右上角的蓝色能量涨满时可以使用，释放时间为涨满时间的1/8。该游戏共有四种飞机，第一架攻击强势，第而架移动敏捷，第三架血量最多，第四架能量释放时间长。游戏中还包含三种护卫舰，第一种使用闪电链，超级武器变为全屏闪电；第二种使用激光，超级武器变为扇形能量波；第三种使用散弹，超级武器变为全屏光柱。", 220);
            helpScroll = 0;
            break;

        case STATE_ABOUT:
            break;

        // Item 0 acts only when gameOver is false, that is, after a story has been started.
        case 0:
            if (gameOver) {
                break;
            }
            gameOver = false;
            canvas.showScene(2, true, false);
            break;

        case 5:
            GameCanvas.exitApp("用户选择退出。");
        }

    }

    /**
     * Sets MissionScreen.level to 1 and nulls the hero, sprites, guns and images held statically
     * by MissionScreen, GameScene, Weapon, Enemy2 and Projectile. It then loads the story
     * background and text and switches state to the story.
     */
    private final void startStory() {
        gameOver = false;
        MissionScreen.level = 1;
        MissionScreen.hero = null;
        GameScene.loader = null;
        GameScene.sprites = null;
        Weapon.sharedSprites = null;
        Enemy2.corpseSprite = null;
        Enemy2.effectSprite = null;
        Enemy2.spareSprite = null;
        Projectile.defaultImage = null;
        GameScene.guns = null;
        this.background = Sprite2.loadImage("/back1.png");
        this.scrollY = 0;
        // Wrapped to 230 pixels to fit the 230-wide band that drawTextBlock draws from x 10.
        this.textLines = wrapText("　　公元二七一六年，中国利用自身强大的航空技术率先将本国公民迁徙至火星基地。此后，美、俄、日、英、法也先后启动了星际移民计划，大大缓解了地球的人口压力。公元二一八零年，随着各国注意力只专注于星际移民计划，而忽略了日益强大的世界恐怖分子集团，使其成功发动了无差别毁灭性打击。第一个目标就是东亚岛国日本。同年，恐怖分子占领了破碎荒凉的日本岛，并在此建立了军事基地，宣布向世界宣战。公元二一八一年，各国政府建立了军事共同体组织地球联邦。世界从此进入新纪元时代。新纪元十三年，恐怖组织的科技人员破解了遗留在日本岛上的核导弹启动锁，随即向世界发出声明：二十四小时后将会有数百枚核弹头在地球上空飞行，这次的目标是毁灭地球。联邦政府立刻部署作战方案，一方面派时空运输机尽快将剩下的地球居民移民到太空，另一方面对恐怖分子发动致命打击。而这次作战行动的代号定为：沙罗曼蛇。", 230);
        state = STATE_STORY;
    }

    private final void updateStory(GameCanvas canvas) {
        // Key 18 ends the story at once, taking the same exit as reaching the end of the text.
        if (canvas.wasPressed((byte) 18)) {
            state = STATE_MENU;
            canvas.showScene(2, true, true);
        } else {
            if (canvas.wasPressed((byte) 17) || canvas.wasPressed((byte) 14)) {
                // Together with the decrement below, a frame with key 17 or 14 moves the text up
                // 11 pixels.
                creditsY -= 10;
            }

            // The story ends when creditsY falls to minus (line count plus 10) font heights.
            // Example: 25 lines and fontHeight 16 give -560, which takes 850 plain frames from
            // 290.
            if (--this.creditsY <= -(textLines.length + 10) * FontConstants.fontHeight) {
                state = STATE_MENU;
                canvas.showScene(2, true, true);
            }

        }
    }

    private final void updateHelp(GameCanvas canvas) {
        // Scrolling down happens only while lines remain below the window, so helpScroll never
        // passes lineCount - visibleLines. A down key consumed at that limit makes the condition
        // false, and the up-key branch is still tried in the same call.
        if ((canvas.consumeKey((byte) 13) || canvas.consumeKey((byte) 8)) && helpScroll + visibleLines < lineCount) {
            helpScroll++;
        } else if ((canvas.consumeKey((byte) 11) || canvas.consumeKey((byte) 2)) && helpScroll > 0) {
            helpScroll--;
        } else if (canvas.wasPressed((byte) 18)) {
            state = STATE_MENU;
        }
    }

    private final void updateSound(GameCanvas canvas) {
        // Keys 10 or 12 switch the music, and keys 18 or 14 return to the menu.
        if (canvas.consumeKey((byte) 10) || canvas.consumeKey((byte) 12)) {
            toggleMusic();
        } else if (canvas.consumeKey((byte) 18) || canvas.consumeKey((byte) 14)) {
            state = STATE_MENU;
        }
    }

    private final void updateAbout(GameCanvas canvas) {
        if (canvas.consumeKey((byte) 18) || canvas.consumeKey((byte) 14)) {
            state = STATE_MENU;
        }
    }

    /**
     * Switches music by the GameCanvas.musicOn flag: it starts "/1.mid" when the flag is clear and
     * stops otherwise.
     */
    public static final void toggleMusic() {
        if (!GameCanvas.musicOn) {
            GameCanvas.startMusic("/1.mid", true);
        } else {
            GameCanvas.stopMusic();
        }
    }

    /**
     * Four copies shifted one pixel left, right, up and down in outlineColor form the border. The
     * fill is drawn last so it covers their centre.
     */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int fillColor, int outlineColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Measures strings of 1 to 30 copies of one wide glyph. At the first string wider than width,
     * it returns one less than the count that fit, and it returns 0 if all 30 fit. Example: with
     * 12-pixel glyphs and width 220, 19 glyphs (228) overflow first at i 18, so 17 is returned.
     */
    public static final int charsPerLine(int width) {
        String sample = "国";
        for (int i = 0; i < 30; i++) {
            if (FontConstants.smallFont.stringWidth(sample) > width) {
                return i - 1;
            }
            sample = sample + "国";
        }

        return 0;
    }

    /**
     * Cuts text into pieces of exactly charsPerLine characters, ignoring punctuation, plus a last
     * element holding the remainder. Example: 40 characters at 17 per line give elements of 17, 17
     * and 6.
     */
    public static final String[] wrapText(String text, int width) {
        int charsPerLine = charsPerLine(width);
        int lineCount = text.length() / charsPerLine;
        String[] lines = new String[lineCount + 1];

        for (int i = 0; i < lineCount; i++) {
            lines[i] = text.substring(0, charsPerLine);
            text = text.substring(charsPerLine);
        }

        lines[lineCount] = text;
        return lines;
    }

    public static final void drawText(Graphics g, String text, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Reads five pairs of a UTF name and an int score, in the order saveRank writes them. Returns
     * false only when accessRecord gives back null, which makes the constructor fill in defaults.
     */
    private static final boolean loadRankings() {
        ByteArrayInputStream in = null;

        byte[] record;
        if ((record = GameCanvas.accessRecord(true, null, "rank")) != null) {
            try {
                in = new ByteArrayInputStream(record);
                DataInputStream dataIn = new DataInputStream(in);

                for (int i = 0; i < 5; i++) {
                    rankNames[i] = dataIn.readUTF();
                    if (rankNames[i] == null) {
                        rankNames[i] = "___";
                    }
                    rankScores[i] = dataIn.readInt();
                }

                in.close();
                dataIn.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts MissionScreen.score under name, then writes all five entries in the layout
     * loadRankings reads. An exception is printed, and the in-memory ranking keeps the new entry.
     */
    public static final void saveRank(String name) {
        insertRank(name);

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);

            for (int i = 0; i < 5; i++) {
                dataOut.writeUTF(rankNames[i]);
                dataOut.writeInt(rankScores[i]);
            }

            GameCanvas.accessRecord(false, out.toByteArray(), "rank");
            dataOut.close();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Takes the first slot whose score is 0 or lower than MissionScreen.score, shifts the later
     * entries down one and drops the fifth. Example: 500,300,100,0,0 with a score of 200 becomes
     * 500,300,200,100,0. A score beating none of five nonzero entries changes nothing, and an
     * equal score goes after the existing one.
     */
    private static final void insertRank(String name) {
        for (int i = 0; i < 5; i++) {
            if (rankScores[i] == 0) {
                rankNames[i] = name;
                rankScores[i] = MissionScreen.score;
                return;
            }

            if (MissionScreen.score > rankScores[i]) {
                for (int j = 4; j > i; j--) {
                    rankNames[j] = rankNames[j - 1];
                    rankScores[j] = rankScores[j - 1];
                }

                rankNames[i] = name;
                rankScores[i] = MissionScreen.score;
                return;
            }
        }

    }
}
