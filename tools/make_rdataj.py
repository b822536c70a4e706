#!/usr/bin/env python3
"""Writes src/main/resources/rdataj.bin, the kind data that LevelDataLoader reads (run from the repo root).

Layout (u8/s8 bytes, u16/s16 big-endian shorts, no length prefixes between the sections):
  "SEROLE" + byte 10
  u8 groupCount, then per group: u16 code, s8 type, u8 subtype, u8 variantIndex, u8 itemStart,
      u8 valueCount, valueCount x s16 value
  u8 itemCount, then per item: u8 valueCount, valueCount x 3 x s8
  u8 variantCount (columns = states), u8 rowCount, then rowCount x variantCount x (u8 animation, u8 facing rule)

Group: one kind of entity. type/subtype are matched against the entity's kind/subtype (MenuBar.spawn);
variantIndex is its row of the variant table; itemStart its drop record; values are copied into the
entity's cell (LevelDataLoader.getCellFlag): 0 HP, 1 max HP, 2 MP, 3 max MP, 4 attack, 5 base attack,
6 defense, 7 base defense, 8 level, 9 max level, 10..15 unused (GameScreen.resetState refills each even
value from the odd one after it).
Item: the drops of a kind, triples (value, chance in %, quantity); triple 0 is gold (base value),
the others items (ItemTables id). Rolled by UnitAi.rollDrops / GameLogic.dropLoot.
Variant row: per state 0..17 the animation (MenuBar's animation table) and the facing rule
(LevelDataLoader.updateCellState: 2 = same frame for every facing, mirrored when facing 2 = left).
"""
import struct

PLAYER = [0, 20, 1, 21, 2, 22, 3, 23, 4, 24, 5, 25, 6, 26, 7, 28, 8, 29, 9, 30, 10, 26, 12, 26, 14, 27, 16, 31, 17, 32]
UNIT = [0, 40, 1, 41, 4, 42, 7, 43, 10, 44]
STATES = 18


def row(pairs, default):
    anims = [default] * STATES
    for i in range(0, len(pairs), 2):
        anims[pairs[i]] = pairs[i + 1]
    return anims


VARIANTS = [row(PLAYER, 20), row(UNIT, 40), row([], 50), row([], 55), row([], 0)]  # player, units, NPCs, map objects, effects

def stats(hp, mp, attack, defense, level):
    return [hp, hp, mp, mp, attack, attack, defense, defense, level, level] + [0] * 6

# (type = kind, subtype, variant row, item, values)
GROUPS = [(100, 0, 0, 0, stats(100, 50, 12, 3, 1)),  # the player
          (101, 0, 1, 1, stats(30, 0, 8, 2, 1)),
          (102, 0, 1, 1, stats(36, 0, 9, 2, 1)),
          (102, 1, 1, 2, stats(40, 0, 10, 3, 2)),  # shoots (UnitAi: state 10, frame 15)
          (103, 0, 1, 1, stats(30, 0, 8, 2, 1)),
          (104, 0, 1, 1, stats(40, 0, 10, 3, 2)),
          (104, 1, 1, 2, stats(40, 0, 10, 3, 2))]
GROUPS += [(npc, 0, 2, 0, stats(100, 0, 0, 0, 1)) for npc in range(105, 112)]  # NPCs
GROUPS += [(120, 0, 3, 0, [0, 0])]  # the checkpoint
GROUPS += [(kind, 0, 4, 0, []) for kind in (1, 2, 3, 4)]  # effects GameLogic binds to cells (205, 210)

ITEMS = [[], [(10, 100, 0)], [(20, 100, 0), (0, 50, 1)]]  # none; gold 10; gold 20 + a small healing potion (50 %)

out = bytearray(b"SEROLE\n")
out += struct.pack(">B", len(GROUPS))
for code, (kind, subtype, variant, item, values) in enumerate(GROUPS):
    out += struct.pack(">HbBBBB", code, kind, subtype, variant, item, len(values))
    out += struct.pack(">%dh" % len(values), *values)
out += struct.pack(">B", len(ITEMS))
for triples in ITEMS:
    out += struct.pack(">B", len(triples))
    for triple in triples:
        out += struct.pack(">bbb", *triple)
out += struct.pack(">BB", STATES, len(VARIANTS))
for anims in VARIANTS:
    for anim in anims:
        out += struct.pack(">BB", anim, 2)
open("src/main/resources/rdataj.bin", "wb").write(out)
