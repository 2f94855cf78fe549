/*
 * Loads a sprite description resource and draws it from an image. load checks the header and reads
 * three tables: tiles, which are rectangles of the image; frames, each a packed int array of tile
 * placements, collision boxes and points; and animations, which list frame indices with one
 * transform. paint draws the playing animation, moving it on one frame per call, or frame 0 when
 * none plays. The collision methods test the current frame's boxes, offset by x and y, against a
 * rectangle or another sprite's first box. The copy constructor shares the tables and image with
 * its source and copies position and playback state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2 {

    /**
     * Origin of the sprite; tile and box offsets are added to it.
     */
    public int    x;
    public int    y;
    public int    frame;
    /**
     * Transform bits ORed into each tile's own transform when drawing.
     */
    public byte   flip;
    public byte   anchor;

    /**
     * Per animation: [0] length, [1] frame count, [2] scale flag, [3] transform, then frame
     * indices from [4].
     */
    private short[][] animations = null;
    /**
     * Per frame: [0] total length, [1] tile count, [2] box count, [3] point count, [4] to [7] four
     * header values, then four values per tile placement (tile index, dx, dy, transform), four per
     * box (x, y, width, height) and two per point.
     */
    private int[][] frames = null;

    /**
     * Per tile: x, y, width and height of its region in image.
     */
    private short[][] tiles = null;

    public Image    image = null;
    /**
     * Index of the playing animation, or -1 when none plays.
     */
    public int animIndex;

    private int tileIndex;
    private int frameIndex;

    /**
     * Passes left to play; a negative value loops forever.
     */
    private int repeats;
    private String name = null;

    private int[] counts; // tile, frame and animation counts, then format version

    public Sprite2(String filename)
    {
        load("/"+filename+".sprite", "/"+filename+".png");
    }

    public Sprite2(String filename, Image img)
    {
        load("/"+filename+".sprite", null);
        this.image = img;
    }

    public Sprite2(Sprite2 s) {
        this.image = s.image;
        this.animations = s.animations;
        this.frames = s.frames;
        this.tiles = s.tiles;
        this.animIndex = s.animIndex;
        this.frameIndex = s.frameIndex;
        this.tileIndex = s.tileIndex;
        this.frame = s.frame;
        this.counts = s.counts;
        this.repeats = s.repeats;
        this.name = s.name;
        this.flip = s.flip;
        this.anchor = s.anchor;
        this.x = s.x;
        this.y = s.y;
    }

    public final int getTileWidth(int i){
        if(i<0 || i>=counts[0]) throw new IllegalArgumentException();
        return tiles[i][2];
    }

    public final int getTileHeight(int i){
        if(i<0 || i>=counts[0]) throw new IllegalArgumentException();
        return tiles[i][3];
    }

    public final int getWidth(){
        // Index 8 of a frame is the tile index of its first placement, so the size is that of the
        // current frame's first tile.
        return getTileWidth(frames[frameIndex][8]);
    }

    public final int getHeight(){
        return getTileHeight(frames[frameIndex][8]);
    }

    public final int getFrameCount(){
        if(animIndex==-1) return 0;
        return animations[animIndex][1];
    }

    public final int getAnimFrameCount(int anim){
        if(anim==-1 || anim>=counts[2]) return 0;
        return animations[anim][1];
    }

    public final void paintAt(Graphics g, int x, int y){
        this.x = x;
        this.y = y;
        this.paint(g);
    }

    public final void paint(Graphics g)
    {
       // With no animation the frame is reset to 0 on each call, so a stopped sprite shows its
       // first frame.
       if ( animIndex > -1)
           paintAnim(g);
       else
       {
           frameIndex = 0;
           paintFrame(g);
       }
    }

    public final void play(int anim, int loop) {
        // An index at or past the animation count, or a sprite without animations, stops playback
        // instead. loop 2 plays two passes, while 0 or 1 plays one, because paintAnim counts
        // repeats down only above 1.
        if (counts[2] != 0 && (counts[2] > anim)) {
            animIndex = anim;
        } else {
            animIndex = -1; // stop animation
        }
        frame = 0;
        repeats = loop;
    }

    public final boolean collidesCenter(int x2, int y2, int w2, int h2)
    {
        // A frame with no boxes never collides.
        if(frames[frameIndex][2]==0) return false;

        for (int i = 0; i < frames[frameIndex][2]; i++) {
            // Boxes start after the header and the tile placements, at 8 + tiles * 4.
            int x1 = frames[frameIndex][8 + frames[frameIndex][1]*4 + i*4] + x;
            int y1 = frames[frameIndex][8 + frames[frameIndex][1]*4 + i*4 + 1] + y;
            int w1 = frames[frameIndex][8 + frames[frameIndex][1]*4 + i*4 + 2];
            int h1 = frames[frameIndex][8 + frames[frameIndex][1]*4 + i*4 + 3];

            // True when a box's centre lies inside the rectangle, edges included: a box at x 10 of
            // width 8 has centre 14, which hits a rectangle at x 14 of width 0.
            if(y1 + (h1>>1) >= y2)
                if(y1 + (h1>>1) <= y2 + h2)
            if(x1 + (w1>>1) >= x2)
                if(x1 + (w1>>1) <= x2 + w2)
                    return true;
        }

        return false;
    }

    public final boolean collides(int x2, int y2, int w2, int h2)
    {
        if(frames[frameIndex][2]==0) return false;

        for(int i = 0; i < frames[frameIndex][2]; i++){
            int x1 = frames[frameIndex][8 + frames[frameIndex][1]*4 + i*4] + x;
            int y1 = frames[frameIndex][8 + frames[frameIndex][1]*4 + i*4 + 1] + y;
            int w1 = frames[frameIndex][8 + frames[frameIndex][1]*4 + i*4 + 2];
            int h1 = frames[frameIndex][8 + frames[frameIndex][1]*4 + i*4 + 3];

            // Inclusive overlap, so touching edges count: a box from 10 to 15 hits a rectangle
            // starting at 15.
            if ( (x1+w1 >= x2) && (x1 <= x2+w2) && (y1+h1 >= y2) && (y1 <= y2+h2))
                return true;
        }

        return false;
    }

    public final boolean collidesWith(Sprite2 spx2, byte type) {
        if(frames[frameIndex][2]==0) return false;

        // Only the first collision box of the other sprite's current frame is used.
        int x2 = spx2.frames[ spx2.frameIndex][8 + spx2.frames[ spx2.frameIndex][1]*4] +spx2.x;
        int y2 = spx2.frames[ spx2.frameIndex][8 + spx2.frames[ spx2.frameIndex][1]*4 + 1] +spx2.y;
        int w2 = spx2.frames[ spx2.frameIndex][8 + spx2.frames[ spx2.frameIndex][1]*4 + 2];
        int h2 = spx2.frames[ spx2.frameIndex][8 + spx2.frames[ spx2.frameIndex][1]*4 + 3];

        // Type 0 tests overlap, type 1 tests whether one of this sprite's box centres lies in the
        // other's box; any other type never collides.
        switch(type)
        {
            case 0:
                return collides(x2, y2, w2, h2);

            case 1:
                return collidesCenter(x2, y2, w2, h2);

            default:
               return false;
        }
    }

    private final void paintTile(Graphics g) {
        try {
            int index   =  frames[frameIndex][8 + tileIndex *4];

            int tx      =  frames[frameIndex][8 + tileIndex *4 + 1] + x;
            int ty      =  frames[frameIndex][8 + tileIndex *4 + 2] + y;
            int flip    =  this.flip | frames[frameIndex][8 + tileIndex *4 + 3];

            short tilex     =  tiles[index][0];
            short tiley     =  tiles[index][1];
            short tilew     =  tiles[index][2];
            short tileh     =  tiles[index][3];

            // cx and cy are the negated placement offsets; the cases below move the tile so the
            // animation's transform reflects or turns the whole frame about the origin, not just
            // each tile.
            int cx = x - tx;
            int cy = y - ty;

            if ( animIndex > -1 ) {
                switch(animations[animIndex][3])
                {
                    case 0x01:
                        ty = y - (tileh - cy);
                        break;

                    // Value 2 is the MIDP mirror transform and reflects x only: dx 4 with tile
                    // width 10 draws from x - 14 instead of x + 4.
                    case 0x02:
                        tx = x - (tilew - cx);
                        break;

                    case 0x03:
                        tx = x - (tilew - cx);
                        ty = y - (tileh - cy);
                        break;

                    // Values 4 to 7 swap the axes, so the y offset and tile height decide x, and
                    // the x offset and width decide y.
                    case 0x04:
                        tx = x - cy;
                        ty = y - cx;
                        break;

                    case 0x05:
                        tx = x - (tileh - cy);
                        ty = y - cx;
                        break;

                    case 0x06:
                        tx = x - cy;
                        ty = y - (tilew - cx);
                        break;

                    case 0x07:
                        tx = x - (tileh - cy);
                        ty = y - (tilew - cx);
                        break;

                    default:
                        break;
                }
            }
            // The transform drawn is the OR of the sprite flip, the tile transform and the
            // animation transform.
            g.drawRegion ( image, tilex, tiley, tilew, tileh,
                           flip | ( animIndex > -1 ? animations[animIndex][3] : 0 ), tx, ty, anchor);

        } catch (Exception e) {
            // A failing tile is reported and skipped, so paintFrame goes on with the rest of the
            // frame.
            System.out.println("名称 : " + name);
            System.out.println("帧序列 : " + frameIndex);
            System.out.println("tile索引 : " + frames[frameIndex][8 + tileIndex *4]);
            System.out.println("spx error in paintTile : " + e.toString());
        }
    }

    private final void paintFrame(Graphics g) {
        try {
            for (int i = 0; i < frames[frameIndex][1]; i++) {
                // paintTile reads tileIndex, so it must be set before each call.
                tileIndex = i;
                paintTile(g);
            }
        } catch (Exception e) {
            System.out.println("spx error in paintFrame : " + e.toString());
        }
    }

    private final void paintAnim(Graphics g)
    {
        // Only format 0x21 animations with scale flag 1 store frame indices in pairs, so the index
        // sits at 4 + frame * 2; all others store one per frame.
        if ( counts[3] == 0x21  && animations[animIndex][2] == 1 )
        {
            frameIndex = animations[animIndex][4 + frame * 2];
        }
        else
        {
            frameIndex = animations[animIndex][4 + frame];
        }
        paintFrame(g);

        // After the last frame, a repeat count above 1 is reduced and play restarts, a negative
        // count restarts endlessly, and otherwise playback stops, leaving the next paint on frame
        // 0.
        if (frame < animations[animIndex][1] - 1) {
            frame++;
        } else if (repeats > 1) {
            repeats--;
            frame = 0;
        } else if (repeats < 0) {
            frame = 0; // endless
        } else // done
        {
            animIndex = -1; // stop playing anim
        }
    }

    private final void load(String fileName, String imgName) {
        // The resource name is kept for error messages.
        this.name = fileName;
        this.tileIndex = 0;
        this.flip = 0;
        this.anchor = Graphics.TOP | Graphics.LEFT;
        this.counts = new int[4];   // SpriteX Counts

        // With no image name the caller must set image after load.
        if (imgName != null) {
            image = Sprite2.loadImage(imgName);
        }

        try {
            DataInputStream dis = null;
            InputStream is = getClass().getResourceAsStream(fileName);
            dis = new DataInputStream(is);

            // The resource must start with a fixed signature int, then a version byte kept in
            // counts[3] and a byte that must be 1.
            if(dis.readInt()!=0x53505258)
              throw new Exception("invalid SpriteX format\n");

            counts[3] = dis.readByte();

            if(dis.readByte()!=0x01)
              throw new Exception("is not for java\n");

            // Version 0x21 stores values as ints, 0x22 mostly as shorts; any other version or read
            // error is printed and caught, leaving the tables as far as reading got.
            switch ( counts[3] ) {
                case 0x21:
                    readV1(dis);
                    break;

                case 0x22:
                    readV2(dis);
                    break;

                default:
                    throw new Exception("version no matching\n");
            }

            dis.close();
            is.close();
        } catch (Exception e) {
            System.out.println(fileName + "'s spx error in init() : " + e.toString());
        }

        // Whether loading worked or not, the sprite starts on frame 0 with no animation.
        frameIndex = 0;
        animIndex = -1;
    }

    private final void readV1(DataInputStream dis) throws IOException{

                counts[0] = dis.readInt();  // Tiles count
                tiles = new short[ counts[0] ] [4];

                for ( int i = 0; i < counts[0]; i++ )
                {
                    // Values are read as ints and narrowed to short.
                    tiles [i] [0] = (short)dis.readInt(); // tileX
                    tiles [i] [1] = (short)dis.readInt(); // tileY
                    tiles [i] [2] = (short)dis.readInt(); // tileW
                    tiles [i] [3] = (short)dis.readInt(); // tileH
                }

                counts[1] = dis.readInt();  // Frames count
                frames = new int[ counts[1] ][ ];

                for (int i = 0; i < counts[1]; i++) {
                    int tiles = dis.readInt();
                    int boxes = dis.readInt();
                    int points = dis.readInt();

                    frames[i] = new int[ 8 + tiles*4 + boxes*4 + points*2];

                    frames[i][0] = (short)(8 + tiles*4 + boxes*4 + points*2);  // total length
                    frames[i] [1] = (short)tiles;
                    frames[i] [2] = (short)boxes;
                    frames[i] [3] = (short)points;

                    frames[i] [4] = (short)dis.readInt();
                    frames[i] [5] = (short)dis.readInt();
                    frames[i] [6] = (short)dis.readInt();
                    frames[i] [7] = (short)dis.readInt();

                    // tiles start at [8]
                    int j = 8;

                    for( int n = 0; n < tiles;  n++){
                        frames [ i ] [0 + j] = (short)dis.readInt();    // Index
                        frames [ i ] [1 + j] = (short)dis.readInt();    // DX
                        frames [ i ] [2 + j] = (short)dis.readInt();    // DY
                        frames [ i ] [3 + j] = (short)dis.readInt();    // Trans

                        j += 4;
                    }

                    // collision boxes follow the tiles
                    for( int n = 0; n < boxes;  n++){
                        frames [ i ] [0 + j] = (short)dis.readInt();    // X      box left off set
                        frames [ i ] [1 + j] = (short)dis.readInt();    // Y      box top off set
                        frames [ i ] [2 + j] = (short)dis.readInt();    // Width  box width
                        frames [ i ] [3 + j] = (short)dis.readInt();    // Height box height

                        j += 4;
                    }

                    // points follow the boxes
                    for( int n = 0; n < points;  n++){
                        frames [ i ] [0 + j] = (short)dis.readInt();    // x
                        frames [ i ] [1 + j] = (short)dis.readInt();    // y

                        j += 2;
                    }
                }

                counts[2] = dis.readInt();         // Anims count

                animations = new short [ counts[2] ][ ];

                for (int i = 0; i < counts[2]; i++) {

                    int frames = dis.readInt();     // frames count

                    byte scale = dis.readByte();

                    if(scale==1)
                      animations[i] = new short[ 4 + frames*2 ];
                    else
                      animations[i] = new short[ 4 + frames   ];

                    // Animation header values and frame indices are narrowed through byte, keeping
                    // only their low 8 bits.
                    animations[i][0] = (short)(byte)animations[i].length;

                    animations[i][1] = (short)(byte)frames;

                    animations[i][2] = (short)scale;

                    animations[i][3] = (short)(byte)dis.readInt(); // transform

                    int j = 4;

                    // With scale flag 1 each frame takes two values; paintAnim reads the first as
                    // the frame index.
                    if(scale==1){
                      for (int n = 0; n < frames; n++) {
                          animations[i][j]   = (short)(byte)dis.readInt();
                          animations[i][j+1] = (short)(byte)dis.readInt();

                          j += 2;
                      }
                    }else{
                      for (int n = 0; n < frames; n++) {
                          animations[i][j]   = (short)(byte)dis.readInt();

                          j += 1;
                      }
                    }
                }
    }

    private final void readV2(DataInputStream dis) throws IOException{

                counts[0] = dis.readInt();  // Tiles count
                tiles = new short[ counts[0] ] [4];

                for ( int i = 0; i < counts[0]; i++ )
                {
                    tiles [i] [0] = dis.readShort(); // tileX
                    tiles [i] [1] = dis.readShort(); // tileY
                    tiles [i] [2] = dis.readShort(); // tileW
                    tiles [i] [3] = dis.readShort(); // tileH
                }

                counts[1] = dis.readInt();  // Frames count
                frames = new int[ counts[1] ][ ];

                for (int i = 0; i < counts[1]; i++) {
                    int tiles = dis.readInt();
                    int boxes = dis.readInt();
                    int points = dis.readInt();

                    frames[i] = new int[ 8 + tiles*4 + boxes*4 + points*2];

                    frames[i][0] = (short)(8 + tiles*4 + boxes*4 + points*2);  // total length
                    frames[i] [1] = tiles;
                    frames[i] [2] = boxes;
                    frames[i] [3] = points;

                    frames[i] [4] = dis.readShort();
                    frames[i] [5] = dis.readShort();
                    frames[i] [6] = dis.readShort();
                    frames[i] [7] = dis.readShort();

                    // tiles start at [8]
                    int j = 8;

                    for( int n = 0; n < tiles;  n++){
                        frames [ i ] [0 + j] = dis.readShort();    // Index
                        frames [ i ] [1 + j] = dis.readShort();    // DX
                        frames [ i ] [2 + j] = dis.readShort();    // DY
                        frames [ i ] [3 + j] = dis.readShort();    // Trans

                        j += 4;
                    }

                    // collision boxes follow the tiles
                    for( int n = 0; n < boxes;  n++){
                        frames [ i ] [0 + j] = dis.readShort();    // X      box left off set
                        frames [ i ] [1 + j] = dis.readShort();    // Y      box top off set
                        frames [ i ] [2 + j] = dis.readShort();    // Width  box width
                        frames [ i ] [3 + j] = dis.readShort();    // Height box height

                        j += 4;
                    }

                    // points follow the boxes
                    for( int n = 0; n < points;  n++){
                        frames [ i ] [0 + j] = dis.readShort();    // x
                        frames [ i ] [1 + j] = dis.readShort();    // y

                        j += 2;
                    }
                }

                counts[2] = dis.readInt();         // Anims count

                animations = new short [ counts[2] ][ ];

                for (int i = 0; i < counts[2]; i++) {

                    int frames = dis.readInt();     // frames count

                    // Here the scale flag is an int and each frame always has a single entry.
                    int scale  = dis.readInt();

                    animations[i] = new short[ 4 + frames   ];

                    animations[i][0] = (short)(byte)(4 + frames);

                    animations[i][1] = (short)(byte)frames;

                    animations[i][2] = (short)scale;

                    animations[i][3] = (short)dis.readByte(); // transform

                    int j = 4;

                      for (int n = 0; n < frames; n++) {
                          animations[i][j] = dis.readShort();

                          j += 1;
                      }

                }
    }

    /**
     * Returns null after printing the path when the image cannot be read.
     */
    public static final Image loadImage(String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch (java.io.IOException ex)
        {
            System.out.println("newImage error,path is " + path + " and " + ex.toString());
        }
        return image;
    }

}
