package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for game screens with show, paint, input, pause and hide hooks.
 *
 * 游戏界面接口，包含显示、绘制、输入、暂停与隐藏方法。
 */
public interface GameScreen extends FontConstants {
    void pause();

    void paint(Graphics g);

    void hide();

    /**
     * Gets the canvas so key state can be queried directly.
     */
    void handleInput(GameCanvas canvas);

    void show();
}
