package unnamed;

import java.util.Vector;

/**
 * A shot fired by a creature: a missile in the world that flies to its target; the attack's damage
 * is dealt when the missile has ended.
 */
public final class ProjectileLauncher
{
    public static Vector shots = new Vector();
    private Missile missile;
    private Actor target;
    private boolean mobile;
    private int typeId;
    private int damageMin;
    private int damageMax;

    public static void launch(int x, int y, boolean mobile, byte badgeType, int typeId, int damageMin, int damageMax, Actor target)
    {
        ProjectileLauncher shot = new ProjectileLauncher();
        shot.missile = new Missile(x, y, target);
        shot.target = target;
        shot.mobile = mobile;
        shot.typeId = typeId;
        shot.damageMin = damageMin;
        shot.damageMax = damageMax;
        Battlefield.missiles.addElement(shot.missile);
        shots.addElement(shot);
    }

    // A place that is not a person has nothing for a missile to follow: it is struck at once
    public static void launch(int x, int y, Target target)
    {
        EffectSpawner.spawn(59, target.posX, target.posY, 1);
        target.struck = true;
    }

    public static void update()
    {
        for (int i = shots.size() - 1; i >= 0; i--){
            ProjectileLauncher shot = (ProjectileLauncher) shots.elementAt(i);
            if (!Battlefield.missiles.contains(shot.missile)){
                shots.removeElementAt(i);
                if (shot.target != null){
                    shot.target.receiveAttack(shot.damageMin, shot.damageMax, shot.mobile, shot.typeId);
                }
            }
        }
    }
}
