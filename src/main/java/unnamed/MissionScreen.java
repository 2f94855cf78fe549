/*
 * Runs one mission that scrolls vertically: the constructor reads the team list and the scenery
 * sections, then paint draws and onEvent steers each tick. onEvent hands input to the intro
 * overlay, the failure screen or the menu keys. Otherwise it moves the hero (by autopilot, or by
 * the tutorial and keys), starts and retires enemy teams, and scrolls the scenery, loading a new
 * section every 320 units of scrollY. paint draws scenery and the intro, then teams, bullets,
 * hero, treasures and HUD, and bullets and treasures advance during that drawing. Hero positions
 * use fixed point with 128 units per pixel, and the static hero must be set before construction
 * because loading places it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs one mission. It loads teams from "/m<level>.dat" and scenery from "/l<level>.dat", scrolls
 * the scenery, and draws and updates bullets, treasures and teams. Shared state is static, so every
 * instance sees the same values.
 */
public final class MissionScreen implements Screen2 
{
    //大怪出现提示
    private Sprite2 warning = new Sprite2("warnning");
    /**
     * Read by loadMission, so it must be non-null before a MissionScreen is built; release sets it
     * to null.
     */
    public static Enemy2 hero = null;
    /**
     * Fixed-size bullet pools of 60 slots each. Between missions they are null, and addBullet then
     * drops whatever it is given.
     */
    public static Projectile[] playerBullets = null;
    public static Projectile[] enemyBullets = null;
    /**
     * Selects the resource files, and the extra sprites loaded for levels 1 to 4; updateMission
     * increments it when a completed mission's hero leaves the top of the screen.
     */
    public static byte level = 1;
    /**
     * One row per section: element 0 holds the record count n, then n records of nine shorts,
     * record j at indices 9j+1 to 9j+9 holding layer, background, count, x, y, x velocity, y
     * velocity, spawn time and transform. Record 0 of each section describes its background tile.
     */
    private short[][] levelData = null;//关卡数据
    private Image[] backgrounds = null;
    private Image boxIcon = null;
    private Image lifeIcon = null;
    private Image bombIcon = null;
    private Image bulletIcon = null;
    private Image trackIcon = null;
    private Image escapeImage = null;
    /**
     * Steps 0 to 10 each wait for one input; any higher value shows the start hint and sets
     * demoMode.
     */
    private byte tutorialStep;//step
    /**
     * Advanced once per paint by drawBackground until it reaches introTicks; below warmupTicks
     * only the level title shows and onEvent ignores input.
     */
    private int introTick;
    public static final int introTicks = GameCanvas.toFrames(4000);
    private final short warmupTicks = (short)GameCanvas.toFrames(1000);//warmup tick 
    /**
     * Cleared on load; while true, drawHud shows the warning sprite for messageTicks painted
     * frames, counted by messageTimer, which only loadMission resets.
     */
    public static boolean messageShown;
    private final short messageTicks = (short)GameCanvas.toFrames(3000);
    /**
     * Set on load; while true, onEvent forwards to overlay and drawBackground paints it, and once
     * overlay.paint clears it the overlay is dropped.
     */
    public static boolean overlayActive;
    /**
     * Set by updateTutorial once the tutorial ends, and kept across missions; when true the
     * tutorial and its hints are skipped, a mission starts at section 1 and sections advance as
     * scrollY wraps.
     */
    public static boolean demoMode = false;
    public static boolean loaded;
    private IntroScene overlay = null;
    /**
     * Set by updateTeams when every team is dead; it stops team updates, shows the completion text
     * and lets the autopilot branch move on to the next level.
     */
    private boolean missionComplete;
    private EnemyTeam[] teams = null;
    /**
     * Shared by the autopilot countdown, which paint starts at delayTicks, and by tutorial step
     * 10, which counts it upward.
     */
    private int delayCounter;//延迟计数
    private final short delayTicks = (short)GameCanvas.toFrames(500);//延迟tick 
    private Treasure[] treasures = null;
    /**
     * Indexed by layer then slot: row 0 holds two background tiles stacked one screen apart, and
     * other rows hold up to 10 scenery sprites that are freed once they leave the screen.
     */
    private Sprite[][] layers = null;
    private short startX;//计算起始点
    private int messageTimer;
    private boolean failed;
    /**
     * Added to hero.yFixed each autopilot tick, so -1024 moves the hero 8 pixels up per tick and
     * 640 moves it 5 pixels down.
     */
    private int scrollSpeed;
    public static int score = 0;
    private short sectionCount;
    private short teamCount;
    /**
     * Grows by the first background tile's y velocity each tick and wraps at 320; team delays and
     * scenery spawn times are compared with it.
     */
    private int scrollY;
    /**
     * Teams freed so far; the mission completes when it reaches teamCount.
     */
    private byte deadCount;
    /**
     * Section whose data loadSection uses; it moves only in demoMode and stops at sectionCount -
     * 1.
     */
    private byte sectionIndex;

    public MissionScreen() {
        loadMission();
    }

    /**
     * Painting also advances the intro, because drawBackground increments introTick. Once the hero
     * reports finished, zero lives switches to the failure screen and sets failed, so onEvent then
     * waits only for key 14; otherwise the hero is reset and delayCounter is loaded for the
     * autopilot countdown in updateMission.
     */
    public final void paint(Graphics g) 
    {
        drawBackground(g);
        if (introTick < warmupTicks) 
        {
            return;
        }
        if (!hero.finished) 
        {
        	drawTeams(g);
            drawTreasures(g);
            drawHud(g);
            return;
        }
        if (Enemy2.lives == 0) 
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            // Anchor 17 is HCENTER | TOP (1 + 16), centring the text on x 120.
            g.drawString("任务失败", 120, 160, 17);
            failed = true;
            return;
        }
        hero.reset();
        delayCounter = delayTicks;
    }

    /**
     * Checks run in a fixed order: the overlay takes all input, warmup ignores it, the failure
     * screen accepts only key 14, and keys 18 and 17 leave for the menu or open overlay 4 without
     * updating the mission that tick.
     */
    public final void onEvent(GameScene gameScene, GameCanvas canvas) 
    {
    	if (overlayActive) 
        {
            overlay.onEvent(gameScene, canvas);
            return;
        } 
        else if (introTick < warmupTicks) 
        {
            return;
        }
        if (failed) 
        {
            if (canvas.consumeKey((byte) 14)) 
            {
                gameScene.handleEvent((byte) 4, canvas);
            }
          return;
        }
        if (canvas.consumeKey((byte) 18)) 
        {
            MenuScreen.state = 6;
            gameScene.handleEvent((byte) 3, canvas);
            return;
        } 
        else if (canvas.consumeKey((byte) 17)) 
        {
            gameScene.setOverlay(4);
            return;
        }
        // Hero movement comes before the team update, and scrolling runs even after completion, so
        // the scenery keeps moving while the hero leaves.
        updateMission(gameScene, canvas);//加载更新
        if (!missionComplete) 
        {
 	       updateTeams();
        }
        scrollLayers();
    }

    /**
     * Drops the references, including the statics, so addBullet does nothing until the next load.
     */
    public final void release() {
        hero = null;
        enemyBullets = null;
        playerBullets = null;
        backgrounds = null;
        boxIcon = null;
        lifeIcon = null;
        bombIcon = null;
        bulletIcon = null;
        trackIcon = null;
        escapeImage = null;
        teams = null;
        treasures = null;
        overlay = null;
    }
    
    /**
     * Puts the bullet in the first null slot of the pool chosen by its friendly flag, and a full
     * pool drops it; with slots 0 to 2 taken it lands in slot 3. removeBullet clears by the same
     * flag, so a bullet must sit in the pool that matches it.
     */
    public static final void addBullet(Projectile bullet)
    {
    	if(bullet.friendly)
    	{
    		if(playerBullets==null) return;
    		for(int i=0;i<playerBullets.length;i++)
    		{
    			if(playerBullets[i]==null)
    			{
    				playerBullets[i] = bullet;
    				return;
    			}	
    		}
    	}
    	else 
    	{
    		if(enemyBullets==null) return;
    		for(int i=0;i<enemyBullets.length;i++)
    		{
    			if(enemyBullets[i]==null)
    			{
    				enemyBullets[i] = bullet;
    				return;
    			}	
    		}	
    	}
    }

    /**
     * Uses the first free of the 10 treasure slots. A full array drops the treasure.
     */
    public final void addTreasure(Treasure object) {
        int i = 0;
        for (i = 0; i < (treasures.length); i++) {
            if (treasures[i] == null) {
                treasures[i] = object;
                return;
            }
        }
    }
    /**
     * Resets the per-mission flags and the hero position, then reads the team file and the scenery
     * file, loads the level's extra sprites and creates the pools, treasures, overlay and HUD
     * images. A failure while reading either file returns early, after the finally block closes
     * the stream, so the later steps are skipped for that load.
     */
    private final void loadMission() {
		failed = false;
        introTick = 0;
		deadCount = 0;
		missionComplete = false;
		messageTimer = 0;
		// Sets startX to half of getWidth() left of x 120. A value of 32 gives startX 104 and
		// xFixed 13312.
		startX = (short)(120 - ( hero.getWidth() >> 1));
		hero.xFixed = startX * 128;
		// 23552 / 128 puts the hero at y 184.
		hero.yFixed = 23552;
		// In units of 1/128 pixel, -1024 is 8 pixels up per tick.
		scrollSpeed = -1024;
		loaded =true;
		InputStream stream = null;
		DataInputStream in = null;
        try {
        	stream = getClass().getResourceAsStream(new StringBuffer().append("/m").append(level).append(".dat").toString());
			in = new DataInputStream(stream);
			// readByte is signed, so a count above 127 comes back negative and the array
			// allocation throws, ending the load in the catch below.
			teamCount = (short)in.readByte();
			teams = new EnemyTeam[teamCount];
			for(int i=0;i<teamCount;i++) {//配置每组战队
				// Java evaluates arguments left to right, so the eight bytes of each team are
				// consumed in parameter order; a second byte of 0 gives true.
				teams[i] = new EnemyTeam(in.readByte(),in.readByte()==0?true:false,in.readByte(),in.readByte(),in.readByte(),in.readByte(),in.readByte(),in.readByte(),i,this);
			}
		} catch (IOException e) {
			System.out.println("读取任务文件 - IOException : "+e.toString());
			return;
		} catch (Exception e) {
			System.out.println("读取任务文件 - Exception : "+e.toString());
			return;
		} catch (Throwable e) {
			System.out.println("读取任务文件 - Throwable : "+e.toString());
			return;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
        scrollY = 0;
		sectionIndex = 0;
		InputStream infs = null;
		DataInputStream lin = null;
        try {
        	infs = getClass().getResourceAsStream(new StringBuffer().append("/l").append(level).append(".dat").toString());
        	lin = new DataInputStream(infs);
        	//库存几段node 
			sectionCount = lin.readShort();
			
			//背景图个数,多个backgorund拼接而成
			backgrounds = new Image[lin.readShort()];
            for (int i = 0; i < backgrounds.length; i++) {
            	// Each id read forms a file name, so id 3 loads "/back3.png".
            	backgrounds[i] = Sprite2.loadImage(new StringBuffer().append("/back").append(lin.readShort()).append(".png").toString());
            }
			// One layer row per background image, with 10 slots each; row 0 is then cut down to
			// the two background tiles.
			layers = new Sprite[backgrounds.length][10];
			layers[0] = new Sprite[2];
			levelData = new short[sectionCount][];
			//关卡索引
			for (int i = 0; i < sectionCount; i++) 
			{
                levelData[i] = new short[9 * lin.readShort() + 1];
                //sprite数
                levelData[i][0] = (short) (levelData[i].length / 9);
				for (int j = 0; j < levelData[i][0]; j++) 
				{
                    //图层索引
                    levelData[i][j * 9 + 1] = lin.readShort();
                    //背景索引
                    levelData[i][j * 9 + 2] = lin.readShort();
                    //数量
                    levelData[i][j * 9 + 3] = lin.readShort();
                    short s = lin.readShort();
                    // x，-1为随机
                    switch(s)
                    {
                        case -1:
                            // An x of -1 picks a position between 0 and 240 minus the image width,
                            // keeping the image inside the 240-pixel screen.
                            int tw = backgrounds[levelData[i][j * 9 + 2]].getWidth();
                            int rd = Projectile.randomRange(0,240-tw);
                            levelData[i][j * 9 +4] = (short)rd;
                            break;
                        default:
                            levelData[i][j * 9 +4] = s;
                            break;
                    }
                    //y
                    levelData[i][j * 9 + 5] = lin.readShort();
                    //x移动
                    levelData[i][j * 9 + 6] = lin.readShort();
                    //y移动
                    levelData[i][j * 9 + 7] = lin.readShort();
                    s = lin.readShort();
                    //出现时间，-1为随机
					switch(s)
					{
                        case -1:
                            // A spawn time of -1 picks a value up to 320 divided by the y
                            // velocity, e.g. up to 80 for velocity 4; a y velocity of 0 throws
                            // ArithmeticException, which the catch below handles.
                            int rd = Projectile.randomRange(0,320/levelData[i][j * 9 + 7]);
                            levelData[i][j * 9 + 8] = (short)rd;
                            break;
                        default:  
                            levelData[i][j * 9 +8] = s;
                            break;
					}
                    //转
                    levelData[i][j * 9 + 9] = lin.readShort();
        		}
        	}
            for (int i = 0; i < layers[0].length; i++) 
            {
                // Both tiles use the background of record 0 of the current section; slot 1 starts
                // at y -320, directly above slot 0, so the pair covers two screens.
                layers[0][i] = new Sprite(backgrounds[levelData[sectionIndex][2]]);
                layers[0][i].x = 0;
                layers[0][i].y = -320*i;
                layers[0][i].velocityY = -(scrollSpeed)>>7;//-(-1024)>>7=8
			}
        } catch (IOException e) {
			System.out.println("读取图层文件 - IOException : "+e.toString());
			return;
		} catch (Exception e) {
			System.out.println("读取图层文件 - Exception : "+e.toString());
			System.out.println(new StringBuffer().append("/l").append(level).append(".dat").toString());
			return;
		} catch (Throwable e) {
			System.out.println("读取图层文件 - Throwable : "+e.toString());
			return;
		} finally {
			try {
				lin.close();
			} catch (Exception e) {
			}
		}
		{ switch(level)
				{
					case 1:
						GameScene.sprites.load("escort4");
						break;
					case 2:
						GameScene.sprites.load("boss2fire");
						GameScene.sprites.load("boss2left");
						GameScene.sprites.load("boss2right");
						break;
					case 3:
						GameScene.sprites.load("escort6");
						GameScene.sprites.load("escort4");
						break;
					case 4:
				        GameScene.sprites.load("escort6");
				        GameScene.sprites.load("gun10");
				        GameScene.sprites.load("gun10body",GameScene.loader.getImage("/gun10.png"));
				        GameScene.sprites.load("escort7",GameScene.loader.getImage("/enemy31.png"));//enemy31.png
						break;
				}
		}
		messageShown = false;
		overlayActive = true;
		// Pools and treasure slots are rebuilt on every load, so bullets from an earlier mission
		// are not carried over.
		playerBullets = new Projectile[60]; // 玩家最大化子弹数量
		enemyBullets = new Projectile[60]; // 敌方子弹最大数量
		treasures = new Treasure[10];
		overlay = new IntroScene();
		boxIcon = Sprite2.loadImage("/box.png");
		bombIcon = Sprite2.loadImage("/bombbox.png");
		bulletIcon = Sprite2.loadImage("/B.png");
		trackIcon = Sprite2.loadImage("/track.png");
		escapeImage = Sprite2.loadImage("/runaway.png");
		lifeIcon = Sprite2.loadImage("/life.png");
		warning.play(0, -1);
		warning.x = 120;
		warning.y = 160;
		// Once the tutorial is done, later missions begin at section 1; this runs after the tiles
		// were built from section 0.
		if(demoMode){//演示模式
			sectionIndex = 1;
		}
    }
    
    /**
     * Bar widths scale to 64 pixels: health 50 of maxHealth 100 gives 32, and the power bar uses
     * counter over phase the same way.
     */
    private final void drawHud(Graphics g) {
    	//血量
    	g.setColor(0xff0000);
        g.fillRect(5, 2, (hero.health << 6) / hero.maxHealth, 5);
        //box
        g.drawImage(boxIcon, 0, 0, Graphics.LEFT | Graphics.TOP);
        //score
        g.setColor(0xffff00);
        g.drawString(new StringBuffer().append("").append(MissionScreen.score).toString(), boxIcon.getWidth() + 5, 0, Graphics.LEFT | Graphics.TOP);
        //life
        for (int j = 0; j < Enemy2.lives; j++) {
            // Life icons are right-aligned from x 240, each one icon width further left.
            g.drawImage(lifeIcon, 240 - lifeIcon.getWidth() * j, 0, Graphics.RIGHT | Graphics.TOP);
        }//power
        g.setColor(0xff);
        g.fillRect(5, boxIcon.getHeight() + 2, (hero.counter << 6) / hero.phase, 5);
        g.drawImage(boxIcon, 0, boxIcon.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawImage(bombIcon, 5, 320 - bombIcon.getHeight(), Graphics.LEFT | Graphics.TOP);
        int i;
        for ( i = 0; i < hero.getSuperWeaponCount(); i++) {
            g.drawImage(bulletIcon, 28 + 16 * i, 320 - bombIcon.getHeight() + 3, Graphics.LEFT | Graphics.TOP);
        }
        for (i = 0; i<  hero.getMissileCount(); i++) {
            // Missile icons wrap every 10 and stack upward from the bottom: missile 12 sits in
            // column 2 of row 2, at y 320 minus twice the icon height.
            g.drawImage(trackIcon, bombIcon.getWidth() + 15 + i % 10 * (trackIcon.getWidth() + 1), 320 - (i / 10 + 1) * trackIcon.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        if (messageShown && messageTimer < messageTicks) {
            messageTimer++;
            warning.paint(g);
        }
    }

    /**
     * Scenery is drawn first so the overlay, texts and hero appear above it. Then only one of
     * overlay, completion text, intro or tutorial hint is handled per frame, in that order of
     * priority.
     */
    private final void drawBackground(Graphics g) {
        short i, j;
        for (i = 0; i < layers.length; i++) {
            if (layers[i] != null) {
                for (j = 0; j < layers[i].length; j++) {
               	if (layers[i][j] != null) {
                        layers[i][j].draw(g);
                    }
                }
            }
        }
        if (overlayActive) {
            g.drawImage(escapeImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            overlay.paint(g);
            // overlay.paint can clear the static overlayActive; the overlay is then dropped and
            // onEvent stops forwarding to it.
            if (!overlayActive) {
                overlay = null;
            }
            return;

        }
        //任务完成文字
        if (missionComplete) {
            g.setColor(0xffffff);
            g.drawString("任务完成", 120, 160, 17);
            return;

        }
        if (introTick < introTicks) {
                introTick++;
                if (introTick < warmupTicks) {
                    g.drawImage(escapeImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                    hero.render(g);
                    g.setColor(0xffffff);
                    g.drawString(new StringBuffer().append("第").append(level).append("关").toString(), 120, 160, 17);
                    return;
                }
                // Once the hero has flown fully off the top, it is placed at y 0xA000 / 128 = 320,
                // the bottom edge, and escapeImage is dropped.
                if (hero.getY() < -hero.getHeight()) {
                    hero.yFixed = 0xA000;
                    escapeImage = null;
                }
                if (escapeImage != null) {
                    // The image moves by hero.speed >> 7 pixels per tick after warmup; speed 512
                    // and 10 ticks give 40, so its bottom sits at y 280.
                    g.drawImage(escapeImage, 0, 320 - (hero.speed >> 7) * ((introTick) - warmupTicks), Graphics.LEFT | Graphics.BOTTOM);
                }
            } else if (!demoMode && scrollY % 2 == 0) {
                drawTutorialHint(g);
            }
    } 
    /**
     * Treasures advance inside paint. One whose update returns false is freed.
     */
    private final void drawTreasures(Graphics g) {
            if (treasures != null) {
                for (int i = 0; i < treasures.length; i++) {
                    if (treasures[i] != null) {
                        if (treasures[i].update()) {
                            treasures[i].paint(g);
                        } else {
                            removeTreasure(i);
                        }
                    }
                }
            }
    }

    private final void drawTeams(Graphics g) {
    	if (teams != null) {
            for (int i = 0; i < teamCount; i++) {
                // Only teams in phase 1 are painted; teams still in phase 0 wait for activateTeam.
                if (teams[i]!= null && teams[i].phase == 1) {
                    teams[i].paint(g);
                }
            }
        }
        // Bullets and then the hero are drawn after the teams, so they appear on top.
        drawBullets(g);	
        hero.render(g);
    }

    private final void drawBullets(Graphics g) {
        drawBulletList(playerBullets, g);
        // Enemy bullets are drawn after the player's, so they overlap them.
        drawBulletList(enemyBullets, g);
    }

    /**
     * A bullet with hitCount 0 is updated: results 0 and 2 draw it, 1 and 3 free its slot, and any
     * other value leaves it untouched this frame. A negative hitCount draws it without updating,
     * and a positive one frees the slot.
     */
    private final void drawBulletList(Projectile objects[], Graphics g) 
    {
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) 
            {
                if (objects[i] != null) {
                	if (objects[i].hitCount ==0) {
                        byte updateResult;
                        switch ((updateResult = objects[i].update())) {
                            case 0:
                            	objects[i].render(g);
                                break;
                            case 1:
                                removeBullet(i, objects[i].friendly);
                                break;

                            case 2:
                            	objects[i].render(g);
                                break;

                            case 3:
                                removeBullet(i, objects[i].friendly);
                                break;
                        }
                	}
                    else if(objects[i].hitCount<1)
                    {
                    	objects[i].render(g);
                    }
                    else
                    {
                        removeBullet(i,objects[i].friendly);
                    }
                }
            }
        }
    }
    //提示文字
    private final void drawTutorialHint(Graphics g) 
    {
        g.setColor(0xF791);
        // One hint per tutorialStep, matching the steps in updateTutorial; any later step shows
        // the start text.
        switch (tutorialStep)
        {
            case 0://up
                g.drawString("上键或2键向上移动", 120, 160, 17);
                break;
            case 1://down
                g.drawString("下键或8键向下移动", 120, 160, 17);
                break;
            case 2://left
                g.drawString("左键或4键向左移动", 120, 160, 17);
                break;
            case 3://right   
                g.drawString("右键或6键向右移动", 120, 160, 17);
                break;
            case 4://UL
                g.drawString("1键向左上移动", 120, 160, 17);
                break;
            case 5://UR
                g.drawString("3键向右上移动", 120, 160, 17);
                break;
            case 6://DL
                g.drawString("7键向左下移动", 120, 160, 17);
                break;
            case 7://DR
                g.drawString("9键向右下移动", 120, 160, 17);
                break;
            case 8:
                g.drawString("#键使用大招",  120,160, 17);
                break;
            case 9:
                g.drawString("0键使用导弹",120, 160, 17);
                break;
            case 10:
                g.drawString("*键使用能量武器",120, 160, 17);
                break;
            default:
                g.drawString("游戏开始", 120, 160, 17);
                break;
        }
    }

    /**
     * In autopilot, delayCounter is counted down first. After that, once the intro is over and the
     * mission still runs, keys are cleared and autopilot ends. Outside autopilot the tutorial
     * sees input before the hero does, so its clearKeys calls stop the hero acting on keys the
     * current step does not accept.
     */
    private final void updateMission(GameScene gameState, GameCanvas inputField) 
    {
       // flipped selects autopilot; otherwise the tutorial and then the hero read input.
       if (hero.flipped) {
            if (delayCounter > 0) 
            {
            	delayCounter--;
            } 
            else if(!missionComplete&&introTick>=introTicks){
            		inputField.clearKeys();
            		hero.setAutoPilot(false);
            	escapeImage = null;
            }else if(missionComplete) {
                    if (hero.getY() < -hero.getHeight()) {
                    	level++;
                        InputStream byteInputStream =null;
                        // 检查下一关的任务文件是否存在
                        try {
                        	// getResourceAsStream gives null for a missing file. read() then
                        	// throws, and the catch takes event 6 and clears the shared loader and
                        	// sprites. Any readable file takes event 1 instead.
                        	byteInputStream = getClass().getResourceAsStream(new StringBuffer().append("/m").append(level).append(".dat").toString());
                	         byteInputStream.read();
                	         byteInputStream.close();
                        } catch (Exception e) {
                            gameState.handleEvent((byte) 6, inputField);
                            GameScene.loader =null;
                            GameScene.sprites = null;
                            return;
                        }
                        gameState.handleEvent((byte) 1, inputField);
                        return;
                    }
            }else if(hero.getY() < 0) {
                    scrollSpeed = 640;
            }
            // Applied on every autopilot tick except the two level-change returns above.
            hero.yFixed += scrollSpeed;
        } else {
            if (!demoMode) {
                updateTutorial(inputField);
            }
            hero.handleInput(inputField);
        }

    }

    /**
     * Each step waits for its key or keys and discards all others. Steps 8 and 9 switch on hero
     * weapons 1 and 2. Step 10 waits for key 15, then counts delayCounter up from 1 to phase >> 3
     * before moving on; phase 80 gives 10 ticks. If phase >> 3 is 0, step 10 ends at once.
     * delayCounter is shared with the autopilot countdown, and step 10 leaves it at 0. Past step
     * 10 demoMode is set, which is static and outlives this screen.
     */
    private final void updateTutorial(GameCanvas inputField) 
    {
        switch(tutorialStep)
        {
            case 0:
                // Steps 0 to 3 accept either of two key codes, and steps 4 to 9 one each.
                if(inputField.wasPressed((byte) 11)||inputField.wasPressed((byte)2))
                {
                    tutorialStep++;
                }
                else
                {
                    inputField.clearKeys();
                }
                break;
            case 1:
                if(inputField.wasPressed((byte) 13)||inputField.wasPressed((byte)8))
                {
                    tutorialStep++;
                }
                else
                {
                    inputField.clearKeys();
                }
                break;
            case 2:
                if(inputField.wasPressed((byte) 10)||inputField.wasPressed((byte)4))
                {
                    tutorialStep++;
                }
                else
                {
                    inputField.clearKeys();
                }
                break;
            case 3:
                if(inputField.wasPressed((byte) 12)||inputField.wasPressed((byte)6))
                {
                    tutorialStep++;
                }
                else
                {
                    inputField.clearKeys();
                }
                break;
            case 4:
                if(inputField.wasPressed((byte) 1))
                {
                    tutorialStep++;
                }
                else
                {
                    inputField.clearKeys();
                }
                break;
            case 5:
                if(inputField.wasPressed((byte) 3))
                {
                    tutorialStep++;
                }
                else
                {
                    inputField.clearKeys();
                }
                break;
            case 6:
                if(inputField.wasPressed((byte) 7))
                {
                    tutorialStep++;
                }
                else
                {
                    inputField.clearKeys();
                }
                break;
            case 7:
                if(inputField.wasPressed((byte) 9))
                {
                    tutorialStep++;
                }
                else
                {
                    inputField.clearKeys();
                }
                break;
            case 8:
                if(inputField.wasPressed((byte) 16))
                {
                    tutorialStep++;
                    hero.setWeaponFiring(1, true);
                }
                else
                {
                    inputField.clearKeys();
                }
                break;
            case 9:
                if(inputField.wasPressed((byte) 0))
                {
                    tutorialStep++;
                    hero.setWeaponFiring(2, true);
                }
                else
                {
                    inputField.clearKeys();
                }
                break;
            case 10:
                if(delayCounter>0&&delayCounter<(hero.phase>>3))
                {
                    delayCounter++;
                }
                else if(delayCounter==(hero.phase>>3))
                {
                    tutorialStep++;
                    delayCounter=0;
                    inputField.clearKeys();
                }
                else
                {
                    // Key 15 turns weapon 3 on and weapon 0 off, and delayCounter 1 starts the
                    // count.
                    if(inputField.wasPressed((byte) 15))
                    {
                        hero.setWeaponFiring(3, true);
                        hero.setWeaponFiring(0, false);
                        delayCounter=1;
                    }
                }
                break;
            default:
                demoMode = true;
                break;
        }
    }
    /**
     * A running team (phase 1) that reports inactive is freed and counted in deadCount. Teams
     * activate once section <= sectionIndex, and looping teams wait until no team was active
     * this tick. When every team is dead the mission completes: pools and treasures drop, the hero
     * goes back on autopilot and scroll speed resets.
     */
    private final void updateTeams() 
    {
    	// Becomes 1 if any running team is still active this tick, which holds back looping teams.
    	byte activeCount = 0;
        if(teams==null)
        {
        System.out.print("null team");
        return;}else{
        for (short i = 0; i<teamCount; i++) 
        {
            if (teams[i]!= null) {
                if (teams[i].phase == 1) {
                    if (!teams[i].isActive()) {
                    	teams[i] = null;
                        deadCount++;
                    } else {
                    	activeCount = 1;
                    }
                }
            }
        }
        // Teams are only activated while some remain. Once none remain, the block below completes
        // the mission, and it runs once because onEvent stops calling updateTeams after that.
        if (deadCount < teamCount) {
            for (short i = 0; i < teamCount; i++) {
                if (teams[i]  != null && teams[i].section <= sectionIndex) {
                    if (!teams[i].looping) {
                    	activateTeam(i);
                    } else if (activeCount== 0) {
                    	activateTeam(i);
                    }
                }
            }
            return;
        }
        treasures = null;
        missionComplete = true;
        enemyBullets = null;
        hero.setAutoPilot(true);
        playerBullets= null;
        // -1024 again moves the hero 8 pixels up per tick so it can leave the top and trigger the
        // next level.
        scrollSpeed = -1024;
      }
    }

    /**
     * delay is compared with scrollY, which restarts every 320 units, so it works as an offset
     * within a section: delay 100 starts the team once scrollY reaches 100 in its section or a
     * later one. Only phase 0 moves to 1, so a running team is left alone.
     */
    private final void activateTeam(int i) 
    {
        if (teams[i] .delay <=scrollY) {
            if (teams[i].phase == 0) {
            	teams[i]. phase = 1;
            }
        }
    }

    /**
     * Row 0 tiles are never freed when they leave the screen, because loadSection reuses them;
     * other sprites are freed when move reports them gone.
     */
    private final void scrollLayers() {
            for (int i = 0; i <layers.length; i++) {
                for (int j = 0; j < layers[i].length; j++) {
               	 if (layers[i][j] != null) {
                         if(scrollY>=layers[i][j].spawnTime){
                            if (!layers[i][j].move()&&(i>0)) {
                                layers[i][j] = null;
                            }
                         }


                    	}
                    }
            }
        	// The step comes from the first background tile, which is 8 at load and 1 after each
        	// loadSection, so the first wrap takes 40 ticks and later ones 320, until the last
        	// section sets its own speed.
        	if (scrollY >= 320)
        	{

	            if (demoMode) {
	                if (sectionIndex < (sectionCount - 1)) {
	                	sectionIndex++;
	                }
	            }
                    scrollY = 0;
                    // scrollY is reset before loading, so sprites spawned by the new section
                    // compare their spawn times against the new count.
                    loadSection();
                    scrollY += layers[0][0].velocityY;
        	}
        	else {scrollY += layers[0][0].velocityY;}
    }
    /**
     * Builds the current section: the new background tile goes into slot sectionIndex % 2 at y
     * -320 and the other tile moves to y 0. For example, sectionIndex 3 puts the new tile in slot
     * 1, above the old one in slot 0. Section 0 also rebuilds slot 1.
     */
    private final void loadSection() 
    {
    layers[0][sectionIndex % 2] = new Sprite(backgrounds[levelData[sectionIndex][2]]);
    	
    if(sectionIndex==0){
    	layers[0][1] = new Sprite(backgrounds[levelData[sectionIndex][2]]);
    }


	layers[0][sectionIndex % 2].x = 0;
	layers[0][sectionIndex % 2].y = -320;
	layers[0][sectionIndex % 2].transform = (byte) levelData[sectionIndex][9];
	layers[0][(sectionIndex + 1) % 2].y = 0;
    	
    	for (short z = 0; z < layers[0].length; z++) {
    		// Both tiles scroll 1 pixel per tick from the first section change on.
    		layers[0][z].velocityY = 1;	
    	}
    	// In the last section every sprite, tiles included, takes record 0's y velocity.
    	if (sectionIndex == sectionCount - 1) {
            for (short z = 0; z < layers.length; z++) {
     		
    	        for (short j = 0; j < layers[z].length; j++) {
	        	   if (layers[z][j] != null) {
	 			     layers[z][j].velocityY = levelData[sectionIndex][7];
	 		    }
	        }
    	    }
    	}

	    // Record 0 is the background, so scenery starts at record 1. Each record fills the first
	    // free slots of its layer row up to its count, and fewer appear if the row fills. A count
	    // of 0 or less never matches n, so such a record fills every free slot.
	    for (short j = 1; j < levelData[sectionIndex][0]; j++) {
	    	
		  int n = 0;
		  int i = j * 9;
		  short l = levelData[sectionIndex][i + 1];
		  for (int k = 0; k < 10; k++){
			  if (layers[l][k] == null) {
				layers[l][k] = new Sprite(backgrounds[levelData[sectionIndex][i + 2]]);
				layers[l][k].x = levelData[sectionIndex][i + 4];
				layers[l][k].y = levelData[sectionIndex][i + 5];
				layers[l][k].velocityX = levelData[sectionIndex][i + 6];
				layers[l][k].velocityY = levelData[sectionIndex][i + 7];
				layers[l][k].spawnTime = levelData[sectionIndex][i + 8];
				layers[l][k].transform = (byte) levelData[sectionIndex][i + 9];
				n++;
				if (n == levelData[sectionIndex][i + 3]) 
				{
				    break;
				}
			}
		  }					
	   }

    }
    
    private final void removeTreasure(int index) 
    {
        treasures[index] = null;
    }

    private final void removeBullet(int index, boolean friendly) 
    {
        if (friendly) 
        {
            playerBullets[index] = null;
        } 
        else 
        {
            enemyBullets[index] = null;
        }
    }
}
