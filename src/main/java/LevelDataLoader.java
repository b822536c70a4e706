/*
 * Keeps level definitions and per-cell runtime state in static fields shared by every caller. load
 * sizes the per-layer tables and parses one binary resource in a fixed order: groups, then items,
 * then variants, each section led by unsigned-byte counts. Callers then size each layer with
 * setCellCount and bind cells to groups through refreshCells or refreshCell, which match a layer
 * element's kind and subtype to a group and copy its values. updateCellState turns a cell's state
 * and mode into an animation frame and mirror flag on the MenuBar, and the geometry helpers test
 * overlap between layer elements.
 */
import java.io.IOException;

import engine.core.io.ResourceReader;
import app.core.MenuBar;

/**
 * Holds level data read once from a single resource and per-layer cell arrays that are sized
 * separately with setCellCount.
 */
public class LevelDataLoader {
   /**
    * cellCounts[l] is the length of cells[l]; both arrays have one entry per layer passed to load.
    */
   private static int[] cellCounts;      
   /**
    * Each cell uses slots[0] for its state, slots[1] for its mode and slots[3] for its group
    * index, and values holds its own copy of that group's values.
    */
   private static Cell[][] cells;   
   private static int layerCount;     
   private static int groupCount;    
   private static Group[] groups;   
   private static int itemCount;     
   private static Item[] items;      
   /**
    * variantCount is the number of columns in each variant row and rowCount the number of rows; a
    * group's variantIndex picks the row.
    */
   private static int variantCount; 
   private static int rowCount;      
   private static Variant[] variants; 

   private static final byte HEADER_END = 10;   
   private static final String RESOURCE_PATH = "/rdataj.bin";    

   public static final byte FLAG_NONE = 0;  
   public static final byte FLAG_A = 1;     
   public static final byte FLAG_B = 2;     
   public static final byte FLAG_C = 3;     

   public static final byte MODE_1 = 1;     
   public static final byte MODE_2 = 2;     
   public static final byte MODE_4 = 4;     
   public static final byte MODE_8 = 8;     

   public static final byte STATE_0 = 0;    
   public static final byte STATE_1 = 1;     
   public static final byte STATE_2 = 2;    
   public static final byte DIR_0 = 0;     
   public static final byte DIR_1 = 1;      
   public static final byte DIR_2 = 2;      
   public static final byte DIR_3 = 3;      

   public static final byte KIND_0 = 0;     
   public static final byte KIND_1 = 1;      
   public static final byte KIND_2 = 2;      
   public static final byte KIND_3 = 3;      

   /**
    * Resets every layer to no cells, then parses the resource. A read failure is swallowed, so the
    * caller cannot tell a missing file from an empty one and must not assume groups, items or
    * variants exist.
    */
   public static void load(int count) {
      // Groups, items and variants are not reset here, so if parsing fails they keep whatever an
      // earlier load left.
      layerCount = count;
      cellCounts = new int[layerCount];
      cells = new Cell[layerCount][];
      
      for (int i = 0; i < layerCount; i++) {
         cellCounts[i] = 0;
         cells[i] = null;
      }
      try {
         loadFile(RESOURCE_PATH);
         return;
      } catch (IOException e) {
         return;
      }
   }

   public static void loadFile(String path) throws IOException {
      byte[] header = new byte[7];
      ResourceReader reader = new ResourceReader(path);
      try {
         reader.openStream().read(header, 0, 7);
      
         // only parse the data when the file starts with the expected 7-byte signature
         if (header[0] == 83 && header[1] == 69 && header[2] == 82 && header[3] == 79 
                 && header[4] == 76 && header[5] == 69 && header[6] == HEADER_END) {
            // One reader continues past the header through every section, so these three calls
            // must stay in this order.
            readGroups(reader);
            readItems(reader);
            readVariants(reader);
         }
      } finally {
         reader.close();
      }
   }

   private static void readGroups(ResourceReader reader) throws IOException {
      // Each group record is an unsigned short code, a signed byte type, unsigned bytes for
      // subtype, variant row, item index and value count, then that many signed shorts.
      groupCount = reader.readUnsignedByte();
      if (groupCount <= 0) {
         return;
      }
      
      groups = new Group[groupCount];
      for (int i = 0; i < groupCount; i++) {
         groups[i] = new Group();
         groups[i].code = reader.readUnsignedShort();
         groups[i].type = reader.readByte();
         groups[i].subtype = reader.readUnsignedByte();
         groups[i].variantIndex = reader.readUnsignedByte();
         groups[i].itemStart = reader.readUnsignedByte();
         groups[i].valueCount = reader.readUnsignedByte();
         groups[i].values = new int[groups[i].valueCount];
         
         for (int j = 0; j < groups[i].valueCount; j++) {
            groups[i].values[j] = reader.readShort();
         }
      }
   }
   private static void readItems(ResourceReader reader) throws IOException {
      itemCount = reader.readUnsignedByte();
      if (itemCount > 0) {
         items = new Item[itemCount];
         for (int i = 0; i < itemCount; i++) {
            items[i] = new Item();
            items[i].valueCount = reader.readUnsignedByte();
            
            if (items[i].valueCount > 0) {
               // Each item stores valueCount triples as signed bytes, so a count of 2 reads 6
               // bytes into values[0..5]; getItemValue addresses triple t, field s as t*3+s.
               int n = items[i].valueCount * 3;
               items[i].values = new int[n];
               
               for (int j = 0; j < n; j++) {
                  items[i].values[j] = reader.readByte();
               }
            }
         }
      }
   }

   private static void readVariants(ResourceReader reader) throws IOException {
      // Two counts come first, columns then rows; each row then holds one pair per column, an
      // animation base byte followed by a variant type byte.
      variantCount = reader.readUnsignedByte();
      rowCount = reader.readUnsignedByte();
      if (variantCount > 0 && rowCount > 0) {
         variants = new Variant[rowCount];
         for (int i = 0; i < rowCount; i++) {
            variants[i] = new Variant();
            variants[i].groupIds = new int[variantCount];
            variants[i].states = new int[variantCount];
            
            for (int j = 0; j < variantCount; j++) {
               variants[i].groupIds[j] = reader.readUnsignedByte();
               variants[i].states[j] = reader.readUnsignedByte();
            }
         }
      }
   }

   public static void clear() {
      // After clear, setCellCount and every cell or group accessor throw NullPointerException
      // until load runs again; the counts keep their old values.
      cellCounts = null;
      cells = null;
      groups = null;
      items = null;
      variants = null;
   }

   /**
    * Replaces any earlier cells for this layer. Each cell starts with no values until refreshCell
    * or refreshCells assigns a group.
    */
   public static void setCellCount(int layerId, int count) {
      // layerId must be below the count given to load; calling this again discards the layer's
      // previous cells and their state.
      cellCounts[layerId] = count;
      cells[layerId] = new Cell[count];
      
      for (int i = 0; i < cellCounts[layerId]; i++) {
         cells[layerId][i] = new Cell();
         cells[layerId][i].valueCount = 0;
         cells[layerId][i].values = null;
      }
   }

   /**
    * Linear scan returning the first group whose type and subtype both match, or -1; when two
    * groups match, the later one is never chosen.
    */
   private static int findGroupIndex(int kind, int subtype) {
      for (int i = 0; i < groupCount; i++) {
         if (groups[i].type == kind && groups[i].subtype == subtype) {
            return i;
         }
      }
      return -1;
   }

   public static int getCellGroupValue(int layerId, int cellIndex) {
      // The cell must be bound to a group, meaning slots[3] is not -1.
      return groups[cells[layerId][cellIndex].slots[3]].subtype;
   }

   private static void updateCellState(MenuBar layer, int layerId, int cellIndex, int targetState, 
           int mode, boolean force) {
      // Both lookups go from the cell to its group, then to that group's variant row, and take
      // column targetState, so targetState must be below variantCount.
      int variantType = variants[groups[cells[layerId][cellIndex].slots[3]].variantIndex].states[targetState];
      int animation = variants[groups[cells[layerId][cellIndex].slots[3]].variantIndex].groupIds[targetState];
      boolean mirrored = false;
      // When state and mode both already match, nothing is updated, even when force is set.
      if (cells[layerId][cellIndex].slots[0] == targetState 
              && cells[layerId][cellIndex].slots[1] == mode) {
      } else {
         cells[layerId][cellIndex].slots[0] = targetState;
         cells[layerId][cellIndex].slots[1] = mode;
         
         // The base animation comes from the variant table. Type 0 uses consecutive animations:
         // mode 1 is base+1, and modes 2 and 3 are base+2. Only mode 2 mirrors.
         if (variantType == 0) {
            if (mode == 1) {
               animation++;
            } else if (mode == 2) {
               animation += 2;
               mirrored = true;
            } else if (mode == 3) {
               animation += 2;
            }
         } else if (variantType == 2) {
            if (mode == 2) {
               mirrored = true;
            }
         } else if (variantType == 1) {
            if (mode == 2) {
               mirrored = true;
            } else if (mode == 0 || mode == 1) {
               // For type 1 in modes 0 and 1, the layer's current mirror flag is kept unchanged.
               mirrored = layer.isFlagged(cellIndex);
            }
         }
         
         // The animation is only restarted when forced or when it differs from layer.getFrame,
         // which avoids restarting the layer's animation on every mode change.
         if (force || animation != layer.getFrame(cellIndex)) {
            layer.setFrame(cellIndex, animation, 0);
         }
         // The mirror flag is written on every state or mode change, even when the frame was not
         // restarted.
         layer.setFlagged(cellIndex, mirrored);
      }
   }
   public static void updateCellState(MenuBar layer, int layerId, int cellIndex, byte targetState) {
      // Keeps the stored mode and forces a restart, so a state change restarts the animation at
      // frame 0 even when the animation number stays the same.
      updateCellState(layer, layerId, cellIndex, targetState, cells[layerId][cellIndex].slots[1], true);
   }

   public static void updateCellState(MenuBar layer, int layerId, int cellIndex, byte targetState, byte mode) {
      // Forced like the overload above, but with an explicit mode.
      updateCellState(layer, layerId, cellIndex, targetState, mode, true);
   }

   /**
    * This overload keeps the cell's stored state and changes only the mode. It is not forced, so
    * an unchanged animation is not restarted.
    */
   public static void updateCellState(MenuBar layer, byte layerId, int cellIndex, byte mode) {
      updateCellState(layer, layerId, cellIndex, cells[layerId][cellIndex].slots[0], mode, false);
   }

   public static int getCellValue(int layerId, int cellIndex, int slot) {
      // This class writes only slots 0, 1 and 3.
      return cells[layerId][cellIndex].slots[slot];
   }

   /**
    * Cells the layer reports as locked keep their state, mode and group index. Their values are
    * cleared anyway, so their valueCount is 0 afterwards.
    */
   public static void refreshCells(MenuBar layer, int layerId) {
      for (int i = 0; i < cellCounts[layerId]; i++) {
         cells[layerId][i].values = null;
         cells[layerId][i].valueCount = 0;
         if (!layer.isLocked(i)) {
            cells[layerId][i].slots[0] = 0;
            cells[layerId][i].slots[1] = 0;
            cells[layerId][i].slots[3] = findGroupIndex(layer.getKind(i), layer.getSubtype(i));
            
            // An unmatched cell keeps group index -1 and no values, so group-based getters must
            // not be called for it.
            if (cells[layerId][i].slots[3] == -1) {
               cells[layerId][i].valueCount = 0;
            } else {
               // values is a per-cell copy, so setCellFlag changes this cell only and never the
               // group it came from.
               cells[layerId][i].valueCount = groups[cells[layerId][i].slots[3]].valueCount;
               if (cells[layerId][i].valueCount > 0) {
                  int valueCount = cells[layerId][i].valueCount;
                  cells[layerId][i].values = new int[valueCount];
                  for (int j = 0; j < valueCount; j++) {
                     cells[layerId][i].values[j] = groups[cells[layerId][i].slots[3]].values[j];
                  }
               }
               // The reset just above left mode 0, so asking for state 0 in mode 1 always counts
               // as a change and always sets the frame.
               updateCellState(layer, layerId, i, (byte) 0, (byte) 1);
            }
         }
      }
   }

   /**
    * Rebinds one cell like refreshCells does, but ignores the layer's lock flag.
    */
   public static void refreshCell(MenuBar layer, int layerId, int cellIndex) {
      cells[layerId][cellIndex].values = null;
      cells[layerId][cellIndex].valueCount = 0;
      cells[layerId][cellIndex].slots[0] = 0;
      cells[layerId][cellIndex].slots[1] = 0;
      cells[layerId][cellIndex].slots[3] = findGroupIndex(layer.getKind(cellIndex), layer.getSubtype(cellIndex));
      if (cells[layerId][cellIndex].slots[3] == -1) {
         if (cells[layerId][cellIndex].valueCount > 0) {
            cells[layerId][cellIndex].values = null;
         }
         cells[layerId][cellIndex].valueCount = 0;
      } else {
         cells[layerId][cellIndex].valueCount = groups[cells[layerId][cellIndex].slots[3]].valueCount;
         if (cells[layerId][cellIndex].valueCount > 0) {
            int valueCount = cells[layerId][cellIndex].valueCount;
            if (cells[layerId][cellIndex].values == null) {
               cells[layerId][cellIndex].values = new int[valueCount];
            }
            for (int i = 0; i < valueCount; i++) {
               cells[layerId][cellIndex].values[i] = groups[cells[layerId][cellIndex].slots[3]].values[i];
            }
         }
         updateCellState(layer, layerId, cellIndex, (byte) 0, (byte) 1);
      }
   }

   public static boolean isInRange(int value, int min, int max) {
      // Half-open range: isInRange(5, 0, 5) is false while isInRange(0, 0, 5) is true.
      return value >= min && value < max;
   }

   public static boolean isNear(int pos1, int size1, int pos2, int size2) {
      // Works in doubled units to avoid halving, since 2*pos+size is twice the centre. Touching
      // counts: pos1=0, size1=10, pos2=10, size2=5 gives abs(-15)=15 <= 15, unlike the strict test
      // in GameUtil.intersectsBox.
      if (GameUtil.abs((pos1 + pos1 - pos2 - pos2) 
              + size1 - size2) <= size1 + size2) {
         return true;
      }
      return false;
   }

   public static boolean isOverlapping(int x1, int y1, int w1, int h1, 
                                        int x2, int y2, int w2, int h2) {
      if (isNear(x1, w1, x2, w2) && isNear(y1, h1, y2, h2)) {
         return true;
      }
      return false;
   }

   public static boolean isInsideRect(int x, int y, int rx, int ry, int rw, int rh) {
      // The right and bottom edges are excluded, so a point at x = rx+rw lies outside.
      return isInRange(x, rx, rx + rw) && isInRange(y, ry, ry + rh);
   }

   public static boolean isOverlappingCells(MenuBar layer1, int idx1, boolean useBody1, 
           MenuBar layer2, int idx2, boolean useBody2) {
      int rect1X = 0, rect1Y = 0, rect1W = 0, rect1H = 0;
      int rect2X = 0, rect2Y = 0, rect2W = 0, rect2H = 0;
      
      // The body box adds the pad offsets and uses getWidth and getHeight; otherwise the offset
      // values and base sizes are used. Each side chooses independently.
      if (useBody1) {
         rect1X = layer1.getX(idx1) + layer1.getPadX(idx1);
         rect1Y = layer1.getY(idx1) + layer1.getPadY(idx1);
         rect1W = layer1.getWidth(idx1);
         rect1H = layer1.getHeight(idx1);
      } else {
         rect1X = layer1.getX(idx1) + layer1.getOffsetX(idx1);
         rect1Y = layer1.getY(idx1) + layer1.getOffsetY(idx1);
         rect1W = layer1.getBaseWidth(idx1);
         rect1H = layer1.getBaseHeight(idx1);
      }
      
      if (useBody2) {
         rect2X = layer2.getX(idx2) + layer2.getPadX(idx2);
         rect2Y = layer2.getY(idx2) + layer2.getPadY(idx2);
         rect2W = layer2.getWidth(idx2);
         rect2H = layer2.getHeight(idx2);
      } else {
         rect2X = layer2.getX(idx2) + layer2.getOffsetX(idx2);
         rect2Y = layer2.getY(idx2) + layer2.getOffsetY(idx2);
         rect2W = layer2.getBaseWidth(idx2);
         rect2H = layer2.getBaseHeight(idx2);
      }
      return isOverlapping(rect1X, rect1Y, rect1W, rect1H, 
              rect2X, rect2Y, rect2W, rect2H);
   }

   public static int getCellFlag(int layerId, int cellIndex, int slot) {
      // Reads the cell's own copy of its group values; slot must be below the cell's valueCount.
      return cells[layerId][cellIndex].values[slot];
   }

   public static void setCellFlag(int layerId, int cellIndex, int slot, int value) {
      cells[layerId][cellIndex].values[slot] = value;
   }

   public static int getItemCount(int layerId, int cellIndex) {
      // The group's itemStart selects one item, and its valueCount is the number of triples that
      // getItemValue can read.
      return items[groups[cells[layerId][cellIndex].slots[3]].itemStart].valueCount;
   }

   public static int getItemValue(int layerId, int cellIndex, int itemIndex, int subIndex) {
      return items[groups[cells[layerId][cellIndex].slots[3]].itemStart].values[itemIndex * 3 + subIndex];
   }

   public static int getGroupValueAt(int layerId, int cellIndex, int index) {
      // Reads the group's original values, which setCellFlag never changes, unlike getCellFlag.
      return groups[cells[layerId][cellIndex].slots[3]].values[index];
   }
}
