/*
 * Fills one weapon's settings from the resource /w<id>.dat, read in a fixed order: type, interval
 * format with an optional interval, type-specific fields, damage, shots per volley, and an extra
 * byte only when a volley holds more than one shot. Some types take a sprite from sharedSprites,
 * which must be filled before such a weapon loads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Weapon {

	// shared sprites
	public static Sprite2[] sharedSprites = null;

	//========================================================================

	public Sprite2 sprite = null;
	public int range;
	public int speedX;
	public int speedY;
	public byte weaponType; // weapon type
	public byte ammo; // starting ammo, -1 never runs out
    public byte extra;  //特殊参数
	public short fireInterval; // updates between volleys
	public byte levelCount;  // shots per volley, at most 8
	public short startAngle;  // where a sweep starts, in degrees
	public int damage;  // per shot

	public Weapon(int id) {
		sprite = null;
		load(id);
	}

	public final void load(int id) {
		InputStream is = getClass().getResourceAsStream("/w" + id + ".dat");
		DataInputStream dis = new DataInputStream(is);
		try {
			weaponType = dis.readByte();
			byte intervalFormat = dis.readByte();
			// Every load resets ammo to unlimited, and only a few types below give a finite count.
			ammo = -1;
			// 0 means the next byte is the fire interval, 1 skips one byte, and any other value reads
			// nothing.
			switch (intervalFormat) {
				case 0:
					fireInterval = dis.readByte();
					break;
				case 1:
					dis.readByte();
					break;
			}
			// Types without a case read no bytes here, so damage comes next in the stream.
			switch (weaponType) {
				case 0:
					// Byte speeds are shifted left by 7, so 3 becomes 384.
					speedX = (dis.readByte() << 7);
					speedY = dis.readByte() << 7;
					sprite = sharedSprites[7];
					break;
				case 1:
					speedX = (dis.readByte() << 7);
					sprite = sharedSprites[0];
					break;
				case 2:
					// 30 << 7 is 3840, a fixed downward speed with nothing read from the file.
					speedY = 30 << 7;
					sprite = new Sprite2("t");
					break;
				case 3: // bomb
					ammo = 3;
					sprite = new Sprite2("bomb1");
					break;
				case 4:
					speedX = 0;
					speedY = 0;
					break;
				case 5:
					speedX = 0;
					speedY = 0;
					range = dis.readByte() << 7;
					startAngle = 90;
					fireInterval = 2;
					break;
				case 6:
					speedX = (dis.readByte() << 7);
					sprite = sharedSprites[1];
					ammo = 7;
					break;
				case 7:
					speedX = 0;
					speedY = ((dis.readByte()) << 7);
					break;
				case 9:
					ammo = 3;
					break;
				case 10: //bomb
					ammo = 3;
					sprite = new Sprite2("bomb2");
					break;
				case 11:
				case 12:
				case 13:
				case 14:
					speedX = ((dis.readByte()) << 7);
					speedY = ((dis.readByte()) << 7);
					sprite = new Sprite2("gun" + weaponType);
					break;
				case 15:
					speedX = ((dis.readByte()) << 7);
					sprite = new Sprite2("gun15");
					break;
				case 17:
					// 88 << 4 is 1408; this range uses a shift of 4, not the 7 used for byte
					// values elsewhere.
					range = (88 << 4);
					sprite = sharedSprites[9];
					startAngle = 0;
					fireInterval = 1;
					break;
				case 18:
					fireInterval = 200;
					break;
			}
			damage = dis.readByte();
			byte levelCountMax = dis.readByte();
            // level count is capped at 8
            levelCount = (byte) (levelCountMax > 8 ? 8 : levelCountMax);
		// Any multi-shot volley replaces the sprite chosen above with sharedSprites[6], except for
		// type 15, which keeps gun15.
		if (levelCount > 1) {
				extra = dis.readByte();
				if (weaponType != 15) {
					sprite = sharedSprites[6];
                }
            } else {
				extra = 0;
			}
			// Types 4, 5, 7, 9 and 18 assign no sprite, so unless the volley rule applies, sprite
			// keeps its earlier value and nothing starts playing.
			if (sprite != null) {
				sprite.play(0, -1);
            }
		} catch (IOException e) {
			System.out.println("class Weapon get error : " + e.toString());
		}
		try {
			dis.close();
		} catch (IOException e) {
		}
	}
}
