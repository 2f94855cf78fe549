/*
 * Caches one Sprite2 per name in a fixed table of 100 slots, so every caller asking for the same
 * name gets the same object. Slots are filled in order and cleared only all together by reset, so
 * a lookup can stop at the first empty slot.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteCache
{
    public SpriteCache()
    {
        sprites = null;
        names = null;
        capacity = 100;
        reset();
    }
    
    
    
    /**
     * Drops every entry; sprites handed out earlier stay with their holders but are no longer
     * shared with new loads.
     */
    public final void reset()
    {
        
        sprites = new Sprite2[ capacity ];
        names = new String[ capacity ];
    }
    
    
    
    /**
     * Returns the cached sprite for name, or creates one in the first free slot with an image from
     * /name.png when GameScene.loader is set. It returns null when all 100 slots hold other names.
     */
    public final Sprite2 load( String name )
    {
        if ( name == null )
        {
            return null;
        }
        for ( int i = 0 ; i < capacity ; i++ )
        {
            if ( names[ i ] == null )
            {
                names[ i ] = name;
                if ( GameScene.loader != null )
                {
                    sprites[ i ] = new Sprite2( name, GameScene.loader.getImage("/" +name + ".png" ) );
                }
                else
                {
                    sprites[ i ] = new Sprite2( name );
                }
                return sprites[ i ];
            }
            if ( names[ i ].equals( name ) )
            {
                return sprites[ i ];
            }
        }
        return null;
    }
    
    
    
    /**
     * Same lookup, but a new entry uses img; if name is already cached, img is not used.
     */
    public final Sprite2 load( String name, Image img )
    {
        if ( name == null )
        {
            return null;
        }
        for ( int i = 0 ; i < capacity ; i++ )
        {
            if ( names[ i ] == null )
            {
                names[ i ] = name;
                sprites[ i ] = new Sprite2( name, img );
                return sprites[ i ];
            }
            if ( names[ i ].equals( name ) )
            {
                return sprites[ i ];
            }
        }
        return null;
    }
    
    
    
    private Sprite2[] sprites = null;
    private String[] names = null;
    private int capacity;
}
