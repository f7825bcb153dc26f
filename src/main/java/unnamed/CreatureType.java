package unnamed;

import javax.microedition.lcdui.Image;

/** What all creatures of one type share: how they move and attack, and their sprites. */
public final class CreatureType
{
    public int id;
    public byte moveType;
    public int range;
    public byte speed;
    public int baseProgress;
    public Image[] images;
    public int[] moveFrames;
    public int[][] attackFrames;
    public Animation[] animations;
    public Rect[] regions;

    public CreatureType(int id, byte moveType, int range, byte speed, int baseProgress)
    {
        this.id = id;
        this.moveType = moveType;
        this.range = range;
        this.speed = speed;
        this.baseProgress = baseProgress;
    }

    // The server's answer to a sprite request: one image per frame, as bytes
    public final void setImages(byte[][] data)
    {
        Image[] loaded = new Image[data.length];
        for (int i = 0; i < data.length; i++){
            try{
                loaded[i] = Image.createImage(data[i], 0, data[i].length);
            } catch(Exception e){
                loaded[i] = Image.createImage(24, 24);
            }
        }
        this.images = loaded;
    }
}
