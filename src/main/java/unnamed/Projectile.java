/*
 * Models one weapon discharge fired by an Enemy gun: straight or angled bullets, homing missiles,
 * screen-wide area effects, beams and chain lightning. Both constructors run init, which copies
 * damage, type, host and the host's units as targets, then set the velocity from the gun's dx/dy
 * or from an angle. render adds velocity to position and draws the effect for the type, and update
 * counts down the timer, damages overlapping targets and returns the keep-or-remove code.
 * Trigonometry uses degrees and a quarter-wave sine table scaled by 16384, and isqrt backs
 * distance, aiming and lightning drawing.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One shot or area effect. The type copied from enemy.spec.weaponType selects its behaviour. update()
 * returns 0 to keep it, 1 once off screen, 2 once the post-hit sprite reports animIndex -1, and 3
 * when its timer or chain ends. Movement happens in render(), not update().
 */
public final class Projectile implements FontConstants {
    // Sine of 0..90 degrees, scaled by 16384
    private static final short[] sinTable = { 0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562, 2844, 3126, 3406, 3684, 3963, 4240, 4515, 4790, 5062, 5332, 5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942, 8192, 8437, 8681, 8922, 9161, 9397, 9630, 9859, 10085, 10310, 10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983, 12174, 12365, 12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044, 14188, 14329, 14465, 14598, 14725, 14848, 14966, 15081, 15191, 15296, 15396, 15491, 15582, 15668, 15748, 15825, 15897, 15964, 16025, 16082, 16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374, 16380, 16384 };
    /**
     * Twenty headings 18 degrees apart. With screen y growing downward, index 5 (90) points down
     * and 15 (270) points up. For homing shots the index is also the sprite animation played.
     */
    private static final short[] stepAngles = { 0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 180, 198, 216, 234, 252, 270, 288, 306, 324, 342 };
    /**
     * Each eight-entry colour ramp is read by sixteen-band loops as i or 15 - i, so the bands go
     * up the ramp and back down.
     */
    private static final int[] ringColors = { 3153073, 3162557, 5009608, 4954331, 4315635, 3996669, 11599102, 16777215 };
    private static final int[] flashColors = { 393895, 598190, 801715, 1661892, 2455251, 2541803, 7208959, 16777215 };
    private static final int[] stripeColors = { 9895972, 13507355, 16130048, 16741133, 16764696, 16774996, 16777115, 16777215 };
    /**
     * Shared by all shots, through nextRandomInt and randomRange.
     */
    private static Random random = new Random();
    /**
     * Copied into image on a hit. Once that copy's animation reaches animIndex -1, update returns
     * 2.
     */
    public static Sprite2 defaultImage;
    /**
     * Body and head sprites copied into the type 7 beam segments.
     */
    public static Sprite2 bodyImage;
    public static Sprite2 gunImage;
    /**
     * Set above zero by the first hit. After that, update only waits for the hit animation to end.
     */
    public byte hitCount;
    public boolean friendly;
    /**
     * Units of the host. Finished units are nulled here, and type 4 nulls the whole array when its
     * chain finds no further target.
     */
    private Enemy2[] targets;
    private byte type;
    /**
     * -1 means untimed. A positive value drops by one per update, and 0 ends the shot with result
     * 3.
     */
    private int timer;
    // Position and velocity in 1/128 pixel units
    private int posX;
    private int posY;
    private int velX;
    private int velY;
    /**
     * Heading index into stepAngles for homing shots. The straight-shot path stores gun.speed here
     * and setAngle stores enemy.dx.
     */
    private int angleIndex;
    private int damage;
    /**
     * Heading in degrees, -1 until set.
     */
    private int angle;
    private int targetIndex;
    /**
     * Index the chain lightning starts from. -1 means it starts from the host.
     */
    private int lastTarget;
    private int segmentCount;
    private Sprite2 image;
    private Sprite2[] segments;
    private RoleData host;
    
    /**
     * Sets a velocity aimed by type: homing and hero-seeking shots look for a live target, and
     * other shots use the gun's dx/dy. A homing or seeking shot with no live target falls through
     * to the straight-shot lines at the end.
     */
    public Projectile(Enemy gun, int posX, int posY, boolean friendly) {
	this.targets = null;
	this.image = null;
	this.segments = null;
	this.host = null;
	this.angle = -1;
	this.init(gun, posX, posY, friendly);
	// The homing missile takes the first living target and turns one step towards it right away.
	if (this.type == 2 && this.targets != null) {
	    this.targetIndex = this.findTarget(-1);
	    if (this.targetIndex > -1) {
		this.aimAtTarget();
		return;
	    }
	} else if ((gun.spec.weaponType == 1 || gun.spec.weaponType == 6) && this.targets != null) {
	    // Head towards the hero's current position
	    this.targetIndex = this.findTarget(-1);
	    if (this.targetIndex > -1) {
		final int distance;
		// At zero distance the constructor returns with velX and velY still 0.
		if ((distance = distance(MissionScreen.hero.getCenterX(), MissionScreen.hero.getCenterY(), posX >> 7, posY >> 7)) == 0) {
		    return;
		}
		// Example: hero 30 px right and 40 px below gives distance 50 and cosine 30*16384/50 =
		// 9830. With gun.dx 640, velX = 384 and velY = isqrt(640*640 - 384*384) = 512, and the
		// signs then follow the hero's side.
		final int cosine = (MissionScreen.hero.getCenterX() - (posX >> 7) << 14) / distance;
		this.velX = gun.dx * cosine >> 14;
		this.velY = isqrt(gun.dx * gun.dx - this.velX * this.velX);
		if (posX >> 7 > MissionScreen.hero.getCenterX()) {
		    this.velX = Enemy2.toNegative(this.velX);
		}
		else {
		    this.velX = Enemy2.abs(this.velX);
		}
		if (posY >> 7 > MissionScreen.hero.getCenterY()) {
		    this.velY = Enemy2.toNegative(this.velY);
		    return;
		}
		this.velY = Enemy2.abs(this.velY);
		return;
	    }
	} else if (this.type == 5) {
	    this.velX = gun.dx;
	    this.velY = gun.dy;
	    return;
	} else if (this.type == 9) {
	    this.velX = 360;
	    this.velY = 0;
	    return;
	}
	// Friendly shots always travel up (negative dy) and enemy shots down, whatever the sign of
	// gun.dy.
	this.velX = gun.dx;
	this.velY = (friendly ? Enemy2.toNegative(gun.dy) : Enemy2.abs(gun.dy));
	this.angleIndex = gun.speed;
    }
    
    /**
     * Angled shot: speed comes from gun.dx and direction from angle in degrees.
     */
    public Projectile(Enemy gun, int angle, int posX, int posY, boolean friendly) {
	this.targets = null;
	this.image = null;
	this.segments = null;
	this.host = null;
	this.init(gun, posX, posY, friendly);
	this.setAngle(gun, angle, friendly);
    }
    
    public final byte update() {
	// A shot that has hit is kept, without moving on to new hits, until its hit animation
	// finishes.
	if (this.hitCount > 0 && this.image.animIndex == -1) {
	    return 2;
	}
	// Types with a positive timer that are not listed below (7 and 8) skip this switch and fall
	// through to the hit tests.
	if (this.timer > 0) {
	    --this.timer;
	    switch (this.type) {
		case 3:
		case 9:
		case 10: {
		    // Types 3, 9 and 10 hurt every living target on every frame and wipe enemy bullets,
		    // sparing the long-lived types 16, 18 and 19.
		    if (this.targets != null) {
			for (int i = 0; i < this.targets.length; ++i) {
			    if (this.targets[i] != null && this.targets[i].health > 0) {
				this.targets[i].takeHit(this.damage, this.type);
			    }
			}
		    }
		    for (int i = 0; i < MissionScreen.enemyBullets.length; ++i) {
			if (MissionScreen.enemyBullets[i] != null && MissionScreen.enemyBullets[i].type != 16 && MissionScreen.enemyBullets[i].type != 18 && MissionScreen.enemyBullets[i].type != 19) {
			    MissionScreen.enemyBullets[i] = null;
			}
		    }
		    return 0;
		}
		case 4: {
		    // Chain damage is dealt in drawTarget during render. This case only ends the shot once
		    // the chain has nulled targets.
		    if (this.targets == null) {
			return 3;
		    }
		    return 0;
		}
		case 18: {
		    // Until the timer reaches 40, render draws warning rings and nothing is hurt.
		    if (this.timer > 40) {
			return 0;
		    }
		    // The hurt area is a column 32 px wide from posY to the screen bottom, matching
		    // drawStripes with width 2.
		    if (MissionScreen.hero.overlaps(this.posX >> 7, this.posY >> 7, 32, 320) && MissionScreen.hero.health > 0) {
			MissionScreen.hero.takeHit(this.damage, (byte)16);
		    }
		    for (int i = 0; i < MissionScreen.enemyBullets.length; ++i) {
			if (MissionScreen.enemyBullets[i] != null && MissionScreen.enemyBullets[i].type != 16 && MissionScreen.enemyBullets[i].type != 18) {
			    MissionScreen.enemyBullets[i] = null;
			}
		    }
		    return 0;
		}
		case 16: {
		    if (this.timer > 40) {
			return 0;
		    }
		    // The fixed column from x 72, 96 px wide, matches sixteen stripes of width 6 drawn
		    // from x 72.
		    if (MissionScreen.hero.overlaps(72, this.posY >> 7, 96, 320) && MissionScreen.hero.health > 0) {
			MissionScreen.hero.takeHit(this.damage, (byte)16);
		    }
		    return 0;
		}
		case 19: {
		    if (this.timer > 40) {
			return 0;
		    }
		    if (MissionScreen.hero.overlaps((this.posX >> 7) - 16, this.posY >> 7, 16, 320) && MissionScreen.hero.health > 0) {
			MissionScreen.hero.takeHit(this.damage, (byte)16);
		    }
		    return 0;
		}
	    }
	}
	else if (this.timer == 0) {
	    switch (this.type) {
		case 3:
		case 9:
		case 10: {
		    MissionScreen.loaded = true;
		    break;
		}
		case 7: {
		    // Type 7 ends by reactivating hero weapon 0.
		    MissionScreen.hero.setWeaponFiring(0, true);
		    break;
		}
	    }
	    return 3;
	}
	switch (this.type) {
	    case 2: {
		// Speed is fixed at 1280, which is 10 px per frame. The turn made by aimAtTarget only
		// shows in the next frame's velocity.
		this.velX = 1280 * cos(this.angle) >> 14;
		this.velY = 1280 * sin(this.angle) >> 14;
		this.aimAtTarget();
		break;
	    }
	}
	if (this.targets != null) {
	    for (int i = 0; i < this.targets.length; ++i) {
		if (this.targets[i] != null && this.targets[i].health > 0) {
		    if (this.targets[i].finished) {
			// A finished target named with the "role" prefix, while lives remain, stops this
			// frame's scan of later targets. Any other finished target is dropped.
			if (this.targets[i].typeName.substring(0, 4).equals("role") && Enemy2.lives > 0) {
			    break;
			}
			this.targets[i] = null;
		    }
		    else {
			switch (this.type) {
			    case 7: {
				// The head segment and the column can both land in one frame, giving two hits.
				if (this.targets[i].overlaps(this.segments[0].x, this.segments[0].y, this.segments[0].getWidth(), this.segments[0].getHeight())) {
				    this.targets[i].takeHit(this.damage, this.type);
				}
				// Besides the head, the full column from y 0 down to getY() hurts.
				if (this.targets[i].overlaps(this.host.getX() - 10, 0, 53, this.host.getY())) {
				    this.targets[i].takeHit(this.damage, this.type);
				    break;
				}
				break;
			    }
			    case 8: {
				// A 10 px column centred on the host, from y 0 down to the host's top.
				if (this.targets[i].overlaps(this.host.getCenterX() - 5, 0, 10, this.host.getY())) {
				    this.targets[i].takeHit(this.damage, this.type);
				}
				break;
			    }
			    default: {
				// A normal shot hits at most one target: it swaps in the hit sprite and returns at
				// once.
				if (this.targets[i].overlaps(this.posX >> 7, this.posY >> 7, this.image.getWidth(), this.image.getHeight())) {
				    this.targets[i].takeHit(this.damage, this.type);
				    this.image = new Sprite2(Projectile.defaultImage);
				    ++this.hitCount;
				    return 0;
				}
				break;
			    }
			}
		    }
		}
	    }
	}
	// Beams 7 and 8 stay until their timer ends, wherever they are.
	switch (this.type) {
	    case 7:
	    case 8: {
		return 0;
	    }
	    default: {
		// Still inside the 240x320 screen
		if (this.posX >> 7 >= -this.image.getWidth() && this.posX >> 7 <= 240 && this.posY >> 7 >= -this.image.getHeight() && this.posY >> 7 <= 320) {
		    return 0;
		}
		return 1;
	    }
	}
    }
    
    public final void render(Graphics graphics) {
	// Position moves here for every type. For types 4 and 9, velX and velY hold drawing data, and
	// drawTarget overwrites posX and posY before it draws.
	this.posX += this.velX;
	this.posY += this.velY;
	switch (this.type) {
	    case 3: {
		// Type 3 starts with timer 29, so the host sprite shows for about eight frames before the
		// spinner.
		if (this.timer > 21) {
		    this.image.paintAt(graphics, this.host.getCenterX(), this.host.getCenterY());
		}
		else {
		    this.drawSpinner(graphics);
		}
		return;
	    }
	    case 4: {
		// A chain jump happens whenever the timer is a multiple of GameCanvas.toFrames(200).
		this.drawTarget(graphics, GameCanvas.toFrames(200));
		return;
	    }
	    case 9: {
		// Timer 21 down to 16 draws shrinking pulses, and the last frames draw the spiral.
		if (this.timer > 15) {
		    this.drawPulse(graphics);
		}
		else {
		    this.drawSpiral(graphics);
		}
		return;
	    }
	    case 16: {
		if (this.timer > 40) {
		    this.drawRings(graphics, 120, (this.posY >> 7) + 30, 6, 13369344);
		    return;
		}
		// Sixteen stripes 6 px wide cover x 72 to 168, the same column update damages.
		this.drawStripes(graphics, 72, 6);
		return;
	    }
	    case 18: {
		if (this.timer > 40) {
		    this.drawRings(graphics, (this.posX >> 7) + 20, (this.posY >> 7) + 30, 2, 13369344);
		    return;
		}
		this.drawStripes(graphics, this.posX >> 7, 2);
		return;
	    }
	    case 19: {
		if (this.timer > 40) {
		    this.drawRings(graphics, this.posX >> 7, this.posY >> 7, 3, 572754);
		    return;
		}
		this.renderSegments(graphics);
		return;
	    }
	    case 10: {
		if (this.timer > 16) {
		    this.image.paintAt(graphics, this.host.getCenterX(), this.host.getCenterY());
		}
		else {
		    this.drawBurst(graphics);
		}
		return;
	    }
	    case 8: {
		// Drawn above the host top by twice the sprite image height.
		this.image.paintAt(graphics, this.host.getCenterX(), this.host.getY() - (this.image.image.getHeight() << 1));
		return;
	    }
	    case 7: {
		this.drawSegments(graphics);
		return;
	    }
	}
	// Positions are fixed-point, so the shift by 7 gives pixels.
	this.image.paintAt(graphics, this.posX >> 7, this.posY >> 7);
    }
    
    /**
     * Example: posY pixel 100 gives init 22 + 2 = 24 segments. The head is at y 120 and the last
     * body at y 340, so the column reaches past the screen bottom.
     */
    private final void renderSegments(Graphics graphics) {
	this.segments[0].paintAt(graphics, this.posX >> 7, (this.posY >> 7) + 20);
	for (int i = 1; i < this.segmentCount; ++i) {
	    this.segments[i].paintAt(graphics, this.posX >> 7, (this.posY >> 7) + (i + 1) * 10);
	}
    }
    
    private final void drawRings(Graphics graphics, final int x, final int y, int radius, final int color) {
	// The factor (timer - 40) % 10 cycles the radius, so the rings pulse. For example, timer 55
	// with base 6 gives radius 30, then five rings each 1 px smaller.
	radius *= (this.timer - 40) % 10;
	graphics.setColor(color);
	for (int ring = 0; ring < 5; ++ring) {
	    graphics.drawRoundRect(x - radius, y - radius, radius << 1, radius << 1, radius << 1, radius << 1);
	    --radius;
	}
    }
    
    private final void drawStripes(final Graphics graphics, final int x, final int width) {
	for (int i = 0; i < 16; ++i) {
	    graphics.setColor(Projectile.stripeColors[(i > 7) ? (15 - i) : i]);
	    // Each stripe runs 320 px down from posY, past the screen bottom.
	    graphics.fillRect(x + width * i, this.posY >> 7, width, 320);
	}
    }
    
    private final void drawSpinner(final Graphics graphics) {
	for (int spoke = 0; spoke < 4; ++spoke) {
	    // Four spokes 90 degrees apart rotate one degree per frame around the screen centre (120,
	    // 160). Length 320 carries them past the screen edges.
	    drawLightning(graphics, 120, 160, 120 + (320 * cos(this.timer + spoke * 90) >> 14), 160 + (320 * sin(this.timer + spoke * 90) >> 14), 10, 5, 4982210, 1);
	}
	for (int spoke = 0; spoke < 4; ++spoke) {
	    // A second set runs from the host to points rotating the other way.
	    drawLightning(graphics, this.host.getCenterX(), this.host.getCenterY(), 120 + (320 * cos(spoke * 90 - this.timer) >> 14), 160 + (320 * sin(spoke * 90 - this.timer) >> 14), 10, 5, 4982210, 1);
	}
	// The 60 px disc centred on (120, 160) switches colour every three frames.
	if (this.timer % 6 < 3) {
	    graphics.setColor(4982210);
	}
	else {
	    graphics.setColor(16777215);
	}
	graphics.fillArc(90, 130, 60, 60, 0, 360);
    }
    
    /**
     * Five sets of sixteen stripes, centred at x 72, 168, 216, 24 and 120, each shown in its own
     * timer window. Stripe width is the timer minus an offset, so each set spans centre ± 8 widths
     * and narrows to nothing. Example: timer 16 makes the first set 4 px stripes covering x 40 to
     * 104.
     */
    private final void drawBurst(final Graphics graphics) {
	for (int i = 0; i < 16; ++i) {
	    graphics.setColor(flashColors[(i > 7) ? (15 - i) : i]);
	    if (this.timer > 12) {
		graphics.fillRect(72 + (i - 8) * (this.timer - 12), 0, this.timer - 12, 320);
	    }
	    if (this.timer > 9 && this.timer < 14) {
		graphics.fillRect(168 + (i - 8) * (this.timer - 9), 0, this.timer - 9, 320);
	    }
	    if (this.timer > 6 && this.timer < 11) {
		graphics.fillRect(216 + (i - 8) * (this.timer - 6), 0, this.timer - 6, 320);
	    }
	    if (this.timer > 3 && this.timer < 8) {
		graphics.fillRect(24 + (i - 8) * (this.timer - 3), 0, this.timer - 3, 320);
	    }
	    if (this.timer < 5) {
		graphics.fillRect(120 + (i - 8) * this.timer, 0, this.timer, 320);
	    }
	}
    }
    
    private final void drawSegments(final Graphics graphics) {
	// Body segments are centred using the width of the first body segment.
	final int x = this.host.getCenterX() - (this.segments[1].getWidth() >> 1);
	for (int i = 1; i < this.segmentCount; ++i) {
	    // Bodies stack upward 11 px apart, starting 58 px above the host top, and the head is
	    // drawn last so it sits above them.
	    this.segments[i].paintAt(graphics, x, this.host.getY() - 47 - 11 * i);
	}
	this.segments[0].paintAt(graphics, this.host.getCenterX() - (this.segments[0].getWidth() >> 1), this.host.getY() - 65);
    }
    
    private final void drawPulse(Graphics graphics) {
	// Example: timer 21 gives range 48, which shrinks by 8 per frame down to 8 at timer 16. The
	// colour index (29 - timer) % 8 is 0 at timer 21.
	int range = (this.timer - 15) * 8;
	graphics.setColor(ringColors[(29 - this.timer) % ringColors.length]);
	for (int i = 0; i < 5; ++i) {
	    graphics.drawRoundRect(this.host.getCenterX() - range, this.host.getCenterY() - range, range * 2, range * 2, range * 2, range * 2);
	    --range;
	}
    }
    
    private final void drawSpiral(Graphics graphics) {
	// velX starts at 360, so the first frame draws sixteen arcs of 22 degrees with diameter 160.
	// Each frame velX drops by 24 and velY = 360 - velX grows, so the arcs narrow while the ring
	// widens and rotates.
	final int sweep = this.velX >> 4;
	for (int i = 0; i < 16; ++i) {
	    graphics.setColor(ringColors[(i > 7) ? (15 - i) : i]);
	    graphics.fillArc(this.host.getCenterX() - this.velY - 80, this.host.getCenterY() - this.velY - 80, (this.velY << 1) + 160, (this.velY << 1) + 160, 270 + (this.velY >> 1) + sweep * i, sweep);
	}
	this.velX -= 24;
	this.velY = 360 - this.velX;
    }
    
    // Chain lightning: jumps to the next living target every interval frames
    private final void drawTarget(Graphics graphics, int interval) {
	if (this.targets == null) {
	    return;
	}
	// Between jumps, velX and velY track the current target's pixel centre, and the line endpoint
	// follows it.
	if (this.timer % interval != 0) {
	    if (this.targetIndex == -1) {
		return;
	    }
	    if (this.targetIndex < this.targets.length && this.targets[this.targetIndex] != null) {
		this.velX = this.targets[this.targetIndex].getCenterX();
		this.velY = this.targets[this.targetIndex].getCenterY();
	    }
	}
	else {
	    // On a jump the old target becomes the source, and the next living target after it is hit
	    // once.
	    this.lastTarget = this.targetIndex;
	    if ((this.targetIndex = this.findTarget(this.lastTarget)) == -1) {
		this.targets = null;
		return;
	    }
	    this.velX = this.targets[this.targetIndex].getCenterX();
	    this.velY = this.targets[this.targetIndex].getCenterY();
	    this.targets[this.targetIndex].takeHit(this.damage, (byte)4);
	}
	// Before the first jump, lastTarget is -1 and the bolt starts from the host centre.
	if (this.lastTarget < 0) {
	    this.posX = this.host.getCenterX();
	    this.posY = this.host.getCenterY();
	}
	else {
	    if (this.lastTarget >= this.targets.length || this.targets[this.lastTarget] == null) {
		return;
	    }
	    this.posX = this.targets[this.lastTarget].getCenterX();
	    this.posY = this.targets[this.lastTarget].getCenterY();
	}
	drawLightning(graphics, this.posX, this.posY, this.velX, this.velY, 5, 10, 1095679, 1);
    }
    
    /**
     * Example: for targets [dead, alive, null, alive], findTarget(-1) is 1, findTarget(1) is 3,
     * and findTarget(3) is -1. An i outside -1 to length - 2 returns -1.
     */
    private final int findTarget(int i) {
	if (this.targets != null && i >= -1 && i < this.targets.length - 1) {
	    for (++i; i < this.targets.length; ++i) {
		if (this.targets[i] != null && this.targets[i].health > 0) {
		    return i;
		}
	    }
	}
	return -1;
    }
    
    private final void setAngle(final Enemy enemy, final int angle, final boolean friendly) {
	this.angle = angle;
	// enemy.dx acts as the speed. Example: speed 512 at 90 degrees gives velX 0 and velY 512, 4 px
	// per frame downward.
	this.angleIndex = enemy.dx;
	this.velX = this.angleIndex * cos(this.angle) >> 14;
	this.velY = this.angleIndex * sin(this.angle) >> 14;
	switch (this.type) {
	    case 15: {
		// Example: angle 270 selects sprite frame (270 - 225) / 45 = 1.
		this.image.play((angle - 225) / 45, -1);
		break;
	    }
	}
    }
    
    private final void init(final Enemy enemy, final int posX, final int posY, final boolean friendly) {
	this.damage = enemy.spec.damage;
	this.type = enemy.spec.weaponType;
	this.targetIndex = -1;
	this.host = enemy.host;
	this.friendly = friendly;
	// Untimed by default. Only the cases below set a countdown.
	this.timer = -1;
	if (enemy.sprite != null) {
	    // Types that paint or play image need the gun to have a sprite.
	    this.image = new Sprite2(enemy.sprite);
	}
	this.targets = this.host.getUnits();
	switch (this.type) {
	    case 2: {
		// Friendly missiles start at 270 degrees (up), enemy ones at 90 (down).
		this.angleIndex = (friendly ? 15 : 5);
		this.angle = stepAngles[this.angleIndex];
		this.image.play(this.angleIndex, -1);
		break;
	    }
	    case 3: {
		this.timer = 29;
		this.image.play(0, 1);
		break;
	    }
	    case 12: {
		this.image.play(enemy.phase - 1, -1);
		break;
	    }
	    case 18:
	    case 16: {
		this.timer = 70;
		break;
	    }
	    case 4: {
		this.timer = (byte)GameCanvas.toFrames(2000);
		this.lastTarget = -1;
		break;
	    }
	    case 9: {
		this.timer = 21;
		break;
	    }
	    case 10: {
		this.timer = 21;
		break;
	    }
	    case 8: {
		this.image.play(0, -1);
		this.timer = 3;
		break;
	    }
	    case 19: {
		// Uses the posY argument, because the posX and posY fields are only set after this switch.
		this.segmentCount = (320 - (posY >> 7)) / 10 + 2;
		this.segments = new Sprite2[this.segmentCount];
		this.segments[0] = GameScene.sprites.load("gun10");
		this.segments[0].play(0, -1);
		for (int i = 1; i < this.segmentCount; ++i) {
		    this.segments[i] = GameScene.sprites.load("gun10body");
		    this.segments[i].play(0, -1);
		}
		this.timer = 80;
		break;
	    }
	    case 7: {
		// One head and 28 bodies.
		this.segmentCount = 29;
		this.segments = new Sprite2[this.segmentCount];
		this.segments[0] = new Sprite2(Projectile.gunImage);
		this.segments[0].play(0, -1);
		for (int j = 1; j < this.segmentCount; ++j) {
		    this.segments[j] = new Sprite2(Projectile.bodyImage);
		    this.segments[j].play(0, -1);
		}
		// For example, hero phase 80 gives 10 frames. When the timer ends, hero weapon 0 is
		// reactivated.
		this.timer = MissionScreen.hero.phase >> 3;
		break;
	    }
	    default: {
		this.image.play(0, -1);
		break;
	    }
	}
	// Positions are stored as given, in the same 1/128 pixel units that the rest of the class
	// shifts by 7.
	this.posX = posX;
	this.posY = posY;
	this.hitCount = 0;
    }
    
    // Turns one 18-degree step per call towards the current target
    private final void aimAtTarget() {
	// Picks the step whose ±9 degree cosine window holds the target's cosine, searching only the
	// steps in the target's quadrant. Exactly horizontal or vertical targets map straight to 0,
	// 10, 5 or 15.
	if (this.targets == null) {
	    return;
	}
	if (this.targetIndex == -1 || this.targetIndex > this.targets.length - 1 || this.targets[this.targetIndex] == null) {
	    if ((this.targetIndex = this.findTarget(-1)) == -1) {
		return;
	    }
	}
	final int distance;
	if ((distance = distance(this.targets[this.targetIndex].getCenterX(), this.targets[this.targetIndex].getCenterY(), this.posX >> 7, this.posY >> 7)) == 0) {
	    return;
	}
	// posX << 7 puts the 1/128 position in the same 16384 scale as the target's pixel x << 14.
	final int cosTarget = ((this.targets[this.targetIndex].getCenterX() << 14) - (this.posX << 7)) / distance;
	int angleIndex = this.angleIndex;
	int step = 0;
	if (this.targets[this.targetIndex].getCenterX() > this.posX >> 7) {
	    if (this.targets[this.targetIndex].getCenterY() > this.posY >> 7) {
		for (step = 1; step < 5; ++step) {
		    if (this.isAngleBetween(cos(stepAngles[step] + 9), cos(stepAngles[step] - 9), cosTarget)) {
			angleIndex = step;
			break;
		    }
		}
	    } else if (this.targets[this.targetIndex].getCenterY() < this.posY >> 7) {
		for (step = 16; step < 20; ++step) {
		    if (this.isAngleBetween(cos(stepAngles[step] + 9), cos(stepAngles[step] - 9), cosTarget)) {
			angleIndex = step;
			break;
		    }
		}
	    }
	    else {
		angleIndex = 0;
	    }
	} else if (this.targets[this.targetIndex].getCenterX() < this.posX >> 7) {
	    if (this.targets[this.targetIndex].getCenterY() > this.posY >> 7) {
		for (step = 6; step < 10; ++step) {
		    if (this.isAngleBetween(cos(stepAngles[step] + 9), cos(stepAngles[step] - 9), cosTarget)) {
			angleIndex = step;
			break;
		    }
		}
	    } else if (this.targets[this.targetIndex].getCenterY() < this.posY >> 7) {
		for (step = 11; step < 15; ++step) {
		    if (this.isAngleBetween(cos(stepAngles[step] + 9), cos(stepAngles[step] - 9), cosTarget)) {
			angleIndex = step;
			break;
		    }
		}
	    }
	    else {
		angleIndex = 10;
	    }
	} else if (this.targets[this.targetIndex].getCenterY() > this.posY >> 7) {
	    angleIndex = 5;
	}
	else {
	    angleIndex = 15;
	}
	if (this.angleIndex == angleIndex) {
	    return;
	}
	// Turns the shorter way round the 20 steps. Example: index 2 towards 5 gives (2 + 20 - 5) % 20
	// = 17 > 10, so the index goes up. Index 15 towards 5 gives 10, so it goes down. A tie of
	// exactly half a turn goes down.
	if ((this.angleIndex + Projectile.stepAngles.length - angleIndex) % Projectile.stepAngles.length > Projectile.stepAngles.length >> 1) {
	    ++this.angleIndex;
	}
	else {
	    --this.angleIndex;
	}
	this.angleIndex = (this.angleIndex + Projectile.stepAngles.length) % Projectile.stepAngles.length;
	this.image.play(this.angleIndex, -1);
	this.angle = Projectile.stepAngles[this.angleIndex];
    }
    
    /**
     * Inclusive range test that works whichever bound is larger.
     */
    private final boolean isAngleBetween(final int bound1, final int bound2, final int value) {
	if (bound1 > bound2) {
	    if (bound1 >= value && value >= bound2) {
		return true;
	    }
	}
	else if (bound2 >= value && value >= bound1) {
	    return true;
	}
	return false;
    }
    
    /**
     * Euclidean distance rounded down. Example: (0, 0) to (3, 4) gives 5.
     */
    public static final int distance(final int x1, final int y1, final int x2, final int y2) {
	final int dx = x1 - x2;
	final int dy = y1 - y2;
	return isqrt(dx * dx + dy * dy);
    }
    
    public static final int nextRandomInt() {
	// Clearing the sign bit gives 0 to 2^31 - 1, so the remainder in randomRange is never
	// negative.
	return Projectile.random.nextInt() << 1 >>> 1;
    }
    
    /**
     * Both ends are inclusive in either order. Example: (-12, 12) gives a value % 25 - 12, from
     * -12 to 12.
     */
    public static final int randomRange(final int from, final int to) {
	if (from < to) {
	    return nextRandomInt() % (to - from + 1) + from;
	}
	return nextRandomInt() % (from - to + 1) + to;
    }
    
    public static final short sin(int degrees) {
	// Angles above 360 are reduced, and negative ones map into 1 to 360 (for example, -90 becomes
	// 270). Exactly 360 stays as it is and reads as 0 through the last quadrant.
	if (degrees > 360) {
	    degrees %= 360;
	}
	else if (degrees < 0) {
	    degrees = 360 - -degrees % 360;
	}
	// Mirrors the 0 to 90 table into each quadrant. Example: sin(210) = -sinTable[30] = -8192.
	if (degrees < 180) {
	    if (degrees < 90) {
		return Projectile.sinTable[degrees];
	    }
	    return Projectile.sinTable[180 - degrees];
	}
	else {
	    if (degrees < 270) {
		return (short)(-Projectile.sinTable[degrees - 180]);
	    }
	    return (short)(-Projectile.sinTable[360 - degrees]);
	}
    }
    
    public static final short cos(int degrees) {
	if (degrees > 360) {
	    degrees %= 360;
	}
	else if (degrees < 0) {
	    degrees = 360 - -degrees % 360;
	}
	// Example: cos(120) = -sinTable[30] = -8192 and cos(300) = sinTable[30] = 8192.
	if (degrees < 180) {
	    if (degrees < 90) {
		return Projectile.sinTable[90 - degrees];
	    }
	    return (short)(-Projectile.sinTable[degrees - 90]);
	}
	else {
	    if (degrees < 270) {
		return (short)(-Projectile.sinTable[270 - degrees]);
	    }
	    return Projectile.sinTable[degrees - 270];
	}
    }
    
    // Jagged line from (x1, y1) to (x2, y2), one random bend every 8 pixels
    public static final void drawLightning(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final int spacing, final int variance, final int color, final int thickness) {
	int fromX = x1;
	int fromY = y1;
	final int deltaX = x2 - x1;
	final int deltaY = y2 - y1;
	final int distance = distance(x1, y1, x2, y2);
	// Under 8 px the loop never runs, so there is no division by zero and only the closing
	// straight line is drawn.
	final int steps = distance >> 3;
	for (int i = 0; i < steps; ++i) {
	    final int toX = x1 + deltaX * (i + 1) / steps + randomRange(-12, 12);
	    final int toY = y1 + deltaY * (i + 1) / steps + randomRange(-12, 12);
	    // Draws 2 * thickness + 1 lines offset diagonally. With nonzero thickness the middle one
	    // is near-white.
	    for (int j = -thickness; j <= thickness; ++j) {
		if (j == 0 && thickness != 0) {
		    graphics.setColor(255, 251, 247);
		}
		else {
		    graphics.setColor(color);
		}
		graphics.drawLine(fromX + j, fromY + j, toX + j, toY + j);
	    }
	    fromX = toX;
	    fromY = toY;
	}
	// The closing line lands on the exact endpoint, in the last colour set.
	graphics.drawLine(fromX, fromY, x2, y2);
    }
    
    // Integer square root, one result bit at a time
    public static final int isqrt(final int value) {
	int bit = 32768;
	int root = 0;
	int square = 0;
	for (int i = 15; i >= 0; --i) {
	    final int candidate;
	    // root << (i + 1) plus bit << i is 2 * root * bit plus bit squared, which expands (root +
	    // bit)^2 from the current square. Example: isqrt(50) keeps bits 4, 2 and 1, giving 7. A
	    // negative value returns 0.
	    if ((candidate = square + (root << i + 1) + (bit << i)) <= value) {
		root |= bit;
		square = candidate;
	    }
	    bit >>= 1;
	}
	return root;
    }
    
    static {
	// The shared sprites start null, and init and update copy them with new Sprite2.
	Projectile.defaultImage = null;
	Projectile.bodyImage = null;
	Projectile.gunImage = null;
    }
}
