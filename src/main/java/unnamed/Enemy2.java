/*
 * Drives one game unit: the player's ship, whose type name starts with "role", or an enemy, named
 * "enemy" plus a number, with position kept in fixed point and health, weapons and attached Escort
 * parts. For enemies, initType reads the name's number to choose parts, start position and AI
 * mode, and updateAi then steps that mode each frame. The player is steered by handleInput and
 * move instead. render draws the sprite and also advances weapons, parts, the invincibility timer
 * and the death explosion, so it carries per-frame logic. takeHit applies damage, invincibility
 * and death, after which updateAi stops and render sets finished when the death animation ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy2 implements RoleData {

	// 敌人的图元
	public Sprite2 sprite = null;
	// 敌人逻辑坐标 （使用定点数 左移7位）
	public int xFixed;
	public int yFixed;
	public byte contactDamage;

	// 敌人AI模式
	private byte aiMode;
	public static byte commander;
	// 敌人生命值
	public int health;
	// 敌人最大生命值
	public int maxHealth;
	// 垂直移动速度
	public int speed;
	// 水平移动速度
	private int xSpeed;
	// AI处理用属性值 根据AI模式不同而不同
	public int phase;
	// AI处理用计数器，根据AI模式不同而不同
	public int counter;
	// 定时器
	private int timer;
	// 挂件
	public Escort[] parts = null; 
	// 是否反转状态
	public boolean flipped;
	// 受到击中时 击中的方式 4有闪电特效
	private int hitType;
	// 闪电特效的计时器
	private int hitTimer;
	/**
	 * Drives most behaviour: a "role" prefix marks the player, and for enemies the digits after
	 * "enemy" are parsed as an integer type id in initType, updateAi and takeHit.
	 */
	public String typeName = null;
	// 军团
	private Enemy2[] followers = null;
	// 武装
	private Enemy[] weapons = null;
	public boolean finished; // 这个项目只标识死亡动画结束
	/**
	 * Explosion sprite for the large boss types; initType points it at the static effectSprite, so
	 * those bosses all drive the same Sprite2 object.
	 */
	private Sprite2 companion = null;
	/**
	 * Template for an ordinary enemy's wreck; takeHit copies it with new Sprite2, so each corpse
	 * animates on its own.
	 */
	public static Sprite2 corpseSprite = null;
	public static Sprite2 effectSprite = null;
	/**
	 * Death sprite of the player; takeHit assigns this static object itself rather than a copy.
	 */
	public static Sprite2 spareSprite = null;
	/**
	 * Player lives, set to 3 by the first constructor and lowered in render once the player's
	 * death animation has finished.
	 */
	public static byte lives;
	// 男主当前的动作
	private static byte pendingCommand;

	/**
	 * Builds a player-style unit: the image name loads the sprite and also becomes typeName, so
	 * reset can reload it; the follower list holds 15.
	 */
	public Enemy2(int defaultXSpeed, int defaultYSpeed, String imageU,
			int maxHp, int chargeTime) {
		// lives is static, so building another unit this way restores the shared count to 3.
		lives = 3;
		initStats(defaultXSpeed, defaultYSpeed, maxHp);
		followers = new Enemy2[15];
		sprite = new Sprite2(imageU);
		sprite.play(0, -1);
		// Charge threshold for the special attack in handleInput, scaled by 128 and then by 1.3;
		// for example, chargeTime 10 gives 1280 * 13 / 10 = 1664 counter steps.
		phase = (chargeTime << 7) * 13 / 10;
		this.typeName = imageU;
	}

	/**
	 * Builds an enemy from a shared sprite template, copied so its animation state is its own;
	 * enemyId becomes the AI mode unless initType overrides it for that type.
	 */
	public Enemy2(Sprite2 sprite, int xFixed, int yFixed, int defaultXSpeed,
			int defaultYSpeed, String enemyName, int maxHalthPoint, byte enemyId) {
		this.sprite = new Sprite2(sprite);
		initStats(defaultXSpeed, defaultYSpeed, maxHalthPoint);
		followers = new Enemy2[1];
		// initType runs while weapons is still null, so it must not call setWeaponFiring.
		initType(enemyId, enemyName, xFixed, yFixed);
		weapons = new Enemy[1];
	}

	/**
	 * Respawns the unit: reloads its sprite from typeName, refills health and starts two seconds
	 * of timer, during which setCommand ignores animation changes and takeHit does no damage.
	 */
	public final void reset() {
		sprite = new Sprite2(typeName);
		health = maxHealth;
		counter = 0;
		timer = GameCanvas.toFrames(2000);
		setWeaponFiring(0, true);
		// The weapons array needs at least two entries here and three for getMissileCount. The
		// second constructor makes only one.
		if (weapons[1].ammo < 3)
			weapons[1].ammo = 3;
		finished = false;
	}

	/**
	 * Index 1 of weapons holds the super weapon and index 2 the missiles, the layout that
	 * setWeapons, applyPowerUp and handleInput also rely on.
	 */
	public final byte getSuperWeaponCount() {
		return weapons[1].ammo;
	}

	public final byte getMissileCount() {
		return weapons[2].ammo;
	}

	// 当前军团删除某个指定的成员
	public final void removeFollower(Enemy2 role) {
		// Clears only the first slot whose unit equals role, leaving a gap that addFollower can
		// reuse.
		if (followers != null) {
			for (int i = 0; i < followers.length; ++i) {
				if (followers[i] != null && followers[i].equals(role)) {
					followers[i] = null;
					break;
				}
			}
		}
	}

	/**
	 * true hands the player to scripted control, heading up with every weapon silenced; false
	 * returns control, resets the charge counter, turns speed downward and re-arms every part and
	 * weapon 0, so parts must be non-null on that path.
	 */
	public final void setAutoPilot(boolean state) {
		flipped = state;
		if (flipped) {
			sprite.play(4, -1);
			speed = toNegative(speed);
			// The timer makes setCommand ignore animation changes, so animation 4 stays until
			// render counts the timer back to zero.
			timer = GameCanvas.toFrames(2000);
			for (int i = 0; i < weapons.length; ++i) {
				setWeaponFiring(i, false);
			}
		} else {
			setCommand((byte) 0, -1);
			counter = 0;
			speed = abs(speed);
			for (int i = 0; i < parts.length; ++i) {
				parts[i].setAttacking(true);
			}
			setWeaponFiring(0, true);
		}
	}

	/**
	 * Reads the keys once per call for the player and does nothing once health is zero.
	 */
	public final void handleInput(GameCanvas kb) {
		if (health == 0) {
			return;
		}
		// The special attack charges only in demo mode, one step per call, and stops at phase so
		// that the equality test below can match.
		if (MissionScreen.demoMode && counter < phase) {
			counter++;
		}
		if (kb.consumeKey((byte) 0)) {
			setWeaponFiring(2, true);
		}
		if (kb.consumeKey((byte) 16)) {
			setWeaponFiring(1, true);
		}
		// A charged special plays command 4 and sets the timer to an eighth of the charge, for
		// example 1664 >> 3 = 208, which blocks setCommand and damage meanwhile; it then swaps
		// weapon 0 for weapon 3.
		if (kb.consumeKey((byte) 15) && counter == phase) {
			setCommand((byte) 4, -1);
			timer = counter >> 3;
			counter = 0;
			setWeaponFiring(3, true);
			setWeaponFiring(0, false);
		}
		// When any key from FontConstants.codeTable is pressed, the four single directions are
		// tested one after another, so two can combine. Otherwise each of keys 1, 3, 7 and 9 moves
		// on two axes at once, and with no such key the player returns to command 0.
		if (kb.wasAnyPressed(FontConstants.codeTable)) {
			if (kb.wasPressed((byte) 11) || kb.wasPressed((byte) 2)) {
				move(1);
				// A vertical move resets the animation to command 0 only while the key is still
				// held and a side animation is playing.
				if (kb.isHeld((byte) 11) && pendingCommand != 0) {
					setCommand((byte) 0, -1);
				}
			}
			if (kb.wasPressed((byte) 12) || kb.wasPressed((byte) 6)) {
				move(2);
			}
			if (kb.wasPressed((byte) 13) || kb.wasPressed((byte) 8)) {
				move(4);
				if (kb.isHeld((byte) 13) && pendingCommand != 0) {
					setCommand((byte) 0, -1);
				}
			}
			if (kb.wasPressed((byte) 10) || kb.wasPressed((byte) 4)) {
				move(8);
				return;
			}
		} else if (kb.wasPressed((byte) 1)) {
			move(1);
			move(8);
			return;
		} else if (kb.wasPressed((byte) 3)) {
			move(1);
			move(2);
			return;
		} else if (kb.wasPressed((byte) 7)) {
			move(4);
			move(8);
			return;
		} else if (kb.wasPressed((byte) 9)) {
			move(4);
			move(2);
			return;
		} else {
			if (pendingCommand != 0) {
				setCommand((byte) 0, -1);
			}
		}
	}

	public final void setPrimaryWeapon(Enemy s) {
		weapons[0] = s;
	}

	/**
	 * The array needs at least three entries; outside demo mode the missile stock starts at one.
	 */
	public final void setWeapons(Enemy[] ar) {
		weapons = ar;
		if (!MissionScreen.demoMode) {
			weapons[2].ammo = 1;
		}
	}

	// 改变武器开火的开关状态
	public final void setWeaponFiring(int index, boolean state) {
		// Out-of-range indices and empty slots are ignored, so callers can address weapon 3 or
		// loop over indices without checking the array's length.
		if (index < 0 || index >= weapons.length || weapons[index] == null) {
			return;
		}
		weapons[index].setFiring(state);
	}

	// 加入军团
	public final void addFollower(Enemy2 role) {
		// Places role in the first empty slot; when every slot is full it is dropped without
		// notice, and nothing stops the same unit from being added twice.
		int i = 0;
		for (; i < followers.length; ++i) {
			if (followers[i] == null) {
				followers[i] = role;
				break;
			}
		}
	}

	// 让兵的AI活动起来
	public final byte updateAi() {
		// Steps the current AI mode once per call and returns 1 when a moving unit has left the
		// screen (its weapons are then switched off), otherwise 0; dead units return 0 at once.
		if (health < 1) {
			return 0;
		}

		// These two types restart their looping animation 0 whenever a one-shot animation, such as
		// the one takeHit plays, has ended.
		if ((typeName.equals("enemy27") || typeName.equals("enemy10"))
				&& sprite.animIndex == -1) {
			sprite.play(0, -1);
		}

		switch (aiMode) {
		// Straight mover on both axes; enemy20 never turns its gun on here, and the others do so
		// only once yFixed is positive.
		case 0:
			if (!typeName.equals("enemy20"))
			{
				if (yFixed > 0) {
					setWeaponFiring(0, true);
				}
			}
			return moveAndCheck(7);
		case 1: // 上下浮动，到达主角高度后开火并向上掉头
			// With no live hero the unit just heads upward; otherwise it fires and turns upward
			// once its top reaches the hero's top.
			if (MissionScreen.hero == null || MissionScreen.hero.finished) {
				speed = toNegative(speed);
			} else {
				if (getY() >= MissionScreen.hero.getY()) {
					setWeaponFiring(0, true);
					speed = toNegative(speed);
				}
			}
			return moveVertical();
		case 2: // 竖着移动，到达下方后掉头
			setWeaponFiring(0, true);
			// At the bottom, speed turns upward and a sideways drift of 384 begins, which is 3
			// pixels per call.
			if (getY() > 320 - sprite.getHeight()) {
				speed = toNegative(speed);
				xSpeed = 384;
			}
			return moveAndCheck(7);
		case 4: // 离开水平区间时水平掉头
			setWeaponFiring(0, true);
			// phase is the left bound set in initType, so the unit swings between phase and phase
			// + 120 pixels and reverses on touching either bound.
			if (getX() <= phase || getX() >= phase + 120) {
				xSpeed = -xSpeed;
			}
			xFixed += xSpeed;
			return moveVertical();
		case 5: // 四方混乱 进入画面后机枪开火
			setWeaponFiring(0, true);
			// Bounces between x 0 and 240 minus the width. After each edge it rises, and once its
			// centre crosses 120 in its direction of travel it sinks again.
			if (getX() <= 0) {
				xSpeed = abs(xSpeed);
				speed = toNegative(speed);
			} else if (getX() >= 240 - getWidth()) {
				xSpeed = -xSpeed;
				speed = -speed;
			}
			if (xSpeed > 0 && getCenterX() >= 120) {
				speed = abs(speed);
			} else if (xSpeed < 0 && getCenterX() <= 120) {
				speed = abs(speed);
			}
			xFixed += xSpeed;
			yFixed += speed;
			break;
		case 6: // 环形机枪，播放动画期间停止移动
			// Until its centre passes y 80 the unit only drifts down. On the first call past that
			// point it picks an opening animation by type number and stores that animation's frame
			// count in phase. The breaks in the next two branches leave the aiMode switch, so the
			// unit holds still for those frames; after that, the per-type attack state is applied
			// on each call and movement resumes.
			if (getCenterY() > 80) {
				if (counter == 0) {
					// The type number is parsed from the digits after "enemy"; for example,
					// enemy12 gives 12.
					switch (Integer.parseInt(typeName.substring("enemy"
							.length()))) {
					case 4:
						sprite.play(1, 1);
						for (int i = 0; i < parts.length; ++i) {
							parts[i].setAttacking(true);
						}
						setWeaponFiring(0, true);
						break;
					case 12:
						sprite.play(0, 1);
						break;
					case 20:
						sprite.play(0, 1);
						break;
					default:
						setWeaponFiring(0, true);
						break;
					}
					phase = sprite.getFrameCount();
					++counter;
					break;
				} else if (counter < phase) {
					++counter;
					break;
				} else {
					switch (Integer.parseInt(typeName.substring("enemy"
							.length()))) {
					case 12:
						sprite.play(1, 1);
						setWeaponFiring(0, true);
						break;
					case 20:
						sprite.play(1, -1);
						setWeaponFiring(0, true);
						break;
					default:
						setWeaponFiring(0, false);
						break;
					}
				}
			}
			return moveVertical();
		case 7: // 追踪
			// Re-aims at the hero on each call, so the speed vector keeps length phase but turns
			// toward the hero's current centre.
			if (yFixed > 0) {
				setWeaponFiring(0, true);
			}
			chasePlayer();
			return moveAndCheck(7);
		case 8: // 左右巡航 进入画面后机枪开火
			setWeaponFiring(0, true);
			if (MissionScreen.hero == null || MissionScreen.hero.finished) {
				return moveHorizontal();
			}
			// Turns back when its left edge lies within the hero's horizontal span.
			if (getX() >= MissionScreen.hero.getX()
					&& getX() <= MissionScreen.hero.getX()
							+ MissionScreen.hero.getWidth()) {
				setWeaponFiring(0, true);
				xSpeed = -xSpeed;
			}
			return moveHorizontal();
		case 9: // 落到底部后左右移动
			// (-getHeight()) >> 2 applies the minus first, so the boss descends 256, or 2 pixels,
			// per call until no more than a quarter of its height is above the screen.
			if (getY() < -getHeight() >> 2 && !flipped) {
				yFixed += 256;
			} else if (flipped) {
				yFixed += speed;
				if (getY() + getHeight() >= 320 && speed > 0) {
					speed = toNegative(speed) >> 1;
				} else if (getY() <= -getHeight() >> 1) {
					flipped = false;
					for (int i = 0; i < parts.length; ++i) {
						parts[i].setAttacking(true);
					}
				}
			} else {
				if (getX() <= 0) {
					xSpeed = abs(xSpeed);
				} else if (getX() >= 240 - getWidth()) {
					xSpeed = toNegative(xSpeed);
				}
				xFixed += xSpeed;
			}
			break;
		case 10: {
			// Looping route for the enemy23 boss: enter from the top, sweep left off screen, drop,
			// sweep right, climb, return to the middle, rise, pause, then re-enter through phase 8
			// with flipped toggled. On the side runs, flipped chooses parts 1 and 2, and part 3
			// otherwise.
			switch (phase) {
			case 0: // 从画面上方飞进来
			{
				if (getY() < ((-getHeight()) >> 1)) {
					yFixed += speed;
				} else {
					phase = 1;
				}
			}
				break;
			case 1: // 向左巡航
			{
				// Runs until the left edge is 50 pixels past the left of the screen; phase 3
				// mirrors this at 290 minus the width.
				if (getX() > -50) {
					xFixed -= xSpeed;
				} else {
					phase = 2;
					if (flipped) {
						parts[1].setAttacking(true);
						parts[2].setAttacking(true);
					} else {
						parts[3].setAttacking(true);
					}
				}
			}
				break;
			case 2: // 向左巡航后向下飞
			{
				if (getY() < 320 - (getHeight() >> 1)) {
					yFixed += speed;
				} else {
					phase = 3;
					if (flipped) {
						parts[1].setAttacking(false);
						parts[2].setAttacking(false);
					} else {
						parts[3].setAttacking(false);
					}

				}
			}
				break;
			case 3: // 向右巡航
			{
				if (getX() < 290 - getWidth()) {
					xFixed += xSpeed;
				} else {
					phase = 4;
					if (flipped) {
						parts[1].setAttacking(true);
						parts[2].setAttacking(true);
					} else {
						parts[3].setAttacking(true);
					}
				}
			}
				break;
			case 4: // 向右巡航后向上飞
			{
				if (getY() > (((-getHeight()) >> 1))) {
					yFixed -= speed;
				} else {
					phase = 5;
					if (flipped) {
						parts[1].setAttacking(false);
						parts[2].setAttacking(false);
					} else {
						parts[3].setAttacking(false);
					}
				}
			}
				break;
			case 5: // 向左巡航
			{
				if (getCenterX() > 120) {
					xFixed -= xSpeed;
				} else {
					phase = 6;
				}
			}
				break;
			case 6: // 向上飞
			{
				if (getY() > (31 - getHeight())) {
					yFixed -= speed;
				} else {
					phase = 7;
					setWeaponFiring(0, true);
					parts[0].setAttacking(false);
				}
			}
				break;
			case 7: // 等待计时结束
			{
				// timer starts at zero from initType and is zeroed each time this phase ends, so
				// each wait lasts 70 calls.
				if (timer < 70) {
					++timer;
				} else {
					phase = 8;
					timer = 0;
					parts[0].setAttacking(true);
					flipped = !flipped;
				}
			}
				break;
			case 8: // 由画面上方飞入
			{
				if (getY() < ((-getHeight()) >> 1)) {
					yFixed += speed;
				} else {
					phase = 1;
				}
			}
				break;
			default:
				break;
			}
		}
			break;
		case 11: // 超级大BOSS
			// Descends until no more than a quarter of its height is above the screen, then
			// re-arms parts 0, 2 and 3 on each call; initType armed part 1 at creation.
			if (getY() < ((-getHeight()) >> 2)) {
				yFixed += speed;
			} else {
				parts[0].setAttacking(true);
				parts[2].setAttacking(true);
				parts[3].setAttacking(true);
			}
			break;
		case 12: // 导弹BOSS
			// Descends to y 60, arming part 4 from y 5 on. After that, counter steps a sweep: 0
			// and 2 go left until the centre is at most 95, 1 and 3 go right until it reaches 145,
			// 4 returns left to the middle, and 5 runs the timed attack before counter restarts at
			// 0.
			if (getY() < 60) {
				yFixed += speed;
				if (getY() > 4) {
					parts[4].setAttacking(true);
				}
			} else {
				switch (counter) {
				case 0:
				case 2:
					xFixed -= xSpeed;
					if (getCenterX() <= 95) {
						++counter;
						parts[4].setAttacking(false);
					}
					break;
				case 1:
				case 3:
					xFixed += xSpeed;
					// Exact test, so part 5 and animation 2 start only when a step lands the
					// centre on 110; at xSpeed 128, for example, the centre moves one pixel per
					// call and passes through 110.
					if (getCenterX() == 110) {
						parts[5].setAttacking(true);
						sprite.play(2, 1);
					} else if (getCenterX() >= 145) {
						++counter;
						sprite.play(-1, -1);
						parts[4].setAttacking(true);
					}
					if (sprite.animIndex == -1) {
						parts[5].setAttacking(false);
					}
					break;
				case 4:
					xFixed -= xSpeed;
					if (getCenterX() <= 120) {
						counter = 5;
						phase = 0;
						sprite.play(0, 1);
						for (int i = 0; i < parts.length; ++i) {
							parts[i].setAttacking(false);
						}
					}
					break;
				case 5:
					// phase counts calls of the attack: animation 3 with parts 1 to 3 can start up
					// to call 40, animation 1 plays once at 42, and the sweep resumes when phase
					// equals 80 plus animation 1's frame count, for example 92 for 12 frames.
					++phase;
					// 持续40过程
					if (phase <= 40) {
						if (sprite.animIndex == -1) {
							parts[1].setAttacking(true);
							parts[2].setAttacking(true);
							parts[3].setAttacking(true);
							sprite.play(3, -1);
						}
					}
					if (phase == 42) {
						sprite.play(1, 1);
					} else if (phase == 80 + sprite.getAnimFrameCount(1)) {
						counter = 0;
						sprite.play(-1, -1);
						parts[4].setAttacking(true);
					}
					break;
				default:
					break;
				}
			}
			break;
		}
		return 0;
	}

	/**
	 * Type 0 adds 2000 score, 1 adds a missile up to 20, 2 heals, 3 advances the primary weapon
	 * and 4 adds a super weapon charge up to 8; other ids do nothing.
	 */
	public final void applyPowerUp(byte typeId) {
		switch (typeId) {
		case 0:
			MissionScreen.score += 2000;
			break;
		case 1:
			if (weapons[2].ammo < 20) {
				++weapons[2].ammo;
			}
			break;
		case 2:
			// Above four fifths of the maximum, health is filled; otherwise a fifth is added. With
			// a maximum of 100, 85 becomes 100 and 50 becomes 70, so the result never exceeds the
			// maximum.
			health = health > (maxHealth << 2) / 5 ? maxHealth : health
					+ maxHealth / 5;
			break;
		case 3:
			weapons[0].advance();
			break;
		case 4:
			if (weapons[1].ammo < 8) {
				++weapons[1].ammo;
			}
			break;
		}
	}

	// 绘图逻辑
	public final void render(Graphics g) {
		sprite.paintAt(g, getX(), getY());
		if (health == 0) {
			// Large bosses die in a grid of explosions. Each time the companion animation ends, it
			// moves to the next of five columns across the sprite and drops a row every fifth
			// blast, until counter reaches 25. At counter 7, for example, the next blast sits two
			// fifths across the width.
			if (typeName.equals("enemy6") || typeName.equals("enemy23")
					|| typeName.equals("enemy30") || typeName.equals("enemy31")) {
				companion.paint(g);
				if (companion.animIndex == -1) {
					companion.x = getX()
							+ (sprite.getWidth() * (counter % 5) / 5);
					++counter;
					companion.play(0, 1);
					if (counter % 5 == 0) {
						companion.y = getY()
								+ (sprite.getHeight() * (counter / 5) / 5);
						companion.x = getX();
					}
					if (counter == 25) {
						finished = true;
					}
				}
			} else if (sprite.animIndex == -1) {
				finished = true;
				if (typeName.substring(0, "role".length()).equals("role")
						&& lives > 0) {
					--lives;
				}
			}
		} else {
			if (typeName.substring(0, "role".length()).equals("role")) {
				// Counts down the player's timer; at zero, the animation saved in pendingCommand
				// replaces animation 4.
				if (timer > 0) {
					timer--;
					if (timer == 0) {
						setCommand(pendingCommand, -1);
					}
				}
			}
			// Weapon type 4 leaves a lightning bolt between two random points inside the unit's
			// box on each call, until hitTimer reaches two seconds of frames.
			if (hitType == 4) {
				Projectile
						.drawLightning(g, Projectile.randomRange(getX()
								+ getWidth(), getX()), Projectile.randomRange(
								getY() + getHeight(), getY()),
								Projectile.randomRange(getX() + getWidth(),
										getX()), Projectile.randomRange(
										getY() + getHeight(), getY()),
								10, 20, 0x10B7FF, 0);
				++hitTimer;
				if (hitTimer >= GameCanvas.toFrames(2000)) {
					hitType = -1;
				}
			}
			// Weapons advance only while the unit lives.
			for (int i = 0; i < weapons.length; ++i) {
				if (weapons[i] != null) {
					weapons[i].update();
				}
			}
		}
		// Parts keep updating and drawing after death; ordinary enemies drop them in takeHit.
		if (parts != null) {
			for (int i = 0; i < parts.length; ++i) {
				parts[i].update();
				parts[i].paint(g);
			}
		}
	}

	// 收到打击，如果没有死亡则扣血
	public final void takeHit(int damage, int weaponTypeId) {
		// Hits are ignored on dead units and on units mostly off screen: more than half their
		// height above the top, more than half their width past the left, or x minus half the
		// width beyond 240.
		if (health == 0 || getY() < -(getHeight() >> 1)
				|| getX() < -(getWidth() >> 1)
				|| getX() - (getWidth() >> 1) > 240) {
			return;
		}

		if (weaponTypeId == 4) {
			hitType = weaponTypeId;
		}

		// Per-type hit reactions: most types start hit animation 1 or 0 unless it is already
		// playing, and weapon 4 restarts their lightning time.
		if (typeName.substring(0, "enemy".length()).equals("enemy")) {
			switch (Integer
					.parseInt(typeName.substring("enemy".length()))) {
			case 2:
			case 4:
			case 23:
			case 27: {
				if (weaponTypeId == 4) {
					hitTimer = 0;
				}
				if (sprite.animIndex != 1) {
					sprite.play(1, 1);
				}
				break;
			}
			case 11: {
				if (weaponTypeId == 4) {
					hitTimer = 0;
				}
				if (sprite.animIndex != 1) {
					sprite.play(1, 1);
				}
				break;
			}
			case 10: {
				if (weaponTypeId == 4) {
					hitTimer = 0;
				}
				if (sprite.animIndex != 1) {
					sprite.play(1, 1);
				}
				break;
			}
			case 13:
			case 15:
			case 18:
			case 19:
			case 30:
				if (weaponTypeId == 4) {
					hitTimer = 0;
				}
				if (sprite.animIndex == -1) {
					sprite.play(0, 1);
				}
				break;
			case 31: {
				if (weaponTypeId == 4) {
					hitTimer = 0;
				}
				// counter 5 is this boss's timed-attack state in updateAi; a hit then returns
				// before arming part 0 or doing any damage.
				if (counter == 5) {
					return;
				}
				parts[0].setAttacking(true);
				break;
			}
			case 6: {
				if (sprite.animIndex == -1) {
					sprite.play(0, 1);
				}
				// enemy6 loses a stage as health falls: with a maximum of 400, the dives come at
				// 300 in phase 3, 200 in phase 2 and 100 in phase 1. Each step lowers phase, sets
				// flipped so updateAi dives at doubled speed, and disarms every part until the
				// dive ends.
				if ((health <= maxHealth >> 2 && phase == 1)
						|| (health <= maxHealth >> 1 && phase == 2)
						|| (health <= maxHealth * 3 / 4 && phase == 3
								&& !flipped)) {
					int i = 0;
					--phase;
					flipped = true;
					speed = abs(speed) << 1;
					for (; i < parts.length; ++i) {
						parts[i].setAttacking(false);
					}
				}
				if (weaponTypeId == 4) {
					hitTimer = 0;
				}
			}
				break;
			case 12: {
				parts[0].setAttacking(true);
			}
				break;
			}
		}
		// The player takes damage only when the timer is zero, and each such hit opens a
		// one-second window with animation 4.
		if (typeName.substring(0, "role".length()).equals("role")) {
			if (timer > 0) {
				return;
			}
			if (timer == 0) {
				timer = GameCanvas.toFrames(1000);
				sprite.play(4, -1);
				// 进入无敌状态
			}
		}
		health -= damage;
		// Health is clamped to zero, the value that the dead checks in handleInput, render and
		// takeHit compare against.
		if (health <= 0) {
			health = 0;
			if (typeName.substring(0, "role".length()).equals("role")) {
				// The player's death shuts off weapons 0 and 3 and returns before the enemy
				// cleanup below.
				sprite = spareSprite;
				sprite.play(0, 1);
				setWeaponFiring(0, false);
				setWeaponFiring(3, false);
				return;
			}

			// enemy6, enemy23 and enemy30 keep their body looping while the companion explosion
			// starts at their corner; enemy31 calls play(-1, -1) on its body and keeps only part 0
			// armed.
			if (typeName.equals("enemy6") || typeName.equals("enemy23")
					|| typeName.equals("enemy30")) // boss
			{
				sprite.play(0, -1);
				companion.play(0, 1);
				companion.x = getX();
				companion.y = getY();
				for (int i = 0; i < parts.length; ++i) {
					parts[i].setAttacking(false);
				}
			} else if (typeName.equals("enemy31")) // superBoss
			{
				sprite.play(-1, -1);
				companion.play(0, 1);
				companion.x = getX();
				companion.y = getY();
				for (int i = 1; i < parts.length; ++i)
				{
					parts[i].setAttacking(false);
				}
				parts[0].setAttacking(true);
			} else {
				// Ordinary enemies switch to their own copy of the wreck sprite and drop their
				// parts, so render stops drawing them.
				sprite = new Sprite2(corpseSprite);
				sprite.play(0, 1);
				parts = null;
			}
			// Movement stops for every dead unit; enemy6 keeps aiMode 9.
			if (!typeName.equals("enemy6")) {
				aiMode = 0; // do nothing
			}
			// no more move
			xSpeed = 0;
			speed = 0;
		}
	}

	// 判断矩形是否触碰
	public final boolean overlaps(int x, int y, int width, int height) {
		return sprite.collides(x, y, width, height);
	}

	// 判断与另一单位是否触碰
	public final boolean collidesWith(Enemy2 target) {
		// The player passes mode 1 to Sprite2.collidesWith and every other unit passes mode 0.
		if (typeName.substring(0, "role".length()).equals("role")) {
			return sprite.collidesWith(target.sprite, (byte) 1);
		}
		return sprite.collidesWith(target.sprite, (byte) 0);
	}

	public final Enemy2[] getUnits() {
		return followers;
	}

	public final int getX() {
		// An arithmetic shift rounds toward negative infinity, so xFixed -1 gives pixel -1, not 0.
		return (xFixed >> 7);
	}

	public final int getY() {
		return (yFixed >> 7);
	}

	// 获取宽度
	public final int getWidth() {
		// enemy27 measures only its first tile and enemy31 uses a fixed 300 by 120 box; these
		// sizes feed the screen-edge, centring and hit-range checks, while overlaps asks the
		// sprite itself.
		return typeName.equals("enemy27") ? sprite.getTileWidth(0)
				: (typeName.equals("enemy31") ? 300 : sprite.getWidth());
	}

	// 获取高度
	public final int getHeight() {
		return typeName.equals("enemy27") ? sprite.getTileHeight(0)
				: (typeName.equals("enemy31") ? 120 : sprite.getHeight());
	}

	// 获取中心X坐标
	public final int getCenterX() {
		return getX() + (getWidth() >> 1);
	}

	// 获取中心Y坐标
	public final int getCenterY() {
		return getY() + (getHeight() >> 1);
	}

	public final String getName() {
		return typeName;
	}

	// 切换角色动作（无敌计时中不切换）
	private final void setCommand(byte targetCommand, int loops) {
		// While the timer runs, the change is dropped and pendingCommand keeps its old value, so
		// render can restore that animation when the timer ends.
		if (timer > 0) {
			return;
		}
		// pendingCommand is static, so every instance shares it.
		pendingCommand = targetCommand;
		sprite.play(targetCommand, loops);
	}

	public static final int abs(int n) {
		// Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
		return n < 0 ? -n : n;
	}

	public static final int toNegative(int n) {
		// Returns the negative magnitude and leaves zero and negative values as they are.
		return n > 0 ? -n : n;
	}

	/**
	 * Each call flips the sign of speed or xSpeed toward the requested direction before stepping,
	 * so only the magnitudes set at creation matter.
	 */
	private final void move(int move) {
		switch (move) {
		case 1: // dir up
			// The test runs before the step, so the unit can end up to one step above the top
			// edge.
			if (yFixed > 0) { // keep in the screen
				speed = toNegative(speed);
				yFixed += speed;
			}
			break;
		case 2: // dir right
			if (pendingCommand != 1) {
				setCommand((byte) 1, -1);
			}
			// 240 is the screen width
			if ((xFixed >> 7) < 240 - getWidth()) {
				xSpeed = abs(xSpeed);
				xFixed += xSpeed;
			}
			break;
		case 4: // dir down
			// Stops 10 pixels above the bottom, counting the unit's height.
			if ((yFixed >> 7) < 320 - getHeight() - 10) {
				speed = abs(speed);
				if ((yFixed >> 7) < 320) {
					yFixed += speed;
				}
			}
			break;
		case 8: // dir left
			if (pendingCommand != 2) {
				setCommand((byte) 2, -1);
			}
			if (xFixed > 0) { // keep in the screen
				xSpeed = toNegative(xSpeed);
				xFixed += xSpeed;
			}
			break;
		}
	}

	/**
	 * Every caller passes 7, so both axes move; a horizontal exit returns 1 before the vertical
	 * step runs.
	 */
	private final byte moveAndCheck(int model) {
		if (model != 6 && moveHorizontal() == 1) {
			return 1;
		}
		if (model != 5 && moveVertical() == 1) {
			return 1;
		}
		return 0;
	}

	// 水平移动，移出画面时关闭武器并返回1
	private final byte moveHorizontal() {
		xFixed += xSpeed;
		// 30720 is 240 << 7; the left limit waits until the whole width has left the screen.
		if (xFixed < (-getWidth() << 7) || xFixed > 30720) {
			for (byte i = 0; i < weapons.length; ++i) {
				setWeaponFiring(i, false);
			}
			return 1;
		}
		return 0;
	}

	// 垂直移动，移出画面时关闭武器并返回1
	private final byte moveVertical() {
		yFixed += speed;
		// 40960 is 320 << 7; the top limit waits until the whole height is above the screen.
		if (yFixed < (-getHeight() << 7) || yFixed > 40960) {
			for (byte i = 0; i < weapons.length; ++i) {
				setWeaponFiring(i, false);
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Parses the number after "enemy" to choose parts and possibly a different AI mode. Boss types
	 * centre themselves just above the screen and return early; the rest reach the aiMode switch,
	 * which sets position and speed from x and y.
	 */
	private final void initType(byte type, String imageU, int x,
			int y) {
		aiMode = type;
		typeName = imageU;
		switch (Integer.parseInt(imageU.substring("enemy".length()))) {
		case 2:
			parts = new Escort[1];
			parts[0] = new Escort(Escort.ESCORT_STARFIELD, this, 0, -38);
			break;
		case 4:
			parts = new Escort[2];
			parts[0] = new Escort(Escort.ESCORT_MISSILESIEGE, this, -24, 7);
			parts[1] = new Escort(Escort.ESCORT_MISSILESIEGE, this, 24, 7);
			aiMode = 6;
			break;
		case 6:
			parts = new Escort[4];
			parts[0] = new Escort(Escort.ESCORT_REPELLER, this, -48, 23);
			parts[1] = new Escort(Escort.ESCORT_REPELLER, this, 34, 23);
			parts[2] = new Escort(Escort.ESCORT_HUNTER, this, -3, -20);
			parts[3] = new Escort(Escort.ESCORT_LURKER, this, -3, -20);
			// 15360 - (width << 6) equals (120 - width / 2) << 7, so a boss 100 pixels wide starts
			// at x 70 with its centre at 120.
			yFixed = (-getHeight() << 7);
			xFixed = (15360 - (getWidth() << 6));// boss type, xFixed fits on the
													// right side
			aiMode = 9; // 大BOSS
			companion = effectSprite; // 爆炸特效
			phase = 3; // 状态
			flipped = false;
			counter = 0;
			for (int i = 0; i < parts.length; ++i) // 启用所有的挂件
			{
				parts[i].setAttacking(true);
			}
			return;
		case 10:
			sprite.play(0, -1);
			break;
		case 12:
			parts = new Escort[1];
			parts[0] = new Escort(Escort.ESCORT_SUMMON_DRONE, this);
			sprite.play(-1, -1);
			aiMode = 6;
			break;
		case 13:
		case 15:
		case 18:
		case 19:
			sprite.play(-1, -1);
			break;
		case 16:
		case 17:
			sprite.play(0, -1);
			break;
		case 20:
			sprite.play(-1, -1);
			aiMode = 6;
			break;
		case 23: // 大BOSS
			parts = new Escort[4];
			parts[0] = new Escort(Escort.ESCORT_BOSS2FIRE, this, 0, 103);
			parts[1] = new Escort(Escort.ESCORT_BOSS2LEFTCANNON, this, -23, 32);
			parts[2] = new Escort(Escort.ESCORT_BOSS2RIGHTCANNON, this, 23, 32);
			parts[3] = new Escort(Escort.ESCORT_BOSS2MISSILE, this, 0, 0);
			yFixed = (-getHeight() << 7);
			xFixed = (15360 - (getWidth() << 6));// boss type, xFixed fits on
													// the right side
			aiMode = 10;
			companion = effectSprite; // 爆炸特效
			flipped = true;
			phase = 0; // 状态
			timer = 0; // 计数
			parts[0].setAttacking(true);
			return;
		case 27:
		{
			parts = new Escort[2];
			parts[0] = new Escort(Escort.ESCORT_REPELLER, this, -7, -38);
			parts[1] = new Escort(Escort.ESCORT_REPELLER, this, -7, 18);
			for (int i = 0; i < parts.length; ++i) {
				parts[i].setAttacking(true);
			}
			// Only the local y changes, and it matters only if the aiMode switch below reads y;
			// the unit then shows a single pixel row.
			y = 1 - getHeight();
			sprite.play(0, -1);
		}
			break;
		case 30: {
			parts = new Escort[4];
			parts[0] = new Escort(Escort.ESCORT_ENEMY_ORBS, this, 0, 0);
			parts[1] = new Escort(Escort.ESCORT_LURKER, this, 0, 0);
			parts[2] = new Escort(Escort.ESCORT_ENEMY_MACHINEGUN, this, -80, 36);
			parts[3] = new Escort(Escort.ESCORT_ENEMY_MACHINEGUN, this, 50, 36);
			parts[1].setAttacking(true);
			yFixed = (-getHeight() << 7);
			xFixed = (15360 - (getWidth() << 6));
			aiMode = 11; // 超级大BOSS
			companion = effectSprite; // 爆炸特效
			return;
		}
		case 31:
		{
			parts = new Escort[6];
			parts[0] = new Escort(Escort.ESCORT_ENEMY_RAILGUN, this, 0, -60);
			parts[1] = new Escort(Escort.ESCORT_ENEMY_PYLON, this, -10, -16);
			parts[2] = new Escort(Escort.ESCORT_ENEMY_PYLON, this, -113, -38);
			parts[3] = new Escort(Escort.ESCORT_ENEMY_PYLON, this, 93, -38);
			parts[4] = new Escort(Escort.ESCORT_ENEMY_RIPPERS, this, 0, 0);
			parts[5] = new Escort(Escort.ESCORT_ENEMY_ORBS, this, 0, -50);
			yFixed = (-getHeight() << 7);
			xFixed = (15360 - (getWidth() << 6));
			aiMode = 12; // 导弹BOSS
			companion = effectSprite; // 爆炸特效
			counter = 0;
			sprite.play(-1, -1);
			return;
		}
		}

		switch (aiMode) // 取决于敌人的模式
		{
		case 0:
			this.xFixed = x << 7;
			this.yFixed = y << 7;
			break;
		case 2:
			speed = abs(speed);
			xSpeed = 0;
			this.xFixed = x << 7;
			this.yFixed = y << 7;
			break;
		case 4:
			this.xFixed = x << 7;
			this.yFixed = y << 7;
			xSpeed = toNegative(xSpeed);
			if (getX() < 120) {
				phase = 0;
			} else {
				// phase is the left bound for mode 4, moved by one step because xSpeed is now
				// negative: x 150 with xSpeed 256 gives 150 - 120 + 2 = 32, so the unit swings
				// between 32 and 152.
				phase = getX() - 120 - (xSpeed >> 7);
			}
			break;
		case 5:
			// 开始位置在画面左侧
			yFixed = 10240;
			// Starts one pixel beyond fully hidden on the left at y 80, rising one pixel per call.
			xFixed = -getWidth() - 1 << 7;
			speed = -128;
			break;
		case 6:
			xFixed = x << 7;
			yFixed = 1 - getHeight() << 7;
			speed = abs(speed);
			// This phase is replaced by the opening animation's frame count when updateAi first
			// triggers the attack.
			phase = GameCanvas.toFrames(2000);
			counter = 0;
			break;
		case 7:
			this.xFixed = x << 7;
			this.yFixed = y << 7;
			// The magnitude of the initial xSpeed becomes the fixed length of every chase vector;
			// case 8 below only breaks.
			phase = abs(xSpeed);
			chasePlayer();
		case 8:
			// 左右巡航
			break;
		}
	}

	/**
	 * timer 0 means not invincible and lets setCommand change animations.
	 */
	private final void initStats(int defaultXSpeed, int defaultYSpeed,
			int maxHalthPoint) {
		xSpeed = defaultXSpeed;
		speed = defaultYSpeed;
		finished = false;
		timer = 0; // 无敌状态
		maxHealth = maxHalthPoint;
		health = maxHealth;
	}

	// 发现男主，开始追踪
	private final void chasePlayer() {
		if (MissionScreen.hero == null || MissionScreen.hero.finished) {
			return;
		}
		int total = Projectile.distance(MissionScreen.hero.getCenterX(),
				MissionScreen.hero.getCenterY(), getCenterX(), getCenterY());
		// Zero distance would divide by zero, so a unit centred on the hero keeps its current
		// speeds.
		if (total == 0) {
			return;
		}
		// The horizontal offset becomes a ratio over 16384, xSpeed takes that share of phase, and
		// speed takes the rest, so the vector's length stays phase. If distance gives 50 for an
		// offset of 30 by 40 and phase is 384, the ratio is 9830, xSpeed 230 and speed the square
		// root of 94556, about 307.
		int x = (MissionScreen.hero.getCenterX() - getCenterX() << 14) / total;
		// 14是2的14次方，也就是16384
		xSpeed = phase * x >> 14;
		speed = Projectile.isqrt(phase * phase - xSpeed * xSpeed);

		// The signs are set again from the relative centres, so only the magnitudes computed above
		// are kept.
		if (getCenterX() > MissionScreen.hero.getCenterX()) {
			xSpeed = toNegative(xSpeed);
		} else {
			xSpeed = abs(xSpeed);
		}
		if (getCenterY() > MissionScreen.hero.getCenterY()) {
			speed = toNegative(speed);
		} else {
			speed = abs(speed);
		}
	}

}
