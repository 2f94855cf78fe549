package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/**
 * One test a job of the game, played through the MIDlet as MicroEmulator runs it: keys go to the
 * GameCanvas as the phone's key codes, and the result is read from the game's state.
 */
public class JobsTest {
    @Before
    public void startGame() {
        start();
        if (GameCanvas.musicOn) GameCanvas.stopMusic();
    }

    static MidiPlayer sound() {
        return (MidiPlayer) get(GameCanvas.class, "sound");
    }

    static boolean playing() {
        MidiPlayer s = sound();
        return s.player != null && s.player.getState() == Player.STARTED;
    }

    static Projectile shot(Projectile[] pool, int type) {
        for (int i = 0; pool != null && i < pool.length; i++)
            if (pool[i] != null && num(pool[i], "type") == type) return pool[i];
        return null;
    }

    static Enemy2[] units(MissionScreen m) {
        java.util.List<Enemy2> all = new java.util.ArrayList<Enemy2>();
        EnemyTeam[] teams = (EnemyTeam[]) get(m, "teams");
        for (int i = 0; teams != null && i < teams.length; i++)
            if (teams[i] != null)
                for (Enemy2 u : (Enemy2[]) get(teams[i], "units"))
                    if (u != null) all.add(u);
        return all.toArray(new Enemy2[0]);
    }

    /** Shoots down every enemy on the screen, as the hero's shots do, until the mission is won. */
    static void winMission(MissionScreen m) {
        until("every team dead", () -> {
            MissionScreen.hero.health = MissionScreen.hero.maxHealth;
            betweenFrames(() -> {
                for (Enemy2 u : units(m))
                    if (u.health > 0) u.takeHit(u.health, 0);
            });
            return (Boolean) get(m, "missionComplete");
        }, 120000);
    }

    /** Job 1: the logos, then the sound prompt; a key during logo_0 jumps to the prompt. */
    @Test
    public void startShowsLogosThenSoundPrompt() {
        show(0);
        Object splash = scene();
        assertTrue(splash instanceof SplashScreen);
        until("logo_1", () -> num(splash, "phase") == 1, 3000);
        until("the sound prompt", () -> num(splash, "phase") == 2, 3000);
        press(SOFT_RIGHT);
        until("the main menu", () -> scene() instanceof MenuScreen, 3000);

        show(0);
        press(FIRE);
        assertEquals(2, num(scene(), "phase"));
        assertNotNull(((Image[]) get(scene(), "images"))[0]);
    }

    /** Job 2: left soft turns the music on, right soft or fire goes on without it. */
    @Test
    public void soundPromptChoosesMusic() {
        for (int key : new int[] { SOFT_RIGHT, FIRE }) {
            show(0);
            press(FIRE);
            press(key);
            until("the main menu", () -> scene() instanceof MenuScreen, 3000);
            assertFalse(GameCanvas.musicOn);
        }
        show(0);
        press(FIRE);
        press(SOFT_LEFT);
        until("the main menu", () -> scene() instanceof MenuScreen, 3000);
        assertTrue(GameCanvas.musicOn);
        assertTrue(playing());
    }

    /** Job 3: the cursor wraps over the items and skips "continue" until a game was started. */
    @Test
    public void mainMenuMovesWithWrap() {
        MenuScreen.gameOver = true;
        MenuScreen menu = menu();
        assertNotNull(get(menu, "background"));
        assertEquals(1, num(menu, "menuIndex"));
        press(UP);
        assertEquals(5, num(menu, "menuIndex"));
        press(DOWN);
        assertEquals(1, num(menu, "menuIndex"));
        press(RIGHT);
        press(LEFT);
        press(LEFT);
        assertEquals(5, num(menu, "menuIndex"));
        assertEquals(5, ((Sprite2) get(menu, "menu")).animIndex);

        MenuScreen.gameOver = false;
        menu = menu();
        assertEquals(0, num(menu, "menuIndex"));
        press(UP);
        assertEquals(5, num(menu, "menuIndex"));
        press(DOWN);
        assertEquals(0, num(menu, "menuIndex"));
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(53);
        assertEquals(3, MenuScreen.state);
        press(FIRE);
        assertEquals(6, MenuScreen.state);
    }

    /** Job 4: the story scrolls, fire fast-forwards it, its end or right soft opens role select. */
    @Test
    public void storyLeadsToRoleSelect() {
        MenuScreen.gameOver = true;
        MenuScreen menu = menu();
        press(FIRE);
        assertEquals(1, MenuScreen.state);
        assertFalse(MenuScreen.gameOver);
        int y = num(menu, "creditsY");
        frames(3);
        assertTrue(num(menu, "creditsY") < y);
        hold(FIRE, "role select", () -> GameScene.stage instanceof RoleSelectScreen && scene() instanceof GameScene, 15000);

        MenuScreen.gameOver = true;
        menu = menu();
        press(FIRE);
        assertEquals(1, MenuScreen.state);
        press(SOFT_RIGHT);
        until("role select", () -> scene() instanceof GameScene, 3000);
        assertTrue(GameScene.stage instanceof RoleSelectScreen);
    }

    /** Job 5: help text, scrolled by up/down and 2/8 within its lines, right soft back. */
    @Test
    public void helpScrolls() {
        MenuScreen.gameOver = true;
        MenuScreen menu = menu();
        press(DOWN);
        press(FIRE);
        assertEquals(2, MenuScreen.state);
        String[] lines = (String[]) get(menu, "textLines");
        assertTrue(lines.length > 10);
        // The emulator's small font may fit the whole text; twice the text always needs scrolling.
        String[] twice = new String[lines.length * 2];
        System.arraycopy(lines, 0, twice, 0, lines.length);
        System.arraycopy(lines, 0, twice, lines.length, lines.length);
        betweenFrames(() -> setField(menu, "textLines", twice));
        frames(2);
        press(DOWN);
        press(56);
        assertEquals(2, num(MenuScreen.class, "helpScroll"));
        press(UP);
        assertEquals(1, num(MenuScreen.class, "helpScroll"));
        press(50);
        press(50);
        assertEquals(0, num(MenuScreen.class, "helpScroll"));
        for (int i = 0; i < 40; i++) press(DOWN);
        assertEquals(num(MenuScreen.class, "lineCount") - num(MenuScreen.class, "visibleLines"), num(MenuScreen.class, "helpScroll"));
        press(SOFT_RIGHT);
        assertEquals(6, MenuScreen.state);
    }

    /** Job 6: the about page, closed by right soft or fire. */
    @Test
    public void aboutShowsAndCloses() {
        MenuScreen.gameOver = true;
        menu();
        for (int key : new int[] { SOFT_RIGHT, FIRE }) {
            press(DOWN);
            press(DOWN);
            press(FIRE);
            assertEquals(3, MenuScreen.state);
            press(key);
            assertEquals(6, MenuScreen.state);
            press(UP);
            press(UP);
        }
    }

    /** Job 7: left and right switch the music, the red label follows it; right soft or fire back. */
    @Test
    public void settingsSwitchMusic() {
        MenuScreen.gameOver = true;
        menu();
        for (int i = 0; i < 3; i++) press(DOWN);
        press(FIRE);
        assertEquals(4, MenuScreen.state);
        Image screen = Image.createImage(240, 320);
        press(LEFT);
        assertTrue(GameCanvas.musicOn);
        MenuScreen.paintSound(screen.getGraphics());
        int[] on = new int[1];
        screen.getRGB(on, 0, 1, 60, 160 + FontConstants.fontHeight / 2, 1, 1);
        press(RIGHT);
        assertFalse(GameCanvas.musicOn);
        press(FIRE);
        assertEquals(6, MenuScreen.state);
        assertTrue(playing() == false);
        assertTrue(on[0] != 0);
    }

    /** Job 9: four roles from role.dat, browsed with wrap; the escort option, then the mission. */
    @Test
    public void roleSelectConfiguresTheHero() {
        RoleSelectScreen select = roleSelect();
        assertEquals(4, num(select, "roleCount"));
        press(LEFT);
        assertEquals(3, num(select, "selected"));
        press(54);
        assertEquals(0, num(select, "selected"));
        press(RIGHT);
        press(53);
        assertEquals(2, num(select, "state"));
        assertEquals("role1", MissionScreen.hero.typeName);
        assertEquals(2 * 3, MissionScreen.hero.maxHealth);
        press(SOFT_RIGHT);
        press(LEFT);
        press(LEFT);
        assertEquals(2, Enemy2.commander);
        assertEquals(3, num(MissionScreen.hero.parts[0], "type"));
        press(SOFT_LEFT);
        until("the mission", () -> GameScene.stage instanceof MissionScreen, 5000);
        assertTrue(MissionScreen.hero.flipped);
    }

    /** Job 10: the escort option's speaker and the level's dialogue scroll; fire speeds it; then the title. */
    @Test
    public void briefingScrollsThenShowsTheLevel() {
        MissionScreen.level = 2;
        roleSelect();
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        until("the mission", () -> GameScene.stage instanceof MissionScreen, 5000);
        MissionScreen m = (MissionScreen) GameScene.stage;
        IntroScene intro = (IntroScene) get(m, "overlay");
        assertEquals("奈奈", get(intro, "speaker"));
        assertTrue(((String[]) get(intro, "lines"))[0].startsWith("不愧是"));
        int y = num(intro, "lineY");
        press(FIRE);
        assertTrue(num(intro, "lineY") <= y - 12);
        hold(FIRE, "the briefing's end", () -> !MissionScreen.overlayActive, 10000);
        assertTrue(num(m, "introTick") < num(m, "warmupTicks"));
        until("the hero flies in", () -> num(m, "introTick") >= MissionScreen.introTicks, 10000);
        until("the player's control", () -> !MissionScreen.hero.flipped, 3000);
    }

    /** Job 11: on the first mission each hint waits for its key; then the game starts. */
    @Test
    public void tutorialWaitsForEachKey() {
        MissionScreen.demoMode = false;
        MissionScreen m = mission(1);
        assertEquals(0, num(m, "tutorialStep"));
        press(DOWN);
        assertEquals(0, num(m, "tutorialStep"));
        int[] keys = { UP, 56, LEFT, 54, 49, 51, 55, 57, POUND, 48 };
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            assertEquals(i + 1, num(m, "tutorialStep"));
        }
        press(STAR);
        until("the game starts", () -> MissionScreen.demoMode, 10000);
    }

    /** Job 12: movement, the main gun, the super weapon, the energy weapon, enemies that fire and fall. */
    @Test
    public void flyingAndFighting() {
        MissionScreen.demoMode = true;
        mission(1);
        Enemy2 hero = MissionScreen.hero;
        int x = hero.getX();
        press(RIGHT);
        assertTrue(hero.getX() > x);
        int y = hero.getY();
        press(51);
        assertTrue(hero.getY() < y && hero.getX() > x);
        until("the main gun fires", () -> shot(MissionScreen.playerBullets, 0) != null, 3000);
        int bombs = hero.getSuperWeaponCount();
        press(POUND);
        assertNotNull(shot(MissionScreen.playerBullets, 3));
        assertEquals(bombs - 1, hero.getSuperWeaponCount());
        hero.counter = hero.phase;
        press(STAR);
        assertNotNull(shot(MissionScreen.playerBullets, 7));
        // The first team falls to the bomb and the beam; the next one fires about 14 s later.
        until("an enemy fires", () -> shot(MissionScreen.enemyBullets, 0) != null, 40000);
        until("an enemy is shot down", () -> MissionScreen.score > 0, 20000);

        // Lightning draws on a struck enemy for two seconds, after a second strike too.
        Graphics g = Image.createImage(240, 320).getGraphics();
        Enemy2 target = new Enemy2(GameScene.sprites.load("enemy1"), 100, 250, 0, 0, "enemy1", 10, (byte) 0);
        for (int strike = 0; strike < 2; strike++) {
            target.takeHit(0, 4);
            for (int i = 0; i <= GameCanvas.toFrames(2000); i++) target.render(g);
            assertEquals("strike " + strike, -1, num(target, "hitType"));
        }
        // A tracking missile (w10.dat) turns to a target straight below it and reaches it.
        Enemy2 launcher = new Enemy2(GameScene.sprites.load("enemy1"), 0, 0, 0, 0, "enemy1", 10, (byte) 0);
        launcher.getUnits()[0] = target;
        Projectile missile = new Projectile(new Enemy(GameScene.guns[10], launcher, false), target.getCenterX() << 7, 100 << 7, true);
        for (int i = 0; i < 40 && missile.hitCount == 0; i++) {
            missile.render(g);
            missile.update();
        }
        assertEquals(1, missile.hitCount);
    }

    /** Job 13: a dropped treasure bounces and is picked up; the HUD draws the hero's state. */
    @Test
    public void pickupsAndHud() {
        MissionScreen.demoMode = true;
        MissionScreen m = mission(1);
        Enemy2 hero = MissionScreen.hero;
        int missiles = hero.getMissileCount();
        betweenFrames(() -> m.addTreasure(new Treasure((byte) 1, hero.getX() - 30, hero.getY() - 30)));
        until("the pickup", () -> hero.getMissileCount() == missiles + 1, 3000);
        press(48);
        assertNotNull(shot(MissionScreen.playerBullets, 2));

        Image screen = Image.createImage(240, 320);
        betweenFrames(() -> m.paint(screen.getGraphics()));
        int[] bar = new int[1];
        screen.getRGB(bar, 0, 1, 22, 4, 1, 1);
        assertEquals(0xff0000, bar[0] & 0xffffff);
    }

    /** Job 14: the level's backgrounds and layer sprites scroll, section after section. */
    @Test
    public void sceneryScrolls() {
        MissionScreen.demoMode = true;
        MissionScreen m = mission(2);
        Sprite[][] layers = (Sprite[][]) get(m, "layers");
        int y = layers[0][0].y;
        frames(3);
        assertTrue(layers[0][0].y != y);
        until("the next section", () -> num(m, "sectionIndex") == 2, 5000);
        boolean sprites = false;
        for (Sprite s : layers[1]) sprites |= s != null;
        assertTrue(sprites);
    }

    /** Job 15: a hero that is hit explodes and comes back; with no lives left the mission fails. */
    @Test
    public void livesRunOutThenTheSummary() {
        MissionScreen.demoMode = true;
        MissionScreen m = mission(1);
        until("the hero is hit", () -> MissionScreen.hero.health < MissionScreen.hero.maxHealth, 60000);
        until("a life is lost", () -> Enemy2.lives == 2, 60000);
        until("the hero is back", () -> !MissionScreen.hero.finished && MissionScreen.hero.health == MissionScreen.hero.maxHealth, 5000);
        until("the mission fails", () -> (Boolean) get(m, "failed"), 120000);
        press(FIRE);
        assertEquals(1, MissionScreen.level);
        assertNotNull(get(scene(), "overlay"));
    }

    /** Job 16: when every team is dead the mission is won and the next level starts at role select. */
    @Test
    public void nextLevel() {
        MissionScreen.demoMode = true;
        MissionScreen m = mission(1);
        winMission(m);
        assertTrue(MissionScreen.hero.flipped);
        until("the next level", () -> GameScene.stage instanceof RoleSelectScreen, 10000);
        assertEquals(2, MissionScreen.level);
    }

    /** Job 17: after level 4 the ending scrolls, then the congratulations, then the summary. */
    @Test
    public void endingAfterTheLastLevel() {
        MissionScreen.demoMode = true;
        MissionScreen m = mission(4);
        winMission(m);
        until("the ending", () -> get(scene(), "overlay") instanceof EndingScene, 20000);
        Object ending = get(scene(), "overlay");
        int y = num(ending, "scrollY");
        hold(FIRE, "the fast-forward", () -> num(ending, "scrollY") < y - 30, 3000);
        press(SOFT_RIGHT);
        assertEquals("恭喜您通关！", get(ending, "text"));
        press(FIRE);
        assertFalse(get(scene(), "overlay") instanceof EndingScene);
        assertEquals(1, MissionScreen.level);
    }

    /** Job 18: the summary opens the name entry, which writes the name and score to the store "rank". */
    @Test
    public void rankingStoresTheName() throws Exception {
        MissionScreen.demoMode = true;
        mission(1);
        GameScene game = (GameScene) scene();
        betweenFrames(() -> game.handleEvent((byte) 4, canvas));
        MissionScreen.score = 123456;
        until("the summary's end", () -> num(game, "frameCount") == num(GameScene.class, "waitFrames") << 1, 10000);
        press(FIRE);
        assertTrue(get(game, "overlay") instanceof NameEntryScreen);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        press(SOFT_LEFT);
        until("the main menu", () -> scene() instanceof MenuScreen, 3000);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.accessRecord(true, null, "rank")));
        assertEquals("BHH", in.readUTF());
        assertEquals(123456, in.readInt());
        new MenuScreen();
        assertEquals("BHH", ((String[]) get(MenuScreen.class, "rankNames"))[0]);
    }

    /** Job 19: left soft or the host's pause shows the pause screen; right soft or 5 resumes. */
    @Test
    public void pauseAndResume() throws Exception {
        MissionScreen.demoMode = true;
        MissionScreen m = mission(1);
        press(SOFT_LEFT);
        assertTrue(get(scene(), "overlay") instanceof PauseScreen);
        int y = ((Sprite[][]) get(m, "layers"))[0][0].y;
        frames(3);
        assertEquals(y, ((Sprite[][]) get(m, "layers"))[0][0].y);
        press(SOFT_RIGHT);
        assertNull(get(scene(), "overlay"));

        MenuScreen.toggleMusic();
        midlet.pauseApp();
        assertTrue(get(scene(), "overlay") instanceof PauseScreen);
        assertNull(sound().player);
        midlet.startApp();
        assertTrue(playing());
        press(53);
        assertNull(get(scene(), "overlay"));
        assertTrue(playing());
    }

    /** Job 20: right soft in a mission opens the menu, whose "continue" returns to that mission. */
    @Test
    public void backToMenuAndContinue() {
        MissionScreen.demoMode = true;
        MissionScreen m = mission(1);
        press(SOFT_RIGHT);
        until("the main menu", () -> scene() instanceof MenuScreen, 3000);
        assertEquals(0, num(scene(), "menuIndex"));
        press(FIRE);
        until("the mission", () -> scene() instanceof GameScene, 3000);
        assertSame(m, GameScene.stage);
    }

    /** Job 21: 1.mid loops while music is on; it stops when switched off or when the MIDlet pauses. */
    @Test
    public void musicLoopsUntilStopped() {
        MenuScreen.toggleMusic();
        assertTrue(playing());
        assertEquals(1, sound().trackIndex);
        assertEquals(-1, sound().loopCount);
        assertNotNull(getClass().getResourceAsStream("/1.mid"));
        MenuScreen.toggleMusic();
        assertNull(sound().player);
    }
}
