package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Ending scene: auto-scrolling closing narrative with skip/fast-forward labels,
 * followed by an outlined congratulation message with a continue label.
 *
 * 结局场景：先自动滚动结尾叙事文本（带跳过/快进标签），之后显示带描边的通关祝贺及继续标签。
 */
public final class EndingScene implements Screen {
    // Y position of the scrolling text, decreasing as it scrolls upward(滚动文本的 Y 位置，向上滚动时递减)
    private int scrollY;
    // narrative text, later replaced by the congratulation message(叙事文本，之后会被替换为通关消息)
    private String text;
    // word-wrapped lines of the narrative(叙事文本的折行数组，用于滚动绘制)
    private String[] lines;
    // state machine: 0=scrolling narrative, 1=congratulation message(状态机：0=滚动叙述，1=通关界面)
    private byte stage;

    /**
     * Initialize with the ending narrative and its word-wrapped lines.
     * 初始化结尾叙事文本并计算折行数组。
     */
    public EndingScene() {
        // The text starts at y 290, the top of the label strip, and scrolls up into view.
        scrollY = 290;
        stage = 0;
        // The two ideographic spaces indent the first line, as is usual for Chinese paragraphs.
        text = "\u3000\u3000随着防御机器人的毁灭，联邦军也终于找到了福波斯星的推进器。接下来的事情就简单了，联邦军在反方向安装了核动力推进引擎，并炸毁了原来的推进器，福波斯星向着远离地球的一边缓缓飞去。而沙罗曼蛇行动完成后，苍井中尉的命运之弦终究还是和那个人的心缠绕在了一起。";
        // Width 220 keeps the wrapped lines within x 10..230.
        lines = MenuScreen.wrapText(text, 220);
    }

    /**
     * Render: stage 0 draws scrolling text with "skip/fast" labels; stage 1 draws the outlined message with a "continue" label.
     * 绘制结局画面：阶段 0 滚动文本（带跳过/快进标签），阶段 1 描边消息 + 继续标签。
     */
    public final void draw(Graphics g) {
        if (stage == 0) {
            // draw scrolling text with skip and fast labels(绘制滚动文本及快进/跳过标签)
            MenuScreen.drawTextBlock(lines, g, scrollY, 10, 30, 230, 290, 0xFFFFFF);
            // The skip and fast-forward labels are confined to the bottom strip, y 290..320.
            g.setClip(0, 290, 240, 30);
            MenuScreen.drawText(g, "跳过", 240, 320, 0xFF00, 40);
            MenuScreen.drawText(g, "快进", 0, 320, 0xFF00, 36);
        } else {
            // draw congratulation text with outline and continue label(绘制通关文字及描边，以及继续标签)
            MenuScreen.drawOutlinedText(g, text, 120, 160, 17, 0xFFFF00, 0xFF0000);
            MenuScreen.drawText(g, "继续", 240, 320, 0xFF00, 40);
        }
    }

    /**
     * Stage 0: key 18 skips, keys 17/14 fast-forward; when skipped or fully scrolled, show the congratulation message.
     * Stage 1: key 18 or 14 switches the controller to overlay 2.
     * 阶段 0：按键跳过或快进，跳过或播完后显示通关消息；阶段 1：按键继续。
     */
    public final void update(GameScene controller, GameCanvas canvas) {
        if (stage == 0) {
            // skip(跳过)
            if (canvas.isHeld((byte)18)) {
                // Key 18 also means continue in stage 1, so keys are cleared to stop the skip
                // press from continuing at once.
                canvas.clearKeys();
                text = "恭喜您通关！";
                stage = 1;
                return;
            }
            // fast-forward(快进)
            if (canvas.isHeld((byte)17) || canvas.isHeld((byte)14)) scrollY -= 10;
            scrollY--;
            // True once the last line has scrolled above y 30.
            if (scrollY <= 30 - lines.length * FontConstants.fontHeight) {
                // Key 14 also continues, so clearing stops a held fast-forward from skipping the
                // message.
                canvas.clearKeys();
                text = "恭喜您通关！";
                stage = 1;
            }
        } else {
            // continue from congratulation screen(继续)
            if (canvas.isHeld((byte)18) || canvas.isHeld((byte)14)) {
                controller.setOverlay(2);
            }
        }
    }
}
