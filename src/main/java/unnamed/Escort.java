/*
 * Models an attachment that rides along with a leader, drawn at an offset from it and often
 * carrying a gun. Each of the three constructors handles its own set of type codes. The first
 * places the escort on a circle around the leader, the second sets up repeaters, bombers and a
 * drone, and the third takes an explicit offset for boss and enemy parts. update moves the offset
 * by type and advances the gun, and setAttacking switches firing or animation. getX and getY turn
 * the stored offset into the screen position that paint uses, and a type code a constructor has no
 * case for leaves its sprite or gun null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A piece attached to a leader. getX and getY are the draw position passed to paintAt.
 * getWidth and getHeight are the sprite width and height, and getCenterX and getCenterY give its
 * centre.
 */
public final class Escort
implements RoleData
{
    /**
     * Places the escort on a circle around the leader at the given angle; only the spinner type
     * gets a gun here.
     */
    public Escort( int type , Enemy2 me , int angle )
    {
        sprite = GameScene.sprites.load("escort" + type );
        // When the leader is named role followed by a number, that number picks the animation, so
        // role2 plays animation 2. typeName must be at least four characters long, or substring
        // throws.
        if ( me.typeName.substring(0,4).equals("role")  )
        {
            sprite.play( Integer.parseInt( me.typeName.substring(4) ) , -1 );
        }
        leader = me;
        this.type = (byte) type;
        halfWidth = leader.getWidth() >> 1;
        halfHeight = leader.getHeight() >> 1;
        // The shift binds after the addition, so the argument is twice the sum of squares.
        // halfHeight 12 and halfWidth 16 give 800; its root 28 plus 10 makes a radius of 38.
        radius = Projectile.isqrt(halfHeight * halfHeight + halfWidth * halfWidth << 1) + 10;
        this.angle = angle;
        // Offset from the leader's centre: the product of the trig value and the radius is shifted
        // right 14 bits to give pixels.
        x = ( Projectile.cos( angle ) * radius ) >> 14;
        y = ( Projectile.sin( angle ) * radius ) >> 14;
        switch ( type )
        {
            case ESCORT_SPINNER:
                gun = new Enemy( GameScene.guns[8] , this , true ); 
                break;
        }
        attacking = false;
    }
    
    
    
    /**
     * Placement depends on type. A type with no case here leaves sprite and gun null.
     */
    public Escort( int type , Enemy2 me )
    {
        leader = me;
        this.type = (byte) type;
        halfWidth = leader.getWidth() >> 1;
        halfHeight = leader.getHeight() >> 1;
        // Unlike the first constructor, this one adds no 10-pixel margin to the radius.
        radius = Projectile.isqrt(halfHeight * halfHeight + halfWidth * halfWidth << 1);
        switch ( type )
        {
            
            case ESCORT_LEFT_REPEATER:
                sprite = GameScene.sprites.load("escort1");
                gun = new Enemy( GameScene.guns[15] , this , true );
                if ( me.typeName.substring(0,4).equals("role")  )
                {
                    sprite.play( Integer.parseInt( me.typeName.substring(4) ) , -1 );
                }
                // angle still holds its default of 0 when these lines run and is then set to 0, so
                // the offset matches an angle of 0.
                x = ( Projectile.cos( angle ) * radius ) >> 14;
                y = ( Projectile.sin( angle ) * radius ) >> 14;
                angle = 0;
                break;
            case ESCORT_RIGHT_REPEATER:
                sprite = GameScene.sprites.load("escort1");
                gun = new Enemy( GameScene.guns[15] , this , true );
                if ( me.typeName.substring(0,4).equals("role")  )
                {
                    sprite.play( Integer.parseInt( me.typeName.substring(4) ) , -1 );
                }
                // The right repeater starts opposite the left one, at 180 degrees.
                angle = 180;
                x = ( Projectile.cos( angle ) * radius ) >> 14;
                y = ( Projectile.sin( angle ) * radius ) >> 14;
                break;
            case ESCORT_BOMBER:
                sprite = new Sprite2("escort2",GameScene.loader.getImage("/escort2.png"));
                if ( me.typeName.substring(0,4).equals("role")  )
                {
                    // For a role leader, the bomber picks odd animations and the reverse bomber
                    // even ones: role2 gives 5 here and 4 below.
                    sprite.play( ( Integer.parseInt( me.typeName.substring(4) ) << 1 ) + 1, -1 );
                }
                gun = new Enemy( GameScene.guns[16] , this , true );
                // Unlike other types, a bomber's y is an absolute position that getY returns as
                // is, starting at the leader's y.
                y = leader.getY();
                // The horizontal distance shrinks by one pixel for each pixel y lies from the
                // leader's getCenterY. Width 40, centre y 100 and y 90 give 30.
                x = Enemy2.toNegative( leader.getWidth() - Enemy2.abs( (y) - leader.getCenterY() ) ) ;
                break;
            case ESCORT_BOMBER_REVERSE:
                sprite = new Sprite2("escort2",GameScene.loader.getImage("/escort2.png"));
                if ( me.typeName.substring(0,4).equals("role")  )
                {
                    sprite.play( Integer.parseInt( me.typeName.substring(4) ) << 1  , -1 );
                }
                gun = new Enemy( GameScene.guns[16] , this , true );
                y = leader.getY();
                // Mirrors the bomber: the same distance, but on the positive side.
                x = Enemy2.abs( leader.getWidth() - Enemy2.abs( (y) - leader.getCenterY() ) ) ;
                break;
            case ESCORT_SUMMON_DRONE:
                sprite = GameScene.sprites.load("escort6");
                sprite.play( 1 , -1 );
                // A fixed offset that getX measures from the leader's x itself. y centres the
                // sprite's first tile 3 pixels below the leader's vertical centre.
                x = 32 + 14;
                y = 3 - ( sprite.getTileHeight(0) >> 1 );
                break;
        }
        attacking = false;
    }
    
    
    
    /**
     * Takes an explicit offset from the leader's centre for boss and enemy parts. Several types
     * here get a gun but no sprite, so paint skips them and getWidth and getHeight return 0.
     */
    public Escort( int type , RoleData me , int x , int y )
    {
        leader = me;
        this.type = (byte) type;
        angle = 0;
        this.x = x;
        this.y = y;
        halfWidth = leader.getWidth() >> 1;
        halfHeight = leader.getHeight() >> 1;
        switch ( type )
        {
            case ESCORT_REPELLER:
                gun = new Enemy( GameScene.guns[12] , this , false );
                sprite = GameScene.sprites.load("escort4");
                sprite.play( 0 , -1 );
                break;
            case ESCORT_HUNTER:
                gun = new Enemy( GameScene.guns[11] , this , false );
                angle = 0;
                break;
            case ESCORT_LURKER:
                gun = new Enemy( GameScene.guns[7] , this , false );
                angle = 0;
                break;
            case ESCORT_MISSILESIEGE:
                gun = new Enemy( GameScene.guns[9] , this , false );
                break;
            case ESCORT_STARFIELD:
                gun = new Enemy( GameScene.guns[20] , this , false );
                break;
            // Boss2 fire and the railgun get a sprite but no gun.
            case ESCORT_BOSS2FIRE:
                sprite = GameScene.sprites.load("boss2fire");
                sprite.play( 0 , -1 );
                break;
            case ESCORT_BOSS2LEFTCANNON:
                sprite = GameScene.sprites.load("boss2left");
                gun = new Enemy( GameScene.guns[27] , this , false );
                break;
            case ESCORT_BOSS2RIGHTCANNON:
                sprite = GameScene.sprites.load("boss2right");
                gun = new Enemy( GameScene.guns[27] , this , false );
                break;
            case ESCORT_BOSS2MISSILE:
                gun = new Enemy( GameScene.guns[28] , this , false );
                break;
            case ESCORT_ENEMY_MACHINEGUN:
                gun = new Enemy( GameScene.guns[30] , this , false );
                break;
            case ESCORT_ENEMY_ORBS:
                gun = new Enemy( GameScene.guns[29] , this , false );
                angle = 0;
                break;
            case ESCORT_ENEMY_PYLON:
                gun = new Enemy( GameScene.guns[33] , this , false );
                break;
            case ESCORT_ENEMY_RAILGUN:
                sprite = GameScene.sprites.load("escort7");
                break;
            case ESCORT_ENEMY_RIPPERS:
                gun = new Enemy( GameScene.guns[34] , this , false );
                break;
        }
        attacking = false;
    }
    
    
    
    /**
     * Types with a gun pass the flag on, and the others switch animation instead. Every type
     * listed before the boss2 fire case must have been given a gun by its constructor.
     */
    public final void setAttacking( boolean attacking )
    {
        this.attacking = attacking;
        switch ( type )
        {
            case ESCORT_SPINNER:
            case ESCORT_LEFT_REPEATER:
            case ESCORT_RIGHT_REPEATER:
            case ESCORT_BOMBER:
            case ESCORT_BOMBER_REVERSE:
            case ESCORT_REPELLER:
            case ESCORT_HUNTER:
            case ESCORT_LURKER:
            case ESCORT_MISSILESIEGE:
            case ESCORT_STARFIELD:
            case ESCORT_BOSS2MISSILE:
            case ESCORT_ENEMY_MACHINEGUN:
            case ESCORT_ENEMY_ORBS:
            case ESCORT_ENEMY_PYLON:
            case ESCORT_ENEMY_RIPPERS:
                gun.setFiring(this.attacking);
                break;
            case ESCORT_BOSS2FIRE:
                if ( this.attacking  )
                {
                    sprite.play( 0 , -1 );
                }
                else
                {
                    sprite.play(1,-1);
                }
                break;
            case ESCORT_BOSS2LEFTCANNON:
            case ESCORT_BOSS2RIGHTCANNON:
                if ( this.attacking  )
                {
                    sprite.play( 0 , 1 );
                }
                else
                {
                    sprite.play(1,1);
                }
                gun.setFiring(this.attacking);
                break;
            case ESCORT_SUMMON_DRONE:
            case ESCORT_ENEMY_RAILGUN:
                // The drone and the railgun restart animation 0 when it is not already playing,
                // whatever the flag.
                if ( sprite.animIndex != 0 )
                {
                  sprite.play(0,1);
                }
                break;
        }
    }

    
    
    public final void paint( Graphics g )
    {
        if ( sprite != null )
        {
            sprite.paintAt(g , getX(),getY());
        }
    }
    
    
    
    /**
     * Runs once per tick. It moves the offset for orbiting and bomber types, counts ticks for the
     * timed guns and steps animations, then updates the gun if there is one.
     */
    public final void update()
    {
        
        
        switch ( type )
        {
            
            case ESCORT_SPINNER:
                // The orbit step per call comes from GameCanvas.toFrames, and the angle is wrapped
                // back into 0 to 359.
                angle += GameCanvas.toFrames( 100 );
                if(angle >= 360){angle %= 360;}
                x = ( Projectile.cos( angle ) * radius ) >> 14;
                y = ( Projectile.sin( angle ) * radius ) >> 14;
                break;
            case ESCORT_LEFT_REPEATER:
                angle += GameCanvas.toFrames( 60 );
                if(angle >= 360){angle %= 360;}
                x = ( Projectile.cos( angle ) * radius ) >> 14;
                // Repeaters shift left by half their own width, so the orbit tracks the sprite's
                // middle rather than its left edge.
                x += - ( getWidth() >> 1 );
                y = ( ( Projectile.sin( angle ) * radius ) ) >> 14;
                break;
            case ESCORT_RIGHT_REPEATER:
                angle -= GameCanvas.toFrames( 60 );
                // The angle falls from 180 and is reset only when it lands exactly on -180, so the
                // step must divide 360 for the wrap to happen.
                if( angle == -180 ) {angle = 180;}
                x = ( ( Projectile.cos( angle ) * radius ) ) >> 14;
                x += - ( getWidth() >> 1);
                y = ( ( Projectile.sin( angle ) * radius ) ) >> 14;
                break;
            case ESCORT_BOMBER:
                
                // y changes here only by clamping to the band from the leader's y to its bottom
                // plus the escort's height. A clamped frame keeps the previous x.
                if ( y > leader.getY() + leader.getHeight() + getHeight() )
                {
                    y = leader.getY() + leader.getHeight() + getHeight();
                    break;
                }
                if ( y < leader.getY() )
                {
                    y = leader.getY();
                    break;
                }
                x = Enemy2.toNegative( leader.getWidth() - Enemy2.abs( y - leader.getCenterY() ) ) ;
                break;
            case ESCORT_BOMBER_REVERSE:
                if ( y > leader.getY() + leader.getHeight() + getHeight() )
                {
                    y = leader.getY() + leader.getHeight() + getHeight();
                    break;
                }
                if ( y < leader.getY() )
                {
                    y = leader.getY();
                    break;
                }
                x = Enemy2.abs( leader.getWidth() - Enemy2.abs( y - leader.getCenterY() ) ) ;
                break;
            case ESCORT_REPELLER:
                // angle counts calls here, and every toFrames(5000) calls the current attacking
                // state is passed to the gun again.
                angle++;
                if ( angle == GameCanvas.toFrames( 5000 ) )
                {
                    angle = 0;
                    gun.setFiring( attacking );
                }
                break;
            case ESCORT_BOSS2LEFTCANNON:
            case ESCORT_BOSS2RIGHTCANNON:
                // While attacking, a cannon plays animation 2 each time animIndex reads -1.
                if ( attacking )
                {
                    if ( sprite.animIndex == -1 )
                    {
                        sprite.play(2,1);
                    }
                }
                break;
            case ESCORT_BOSS2MISSILE:
                // Every fifth call passes the attacking state to the missile gun again.
                angle++;
                if (  angle == 5 )
                {
                    angle = 0;
                    gun.setFiring( attacking );
                }
                break;
            case ESCORT_SUMMON_DRONE:
            // The drone goes back to animation 1 whenever animIndex reads -1.
            if ( sprite.animIndex == -1 )
            {
                sprite.play(1 , -1);
            }
            break;
        }
        
            // Types without a gun leave gun null.
            if ( gun != null )
            {
                gun.update();
            }
    }
    
    public final int getX()
    {
        if ( type == ESCORT_SUMMON_DRONE ) 
        {
            // The drone's x is measured from the leader's position without the halfWidth offset
            // the other types add.
            return leader.getX() + x;
        }
        // Offsets are measured from the leader's horizontal centre: leader x 50, halfWidth 16 and
        // x -30 give 36.
        return leader.getX() + halfWidth + x;
    }
    
    
    public final int getY()
    {
        if ( type == Escort.ESCORT_LEFT_REPEATER  || type == Escort.ESCORT_RIGHT_REPEATER )
        {
            return leader.getY() + halfHeight + y;
        }
        
        // Bombers keep an absolute y.
        if ( type == Escort.ESCORT_BOMBER  || type == Escort.ESCORT_BOMBER_REVERSE)
        {
            return y;
        }
        // Other types add their offset to the leader's vertical centre.
        return leader.getY() + halfHeight + y;
    }
    
    public final int getHeight()
    {
        if ( sprite == null )
        {
            return 0;
        }
        return sprite.getHeight();
    }
    
    
    public final int getWidth()
    {
        if ( sprite == null )
        {
            return 0;
        }
        return sprite.getWidth();
    }
    
    /**
     * Returns the leader's units, so a caller asking the escort gets the leader's array.
     */
    public final Enemy2[] getUnits()
    {
        return leader.getUnits();
    }
    
    
    public final int getCenterX()
    {
        // Horizontal centre: getX 100 with width 20 gives 110.
        return getX() + (getWidth() >> 1);
    }
    
    
    public final int getCenterY()
    {
        // Vertical centre, measured the same way as getCenterX.
        return  getY() + ( getHeight() >> 1 );
    }
    
    /**
     * Built from the type code alone, so type 3 gives escort3 even though that type draws the
     * escort2 sprite.
     */
    public final String getName()
    {
        return "escort" + type;
    }
    
    
    /**
     * Offset in pixels from the leader's centre, except where getX and getY treat a type
     * differently.
     */
    private int x;
    private int y;
    /**
     * Degrees for the orbiting and repeater types, and a tick counter for the repeller and the
     * boss2 missile.
     */
    private int angle;
    private int radius;
    private byte type;
    private boolean attacking;
    private RoleData leader = null;
    private Sprite2 sprite = null;
    private Enemy gun = null;
    /**
     * Half the leader's size, taken once at construction, so later changes to the leader's size do
     * not move the escort.
     */
    private int halfWidth;
    private int halfHeight;
    public static final byte ESCORT_SPINNER = 0;
    public static final byte ESCORT_LEFT_REPEATER = 1;
    public static final byte ESCORT_RIGHT_REPEATER = 2;
    public static final byte ESCORT_BOMBER = 3;
    public static final byte ESCORT_BOMBER_REVERSE = 4;
    public static final byte ESCORT_REPELLER = 5;
    public static final byte ESCORT_HUNTER = 6;
    public static final byte ESCORT_LURKER = 7;
    public static final byte ESCORT_MISSILESIEGE = 8;
    public static final byte ESCORT_STARFIELD = 9;
    public static final byte ESCORT_BOSS2FIRE = 10;
    public static final byte ESCORT_BOSS2LEFTCANNON = 11;
    public static final byte ESCORT_BOSS2RIGHTCANNON = 12;
    public static final byte ESCORT_BOSS2MISSILE = 13;
    public static final byte ESCORT_SUMMON_DRONE = 14;
    public static final byte ESCORT_ENEMY_MACHINEGUN = 15;
    public static final byte ESCORT_ENEMY_ORBS = 16;
    public static final byte ESCORT_ENEMY_PYLON = 17;
    public static final byte ESCORT_ENEMY_RAILGUN = 18;
    public static final byte ESCORT_ENEMY_RIPPERS = 19;
}
