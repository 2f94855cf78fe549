/*
 * Spawns and runs one wave of enemies of a single kind. The constructor reads the wave's guns,
 * health, AI mode and speeds from a data resource, then works out where the first unit appears and
 * the step between units. Each call of isActive advances a timer that releases units into the
 * units array and reports whether the wave still has work. paint runs each live unit's AI, trades
 * contact damage with the hero and removes units that report done or finished. Only finished units
 * add score, and every removal rolls for a treasure drop.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class EnemyTeam
implements FontConstants
{
    /**
     * Start positions depend on the sprite's size, so the sprite is loaded before the pattern
     * switch. A pattern outside 1 to 5 leaves the start position and steps at 0, so every unit
     * spawns at 0,0.
     */
    public EnemyTeam( byte teamId, boolean loop, byte section, byte delay, byte count, byte pattern, byte spacing, byte aiIndex, int value, MissionScreen control )
    {
        spawned = 0;
        this.teamId = teamId;
        this.delay = delay;
        fileIndex = aiIndex;
        this.count = count;
        spawnDelay = spacing;
        timer = 0;
        units = new Enemy2[ count ];
        looping = loop;
        scoreValue = value;
        mission = control;
        player = MissionScreen.hero;
        this.section = section;
        this.pattern = pattern;
        // Must run before the pattern switch, because patterns 2 and 3 negate the speedX it
        // reads.
        loadScript("/a"+  fileIndex + ".dat" );
        phase = 0;
        sprite = GameScene.sprites.load( "enemy" + this.teamId );
        sprite.play( 0, -1 );
        switch ( this.pattern )
        {
            case 1:
                // Centred in the left 120 pixels, with one pixel row showing above the top: width
                // 20 gives x 50, and height 16 gives y -15.
                startX = ( 120 - sprite.getWidth() ) >> 1;
                startY = 1 - sprite.getHeight();
                dx = 0;
                dy = 0;
                break;
            case 2:
                // Same as pattern 1 but in the right half: width 20 gives x 170.
                startX = ( ( 120 - sprite.getWidth() ) >> 1 ) + 120;
                startY = 1 - sprite.getHeight();
                speedX = -speedX;
                dx = 0;
                dy = 0;
                break;
            case 3:
                // Starts against the right edge of a 240-pixel-wide area at y 80; pattern 4
                // mirrors it from just off the left edge.
                startX = 239;
                startY = 80;
                speedX = -speedX;
                dx = 0;
                dy = 0;
                break;
            case 4:
                startX = 1 - sprite.getWidth();
                startY = 80;
                dx = 0;
                dy = 0;
                break;
            case 5:
                startX = 0;
                startY = 1 - sprite.getHeight();
                // 2 is a marker, not a step; it is turned into an even spread across the width
                // below.
                dx = 2;
                dy = 0;
                break;
        }
        // A dx of 1 or 2 is replaced by a per-unit step. For pattern 5 with startX 0 and count 4,
        // dx becomes 240 / 4 = 60, so units appear at x 0, 60, 120 and 180. count must not be 0
        // here, or the division throws.
        if ( dx == 1 )
        {
            dx = (short) -( startX / this.count );
        }
        else if ( dx == 2 )
        {
            dx = (short) ( ( 240 - startX ) / this.count );
        }
        
        
        // Same markers for dy, but each pattern above sets dy to 0, so neither branch is taken for
        // them.
        if ( dy == 1 )
        {
            dy = (short) -( startY / this.count );
        }
        else if ( dy == 2 )
        {
            dy = (short) ( ( 320 - startY - sprite.getHeight() ) / this.count );
        }
    }
    
   
    
    /**
     * Moves and draws in one pass: each filled slot runs its AI first, then collision, then either
     * drawing or removal, so a unit removed here is not drawn.
     */
    public final void paint( Graphics g )
    {
        
        for ( int i = 0 ; i < units.length ; i++ )
        {
            if ( units[ i ] != null )
            {
                
                // An AI result of 1 removes the unit without score, though it can still drop
                // treasure.
                if (  units[ i ].updateAi() == 1  )
                {
                  killUnit(i,false);
                }
                else
                {
                    if ( player != null )
                    {
                        // Contact is checked only while the hero is not finished and the unit
                        // still has health, and each side takes the other's contactDamage.
                        if( !player.finished && units[ i ].health > 0 )
                        {
                            if ( player.collidesWith(units[i]) )
                            {
                               units[i].takeHit( player.contactDamage,-1);
                               player.takeHit(units[i].contactDamage,-1);
                            }
                        }
                    }
                    if ( !units[ i ].finished )
                    {
                        units[ i ].render( g );
                    }
                    else
                    {
                        
                        killUnit(i,true);
                    }
                }
            }
        }
    }
    
    
    
    /**
     * Besides reporting, this drives spawning, so it must be called once per tick for units to
     * appear. It returns true until every unit has spawned and every slot is null again.
     */
    public final boolean isActive()
    {
        boolean active = false;
        if ( spawned == 0 )
        {
            // Before the first spawn, timer counts calls with a post-increment: delay 10 and
            // spawnDelay 5 release the first unit on the sixteenth call, when timer reads 15.
            if ( timer++ == delay + spawnDelay )
            {
                // A spawnDelay of 0 releases the whole wave at once, because the branch below
                // could never match: after spawnUnit resets timer to 0, the pre-increment makes it
                // 1.
                if ( spawnDelay == 0 )
                {
                    for ( int i = spawned ; i < count ; i++ )
                    {
                        spawnUnit();
                    }
                }
                else
                {
                    spawnUnit();
                }
            }
            active = true;
        }
        else if ( spawned < count )
        {
            // spawnUnit resets timer to 0, so with spawnDelay 5 each later unit arrives on every
            // fifth call.
            if ( ++timer == spawnDelay )
            {
                spawnUnit();
            }
            active = true;
        }
        
        // Once spawning is done, the wave stays active while any slot is still filled.
        for ( int i = 0 ; i < units.length ; i++ )
        {
            if ( units[ i ] != null && active == false )
            {
                active = true;
            }
        }
        
        return active;
    }
    
    
    
    /**
     * Clears one slot. Score is added only for finished units, as maxHealth times 64: maxHealth 5
     * adds 320.
     */
    private final void killUnit( int i , boolean isFinished )
    {
        if ( isFinished )
        {
            MissionScreen.score += units[ i ].maxHealth << 6;
        }
        final byte chance = (byte) Projectile.randomRange( 1, 100 );
        // DROP_CHANCES falls from 10 to 2, so scanning from its end picks the highest index whose
        // threshold exceeds the roll: a roll of 1 gives treasure 4, 4 gives 2, 9 gives 0, and 10
        // or more gives none.
        for ( int j = DROP_CHANCES.length - 1 ; j >= 0 ; j-- )
        {
            if ( chance < DROP_CHANCES[ j ] )
            {
                mission.addTreasure( new Treasure( (byte) j, units[ i ].getX(), units[ i ].getY() ) );
                break;
            }
        }
        // The unit must leave the hero's follower list, which spawnUnit filled, before its slot is
        // cleared.
        player.removeFollower( units[ i ] );
        units[ i ] = null;
       
    }
    
    
    
    /**
     * Fills slot spawned and offsets each unit by dx and dy times its index, so dx 60 puts the
     * unit at index 2 at startX + 120. spawned is incremented last for that reason.
     */
    private final void spawnUnit()
    {
        units[ spawned ] = new Enemy2( sprite, startX + dx * spawned, startY + dy * spawned, speedX, speedY, "enemy" + this.teamId, unitHealth, aiMode );
        // Only the first gun id from the script is used.
        if ( this.gunIds.length > 0  )
        {
              units[spawned].setPrimaryWeapon(new Enemy(GameScene.guns[gunIds[0]], units[spawned], false));
        }
        units[ spawned ].contactDamage = 1;
        units[ spawned ].addFollower( player );
        // Resetting timer here is what spaces the later spawns in isActive.
        timer = 0;
        player.addFollower( units[ spawned ] );
        switch ( teamId )
        {
            case 6:
            case 23:
            case 30:
            case 31:
            MissionScreen.messageShown = true;
            break;
        }
        spawned++;
    }
    
    
    
    /**
     * Fills gunIds, unitHealth, aiMode, speedX and speedY from a resource. On an IOException, the
     * fields not yet read keep their previous values.
     */
    private final void loadScript( String filename )
    {
        InputStream inputstream = getClass().getResourceAsStream(filename);
        DataInputStream datainputstream = new DataInputStream( inputstream );
        try
        {
            // Layout: a length byte, that many gun ids, an int of unit health, then byte
            // aiMode, byte speedX and byte speedY.
            gunIds = new byte[datainputstream.readByte()];
            for ( byte i = 0 ; i < gunIds.length ; i++ )
            {
                gunIds[ i ] = datainputstream.readByte();
            }
            unitHealth = datainputstream.readInt();
            aiMode = datainputstream.readByte();
            speedX = datainputstream.readByte();
            // Speeds are signed bytes scaled by 128, so 3 becomes 384.
            speedX  = speedX << 7;
            speedY = datainputstream.readByte();
            speedY  = speedY << 7;
        }
        catch ( IOException ioexception )
        {
            System.out.println("class Team getAI error : "+ ioexception.toString());
            return;
        }
        finally
        {
            // The stream is closed on both the normal path and the error return, and a failed
            // close is ignored.
            try
            {
                datainputstream.close();
            }
            catch ( IOException ioexception )
            {
            }
        }
    }
    
    
    private byte[] gunIds = null;
    public byte phase;
    public byte section;
    private byte teamId;
    public byte delay;
    private byte fileIndex;
    /**
     * Per-unit spawn offsets in pixels once the constructor ends; during it they briefly hold the
     * marker values 1 or 2.
     */
    private short dx;
    private short dy;
    private byte count;
    /**
     * One slot per unit; a slot is null before its unit spawns and after the unit is removed.
     */
    private Enemy2[] units;
    /**
     * Number of units spawned so far, which is also the next slot to fill.
     */
    private byte spawned;
    private Sprite2 sprite;
    private byte spawnDelay;
    private byte pattern;
    private byte aiMode;
    private MissionScreen mission = null;
    /**
     * Counts isActive calls since the last spawn, or since construction before the first spawn.
     */
    private int timer;
    private Enemy2 player = null;
    private int speedX;
    private int speedY;
    public final int scoreValue;
    public boolean looping;
    private int startX;
    private int startY;
    private int unitHealth;
    /**
     * Descending thresholds for the drop roll; the index of the matching threshold becomes the
     * treasure type.
     */
    private static final byte[] DROP_CHANCES = {10, 8, 5, 3, 2};
}
