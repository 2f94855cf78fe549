package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PauseScreen
  implements Screen
{
  public final void draw(Graphics g)
  {
    MenuScreen.drawOutlinedText(g, "暂停", 120, 160, 17, 16776960, 16711680);

    MenuScreen.drawText(g, "继续", 240, 320, 65280, 40);
  }

  public final void update(GameScene gs, GameCanvas canvas) {
    // Either key resumes.
    if ((canvas.consumeKey((byte) 18)) || (canvas.consumeKey((byte) 5))) {
      // Music that was on is started again before the overlay is cleared.
      if (GameCanvas.musicOn) GameCanvas.startMusic(null, true);
      gs.setOverlay(0);
    }
  }
}
