/*
 * A pickup that moves one pixel per axis per update, bouncing inside a 240 by 320 area until its
 * lifetime runs out, then drifting off. update returns false when the hero collects it, which
 * applies the power-up, or when it is outside the area after its lifetime, so the caller can drop
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Treasure
  implements FontConstants
{
  private byte treasureType;
  private static final int LIFETIME = GameCanvas.toFrames(10000);
  private int age;
  private int x;
  private int y;
  private int vx = 1;
  private int vy = 1;
  private Sprite2 sprite;

  public Treasure(byte treasureType, int x, int y) {
    this.treasureType = treasureType;
    this.age = 0;
    this.x = x;
    this.y = y;
    this.sprite = new Sprite2(GameScene.sprites.load("treasure" + treasureType));
    this.sprite.play(0, -1);
  }

  public final void paint(Graphics g) {
    this.sprite.paintAt(g, this.x, this.y);
  }

  public final boolean update() {
    this.x += this.vx;
    this.y += this.vy;

    // The pickup box starts half a tile left of and above the position and is one and a half tiles
    // across: a 16 by 16 tile gives a 24 by 24 box from x - 8, y - 8.
    if (MissionScreen.hero.overlaps(this.x - (this.sprite.getTileWidth(0) >> 1), this.y - (
      this.sprite.getTileHeight(0) >> 1), this.sprite.getTileWidth(
      0) + (this.sprite.getTileWidth(0) >> 1), this.sprite.getTileHeight(
      0) + (this.sprite.getTileHeight(0) >> 1))) {
      MissionScreen.hero.applyPowerUp(this.treasureType);
      return false;
    }
    if (this.age < LIFETIME) {
      // The else chain handles only one bound per update.
      if (this.x < 0)
        this.vx = Enemy2.abs(this.vx);
      else if (this.x > 240 - this.sprite.getWidth())
        this.vx = Enemy2.toNegative(this.vx);
      else if (this.y < 0)
        this.vy = Enemy2.abs(this.vy);
      else if (this.y > 320 - this.sprite.getHeight())
        this.vy = Enemy2.toNegative(this.vy);

      this.age += 1;
    } else if ((this.x < 0) || (this.x > 240 - this.sprite.getWidth()) || (this.y < 0) || (this.y > 320 - this.sprite.getHeight())) {
      return false;
    }

    return true;
  }
}
