package unnamed;

import java.util.Vector;

/**
 * A short-lived effect in the world (a hit, a splash, a swing): a sprite frame shown at a place or
 * on a person for a few ticks and then ended. The last argument of spawn is how many times it plays.
 */
public final class EffectSpawner
{
    public static Vector active = new Vector();
    private int frameId;
    private int posX;
    private int posY;
    private Actor anchor;
    private int ticksLeft;
    private int transform;

    public static EffectSpawner spawn(int frameId, Actor on, int repeats)
    {
        EffectSpawner effect = spawn(frameId, 0, 0, repeats, (byte) 1);
        effect.anchor = on;
        if (on != null){
            effect.posX = on.posX;
            effect.posY = on.posY - on.halfHeight;
        }
        return effect;
    }

    public static EffectSpawner spawn(int frameId, int x, int y, int repeats)
    {
        return spawn(frameId, x, y, repeats, (byte) 1);
    }

    public static EffectSpawner spawn(int frameId, int x, int y, int repeats, byte dir)
    {
        EffectSpawner effect = new EffectSpawner();
        effect.frameId = frameId;
        effect.posX = x;
        effect.posY = y;
        effect.ticksLeft = repeats * 8;
        effect.transform = dir < 0 ? 2 : 0;
        active.addElement(effect);
        return effect;
    }

    public static void updateAll()
    {
        for (int i = active.size() - 1; i >= 0; i--){
            EffectSpawner effect = (EffectSpawner) active.elementAt(i);
            if (effect.anchor != null){
                effect.posX = effect.anchor.posX;
                effect.posY = effect.anchor.posY - effect.anchor.halfHeight;
            }
            if (--effect.ticksLeft <= 0){
                active.removeElementAt(i);
            }
        }
    }

    public static void drawAll(ScaledGraphics g)
    {
        for (int i = 0; i < active.size(); i++){
            EffectSpawner effect = (EffectSpawner) active.elementAt(i);
            ImageDrawer.drawFrame(g, effect.frameId, effect.posX, effect.posY, effect.transform, 3);
        }
    }
}
