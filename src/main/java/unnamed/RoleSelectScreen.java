/*
 * Runs the two-step pick before a mission: first a role, then one of three support loadouts.
 * Construction reads each role's four stats from /role.dat, then loads all images and sprites.
 * onEvent and paint dispatch on state: state 1 browses roles and, on confirm, builds
 * MissionScreen.hero from the chosen role's stats and moves to state 2. In state 2 each option
 * change rebuilds the hero's escorts and weapons through applyOptions, and confirming hands
 * control back to the scene. The stat wheel for the current role is drawn by drawStatWheel.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoleSelectScreen implements Screen2 {
   private final String[] statNames;
   private final short[][] labelPositions;
   /**
    * Step shown: 1 is role browsing, 2 is the loadout choice; nothing sets it back to 1.
    */
   private byte state = 1;
   /**
    * selected indexes the role arrays (0 to roleCount-1); option is the loadout, kept in 0 to 2 by
    * the input wrap-around.
    */
   private byte selected;
   private byte option;
   private byte roleCount;
   /**
    * One byte per role, filled in file order by loadRoleData and indexed by selected.
    */
   private byte[] attackValues = null;
   private byte[] speedValues = null;
   private byte[] hpValues = null;
   private byte[] energyValues = null;
   /**
    * Index 0 is the role-step background, index 1 the loadout-step background; startGame frees
    * only index 0.
    */
   private Image[] selectBackgrounds = null;
   private Sprite2[] roleSprites = null;
   private Image[] roleImages = null;
   private Sprite2 arrowSprite = null;
   /**
    * Slots 0 to 3 are the wheel icons, by spoke index; 4 to 6 and 7 to 9 are the loadout pictures,
    * picked as option+4 and option+7.
    */
   private Image[] statIcons = null;

   public RoleSelectScreen() {
      this.statNames = new String[]{"血量", "攻击", "速度", "能量"};
      // Entry 0 is the centre point for the selected role's sprite; entries 1 to 3 are the centres
      // for the next three roles around it.
      this.labelPositions = new short[][]{{118, 156}, {180, 134}, {118, 118}, {60, 134}};
      this.loadRoleData();
   }

   public final void onEvent(GameScene scene, GameCanvas canvas) {
      switch (this.state) {
         case 1:
            this.handleRoleInput(canvas);
            return;
         case 2:
            this.handleSelectInput(scene, canvas);
         default:
      }
   }

   public final void paint(Graphics g) {
      g.setColor(0);
      // Clears the whole 240x320 screen every frame before either step draws.
      g.fillRect(0, 0, 240, 320);
      switch (this.state) {
         case 1:
            this.paintRoleSelect(g);
            return;
         case 2:
            this.paintSelect(g);
         default:
      }
   }

   public final void drawStatWheel(Graphics g, int centerX, int centerY, String[] labels, int[] values, int maxValue, int scale) {
      // labels only sets the spoke count; each spoke gets statIcons[index], so statIcons needs at
      // least count entries. With four labels, step is 90 degrees.
      int count = labels.length;
      int step = 360 / count;
      g.setColor(16711680);

      // filled polygon of the stat values; trig results are fixed point with 14 fraction bits
      int index;
      for (index = 0; index < count; ++index) {
         // Radius in pixels is the stat times scale, e.g. a stat of 3 at scale 6 gives an 18-pixel
         // spoke; each triangle joins one spoke tip to the next, wrapping to spoke 0.
         int radius = values[index] * scale;
         int nextRadius = values[(index + 1) % count] * scale;
         g.fillTriangle(centerX, centerY, centerX + (Projectile.cos(step * index) * radius >> 14), centerY + (Projectile.sin(step * index) * radius >> 14), centerX + (Projectile.cos(step * (index + 1) % 360) * nextRadius >> 14), centerY + (Projectile.sin(step * (index + 1) % 360) * nextRadius >> 14));
      }

      // step is reused as the outer ring radius, maxValue*scale; drawArc takes a bounding box,
      // hence the corner at centre minus radius and size twice the radius.
      step = maxValue * scale;
      g.setColor(16777215);
      g.drawArc(centerX - step, centerY - step, step << 1, step << 1, 0, 360);

      for (index = 0; index < count; ++index) {
         int labelX = centerX + (Projectile.cos(360 / count * index) * scale * maxValue >> 14);
         int labelY = centerY + (Projectile.sin(360 / count * index) * scale * maxValue >> 14);
         g.setColor(16777215);
         g.drawLine(centerX, centerY, labelX, labelY);
         g.setColor(15126547);
         // Keeps the icon off its spoke end: to the right with a 4-pixel gap, fully to the left
         // with the same gap, or centred when the spoke is vertical. Vertically it sits above,
         // centred on, or below the point.
         if (labelX > centerX) {
            labelX += 4;
         } else if (labelX < centerX) {
            labelX -= this.statIcons[index].getWidth() + 4;
         } else {
            labelX -= this.statIcons[index].getWidth() >> 1;
         }

         if (labelY < centerY) {
            labelY -= this.statIcons[index].getHeight();
         } else if (labelY == centerY) {
            labelY -= this.statIcons[index].getHeight() >> 1;
         }

         // Anchor 20 is TOP|LEFT, matching the offsets worked out above.
         g.drawImage(this.statIcons[index], labelX, labelY, 20);
      }

   }

   public final void release() {
      this.hpValues = null;
      this.attackValues = null;
      this.speedValues = null;
      this.energyValues = null;
      this.selectBackgrounds = null;
      this.statIcons = null;
   }

   private final void loadRoleData() {
      // Replaces the shared image and sprite caches before any sprite in this screen is created.
      GameScene.loader = new ImageCache();
      GameScene.sprites = new SpriteCache();

      InputStream in = null;
      try {
         in = this.getClass().getResourceAsStream("/role.dat");
         // The file holds a count byte and then four bytes per role in the order hp, attack,
         // speed, energy.
         this.roleCount = (byte)in.read();
         this.hpValues = new byte[this.roleCount];
         this.attackValues = new byte[this.roleCount];
         this.speedValues = new byte[this.roleCount];
         this.energyValues = new byte[this.roleCount];

         for(int i = 0; i < this.roleCount; ++i) {
            this.hpValues[i] = (byte)in.read();
            this.attackValues[i] = (byte)in.read();
            this.speedValues[i] = (byte)in.read();
            this.energyValues[i] = (byte)in.read();
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("Supply error in init() : ").append(e.toString()).toString());
      } catch (Throwable t) {
         System.out.println(new StringBuffer().append("Supply error in init() : ").append(t.toString()).toString());
      } finally {
         try {
            // If the resource was missing, in is still null; the exception from close is swallowed
            // here.
            in.close();
         } catch (Exception e) {
         }
      }

      this.arrowSprite = new Sprite2("arrow");
      this.arrowSprite.play(0, -1);
      // The arrow sits at the bottom-right corner, the point paint(g) draws it from in
      // paintRoleSelect.
      this.arrowSprite.x = 240;
      this.arrowSprite.y = 320;
      this.loadImages();
   }

   private final void loadImages() {
      this.selected = 0;
      this.selectBackgrounds = new Image[2];
      this.selectBackgrounds[0] = Sprite2.loadImage("/roleselect.png");
      this.selectBackgrounds[1] = Sprite2.loadImage("/girlselect.png");
      this.roleSprites = new Sprite2[this.roleCount];
      this.roleImages = new Image[this.roleCount];

      for(int i = 0; i < this.roleCount; ++i) {
         this.roleImages[i] = Sprite2.loadImage(new StringBuffer().append("/role").append(i).append("an.png").toString());
         this.roleSprites[i] = new Sprite2(new StringBuffer().append("role").append(i).toString());
      }

      // Roles 0 to 3 are started by fixed index, so the file must list at least four roles.
      this.roleSprites[0].play(3, -1);
      this.roleSprites[1].play(3, -1);
      this.roleSprites[2].play(0, -1);
      this.roleSprites[3].play(3, -1);
      this.statIcons = new Image[10];
      this.statIcons[0] = Sprite2.loadImage("/hp.png");
      this.statIcons[1] = Sprite2.loadImage("/attack.png");
      this.statIcons[2] = Sprite2.loadImage("/speed.png");
      this.statIcons[3] = Sprite2.loadImage("/en.png");
      this.statIcons[4] = Sprite2.loadImage("/girl1.png");
      this.statIcons[5] = Sprite2.loadImage("/girl2.png");
      this.statIcons[6] = Sprite2.loadImage("/girl3.png");
      this.statIcons[7] = Sprite2.loadImage("/bbbt.png");
      this.statIcons[8] = Sprite2.loadImage("/gtgg.png");
      this.statIcons[9] = Sprite2.loadImage("/ggr.png");
   }

   private final void startGame() {
      this.roleImages = null;
      this.roleSprites = null;
      // The role step's images are no longer painted once state is 2, so they are dropped; the
      // loadout background in slot 1 stays.
      this.selectBackgrounds[0] = null;
      this.option = 0;
      MissionScreen.hero.xFixed = 4352;
      MissionScreen.hero.xFixed = 7040;
      MissionScreen.hero.yFixed = 32000;
      // Gives the hero the option 0 loadout before the first loadout frame is painted.
      this.applyOptions();
   }

   private final void paintSelect(Graphics g) {
      MissionScreen.hero.render(g);
      g.drawImage(this.selectBackgrounds[1], 0, 0, 20);
      // With option 1, statIcons[5] is drawn at the top and statIcons[8] lower right.
      g.drawImage(this.statIcons[this.option + 4], 72, 8, 20);
      this.arrowSprite.paintAt(g, 240, 203);
      g.drawImage(this.statIcons[this.option + 7], 156, 220, 20);
      MenuScreen.drawOutlinedText(g, "\u9009\u62e9", 0, 320, 36, 16776960, 16711680);
   }

   private final void handleRoleInput(GameCanvas canvas) {
      // Keys 14, 5 and 18 confirm; 10 and 4 step back and 12 and 6 step forward, both wrapping at
      // the ends.
      if (!canvas.consumeKey((byte)14) && !canvas.consumeKey((byte)5) && !canvas.consumeKey((byte)18)) {
         if (!canvas.consumeKey((byte)10) && !canvas.consumeKey((byte)4)) {
            if (canvas.consumeKey((byte)12) || canvas.consumeKey((byte)6)) {
               canvas.clearKeys();
               if (this.selected == this.roleCount - 1) {
                  this.selected = 0;
                  return;
               }

               ++this.selected;
            }

         } else {
            canvas.clearKeys();
            if (this.selected == 0) {
               this.selected = (byte)(this.roleCount - 1);
               return;
            }

            --this.selected;
         }
      } else {
         // Both leading arguments get the speed byte shifted left 8 and scaled by 12/10, e.g.
         // speed 3 gives 768*12/10 = 921; the hp byte is tripled for another argument.
         MissionScreen.hero = new Enemy2((this.speedValues[this.selected] << 8) * 12 / 10, (this.speedValues[this.selected] << 8) * 12 / 10, new StringBuffer().append("role").append(this.selected).toString(), this.hpValues[this.selected] * 3, this.energyValues[this.selected]);
         MissionScreen.hero.contactDamage = this.hpValues[this.selected];
         this.state = 2;
         canvas.clearKeys();
         this.startGame();
      }
   }

   private final void handleSelectInput(GameScene scene, GameCanvas canvas) {
      if (!canvas.consumeKey((byte)14) && !canvas.consumeKey((byte)5) && !canvas.consumeKey((byte)17)) {
         if (!canvas.consumeKey((byte)10) && !canvas.consumeKey((byte)4)) {
            // Key 18 confirms in the role step but only advances the option here; confirm is 14, 5
            // or 17.
            if (canvas.consumeKey((byte)12) || canvas.consumeKey((byte)6) || canvas.consumeKey((byte)18)) {
               if (this.option == 2) {
                  this.option = 0;
               } else {
                  ++this.option;
               }

               this.applyOptions();
            }

         } else {
            if (this.option == 0) {
               this.option = 2;
            } else {
               --this.option;
            }

            this.applyOptions();
         }
      } else {
         MissionScreen.hero.setAutoPilot(true);
         // Event 2 passes control back to the scene with the hero on autopilot.
         scene.handleEvent((byte)2, canvas);
      }
   }

   private final void applyOptions() {
      switch (this.option) {
         case 0:
            // Each option swaps the hero's escorts for a fresh pair; the two spinners differ only
            // in their last argument, 0 or 180.
            MissionScreen.hero.parts = new Escort[]{new Escort(Escort.ESCORT_SPINNER, MissionScreen.hero, 0), new Escort(Escort.ESCORT_SPINNER, MissionScreen.hero, 180)};
            break;
         case 1:
            MissionScreen.hero.parts = new Escort[]{new Escort(Escort.ESCORT_LEFT_REPEATER, MissionScreen.hero), new Escort(Escort.ESCORT_RIGHT_REPEATER, MissionScreen.hero)};
            break;
         case 2:
            MissionScreen.hero.parts = new Escort[]{new Escort(Escort.ESCORT_BOMBER, MissionScreen.hero), new Escort(Escort.ESCORT_BOMBER_REVERSE, MissionScreen.hero)};
      }

      Enemy2.commander = this.option;
      // Weapon slots: the role's own gun at guns[selected], then the loadout gun after all role
      // guns, e.g. 4 roles and option 2 gives guns[6], then guns[10] and guns[14] for every
      // choice.
      MissionScreen.hero.setWeapons(new Enemy[]{new Enemy(GameScene.guns[this.selected], MissionScreen.hero, true), new Enemy(GameScene.guns[this.roleCount + this.option], MissionScreen.hero, true), new Enemy(GameScene.guns[10], MissionScreen.hero, true), new Enemy(GameScene.guns[14], MissionScreen.hero, true)});
   }

   private final void paintRoleSelect(Graphics g) {
      g.drawImage(this.selectBackgrounds[0], 0, 0, 20);
      // Neighbours wrap around the role list, e.g. with 4 roles and selected 2, roles 3, 0 and 1
      // go to positions 1, 2 and 3. Anchor 3 centres each image on its point, and position 2 is
      // drawn first so the others overlap it.
      g.drawImage(this.roleImages[(this.selected + 2) % this.roleCount], this.labelPositions[2][0], this.labelPositions[2][1], 3);
      g.drawImage(this.roleImages[(this.selected + 1) % this.roleCount], this.labelPositions[1][0], this.labelPositions[1][1], 3);
      g.drawImage(this.roleImages[(this.selected + 3) % this.roleCount], this.labelPositions[3][0], this.labelPositions[3][1], 3);
      this.roleSprites[this.selected].paintAt(g, this.labelPositions[0][0] - (this.roleSprites[this.selected].getWidth() >> 1), this.labelPositions[0][1] - (this.roleSprites[this.selected].getHeight() >> 1));
      // The wheel is centred at (120, 255) with maxValue 5 and scale 6, so the ring radius is 30
      // pixels.
      this.drawStatWheel(g, 120, 255, this.statNames, new int[]{this.hpValues[this.selected], this.attackValues[this.selected], this.speedValues[this.selected], this.energyValues[this.selected]}, 5, 6);
      this.arrowSprite.paint(g);
   }
}
