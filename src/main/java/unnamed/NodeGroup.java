package unnamed;

// A run of grid nodes (a path); Entity reads the cost of its current node.
public final class NodeGroup
{

    public GridNode[] nodes;
}
