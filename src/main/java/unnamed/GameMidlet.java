package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameMidlet extends MIDlet {
    //====================================================
    // 实例成员
    //====================================================

    // display
    public Display display = null;

    // game canvas
    public GameCanvas gameCanvas = null;

    public GameMidlet() {}

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }

    public final void pauseApp() {
        // Assumes startApp has already created gameCanvas; pausing before the first start would
        // throw here.
        gameCanvas.hideNotify();
    }

    public final void startApp() throws MIDletStateChangeException {
        display = Display.getDisplay(this);
        try {
        // startApp also runs on every resume, so the canvas is created and initGame run only once.
        // Later calls only resume through showNotify.
        if (gameCanvas == null) {
            gameCanvas = GameCanvas.getInstance(this, getCanvasMode());
            // initGame runs before start and showScene, so scene 0 starts with the game already
            // set up.
            initGame();
            //显示游戏场景
            gameCanvas.start();
            gameCanvas.showScene(0, false, true);
            // Only on the first start: on resume the canvas is still current, and setting it again
            // makes the host hide it, which stops the game loop.
            display.setCurrent(gameCanvas);
        } else {
            gameCanvas.showNotify();
        }
        } catch (Exception e) {
            throw new MIDletStateChangeException(e.toString());
        }
    }

    public abstract int getCanvasMode();
    public abstract void initGame();

}
