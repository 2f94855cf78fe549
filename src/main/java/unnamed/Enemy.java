/*
 * Drives one weapon mount for a host: the constructor copies ammo, slot count, scaled speeds and
 * start angle from spec and builds the slot layout, setFiring turns firing on or off, and update
 * counts ticks while firing and on each volley passes new Projectiles to MissionScreen.addBullet.
 * spec.weaponType picks the firing pattern and spec.extra picks how slots are laid out. advance
 * raises phase up to 3, adding a slot and rebuilding the layout each time. Some types fire a
 * single shot inside setFiring and clear firing at once, so update never fires for them.
 */
package unnamed;

/**
 * Fires Projectiles for host as spec describes. spec.fireInterval is the wait between volleys, in
 * updates.
 */
public final class Enemy
  implements FontConstants
{
  /**
   * The constructor and update write fireInterval back into this Weapon for types 2 and 6, so
   * those changes live on the Weapon object itself.
   */
  public Weapon spec;
  public Sprite2 sprite = null;
  public int dx;
  public int dy;
  public int speed;
  public boolean firing;
  /**
   * Sweep angle for types 5 and 17, stepped once per volley.
   */
  private short angle;
  public byte ammo;
  public byte phase;
  public RoleData host;
  private boolean mirrored;
  /**
   * Slot layout of length count * 2: for extra 0 the first count entries are x offsets from the
   * host and the next count are y offsets; for extra 1 to 3 the first entries are shot angles.
   */
  private short[] angles = null;
  private int tick;
  /**
   * Shot slots per volley; starts at levelCount and grows by one on each advance.
   */
  private int count;

  public Enemy(Weapon weapon, RoleData data, boolean mirrored)
  {
    this.mirrored = mirrored;
    this.host = data;
    this.spec = weapon;

    this.ammo = this.spec.ammo;
    this.count = this.spec.levelCount;
    // Speeds and range are scaled to two thirds. speedX 30 gives 20.
    this.dx = (this.spec.speedX << 1) / 3;
    this.dy = (this.spec.speedY << 1) / 3;
    this.speed = (this.spec.range << 1) / 3;
    this.angle = this.spec.startAngle;
    this.sprite = this.spec.sprite;
    this.phase = 1;
    this.firing = false;

    // Types in the empty case list keep angles null; 4 and 18 return in update before the slot
    // loop, and the rest fire inside setFiring and clear firing, so the loop never reads angles
    // for them.
    switch (this.spec.weaponType) {
    default:
      initAngles();
      break;
    // Type 8 also keeps angles null, since update returns after its single shot; a mirrored mount
    // loads its own sprite, any other uses shared sprite 5.
    case 8:
      if (this.mirrored) this.sprite = new Sprite2("laser"); else
        this.sprite = Weapon.sharedSprites[5];
      break;
    case 3:
    case 4:
    case 7:
    case 9:
    case 10:
    case 16:
    case 18:
    case 19:
      break;
    case 5:
      if (this.host.getName().equals("enemy6")) {
        this.sprite = Weapon.sharedSprites[1];
        initAngles();
      } else {
        this.sprite = Weapon.sharedSprites[7];
        initAngles();
      }
      break;
    case 2:
      // Type 2 fires every 4th update; ammo starts at 0, so setFiring leaves firing off until ammo
      // is given a positive value, and update then spends one per volley.
      this.spec.fireInterval = 3;
      this.ammo = 0;
      initAngles();
      break;
    }

    // Starting tick at fireInterval lets the first update after firing begins release a volley at
    // once instead of waiting a full interval.
    this.tick = this.spec.fireInterval;
  }

  public final void update()
  {
    if (!this.firing) return;

    // tick goes 0 up to fireInterval before the next volley, so one fires every fireInterval + 1
    // updates. With 3, every 4th update.
    if (this.tick == this.spec.fireInterval) {
      this.tick = 0;

      // Types 18, 4 and 8 spawn one Projectile and return, skipping the slot loop; type 2 may
      // return to end its run; the other cases only adjust state before the loop fires every slot.
      switch (this.spec.weaponType) {
      default:
        break;
      case 6:
        // Burst pattern: a volley at ammo 7 shortens the interval to 2, each volley spends one
        // ammo, and the volley at ammo 0 sets a 60-update wait and refills 7, so there are eight
        // volleys three updates apart, then the next burst 61 updates later.
        if (this.ammo == 7) this.spec.fireInterval = 2;
        if (this.ammo > 0) {
          this.ammo = ((byte)(this.ammo - 1));
        } else {
          this.spec.fireInterval = 60;
          this.ammo = 7;
        }
        break;
      case 17:
        // Shifting right by 14 divides speed times the trig value by 16384. Starting at 0 the
        // angle steps by 18 per volley, and firing stops after 30 volleys when it reaches 540,
        // with the angle reset to 0.
        this.dx = (this.speed * Projectile.cos(this.angle) >> 14);
        this.dy = Enemy2.abs(this.speed * Projectile.sin(this.angle) >> 14);
        this.angle = ((short)(this.angle + 18));
        if (this.angle == 540) {
          this.firing = false;
          this.angle = 0;
        }
        break;
      case 5:
        // Starting at 90 and stepping by 45, firing stops after 16 volleys on reaching 810 and the
        // angle goes back to 90 for the next run.
        this.dx = (this.speed * Projectile.cos(this.angle) >> 14);
        this.dy = (this.speed * Projectile.sin(this.angle) >> 14);
        this.angle = ((short)(this.angle + 45));
        if (this.angle == 810) {
          this.firing = false;
          this.angle = 90;
        }
        break;
      case 2:
        // When no ammo is left firing stops and this volley is not fired.
        if (this.ammo > 0) {
          this.ammo = ((byte)(this.ammo - 1));
        } else { this.firing = false; return;
        }
        break;
      case 18:
        // Positions are passed shifted left by 7, so a host at x 10 is passed as 1280.
        MissionScreen.addBullet(new Projectile(this, this.host.getX() << 7, this.host.getY() << 7, false));
        return;
      case 4:
        // + binds tighter than <<, so each sum, the host's centre, is scaled as a whole.
        MissionScreen.addBullet(new Projectile(this, this.host.getX() + (this.host.getWidth() >> 1) << 7, this.host.getY() + (
          this.host.getHeight() >> 1) << 7, this.mirrored));
        return;
      case 8:
        MissionScreen.addBullet(new Projectile(this, 0, 0, this.mirrored));
        return;
      }

      // Each slot gives one Projectile; extra values other than 0 to 3 spawn nothing.
      for (int i = 0; i < this.count; i++) {
        switch (this.spec.extra) {
        case 0:
          // Slot i's x offset is angles[i] and its y offset angles[i + count], both added to the
          // host's top-left before scaling.
          MissionScreen.addBullet(new Projectile(this, this.host.getX() + this.angles[i] << 7, this.host.getY() + this.angles[(i + this.count)] << 7, this.mirrored));
          break;
        case 1:
        case 2:
        case 3:
          // angles[i] is the shot angle, fired from the host's horizontal centre, at its top when
          // mirrored and its bottom otherwise.
          MissionScreen.addBullet(new Projectile(this, this.angles[i], this.host.getCenterX() << 7, this.host.getY() + ((
            this.mirrored) ? 0 : this.host.getHeight()) << 7, this.mirrored));
          break;
        }
      }
    }
    else this.tick += 1;
  }

  public final void setFiring(boolean switchFire)
  {
    if (this.firing == switchFire) return; // already set

    // firing only changes while ammo is nonzero, whether turning on or off.
    if (this.ammo != 0) this.firing = switchFire;
    if (this.firing) {
      switch (this.spec.weaponType) {
      default:
        break;
      case 9:
      case 10:
        // A shot goes out only while MissionScreen.loaded is set and ammo remains; ammo is spent
        // only in demo mode, and clearing loaded blocks the next shot until loaded is set again.
        if ((MissionScreen.loaded) && (this.ammo > 0)) {
          MissionScreen.addBullet(new Projectile(this, 0, 0, true));

          if (MissionScreen.demoMode) {
            this.ammo = ((byte)(this.ammo - 1));
          }

          MissionScreen.loaded = false;
        }

        this.firing = false;

        break; case 3:
        if ((MissionScreen.loaded) && (this.ammo > 0)) {
          MissionScreen.addBullet(new Projectile(this, this.host.getCenterX() << 7, 0, true));

          if (MissionScreen.demoMode) {
            this.ammo = ((byte)(this.ammo - 1));
          }

          MissionScreen.loaded = false;
        }

        this.firing = false;
        break;
      case 16:
        // Types 16, 19 and 7 fire one shot each time firing is switched on and clear firing
        // straight away.
        MissionScreen.addBullet(new Projectile(this, 120, 9 << 7, false));

        this.firing = false;
        break;
      case 19:
        MissionScreen.addBullet(new Projectile(this, this.host.getX() + 9 << 7, this.host.getY() << 7, false));

        this.firing = false;
        break;
      case 7:
        MissionScreen.addBullet(new Projectile(this, 0, 0, true));

        this.firing = false;
      }
    } else
      switch (this.spec.weaponType) {
      default:
        break;
      case 17:
        // Stopping type 17 rewinds its sweep so the next run starts from angle 0.
        this.angle = 0;
      }
  }

  public final void advance()
  {
    // phase runs 1 to 3, so at most two advances take effect and count reaches at most levelCount
    // + 2; type 12 only raises phase.
    if (this.phase < 3) {
      this.phase = ((byte)(this.phase + 1));
      switch (this.spec.weaponType) {
      default:
        this.count += 1;
        initAngles();
        break;
      case 12:
        break;
      }
    }
  }

  private final void initAngles()
  {
    // The array is rebuilt from zeros, so entries the cases below leave alone stay 0.
    this.angles = new short[this.count * 2];

    switch (this.spec.extra) {
    case 1:
      // Spreads levelCount angles evenly inside a half turn, adding 180 when mirrored: levelCount
      // 3 gives 45, 90, 135, or 225, 270, 315. Slots past levelCount, added by advance, keep angle
      // 0.
      for (int i = 0; i < this.spec.levelCount; i++)
        this.angles[i] = ((short)(180 * (i + 1) / (this.spec.levelCount + 1) + ((this.mirrored) ? 180 : 0)));
      if (this.host.getName().equals("escort6")) this.sprite = Weapon.sharedSprites[3];
      if (!this.host.getName().equals("escort19")) break;
      this.sprite = Weapon.sharedSprites[4];

      break;
    case 2:
      // Spreads levelCount angles over a full turn: 4 gives 0, 90, 180, 270.
      for (int i = 0; i < this.spec.levelCount; i++) {
        this.angles[i] = ((short)(360 * i / this.spec.levelCount));
      }

      break;
    case 3:
      // Same spread turned by 45: 4 gives 45, 135, 225, 315.
      for (int i = 0; i < this.spec.levelCount; i++) {
        this.angles[i] = ((short)(360 * i / this.spec.levelCount + 45));
      }
      break;
    case 0:
      if ((this.host.getName().equals("role0")) || (this.host.getName().equals("role2")) || (this.host.getName().equals("role3")))
      {
        // Partner slots are indexed from phase, which matches count = phase, that is a starting
        // levelCount of 1. Host width 40 and sprite width 10 put phase 2's shots at 15 and 27.
        switch (this.phase) {
        case 1:
          this.angles[0] = ((short)(this.host.getWidth() >> 1));
          this.angles[this.phase] = 0;
          break;
        case 2:
          this.angles[0] = ((short)(this.host.getWidth() - this.sprite.getWidth() >> 1));
          this.angles[this.phase] = 0;
          this.angles[1] = ((short)(this.angles[0] + this.sprite.getWidth() + 2));
          this.angles[(this.phase + 1)] = 0;
          break;
        // Slot 2 goes at the centre with y 0 and slots 0 and 1 either side, 5 lower; host width 40
        // and sprite width 10 give x 13, 27 and 20.
        case 3:
          this.angles[2] = ((short)(this.host.getWidth() >> 1));
          this.angles[(this.phase + 2)] = 0;
          this.angles[0] = ((short)(this.angles[2] - this.sprite.getWidth() + 3));
          this.angles[this.phase] = 5;
          this.angles[1] = ((short)(this.angles[2] + this.sprite.getWidth() - 3));
          this.angles[(this.phase + 1)] = 5;
        }

      }
      else if ((this.host.getName().equals("escort11")) || (this.host.getName().equals("escort12")))
      {
        // The y values sit at levelCount + k, matching update's reads at i + count while count
        // equals levelCount; count must be at least 3 to hold them.
        this.angles[0] = -12;
        this.angles[this.spec.levelCount] = -31;
        this.angles[1] = -7;
        this.angles[(this.spec.levelCount + 1)] = -31;
        this.angles[2] = -12;
        this.angles[(this.spec.levelCount + 2)] = -23;
      }
      else
      {
        // A single slot at the host's centre, its y at index levelCount for the same reason.
        this.angles[0] = ((short)(this.host.getWidth() >> 1));
        this.angles[this.spec.levelCount] = ((short)(this.host.getHeight() >> 1));
      }
    }
  }
}
