/*
 * Runs a play session as a scene in which a shared stage object receives paint and input, unless
 * an overlay is set, in which case the overlay takes both. show builds the stage, the shared
 * sprites and 35 weapons, and hide releases the stage and clears those statics, so the two must
 * alternate. handleEvent swaps the stage between two kinds, hands control to canvas slot 1, or
 * opens an ending overlay or a score overlay. The score overlay waits out a delay, then waits for
 * a key and opens NameEntryScreen. frameCount times both the delay before the ending overlay and
 * the score overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene implements GameScreen
{

    /**
     * Frames that frameCount is compared against; the byte cast keeps only the low eight bits, so a
     * frame count over 127 wraps.
     */
    private static final byte waitFrames;
    /**
     * Static, so the stage is reached through the class; show, hide and events 1 and 2 replace it.
     */
    public static Screen2 stage;
    public static ImageCache loader;
    public static SpriteCache sprites;
    public static Weapon guns[];
    /**
     * Counts toward waitFrames: show resets it to zero, event 6 raises it, and the score overlay
     * keeps raising it.
     */
    private int frameCount;
    /**
     * When non-null, paint and handleInput go only to this screen and the stage is left idle.
     */
    private Screen overlay;

    static
    {
        waitFrames = (byte)GameCanvas.toFrames(2000);
        stage = null;
        loader = null;
        sprites = null;
        guns = null;
    }

    public GameScene()
    {
        overlay = null;
    }

    /**
     * Resets the frame count and the score, and rebuilds the stage and the shared sprites that hide
     * releases.
     */
    public final void show()
    {
    stage = new RoleSelectScreen();
    frameCount = 0;
    MissionScreen.score = 0;
    Enemy2.corpseSprite = new Sprite2("burst");
    Enemy2.effectSprite = new Sprite2("burst2");
    Enemy2.spareSprite = new Sprite2("burst4");
    Projectile.defaultImage = new Sprite2("bulletExplode");
    Projectile.bodyImage = new Sprite2("enbody");
    Projectile.gunImage = new Sprite2("enlast"); 
    Weapon.sharedSprites = new Sprite2[10];
    for(int i = 0; i < Weapon.sharedSprites.length; i++)
            Weapon.sharedSprites[i] = new Sprite2((new StringBuffer()).append("gun").append(i).toString());

    // Weapon i is built from its own index, 0 to 34.
    guns = new Weapon[35];
    for(int i = 0; i < 35; i++)
            guns[i] = new Weapon(i);

    for(int i = 0; i < 5; i++)
            sprites.load((new StringBuffer()).append("treasure").append(i).toString());

    }

    public final void paint(Graphics g)
    {
        if(overlay != null)
        {
            overlay.draw(g);
            return;
        }
        // With a waitFrames of 20, the stage is painted while frameCount is 0 to 19; once event 6
        // has pushed it to 20, the stage is no longer drawn.
        if(frameCount < waitFrames)
            stage.paint(g);
    }


    public final void handleInput(GameCanvas canvas)
    {
        if(overlay != null)
        {
            overlay.update(this, canvas);
            return;
        }
        stage.onEvent(this, canvas);
    }

    /**
     * Leaves stage and guns null, so show has to run again before paint or handleInput.
     */
    public final void hide()
    {
        // stage must be non-null here, so hide only works after a show.
        stage.release();
        stage = null;
        overlay = null;
        loader = null;
        sprites = null;
        Weapon.sharedSprites = null;
        Enemy2.corpseSprite = null;
        Enemy2.effectSprite = null;
        Enemy2.spareSprite = null;
        Projectile.defaultImage = null;
        guns = null;
        Projectile.bodyImage = null;
        Projectile.gunImage = null;
    }

    public final void handleEvent(byte event, GameCanvas canvas)
    {
        // Keys are cleared first so that input from before the event does not carry into the new
        // state.
        canvas.clearKeys();
        switch(event)
        {
        case 1:
            // The old stage gets its release call before being replaced, with animation running
            // around the swap.
            canvas.startAnimation();
            stage.release();
            stage = new RoleSelectScreen();
            canvas.stopAnimation();
            break;

        case 2:
            canvas.startAnimation();
            stage.release();
            stage = new MissionScreen();
            canvas.stopAnimation();
            break;

        case 3:
            // Slot 1 is the second scene that Game registers.
            canvas.showScene(1, false, true);
            break;

        case 6:
            // The test uses the value before the increment: with waitFrames 20, the 22nd event 6
            // sees 21 and opens the ending overlay.
            if(frameCount++ > waitFrames)
            {
                MissionScreen.level = 1;
                MenuScreen.gameOver = true;
                setOverlay(1);
            }
            break;

        case 4:
            // Same resets as the delayed path of event 6, but the score overlay opens at once.
            MissionScreen.level = 1;
            MenuScreen.gameOver = true;
            setOverlay(2);
            break;
        }
    }

    public final void setOverlay(int overlay)
    {
        // Values other than 0 to 4 leave the current overlay as it is.
        switch(overlay)
        {
        case 0:
            this.overlay = null;
            break;

        case 3:
            this.overlay = new NameEntryScreen();
            break;

        case 1:
            this.overlay = new EndingScene();
            break;

        case 2:
            this.overlay = new Screen() {

                public void draw(Graphics g)
                {
                    g.setColor(0xffffff);
                    // frameCount is the scene's field; update raises it by one per call up to twice
                    // waitFrames, e.g. 40 for 20, and only then adds the second line and accepts a
                    // key.
                    if(frameCount < waitFrames << 1)
                    {
                        // Anchor 17 is Graphics.HCENTER plus TOP, so the text is centred on x 120.
                        g.drawString((new StringBuffer()).append("\u603B\u5206\uff1A").append(MissionScreen.score).toString(), 120, 160, 17);
                        return;
                    }
                    if(frameCount == waitFrames << 1)
                    {
                        g.drawString((new StringBuffer()).append("\u603B\u5206\uff1A").append(MissionScreen.score).toString(), 120, 160, 17);
                        g.drawString((new StringBuffer()).append("\u8BF7\u6309\u4EFB\u610F\u952E\u7EE7\u7EED...").toString(), 120, 240, 17);
                    }
                }

                public void update(GameScene scene, GameCanvas canvas)
                {
                    if(frameCount == waitFrames << 1)
                    {
                        // A key opens overlay 3 only once the count has reached exactly twice
                        // waitFrames.
                        if(canvas.hasAnyKey())
                            scene.setOverlay(3);
                    } else
                    {
                        frameCount++;
                    }
                }

            };
            break;

        case 4:
            this.overlay = new PauseScreen();
            break;
        }
    }

    public final void pause()
    {
        // Pausing is an overlay, so the stage gets no paint or input until the overlay is
        // replaced.
        setOverlay(4);
    }
}
