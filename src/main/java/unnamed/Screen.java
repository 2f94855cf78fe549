package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen draws itself in draw and updates its state in update, given the scene and the canvas.
 */
public interface Screen extends FontConstants
  {

  /**
   * Draw this menuScreen to the passed Graphics object.
   * 
   * @param g
   *          the Graphics object to use to draw the curent menuScreen
   */
  public abstract void draw(Graphics g);

  /**
   * Update variables specific to this manu screen based on the key pressed and on timers.
   * 
   * @param scene
   *          the GameScene passed to this Screen
   * @param canvas
   *          the GameCanvas being used to draw this Screen
   */
  public abstract void update(GameScene scene, GameCanvas canvas);

  }
