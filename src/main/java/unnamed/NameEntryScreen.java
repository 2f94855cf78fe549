/*
 * Lets the player pick a three-character name from a six-by-six grid of A to Z and 0 to 9, then
 * saves it to the ranking and switches to scene 1. draw both paints the screen and records which
 * character the grid index points at. update moves the index and appends that recorded character
 * or deletes the last one, so a draw must come before the update that confirms a choice. frame
 * runs from 0 to 3 and drives the blinking of the cursor slot and the selected cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NameEntryScreen implements Screen
{
    public NameEntryScreen()
    {
        frame = 0;
        charIndex = 0;
        cursor = 0;
        name = "";
    }
    
    
    public final void draw( Graphics g )
    {
        
        g.setColor( 0xFFFFFF );
        g.drawString("请输入您的名称：", 0, 0 , Graphics.TOP | Graphics.LEFT );
        // Three slots, right-aligned against x 240; the cursor slot changes colour when frame is
        // 3, which is one call in four.
        for ( int i = 0 ; i < 3 ; i++ )
        {
            if ( cursor == i && frame > 2 )
            {
                g.setColor(0x000000);
            }
            else
            {
                g.setColor( 0xFFFFFF );
            }
            if(name.length() <= i)
            {
                g.drawString("_", 240 - (FontConstants.sampleCharWidth * (3 - i)), 0 , Graphics.TOP | Graphics.LEFT );
                
            }
            else
            {
                g.drawString( name.substring(i, i+1), 240 - (FontConstants.sampleCharWidth * (3 - i)), 0 , Graphics.TOP | Graphics.LEFT );
            }
        }
        char currentChar = 'A';
        g.setColor( 0xFFFFFF );
        // Walks the 36 cells in order, A to Z and then 0 to 9, putting each at column i % 6 and
        // row i / 6: i 7 lands at x 45 and y 66.
        for ( int i = 0 ; i < 6*6 ; i++ )
        {
            if ( charIndex == i )
            {
                // The character under the cursor is stored for update to append.
                this.currentChar = currentChar;
            }
            if ( charIndex == i && frame > 2 )
            {
                g.setColor(0x00FFF);
             
            }
            else
            {
                g.setColor( 0xFFFFFF );
            }
            g.drawString( "" + currentChar, 5+240 * (i % 6) / 6, ( 0 + 20 + 280 * ( i / 6 ) / 6), Graphics.TOP | Graphics.LEFT );
            
            if(currentChar == 'Z'){
                currentChar = '0';
            }
            else
            {
                currentChar++;
            }
        }
        g.setColor(0x00FF00);
        g.drawString( "确认", 0 , 320 - FontConstants.fontHeight , Graphics.TOP | Graphics.LEFT );
        g.setColor(0x00FF00);
        g.drawString( "取消", 240 - ( FontConstants.sampleCharWidth * 2 ) , 320 - FontConstants.fontHeight , Graphics.TOP | Graphics.LEFT );
    }
    
    
    public final void update( GameScene p, GameCanvas c )
    {

        if ( frame < 3 )
        {
            frame++;
        }
        else
        {
            frame = 0;
        }
        
        // one row up
        if ( ( c.consumeKey( (byte) 11 ) ||  c.wasPressed( (byte) 2 ) ) )
        {
            charIndex = ( charIndex + 36 - 6 ) % 36;
        }
        // one row down
        else if ( ( c.consumeKey( (byte) 13 ) || c.wasPressed( (byte) 8 ) ) )
        {
            charIndex = ( charIndex + 6 ) % 36;
        }
        // next character
        else if ( ( c.consumeKey( (byte) 12 ) || c.wasPressed( (byte) 6 ) ) )
        {
            charIndex = ( charIndex + 1 ) % 36;
        }
        // previous character
        else if ( ( c.consumeKey( (byte) 10 ) || c.wasPressed( (byte) 4 ) ) )
        {
            charIndex = ( charIndex + 36 - 1 ) % 36;
        }
        // confirm the selected character
        else if ( ( c.consumeKey( (byte) 14 ) || c.consumeKey( (byte) 17 )  ))
        {
             // The third confirm saves the three-character name and leaves the screen, and cursor
             // stays at 2.
             name = name + currentChar;
          if(cursor < 2){
              cursor++;
          }
          else{
                  MenuScreen.saveRank(name);
                  c.showScene( 1 , true , true );
              }
        return;
         }
        // delete the last character
        else if ( c.consumeKey( (byte) 18 ) )
        {
            // Stepping back one slot cuts name to cursor characters: with name AB and cursor 2,
            // one delete leaves A and cursor 1.
            if(cursor > 0){
                cursor--;
                name = name.substring(0,cursor);
            }
        }
    }

private int frame;
    private int charIndex;
    private byte cursor;
    private char currentChar;
    private String name = null;
}
