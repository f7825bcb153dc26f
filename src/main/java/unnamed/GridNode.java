/*
 * Holds a grid cell's coordinates plus cost, estimate, flag and step values.
 */
package unnamed;

public final class GridNode {
	public int cellX, cellY, costFromStart, estimatedCost;
	public int flags, steps = 0;

	public GridNode() {
		cellX = 0;
		cellY = 0;
	}

	public GridNode(final int x, final int y) {
		this.cellX = x;
		this.cellY = y;
	}
}
