/*
 * Links a creature and actor to a path position; getDuration returns that node's costFromStart.
 */
package unnamed;

public final class Entity {
	
    public int index;
    public Creature creature;
    public Actor actor;
    public NodeGroup path;
    public boolean visible;

    public final int getDuration(){
        return path.nodes[index].costFromStart;
    }
}
