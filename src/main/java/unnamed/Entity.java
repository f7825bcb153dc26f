package unnamed;

public final class Entity {
	
    public int index;
    public Creature sprite;
    public Actor screen;
    public NodeGroup frames;
    public boolean visible;

    public final int getDuration(){
        return frames.nodes[index].costFromStart;
    }
}
