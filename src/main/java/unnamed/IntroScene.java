package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Intro scene shown before each mission.
 * Displays a speaker sprite and scrolling dialogue text in the lower half of the screen.
 * Picks the dialogue depending on the level/commander combination and the speaker depending on the commander.
 * Text scrolls upward automatically; input scrolls it faster, and the scene ends when fully scrolled.
 *
 * 每局任务前的过场动画。
 * 在屏幕下半段显示说话人立绘与滚动对白文本。
 * 根据关卡和指挥官组合选取台词，根据指挥官选取说话人。
 * 文本自动向上滚动；玩家可手动快进，播完自动退出。
 */
public final class IntroScene implements Screen2 {
    // head sprite shown at left of screen(屏幕左方展示的说话人立绘)
    private Sprite2 head = new Sprite2("head");
    // word-wrapped dialogue lines for the current intro(当前开场白的折行文本数组)
    private String[] lines;
    // Y position of the text block, decreasing as it scrolls upward(文本绘制 Y 位置，向上滚动时递减)
    private int lineY;
    // name of the speaker drawn with the head sprite(与立绘一起显示的说话人名（如"凯琳"/"奈奈"/"美纱"）)
    private String speaker;

    /**
     * Initialize the intro scene: play animation, set up text lines based on level/commander, and set speaker name.
     */
    public IntroScene() {
        // The commander index picks the head animation, so the face matches the speaker name
        // chosen below.
        head.play(Enemy2.commander, -1);
        head.x = 5;
        head.y = 160;
        // Keeps lines non-null if the index is outside 0..11, because paint reads lines.length.
        lines = new String[12];
        // Wrap width leaves room for the head sprite on the left. The text is drawn from x = 15 +
        // head width.
        int maxWidth = 230 - head.getWidth();
        // switch on intro index: (level-1)*3 + commander(按关卡和指挥官匹配开场白)
        switch ((MissionScreen.level - 1) * 3 + Enemy2.commander) {
            case 0: lines = MenuScreen.wrapText("欢迎来到联邦军星陨作战队，苍井中尉，我是这里的队长凯琳，下面来说明这次的任务。雷达刚刚探测到恐怖分子的飞行编制群，所以我们要提前实行沙罗曼蛇行动，强行突破地球大气圈了，不管你有没有准备好，出发吧。",
                    maxWidth);break;
            case 1: lines = MenuScreen.wrapText("中尉你好，我是联邦军星陨作战队随队护士奈奈少尉。我想你也知道我们的任务了吧，由于雷达探测到恐怖分子的飞行编制群，我们只好提前实行沙罗曼蛇行动了。没试过强行突破地球大气圈吧？呵呵，不要怕，有我做你的副驾驶就算有什么危险我也能照顾好你的，嘻嘻。",
                    maxWidth);break;
            case 2: lines = MenuScreen.wrapText("你就是苍井中尉吗？我还以为是个老头子呢，原来也很帅气嘛！嘿嘿，我是刚刚应召进入联邦军星陨作战队的见习驾驶员美纱。听说雷达探测到恐怖分子的飞行编制群，我们只好提前实行沙罗曼蛇行动了，好药强行突破地球大气圈，真是太刺激了！可是我做苍井中尉的副驾驶没问题吗？像我这么可爱的新人你可不许欺负我哦！",
                    maxWidth);break;
            case 3: lines = MenuScreen.wrapText("干的漂亮苍井！虽然我们已经来到了美丽的地球，不过别高兴的太早，看来恐怖分子并不欢迎我们的到来，他们派出了艾扎拉级攻击舰来阻击我们，要小心了。",
                    maxWidth);break;
            case 4: lines = MenuScreen.wrapText("不愧是苍井中尉呢，您的飞行动作还真是帅的没话说，嘻嘻，没想到来到地球也不能休息，好累呢，再给我表演一次怎么样？呵呵，不表演也不行呢，恐怖分子已经派出艾扎拉级攻击舰来阻击我们了，又要开始战斗了。",
                    maxWidth);break;
            case 5: lines = MenuScreen.wrapText("欢迎来到地球，苍井中尉。这些恐怖分子还真是穷追不舍呢，竟然派出了艾扎拉级攻击舰来阻击我们，本淑女就陪你一起去迎击敌人吧，开心吗？",
                    maxWidth);break;
            case 6: lines = MenuScreen.wrapText("终于来到作战地点了中尉，我们一定要阻止这场灾难。嗯……我想跟你说件事……我……喜欢你……",
                    maxWidth);break;
            case 7: lines = MenuScreen.wrapText("终于来到作战地点了中尉，看来任务马上就可以完成了，可到时候我们就会分开了……可是……",
                    maxWidth);break;
            case 8: lines = MenuScreen.wrapText("作战地点到达，终于到了决战时刻啦！我还真是有点兴奋呢，苍井中尉，我们可以永远这样在一起吗？",
                    maxWidth);break;
            // Level 4 uses the same dialogue for all three commanders.
            case 9:
            case 10:
            case 11: lines = MenuScreen.wrapText("糟了中尉，这些可恶的恐怖分子竟然想和咱们同归于尽，将福波斯星的运行轨道引入了地球圈，如果不去阻止的话，一旦福波斯星和地球相撞，我们就真的永远要和故乡说再见了。而司令部也发来了最新消息，更新了沙罗曼蛇计划的作战目标，新目标是摧毁福波斯星的推进器。",
                    maxWidth);break;
            default: break;
        }
        // assign speaker display name based on commander index(根据指挥官索引设置说话人名字)
        switch (Enemy2.commander) {
            case 0: speaker = "凯琳";break;
            case 1: speaker = "奈奈";break;
            case 2: speaker = "美纱";break;
            default: break;
        }
        // Starts the text near the bottom of the black band, which covers y 100..220.
        lineY = 190;
    }

    /**
     * Render the intro: black band behind the dialogue, speaker sprite and name, then word-wrapped dialogue.
     *
     * 渲染开场动画界面：黑色底条、说话人立绘与名字、滚动对白。
     */
    public final void paint(Graphics g) {
        // fill the dialogue band with black(对白区域填充黑色)
        g.setColor(0);
        g.fillRect(0, 100, 240, 120);
        // draw speaker sprite(绘制说话人立绘)
        head.paint(g);
        // draw speaker name centered under the sprite's middle(在立绘中部下方写出说话人名字)
        g.setColor(0xFFFFFF);
        // Anchor 17 is HCENTER|TOP. The name is drawn from the sprite's vertical middle, since the
        // sprite sits at y 160.
        g.drawString(speaker, head.getWidth() >> 1, 160 + (head.getHeight() >> 1), 17);
        // draw dialogue text block(绘制对白文本块)
        MenuScreen.drawTextBlock(lines, g, lineY, 15 + head.getWidth(), 100, 240 - head.getWidth(), 200, 0xFFFFFF);
        // scroll upward(逐帧向上滚动)
        lineY--;
        // when the last line has scrolled off, end the intro(当文本完全滚出时，过场动画自动结束)
        if (lineY <= 110 - lines.length * FontConstants.fontHeight) {
            // Clearing this flag is what closes the intro. Until then lineY keeps falling every
            // frame.
            MissionScreen.overlayActive = false;
        }
    }

    /**
     * Input handler: key code 14 scrolls the text ahead faster.
     *
     * 输入处理：按键 14 加速文本滚动（快进）。
     */
    public final void onEvent(GameScene controller, GameCanvas canvas) {
        if (canvas.wasPressed((byte)14)) {
            // Each press jumps 10 px on top of the 1 px per frame.
            lineY -= 10;
        }
    }

    /**
     * Intentionally empty: MissionScreen drops the intro once it ends.
     */
    public final void release() {

    }
}
