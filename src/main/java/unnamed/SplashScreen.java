/*
 * Plays the startup sequence in three phases, with handleInput called once per frame. Phase 0
 * shows the first logo until waitFrames or a key, and a key jumps straight to the sound prompt.
 * Phase 1 shows the second logo until skipFrames or a key. Phase 2 scrolls a background under the
 * prompt, and both answers switch to scene 1. frame serves both as the timer and as the
 * background's scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the startup logos and asks whether to turn on sound.
 */
public final class SplashScreen implements GameScreen {
    private final int waitFrames;
    private final int skipFrames;

    private int frame;
    private byte phase;
    private Image[] images;

    public SplashScreen() {
        waitFrames = GameCanvas.toFrames(1000);
        skipFrames = GameCanvas.toFrames(2000);
        images = null;
    }

    public final void paint(Graphics g) {
        switch (phase) {
        case 0:
        case 1:
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
            // images[phase] picks logo 0 or 1, centred at (120,160) by anchor 3, HCENTER|VCENTER.
            g.drawImage(images[phase], 120, 160, 3);
            break;

        case 2:
            // Two copies 320 apart tile the background, and frame wraps at 320 below so the scroll
            // repeats.
            g.drawImage(images[0], 0, frame, 20);
            g.drawImage(images[0], 0, frame - 320, 20);
            g.setFont(FontConstants.largeFont);
            MenuScreen.drawOutlinedText(g, "是否开启声音", 120, 32, 0x11, 0xFF0000, 0xFF);
            g.setFont(FontConstants.smallFont);
            MenuScreen.drawOutlinedText(g, "关", 240, 320, 0x28, 0xFFFF00, 0xFF0000);
            MenuScreen.drawOutlinedText(g, "开", 0, 320, 0x24, 0xFFFF00, 0xFF0000);
        }

    }

    public final void handleInput(GameCanvas canvas) {
        ++frame;
        switch (phase) {
        case 0:
            if (canvas.hasAnyKey()) {
                phase = 2;
                images[0] = Sprite2.loadImage("/back1.png");
                frame = 0;
                break;
            }

            // frame is not reset when phase 0 times out, so phase 1 ends when the same counter
            // reaches skipFrames, skipFrames - waitFrames frames later.
            if (frame == waitFrames) {
                ++phase;
            }
            break;

        case 1:
            if (canvas.hasAnyKey() || frame == skipFrames) {
                ++phase;
                frame = 0;
                images[0] = Sprite2.loadImage("/back1.png");
            }
            break;

        case 2:
            // Key 17 starts music before leaving, while keys 18 or 14 leave without it.
            if (canvas.consumeKey((byte) 17)) {
                GameCanvas.startMusic("/1.mid", true);
                canvas.showScene(1, true, true);
            }

            if (canvas.consumeAny(new byte[] { 18, 14 })) {
                canvas.showScene(1, true, true);
            }
        }

        if (frame == 320) {
            frame = 0;
        }

    }

    public final void hide() {
        images = null;
    }

    public final void show() {
        phase = 0;
        frame = 0;
        images = new Image[2];
        images[0] = Sprite2.loadImage("/logo_0.png");
        images[1] = Sprite2.loadImage("/logo_1.png");
    }

    public final void pause() {
    }
}
