/*
 * Simulates and draws one creature on the battlefield as a per-tick state machine, with per-type
 * data (images, movement kind, speed, range, frame sequences) shared through the static
 * creatureTypes table indexed by type. The constructor copies the spawn data and, if the type's
 * images are still null, sends a one-byte request for them and marks the entry with an empty
 * array. update() runs one tick of the state switch (0 inactive, 1 knocked away or fading, 2
 * resting, 3 attacking then returning, 4 landed, 5 moving, 6 dropping to base, 7 hit recoil).
 * setTarget and setPlaceTarget put a creature into state 3, beginExit moves it toward state 1, and
 * draw() renders sprite, bar and overlays once isVisible() agrees.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Several int fields change meaning with the state, so any new state must reset hoverTime, hoverX
 * and bounceCooldown on entry, as the existing transitions do.
 */
public final class Creature
{
	/**
	 * Must be filled before any creature is built, because the constructor and every method index
	 * creatureTypes[type] without a bounds check.
	 */
	public static CreatureType[] creatureTypes;
	public int progress;
	public int maxProgress;
	public int posX;
	public int posY;
	/**
	 * Index into the type's images for non-mobile creatures, or into its animations for mobile
	 * ones; update and isVisible refuse to run or draw a non-mobile creature whose frame has no
	 * loaded image.
	 */
	private int frame;
	/**
	 * Horizontal facing and step sign, kept at 1 or -1; it also picks the mirrored drawing path in
	 * draw.
	 */
	public int dirX = 1;
	/**
	 * Vertical step sign for the flying move types 4 and 5, flipped at the edges of the vertical
	 * band around baseY.
	 */
	private int dirY = 1;
	/**
	 * Values 0 to 7 are handled by update; 0 keeps the creature out of both update and drawing.
	 */
	public int state;
	/**
	 * Vertical speed in states 1 and 6, a rest counter in states 2 and 4, and a phase flag (0
	 * approaching, 1 returning) in state 3.
	 */
	private int hoverTime;
	/**
	 * Horizontal speed in state 1 and a count of attack ticks in state 3; setTarget and
	 * setPlaceTarget reset it to 0.
	 */
	private int hoverX;
	/**
	 * Ticks left during which the ground is not tested after a bounce, so one ground tile cannot
	 * bounce the creature again on the next tick.
	 */
	private int bounceCooldown;
	/**
	 * Spawn point; patrol range, attack range and the return path in state 3 are all measured from
	 * it.
	 */
	public int baseX;
	public int baseY;
	/**
	 * Cached sprite size, 0 until draw first measures it from images[0]; mobile creatures are
	 * always set to 40 by 40.
	 */
	public int spriteW;
	public int spriteH;
	/**
	 * Recoil ticks left in state 7; the other active states reset it to 0.
	 */
	public int pause;
	public byte number;
	public boolean hasHighlight;
	public boolean isTracking;
	public boolean hasMark;
	public boolean isLocked;
	public boolean hasTimer;
	private Vector pendingJobs = new Vector();
	public int type;
	private Actor targetUnit;
	private Target targetObj;
	public int damageMin;
	public int damageMax;
	public int level;
	/**
	 * 0 when the target is targetUnit (setTarget), 1 when it is targetObj (setPlaceTarget).
	 */
	private int targetKind;
	public byte badgeType;
	public byte subType;
	/**
	 * Chooses the part-based path: animations, regions, moveFrames and attackFrames instead of one
	 * image per frame.
	 */
	private boolean mobile;
	/**
	 * Set by beginExit; for types 98 and 99, update and draw measure the fade against it.
	 */
	private long exitTime;
	/**
	 * Position inside moveFrames in state 5 or inside attackFrames in state 3; it wraps before
	 * being used as an index.
	 */
	private int sequenceIndex;
	/**
	 * True while a hit owed to targetUnit has not been delivered; update delivers it at the start
	 * of a tick if the state is no longer 3.
	 */
	public boolean attackPending;
	/**
	 * Its facing sets the knock direction in states 1 and 7; state 7 clears it when recoil ends.
	 */
	public Actor attacker;
	public boolean killed;
	/**
	 * While non-null, update pulls this creature a quarter of the gap toward the partner each
	 * tick.
	 */
	private Creature partner;
	
	public Creature(final byte number, final boolean hasHighlight, final boolean isTracking, final boolean hasMark, final boolean isLocked, final boolean hasTimer, final int type, final int level, final int progress, final byte subType, final int maxProgress, final short posX, final short posY, final byte state, final byte badgeType, final boolean mobile) {
		this.exitTime = 0L;
		this.sequenceIndex = 0;
		this.attackPending = true;
		this.killed = false;
		this.hasHighlight = hasHighlight;
		this.isTracking = isTracking;
		this.hasMark = hasMark;
		this.isLocked = isLocked;
		this.hasTimer = hasTimer;
		this.level = level;
		this.number = number;
		this.type = type;
		this.progress = progress;
		this.subType = subType;
		this.posX = posX;
		this.baseX = posX;
		this.posY = posY;
		this.baseY = posY;
		this.state = state;
		this.maxProgress = maxProgress;
		this.badgeType = badgeType;
		this.mobile = mobile;
		// The empty array marks the request as sent, so later creatures of the same type send no
		// second request; for non-mobile creatures it also makes update and isVisible stop at the
		// frame-length check until images are loaded.
		if (creatureTypes[type].images == null) {
			// request the missing sprites for this creature type
			creatureTypes[type].images = new Image[0];
			final Dispatcher dispatcher = Dispatcher.getInstance();
            PacketBuffer writeStream = null;
            try
            {
                // The packet carries only the type, written as a single byte.
                writeStream = Dispatcher.newBytePacket((byte) -108);
                writeStream.dataOut.writeByte(type);
                dispatcher.connection.enqueue(writeStream);
            } catch (final Exception e) {
                // On a send failure the mark is taken back, so the next creature of this type
                // requests the sprites again.
                creatureTypes[type].images = null;
                return;
            } finally {
                // Runs even after the early return, and also when newBytePacket threw and writeStream
                // is still null.
                if (writeStream != null) {
                    writeStream.close();
                }
            }
		}
	}
	
	/**
	 * Runs one tick. Each guard returns before any state changes, so a creature whose type entry,
	 * images or current frame is missing stays frozen until they load.
	 */
	public final void update() {
		if (Creature.creatureTypes[this.type] == null) {
			return;
		}
		if (Creature.creatureTypes[this.type].images == null) {
			return;
		}
		if (!this.mobile && this.frame >= Creature.creatureTypes[this.type].images.length) {
			return;
		}
		if (!this.mobile && Creature.creatureTypes[this.type].images[this.frame] == null) {
			return;
		}
		if (this.state == 0) {
			return;
		}
		if (this.pendingJobs == null && Creature.creatureTypes[this.type].range != 0) {
			return;
		}
		// an attack that was still pending when the attack state was left
		if (this.state != 3 && this.attackPending) {
			// Only an Actor target receives the late hit, and targetUnit is cleared so a later
			// tick cannot deliver it again.
			if (this.targetUnit != null) {
				this.targetUnit.receiveAttack(this.damageMin, this.damageMax, this.mobile, this.getType().id);
				this.targetUnit = null;
			}
			this.attackPending = false;
		}
		switch (this.state) {
			case 1: {
				this.hasHighlight = false;
				this.isTracking = false;
				this.hasMark = false;
				this.isLocked = false;
				this.hasTimer = false;
				// Types 98 and 99 do not fall; they stay in state 1 for 1200 ms after exitTime,
				// the span of the three 400 ms steps that draw uses to shrink them, then go to 0.
				if (this.type == 98 || this.type == 99) {
					if (System.currentTimeMillis() - this.exitTime > 1200L) {
						this.state = 0;
					}
					break;
				}
				// thrown away: fall, slow down sideways and bounce off the ground
				++this.hoverTime;
				// hoverTime acts as a vertical speed that grows by 1 each tick, giving a
				// parabola: starting at -5 the creature rises 4, 3, 2, 1 and then falls faster.
				this.posY += this.hoverTime;
				// Every other tick the sideways speed shrinks by 1 toward 1 or -1 but never
				// reaches 0; a start of 8 drops to 1 after 14 ticks, so the creature keeps
				// drifting the same way.
				if (Game.tickCount % 2 == 0) {
					if (this.hoverX > 1) {
						--this.hoverX;
					}
					else if (this.hoverX < -1) {
						++this.hoverX;
					}
				}
				this.posX += this.hoverX;
				// Frame 10 for mobile and 2 otherwise, the same hit frame state 7 uses for most
				// types.
				this.frame = this.mobile ? 10 : 2;
				// Battlefield bounds are multiplied by 24 before being compared with pixel
				// positions. Restoring baseProgress lets the same object be shown again after the
				// reset to state 0.
				if (this.posY > Battlefield.maxY * 24 || this.posX < Battlefield.minX * 24 || this.posX > Battlefield.maxX * 24) {
					// left the map: reset to the spawn state
					this.hoverTime = 0;
					this.hoverX = 0;
					this.posY = 0;
					this.posX = 0;
					this.progress = this.getType().baseProgress;
					this.state = 0;
					this.frame = 0;
					this.pause = 0;
					return;
				}
				// Bit 0x2 of the tile under the creature reverses the vertical speed, capped at 4
				// upward: falling at 7 gives -4, falling at 3 gives -3.
				if (this.bounceCooldown == 0 && (TileMap2.flagAtPixel(this.posX, this.posY) & 0x2) == 0x2) {
					this.hoverTime = (this.hoverTime > 4) ? -4 : (-this.hoverTime);
					this.bounceCooldown = 16;
				}
				if (this.bounceCooldown > 0) {
					--this.bounceCooldown;
				}
				break;
			}
			// Resting: hoverTime counts up and the creature moves on to state 5 when it passes a
			// threshold that depends on number.
			case 2: {
				this.pause = 0;
				switch (Creature.creatureTypes[this.type].moveType) {
					case 0:
					case 1:
					case 2:
					case 3: {
						this.frame = 0;
						// Ground types rest 11 to 20 ticks depending on number before moving
						// again; for example number 17 waits until hoverTime passes 17.
						if (++this.hoverTime > 10 + this.number % 10) {
							this.state = 5;
						}
						if (this.mobile) {
							// tickCount % 101 is 0 or 1 on two ticks out of every 101, so mobile
							// ground types show frame 1 only briefly.
							this.frame = (Game.tickCount % 101 > 1) ? 0 : 1;
						}
						break;
					}
					case 4:
					case 5: {
						this.frame = (Game.tickCount % 4 > 1) ? 0 : 1;
						// Flying types rest number % 3 + 1 ticks; number 5 must pass 2, so it
						// rests 3 ticks.
						if (++this.hoverTime > this.number % 3) {
							this.state = 5;
						}
						break;
					}
				}
				break;
			}
			case 3: {
				// Two ticks on frame 1, then two on frame 0, or on frame 3 for moveType 5.
				this.frame = (Game.tickCount % 4 > 1) ? ((Creature.creatureTypes[this.type].moveType == 5) ? 3 : 0) : 1;
				// hoverTime 0 means still approaching and attacking; 1 means the attack is
				// finished and the creature goes home.
				if (this.hoverTime == 0) {
					int x = 0;
					int y = 0;
					// targetKind 0 targets an Actor and 1 a Target. Any other value leaves x and y
					// at 0.
					if (this.targetKind == 0) {
						x = this.targetUnit.posX;
						y = this.targetUnit.posY;
					}
					else if (this.targetKind == 1) {
						x = this.targetObj.posX;
						y = this.targetObj.posY;
					}
					// Close to the target horizontally, or a type that never moves, shows the
					// strike frame: 0 if the type has exactly three images, else 3. Mobile types
					// use a wider 48 px window.
					if (MathUtil.abs(x - this.posX) < 24 || MathUtil.abs(x - this.posX) < 5 || Creature.creatureTypes[this.type].moveType == 0) {
						this.frame = (Creature.creatureTypes[this.type].images.length == 3) ? 0 : 3;
					}
					if (this.mobile && (MathUtil.abs(x - this.posX) < 48 || MathUtil.abs(x - this.posX) < 10 || Creature.creatureTypes[this.type].moveType == 0)) {
						this.frame = (Creature.creatureTypes[this.type].images.length == 3) ? 0 : 3;
					}
					// For mobile creatures the attack sequence overrides the frame chosen above.
					if (this.mobile) {
						++this.sequenceIndex;
						// The test uses or, so being within 48 px horizontally or within 10 px
						// vertically is enough for the near sequence.
						if (MathUtil.abs(x - this.posX) < 48 || MathUtil.abs(y - this.posY) < 10) {
							// attackFrames[0] is the near sequence and [1] the far one; sequenceIndex
							// wraps at the length of the sequence it is currently indexing.
							if (this.sequenceIndex >= Creature.creatureTypes[this.type].attackFrames[0].length) {
								this.sequenceIndex = 0;
							}
							this.frame = Creature.creatureTypes[this.type].attackFrames[0][this.sequenceIndex];
						}
						else {
							if (this.sequenceIndex >= Creature.creatureTypes[this.type].attackFrames[1].length) {
								this.sequenceIndex = 0;
							}
							this.frame = Creature.creatureTypes[this.type].attackFrames[1][this.sequenceIndex];
						}
					}
					// Reaching frame 3 ends the approach, and because hoverTime becomes 1 the
					// strike test below fires this same tick.
					if (this.frame == 3) {
						this.hoverTime = 1;
					}
					// Closes a third of the horizontal gap each tick: 90 px away moves 30, then
					// 20, then 13; integer division stops at 0 once the gap is under 3 px.
					if (Creature.creatureTypes[this.type].moveType != 0 && !this.isTracking && !this.isLocked && !this.hasTimer) {
						this.posX += (x - this.posX) / 3;
					}
					// Moving farther than range from baseX on either side ends the attack and
					// sends the creature home.
					if (this.posX > this.baseX + Creature.creatureTypes[this.type].range) {
						this.hoverTime = 1;
					}
					if (this.posX < this.baseX - Creature.creatureTypes[this.type].range) {
						this.hoverTime = 1;
					}
					// Flying types close the vertical gap by a twentieth per tick, so a 40 px gap
					// moves 2 px at first.
					if ((Creature.creatureTypes[this.type].moveType == 4 || Creature.creatureTypes[this.type].moveType == 5) && !this.isTracking) {
						this.posY += (y - this.posY) / 20;
					}
					++this.hoverX;
					// Strikes when close enough or when 12 attack ticks have passed (hoverX), so
					// a target that cannot be reached still gets a ranged shot.
					if ((this.mobile && MathUtil.abs(x - this.posX) < 48 && MathUtil.abs(y - this.posY) < 15)
							|| (MathUtil.abs(x - this.posX) < 12 && MathUtil.abs(y - this.posY) < 12)
							|| this.hoverX > 12 || this.hoverTime == 1) {
						this.hoverTime = 1;
						// For an Actor target, damage is applied here and per-type effects, keyed
						// by getType().id, are spawned at the creature or the target.
						if (this.targetKind == 0) {
							// Close combat for mobile creatures within 48 by 15 px.
							if (this.mobile && MathUtil.abs(x - this.posX) < 48 && MathUtil.abs(y - this.posY) < 15) {
								// close combat
								this.targetUnit.receiveAttack(this.damageMin, this.damageMax, this.mobile, this.getType().id);
								this.attackPending = false;
								if (this.getType().id == 114) {
									EffectSpawner.spawn(79, this.targetUnit, 3);
								}
								else if (this.getType().id == 115) {
									// The battlefield flash is only set when the target is the
									// Actor returned by Actor.getInstance().
									if (this.targetUnit == Actor.getInstance()) {
										Battlefield.hitFlash = 1;
									}
									Battlefield.hitFlashTime = 0;
									EffectSpawner.spawn(81, this.targetUnit.posX, this.baseY + TileMap2.groundOffset, 2);
									EffectSpawner.spawn(81, this.targetUnit.posX - 40, this.baseY + TileMap2.groundOffset, 2);
									EffectSpawner.spawn(81, this.targetUnit.posX + 40, this.baseY + TileMap2.groundOffset, 2);
								}
								else if (this.getType().id == 116) {
									if (this.targetUnit == Actor.getInstance()) {
										Battlefield.hitFlash = 1;
										Battlefield.hitFlashTime = 0;
									}
									if (this.targetUnit.posX > this.posX) {
										EffectSpawner.spawn(86, this.posX, this.posY - this.spriteH / 2 + 5, 1);
									}
									else {
										EffectSpawner.spawn(88, this.posX, this.posY - this.spriteH / 2 + 5, 1);
									}
									EffectSpawner.spawn(87, this.targetUnit.posX, this.targetUnit.posY - this.targetUnit.height / 2, 2);
									EffectSpawner.spawn(87, this.targetUnit.posX - 40, this.targetUnit.posY - this.targetUnit.height / 2, 2);
									EffectSpawner.spawn(87, this.targetUnit.posX + 40, this.targetUnit.posY - this.targetUnit.height / 2, 2);
								}
								else if (this.getType().id == 138) {
									if (this.targetUnit.posX > this.posX) {
										// The effect starts half a sprite width toward the target;
										// the left-hand call passes an extra (byte) -1.
										EffectSpawner.spawn(89, this.posX + this.spriteW / 2, this.posY - this.spriteH / 2 - 5, 1);
									}
									else {
										EffectSpawner.spawn(89, this.posX - this.spriteW / 2, this.posY - this.spriteH / 2 - 5, 1, (byte) -1);
									}
									EffectSpawner.spawn(90, this.targetUnit, 2);
								}
								else if (this.getType().id == 139) {
									if (this.targetUnit == Actor.getInstance()) {
										Battlefield.hitFlash = 1;
										Battlefield.hitFlashTime = 0;
									}
									EffectSpawner.spawn(91, this.targetUnit, 2);
								}
								else if (this.getType().id == 140 || this.getType().id == 161) {
									if (this.targetUnit == Actor.getInstance()) {
										Battlefield.hitFlash = 1;
										Battlefield.hitFlashTime = 0;
									}
									EffectSpawner.spawn(112, this.targetUnit, 2);
									EffectSpawner.spawn(109, this.targetUnit.posX - 40, this.targetUnit.posY - 40, 1);
									EffectSpawner.spawn(109, this.targetUnit.posX + 40, this.targetUnit.posY - 40, 1);
									EffectSpawner.spawn(109, this.targetUnit.posX - 20, this.targetUnit.posY, 2);
									EffectSpawner.spawn(109, this.targetUnit.posX + 20, this.targetUnit.posY, 2);
								}
								else if (this.getType().id == 141 || this.getType().id == 162) {
									if (this.targetUnit.posX > this.posX) {
										EffectSpawner.spawn(108, this.posX + this.spriteW / 2, this.posY, 1);
									}
									else {
										EffectSpawner.spawn(108, this.posX - this.spriteW / 2, this.posY, 1, (byte) -1);
									}
									EffectSpawner.spawn(122, this.posX, this.posY, 1, (byte) this.dirX);
									EffectSpawner.spawn(91, this.targetUnit, 1);
								}
								else if (this.getType().id == 144 || this.getType().id == 163) {
									if (this.targetUnit == Actor.getInstance()) {
										Battlefield.hitFlash = 1;
										Battlefield.hitFlashTime = 0;
									}
									EffectSpawner.spawn(112, this.targetUnit, 2);
									EffectSpawner.spawn(109, this.targetUnit.posX - 40, this.targetUnit.posY - 40, 1);
									EffectSpawner.spawn(109, this.targetUnit.posX + 40, this.targetUnit.posY - 40, 1);
									EffectSpawner.spawn(109, this.targetUnit.posX - 20, this.targetUnit.posY, 2);
									EffectSpawner.spawn(109, this.targetUnit.posX + 20, this.targetUnit.posY, 2);
								}
								else if (this.getType().id == 160) {
									if (this.targetUnit.posX > this.posX) {
										EffectSpawner.spawn(123, this.posX + this.spriteW / 2, this.posY - 5, 1);
									}
									else {
										EffectSpawner.spawn(123, this.posX - this.spriteW / 2, this.posY - 5, 1, (byte) -1);
									}
									EffectSpawner.spawn(91, this.targetUnit, 1);
								}
								else if (this.getType().id == 164 || this.getType().id == 165) {
									if (this.targetUnit.posX > this.posX) {
										EffectSpawner.spawn(125, this.posX + this.spriteW / 2, this.posY, 1);
									}
									else {
										EffectSpawner.spawn(125, this.posX - this.spriteW / 2, this.posY, 1, (byte) -1);
									}
									EffectSpawner.spawn(90, this.targetUnit, 1);
								}
							}
							else {
								// A direct hit within 24 by 15 px; otherwise non-mobile creatures
								// launch a projectile and mobile ones act by type id, either
								// launching a projectile or spawning an effect and applying damage
								// at once.
								if (MathUtil.abs(x - this.posX) < 24 && MathUtil.abs(y - this.posY) < 15) {
									this.targetUnit.receiveAttack(this.damageMin, this.damageMax, this.mobile, this.getType().id);
								}
								else if (!this.mobile) {
									// The damage range and the target are handed to
									// ProjectileLauncher.launch instead of being applied here.
									ProjectileLauncher.launch(this.posX - 5, this.posY + this.dirX * 10, this.mobile, this.badgeType, this.getType().id, this.damageMin, this.damageMax, this.targetUnit);
								}
								else if (this.getType().id == 114 || this.getType().id == 115) {
									ProjectileLauncher.launch(this.posX + (this.dirX - 1) * 15, this.posY - 20, this.mobile, this.badgeType, this.getType().id, this.damageMin, this.damageMax, this.targetUnit);
								}
								else if (this.getType().id == 116) {
									EffectSpawner.spawn(84, this.targetUnit, 2);
									this.attackPending = false;
									this.targetUnit.receiveAttack(this.damageMin, this.damageMax, this.mobile, this.getType().id);
								}
								else if (this.getType().id == 138) {
									if (this.targetUnit == Actor.getInstance()) {
										Battlefield.hitFlash = 1;
										Battlefield.hitFlashTime = 0;
									}
									EffectSpawner.spawn(83, this.targetUnit, 2);
									this.attackPending = false;
									this.targetUnit.receiveAttack(this.damageMin, this.damageMax, this.mobile, this.getType().id);
								}
								else if (this.getType().id == 139) {
									ProjectileLauncher.launch(this.posX + (this.dirX - 1) * 30, this.posY - 30, this.mobile, this.badgeType, this.getType().id, this.damageMin, this.damageMax, this.targetUnit);
								}
								else if (this.getType().id == 140 || this.getType().id == 161) {
									if (this.targetUnit == Actor.getInstance()) {
										Battlefield.hitFlash = 1;
										Battlefield.hitFlashTime = 0;
									}
									EffectSpawner.spawn(110, this.targetUnit, 2);
									EffectSpawner.spawn(104, this.targetUnit.posX - 20, this.targetUnit.posY, 2);
									EffectSpawner.spawn(104, this.targetUnit.posX + 20, this.targetUnit.posY, 2);
									this.attackPending = false;
									this.targetUnit.receiveAttack(this.damageMin, this.damageMax, this.mobile, this.getType().id);
								}
								else if (this.getType().id == 141 || this.getType().id == 162) {
									if (this.targetUnit == Actor.getInstance()) {
										Battlefield.hitFlash = 1;
										Battlefield.hitFlashTime = 0;
									}
									EffectSpawner.spawn(121, this.targetUnit, 1);
									this.attackPending = false;
									this.targetUnit.receiveAttack(this.damageMin, this.damageMax, this.mobile, this.getType().id);
								}
								else if (this.getType().id == 144 || this.getType().id == 163) {
									ProjectileLauncher.launch(this.posX + (this.dirX - 1) * 15, this.posY - 20, this.mobile, this.badgeType, this.getType().id, this.damageMin, this.damageMax, this.targetUnit);
								}
								else if (this.getType().id == 160) {
									EffectSpawner.spawn(124, this.targetUnit, 2);
									this.attackPending = false;
									this.targetUnit.receiveAttack(this.damageMin, this.damageMax, this.mobile, this.getType().id);
								}
								else if (this.getType().id == 164 || this.getType().id == 165) {
									EffectSpawner.spawn(126, this.targetUnit, 1);
									this.attackPending = false;
									this.targetUnit.receiveAttack(this.damageMin, this.damageMax, this.mobile, this.getType().id);
								}
								// Cleared after every branch, so the late-hit check at the top of
								// update does not strike a second time.
								this.attackPending = false;
							}
						}
						else if (this.targetKind == 1) {
							// A Target is marked struck when within 24 by 15 px, and otherwise
							// receives a projectile; mobile ones launch from 20 px higher.
							if (MathUtil.abs(x - this.posX) < 24 && MathUtil.abs(y - this.posY) < 15) {
								this.targetObj.struck = true;
							}
							else if (this.mobile) {
								ProjectileLauncher.launch(this.posX - 5, this.posY + this.dirX * 10 - 20, this.targetObj);
							}
							else {
								ProjectileLauncher.launch(this.posX - 5, this.posY + this.dirX * 10, this.targetObj);
							}
							this.attackPending = false;
						}
					}
					// The creature faces the target after every approach tick.
					this.dirX = (this.posX < x) ? 1 : -1;
					break;
				}
				// Returns a quarter of the distance per tick: 100 px away moves 25, then 18, then
				// 14. Within 5 px on both axes it rests in state 2; stationary or flagged
				// creatures are not moved and finish only if already that close.
				if (this.hoverTime == 1) {
					// return to the spawn point
					if (Creature.creatureTypes[this.type].moveType != 0 && !this.isTracking && !this.isLocked && !this.hasTimer) {
						this.posX += (this.baseX - this.posX) / 4;
						this.posY += (this.baseY - this.posY) / 4;
					}
					if (MathUtil.abs(this.baseX - this.posX) < 5 && MathUtil.abs(this.baseY - this.posY) < 5) {
						this.state = 2;
						this.hoverTime = 0;
						this.hoverX = 0;
					}
				}
				break;
			}
			// Landed, reached from moveType 5 in state 5; rests 41 to 45 ticks (number 12 waits
			// until hoverTime passes 42), then is moved up 2 px and flies on.
			case 4: {
				this.pause = 0;
				this.frame = 0;
				if (++this.hoverTime > 40 + this.number % 5) {
					this.posY -= 2;
					this.state = 5;
					this.hoverTime = 0;
				}
				break;
			}
			case 5: {
				try {
					// Advances the walk sequence every 4 ticks and wraps at its end; a type
					// without moveFrames throws and the catch leaves sequenceIndex unchanged.
					if (Game.tickCount % 4 == 0 && this.mobile) {
						++this.sequenceIndex;
						if (this.sequenceIndex > Creature.creatureTypes[this.type].moveFrames.length - 1) {
							this.sequenceIndex = 0;
						}
					}
				}
				catch (final Exception e) {
					// no walk animation for this type
				}
				this.pause = 0;
				try {
					// A creature flagged killed while moving is knocked away at once: upward speed
					// -5 and a sideways speed of attacker.facing times 8.
					if (this.killed) {
						this.state = 1;
						this.hoverX = this.attacker.facing << 3;
						this.hoverTime = -5;
						this.bounceCooldown = 0;
					}
					// A locked creature neither moves nor changes frame; isTracking or hasTimer
					// keeps it standing on frame 0.
					if (!this.isLocked) {
						if (this.isTracking || this.hasTimer) {
							this.frame = 0;
						}
						else {
							switch (Creature.creatureTypes[this.type].moveType) {
								case 0: {
									this.frame = 0;
									break;
								}
								case 1:
								case 2:
								case 3: {
									// walking along the ground
									byte speed = Creature.creatureTypes[this.type].speed;
									// Speed 1 moves only on even ticks, speed 2 alternates between
									// 2 and 1, and speeds above 2 add 0 or 1 depending on number.
									if (speed == 1) {
										if (Game.tickCount % 2 == 1) {
											break;
										}
									}
									else if (speed > 2) {
										speed += this.number % 2;
									}
									else if (Game.tickCount % 2 == 1) {
										--speed;
									}
									// For example speed 3 with an odd number becomes 4 px per
									// tick, while speed 2 alternates 2 and 1 for 1.5 px on
									// average.
									this.posX += speed * this.dirX;
									// The patrol turns at baseX plus or minus range and stays in
									// state 5.
									if (this.posX > this.baseX + Creature.creatureTypes[this.type].range) {
										this.dirX = -1;
									}
									else if (this.posX < this.baseX - Creature.creatureTypes[this.type].range) {
										this.dirX = 1;
									}
									if (this.mobile) {
										this.frame = Creature.creatureTypes[this.type].moveFrames[this.sequenceIndex];
									}
									else {
										this.frame = (Game.tickCount % 4 > 1) ? 0 : 1;
									}
									break;
								}
								case 4: {
									// flying
									final byte speed = (byte) (Creature.creatureTypes[this.type].speed + this.number % 2);
									this.posX += speed * this.dirX;
									// Vertical steps happen on 7 of every 10 ticks.
									if (Game.tickCount % 10 > 2) {
										this.posY += speed * this.dirY;
									}
									// Unlike ground types, flying types rest in state 2 each time
									// they turn at the edge of their range.
									if (this.posX > this.baseX + Creature.creatureTypes[this.type].range) {
										this.dirX = -1;
										this.state = 2;
										this.hoverTime = 0;
									}
									else if (this.posX < this.baseX - Creature.creatureTypes[this.type].range) {
										this.dirX = 1;
										this.state = 2;
										this.hoverTime = 0;
									}
									// The band reaches 24 px below baseY; its top moves between 20
									// and 29 px above baseY with tickCount % 10.
									if (this.posY > this.baseY + 24) {
										this.dirY = -1;
									}
									else if (this.posY < this.baseY - (20 + Game.tickCount % 10)) {
										this.dirY = 1;
									}
									if (this.mobile) {
										this.frame = Creature.creatureTypes[this.type].moveFrames[this.sequenceIndex];
									}
									else {
										this.frame = (Game.tickCount % 4 > 1) ? 0 : 1;
									}
									break;
								}
								case 5: {
									// flying, may land on the ground
									final byte speed = (byte) (Creature.creatureTypes[this.type].speed + this.number % 2);
									this.posX += speed * this.dirX;
									// The vertical step adds 0 or 1 over the horizontal speed,
									// alternating with tickCount plus number.
									final byte climb = (byte) (speed + (Game.tickCount + this.number) % 2);
									if (Game.tickCount % 10 > 2) {
										this.posY += climb * this.dirY;
									}
									if (this.posX > this.baseX + Creature.creatureTypes[this.type].range) {
										this.dirX = -1;
										this.state = 2;
										this.hoverTime = 0;
									}
									else if (this.posX < this.baseX - Creature.creatureTypes[this.type].range) {
										this.dirX = 1;
										this.state = 2;
										this.hoverTime = 0;
									}
									if (this.posY > this.baseY + 24) {
										this.dirY = -1;
									}
									else if (this.posY < this.baseY - (20 + Game.tickCount % 10)) {
										this.dirY = 1;
									}
									// On ground (tile flag 2) the creature always turns upward,
									// and on 4 of every 10 ticks it snaps posY with snapToTile and
									// lands in state 4.
									if (TileMap2.hasFlag(this.posX, this.posY, 2)) {
										if (Game.tickCount % 10 > 5) {
											this.posY = TileMap2.snapToTile(this.posY);
											this.state = 4;
											this.hoverTime = 0;
										}
										this.dirY = -1;
									}
									if (this.mobile) {
										this.frame = Creature.creatureTypes[this.type].moveFrames[this.sequenceIndex];
									}
									else {
										// Non-mobile moveType 5 alternates frames 3 and 1, two
										// ticks each.
										this.frame = (Game.tickCount % 4 > 1) ? 3 : 1;
									}
									break;
								}
							}
						}
					}
				}
				catch (final Exception e) {
					// movement is skipped for this tick
				}
				break;
			}
			// Drops with speed growing by 1 per tick until baseY, then moves again; from 10 px
			// above it falls 1, 2, 3, 4 and lands after 4 ticks.
			case 6: {
				this.pause = 0;
				++this.hoverTime;
				this.posY += this.hoverTime;
				if (this.posY >= this.baseY) {
					this.posY = this.baseY;
					this.hoverTime = 0;
					this.state = 5;
				}
				break;
			}
			case 7: {
				// The hit frame is 4 for type id 139, 12 for id 160, 10 for other mobile types and
				// 2 for non-mobile ones; id 141 then uses 13.
				int hitFrame;
				if (this.mobile) {
					if (this.getType().id == 139) {
						hitFrame = 4;
					}
					else {
						hitFrame = (this.getType().id == 160) ? 12 : 10;
					}
				}
				else {
					hitFrame = 2;
				}
				this.frame = hitFrame;
				if (this.getType().id == 141) {
					this.frame = 13;
				}
				// While recoil lasts, a creature that can move is shifted 2 px per tick along the
				// attacker's facing, but only while still inside its range around baseX.
				if (--this.pause > 0) {
					if (Creature.creatureTypes[this.type].moveType != 0) {
						final int push = -this.attacker.facing << 1;
						if (this.posX > this.baseX - Creature.creatureTypes[this.type].range && this.posX < this.baseX + Creature.creatureTypes[this.type].range) {
							this.posX -= push;
						}
					}
					break;
				}
				// When recoil ends, a killed creature or one at progress 0 is knocked away;
				// otherwise it moves again facing the attacker, or rests if within 24 px of it.
				if ((this.attacker != null && this.killed) || this.progress == 0) {
					this.state = 1;
					this.hoverX = this.attacker.facing << 3;
					this.hoverTime = -5;
					this.bounceCooldown = 0;
				}
				else {
					this.state = 5;
					if (this.attacker != null) {
						this.dirX = -this.attacker.facing;
						if (MathUtil.abs(this.posX - this.attacker.posX) < 24) {
							this.state = 2;
						}
					}
					this.bounceCooldown = 0;
					this.hoverX = 0;
					this.hoverTime = 0;
					this.pause = 0;
				}
				// Cleared so that the next hit records its own attacker.
				this.attacker = null;
				break;
			}
		}
		// Moves a quarter of the gap each tick: a 100 px gap closes by 25. The link is dropped
		// with an effect once the partner is in state 0 or 1 or both gaps are under 20 px.
		if (this.partner != null) {
			final int dx = this.partner.posX - this.posX;
			final int dy = this.partner.posY - this.posY;
			this.posX += dx / 4;
			this.posY += dy / 4;
			if (this.partner.state == 1 || this.partner.state == 0 || (MathUtil.abs(dx) < 20 && MathUtil.abs(dy) < 20)) {
				EffectSpawner.spawn(59, this.partner.posX, this.partner.posY, 1);
				this.partner = null;
			}
		}
	}
	
	/**
	 * Starts an attack on an Actor: counters and sequence restart so the approach begins fresh,
	 * and attackPending marks the hit as owed until delivered.
	 */
	public final void setTarget(final Actor targetUnit) {
		this.attackPending = true;
		this.targetUnit = targetUnit;
		this.hoverTime = 0;
		this.hoverX = 0;
		this.state = 3;
		this.sequenceIndex = 0;
		this.targetKind = 0;
	}
	
	/**
	 * Unlike setTarget, this leaves attackPending and sequenceIndex unchanged.
	 */
	public final void setPlaceTarget(final Target targetObj) {
		this.targetObj = targetObj;
		this.hoverTime = 0;
		this.hoverX = 0;
		this.state = 3;
		// targetKind 1 makes update read the position from targetObj and mark it struck instead of
		// dealing damage.
		this.targetKind = 1;
	}
	
	/**
	 * The same entry that update and draw index directly through creatureTypes[type].
	 */
	public final CreatureType getType() {
		return Creature.creatureTypes[this.type];
	}
	
	/**
	 * True when the position is inside the view, with 30 px allowed past its bottom edge, and the
	 * same type, image and state checks as update pass, so draw never indexes a missing non-mobile
	 * frame.
	 */
	public final boolean isVisible() {
		if (this.posX < Battlefield.offsetX) {
			return false;
		}
		if (this.posX > Battlefield.offsetX + Battlefield.viewWidth) {
			return false;
		}
		if (this.posY < Battlefield.offsetY) {
			return false;
		}
		if (this.posY > Battlefield.offsetY + Battlefield.viewHeight + 30) {
			return false;
		}
		if (Creature.creatureTypes[this.type] == null) {
			return false;
		}
		if (!this.mobile && this.frame >= Creature.creatureTypes[this.type].images.length) {
			return false;
		}
		if (!this.mobile && Creature.creatureTypes[this.type].images[this.frame] == null) {
			return false;
		}
		if (this.state == 0) {
			return false;
		}
		return true;
	}
	
	public final void draw(final ScaledGraphics graphics) {
		if (this.isVisible()) {
			// Non-mobile size is measured once from images[0] and cached; mobile creatures always
			// use 40 by 40.
			final CreatureType type = Creature.creatureTypes[this.type];
			if (this.mobile) {
				this.spriteW = 40;
				this.spriteH = 40;
			}
			else {
				if (this.spriteW == 0) {
					this.spriteW = ScaledGraphics.getImageWidth(type.images[0]);
				}
				if (this.spriteH == 0) {
					this.spriteH = ScaledGraphics.getImageHeight(type.images[0]);
				}
			}
			try {
				// Types 98 and 99 in state 1 shrink in 400 ms steps: full height, then 3/5, then
				// 1/3; after 1200 ms only the overlay is drawn. The overlay cycles frames 457, 458
				// and 459 two ticks each and skips ticks 6 and 7 of every 8.
				if ((this.type == 98 || this.type == 99) && this.state == 1) {
					// shrinking sprite while fading out
					final long currentTimeMillis = System.currentTimeMillis();
					if (currentTimeMillis - this.exitTime < 400L) {
						graphics.drawRegion(type.images[this.frame], 0, 0, ScaledGraphics.getImageWidth(type.images[this.frame]), ScaledGraphics.getImageHeight(type.images[this.frame]), (this.dirX > 0) ? 0 : 2, this.posX, this.posY, Camera.anchorMode);
					}
					else if (currentTimeMillis - this.exitTime < 800L) {
						graphics.drawRegion(type.images[this.frame], 0, 0, ScaledGraphics.getImageWidth(type.images[this.frame]), 3 * ScaledGraphics.getImageHeight(type.images[this.frame]) / 5, (this.dirX > 0) ? 0 : 2, this.posX, this.posY, Camera.anchorMode);
					}
					else if (currentTimeMillis - this.exitTime < 1200L) {
						graphics.drawRegion(type.images[this.frame], 0, 0, ScaledGraphics.getImageWidth(type.images[this.frame]), ScaledGraphics.getImageHeight(type.images[this.frame]) / 3, (this.dirX > 0) ? 0 : 2, this.posX, this.posY, Camera.anchorMode);
					}
					if (Game.tickCount % 8 < 2) {
						ImageDrawer.drawFrame(graphics, 457, this.posX, this.posY, 0, Camera.anchorMode);
					}
					else if (Game.tickCount % 8 < 4) {
						ImageDrawer.drawFrame(graphics, 458, this.posX, this.posY, 0, Camera.anchorMode);
					}
					else if (Game.tickCount % 8 < 6) {
						ImageDrawer.drawFrame(graphics, 459, this.posX, this.posY, 0, Camera.anchorMode);
					}
				}
				else if (this.mobile) {
					// A mobile figure is built from parts of the single sheet images[0]: each
					// part's rectangle comes from regions and is placed at xCoords and yCoords.
					// With dirX <= 0 it is drawn with transform 2 and anchor 24 and its x offset
					// is negated, so the figure flips about posX.
					if (this.getType().animations != null) {
						final Animation animation = this.getType().animations[this.frame];
						for (int i = 0; i < animation.xCoords.length; ++i) {
							final byte part = animation.partIndices[i];
							final Rect rect = this.getType().regions[part];
							if (this.dirX > 0) {
								graphics.drawRegion(this.getType().images[0], rect.x, rect.y, rect.width, rect.height, 0, this.posX + animation.xCoords[i], this.posY + animation.yCoords[i] - 1, 20);
							}
							else {
								graphics.drawRegion(this.getType().images[0], rect.x, rect.y, rect.width, rect.height, 2, this.posX - animation.xCoords[i], this.posY + animation.yCoords[i] - 1, 24);
							}
						}
					}
				}
				else {
					graphics.drawRegion(type.images[this.frame], 0, 0, ScaledGraphics.getImageWidth(type.images[this.frame]), ScaledGraphics.getImageHeight(type.images[this.frame]), (this.dirX > 0) ? 0 : 2, this.posX, this.posY, Camera.anchorMode);
				}
			}
			catch (final Exception e) {
				// a frame that is not loaded yet is not drawn
			}
			int barY = this.posY;
			// The bar is shown only for the creature selected on the Actor instance, and not while
			// it is in state 1.
			if (Actor.getInstance().selectedCreature != null && Actor.getInstance().selectedCreature.equals(this) && this.state != 1) {
				// health bar of the selected creature
				int max = this.maxProgress;
				if (this.maxProgress < this.progress) {
					max = this.progress;
				}
				final int percent = (int)(this.progress * 100L / max);
				int barWidth = this.spriteW;
				int barHeight = 4;
				// Badge types 1 to 3 and mobile creatures get a taller bar one and a half times as
				// wide: 40 becomes 60, then 62, filled 15 px at 25 percent.
				if (this.badgeType == 1 || this.badgeType == 2 || this.badgeType == 3 || this.mobile) {
					barHeight = 6;
					barWidth += barWidth / 2;
				}
				barWidth += 2;
				int fill;
				// At least 2 px are filled so a nearly empty bar still shows its colour.
				if ((fill = barWidth * percent / 100) < 2) {
					fill = 2;
				}
				if (this.type == 140 || this.type == 160) {
					barY -= 20;
				}
				if (this.type == 142 || this.type == 143) {
					ImageDrawer.drawFrame(graphics, 988, this.posX, barY - this.spriteH, 0, 33);
				}
				else {
					graphics.setColor(16777215);
					graphics.fillRect(this.posX - barWidth / 2 - 1, barY - this.spriteH - 12, barWidth, barHeight);
					graphics.setColor(this.getBarColor());
					graphics.fillRect(this.posX - barWidth / 2 - 1, barY - this.spriteH - 12, fill, barHeight);
					graphics.setColor(0);
					graphics.drawRect(this.posX - barWidth / 2 - 1, barY - this.spriteH - 12, barWidth, barHeight);
				}
				// The label comes from Texts.statusLabels by badgeType; with a bar it sits at 26
				// px above the sprite top, without one at 20, and the highlight icon sits just
				// above it.
				if (this.badgeType > 0) {
					if (this.badgeType == 1) {
						BitmapFont.menuFont.drawTextWithShadow(graphics, Texts.statusLabels[this.badgeType], this.posX, barY - this.spriteH - 26, 2, BitmapFont.labelFont);
					}
					else if (this.badgeType == 2) {
						BitmapFont.menuFont.drawTextWithShadow(graphics, Texts.statusLabels[this.badgeType], this.posX, barY - this.spriteH - 26, 2, BitmapFont.labelFont);
					}
					else if (this.badgeType == 3) {
						BitmapFont.shadowFont.drawTextWithShadow(graphics, Texts.statusLabels[this.badgeType], this.posX, barY - this.spriteH - 26, 2, BitmapFont.labelFont);
					}
					if (this.hasHighlight) {
						ImageDrawer.drawFrame(graphics, 494, this.posX, barY - this.spriteH - 28, 0, 33);
					}
				}
				else if (this.hasHighlight) {
					ImageDrawer.drawFrame(graphics, 494, this.posX, barY - this.spriteH - 15, 0, 33);
				}
			}
			else if (this.badgeType > 0) {
				if (this.badgeType == 1) {
					BitmapFont.menuFont.drawTextWithShadow(graphics, Texts.statusLabels[this.badgeType], this.posX, barY - this.spriteH - 20, 2, BitmapFont.labelFont);
				}
				else if (this.badgeType == 2) {
					BitmapFont.menuFont.drawTextWithShadow(graphics, Texts.statusLabels[this.badgeType], this.posX, barY - this.spriteH - 20, 2, BitmapFont.labelFont);
				}
				else if (this.badgeType == 3) {
					BitmapFont.shadowFont.drawTextWithShadow(graphics, Texts.statusLabels[this.badgeType], this.posX, barY - this.spriteH - 20, 2, BitmapFont.labelFont);
				}
				if (this.hasHighlight) {
					ImageDrawer.drawFrame(graphics, 494, this.posX, barY - this.spriteH - 22, 0, 33);
				}
			}
			else if (this.hasHighlight) {
				ImageDrawer.drawFrame(graphics, 494, this.posX, this.posY - this.spriteH - 5, 0, 33);
			}
			// Alternates two overlay frames on even and odd ticks.
			if (this.isTracking) {
				if (Game.tickCount % 2 == 0) {
					ImageDrawer.drawFrame(graphics, 1082, this.posX, this.posY - this.spriteH / 2, 0, 3);
				}
				else {
					ImageDrawer.drawFrame(graphics, 1084, this.posX, this.posY - this.spriteH / 2, 0, 3);
				}
			}
			if (this.isLocked) {
				ImageDrawer.drawFrame(graphics, 290, this.posX, this.posY, 0, 33);
			}
			if (this.hasTimer) {
				// Three frames, two ticks each, over a six-tick cycle.
				switch (Game.tickCount % 6) {
					case 0:
					case 1: {
						ImageDrawer.drawFrame(graphics, 998, this.posX, this.posY - this.spriteH - 5, 0, 3);
						break;
					}
					case 2:
					case 3: {
						ImageDrawer.drawFrame(graphics, 999, this.posX, this.posY - this.spriteH - 5, 0, 3);
						break;
					}
					case 4:
					case 5: {
						ImageDrawer.drawFrame(graphics, 1000, this.posX, this.posY - this.spriteH - 5, 0, 3);
						break;
					}
				}
			}
			if (this.hasMark) {
				// A 16-tick cycle with four spots around the sprite (upper left, top right, lower
				// left, right side), each showing frames 1013 to 1016 in turn.
				switch (Game.tickCount % 16) {
					case 0: {
						ImageDrawer.drawFrame(graphics, 1013, this.posX - this.spriteW / 2, this.posY - this.spriteH + this.spriteH / 4, 0, 3);
						break;
					}
					case 1: {
						ImageDrawer.drawFrame(graphics, 1014, this.posX - this.spriteW / 2, this.posY - this.spriteH + this.spriteH / 4, 0, 3);
						break;
					}
					case 2: {
						ImageDrawer.drawFrame(graphics, 1015, this.posX - this.spriteW / 2, this.posY - this.spriteH + this.spriteH / 4, 0, 3);
						break;
					}
					case 3: {
						ImageDrawer.drawFrame(graphics, 1016, this.posX - this.spriteW / 2, this.posY - this.spriteH + this.spriteH / 4, 0, 3);
						break;
					}
					case 4: {
						ImageDrawer.drawFrame(graphics, 1013, this.posX + this.spriteW / 2, this.posY - this.spriteH, 0, 3);
						break;
					}
					case 5: {
						ImageDrawer.drawFrame(graphics, 1014, this.posX + this.spriteW / 2, this.posY - this.spriteH, 0, 3);
						break;
					}
					case 6: {
						ImageDrawer.drawFrame(graphics, 1015, this.posX + this.spriteW / 2, this.posY - this.spriteH, 0, 3);
						break;
					}
					case 7: {
						ImageDrawer.drawFrame(graphics, 1016, this.posX + this.spriteW / 2, this.posY - this.spriteH, 0, 3);
						break;
					}
					case 8: {
						ImageDrawer.drawFrame(graphics, 1013, this.posX - this.spriteW / 2, this.posY, 0, 3);
						break;
					}
					case 9: {
						ImageDrawer.drawFrame(graphics, 1014, this.posX - this.spriteW / 2, this.posY, 0, 3);
						break;
					}
					case 10: {
						ImageDrawer.drawFrame(graphics, 1015, this.posX - this.spriteW / 2, this.posY, 0, 3);
						break;
					}
					case 11: {
						ImageDrawer.drawFrame(graphics, 1016, this.posX - this.spriteW / 2, this.posY, 0, 3);
						break;
					}
					case 12: {
						ImageDrawer.drawFrame(graphics, 1013, this.posX + this.spriteW / 2, this.posY - this.spriteH / 4, 0, 3);
						break;
					}
					case 13: {
						ImageDrawer.drawFrame(graphics, 1014, this.posX + this.spriteW / 2, this.posY - this.spriteH / 4, 0, 3);
						break;
					}
					case 14: {
						ImageDrawer.drawFrame(graphics, 1015, this.posX + this.spriteW / 2, this.posY - this.spriteH / 4, 0, 3);
						break;
					}
					case 15: {
						ImageDrawer.drawFrame(graphics, 1016, this.posX + this.spriteW / 2, this.posY - this.spriteH / 4, 0, 3);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Levels 2 and 3 get their own colours; level 1 or below and level 4 or above share one.
	 */
	public final int getBarColor() {
		if (this.level <= 1) {
			return 16711680;
		}
		if (this.level == 2) {
			return 33023;
		}
		if (this.level == 3) {
			return 7443811;
		}
		return 16711680;
	}
	
	/**
	 * Sets progress to 0 and records exitTime. With an attacker recorded it only flags killed, so
	 * state 5 or state 7 knocks the creature away; otherwise it enters state 1 at once with upward
	 * speed -5 and a sideways speed of four times -dirX, against its facing.
	 */
	public final void beginExit() {
		this.progress = 0;
		this.exitTime = System.currentTimeMillis();
		if (this.attacker != null) {
			this.killed = true;
			return;
		}
		this.killed = true;
		this.progress = 0;
		this.state = 1;
		this.hoverTime = -5;
		this.hoverX = -this.dirX << 2;
		this.bounceCooldown = 0;
	}
	
	/**
	 * Passing null stops the pull in update.
	 */
	public final void setPartner(final Creature partner) {
		this.partner = partner;
	}
	
	/**
	 * Spawns a per-type effect on the Actor instance, keyed on the type index itself where update
	 * keys on getType().id; types 164 and 165 use targetUnit instead.
	 */
	public final void spawnEffect() {
		if (this.type == 116) {
			EffectSpawner.spawn(84, Actor.getInstance(), 1);
		}
		else if (this.type == 115) {
			EffectSpawner.spawn(81, Actor.getInstance(), 1);
		}
		else if (this.type == 138) {
			EffectSpawner.spawn(90, Actor.getInstance(), 1);
		}
		else if (this.type == 139) {
			EffectSpawner.spawn(91, Actor.getInstance(), 1);
		}
		else if (this.type == 140 || this.type == 161) {
			EffectSpawner.spawn(110, Actor.getInstance(), 2);
		}
		else if (this.type == 141 || this.type == 162) {
			EffectSpawner.spawn(121, Actor.getInstance(), 1);
		}
		else if (this.type == 144 || this.type == 163) {
			EffectSpawner.spawn(121, Actor.getInstance(), 1);
		}
		else if (this.type == 160) {
			EffectSpawner.spawn(124, Actor.getInstance(), 1);
		}
		else if (this.type == 164 || this.type == 165) {
			EffectSpawner.spawn(126, this.targetUnit, 1);
		}
	}
}
