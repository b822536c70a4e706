/*
 * Runs the per-frame life of the entities held in this layer. applyEffects moves or steers an
 * entity by its type, then calls processEntities (which hits overlapping sprites of canvas.units),
 * hitPlayer (which subtracts damage from the player's hit points kept in level cell table 3 row 0)
 * and updateAnimation. updateStates retires entities by type, frame or screen position and spawns
 * the entities that follow them, while dropLoot hands out coins and items. Values that hitPlayer
 * and dropLoot write to canvas.units, such as playerDamage, playerHitDrift, coins and the item id,
 * are read back later by the type-214 floating entities those methods spawn.
 */
import app.core.MenuBar;
import engine.gfx.Background;
import app.data.tables.items.ItemTables;

/**
 * Every unqualified entity call here, such as getX, getKind, spawn, moveEntity and setVelocity, is
 * inherited and takes an index into this layer's own entities. The player is reached through
 * canvas.board index 0, and other sprites through canvas.units.
 */
public class GameLogic extends MenuBar
{
    /**
     * This is the canvas that owns every entity layer, the player and the game state read and changed below.
     */
    private GameCanvas canvas;

    /**
     * The flag goes to MenuBar unchanged. gameCanvas is stored without a check, and every other
     * method dereferences it, so it must not be null.
     */
    public GameLogic(boolean flag, GameCanvas gameCanvas)
    {
        super(flag);
        canvas = gameCanvas;
    }

    /**
     * These methods have no body and no caller. They do nothing for this scene.
     */
    public void onByte()
    {
    }

    public void onCase()
    {
    }

    public void onTry()
    {
    }

    /**
     * Lets one entity of this layer damage the sprites of canvas.units that it overlaps. Kinds 11
     * and 10 sweep with a skill power, and type 201, checked on its own afterwards, sweeps again
     * with a fixed power. An entity that is both kind 11 or 10 and type 201 can therefore hit the
     * same sprite twice in one call. The boss, combo and destroy logic runs only when applyDamage
     * returns zero or less.
     */
    void processEntities(int index)
    {
        // Each result is kept only for the check right after its applyDamage call. areaHitResult
        // serves the type-201 sweep and sideHitResult the kind-10 sweep, while the kind-11 sweep
        // uses its own local.
        int areaHitResult = 0;
        int sideHitResult = 0;
        // Kinds 11 and 10 share the same sweep but take their hit power from different
        // skillPowers slots, 2 and 3.
        if (11 == getKind(index))
        {
            // The power is read once before the loop, so a later change to skillPowers during the
            // sweep does not affect the sprites that follow.
            int hitPower = canvas.game.skillPowers[2];
            // The count is taken once, so sprites spawned during the sweep are not visited until
            // the next call.
            int spriteCount = canvas.units.spriteCount();
            int spriteIndex = 0;

            while (spriteIndex < spriteCount)
            {
                // The width and height tested belong to this layer's entity, not to the sprite. A
                // zero-sized entity skips every sprite yet still walks the whole loop.
                if (!canvas.units.isRemoved(spriteIndex) && 0 != getWidth(index) && 0 != getHeight(index))
                {
                    // Meeting any sprite with id 1001, 1005, 1006, 1007 or 1008 ends the whole
                    // method, not just this sprite. Sprites after it are not checked, and the
                    // type-201 sweep below does not run.
                    if (canvas.units.getId(spriteIndex) == 1001 || canvas.units.getId(spriteIndex) == 1006 || canvas.units.getId(spriteIndex) == 1007 || canvas.units.getId(spriteIndex) == 1008 || canvas.units.getId(spriteIndex) == 1005)
                    {
                        return;
                    }

                    // Sprites with types from 105 to 111 are never hit by this sweep, even when they
                    // overlap.
                    if (LevelDataLoader.isOverlappingCells(canvas.effects, index, false, canvas.units, spriteIndex, true) && (105 > canvas.units.getType(spriteIndex) || 111 < canvas.units.getType(spriteIndex)))
                    {
                        // advanceUnitHitDrift is called before every applyDamage call, so each hit number
                        // takes the next drift direction.
                        canvas.units.advanceUnitHitDrift();
                        // The second argument 1 and the sprite index select the target, and
                        // hitPower is the strength passed through.
                        int hitResult = canvas.units.applyDamage(canvas.units, 1, spriteIndex, hitPower);

                        // Zero or less from applyDamage is treated as a finishing hit. Only then do
                        // the boss flags, swapPending reset, combo update and destroyUnit run.
                        if (0 >= hitResult)
                        {
                            // These ids are read from this layer's entity at index, not from the
                            // sprite that was hit, so the boss branch depends on what struck the
                            // sprite.
                            if (112 == getId(index) || 113 == getId(index) || 114 == getId(index))
                            {
                                if (112 == getId(index))
                                {
                                    // If the session's cursorY already holds this id, the method
                                    // returns right away. That skips destroyUnit and stops the sweep
                                    // over the remaining sprites.
                                    if (112 == canvas.session.getCursorY())
                                    {
                                        return;
                                    }

                                    // Each boss id maps to its own flag: 112 to 55, 113 to 56 and
                                    // 114 to 57.
                                    canvas.game.setBoss112Defeated(true);

                                    if (false == canvas.game.hasFlag(55))
                                    {
                                        canvas.game.setFlag(55, true);
                                    }
                                }
                                else if (113 == getId(index))
                                {
                                    if (113 == canvas.session.getCursorY())
                                    {
                                        return;
                                    }

                                    canvas.game.setBoss113Defeated(true);

                                    if (false == canvas.game.hasFlag(56))
                                    {
                                        canvas.game.setFlag(56, true);
                                    }
                                }
                                else if (114 == getId(index))
                                {
                                    if (114 == canvas.session.getCursorY())
                                    {
                                        return;
                                    }

                                    canvas.game.setBoss114Defeated(true);

                                    if (false == canvas.game.hasFlag(57))
                                    {
                                        canvas.game.setFlag(57, true);
                                    }
                                }

                                // The pending position is this entity's position, not the
                                // sprite's. All three pending values are written and battle mode
                                // is turned off for each of the three boss ids alike.
                                canvas.units.pendingX = getX(index);
                                canvas.units.pendingY = getY(index);
                                canvas.units.pendingAction = 1;
                                canvas.game.setBattleMode(false);
                            }
                            else if (32 <= getType(index) && 37 >= getType(index))
                            {
                                // For types 32 to 37, only a swapPending of exactly 1 is cleared;
                                // any other value is left as it is.
                                if (1 == canvas.units.swapPending)
                                {
                                    canvas.units.swapPending = 0;
                                }
                            }

                            // For ids 101 to 104 the combo grows only while the map id is one of the
                            // listed values. Any other map resets the combo to 0.
                            if (101 <= getId(index) && 104 >= getId(index))
                            {
                                // Example: an id-102 entity that finishes a sprite on map 53
                                // raises a combo of 4 to 5, while the same hit on map 55 sets it
                                // to 0.
                                if (51 == canvas.game.getMapId() || 52 == canvas.game.getMapId() || 53 == canvas.game.getMapId() || 54 == canvas.game.getMapId() || 59 == canvas.game.getMapId())
                                {
                                    canvas.units.setCombo(canvas.units.getCombo() + 1);
                                }
                                else
                                {
                                    canvas.units.setCombo(0);
                                }
                            }

                            // destroyUnit gets the effects layer and this entity's index, so the
                            // striking entity is what gets passed on, once per finishing hit. The
                            // loop then goes on to later sprites.
                            canvas.units.destroyUnit(canvas.effects, index);
                        }
                    }
                }

                // The increment sits outside the removed and size checks, so a skipped sprite
                // still advances the loop.
                ++spriteIndex;
            }
        }
        else if (10 == getKind(index))
        {
            // Same sweep as kind 11, written as a for loop. Only the power (taken from slot 3) and
            // the variable that keeps the result (sideHitResult) differ. The id stop, type filter,
            // boss flags and combo rules are identical, and the same early returns also skip the
            // type-201 sweep.
            int hitPower = canvas.game.skillPowers[3];
            int spriteCount = canvas.units.spriteCount();

            for (int spriteIndex = 0; spriteIndex < spriteCount; ++spriteIndex)
            {
                if (!canvas.units.isRemoved(spriteIndex) && 0 != getWidth(index) && 0 != getHeight(index))
                {
                    if (canvas.units.getId(spriteIndex) == 1001 || canvas.units.getId(spriteIndex) == 1006 || canvas.units.getId(spriteIndex) == 1007 || canvas.units.getId(spriteIndex) == 1008 || canvas.units.getId(spriteIndex) == 1005)
                    {
                        return;
                    }

                    if (LevelDataLoader.isOverlappingCells(canvas.effects, index, false, canvas.units, spriteIndex, true) && (105 > canvas.units.getType(spriteIndex) || 111 < canvas.units.getType(spriteIndex)))
                    {
                        canvas.units.advanceUnitHitDrift();
                        sideHitResult = canvas.units.applyDamage(canvas.units, 1, spriteIndex, hitPower);

                        if (0 >= sideHitResult)
                        {
                            if (112 == getId(index) || 113 == getId(index) || 114 == getId(index))
                            {
                                if (112 == getId(index))
                                {
                                    if (112 == canvas.session.getCursorY())
                                    {
                                        return;
                                    }

                                    canvas.game.setBoss112Defeated(true);

                                    if (false == canvas.game.hasFlag(55))
                                    {
                                        canvas.game.setFlag(55, true);
                                    }
                                }
                                else if (113 == getId(index))
                                {
                                    if (113 == canvas.session.getCursorY())
                                    {
                                        return;
                                    }

                                    canvas.game.setBoss113Defeated(true);

                                    if (false == canvas.game.hasFlag(56))
                                    {
                                        canvas.game.setFlag(56, true);
                                    }
                                }
                                else if (114 == getId(index))
                                {
                                    if (114 == canvas.session.getCursorY())
                                    {
                                        return;
                                    }

                                    canvas.game.setBoss114Defeated(true);

                                    if (false == canvas.game.hasFlag(57))
                                    {
                                        canvas.game.setFlag(57, true);
                                    }
                                }

                                canvas.units.pendingX = getX(index);
                                canvas.units.pendingY = getY(index);
                                canvas.units.pendingAction = 1;
                                canvas.game.setBattleMode(false);
                            }
                            else if (32 <= getType(index) && 37 >= getType(index))
                            {
                                if (1 == canvas.units.swapPending)
                                {
                                    canvas.units.swapPending = 0;
                                }
                            }

                            if (101 <= getId(index) && 104 >= getId(index))
                            {
                                if (51 == canvas.game.getMapId() || 52 == canvas.game.getMapId() || 53 == canvas.game.getMapId() || 54 == canvas.game.getMapId() || 59 == canvas.game.getMapId())
                                {
                                    canvas.units.setCombo(canvas.units.getCombo() + 1);
                                }
                                else
                                {
                                    canvas.units.setCombo(0);
                                }
                            }

                            // As in the kind-11 sweep, the effects layer and this entity's index
                            // go to destroyUnit.
                            canvas.units.destroyUnit(canvas.effects, index);
                        }
                    }
                }
            }
        }

        // This check is a separate if, not part of the chain above. It runs after either kind
        // sweep that did not return, and also for entities of any other kind.
        if (201 == getType(index))
        {
            int spriteCount = canvas.units.spriteCount();

            for (int spriteIndex = 0; spriteIndex < spriteCount; ++spriteIndex)
            {
                // Unlike the kind sweeps, there is no stop on sprite ids 1001 and 1005 to 1008;
                // here those sprites face only the overlap test and the type filter.
                if (!canvas.units.isRemoved(spriteIndex) && 0 != getWidth(index) && 0 != getHeight(index) && LevelDataLoader.isOverlappingCells(canvas.effects, index, false, canvas.units, spriteIndex, true) && (105 > canvas.units.getType(spriteIndex) || 111 < canvas.units.getType(spriteIndex)))
                {
                    canvas.units.advanceUnitHitDrift();
                    // Area hits use a fixed power of 1999 instead of a skillPowers entry.
                    areaHitResult = canvas.units.applyDamage(canvas.units, 1, spriteIndex, 1999);

                    // Any result of zero or less counts as finishing, but no boss flag, combo or
                    // swapPending change follows it.
                    if (0 >= areaHitResult)
                    {
                        // Here destroyUnit takes the units layer and the hit sprite's index, not the
                        // effect entity.
                        canvas.units.destroyUnit(canvas.units, spriteIndex);
                    }
                }
            }
        }
    }

    /**
     * Applies one hit from this layer's entity at index to the player, whose state lives in level
     * cell table 3 row 0: value slot 0 is the action state, flag slot 0 the hit points and flag
     * slot 6 the guard. The first matching branch picks the attack strength. The result is written
     * back and a floating number is spawned. A negative result zeroes the hit points, sets phase 1
     * and sets action state 5.
     */
    void hitPlayer(int index)
    {
        int remaining = 0;
        // These three cell reads happen once, before the checks, so the whole hit uses the values
        // from the start of the call.
        int playerAction = LevelDataLoader.getCellValue(3, 0, 0);
        int playerHp = LevelDataLoader.getCellFlag(3, 0, 0);
        int playerDefense = LevelDataLoader.getCellFlag(3, 0, 6);

        // Every condition must hold before any attack branch runs. Cell values 5, 6, 8, 9, 10, 12
        // and 14 block the hit outright, and so does a playerHp above slot 1 of the same cell.
        if (0 != getWidth(index) && 0 != getHeight(index) && 14 != playerAction && 5 != playerAction && 8 != playerAction && 9 != playerAction && 10 != playerAction && 12 != playerAction && 6 != playerAction && LevelDataLoader.isOverlappingCells(canvas.effects, index, false, canvas.board, 0, true) && false == canvas.game.isPaused() && playerHp <= LevelDataLoader.getCellFlag(3, 0, 1))
        {
            // Each attack kind has its own strength; a guard at or above it only takes one point.
            if (212 == getId(index))
            {
                // Branches are tested in order and only the first match runs, so an entity with id
                // 212 takes this strength even if its kind is also 2, 3 or 4.
                if (900 > playerDefense)
                {
                    // A guard below 900 absorbs part of the hit: with playerHp 1000 and playerDefense
                    // 300, remaining is 1000 - 900 + 300 = 400 and playerDamage is 600, the damage
                    // actually dealt.
                    remaining = playerHp - 900 + playerDefense;
                    canvas.units.playerDamage = 900 - playerDefense;
                }
                else if (900 <= playerDefense)
                {
                    // A guard at or above 900 still costs one point, so a hit in any branch lowers
                    // playerHp unless god mode is on. Example: playerHp 1000 and guard 950 give
                    // remaining 999.
                    remaining = playerHp - 1;
                    canvas.units.playerDamage = 1;
                }

                // When getGodMode returns nonzero, remaining goes back to the unchanged
                // playerHp, but playerDamage keeps the damage figure computed above.
                if (0 != canvas.game.getGodMode())
                {
                    remaining = playerHp;
                }

                // The drift is advanced once per hit here, after the damage is known and before
                // the floating number that reads it is spawned.
                canvas.units.advancePlayerHitDrift();
                // Hit points are written back before the checks below, so even a hit that drops
                // them under zero is stored first; the block at the end then overwrites a negative
                // value with 0.
                LevelDataLoader.setCellFlag(3, 0, 0, remaining);
                // This sprite has id 201, kind 1, animation 18 and type 214. It is
                // placed one player height above the player's origin.
                spawn(canvas.board.getX(0), canvas.board.getY(0) - canvas.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 18, (short) 214);

                // The stagger sprite and state 4 are applied only when the attack beat the guard
                // and the player is not already in state 4. State 4 is not one of the states that
                // block hits, so later hits still deal damage but add no second stagger.
                if (4 != LevelDataLoader.getCellValue(3, 0, 0) && 900 > playerDefense)
                {
                    // Type 203 is retired again by updateStates on its next pass, since that
                    // method sends every type-203 entity to moveEntity.
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 203);
                    LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 4);
                }
            }
            else if (210 == getId(index))
            {
                // Strength 500: with playerHp 800 and guard 120, remaining is 800 - 500 + 120 =
                // 420 and playerDamage is 380.
                if (500 > playerDefense)
                {
                    remaining = playerHp - 500 + playerDefense;
                    canvas.units.playerDamage = 500 - playerDefense;
                }
                else if (500 <= playerDefense)
                {
                    remaining = playerHp - 1;
                    canvas.units.playerDamage = 1;
                }

                if (0 != canvas.game.getGodMode())
                {
                    remaining = playerHp;
                }

                canvas.units.advancePlayerHitDrift();
                LevelDataLoader.setCellFlag(3, 0, 0, remaining);
                spawn(canvas.board.getX(0), canvas.board.getY(0) - canvas.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 18, (short) 214);

                if (4 != LevelDataLoader.getCellValue(3, 0, 0) && 500 > playerDefense)
                {
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 203);
                    LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 4);
                }
            }
            else if (206 == getType(index))
            {
                // This branch tests the entity's type, not its id. An entity of type 206 whose id
                // is 205 lands here with strength 300 and never reaches the id-205 branch.
                if (300 > playerDefense)
                {
                    remaining = playerHp - 300 + playerDefense;
                    canvas.units.playerDamage = 300 - playerDefense;
                }
                else if (300 <= playerDefense)
                {
                    remaining = playerHp - 1;
                    canvas.units.playerDamage = 1;
                }

                if (0 != canvas.game.getGodMode())
                {
                    remaining = playerHp;
                }

                canvas.units.advancePlayerHitDrift();
                LevelDataLoader.setCellFlag(3, 0, 0, remaining);
                spawn(canvas.board.getX(0), canvas.board.getY(0) - canvas.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 18, (short) 214);

                if (4 != LevelDataLoader.getCellValue(3, 0, 0) && 300 > playerDefense)
                {
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 203);
                    LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 4);
                }
            }
            else if (205 == getId(index))
            {
                // Strength 250; a guard of exactly 250 already takes the one-point path below.
                if (250 > playerDefense)
                {
                    remaining = playerHp - 250 + playerDefense;
                    canvas.units.playerDamage = 250 - playerDefense;
                }
                else if (250 <= playerDefense)
                {
                    remaining = playerHp - 1;
                    canvas.units.playerDamage = 1;
                }

                if (0 != canvas.game.getGodMode())
                {
                    remaining = playerHp;
                }

                canvas.units.advancePlayerHitDrift();
                LevelDataLoader.setCellFlag(3, 0, 0, remaining);
                spawn(canvas.board.getX(0), canvas.board.getY(0) - canvas.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 18, (short) 214);

                if (4 != LevelDataLoader.getCellValue(3, 0, 0) && 250 > playerDefense)
                {
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 203);
                    LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 4);
                }
            }
            else if (2 == getKind(index))
            {
                // Kinds 2 to 4 take their strength from getShotPower, which is read fresh at each
                // use. The comparison, the subtraction and the stagger test below all use whatever
                // it returns at that moment.
                if (canvas.units.getShotPower() > playerDefense)
                {
                    // The variance is drawn once and reused in both lines below, so remaining and
                    // playerDamage use the same roll.
                    int variance = GameUtil.approach(0, 6);
                    // Here the strength comes from getShotPower plus a random variance. With maxHp
                    // 200, guard 50, variance 4 and playerHp 500, remaining is 500 - 200 + 50 - 4
                    // = 346.
                    remaining = playerHp - canvas.units.getShotPower() + playerDefense - variance;
                    canvas.units.playerDamage = canvas.units.getShotPower() - playerDefense + variance;
                }
                else if (canvas.units.getShotPower() <= playerDefense)
                {
                    // When the shot power does not beat the guard, no variance is drawn and the
                    // hit costs one point.
                    remaining = playerHp - 1;
                    canvas.units.playerDamage = 1;
                }

                if (0 != canvas.game.getGodMode())
                {
                    remaining = playerHp;
                }

                canvas.units.advancePlayerHitDrift();
                LevelDataLoader.setCellFlag(3, 0, 0, remaining);
                spawn(canvas.board.getX(0), canvas.board.getY(0) - canvas.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 18, (short) 214);

                if (4 != LevelDataLoader.getCellValue(3, 0, 0) && canvas.units.getShotPower() > playerDefense)
                {
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 203);
                    // Only the kind branches pass the attacker to moveEntity(index, true) when it
                    // staggers the player; the id and type branches above leave it in place.
                    moveEntity(index, true);
                    LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 4);
                }
            }
            else if (3 == getKind(index))
            {
                if (canvas.units.getShotPower() > playerDefense)
                {
                    int variance = GameUtil.approach(0, 6);
                    remaining = playerHp - canvas.units.getShotPower() + playerDefense - variance;
                    canvas.units.playerDamage = canvas.units.getShotPower() - playerDefense + variance;
                }
                else if (canvas.units.getShotPower() <= playerDefense)
                {
                    remaining = playerHp - 1;
                    canvas.units.playerDamage = 1;
                }

                if (0 != canvas.game.getGodMode())
                {
                    remaining = playerHp;
                }

                canvas.units.advancePlayerHitDrift();
                // From kind 3 on, the floating number is spawned before the hit points are
                // written, the reverse of the branches above. Both still happen before the state
                // check, so the outcome is the same.
                spawn(canvas.board.getX(0), canvas.board.getY(0) - canvas.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 18, (short) 214);
                LevelDataLoader.setCellFlag(3, 0, 0, remaining);

                if (4 != LevelDataLoader.getCellValue(3, 0, 0) && canvas.units.getShotPower() > playerDefense)
                {
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 203);
                    moveEntity(index, true);
                    LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 4);
                }
            }
            else if (4 == getKind(index))
            {
                // Kind 4 matches kinds 2 and 3 except for the random drift it sets when the shot
                // beats the guard.
                if (canvas.units.getShotPower() > playerDefense)
                {
                    int variance = GameUtil.approach(0, 6);
                    remaining = playerHp - canvas.units.getShotPower() + playerDefense - variance;
                    canvas.units.playerDamage = canvas.units.getShotPower() - playerDefense + variance;
                    // Only this branch sets playerHitDrift at random. applyEffects reads it to choose the
                    // drift direction of the floating number.
                    canvas.units.playerHitDrift = GameUtil.approach(-1, 2);
                }
                else if (canvas.units.getShotPower() <= playerDefense)
                {
                    remaining = playerHp - 1;
                    canvas.units.playerDamage = 1;
                }

                if (0 != canvas.game.getGodMode())
                {
                    remaining = playerHp;
                }

                // advancePlayerHitDrift runs after the random playerHitDrift was set, so the raw
                // roll passes through it before the floating number reads the drift.
                canvas.units.advancePlayerHitDrift();
                spawn(canvas.board.getX(0), canvas.board.getY(0) - canvas.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 18, (short) 214);
                LevelDataLoader.setCellFlag(3, 0, 0, remaining);

                if (4 != LevelDataLoader.getCellValue(3, 0, 0) && canvas.units.getShotPower() > playerDefense)
                {
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 203);
                    moveEntity(index, true);
                    LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 4);
                }
            }
            else if (20 == getKind(index))
            {
                // Kinds 20, 40 and 30 share strength 150 and the same stagger rule; they differ
                // only in where advancePlayerHitDrift is called.
                if (150 > playerDefense)
                {
                    remaining = playerHp - 150 + playerDefense;
                    canvas.units.playerDamage = 150 - playerDefense;
                }
                else if (150 <= playerDefense)
                {
                    remaining = playerHp - 1;
                    canvas.units.playerDamage = 1;
                }

                if (0 != canvas.game.getGodMode())
                {
                    remaining = playerHp;
                }

                canvas.units.advancePlayerHitDrift();
                spawn(canvas.board.getX(0), canvas.board.getY(0) - canvas.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 18, (short) 214);
                LevelDataLoader.setCellFlag(3, 0, 0, remaining);

                if (4 != LevelDataLoader.getCellValue(3, 0, 0) && 150 > playerDefense)
                {
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 203);
                    moveEntity(index, true);
                    LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 4);
                }
            }
            else if (40 == getKind(index))
            {
                // Unlike the id branches, kinds 40 and 30 call advancePlayerHitDrift before the damage is
                // worked out instead of after.
                canvas.units.advancePlayerHitDrift();

                if (150 > playerDefense)
                {
                    remaining = playerHp - 150 + playerDefense;
                    canvas.units.playerDamage = 150 - playerDefense;
                }
                else if (150 <= playerDefense)
                {
                    remaining = playerHp - 1;
                    canvas.units.playerDamage = 1;
                }

                if (0 != canvas.game.getGodMode())
                {
                    remaining = playerHp;
                }

                LevelDataLoader.setCellFlag(3, 0, 0, remaining);
                spawn(canvas.board.getX(0), canvas.board.getY(0) - canvas.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 18, (short) 214);

                if (4 != LevelDataLoader.getCellValue(3, 0, 0) && 150 > playerDefense)
                {
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 203);
                    moveEntity(index, true);
                    LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 4);
                }
            }
            else if (30 == getKind(index))
            {
                canvas.units.advancePlayerHitDrift();

                if (150 > playerDefense)
                {
                    remaining = playerHp - 150 + playerDefense;
                    canvas.units.playerDamage = 150 - playerDefense;
                }
                else if (150 <= playerDefense)
                {
                    remaining = playerHp - 1;
                    canvas.units.playerDamage = 1;
                }

                if (0 != canvas.game.getGodMode())
                {
                    remaining = playerHp;
                }

                LevelDataLoader.setCellFlag(3, 0, 0, remaining);
                spawn(canvas.board.getX(0), canvas.board.getY(0) - canvas.board.getHeight(0), (short) 201, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 18, (short) 214);

                if (4 != LevelDataLoader.getCellValue(3, 0, 0) && 150 > playerDefense)
                {
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 203, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 203);
                    moveEntity(index, true);
                    LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 4);
                }
            }

            // remaining starts at 0, so a hit that matched no branch, or one that leaves exactly
            // 0, does not enter this block; only a negative result does. Example: playerHp 100
            // against strength 300 with guard 50 gives -150.
            if (0 > remaining)
            {
                // The player is deselected, cancelled is cleared and phase 1 is set. Then the hit
                // points are forced to 0 and the action state becomes 5, one of the values that
                // block every later hit.
                canvas.board.setSelected(false);
                canvas.board.cancelled = false;
                canvas.game.setPhase(1);
                LevelDataLoader.setCellFlag(3, 0, 0, 0);
                LevelDataLoader.updateCellState(canvas.board, 3, 0, (byte) 5);
            }
        }
    }

    /**
     * Per-frame step for one entity of this layer. A type-214 entity drifts upward and draws a
     * number or text until its frame limit, types 207 and 202 track a target, and types 205 and
     * 210 get velocities from the keys and formation. After that, the hit and animation steps run.
     */
    public void applyEffects(int index)
    {
        int playerHitDrift = 0;
        int unitHitDrift = 0;

        // The removed check guards only the type-214 block; the type checks after it and the three
        // calls at the end run even for a removed index.
        if (!isRemoved(index) && 214 == getType(index))
        {
            if (1 == getKind(index))
            {
                // The drift is read from canvas.units each frame, not stored per entity, so every
                // kind-1 floater on screen moves by the latest value, which changes with each hit.
                playerHitDrift = canvas.units.playerHitDrift;

                // The floating number drifts for frames 0 to 6 and is removed at frame 7. Each
                // frame moves it by an offset chosen by playerHitDrift: -1, 0 or 1.
                if (7 <= getFrame(index))
                {
                    // From frame 7 on, the entity is passed to moveEntity and nothing is drawn,
                    // and this block no longer advances its frame.
                    moveEntity(index, true);
                }
                else
                {
                    // A playerHitDrift outside -1..1 leaves the position unchanged, but the frame still
                    // advances.
                    if (-1 == playerHitDrift)
                    {
                        // Example over seven frames: drift -1 moves the number 14 right and 14 up,
                        // drift 0 moves it 7 up, and drift 1 moves it 21 left and 28 up.
                        setX(index, getX(index) + 2);
                        moveY(index, getY(index) - 2);
                    }
                    else if (0 == playerHitDrift)
                    {
                        setX(index, getX(index));
                        moveY(index, getY(index) - 1);
                    }
                    else if (1 == playerHitDrift)
                    {
                        setX(index, getX(index) - 3);
                        moveY(index, getY(index) - 4);
                    }

                    // The frame is a byte raised by one per call. It stops at 7 here because the
                    // check above diverts the entity before it draws again.
                    setFrame(index, (byte) (getFrame(index) + 1));
                    // The drawn number is the damage stored in playerDamage. It is placed 32 pixels
                    // above the entity and offset by the background scroll.
                    canvas.game.drawNumber(2, canvas.units.playerDamage, getX(index) - Background.getOffsetX(), getY(index) - Background.getOffsetY() - 32, ChatScene.ICON_W, ChatScene.ICON_H, canvas.graphics);
                }
            }

            // This starts a new chain. When itemDropKind or coinDropKind equals 1, a kind-1 entity
            // runs the player-number block above and then one of the drop blocks below in the same
            // call.
            if (0 == getKind(index))
            {
                // Kind 0 floats canvas.units.damage, which no code in this file writes, and drifts
                // by unitHitDrift; processEntities calls advanceUnitHitDrift before each
                // applyDamage.
                unitHitDrift = canvas.units.unitHitDrift;

                if (7 <= getFrame(index))
                {
                    moveEntity(index, true);
                }
                else
                {
                    if (-1 == unitHitDrift)
                    {
                        setX(index, getX(index) + 2);
                        moveY(index, getY(index) - 2);
                    }
                    else if (0 == unitHitDrift)
                    {
                        setX(index, getX(index));
                        moveY(index, getY(index) - 1);
                    }
                    else if (1 == unitHitDrift)
                    {
                        setX(index, getX(index) - 3);
                        moveY(index, getY(index) - 4);
                    }

                    setFrame(index, (byte) (getFrame(index) + 1));
                    canvas.game.drawNumber(2, canvas.units.damage, getX(index) - Background.getOffsetX(), getY(index) - Background.getOffsetY() - 32, ChatScene.ICON_W, ChatScene.ICON_H, canvas.graphics);
                }
            }
            else if (canvas.units.itemDropKind == getKind(index))
            {
                // Item text rises 6 pixels a frame for frames 0 to 7 and leaves at frame 8, 48
                // pixels above where it started.
                if (8 <= getFrame(index))
                {
                    moveEntity(index, true);
                }
                else
                {
                    moveY(index, getY(index) - 6);
                    setFrame(index, (byte) (getFrame(index) + 1));
                    canvas.game.prepareText(canvas.graphics);
                    // The name comes from the item id currently stored in canvas.units. If
                    // dropLoot gives several items from one roll, every item floater shows the
                    // last one set.
                    canvas.graphics.drawString(ItemTables.getItemName(canvas.units.getItemId(), GameUtil.language), getX(index) - Background.getOffsetX(), getY(index) - Background.getOffsetY() - 32, 0);
                }
            }
            else if (canvas.units.coinDropKind == getKind(index))
            {
                // The coin floater lasts frames 0 to 9, two frames longer than the item text, and
                // rises 60 pixels in all.
                if (10 <= getFrame(index))
                {
                    moveEntity(index, true);
                }
                else
                {
                    moveY(index, getY(index) - 6);
                    setFrame(index, (byte) (getFrame(index) + 1));
                    canvas.game.prepareText(canvas.graphics);
                    // The label is drawn 38 pixels left of the number, and both sit 48 pixels
                    // above the entity, offset by the scroll.
                    canvas.graphics.drawString("\u91d1\u5e01", getX(index) - Background.getOffsetX() - 38, getY(index) - Background.getOffsetY() - 48, 0);
                    // The number is the coin amount stored in canvas.units, so it shows the latest
                    // dropLoot value while the floater lives.
                    canvas.game.drawNumber(2, canvas.units.getCoins(), getX(index) - Background.getOffsetX(), getY(index) - Background.getOffsetY() - 48, ChatScene.ICON_W, ChatScene.ICON_H, canvas.graphics);
                }
            }
        }

        if (207 == getType(index))
        {
            // A type-207 entity is pinned to the player's position on every call, so it follows
            // the player without any velocity.
            moveTo(index, canvas.board.getX(0), canvas.board.getY(0));
        }

        if (202 == getType(index))
        {
            // Type 202 follows canvas.units.markX and markY the same way; updateStates removes it
            // once waveCount reaches 60.
            moveTo(index, canvas.units.markX, canvas.units.markY);
        }

        if (205 == getType(index))
        {
            if (1 == getKind(index) && 0 == getFrame(index))
            {
                // Only a frame-0 kind-1 entity reads the key here: key 2 sets moveDir to -1 and
                // key 3 sets it to 1. The key is then cleared, so entities handled after this one
                // in the same frame do not see it.
                if (2 == canvas.units.pressKey)
                {
                    canvas.units.pressKey = 0;
                    canvas.units.moveDir = -1;
                }
                else if (3 == canvas.units.pressKey)
                {
                    canvas.units.pressKey = 0;
                    canvas.units.moveDir = 1;
                }

                // The horizontal speed is 8 times moveDir, which persists in canvas.units across
                // calls. With moveDir 1 the velocity is (8, 0); with -1 it is (-8, 0).
                setVelocity(index, (byte) (8 * canvas.units.moveDir), (byte) 0);
            }
            else if (1 < getKind(index) && 4 >= getKind(index) && 0 == getFrame(index))
            {
                // Kinds 2 to 4 at frame 0 consume the same key, but instead of setting a velocity
                // they write cell state 2 or 3 for this entity in table 4.
                if (2 == canvas.units.pressKey)
                {
                    canvas.units.pressKey = 0;
                    LevelDataLoader.updateCellState(this, (byte) 4, index, (byte) 2);
                }
                else if (3 == canvas.units.pressKey)
                {
                    canvas.units.pressKey = 0;
                    LevelDataLoader.updateCellState(this, (byte) 4, index, (byte) 3);
                }

                // State 1 is always written after any key-based facing, so the cell ends each call
                // in state 1.
                LevelDataLoader.updateCellState(this, 4, index, (byte) 1);
            }
            else if (1 <= getFrame(index) && 6 >= getFrame(index))
            {
                // From frame 1 to 6, a type-205 entity of any kind falls diagonally at 12 per
                // axis. The x sign follows formation: -12 for 2 and 12 for 3. Any other formation
                // keeps the current velocity.
                if (2 == canvas.units.formation)
                {
                    setVelocity(index, (byte) -12, (byte) 12);
                }
                else if (3 == canvas.units.formation)
                {
                    setVelocity(index, (byte) 12, (byte) 12);
                }
            }
        }

        if (210 == getType(index))
        {
            // Type 210 gets the same formation rule at speed 14 on every call, with no frame
            // limit.
            if (2 == canvas.units.formation)
            {
                setVelocity(index, (byte) -14, (byte) 14);
            }
            else if (3 == canvas.units.formation)
            {
                setVelocity(index, (byte) 14, (byte) 14);
            }
        }

        // Unit hits, player hits and animation always run in this order, after the movement above,
        // even for entities that were already moved away earlier in this call.
        processEntities(index);
        // hitPlayer makes its own overlap test against the player, so an entity that hit sprites
        // just above can also hit the player in the same call.
        hitPlayer(index);
        updateAnimation(index);
    }

    /**
     * Rolls drops for the row of item table 4 given by index; the same index also picks this
     * layer's entity, whose kind widens the coin bonus. Slot 0 of the row gives coins and every
     * other slot gives an item. Each slot whose chance field reaches the roll pays out and spawns
     * its own floater at the player.
     */
    void dropLoot(int index)
    {
        // A fixed line is printed to standard output on every call.
        System.out.println("EmenyFallGoods");
        // Roll once; every drop slot whose chance reaches the roll is handed out.
        int roll = GameUtil.approach(1, 101);
        // itemCount bounds the slot loop, so a row with no slots gives nothing.
        int itemCount = LevelDataLoader.getItemCount(4, index);
        int slot = 0;

        while (slot < itemCount)
        {
            // Field 1 of each slot is its chance, and the single roll is compared with every slot.
            // Example: roll 40 pays a slot with chance 50 and skips one with chance 30.
            if (roll <= LevelDataLoader.getItemValue(4, index, slot, 1))
            {
                if (0 == slot)
                {
                    // Coins are field 0 plus a random bonus whose upper bound grows by 10 per
                    // kind; for kind 3 the bonus is approach(0, 80). The total replaces the stored
                    // coins rather than adding to them.
                    canvas.units.setCoins(LevelDataLoader.getItemValue(4, index, slot, 0) + GameUtil.approach(0, 50 + 10 * getKind(index)));
                    // The gold added is the value just stored, so the inventory and the coin
                    // floater use the same amount.
                    canvas.game.inventory.addGold(canvas.units.getCoins());
                    // The floater is spawned with kind coinDropKind, so applyEffects routes it to
                    // the coin branch. It starts at the player, not at the defeated entity.
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 201, (byte) 0, (byte) 0, true, "", (byte) canvas.units.coinDropKind, (byte) 0, (byte) 18, (short) 214);
                }
                else
                {
                    // The other slots give items. Field 0 is stored through setItemId, and the item
                    // id read back from the sprites is added with the quantity from field 2.
                    canvas.units.setItemId(LevelDataLoader.getItemValue(4, index, slot, 0));
                    // Field 2 is the quantity. The id is read back through getItemId, so the
                    // inventory and the floater use the same value.
                    canvas.game.inventory.addItem(canvas.units.getItemId(), LevelDataLoader.getItemValue(4, index, slot, 2));
                    // Kind itemDropKind routes this floater to the item-name branch of
                    // applyEffects.
                    spawn(canvas.board.getX(0), canvas.board.getY(0), (short) 201, (byte) 0, (byte) 0, true, "", (byte) canvas.units.itemDropKind, (byte) 0, (byte) 18, (short) 214);
                }
            }

            ++slot;
        }
    }

    /**
     * Tells whether the entity's origin lies outside the visible screen, judged in screen
     * coordinates after subtracting the background scroll.
     */
    boolean isOffscreen(int index)
    {
        int x = getX(index);
        int y = getY(index);
        int offsetX = Background.getOffsetX();
        int offsetY = Background.getOffsetY();
        int screenX = x - offsetX;
        int screenY = y - offsetY;
        // The bounds are inclusive and only the origin is tested, so an origin one pixel left of
        // the screen counts as offscreen even if the body shows. Example: offsetX 100 and x 50
        // give screenX -50, so the result is true.
        return GameCanvas.screenWidth >= screenX && 0 <= screenX && GameCanvas.screenHeight >= screenY && 0 <= screenY ? false : true;
    }

    /**
     * Retires entities of this layer by screen position, type, frame, tile and shared counters,
     * and spawns the entities that follow some of them. When an entity spawns a follower, its
     * position is read before moveEntity, so the follower starts where the entity was.
     */
    public void updateStates(int index)
    {
        // Removal is checked once here. An entity sent to moveEntity by the offscreen block can
        // reach moveEntity again in its type block below.
        if (!isRemoved(index))
        {
            int x;
            int y;

            if (isOffscreen(index))
            {
                // Only the first set flag is acted on, checked in the order board ready, blocking,
                // dodging, so an offscreen entity is retired once and exactly one flag is cleared.
                // If none is set, the entity stays even though it is offscreen.
                if (true == canvas.board.isReady())
                {
                    moveEntity(index, true);
                    canvas.board.setReady(false);
                }
                else if (true == canvas.units.isBlocking())
                {
                    moveEntity(index, true);
                    canvas.units.setBlocking(false);
                }
                else if (true == canvas.units.isDodging())
                {
                    // Leaving the screen while dodging also turns retreating on.
                    moveEntity(index, true);
                    canvas.units.setDodging(false);
                    canvas.units.setRetreating(true);
                }
            }

            if (205 == getType(index))
            {
                x = getX(index);

                // Type 205 is tested only on x, against the scrolled window from offsetX to
                // offsetX plus screenWidth, so one that falls below the screen is not caught here.
                if (Background.getOffsetX() > x || Background.getOffsetX() + GameCanvas.screenWidth < x)
                {
                    moveEntity(index, true);
                }
            }

            if (201 == getType(index))
            {
                // Type 201 is passed to moveEntity at frame 13 or 14; a frame that skips past both
                // is never caught by this block.
                if (13 == getFrame(index))
                {
                    moveEntity(index, true);
                }

                if (14 == getFrame(index))
                {
                    moveEntity(index, true);
                }
            }

            if (212 == getType(index))
            {
                // The tile is sampled one pixel below the entity's origin.
                byte tile = Background.getTile(getX(index), getY(index) + 1);

                // Kind 1 leaves at frame 2 or 3, whatever the tile.
                if (1 == getKind(index) && 2 == getFrame(index))
                {
                    moveEntity(index, true);
                }
                else if (1 == getKind(index) && 3 == getFrame(index))
                {
                    moveEntity(index, true);
                }
                else if (31 == getKind(index) && 4 == getFrame(index))
                {
                    // Kind 31 leaves at frame 4 or 5 only when the tile under it is 1 or 3; on any
                    // other tile it stays.
                    if (1 == tile || 3 == tile)
                    {
                        moveEntity(index, true);
                    }
                }
                else if (31 == getKind(index) && 5 == getFrame(index) && (1 == tile || 3 == tile))
                {
                    moveEntity(index, true);
                }
            }

            if (213 == getType(index))
            {
                // Type 213 lasts for a single update.
                moveEntity(index, true);
            }

            int firstIndex;
            int secondIndex;

            if (209 == getType(index))
            {
                // The spawn point is read, shifted 32 right, before moveEntity, so the new
                // entities start from the old position.
                x = getX(index) + 32;
                y = getY(index);
                moveEntity(index, true);

                // Formation 2 places the two type-210 entities 96 above: one at the shifted x and
                // one 32 left of it, which is the original x. Formation 3 places them at the
                // shifted x and 32 right of it. The boolean argument is true for formation 2 and
                // false for formation 3. Any other formation spawns nothing after the entity is
                // retired.
                if (2 == canvas.units.formation)
                {
                    firstIndex = spawn(x, y - 96, (short) 210, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 210);
                    // Each new index is passed to refreshCell with this layer and table 4 right
                    // after its spawn.
                    LevelDataLoader.refreshCell(this, 4, firstIndex);
                    secondIndex = spawn(x - 32, y - 96, (short) 210, (byte) 0, (byte) 0, true, "", (byte) 2, (byte) 0, (byte) 0, (short) 210);
                    LevelDataLoader.refreshCell(this, 4, secondIndex);
                }
                else if (3 == canvas.units.formation)
                {
                    firstIndex = spawn(x, y - 96, (short) 210, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 0, (byte) 0, (short) 210);
                    LevelDataLoader.refreshCell(this, 4, firstIndex);
                    secondIndex = spawn(x + 32, y - 96, (short) 210, (byte) 0, (byte) 0, false, "", (byte) 2, (byte) 0, (byte) 0, (short) 210);
                    LevelDataLoader.refreshCell(this, 4, secondIndex);
                }
            }

            if (210 == getType(index))
            {
                x = getX(index);
                y = getY(index);

                // A type-210 entity leaves once the tile under it is 1 and leaves a type-211
                // entity at the same spot, which the next branch retires on its next update.
                if (1 == Background.getTile(x, y + 1))
                {
                    moveEntity(index, true);
                    spawn(x, y, (short) 211, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 211);
                }
            }
            else if (211 == getType(index))
            {
                moveEntity(index, true);
            }

            // Type 203, spawned by hitPlayer when a hit staggers the player, is retired on its
            // first update.
            if (203 == getType(index))
            {
                moveEntity(index, true);
            }

            // Type 207 goes away when the player's stage reaches 10 plus the offset of entry 4. The
            // stage then goes back to 0.
            if (207 == getType(index) && 10 + canvas.board.getEntry(4).offset == canvas.board.getStage())
            {
                moveEntity(index, true);
                canvas.board.setActive(false);
                canvas.board.setStage(0);
            }

            // Only an exact waveCount of 60 removes type 202 and resets the count to 0; a count
            // that jumps past 60 does not.
            if (202 == getType(index) && 60 == canvas.units.waveCount)
            {
                moveEntity(index, true);
                canvas.units.waveCount = 0;
            }

            if (206 == getType(index) && 5 != getKind(index))
            {
                x = getX(index);
                y = getY(index);

                // Kinds 1 to 4 are removed one at a time, in order, as burstFired climbs from 1 to
                // 4. Each one spawns a kind-5 replacement, which this block skips. The fourth
                // resets the counter to 0 and asks for a refresh.
                if (1 == getKind(index) && 1 == canvas.units.burstFired)
                {
                    // Example: with burstFired 2, only the kind-2 entity matches. It raises the
                    // count to 3, goes away and leaves a kind-5 entity in the effects layer, so
                    // the kind-3 entity goes on a later update.
                    canvas.units.burstFired = canvas.units.burstFired + 1;
                    moveEntity(index, true);
                    canvas.effects.spawn(x, y, (short) 206, (byte) 0, (byte) 0, true, "null", (byte) 5, (byte) 0, (byte) 2, (short) 206);
                }
                else if (2 == getKind(index) && 2 == canvas.units.burstFired)
                {
                    canvas.units.burstFired = canvas.units.burstFired + 1;
                    moveEntity(index, true);
                    canvas.effects.spawn(x, y, (short) 206, (byte) 0, (byte) 0, true, "null", (byte) 5, (byte) 0, (byte) 2, (short) 206);
                }
                else if (3 == getKind(index) && 3 == canvas.units.burstFired)
                {
                    canvas.units.burstFired = canvas.units.burstFired + 1;
                    moveEntity(index, true);
                    canvas.effects.spawn(x, y, (short) 206, (byte) 0, (byte) 0, true, "null", (byte) 5, (byte) 0, (byte) 2, (short) 206);
                }
                else if (4 == getKind(index) && 4 == canvas.units.burstFired)
                {
                    // The last step resets burstFired to 0 for the next burst and sets retreating,
                    // the same flag the dodging exit sets.
                    canvas.units.burstFired = 0;
                    moveEntity(index, true);
                    canvas.units.setRetreating(true);
                    canvas.effects.spawn(x, y, (short) 206, (byte) 0, (byte) 0, true, "null", (byte) 5, (byte) 0, (byte) 2, (short) 206);
                }
            }

            if (204 == getType(index))
            {
                x = getX(index);
                y = getY(index);

                // Frame 2 retires the entity only while the session is dragging. Frame 1 always
                // does, and frame 3 also leaves a type-208 entity at the same spot.
                if (2 == getFrame(index) && true == canvas.session.isDragging())
                {
                    moveEntity(index, true);
                }
                else if (1 == getFrame(index))
                {
                    moveEntity(index, true);
                }
                else if (3 == getFrame(index))
                {
                    moveEntity(index, true);
                    spawn(x, y, (short) 208, (byte) 0, (byte) 0, true, "", (byte) 1, (byte) 0, (byte) 0, (short) 208);
                }
            }
            else if (208 == getType(index))
            {
                x = getX(index);
                y = getY(index);

                // A type-208 entity at frame 1 just goes away. At any other frame it goes away
                // and, for formation 2 or 3, leaves four type-205 entities of kinds 1 to 4.
                if (1 == getFrame(index))
                {
                    moveEntity(index, true);
                }
                else
                {
                    moveEntity(index, true);

                    if (2 == canvas.units.formation)
                    {
                        // Formation 2 lays them in a line up and to the left, at offsets (0, 0),
                        // (-16, -48), (-32, -64) and (-48, -80); formation 3 mirrors the x offsets
                        // to the right. Each index is refreshed in table 4 of the effects layer,
                        // unlike the type-209 spawns, which refresh through this layer.
                        firstIndex = spawn(x, y, (short) 205, (byte) 0, (byte) 0, true, "null", (byte) 1, (byte) 0, (byte) 0, (short) 205);
                        LevelDataLoader.refreshCell(canvas.effects, 4, firstIndex);
                        secondIndex = spawn(x - 16, y - 48, (short) 205, (byte) 0, (byte) 0, true, "null", (byte) 2, (byte) 0, (byte) 0, (short) 205);
                        LevelDataLoader.refreshCell(canvas.effects, 4, secondIndex);
                        int thirdIndex = spawn(x - 32, y - 64, (short) 205, (byte) 0, (byte) 0, true, "null", (byte) 3, (byte) 0, (byte) 1, (short) 205);
                        LevelDataLoader.refreshCell(canvas.effects, 4, thirdIndex);
                        int fourthIndex = spawn(x - 48, y - 80, (short) 205, (byte) 0, (byte) 0, true, "null", (byte) 4, (byte) 0, (byte) 1, (short) 205);
                        LevelDataLoader.refreshCell(canvas.effects, 4, fourthIndex);
                    }
                    else if (3 == canvas.units.formation)
                    {
                        // The mirrored set passes false as the boolean spawn argument, as the
                        // formation-3 spawns of type 209 do.
                        firstIndex = spawn(x, y, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 1, (byte) 0, (byte) 0, (short) 205);
                        LevelDataLoader.refreshCell(canvas.effects, 4, firstIndex);
                        secondIndex = spawn(x + 16, y - 48, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 2, (byte) 0, (byte) 1, (short) 205);
                        LevelDataLoader.refreshCell(canvas.effects, 4, secondIndex);
                        int thirdIndex = spawn(x + 32, y - 64, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 3, (byte) 0, (byte) 1, (short) 205);
                        LevelDataLoader.refreshCell(canvas.effects, 4, thirdIndex);
                        int fourthIndex = spawn(x + 48, y - 80, (short) 205, (byte) 0, (byte) 0, false, "null", (byte) 4, (byte) 0, (byte) 1, (short) 205);
                        LevelDataLoader.refreshCell(canvas.effects, 4, fourthIndex);
                    }
                }
            }
        }
    }
}
