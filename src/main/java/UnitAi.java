/*
 * Runs the enemies, bosses and NPCs kept in this entity list. update(index) does one unit's
 * bookkeeping in a fixed order: NPC talk and marker checks, terrain turning, boss effect
 * sequences, death checks, combat with the player and then animation. think(index) picks the
 * unit's next action through aiType112, aiType113, aiType114 or aiGeneric. Health and attack are
 * read from LevelDataLoader cells (layer 1 for units, layer 3 entry 0 for the player), and an
 * action starts when a state code and a facing (2 left, 3 right) are written with updateCellState.
 * All fields belong to this one instance and are shared by every unit it updates, so
 * pendingAction, chainActive, quakeTick, combo and the marker target carry from one unit's call to
 * the next.
 */
import engine.gfx.Background;
import app.core.MenuBar;
import app.base.data.Database;

/**
 * The per-index accessors used throughout (getX, getType, getFrame, isRemoved, moveTo, indexOf)
 * come from MenuBar and act on this instance's entries; some calls name game.units, game.effects
 * or game.board explicitly instead.
 */
public class UnitAi extends MenuBar
{
	/**
	 * Every method that touches the board, the unit and effect lists, the session menu or game
	 * state goes through this reference, so it must be set before update or think runs.
	 */
	private GameCanvas	game;

	public void load()
	{
	}

	public void pause()
	{
	}

	public void release()
	{
	}

	/* ---- Attributes ---- */
	boolean			halted;
	/**
	 * Set by aiType112 when it starts a burst (state 8) or a spread shot (state 9); while it is
	 * true, both of those branches are skipped, so a second burst is not started on top of the
	 * first.
	 */
	boolean			dodging;
	/**
	 * Set true whenever a type 102 or 104 unit reaches the frame on which its shot effect is
	 * spawned.
	 */
	boolean			blocking;
	/**
	 * Whether the task marker at targetX/targetY is shown: NPC checks set it when a quest target
	 * matches an NPC the player is away from and clear it when the player overlaps one.
	 */
	boolean			markerShown;
	boolean			retreating;

	int				frameCount;
	int				rank;

	int				speed;
	/**
	 * Horizontal distance from the player within which the boss AIs chase and attack; beyond it
	 * they patrol and turn at tiles.
	 */
	public int		viewDistance	= 180;

	/**
	 * Bosses start their close attack (state 7) only while the absolute horizontal distance to the
	 * player is below attackRange.
	 */
	public int		attackRange		= 32;
	/**
	 * Within sideRange a boss stands and picks an attack; between sideRange and viewDistance it
	 * walks toward the player (state 1).
	 */
	public int		sideRange		= 100;
	/**
	 * Upper bound of the GameUtil.approach(0, randomRange) rolls that aggression and flankChance
	 * are compared with; each comparison makes a new roll.
	 */
	public int		randomRange		= 100;

	/**
	 * In aiType112 and aiType113 the close attack needs aggression to be at least a roll; in
	 * aiType114 the quake attack starts when aggression is at most a roll, so raising it makes
	 * that boss quake less.
	 */
	public int		aggression		= 40;
	/**
	 * A boss that did not start its close attack tries its special attack only when flankChance is
	 * at least a fresh roll.
	 */
	public int		flankChance		= 20;

	/**
	 * Values aiGeneric assigns to its local mode and then compares with ==; they must stay
	 * distinct or one branch would shadow another.
	 */
	public int		noneMode		= 0;
	public int		holdMode		= 1;
	public int		meleeMode		= 2;
	public int		rangedMode		= 3;
	public int		chargeMode		= 4;

	public int		engageRange		= 64;						/* horizontal distance in which a unit closes in */
	public int		verticalRange	= 16;						/* vertical distance in which a unit closes in */
	/**
	 * Melee reach for aiGeneric: types 101 and 103, and 102 with group value 0, start attack 7
	 * only when the horizontal distance is below this; it takes effect only while smaller than
	 * engageRange.
	 */
	public int		lightRange		= 32;
	/**
	 * Ranged reach for aiGeneric: type 104, and 102 with group value 1, start attack 10 inside
	 * this distance, e.g. with 48 a unit 40 pixels away fires but one 50 away walks closer.
	 */
	public int		heavyRange		= 48;

	public int		stateIdle		= 0;
	public int		stateMove		= 1;
	public int		stateAttack		= 2;
	public int		stateHold		= 3;

	public int		cmdMove			= 1;
	public int		cmdAttack		= 2;
	public int		cmdGuard		= 4;
	public int		cmdRetreat		= 8;
	public int		coinDropKind		= 99;
	public int		itemDropKind	= 98;

	/**
	 * Rerolled with GameUtil.approach(2, 4) at the start of every think call; aiGeneric's wander
	 * mode uses it as the facing unless a ledge ahead forces a turn.
	 */
	int				wanderFacing;

	public int		groupSize		= 3;
	public int		pathRadius		= 15;

	/**
	 * Position of the last type 113 or 114 unit that update processed.
	 */
	int				markX;
	int				markY;
	/**
	 * Set to 1, with pendingX/pendingY, when a boss or unit 1987 dies; the next
	 * updateNpcInteraction call for the unit with id 50 moves that unit there and resets all three
	 * to 0.
	 */
	int				pendingAction;
	int				pendingX;
	int				pendingY;
	/**
	 * While alarmed is 1, update adds one to waveTick per call and every eighth call adds one to
	 * waveCount, e.g. 24 calls give a waveCount of 3.
	 */
	int				waveCount;
	int				waveTick;
	/**
	 * Keeps the type 113 warning effect to one spawn per attack: set to 1 when it is spawned on
	 * frame 27 and back to 0 on frame 29.
	 */
	int				warnState;
	/**
	 * Step counter (0 to 5) of the type 114 quake sequence in update; each step fires only when
	 * the frame and the previous step both match.
	 */
	int				quakeTick;
	/**
	 * Side (2 or 3) aiType112 faced when it last started its state 9 spread shot.
	 */
	int				burstSide;
	int				burstFired;
	/**
	 * Set to 1 on frames 13 and 14 of the type 114 summon; processCombat sets it back to 0 when
	 * the player kills a unit with id 32 to 37.
	 */
	int				swapPending;
	byte			facing;										/* 2 = facing left, 3 = facing right */
	/**
	 * Kill counter: each kill on maps 51 to 54 or 59 adds one, a kill on any other map resets it
	 * to 0, and on map 59 reaching 4 triggers the move of unit 50 in updateNpcInteraction.
	 */
	int				combo;
	int				npcX;
	int				npcY;
	/**
	 * These four stats, like speed, stance and rank, are copied from the game's matching stat
	 * while the player overlaps the NPC that grants it, and are set to 0 once the player leaves.
	 */
	int				reserve;
	int				power;
	int				armor;
	int				range;

	int				unitHitDrift;
	int				playerHitDrift;
	int				coins;
	int				itemId;

	/**
	 * Set to 1 by a boss AI when it sees its health at 200 or less (slot 0); nothing in this class
	 * sets it back, so the warning effect and state 6 happen once.
	 */
	int				alarmed;
	/**
	 * Width or height of the NPC the player last overlapped, recorded with npcX/npcY; type 111
	 * stores its width, the others their height.
	 */
	int				npcSize;
	/**
	 * Damage of the last hit a unit dealt to the player, recorded even when god mode keeps the
	 * health unchanged.
	 */
	int				playerDamage;
	/**
	 * Number of summons the type 114 boss still has: its state 9 logic runs only while this is
	 * nonzero, and each summon picks ids 36 - 2(phase - 1) and 37 - 2(phase - 1), e.g. phase 3
	 * gives 32 and 33, then counts down.
	 */
	int				phase;
	/**
	 * Makes the type 114 summon alternate: frame 13 runs only when it is 0 and sets it to 1, frame
	 * 14 runs only when it is 1 and sets it back to 0.
	 */
	int				sideToggle;
	int				stance;
	/**
	 * Set to 1 when unit 1987 dies; then the death of 1981 moves 1983, the death of 1983 moves
	 * 1891, and the death of 1891 moves 1987 and resets it to 0.
	 */
	int				chainActive;
	/**
	 * Amount of the last hit applyDamage took, for any type it handled.
	 */
	int				damage;
	/**
	 * Which NPC group last put up the task marker: 0 for type 105, 1 for 106, 2 for 107 and 3 for
	 * the type 1 NPC with id 1001.
	 */
	int				lane;
	int				spareValue;
	int				auxCounter;

	/**
	 * Position and height the task marker is drawn at, written through setTarget by the NPC checks
	 * and placeMarkers.
	 */
	int				targetX;
	int				targetY;
	int				targetHeight;

	/**
	 * The side (2 left, 3 right) on which the last boss updated sees the player. The boss effects
	 * (GameLogic: 205, 209 -> 210) fly that way.
	 */
	int				formation;
	/** The last left/right key the player pressed (2 left, 3 right, 0 used up): steers the type-205 effects. */
	int				pressKey;
	/** Direction (-1 left, 1 right) the type-205 effects took from pressKey. */
	int				moveDir;
	/** Attack value of the last unit seen in its ranged attack (state 10): the strength of the shots in flight. */
	int				shotPower;

	/** Strength of the enemy shots (GameLogic kinds 2, 3, 4): see shotPower. */
	int getShotPower()
	{
		return shotPower;
	}

	/** Level of unit index (value 8 of its cell): raises the gold it drops. */
	int getLevel(int index)
	{
		// rollDrops adds a gold bonus of GameUtil.approach(0, 50 + 10 * level), so a unit of level
		// 3 raises that bound from 50 to 80.
		return LevelDataLoader.getCellFlag(1, index, 8);
	}

	/** Puts the task marker on unit index of units, as an NPC that is the current talk target does. */
	void placeMarkers(MenuBar units, int index)
	{
		setTarget(units.getX(index), units.getY(index), units.getHeight(index));
		setMarkerShown(true);
	}

	public UnitAi(boolean inSubMenuLoop, GameCanvas game)
	{
		// The flag is handed on to MenuBar unchanged; game is stored afterwards and must not be
		// null, as most methods read through it.
		super(inSubMenuLoop);
		this.game = game;
	}

	/**
	 * Subtracts amount from the health of entry index in the given list and layer, spawns a type
	 * 201 effect at the unit's head and returns the health left, e.g. health 120 hit for 35
	 * returns 85. Types other than 101 to 104 and 112 to 114 are left untouched and return 0.
	 * Negative results are returned as they are; removal is left to the death checks.
	 */
	public int applyDamage(MenuBar units, int layer, int index, int amount)
	{
		int result = 0;
		// Type 101 keeps its health in Settings.healthSlot; every other type handled here uses
		// slot 0.
		if (101 == units.getType(index))
		{
			damage = amount;
			LevelDataLoader.setCellFlag(layer, index, Settings.healthSlot, LevelDataLoader.getCellFlag(layer, index, Settings.healthSlot) - amount);
			// The effect appears at y minus the unit's height, which places it at the top of the
			// unit's box.
			game.effects.spawn(units.getX(index), units.getY(index) - units.getHeight(index), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 0, (byte) 0, (byte) 18, (short) 214);
			result = LevelDataLoader.getCellFlag(layer, index, Settings.healthSlot);
		}
		else if (102 == units.getType(index))
		{
			damage = amount;
			// Only group values 0 and 1 take damage; with any other group value health stays as it
			// was and 0 is returned, although damage is still recorded.
			if (0 == LevelDataLoader.getCellGroupValue(layer, index))
			{
				LevelDataLoader.setCellFlag(layer, index, 0, LevelDataLoader.getCellFlag(layer, index, 0) - amount);
				game.effects.spawn(units.getX(index), units.getY(index) - units.getHeight(index), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 0, (byte) 0, (byte) 18, (short) 214);
				result = LevelDataLoader.getCellFlag(layer, index, 0);
			}
			else if (1 == LevelDataLoader.getCellGroupValue(layer, index))
			{
				LevelDataLoader.setCellFlag(layer, index, 0, LevelDataLoader.getCellFlag(layer, index, 0) - amount);
				game.effects.spawn(units.getX(index), units.getY(index) - units.getHeight(index), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 0, (byte) 0, (byte) 18, (short) 214);
				result = LevelDataLoader.getCellFlag(layer, index, 0);
			}
		}
		else if (103 == units.getType(index))
		{
			damage = amount;
			LevelDataLoader.setCellFlag(layer, index, 0, LevelDataLoader.getCellFlag(layer, index, 0) - amount);
			game.effects.spawn(units.getX(index), units.getY(index) - units.getHeight(index), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 0, (byte) 0, (byte) 18, (short) 214);
			result = LevelDataLoader.getCellFlag(layer, index, 0);
		}
		else if (104 == units.getType(index))
		{
			damage = amount;
			if (0 == LevelDataLoader.getCellGroupValue(layer, index))
			{
				LevelDataLoader.setCellFlag(layer, index, 0, LevelDataLoader.getCellFlag(layer, index, 0) - amount);
				game.effects.spawn(units.getX(index), units.getY(index) - units.getHeight(index), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 0, (byte) 0, (byte) 18, (short) 214);
				result = LevelDataLoader.getCellFlag(layer, index, 0);
			}
			else if (1 == LevelDataLoader.getCellGroupValue(layer, index))
			{
				LevelDataLoader.setCellFlag(layer, index, 0, LevelDataLoader.getCellFlag(layer, index, 0) - amount);
				game.effects.spawn(units.getX(index), units.getY(index) - units.getHeight(index), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 0, (byte) 0, (byte) 18, (short) 214);
				result = LevelDataLoader.getCellFlag(layer, index, 0);
			}
		}
		else if (112 == units.getType(index))
		{
			damage = amount;
			LevelDataLoader.setCellFlag(layer, index, 0, LevelDataLoader.getCellFlag(layer, index, 0) - amount);
			game.effects.spawn(units.getX(index), units.getY(index) - units.getHeight(index), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 0, (byte) 0, (byte) 18, (short) 214);
			result = LevelDataLoader.getCellFlag(layer, index, 0);
		}
		else if (113 == units.getType(index))
		{
			damage = amount;
			LevelDataLoader.setCellFlag(layer, index, 0, LevelDataLoader.getCellFlag(layer, index, 0) - amount);
			game.effects.spawn(units.getX(index), units.getY(index) - units.getHeight(index), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 0, (byte) 0, (byte) 18, (short) 214);
			result = LevelDataLoader.getCellFlag(layer, index, 0);
		}
		else if (114 == units.getType(index))
		{
			damage = amount;
			LevelDataLoader.setCellFlag(layer, index, 0, LevelDataLoader.getCellFlag(layer, index, 0) - amount);
			game.effects.spawn(units.getX(index), units.getY(index) - units.getHeight(index), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 0, (byte) 0, (byte) 18, (short) 214);
			result = LevelDataLoader.getCellFlag(layer, index, 0);
		}
		return result;
	}

	void setLane(int value)
	{
		lane = value;
	}

	int getLane()
	{
		return lane;
	}

	/* Cycles through -1..2 */
	int advancePlayerHitDrift()
	{
		// From 0 the returned values run 1, 2, -1, 0, 1 and so on; a value already above 2 also
		// wraps to -1.
		if (2 <= playerHitDrift)
		{
			playerHitDrift = -1;
		}
		else
		{
			++playerHitDrift;
		}
		return playerHitDrift;
	}

	/* Cycles through -1..2 */
	int advanceUnitHitDrift()
	{
		// Same cycle as advancePlayerHitDrift, kept separately for hits the player lands on units.
		if (2 <= unitHitDrift)
		{
			unitHitDrift = -1;
		}
		else
		{
			++unitHitDrift;
		}
		return unitHitDrift;
	}

	void setTarget(int x, int y, int height)
	{
		targetX = x;
		targetY = y;
		targetHeight = height;
	}

	int getTargetX()
	{
		return targetX;
	}

	int getTargetY()
	{
		return targetY;
	}

	int getTargetHeight()
	{
		return targetHeight;
	}

	void setMarkerShown(boolean value)
	{
		markerShown = value;
	}

	boolean isMarkerShown()
	{
		return markerShown;
	}

	void setFrameCount(int value)
	{
		frameCount = value;
	}

	int getFrameCount()
	{
		return frameCount;
	}

	void setSpeed(int value)
	{
		speed = value;
	}

	int getSpeed()
	{
		return speed;
	}

	void setHalted(boolean value)
	{
		halted = value;
	}

	boolean isHalted()
	{
		return halted;
	}

	void setRank(int value)
	{
		rank = value;
	}

	int getRank()
	{
		return rank;
	}

	void setStance(int value)
	{
		stance = value;
	}

	int getStance()
	{
		return stance;
	}

	void setCoins(int value)
	{
		coins = value;
	}

	int getCoins()
	{
		return coins;
	}

	void setItemId(int value)
	{
		itemId = value;
	}

	int getItemId()
	{
		return itemId;
	}

	void setCombo(int value)
	{
		combo = value;
	}

	int getCombo()
	{
		return combo;
	}

	void setNpcSize(int value)
	{
		npcSize = value;
	}

	int getNpcSize()
	{
		return npcSize;
	}

	void setNpcX(int value)
	{
		npcX = value;
	}

	int getNpcX()
	{
		return npcX;
	}

	void setNpcY(int value)
	{
		npcY = value;
	}

	int getNpcY()
	{
		return npcY;
	}

	void setReserve(int value)
	{
		reserve = value;
	}

	int getReserve()
	{
		return reserve;
	}

	void setPower(int value)
	{
		power = value;
	}

	int getPower()
	{
		return power;
	}

	void setArmor(int value)
	{
		armor = value;
	}

	int getArmor()
	{
		return armor;
	}

	void setRange(int value)
	{
		range = value;
	}

	int getRange()
	{
		return range;
	}

	void setBlocking(boolean value)
	{
		blocking = value;
	}

	boolean isBlocking()
	{
		return blocking;
	}

	void setDodging(boolean value)
	{
		dodging = value;
	}

	boolean isDodging()
	{
		return dodging;
	}

	void setRetreating(boolean value)
	{
		retreating = value;
	}

	boolean isRetreating()
	{
		return retreating;
	}

	/**
	 * Removes a dead unit of type 101 to 104 once its health is 0 or less and it is not already
	 * removed, updating combo before destroyUnit. One id per type is excluded here (1891, 1987,
	 * 1983 and 1981); update also skips the call for all four, so those units die through
	 * processCombat.
	 */
	void checkUnitDeath(int index)
	{
		int health = 0;
		if (101 == getType(index) && 1891 != getId(index))
		{
			// isRemoved keeps a unit whose health stays at 0 from being destroyed, and its drops
			// rolled, again on later calls.
			if (0 >= LevelDataLoader.getCellFlag(1, index, Settings.healthSlot) && !isRemoved(index))
			{
				// Kills on maps 51 to 54 and 59 add to combo; a kill anywhere else resets it to 0.
				if (51 != game.game.getMapId() && 52 != game.game.getMapId() && 53 != game.game.getMapId() && 54 != game.game.getMapId() && 59 != game.game.getMapId())
				{
					setCombo(0);
				}
				else
				{
					setCombo(getCombo() + 1);
				}
				// Passing game.units makes destroyUnit roll drops from layer 1.
				destroyUnit(game.units, index);
			}
		}
		else if (102 == getType(index) && 1987 != getId(index))
		{
			// health starts at 0, so a unit whose group value is neither 0 nor 1 counts as dead on
			// this check.
			if (0 == LevelDataLoader.getCellGroupValue(1, index))
			{
				health = LevelDataLoader.getCellFlag(1, index, 0);
			}
			else if (1 == LevelDataLoader.getCellGroupValue(1, index))
			{
				health = LevelDataLoader.getCellFlag(1, index, 0);
			}
			if (0 >= health && !isRemoved(index))
			{
				if (1987 == getId(index))
				{
					pendingX = getX(index);
					pendingY = getY(index);
					pendingAction = 1;
					chainActive = 1;
				}
				else if (1981 == getId(index) && 1 <= chainActive)
				{
					moveTo(indexOf((short) 1983), 283, 388);
				}
				else if (1983 == getId(index) && 1 <= chainActive)
				{
					moveTo(indexOf((short) 1891), 127, 208);
				}
				else if (1891 == getId(index) && 1 <= chainActive)
				{
					moveTo(indexOf((short) 1987), 272, 208);
					chainActive = 0;
				}
				if (51 != game.game.getMapId() && 52 != game.game.getMapId() && 53 != game.game.getMapId() && 54 != game.game.getMapId() && 59 != game.game.getMapId())
				{
					setCombo(0);
				}
				else
				{
					setCombo(getCombo() + 1);
				}
				destroyUnit(game.units, index);
			}
		}
		else if (103 == getType(index) && 1983 != getId(index))
		{
			if (0 >= LevelDataLoader.getCellFlag(1, index, 0) && !isRemoved(index))
			{
				if (51 != game.game.getMapId() && 52 != game.game.getMapId() && 53 != game.game.getMapId() && 54 != game.game.getMapId() && 59 != game.game.getMapId())
				{
					setCombo(0);
				}
				else
				{
					setCombo(getCombo() + 1);
				}
				destroyUnit(game.units, index);
			}
		}
		else if (104 == getType(index) && 1981 != getId(index))
		{
			// As for type 102, a group value other than 0 or 1 leaves health at 0 and the unit is
			// destroyed.
			if (0 == LevelDataLoader.getCellGroupValue(1, index))
			{
				health = LevelDataLoader.getCellFlag(1, index, 0);
			}
			else if (1 == LevelDataLoader.getCellGroupValue(1, index))
			{
				health = LevelDataLoader.getCellFlag(1, index, 0);
			}
			if (0 >= health && !isRemoved(index))
			{
				if (51 != game.game.getMapId() && 52 != game.game.getMapId() && 53 != game.game.getMapId() && 54 != game.game.getMapId() && 59 != game.game.getMapId())
				{
					setCombo(0);
				}
				else
				{
					setCombo(getCombo() + 1);
				}
				destroyUnit(game.units, index);
			}
		}
	}

	/**
	 * Returns 1 or 0; callers add 2 to get a facing, e.g. player at x 300 and unit at 200 gives 1
	 * + 2 = 3 (right), while equal positions give 2 (left).
	 */
	public int greaterThan(int first, int second)
	{
		if (first > second)
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Handles NPC types 105 to 111 and type 1 units with group value 4 or 7, then the special unit
	 * with id 50. Each NPC first turns to face the player. While the player overlaps it, it
	 * records its position and size, grants its stat and advances a kind-2 quest; when the player
	 * is away, it shows the marker if the first quest entry targets it and sets its stat to 0.
	 */
	public void updateNpcInteraction(int index)
	{
		if (111 == getType(index))
		{
			// State 0 with a facing from greaterThan keeps the NPC turned toward the player on
			// every call.
			LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) (greaterThan(game.board.getX(0), getX(index)) + 2));
			if (LevelDataLoader.isOverlappingCells(game.board, 0, true, game.units, index, true))
			{
				setMarkerShown(false);
				setNpcX(getX(index));
				setNpcY(getY(index));
				setNpcSize(getWidth(index));
				setSpeed(game.game.speedStat);
				// Only the first Database entry is checked, and only when it is of kind 2;
				// markTalked records this NPC's id against it.
				if (Database.count() > 0 && Database.getKind(0) == 2)
				{
					Database.markTalked(getId(index));
					// Status 3 on the entry's target starts the cutscene: input is disabled, the
					// player is set to state 0, the script range from the entry runs in script
					// mode, and the entry is removed.
					if (Database.getStatus(Database.getTarget(0)) == 3)
					{
						game.board.setInputEnabled(false);
						LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
						game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
						game.game.setScriptMode(true);
						// Removal comes after menu.start so the script bounds are read from the
						// entry before it is dropped.
						Database.remove(0);
						// The unlock level only goes up here: 6 is written only when the current
						// level is lower.
						if (6 > game.game.getUnlockLevel())
						{
							game.game.setUnlockLevel(6);
						}
					}
				}
			}
			else
			{
				// With an entry whose target is 11 the marker is placed on this NPC; speed is set
				// to 0 whenever the player is away.
				if (Database.count() > 0 && 11 == Database.getTarget(0))
				{
					setTarget(getX(index), getY(index), getHeight(index));
					setMarkerShown(true);
				}
				setSpeed(0);
			}
		}
		else if (110 == getType(index))
		{
			LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) (greaterThan(game.board.getX(0), getX(index)) + 2));
			if (LevelDataLoader.isOverlappingCells(game.board, 0, true, game.units, index, true))
			{
				setMarkerShown(false);
				setNpcX(getX(index));
				setNpcY(getY(index));
				setNpcSize(getHeight(index));
				setStance(game.game.stanceStat);
				if (Database.count() > 0 && Database.getKind(0) == 2)
				{
					Database.markTalked(getId(index));
					if (Database.getStatus(Database.getTarget(0)) == 3)
					{
						game.board.setInputEnabled(false);
						LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
						game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
						game.game.setScriptMode(true);
						Database.remove(0);
						if (4 > game.game.getUnlockLevel())
						{
							game.game.setUnlockLevel(4);
						}
					}
				}
			}
			else
			{
				if (Database.count() > 0 && 2 == Database.getTarget(0))
				{
					setTarget(getX(index), getY(index), getHeight(index));
					setMarkerShown(true);
				}
				setStance(0);
			}
		}
		else if (105 == getType(index))
		{
			LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) (greaterThan(game.board.getX(0), getX(index)) + 2));
			if (LevelDataLoader.isOverlappingCells(game.board, 0, true, game.units, index, true))
			{
				setMarkerShown(false);
				setNpcX(getX(index));
				setNpcY(getY(index));
				setNpcSize(getHeight(index));
				if (Database.count() > 0 && Database.getKind(0) == 2)
				{
					Database.markTalked(getId(index));
					if (Database.getStatus(Database.getTarget(0)) == 3)
					{
						// The unlock level this NPC grants depends on the quest target: target 8
						// raises it to 3 and target 9 to 5, each only if it is lower.
						if (3 > game.game.getUnlockLevel() && 8 == Database.getTarget(0))
						{
							game.game.setUnlockLevel(3);
						}
						else if (5 > game.game.getUnlockLevel() && 9 == Database.getTarget(0))
						{
							game.game.setUnlockLevel(5);
						}
						game.board.setInputEnabled(false);
						LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
						game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
						game.game.setScriptMode(true);
						Database.remove(0);
					}
				}
			}
			else if (Database.count() > 0 && (8 == Database.getTarget(0) || 9 == Database.getTarget(0) || 10 == Database.getTarget(0) || 15 == Database.getTarget(0) || 19 == Database.getTarget(0) || 20 == Database.getTarget(0) || 21 == Database.getTarget(0) || 28 == Database.getTarget(0)))
			{
				setLane(0);
				setTarget(getX(index), getY(index), getHeight(index));
				setMarkerShown(true);
			}
		}
		else if (106 == getType(index))
		{
			LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) (greaterThan(game.board.getX(0), getX(index)) + 2));
			if (LevelDataLoader.isOverlappingCells(game.board, 0, true, game.units, index, true))
			{
				setMarkerShown(false);
				// While the player stands on this NPC the board receives the game's bonus stat; it
				// is set back to 0 when the player leaves.
				game.board.setBonus(game.game.bonusStat);
				setNpcX(getX(index));
				setNpcY(getY(index));
				setNpcSize(getHeight(index));
				if (Database.count() > 0 && Database.getKind(0) == 2)
				{
					Database.markTalked(getId(index));
					if (Database.getStatus(Database.getTarget(0)) == 3)
					{
						game.board.setInputEnabled(false);
						LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
						game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
						game.game.setScriptMode(true);
						// Phase 1 is set on the game as well as script mode after this NPC's quest
						// completes.
						game.game.setPhase(1);
						Database.remove(0);
					}
				}
			}
			else
			{
				if (Database.count() > 0 && 22 == Database.getTarget(0))
				{
					setLane(1);
					setTarget(getX(index), getY(index), getHeight(index));
					setMarkerShown(true);
				}
				game.board.setBonus(0);
				// The hint appears only once: bonusHintShown goes to 1, hintTimer restarts at 0
				// and the renderer is refreshed.
				if (game.game.bonusHintShown == 0)
				{
					game.game.hintTimer = 0;
					game.game.bonusHintShown = 1;
					GameCanvas.renderer.refresh();
				}
			}
			if (!LevelDataLoader.isOverlappingCells(game.board, 0, true, game.units, index, true))
			{
				game.board.setBonus(0);
				if (game.game.bonusHintShown == 0)
				{
					game.game.hintTimer = 0;
					game.game.bonusHintShown = 1;
					GameCanvas.renderer.refresh();
				}
			}
		}
		else if (107 == getType(index))
		{
			LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) (greaterThan(game.board.getX(0), getX(index)) + 2));
			if (LevelDataLoader.isOverlappingCells(game.board, 0, true, game.units, index, true))
			{
				setMarkerShown(false);
				setRange(game.game.rangeStat);
				setNpcX(getX(index));
				setNpcY(getY(index));
				setNpcSize(getHeight(index));
				if (Database.count() > 0 && Database.getKind(0) == 2)
				{
					Database.markTalked(getId(index));
					if (Database.getStatus(Database.getTarget(0)) == 3)
					{
						setMarkerShown(false);
						game.board.setInputEnabled(false);
						LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
						game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
						game.game.setScriptMode(true);
						Database.remove(0);
						game.game.setPhase(1);
					}
				}
			}
			else
			{
				// Any of these six quest targets puts the marker on a type 107 NPC, recorded as
				// lane 2.
				if (Database.count() > 0 && (7 == Database.getTarget(0) || 17 == Database.getTarget(0) || 24 == Database.getTarget(0) || 26 == Database.getTarget(0) || 27 == Database.getTarget(0) || 29 == Database.getTarget(0)))
				{
					setLane(2);
					setTarget(getX(index), getY(index), getHeight(index));
					setMarkerShown(true);
				}
				setRange(0);
				if (game.game.rangeHintShown == 0)
				{
					game.game.hintTimer = 0;
					game.game.rangeHintShown = 1;
					GameCanvas.renderer.refresh();
				}
			}
		}
		else if (108 == getType(index))
		{
			LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) (greaterThan(game.board.getX(0), getX(index)) + 2));
			if (LevelDataLoader.isOverlappingCells(game.board, 0, true, game.units, index, true))
			{
				setMarkerShown(false);
				setRank(game.game.rankStat);
				setNpcX(getX(index));
				setNpcY(getY(index));
				setNpcSize(getHeight(index));
				if (Database.count() > 0 && Database.getKind(0) == 2)
				{
					Database.markTalked(getId(index));
					if (Database.getStatus(Database.getTarget(0)) == 3)
					{
						game.board.setInputEnabled(false);
						LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
						game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
						game.game.setScriptMode(true);
						Database.remove(0);
					}
				}
			}
			else
			{
				// Unlike the other hints, the rank hint does not restart hintTimer.
				if (game.game.rankHintShown == 0)
				{
					game.game.rankHintShown = 1;
					GameCanvas.renderer.refresh();
				}
				if (Database.count() > 0)
				{
					// Type 108 NPCs are told apart by id: targets 16 and 23 mark the one with id
					// 1008, target 18 the one with id 1800.
					if ((16 == Database.getTarget(0) || 23 == Database.getTarget(0)) && 1008 == getId(index))
					{
						setTarget(getX(index), getY(index), getHeight(index));
						setMarkerShown(true);
					}
					if (18 == Database.getTarget(0) && 1800 == getId(index))
					{
						setTarget(getX(index), getY(index), getHeight(index));
						setMarkerShown(true);
					}
				}
				setRank(0);
			}
		}
		else if (109 == getType(index))
		{
			LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) (greaterThan(game.board.getX(0), getX(index)) + 2));
			if (LevelDataLoader.isOverlappingCells(game.board, 0, true, game.units, index, true))
			{
				setMarkerShown(false);
				setNpcX(getX(index));
				setNpcY(getY(index));
				setNpcSize(getHeight(index));
				setPower(game.game.powerStat);
				if (Database.count() > 0 && Database.getKind(0) == 2)
				{
					Database.markTalked(getId(index));
					if (Database.getStatus(Database.getTarget(0)) == 3)
					{
						game.board.setInputEnabled(false);
						LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
						game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
						game.game.setScriptMode(true);
						Database.remove(0);
						if (2 > game.game.getUnlockLevel())
						{
							game.game.setUnlockLevel(2);
						}
					}
				}
				// If the session menu's current id equals this NPC type, it is cleared and the
				// player is set to state 0 with input off.
				if (109 == game.session.menu.getCurrentId())
				{
					game.session.menu.setCurrentId(0);
					game.board.setInputEnabled(false);
					LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
				}
			}
			else
			{
				if (Database.count() > 0)
				{
					// Target 0 marks the type 109 NPC with id 1009 and target 6 the one with id
					// 1900.
					if (0 == Database.getTarget(0) && 1009 == getId(index))
					{
						setTarget(getX(index), getY(index), getHeight(index));
						setMarkerShown(true);
					}
					if (6 == Database.getTarget(0) && 1900 == getId(index))
					{
						setTarget(getX(index), getY(index), getHeight(index));
						setMarkerShown(true);
					}
				}
				setPower(0);
				if (game.game.powerHintShown == 0)
				{
					game.game.hintTimer = 0;
					game.game.powerHintShown = 1;
					GameCanvas.renderer.refresh();
				}
			}
		}
		else if (1 == getType(index) && getSubtype(index) != 6 && 4 == LevelDataLoader.getCellGroupValue(1, index))
		{
			if (4 == LevelDataLoader.getCellGroupValue(1, index))
			{
				if (LevelDataLoader.isOverlappingCells(game.board, 0, true, game.units, index, true))
				{
					setArmor(game.game.armorStat);
					setNpcX(getX(index));
					setNpcY(getY(index));
					setNpcSize(getHeight(index));
					// Menu id 1 with parameter 4 belongs to this NPC: it is closed and the player
					// is set to state 0 when the player reaches it.
					if (Database.count() > 0 && 1 == game.session.menu.getCurrentId() && 4 == game.session.menu.params.valueAt(1))
					{
						game.session.menu.setCurrentId(0);
						game.board.setInputEnabled(false);
						LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
					}
				}
				else
				{
					setArmor(0);
				}
			}
		}
		else if (1 == getType(index) && getSubtype(index) != 6 && 7 == LevelDataLoader.getCellGroupValue(1, index))
		{
			if (LevelDataLoader.isOverlappingCells(game.board, 0, true, game.units, index, true))
			{
				setMarkerShown(false);
				setReserve(game.game.reserveStat);
				setNpcX(getX(index));
				setNpcY(getY(index));
				setNpcSize(getHeight(index));
				// Likewise menu id 1 with parameter 7 is closed for the reserve NPC, which also
				// sets game phase 1.
				if (1 == game.session.menu.getCurrentId() && 7 == game.session.menu.params.valueAt(1))
				{
					game.session.menu.setCurrentId(0);
					game.board.setInputEnabled(false);
					LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
					game.game.setPhase(1);
				}
				if (Database.count() > 0 && Database.getKind(0) == 2)
				{
					Database.markTalked(getId(index));
					if (Database.getStatus(Database.getTarget(0)) == 3)
					{
						game.board.setInputEnabled(false);
						LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 0);
						game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
						game.game.setScriptMode(true);
						Database.remove(0);
						game.game.setPhase(1);
					}
				}
			}
			else
			{
				// Only the unit with id 1001 takes the marker for target 25, recorded as lane 3.
				if (Database.count() > 0 && 25 == Database.getTarget(0) && 1001 == getId(index))
				{
					setLane(3);
					setTarget(getX(index), getY(index), getHeight(index));
					setMarkerShown(true);
				}
				setReserve(0);
			}
		}
		// Unit 50 runs for any type, after the NPC checks above.
		if (50 == getId(index))
		{
			// An event state of 1 sets this unit's flag in the game and is cleared, so it is
			// handled once per event.
			if (1 == game.game.getEventState())
			{
				game.game.setUnitFlag(index, true);
				game.game.setEventState(0);
			}
			// Uses the position stored by a boss or unit 1987 when it died; the coordinates go
			// back to 0 after the move.
			if (1 == pendingAction)
			{
				pendingAction = 0;
				moveTo(indexOf((short) 50), pendingX, pendingY);
				pendingX = 0;
				pendingY = 0;
			}
			// On map 59 four counted kills send unit 50 to (352, 208) and restart combo at 0.
			if (59 == game.game.getMapId() && 4 <= getCombo())
			{
				setCombo(0);
				moveTo(indexOf((short) 50), 352, 208);
			}
		}
	}

	public void update(int index)
	{
		// The box is the position plus the unit's offset and size, e.g. x 100, offset -8 and width
		// 16 give left 92 and right 108; only the type 112 branch uses it, with the velocity read
		// here.
		int velocityX = getVelocityX(index);
		int velocityY = getVelocityY(index);
		int x = getX(index);
		int y = getY(index);
		int left = x + getOffsetX(index);
		int top = y + getOffsetY(index);
		short width = getWidth(index);
		short height = getHeight(index);
		int right = width + left;
		int bottom = height + top;

		Background.toColumn(x);
		Background.toRow(y);
		getType(index);
		// The NPC checks run first, so the marker and granted stats are set before this unit's
		// combat is processed.
		updateNpcInteraction(index);
		if (1 == alarmed)
		{
			waveTick++;
			if (8 == waveTick)
			{
				waveCount++;
				waveTick = 0;
			}
		}
		// In god mode every unit except type 1 and type 114 is put back in state 0 on each call,
		// unless the player's action value is 14.
		if (0 != game.game.getGodMode() && 1 != getType(index) && 14 != LevelDataLoader.getCellValue(3, 0, 0) && 114 != getType(index))
		{
			LevelDataLoader.updateCellState(this, 1, index, (byte) 0);
		}
		// While halted stays true, event 5 is started on every call; god mode clears the flag
		// afterwards. aiType113 sets it and the frame 29 step or a hit on type 113 clears it.
		if (true == isHalted())
		{
			game.game.startEvent(5);
			if (0 != game.game.getGodMode())
			{
				setHalted(false);
			}
		}
		// Types 101 and 102 turn at ledges and walls, then advance a kind-2 quest with their own
		// id the same way the NPCs do, starting its script when the target's status is 3.
		if (102 == getType(index) || 101 == getType(index))
		{
			checkTerrainTurn(index);
			if (Database.count() > 0 && Database.getKind(0) == 2)
			{
				Database.markTalked(getId(index));
				if (Database.getStatus(Database.getTarget(0)) == 3)
				{
					game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
					game.game.setScriptMode(true);
					Database.remove(0);
				}
			}
		}
		else
		{
			if ((103 == getType(index)) || (104 == getType(index)))
			{
				checkTerrainTurn(index);
				if (Database.count() > 0 && Database.getKind(0) == 2)
				{
					Database.markTalked(getId(index));
					if (Database.getStatus(Database.getTarget(0)) == 3)
					{
						game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
						game.game.setScriptMode(true);
						Database.remove(0);
					}
				}
			}
			else
			{
				if (112 == getType(index))
				{
					// The type 112 boss slides against tile 1 using its own velocity and box,
					// instead of using checkTerrainTurn.
					moveWithCollision(this, index, left, top, right, bottom, velocityX, velocityY, 1);
				}
				else
				{
					if (113 == getType(index))
					{
						// After checkTerrainTurn the velocity read at the top of update is written
						// back, so any stop checkTerrainTurn applied to type 113 is undone.
						markX = getX(index);
						markY = getY(index);
						checkTerrainTurn(index);
						setVelocity(index, (byte) velocityX, (byte) velocityY);
					}
					else
					{
						if (114 == getType(index))
						{
							markX = getX(index);
							markY = getY(index);
							checkTerrainTurn(index);
						}
					}
				}
			}
		}

		if (112 <= getType(index) && 114 >= getType(index))
		{
			// Records which side (2 or 3) the player is on, from the last of these bosses to be
			// updated.
			formation = greaterThan(game.board.getX(0), getX(index)) + 2;
		}
		if (10 == LevelDataLoader.getCellValue(1, index, 0))
		{
			shotPower = LevelDataLoader.getCellFlag(1, index, 4);
		}

		// The type 113 warning effect is spawned once on frame 27 of state 8, on the player's
		// side: a boss at x 400 with the player at 300 spawns it at 380 flipped; a boss at or left
		// of the player spawns it at x plus 20.
		if (113 == getType(index) && 8 == LevelDataLoader.getCellValue(1, index, 0))
		{
			if (27 == getFrame(index))
			{
				if (getX(index) > game.board.getX(0) && 0 == warnState)
				{
					warnState = 1;
					game.effects.spawn(getX(index) - 20, getY(index), (short) 209, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 1, (short) 209);
				}
				else if (getX(index) <= game.board.getX(0) && 0 == warnState)
				{
					warnState = 1;
					game.effects.spawn(getX(index) + 20, getY(index), (short) 209, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 0, (byte) 1, (short) 209);
				}
			}
			else if (29 == getFrame(index))
			{
				// Frame 29 ends the attack: state 0, warnState 0, and halted cleared so event 5
				// stops.
				LevelDataLoader.updateCellState(this, 1, index, (byte) 0);
				warnState = 0;
				setHalted(false);
			}
		}

		/* Multi-wave attack stepped by animation frame */
		if (114 == getType(index))
		{
			// State 8 is the quake. Cell value 1 is the facing: 2 spawns flipped effects and
			// starts on the left, 3 spawns unflipped ones and mirrors the x offsets. The two frame
			// 2 steps need two separate calls while the frame is still 2.
			if (8 == LevelDataLoader.getCellValue(1, index, 0))
			{
				if (2 == LevelDataLoader.getCellValue(1, index, 1))
				{
					if (0 == getFrame(index) && 0 == quakeTick)
					{
						quakeTick = 1;
						game.effects.spawn(getX(index) - 20, getY(index) - 50, (short) 204, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 1, (byte) 0, (short) 204);
						game.effects.spawn(getX(index) + 20, getY(index) - 50, (short) 204, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 1, (byte) 0, (short) 204);
					}
					else if (2 == getFrame(index) && 1 == quakeTick)
					{
						quakeTick = 2;
						game.effects.spawn(getX(index) - 20, getY(index) - 50, (short) 208, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 1, (byte) 0, (short) 208);
						game.effects.spawn(getX(index) + 20, getY(index) - 50, (short) 208, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 1, (byte) 0, (short) 208);
					}
					else if (2 == getFrame(index) && 2 == quakeTick)
					{
						quakeTick = 3;
						game.effects.spawn(getX(index) - 20, getY(index) - 50, (short) 212, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 2, (byte) 0, (short) 212);
						game.effects.spawn(getX(index) + 20, getY(index) - 50, (short) 212, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 3, (byte) 0, (short) 212);
					}
					else if (6 == getFrame(index) && 3 == quakeTick)
					{
						quakeTick = 4;
						game.effects.spawn(getX(index) - 20, getY(index) - 50, (short) 212, (byte) 0, (byte) 0, true, "", (byte) 31, (byte) 4, (byte) 1, (short) 212);
					}
					else if (9 == getFrame(index) && 4 == quakeTick)
					{
						quakeTick = 5;
						game.effects.spawn(getX(index) + 20, getY(index) - 50, (short) 212, (byte) 0, (byte) 0, true, "", (byte) 31, (byte) 5, (byte) 1, (short) 212);
					}
					else if (11 == getFrame(index) && 5 == quakeTick)
					{
						// The quake ends facing left (2) in both branches; only the facing 2
						// branch also closes an active session menu.
						facing = 2;
						LevelDataLoader.updateCellState(this, 1, index, (byte) 0, facing);
						quakeTick = 0;
						if (game.session.menu.isActive())
						{
							game.session.menu.setActive(false);
						}
					}
				}
				else if (3 == LevelDataLoader.getCellValue(1, index, 1))
				{
					if (0 == getFrame(index) && 0 == quakeTick)
					{
						quakeTick = 1;
						game.effects.spawn(getX(index) + 20, getY(index) - 50, (short) 204, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 1, (byte) 0, (short) 204);
						game.effects.spawn(getX(index) - 20, getY(index) - 50, (short) 204, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 1, (byte) 0, (short) 204);
					}
					else if (2 == getFrame(index) && 1 == quakeTick)
					{
						quakeTick = 2;
						game.effects.spawn(getX(index) + 20, getY(index) - 50, (short) 208, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 1, (byte) 0, (short) 208);
						game.effects.spawn(getX(index) - 20, getY(index) - 50, (short) 208, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 1, (byte) 0, (short) 208);
					}
					else if (2 == getFrame(index) && 2 == quakeTick)
					{
						quakeTick = 3;
						game.effects.spawn(getX(index) + 20, getY(index) - 50, (short) 212, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 2, (byte) 0, (short) 212);
						game.effects.spawn(getX(index) - 20, getY(index) - 50, (short) 212, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 3, (byte) 0, (short) 212);
					}
					else if (6 == getFrame(index) && 3 == quakeTick)
					{
						quakeTick = 4;
						game.effects.spawn(getX(index) + 20, getY(index) - 50, (short) 212, (byte) 0, (byte) 0, false, "", (byte) 31, (byte) 4, (byte) 1, (short) 212);
					}
					else if (9 == getFrame(index) && 4 == quakeTick)
					{
						quakeTick = 5;
						game.effects.spawn(getX(index) - 20, getY(index) - 50, (short) 212, (byte) 0, (byte) 0, false, "", (byte) 31, (byte) 5, (byte) 1, (short) 212);
					}
					else if (11 == getFrame(index) && 5 == quakeTick)
					{
						facing = 2;
						LevelDataLoader.updateCellState(this, 1, index, (byte) 0, facing);
						quakeTick = 0;
					}
				}
			}
			else if (9 == LevelDataLoader.getCellValue(1, index, 0) && 0 != phase)
			{
				if (13 == getFrame(index) && 0 == sideToggle)
				{
					swapPending = 1;
					sideToggle = 1;
					game.effects.spawn(getX(index) - 20, getY(index), (short) 213, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 213);
					game.effects.spawn(getX(index) + 20, getY(index), (short) 213, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 213);
				}
				else if (14 == getFrame(index) && 1 == sideToggle)
				{
					swapPending = 1;
					sideToggle = 0;
					/* Revive and reset the pair of units belonging to the current phase */
					if (isRemoved(indexOf((short) (36 - (phase - 1) * 2))))
					{
						// Only a pair member that was removed is brought back, with fresh values:
						// processCombat reads slot 4 as attack, so a revived unit attacks for 80.
						moveEntity(indexOf((short) (36 - (phase - 1) * 2)), false);
						LevelDataLoader.setCellFlag(1, indexOf((short) (36 - (phase - 1) * 2)), 0, 1000);
						LevelDataLoader.setCellFlag(1, indexOf((short) (36 - (phase - 1) * 2)), 1, 1000);
						LevelDataLoader.setCellFlag(1, indexOf((short) (36 - (phase - 1) * 2)), 4, 80);
						LevelDataLoader.setCellFlag(1, indexOf((short) (36 - (phase - 1) * 2)), 5, 80);
						LevelDataLoader.setCellFlag(1, indexOf((short) (36 - (phase - 1) * 2)), 6, 600);
						LevelDataLoader.setCellFlag(1, indexOf((short) (36 - (phase - 1) * 2)), 7, 600);
					}
					if (isRemoved(indexOf((short) (37 - (phase - 1) * 2))))
					{
						moveEntity(indexOf((short) (37 - (phase - 1) * 2)), false);
						LevelDataLoader.setCellFlag(1, indexOf((short) (37 - (phase - 1) * 2)), 0, 1000);
						LevelDataLoader.setCellFlag(1, indexOf((short) (37 - (phase - 1) * 2)), 1, 1000);
						LevelDataLoader.setCellFlag(1, indexOf((short) (37 - (phase - 1) * 2)), 4, 80);
						LevelDataLoader.setCellFlag(1, indexOf((short) (37 - (phase - 1) * 2)), 5, 80);
						LevelDataLoader.setCellFlag(1, indexOf((short) (37 - (phase - 1) * 2)), 6, 600);
						LevelDataLoader.setCellFlag(1, indexOf((short) (37 - (phase - 1) * 2)), 7, 600);
					}
					// Both summoned units are moved 40 pixels to either side of the boss, then
					// phase is lowered and the boss returns to state 0; with phase 2 this uses ids
					// 34 and 35 and leaves phase at 1.
					moveTo(indexOf((short) (36 - (phase - 1) * 2)), getX(index) - 40, getY(index));
					moveTo(indexOf((short) (37 - (phase - 1) * 2)), getX(index) + 40, getY(index));
					phase--;
					LevelDataLoader.updateCellState(this, 1, index, (byte) 0);
				}
			}
		}

		// A type 102 unit with group value 1 fires a type 102 effect on frame 15 of state 10, 10
		// pixels toward the player and 18 up, flipped when the player is to its left. Unit 1987
		// fires variant 20 instead of 2.
		if ((102 == getType(index)) && (1 == LevelDataLoader.getCellGroupValue(1, index)))
		{
			if (1987 != getId(index))
			{
				if ((10 == LevelDataLoader.getCellValue(1, index, 0)) && (15 == getFrame(index)))
				{
					setBlocking(true);
					if (getX(index) < game.board.getX(0))
					{
						game.effects.spawn(getX(index) + 10, getY(index) - 18, (short) 102, (byte) 0, (byte) 0, false, "", (byte) 2, (byte) 0, (byte) 5, (short) 0);
					}
					else if (getX(index) >= game.board.getX(0))
					{
						game.effects.spawn(getX(index) - 10, getY(index) - 18, (short) 102, (byte) 0, (byte) 0, true, "", (byte) 2, (byte) 0, (byte) 5, (short) 0);
					}
				}
			}
			else if ((10 == LevelDataLoader.getCellValue(1, index, 0)) && (15 == getFrame(index)))
			{
				setBlocking(true);
				if (getX(index) < game.board.getX(0))
				{
					game.effects.spawn(getX(index) + 10, getY(index) - 18, (short) 102, (byte) 0, (byte) 0, false, "", (byte) 20, (byte) 0, (byte) 5, (short) 0);
				}
				else if (getX(index) >= game.board.getX(0))
				{
					game.effects.spawn(getX(index) - 10, getY(index) - 18, (short) 102, (byte) 0, (byte) 0, true, "", (byte) 20, (byte) 0, (byte) 5, (short) 0);
				}
			}
			// These units also advance a kind-2 quest with their id, as in the terrain block
			// above.
			if (Database.count() > 0 && Database.getKind(0) == 2)
			{
				Database.markTalked(getId(index));
				if (Database.getStatus(Database.getTarget(0)) == 3)
				{
					game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
					game.game.setScriptMode(true);
					Database.remove(0);
				}
			}
		}
		else
		{
			if (104 == getType(index))
			{
				// Any type 104 unit is marked blocking on every update, not only on its firing
				// frame.
				setBlocking(true);
				if (0 == LevelDataLoader.getCellGroupValue(1, index))
				{
					// Group 0 fires on frame 7 of state 10 (variant 3, or 30 for id 1556), group 1
					// on frame 19 (variant 4, or 40 for id 1981).
					if (1556 != getId(index))
					{
						if ((10 == LevelDataLoader.getCellValue(1, index, 0)) && (7 == getFrame(index)))
						{
							setBlocking(true);
							// Uses x captured at the top of update rather than a fresh getX, so a
							// move made earlier in this call does not change the side.
							if (game.board.getX(0) >= x)
							{
								game.effects.spawn(getX(index) + 10, getY(index) - 18, (short) 104, (byte) 0, (byte) 0, false, "", (byte) 3, (byte) 0, (byte) 4, (short) 0);
							}
							else if (game.board.getX(0) < x)
							{
								game.effects.spawn(getX(index) - 10, getY(index) - 18, (short) 104, (byte) 0, (byte) 0, true, "", (byte) 3, (byte) 0, (byte) 4, (short) 0);
							}
						}
					}
					else if ((10 == LevelDataLoader.getCellValue(1, index, 0)) && (7 == getFrame(index)))
					{
						setBlocking(true);
						if (game.board.getX(0) >= x)
						{
							game.effects.spawn(getX(index) + 10, getY(index) - 18, (short) 104, (byte) 0, (byte) 0, false, "", (byte) 30, (byte) 0, (byte) 4, (short) 0);
						}
						else if (game.board.getX(0) < x)
						{
							game.effects.spawn(getX(index) - 10, getY(index) - 18, (short) 104, (byte) 0, (byte) 0, true, "", (byte) 30, (byte) 0, (byte) 4, (short) 0);
						}
					}
				}
				else if (1 == LevelDataLoader.getCellGroupValue(1, index))
				{
					if (1981 != getId(index))
					{
						if ((10 == LevelDataLoader.getCellValue(1, index, 0)) && (19 == getFrame(index)))
						{
							setBlocking(true);
							if (game.board.getX(0) >= x)
							{
								game.effects.spawn(getX(index) + 10, getY(index) - 18, (short) 104, (byte) 0, (byte) 0, false, "", (byte) 4, (byte) 0, (byte) 9, (short) 0);
							}
							else if (game.board.getX(0) < x)
							{
								game.effects.spawn(getX(index) - 10, getY(index) - 18, (short) 104, (byte) 0, (byte) 0, true, "", (byte) 4, (byte) 0, (byte) 9, (short) 0);
							}
						}
					}
					else if ((10 == LevelDataLoader.getCellValue(1, index, 0)) && (19 == getFrame(index)))
					{
						setBlocking(true);
						if (game.board.getX(0) >= x)
						{
							game.effects.spawn(getX(index) + 10, getY(index) - 18, (short) 104, (byte) 0, (byte) 0, false, "", (byte) 40, (byte) 0, (byte) 9, (short) 0);
						}
						else if (game.board.getX(0) < x)
						{
							game.effects.spawn(getX(index) - 10, getY(index) - 18, (short) 104, (byte) 0, (byte) 0, true, "", (byte) 40, (byte) 0, (byte) 9, (short) 0);
						}
					}
					if (Database.count() > 0 && Database.getKind(0) == 2)
					{
						Database.markTalked(getId(index));
						if (Database.getStatus(Database.getTarget(0)) == 3)
						{
							game.session.menu.start(Database.getScriptStart(0), Database.getScriptEnd(0));
							game.game.setScriptMode(true);
							Database.remove(0);
						}
					}
				}
			}
		}

		// The four chain ids skip checkUnitDeath, so their deaths happen only in processCombat,
		// where the chain moves are made.
		if (1981 != getId(index) && 1983 != getId(index) && 1987 != getId(index) && 1891 != getId(index))
		{
			checkUnitDeath(index);
		}
		// Bosses are not removed here while the session menu holds a locked type.
		if (0 == game.session.menu.getLockedType())
		{
			checkBossDeath(index);
		}
		// Combat runs after the death checks, so a unit removed above is skipped there by its
		// isRemoved test.
		processCombat(index);
		updateAnimation(index);
	}

	/**
	 * Chooses the type 112 boss's next state from dx and dy, the boss position minus the player
	 * position. A positive dx means the player is on the left, so the boss faces 2. Within
	 * attackRange it may start attack 7. Otherwise flankChance may allow, on a second roll of 5 or
	 * less, a burst (state 8) with a line of type 206 effects, or else a spread shot (state 9)
	 * with one type 204 effect.
	 */
	void aiType112(int index)
	{
		int dx = getX(index) - game.board.getX(0);
		int dy = getY(index) - game.board.getY(0);
		if (112 == getType(index))
		{
			// When dy is -32 or less the boss ignores the player and patrols.
			if (-32 < dy)
			{
				if ((-viewDistance) < dx && viewDistance > dx)
				{
					// Example: dx 40 is inside viewDistance and sideRange but not attackRange, so
					// only the flank rolls apply; dx 150 makes the boss walk left.
					if (0 < dx && viewDistance > dx)
					{
						if (sideRange > dx)
						{
							if ((attackRange > dx) && (aggression >= GameUtil.approach(0, randomRange)))
							{
								facing = 2;
								LevelDataLoader.updateCellState(this, 1, index, (byte) 7, facing);
							}
							else if (flankChance >= GameUtil.approach(0, randomRange))
							{
								if (5 >= GameUtil.approach(0, randomRange))
								{
									if (false == isDodging())
									{
										setDodging(true);
										facing = 2;
										LevelDataLoader.updateCellState(this, 1, index, (byte) 8, facing);
										burstFired = 1;
										game.effects.spawn(getX(index) - 48, getY(index) - 64, (short) 206, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 206);
										game.effects.spawn(getX(index) - 64, getY(index) - 48, (short) 206, (byte) 0, (byte) 0, true, "null", (byte) 2, (byte) 0, (byte) 0, (short) 206);
										game.effects.spawn(getX(index) - 80, getY(index) - 32, (short) 206, (byte) 0, (byte) 0, true, "null", (byte) 3, (byte) 0, (byte) 0, (short) 206);
									}
								}
								else if (false == isDodging())
								{
									setDodging(true);
									facing = 2;
									burstSide = 2;
									LevelDataLoader.updateCellState(this, 1, index, (byte) 9, facing);
									game.effects.spawn(getX(index) - 10, getY(index) - 40, (short) 204, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 3, (byte) 0, (short) 204);
								}
							}
						}
						else
						{
							facing = 2;
							LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
						}
					}
					else if (0 > dx && (-viewDistance) < dx)
					{
						if ((-sideRange) < dx)
						{
							if (((-attackRange) < dx) && (aggression >= GameUtil.approach(0, randomRange)))
							{
								facing = 3;
								LevelDataLoader.updateCellState(this, 1, index, (byte) 7, facing);
							}
							else if (flankChance >= GameUtil.approach(0, randomRange))
							{
								if (5 >= GameUtil.approach(0, randomRange))
								{
									if (false == isDodging())
									{
										setDodging(true);
										facing = 3;
										LevelDataLoader.updateCellState(this, 1, index, (byte) 8, facing);
										burstFired = 1;
										game.effects.spawn(getX(index) + 48, getY(index) - 48, (short) 206, (byte) 0, (byte) 0, false, "null", (byte) 1, (byte) 0, (byte) 0, (short) 206);
										game.effects.spawn(getX(index) + 64, getY(index) - 48, (short) 206, (byte) 0, (byte) 0, false, "null", (byte) 2, (byte) 0, (byte) 0, (short) 206);
										game.effects.spawn(getX(index) + 80, getY(index) - 32, (short) 206, (byte) 0, (byte) 0, false, "null", (byte) 3, (byte) 0, (byte) 0, (short) 206);
										game.effects.spawn(getX(index) + 96, getY(index) - 16, (short) 206, (byte) 0, (byte) 0, false, "null", (byte) 4, (byte) 0, (byte) 0, (short) 206);
									}
								}
								else if (false == isDodging())
								{
									setDodging(true);
									facing = 3;
									burstSide = 3;
									LevelDataLoader.updateCellState(this, 1, index, (byte) 9, facing);
									game.effects.spawn(getX(index) + 10, getY(index) - 40, (short) 204, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 3, (byte) 0, (short) 204);
								}
							}
						}
						else
						{
							facing = 3;
							LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
						}
					}
					else
					{
						// Reached only when dx is 0: the boss keeps walking with its current
						// facing.
						LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
					}
				}
				else if ((200 >= LevelDataLoader.getCellFlag(1, index, 0)) && (0 == alarmed))
				{
					alarmed = 1;
					LevelDataLoader.updateCellState(this, 1, index, (byte) 6);
					game.effects.spawn(getX(index), getY(index) - 10, (short) 202, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 202);
				}
			}
			else
			{
				// Probes the tile 15 pixels ahead in the current facing (cell value 1, 2 meaning
				// left); a 0 tile turns the boss around, anything else keeps it walking the same
				// way.
				if (0 == Background.getTile(getX(index) + 15 * ((LevelDataLoader.getCellValue(1, index, 1) == 2) ? -1 : 1), getY(index)))
				{
					if (2 == LevelDataLoader.getCellValue(1, index, 1))
					{
						facing = 3;
					}
					else if (3 == LevelDataLoader.getCellValue(1, index, 1))
					{
						facing = 2;
					}
					LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
				}
				else
				{
					LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
				}
			}
		}
	}

	/**
	 * Same decision tree as aiType112 without the dy limit. The special attack is state 8 and is
	 * not restarted while the boss is in state 7. When the player is on the left it also sets
	 * halted, so update starts event 5 until frame 29.
	 */
	void aiType113(int index)
	{
		int dx = getX(index) - game.board.getX(0);
		if (113 == getType(index))
		{
			if ((-viewDistance) < dx && viewDistance > dx)
			{
				if (0 < dx && viewDistance > dx)
				{
					if (sideRange > dx)
					{
						if ((attackRange > dx) && (aggression >= GameUtil.approach(0, randomRange)))
						{
							facing = 2;
							LevelDataLoader.updateCellState(this, 1, index, (byte) 7, facing);
						}
						else if (flankChance >= GameUtil.approach(0, randomRange) && (7 != LevelDataLoader.getCellValue(1, index, 0)))
						{
							facing = 2;
							LevelDataLoader.updateCellState(this, 1, index, (byte) 8, facing);
							setHalted(true);
						}
					}
					else
					{
						facing = 2;
						LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
					}
				}
				else if (0 > dx && (-viewDistance) < dx)
				{
					if ((-sideRange) < dx)
					{
						if (((-attackRange) < dx) && (aggression >= GameUtil.approach(0, randomRange)))
						{
							facing = 3;
							LevelDataLoader.updateCellState(this, 1, index, (byte) 7, facing);
						}
						else if (flankChance >= GameUtil.approach(0, randomRange) && (7 != LevelDataLoader.getCellValue(1, index, 0)))
						{
							facing = 3;
							LevelDataLoader.updateCellState(this, 1, index, (byte) 8, facing);
						}
					}
					else
					{
						facing = 3;
						LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
					}
				}
				else if ((200 >= LevelDataLoader.getCellFlag(1, index, 0)) && (0 == alarmed))
				{
					alarmed = 1;
					LevelDataLoader.updateCellState(this, 1, index, (byte) 6);
					game.effects.spawn(getX(index), getY(index) - 10, (short) 202, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 202);
				}
				else
				{
					LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
				}
			}
			else
			{
				// This boss turns around when the probed tile ahead is 1 rather than 0.
				if (1 == Background.getTile(getX(index) + 15 * ((LevelDataLoader.getCellValue(1, index, 1) == 2) ? -1 : 1), getY(index)))
				{
					if (2 == LevelDataLoader.getCellValue(1, index, 1))
					{
						facing = 3;
					}
					else if (3 == LevelDataLoader.getCellValue(1, index, 1))
					{
						facing = 2;
					}
					LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
				}
				else
				{
					LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
				}
			}
		}
	}

	/**
	 * Decision tree for the type 114 boss, which needs dy above -32 to act. Within sideRange, the
	 * quake (state 8) starts when aggression is at most a roll. Otherwise, while phase is nonzero
	 * and no quake is running, the summon (state 9) starts. Farther away it walks toward the
	 * player, and outside viewDistance it patrols, turning on tile 1.
	 */
	void aiType114(int index)
	{
		int dx = getX(index) - game.board.getX(0);
		int dy = getY(index) - game.board.getY(0);
		if (114 == getType(index) && -32 < dy)
		{
			if ((-viewDistance) < dx && viewDistance > dx)
			{
				if (0 < dx && viewDistance > dx)
				{
					if (sideRange > dx)
					{
						if (aggression <= GameUtil.approach(0, randomRange))
						{
							facing = 2;
							LevelDataLoader.updateCellState(this, 1, index, (byte) 8, facing);
						}
						else if ((8 != LevelDataLoader.getCellValue(1, index, 0)) && (0 != phase))
						{
							facing = 2;
							LevelDataLoader.updateCellState(this, 1, index, (byte) 9, facing);
						}
					}
					else
					{
						facing = 2;
						LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
					}
				}
				else if (0 > dx && (-viewDistance) < dx)
				{
					if ((-sideRange) < dx)
					{
						if (aggression <= GameUtil.approach(0, randomRange))
						{
							facing = 3;
							LevelDataLoader.updateCellState(this, 1, index, (byte) 8, facing);
						}
						else if ((8 != LevelDataLoader.getCellValue(1, index, 0)) && (0 != phase))
						{
							facing = 3;
							LevelDataLoader.updateCellState(this, 1, index, (byte) 9, facing);
						}
					}
					else
					{
						facing = 3;
						LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
					}
				}
				else if ((200 >= LevelDataLoader.getCellFlag(1, index, 0)) && (0 == alarmed))
				{
					alarmed = 1;
					LevelDataLoader.updateCellState(this, 1, index, (byte) 6);
					game.effects.spawn(getX(index), getY(index) - 10, (short) 202, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 202);
				}
				else
				{
					LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
				}
			}
			else
			{
				if (1 == Background.getTile(getX(index) + 15 * ((LevelDataLoader.getCellValue(1, index, 1) == 2) ? -1 : 1), getY(index)))
				{
					if (2 == LevelDataLoader.getCellValue(1, index, 1))
					{
						facing = 3;
					}
					else if (3 == LevelDataLoader.getCellValue(1, index, 1))
					{
						facing = 2;
					}
					LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
				}
				else
				{
					LevelDataLoader.updateCellState(this, 1, index, (byte) 1, facing);
				}
			}
		}
	}

	/* Rolls the drop table of a defeated unit: the first entry gives gold, the others items */
	void rollDrops(int layer, int index)
	{
		// One roll is shared by every drop entry, so an entry pays out when its chance (value 1)
		// is at least the roll: with roll 40, an entry with chance 50 drops and one with 30 does
		// not.
		int roll = GameUtil.approach(1, 101);
		int itemCount = LevelDataLoader.getItemCount(layer, index);
		for (int item = 0; item < itemCount; ++item)
		{
			if (roll <= LevelDataLoader.getItemValue(layer, index, item, 1))
			{
				// Entry 0 is gold: its base (value 0) plus a level bonus, skipped once the player
				// holds 9999 or more. Base 20 at level 2 pays 20 plus GameUtil.approach(0, 70).
				if ((0 == item) && (game.game.inventory.getGold() < 9999))
				{
					setCoins(LevelDataLoader.getItemValue(layer, index, item, 0) + GameUtil.approach(0, 50 + 10 * getLevel(index)));
					game.game.inventory.addGold(getCoins());
					// coinDropKind and itemDropKind are passed as effect variants here, 99 for gold
					// and 98 for an item.
					game.effects.spawn(game.board.getX(0), game.board.getY(0), (short) 201, (byte) 0, (byte) 0, true, "", (byte) coinDropKind, (byte) 0, (byte) 18, (short) 214);
				}
				else if (0 != item)
				{
					// Other entries add item value 0 in the count given by value 2; both kinds
					// spawn their effect at the player's position.
					setItemId(LevelDataLoader.getItemValue(layer, index, item, 0));
					game.game.inventory.addItem(getItemId(), LevelDataLoader.getItemValue(layer, index, item, 2));
					game.effects.spawn(game.board.getX(0), game.board.getY(0), (short) 201, (byte) 0, (byte) 0, true, "", (byte) itemDropKind, (byte) 0, (byte) 18, (short) 214);
				}
			}
		}
	}

	/**
	 * Removes entry index of units with moveEntity(index, true), rolls drops from layer 1 for
	 * game.units or layer 4 for game.effects (no drops for any other list), then spawns five type
	 * 203 effects around the entry's position: one at it and four spread 10 to 15 pixels sideways
	 * and 20 to 40 pixels up.
	 */
	void destroyUnit(MenuBar units, int index)
	{
		units.moveEntity(index, true);

		if (units == game.units)
		{
			rollDrops(1, index);
		}
		else if (units == game.effects)
		{
			rollDrops(4, index);
		}

		game.effects.spawn(units.getX(index), units.getY(index), (short) 203, (byte) 0, (byte) 0, true, "", (byte) 1,
		(byte) 0, (byte) 0, (short) 203);

		game.effects.spawn(units.getX(index) + 15, units.getY(index) - 30 - 10, (short) 203, (byte) 0, (byte) 0, true, "", (byte) 2,
		(byte) 0, (byte) 0, (short) 203);

		game.effects.spawn(units.getX(index) - 15, units.getY(index) - 30 - 10, (short) 203, (byte) 0, (byte) 0, true, "", (byte) 3,
		(byte) 0, (byte) 0, (short) 203);

		game.effects.spawn(units.getX(index) + 10, units.getY(index) - 30 + 10, (short) 203, (byte) 0, (byte) 0, true, "", (byte) 4,
		(byte) 0, (byte) 0, (short) 203);

		game.effects.spawn(units.getX(index) - 10, units.getY(index) - 30 + 10, (short) 203, (byte) 0, (byte) 0, true, "", (byte) 5,
		(byte) 0, (byte) 0, (short) 203);
	}

	/* Turns a walking unit around at edges and climbs single steps */
	void checkTerrainTurn(int index)
	{
		getHeight(index);

		int x = getX(index);
		int y = getY(index);

		getVelocityX(index);
		int velocityY = getVelocityY(index);

		// Probes start one pixel above y; cell value 1 is the facing, so ahead is 15 pixels to the
		// left for 2 and to the right otherwise.
		int footY = y - 1;
		int row = Background.toRow(footY);
		int column = Background.toColumn(x);

		LevelDataLoader.getCellValue(1, index, 0);

		// Nothing changes while the unit moves vertically; the probes run only when its vertical
		// speed is 0.
		if (0 == getVelocityY(index))
		{
			byte lowerDiag = Background.getTile(x + 15 * ((LevelDataLoader.getCellValue(1, index, 1) == 2) ? -1 : 1), footY + 15);
			byte upperDiag = Background.getTile(x + 15 * ((LevelDataLoader.getCellValue(1, index, 1) == 2) ? -1 : 1), footY);
			byte below = Background.getTile(x, footY + 15);

			// Each matching case stops horizontal movement, keeps the vertical speed and sets
			// state 3 when facing left or 2 otherwise; the first case that matches wins.
			if ((0 == upperDiag) && (55 == lowerDiag))
			{
				setVelocity(index, (byte) 0, (byte) velocityY);
				if (2 == LevelDataLoader.getCellValue(1, index, 1))
					LevelDataLoader.updateCellState(this, (byte) 1, index, (byte) 3);
				else
					LevelDataLoader.updateCellState(this, (byte) 1, index, (byte) 2);
			}
			else if ((1 == upperDiag) && (1 == lowerDiag) && (1 == below))
			{
				setVelocity(index, (byte) 0, (byte) velocityY);
				// A step of tile 1 ahead, diagonally below and directly below snaps the unit to
				// its tile: with column 2, row 5 and facing right it moves to (40, 96).
				moveTo(index, 16 * column + ((LevelDataLoader.getCellValue(1, index, 1) == 2) ? 0 : 8), 16 * row + 16);
				if (2 == LevelDataLoader.getCellValue(1, index, 1))
					LevelDataLoader.updateCellState(this, (byte) 1, index, (byte) 3);
				else
					LevelDataLoader.updateCellState(this, (byte) 1, index, (byte) 2);
			}
			else if ((1 == below) && (0 == lowerDiag))
			{
				setVelocity(index, (byte) 0, (byte) velocityY);
				if (2 == LevelDataLoader.getCellValue(1, index, 1))
					LevelDataLoader.updateCellState(this, (byte) 1, index, (byte) 3);
				else
					LevelDataLoader.updateCellState(this, (byte) 1, index, (byte) 2);
			}
			else if ((3 == below) && (0 == lowerDiag))
			{
				setVelocity(index, (byte) 0, (byte) velocityY);
				if (2 == LevelDataLoader.getCellValue(1, index, 1))
					LevelDataLoader.updateCellState(this, (byte) 1, index, (byte) 3);
				else
					LevelDataLoader.updateCellState(this, (byte) 1, index, (byte) 2);
			}
			else if ((3 == below) && (1 == upperDiag))
			{
				setVelocity(index, (byte) 0, (byte) velocityY);
				if (2 == LevelDataLoader.getCellValue(1, index, 1))
					LevelDataLoader.updateCellState(this, (byte) 1, index, (byte) 3);
				else
					LevelDataLoader.updateCellState(this, (byte) 1, index, (byte) 2);
			}
		}
	}

	/**
	 * Starts action actionCode, facing the pixel x towardsX. A tie faces right (3).
	 */
	void startActionTowards(int unitIdx, int actionCode, int towardsX)
	{
		int selfX = getX(unitIdx);
		if (towardsX < selfX)
		{
			LevelDataLoader.updateCellState(this, 1, unitIdx, (byte) actionCode, (byte) 2);
		}
		else if (towardsX >= selfX)
		{
			LevelDataLoader.updateCellState(this, 1, unitIdx, (byte) actionCode, (byte) 3);
		}
	}

	/* Moves a box, sliding sideways by 2 when only one corner hits a solid tile */
	void moveWithCollision(MenuBar target, int index, int left, int top, int right, int bottom, int moveX, int moveY, int solidTile)
	{
		// Vertical movement is resolved first, then horizontal; a horizontal result overwrites
		// stepX from the vertical pass, and a partial horizontal hit overwrites stepY. Only the
		// velocity is set here.
		int stepX = 0;
		int stepY = 0;
		if (moveY > 0)
		{
			// Example: moving down by 3 with only the left bottom corner over a solid tile gives
			// stepY 0 and stepX 2, nudging the box right; if moveX is 0 the final velocity is (2,
			// 0).
			if ((Background.getTile(left, bottom + moveY) == solidTile) && (Background.getTile(right, bottom + moveY) == solidTile))
			{
				stepY = 0;
			}
			else if (Background.getTile(left, bottom + moveY) == solidTile)
			{
				stepY = 0;
				stepX = 2;
			}
			else if (Background.getTile(right, bottom + moveY) == solidTile)
			{
				stepY = 0;
				stepX = -2;
			}
			else
			{
				stepY = moveY;
			}
		}
		else if (moveY < 0)
		{
			if ((Background.getTile(left, top + moveY) == solidTile) && (Background.getTile(right, top + moveY) == solidTile))
			{
				stepY = 0;
			}
			else if (Background.getTile(left, top + moveY) == solidTile)
			{
				stepY = 0;
				stepX = 2;
			}
			else if (Background.getTile(right, top + moveY) == solidTile)
			{
				stepY = 0;
				stepX = -2;
			}
			else
			{
				stepY = moveY;
			}
		}
		if (moveX > 0)
		{
			// A free path copies moveX into stepX; a hit on one corner stops horizontal movement
			// and slides 2 pixels vertically, down if the top corner hit and up if the bottom
			// corner hit.
			if ((Background.getTile(right + moveX, top) == solidTile) && (Background.getTile(right + moveX, bottom) == solidTile))
			{
				stepX = 0;
			}
			else if (Background.getTile(right + moveX, top) == solidTile)
			{
				stepX = 0;
				stepY = 2;
			}
			else if (Background.getTile(right + moveX, bottom) == solidTile)
			{
				stepX = 0;
				stepY = -2;
			}
			else
			{
				stepX = moveX;
			}
		}
		else if (moveX < 0)
		{
			if ((Background.getTile(left + moveX, top) == solidTile) && (Background.getTile(left + moveX, bottom) == solidTile))
			{
				stepX = 0;
			}
			else if (Background.getTile(left + moveX, top) == solidTile)
			{
				stepX = 0;
				stepY = 2;
			}
			else if (Background.getTile(left + moveX, bottom) == solidTile)
			{
				stepX = 0;
				stepY = -2;
			}
			else
			{
				stepX = moveX;
			}
		}
		target.setVelocity(index, (byte) stepX, (byte) stepY);
	}

	/**
	 * Handles the death of bosses 112, 113 and 114. It records the player position for the
	 * follow-up move of unit 50, sets the defeat flag and story flag (55, 56, 57), leaves battle
	 * mode and removes the boss, unless it is already removed.
	 */
	void checkBossDeath(int index)
	{
		if (112 == getType(index))
		{
			if (0 >= LevelDataLoader.getCellFlag(1, index, 0) && !isRemoved(index))
			{
				// The pending move stores the player's position, while processCombat stores the
				// boss's own position for the same move.
				pendingX = game.board.getX(0);
				pendingY = game.board.getY(0);
				pendingAction = 1;
				game.game.setBoss112Defeated(true);
				if (false == game.game.hasFlag(55))
				{
					game.game.setFlag(55, true);
				}
				// Battle mode ends before the boss is destroyed and its drops rolled.
				game.game.setBattleMode(false);
				destroyUnit(game.units, index);
			}
		}
		else if (113 == getType(index))
		{
			if (0 >= LevelDataLoader.getCellFlag(1, index, 0) && !isRemoved(index))
			{
				pendingX = game.board.getX(0);
				pendingY = game.board.getY(0);
				pendingAction = 1;
				game.game.setBoss113Defeated(true);
				if (false == game.game.hasFlag(56))
				{
					game.game.setFlag(56, true);
				}
				game.game.setBattleMode(false);
				destroyUnit(game.units, index);
			}
		}
		else if (114 == getType(index) && 0 >= LevelDataLoader.getCellFlag(1, index, 0) && !isRemoved(index))
		{
			pendingX = game.board.getX(0);
			pendingY = game.board.getY(0);
			pendingAction = 1;
			game.game.setBoss114Defeated(true);
			if (false == game.game.hasFlag(57))
			{
				game.game.setFlag(57, true);
			}
			game.game.setBattleMode(false);
			destroyUnit(game.units, index);
		}
	}

	/**
	 * Resolves contact between this unit and the player. The unit's health and attack, and the
	 * player's health and defense, are read first, and defense is then refreshed. The player's
	 * attack actions (7, 8, 9) damage an overlapping enemy and may knock it into state 4. An enemy
	 * whose pre-hit health was already 0 or less is removed with boss, chain and combo
	 * bookkeeping. The second branch subtracts a unit's hit from the player's health and can end
	 * the player.
	 */
	void processCombat(int index)
	{
		int unitHp = 0;
		int unitAttack = 0;
		int newHp = 0;

		GameUtil.approach(-5, 31);
		int playerAction = LevelDataLoader.getCellValue(3, 0, 0);
		short type = getType(index);
		// Unit and player stats are read before any damage is applied, so unitHp below is the
		// health before this hit. A hit that takes health to 0 or below is removed on this path
		// only on a later overlapping hit, unless checkUnitDeath or checkBossDeath removed it first.
		int playerHp = LevelDataLoader.getCellFlag(3, 0, 0);
		LevelDataLoader.getCellFlag(3, 0, 4);
		int playerDefense = LevelDataLoader.getCellFlag(3, 0, 6);

		// Types with no branch here, such as type 1 and the NPCs, keep health and attack at 0.
		if (112 == type)
		{
			unitHp = LevelDataLoader.getCellFlag(1, index, 0);
			unitAttack = LevelDataLoader.getCellFlag(1, index, 4);
		}
		else if (113 == type)
		{
			unitHp = LevelDataLoader.getCellFlag(1, index, 0);
			unitAttack = LevelDataLoader.getCellFlag(1, index, 4);
		}
		else if (114 == type)
		{
			unitHp = LevelDataLoader.getCellFlag(1, index, 0);
			unitAttack = LevelDataLoader.getCellFlag(1, index, 4);
		}
		else if (101 == type)
		{
			unitHp = LevelDataLoader.getCellFlag(1, index, Settings.healthSlot);
			unitAttack = LevelDataLoader.getCellFlag(1, index, 4);
		}
		else if (102 == type)
		{
			if (0 == LevelDataLoader.getCellGroupValue(1, index))
			{
				unitHp = LevelDataLoader.getCellFlag(1, index, 0);
				unitAttack = LevelDataLoader.getCellFlag(1, index, 4);
			}
			else if (1 == LevelDataLoader.getCellGroupValue(1, index))
			{
				unitHp = LevelDataLoader.getCellFlag(1, index, 0);
				unitAttack = LevelDataLoader.getCellFlag(1, index, 4);
			}
		}
		else if (103 == type)
		{
			unitHp = LevelDataLoader.getCellFlag(1, index, 0);
			unitAttack = LevelDataLoader.getCellFlag(1, index, 4);
		}
		else if (104 == type)
		{
			if (0 == LevelDataLoader.getCellGroupValue(1, index))
			{
				unitHp = LevelDataLoader.getCellFlag(1, index, 0);
				unitAttack = LevelDataLoader.getCellFlag(1, index, 4);
			}
			else if (1 == LevelDataLoader.getCellGroupValue(1, index))
			{
				unitHp = LevelDataLoader.getCellFlag(1, index, 0);
				unitAttack = LevelDataLoader.getCellFlag(1, index, 4);
			}
		}

		// Current defense in slot 6 is restored from slot 7 whenever the board is not busy.
		if (false == game.board.isBusy())
		{
			LevelDataLoader.setCellFlag(3, 0, 6, LevelDataLoader.getCellFlag(3, 0, 7));
		}

		if (0 != game.board.getWidth(0) && 0 != game.board.getHeight(0))
		{
			/* The player hits this unit */
			if ((105 > getType(index) || 111 < getType(index)) && 1 != getType(index) && LevelDataLoader.isOverlappingCells(game.board, 0, false, game.units, index, true))
			{
				if (7 == playerAction)
				{
					advanceUnitHitDrift();
					// A normal attack deals the player's attack (slot 4) plus a variance from
					// GameUtil.approach(-5, 5); actions 8 and 9 use the fixed skill powers
					// instead.
					int variance = GameUtil.approach(-5, 5);
					int attack = LevelDataLoader.getCellFlag(3, 0, 4);
					applyDamage(game.units, 1, index, attack + variance);
				}
				else if (8 == playerAction)
				{
					advanceUnitHitDrift();
					int skillPower = game.game.attackPowers[0];
					applyDamage(game.units, 1, index, skillPower);
				}
				else if (9 == playerAction)
				{
					advanceUnitHitDrift();
					int skillPower = game.game.attackPowers[1];
					applyDamage(game.units, 1, index, skillPower);
				}

				// A unit already in state 4 is not knocked again. Bosses 112 and 113 go to state 4
				// only on a roll of 30 or less from GameUtil.approach(0, 100), with 113 also
				// dropping halted; 114 goes on rollChance, and any other type always does.
				if (4 != LevelDataLoader.getCellValue(1, index, 0))
				{
					if (112 == getType(index))
					{
						if (30 >= GameUtil.approach(0, 100))
						{
							LevelDataLoader.updateCellState(this, 1, index, (byte) 4);
							game.effects.spawn(getX(index), getY(index) - 30, (short) 203, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 203);
						}
					}
					else if (113 == getType(index))
					{
						if (30 >= GameUtil.approach(0, 100))
						{
							LevelDataLoader.updateCellState(this, 1, index, (byte) 4);
							game.effects.spawn(getX(index), getY(index) - 30, (short) 203, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 203);
							setHalted(false);
						}
					}
					else if (114 == getType(index) && game.game.rollChance())
					{
						LevelDataLoader.updateCellState(this, 1, index, (byte) 4);
						game.effects.spawn(getX(index), getY(index) - 30, (short) 203, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 203);
					}
					else if (114 != getType(index))
					{
						LevelDataLoader.updateCellState(this, 1, index, (byte) 4);
					}
				}

				if (0 >= unitHp && !isRemoved(index))
				{
					if (112 != getType(index) && 113 != getType(index) && 114 != getType(index))
					{
						if (32 <= getId(index) && 37 >= getId(index) && 1 == swapPending)
						{
							swapPending = 0;
						}
					}
					else
					{
						if (112 == getType(index))
						{
							// While the session menu holds this boss type as locked, the method
							// returns before removing it, so the boss stays until the lock is
							// released.
							if (112 == game.session.menu.getLockedType())
							{
								return;
							}
							game.game.setBoss112Defeated(true);
							if (false == game.game.hasFlag(55))
							{
								game.game.setFlag(55, true);
							}
						}
						else if (113 == getType(index))
						{
							if (113 == game.session.menu.getLockedType())
							{
								return;
							}
							game.game.setBoss113Defeated(true);
							if (false == game.game.hasFlag(56))
							{
								game.game.setFlag(56, true);
							}
						}
						else if (114 == getType(index))
						{
							if (114 == game.session.menu.getLockedType())
							{
								return;
							}
							game.game.setBoss114Defeated(true);
							if (false == game.game.hasFlag(57))
							{
								game.game.setFlag(57, true);
							}
						}
						pendingX = getX(index);
						pendingY = getY(index);
						pendingAction = 1;
						game.game.setBattleMode(false);
					}

					// Types 101 to 104 run the same chain moves and combo counting as
					// checkUnitDeath before being destroyed.
					if (101 <= getType(index) && 104 >= getType(index))
					{
						if (1987 == getId(index))
						{
							pendingX = getX(index);
							pendingY = getY(index);
							pendingAction = 1;
							chainActive = 1;
						}
						else if (1981 == getId(index) && 1 <= chainActive)
						{
							moveTo(indexOf((short) 1983), 283, 388);
						}
						else if (1983 == getId(index) && 1 <= chainActive)
						{
							moveTo(indexOf((short) 1891), 127, 208);
						}
						else if (1891 == getId(index) && 1 <= chainActive)
						{
							moveTo(indexOf((short) 1987), 272, 208);
							chainActive = 0;
						}
						if (51 != game.game.getMapId() && 52 != game.game.getMapId() && 53 != game.game.getMapId() && 54 != game.game.getMapId() && 59 != game.game.getMapId())
						{
							setCombo(0);
						}
						else
						{
							setCombo(getCombo() + 1);
						}
					}
					destroyUnit(game.units, index);
				}
			}
		}
		/* This unit hits the player */
		else if (0 != getWidth(index) && 0 != getHeight(index) && LevelDataLoader.isOverlappingCells(game.units, index, false, game.board, 0, true) && false == game.game.isPaused()
				&& 14 != playerAction && 5 != playerAction && 8 != playerAction && 9 != playerAction && 10 != playerAction && 12 != playerAction && 6 != playerAction
				&& playerHp <= LevelDataLoader.getCellFlag(3, 0, 1))
		{
			advancePlayerHitDrift();
			if (1 == getType(index))
			{
				// The type 1 unit with subtype 6 hits for 9 plus GameUtil.approach(0, 7), ignoring
				// defense.
				if (6 == getSubtype(index))
				{
					unitAttack = 9 + GameUtil.approach(0, 7);
					newHp = playerHp - unitAttack;
					playerDamage = unitAttack;
				}
			}
			else if (unitAttack > playerDefense)
			{
				// Example: attack 30, defense 12 and variance 4 deal 22, taking health 100 to 78;
				// an attack at or below defense always deals 1.
				int variance = GameUtil.approach(0, 6);
				newHp = playerHp - unitAttack + playerDefense - variance;
				playerDamage = unitAttack - playerDefense + variance;
			}
			else if (unitAttack <= playerDefense)
			{
				newHp = playerHp - 1;
				playerDamage = 1;
			}

			// God mode keeps the health unchanged, but playerDamage and the hit effect are still
			// produced.
			if (0 != game.game.getGodMode())
			{
				newHp = playerHp;
			}
			game.effects.spawn(getX(index), getY(index) - game.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 18, (short) 214);

			LevelDataLoader.setCellFlag(3, 0, 0, newHp);
			// The player goes into state 4 only when the attack beat defense, the unit is not type
			// 1, and the player is not already in state 4.
			if (4 != LevelDataLoader.getCellValue(3, 0, 0) && unitAttack > playerDefense && 1 != getType(index))
			{
				LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 4);
			}
			// Death needs health below 0; a hit leaving exactly 0 does not trigger it, e.g. health
			// 5 hit for 5 stays alive.
			if (0 > newHp)
			{
				game.board.setInputEnabled(false);
				game.board.alive = false;
				game.game.setPhase(1);
				// Health is clamped to 0 before the player is set to state 5, with input off and
				// game phase 1.
				LevelDataLoader.setCellFlag(3, 0, 0, 0);
				LevelDataLoader.updateCellState(game.board, 3, 0, (byte) 5);
			}
		}
	}

	public void think(int index)
	{
		wanderFacing = GameUtil.approach(2, 4);
		// While a session menu runs, units skip their AI; one in state 4 (except type 1) is put
		// back to state 0 facing left.
		if (true == game.session.menu.isRunning())
		{
			if (4 == LevelDataLoader.getCellValue(1, index, 0) && 1 != getType(index))
			{
				LevelDataLoader.updateCellState(this, 1, index, (byte) 0, (byte) 2);
			}
		}
		else
		{
			// A hit reaction (state 4) is cleared before the AI runs, so it lasts only until the
			// next think call.
			if (4 == LevelDataLoader.getCellValue(1, index, 0))
			{
				LevelDataLoader.updateCellState(this, 1, index, (byte) 0);
			}

			if (112 == getType(index))
			{
				aiType112(index);
				// A retreating type 112 boss turns to face the player in state 0 after its AI ran,
				// overriding the state aiType112 just chose.
				if (isRetreating())
				{
					if (game.board.getX(0) < getX(index))
					{
						facing = 2;
						LevelDataLoader.updateCellState(this, 1, index, (byte) 0, facing);
					}
					else if (game.board.getX(0) >= getX(index))
					{
						facing = 3;
						LevelDataLoader.updateCellState(this, 1, index, (byte) 0, facing);
					}
					setRetreating(false);
				}
				// Retreat is also dropped if the boss ends up in state 4 or 0.
				if (4 == LevelDataLoader.getCellValue(1, index, 0) || 0 == LevelDataLoader.getCellValue(1, index, 0))
				{
					setRetreating(false);
				}
			}
			else if (113 == getType(index))
			{
				aiType113(index);
			}
			else if (114 == getType(index))
			{
				aiType114(index);
			}
			else if (1 != getType(index))
			{
				aiGeneric(index);
			}
		}
	}

	/**
	 * Generic enemy AI with four modes. None: wander and turn at ledges. Hold: the player is level
	 * and within engageRange. Charge: the player is level but out of range and this unit's health
	 * is 50 or below. Ranged or melee: start attack 10 or 7. NPC types 105 to 111 and type 1 are
	 * excluded.
	 */
	void aiGeneric(int index)
	{
		// dx is the unit minus the player, so a positive dx means the player is on the left and
		// the unit faces 2.
		int dx = getX(index) - game.board.getX(0);
		int dy = getY(index) - game.board.getY(0);

		if (getType(index) != 106 && getType(index) != 105 && getType(index) != 107 && getType(index) != 108 && getType(index) != 109 && getType(index) != 110 && getType(index) != 111)
		{
			if (1 != getType(index))
			{
				int mode;
				// The player counts as level when dy is in (-verticalRange, 0], e.g. -10 with
				// verticalRange 16 counts while -16 does not; otherwise the unit just wanders.
				if ((0 >= dy) && (-verticalRange < dy))
				{
					if ((-engageRange < dx) && (engageRange > dx))
					{
						mode = holdMode;
					}
					else
					{
						int health = 0;
						if (101 == getType(index))
						{
							health = LevelDataLoader.getCellFlag(1, index, Settings.healthSlot);
						}
						else if (102 == getType(index))
						{
							if (0 == LevelDataLoader.getCellGroupValue(1, index))
							{
								health = LevelDataLoader.getCellFlag(1, index, 0);
							}
							else if (1 == LevelDataLoader.getCellGroupValue(1, index))
							{
								health = LevelDataLoader.getCellFlag(1, index, 0);
							}
						}
						else if (103 == getType(index))
						{
							health = LevelDataLoader.getCellFlag(1, index, 0);
						}
						else if (104 == getType(index))
						{
							if (0 == LevelDataLoader.getCellGroupValue(1, index))
							{
								health = LevelDataLoader.getCellFlag(1, index, 0);
							}
							else if (1 == LevelDataLoader.getCellGroupValue(1, index))
							{
								health = LevelDataLoader.getCellFlag(1, index, 0);
							}
						}
						else if (112 == getType(index))
						{
							health = LevelDataLoader.getCellFlag(1, index, 0);
						}
						else if (113 == getType(index))
						{
							health = LevelDataLoader.getCellFlag(1, index, 0);
						}
						else if (114 == getType(index))
						{
							health = LevelDataLoader.getCellFlag(1, index, 0);
						}
						// Out of engageRange, a level unit with 50 health or less charges toward
						// the player, e.g. health 40 walks in while health 60 keeps wandering.
						if (50 >= health)
						{
							mode = chargeMode;
						}
						else
						{
							mode = noneMode;
						}
					}
				}
				else
				{
					mode = noneMode;
				}

				if (noneMode == mode)
				{
					// Probes 15 pixels ahead and 15 below in the current facing; an empty tile (0)
					// there is a ledge, so the unit turns back, otherwise it walks with the
					// rerolled wanderFacing.
					if (0 == Background.getTile(getX(index) + 15 * ((LevelDataLoader.getCellValue(1, index, 1) == 2) ? -1 : 1), getY(index) + 15))
					{
						if (2 == LevelDataLoader.getCellValue(1, index, 1))
						{
							wanderFacing = 3;
						}
						else if (3 == LevelDataLoader.getCellValue(1, index, 1))
						{
							wanderFacing = 2;
						}
						LevelDataLoader.updateCellState(game.units, 1, index, (byte) 1, (byte) wanderFacing);
					}
					else
					{
						LevelDataLoader.updateCellState(game.units, 1, index, (byte) 1, (byte) wanderFacing);
					}
				}
				else if (holdMode == mode)
				{
					// Inside engageRange a unit that is also within its own reach turns toward the
					// player and picks ranged or melee; one outside its reach walks closer. At dx
					// 0 neither side matches and nothing is changed.
					if ((0 < dx) && (engageRange > dx))
					{
						// Example: at dx 40 a type 104 unit is inside heavyRange 48 and turns to
						// fire, while a type 103 unit is outside lightRange 32 and walks left.
						if (heavyRange > dx && (102 == getType(index) && 1 == LevelDataLoader.getCellGroupValue(1, index) || 104 == getType(index)))
						{
							LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) 2);
							mode = rangedMode;
						}
						else if (lightRange > dx && (103 == getType(index) || 101 == getType(index) || 102 == getType(index) && 0 == LevelDataLoader.getCellGroupValue(1, index)))
						{
							LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) 2);
							mode = meleeMode;
						}
						else
						{
							LevelDataLoader.updateCellState(game.units, 1, index, (byte) 1, (byte) 2);
						}
					}
					else if ((0 > dx) && (-engageRange < dx))
					{
						if (-heavyRange < dx && (102 == getType(index) && 1 == LevelDataLoader.getCellGroupValue(1, index) || 104 == getType(index)))
						{
							LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) 3);
							mode = rangedMode;
						}
						else if (-lightRange < dx && (103 == getType(index) || 101 == getType(index) || 102 == getType(index) && 0 == LevelDataLoader.getCellGroupValue(1, index)))
						{
							LevelDataLoader.updateCellState(game.units, 1, index, (byte) 0, (byte) 3);
							mode = meleeMode;
						}
						else
						{
							LevelDataLoader.updateCellState(game.units, 1, index, (byte) 1, (byte) 3);
						}
					}
				}
				else if (chargeMode == mode)
				{
					if (0 > dx)
					{
						LevelDataLoader.updateCellState(game.units, 1, index, (byte) 1, (byte) 3);
					}
					else if (0 < dx)
					{
						LevelDataLoader.updateCellState(game.units, 1, index, (byte) 1, (byte) 2);
					}
				}

				if (rangedMode == mode)
				{
					// The attack starts only when the unit is not already in that state, so a
					// running attack is not restarted on each call.
					if (getType(index) != 106 && getType(index) != 105 && getType(index) != 107 && getType(index) != 108 && 10 != LevelDataLoader.getCellValue(1, index, 0))
					{
						startActionTowards(index, 10, game.board.getX(0));
					}
				}
				else if (meleeMode == mode && getType(index) != 106 && getType(index) != 105 && getType(index) != 107 && getType(index) != 108
						&& 7 != LevelDataLoader.getCellValue(1, index, 0))
				{
					startActionTowards(index, 7, game.board.getX(0));
				}
			}
			return;
		}
	}
}
