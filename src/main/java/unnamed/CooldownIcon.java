/*
 * Draws an icon with its owner's frame centred at (x, y), covered by a grey square that shrinks
 * until duration milliseconds after startTime have passed.
 */
package unnamed;

public final class CooldownIcon {
	public int duration, counter, row, width, cellIndex, colorIndex, cellCount;
	public LevelItem owner;
	public short slotIndex;
	public boolean flashing = false;
	public long startTime;
	public Attribute[] frames;

	public final void drawCooldown(int x, int y, ScaledGraphics g) {
		ImageDrawer.drawFrame(g, owner.range, x, y, 0, Resources.centerAnchor);
		final long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed < duration) {
			g.setColor(0x333333);
			// While flashing, ticks 3 to 5 of every 6 use the lighter grey, so the overlay blinks.
			if (flashing && Game.tickCount % 6 > 2) {
				g.setColor(0x444444);
			}
			// the shaded overlay shrinks from the top as the cooldown elapses
			final int fillHeight = (int) (18L * elapsed / duration);
			g.fillRect(x - 9, y - 9 + fillHeight, 18, 18 - fillHeight);
		} else {
			flashing = false;
		}
	}

	public final boolean isCoolingDown() {
		return System.currentTimeMillis() - startTime < duration;
	}
}
