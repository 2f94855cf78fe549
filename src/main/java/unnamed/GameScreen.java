package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for game screens with load, paint, hide, input and update hooks.
 *
 * 游戏界面接口，包含加载、绘制、隐藏、输入与更新方法。
 */
public interface GameScreen extends FontConstants {
    void load();

    void paint(Graphics g);

    void hide();

    /**
     * Gets the canvas so key state can be queried directly.
     */
    void handleInput(GameCanvas canvas);

    void tick();
}
