import java.io.IOException;

import engine.core.io.ResourceReader;
import app.core.MenuBar;

/**
 * Holds level data read once from a single resource and per-group cell arrays that are sized
 * separately with setCellCount.
 */
public class LevelDataLoader {
   private static int[] counts;      
   private static Cell[][] cells;   
   private static int cellCount;     
   private static int groupCount;    
   private static Group[] groups;   
   private static int itemCount;     
   private static Item[] items;      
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
    * Resets every group to no cells, then parses the resource. A read failure is swallowed, so the
    * caller cannot tell a missing file from an empty one and must not assume groups, items or
    * variants exist.
    */
   public static void load(int count) {
      cellCount = count;
      counts = new int[cellCount];
      cells = new Cell[cellCount][];
      
      for (int i = 0; i < cellCount; i++) {
         counts[i] = 0;
         cells[i] = null;
      }
      try {
         loadFile(RESOURCE_PATH);
         return;
      } catch (IOException e) {
         return;
      }
   }

   /**
    * Sections are read in a fixed order (groups, items, variants) with no length prefixes, so any
    * change to one record layout shifts every later read.
    */
   public static void loadFile(String path) throws IOException {
      byte[] header = new byte[7];
      ResourceReader reader = new ResourceReader(path);
      try {
         // Exactly 7 bytes are requested. If the signature does not match, nothing is parsed and the
         // previous groups, items and variants stay as they were.
         reader.openStream().read(header, 0, 7);
      
         // only parse the data when the file starts with the expected 7-byte signature
         if (header[0] == 83 && header[1] == 69 && header[2] == 82 && header[3] == 79 
                 && header[4] == 76 && header[5] == 69 && header[6] == HEADER_END) {
            readGroups(reader);
            readItems(reader);
            readVariants(reader);
         }
      } finally {
         reader.close();
      }
   }

   /**
    * Each group record is 7 bytes (a 2-byte code, a signed type byte, and four unsigned bytes)
    * followed by valueCount signed shorts. For example, valueCount 3 gives 7 + 6 = 13 bytes.
    */
   private static void readGroups(ResourceReader reader) throws IOException {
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
         // A valueCount of 0 yields an empty array rather than null, so callers can iterate values
         // without a null check.
         groups[i].values = new int[groups[i].valueCount];
         
         for (int j = 0; j < groups[i].valueCount; j++) {
            groups[i].values[j] = reader.readShort();
         }
      }
   }
   /**
    * Each item stores valueCount triples of signed bytes. For example, valueCount 2 reads 1 + 6
    * bytes, laid out as values[k*3 + sub].
    */
   private static void readItems(ResourceReader reader) throws IOException {
      itemCount = reader.readUnsignedByte();
      if (itemCount > 0) {
         items = new Item[itemCount];
         for (int i = 0; i < itemCount; i++) {
            items[i] = new Item();
            items[i].valueCount = reader.readUnsignedByte();
            
            // When valueCount is 0, values stays null and no payload bytes are consumed.
            if (items[i].valueCount > 0) {
               int n = items[i].valueCount * 3;
               items[i].values = new int[n];
               
               for (int j = 0; j < n; j++) {
                  items[i].values[j] = reader.readByte();
               }
            }
         }
      }
   }

   /**
    * The table is rowCount rows of variantCount (groupId, state) byte pairs. Rows are addressed by
    * a group's variantIndex, and columns by a cell's target state.
    */
   private static void readVariants(ResourceReader reader) throws IOException {
      variantCount = reader.readUnsignedByte();
      rowCount = reader.readUnsignedByte();
      // If either dimension is 0, no pair bytes are read and variants is left unchanged.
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
      counts = null;
      cells = (Cell[][]) null;
      groups = null;
      items = null;
      variants = null;
   }

   /**
    * Replaces any earlier cells for this group. Each cell starts with no values until refreshCell
    * or refreshCells assigns a group.
    */
   public static void setCellCount(int groupIndex, int count) {
      counts[groupIndex] = count;
      cells[groupIndex] = new Cell[count];
      
      for (int i = 0; i < counts[groupIndex]; i++) {
         cells[groupIndex][i] = new Cell();
         cells[groupIndex][i].valueCount = 0;
         cells[groupIndex][i].values = null;
      }
   }

   /**
    * Returns the first group whose type and subtype both match, or -1. The matched index is what
    * cells keep in slots[3].
    */
   private static int findGroupIndex(int kind, int subtype) {
      for (int i = 0; i < groupCount; i++) {
         if (groups[i].type == kind && groups[i].subtype == subtype) {
            return i;
         }
      }
      return -1;
   }

   public static int getCellGroupValue(int groupIndex, int cellIndex) {
      return groups[cells[groupIndex][cellIndex].slots[3]].subtype;
   }

   /**
    * Cell slots hold slots[0] = current state, slots[1] = mode and slots[3] = group index. Every
    * read through slots[3] assumes a refresh found a matching group (not -1).
    */
   private static void updateCellState(MenuBar menu, int groupIndex, int cellIndex, int targetState, 
           int mode, boolean force) {
      int variantType = variants[groups[cells[groupIndex][cellIndex].slots[3]].variantIndex].states[targetState];
      int frame = variants[groups[cells[groupIndex][cellIndex].slots[3]].variantIndex].groupIds[targetState];
      boolean highlight = false;
      // Calls with the same state and mode as last time do nothing, not even a forced redraw.
      if (cells[groupIndex][cellIndex].slots[0] == targetState 
              && cells[groupIndex][cellIndex].slots[1] == mode) {
      } else {
         cells[groupIndex][cellIndex].slots[0] = targetState;
         cells[groupIndex][cellIndex].slots[1] = mode;
         
         // The base frame comes from the variant table. Type 0 uses consecutive frames: mode 1 is
         // base+1, and modes 2 and 3 are base+2. Only mode 2 highlights.
         if (variantType == 0) {
            if (mode == 1) {
               frame++;
            } else if (mode == 2) {
               frame += 2;
               highlight = true;
            } else if (mode == 3) {
               frame += 2;
            }
         } else if (variantType == 2) {
            if (mode == 2) {
               highlight = true;
            }
         } else if (variantType == 1) {
            if (mode == 2) {
               highlight = true;
            } else if (mode == 0 || mode == 1) {
               // For type 1 in modes 0 and 1, the menu's current flag is kept unchanged.
               highlight = menu.isFlagged(cellIndex);
            }
         }
         
         // The frame is only reset when forced or when it actually differs, which avoids
         // restarting the menu's animation on every mode change.
         if (force || frame != menu.getFrame(cellIndex)) {
            menu.setFrame(cellIndex, frame, 0);
         }
         menu.setFlagged(cellIndex, highlight);
      }
   }
   public static void updateCellState(MenuBar menu, int groupIndex, int cellIndex, byte targetState) {
      updateCellState(menu, groupIndex, cellIndex, targetState, cells[groupIndex][cellIndex].slots[1], true);
   }

   public static void updateCellState(MenuBar menu, int groupIndex, int cellIndex, byte targetState, byte mode) {
      updateCellState(menu, groupIndex, cellIndex, targetState, mode, true);
   }

   /**
    * This overload keeps the cell's stored state and changes only the mode. It is not forced, so
    * an unchanged frame is not reset.
    */
   public static void updateCellState(MenuBar menu, byte groupIndex, int cellIndex, byte mode) {
      updateCellState(menu, groupIndex, cellIndex, cells[groupIndex][cellIndex].slots[0], mode, false);
   }

   public static int getCellValue(int groupIndex, int cellIndex, int slot) {
      return cells[groupIndex][cellIndex].slots[slot];
   }

   /**
    * Cells the menu reports as locked keep their state, mode and group index. Their values are
    * cleared anyway, so their valueCount is 0 afterwards.
    */
   public static void refreshCells(MenuBar menu, int groupIndex) {
      for (int i = 0; i < counts[groupIndex]; i++) {
         cells[groupIndex][i].values = null;
         cells[groupIndex][i].valueCount = 0;
         if (!menu.isLocked(i)) {
            cells[groupIndex][i].slots[0] = 0;
            cells[groupIndex][i].slots[1] = 0;
            // Values are copied from the group, so per-cell edits through setCellFlag never alter
            // the shared group data.
            cells[groupIndex][i].slots[3] = findGroupIndex(menu.getKind(i), menu.getSubtype(i));
            
            if (cells[groupIndex][i].slots[3] == -1) {
               cells[groupIndex][i].valueCount = 0;
            } else {
               cells[groupIndex][i].valueCount = groups[cells[groupIndex][i].slots[3]].valueCount;
               if (cells[groupIndex][i].valueCount > 0) {
                  int valueCount = cells[groupIndex][i].valueCount;
                  cells[groupIndex][i].values = new int[valueCount];
                  for (int j = 0; j < valueCount; j++) {
                     cells[groupIndex][i].values[j] = groups[cells[groupIndex][i].slots[3]].values[j];
                  }
               }
               // slots[0] and slots[1] were just zeroed, so moving to state 0 with mode 1 always
               // differs from them and always redraws.
               updateCellState(menu, groupIndex, i, (byte) 0, (byte) 1);
            }
         }
      }
   }

   public static void refreshCell(MenuBar menu, int groupIndex, int cellIndex) {
      cells[groupIndex][cellIndex].values = null;
      cells[groupIndex][cellIndex].valueCount = 0;
      cells[groupIndex][cellIndex].slots[0] = 0;
      cells[groupIndex][cellIndex].slots[1] = 0;
      // Unlike refreshCells, this ignores the locked flag and always reassigns the cell.
      cells[groupIndex][cellIndex].slots[3] = findGroupIndex(menu.getKind(cellIndex), menu.getSubtype(cellIndex));
      if (cells[groupIndex][cellIndex].slots[3] == -1) {
         if (cells[groupIndex][cellIndex].valueCount > 0) {
            cells[groupIndex][cellIndex].values = null;
         }
         cells[groupIndex][cellIndex].valueCount = 0;
      } else {
         cells[groupIndex][cellIndex].valueCount = groups[cells[groupIndex][cellIndex].slots[3]].valueCount;
         if (cells[groupIndex][cellIndex].valueCount > 0) {
            int valueCount = cells[groupIndex][cellIndex].valueCount;
            if (cells[groupIndex][cellIndex].values == null) {
               cells[groupIndex][cellIndex].values = new int[valueCount];
            }
            for (int i = 0; i < valueCount; i++) {
               cells[groupIndex][cellIndex].values[i] = groups[cells[groupIndex][cellIndex].slots[3]].values[i];
            }
         }
         updateCellState(menu, groupIndex, cellIndex, (byte) 0, (byte) 1);
      }
   }

   public static boolean isInRange(int value, int min, int max) {
      return value >= min && value < max;
   }

   /**
    * Compares doubled centres so odd sizes need no division: |2*pos1 + size1 - (2*pos2 + size2)|
    * <= size1 + size2. Touching edges count as near. For example, pos 0 size 10 and pos 10 size 4
    * give |10 - 24| = 14 <= 14, which is true.
    */
   public static boolean isNear(int pos1, int size1, int pos2, int size2) {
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
      return isInRange(x, rx, rx + rw) && isInRange(y, ry, ry + rh);
   }

   /**
    * When a flag is true, that cell is measured by position plus pad and width/height. When it is
    * false, it is measured by position plus offset and base width/height.
    */
   public static boolean isOverlappingCells(MenuBar menu1, int idx1, boolean useRect1, 
           MenuBar menu2, int idx2, boolean useRect2) {
      int rect1X = 0, rect1Y = 0, rect1W = 0, rect1H = 0;
      int rect2X = 0, rect2Y = 0, rect2W = 0, rect2H = 0;
      
      if (useRect1) {
         rect1X = menu1.getX(idx1) + menu1.getPadX(idx1);
         rect1Y = menu1.getY(idx1) + menu1.getPadY(idx1);
         rect1W = menu1.getWidth(idx1);
         rect1H = menu1.getHeight(idx1);
      } else {
         rect1X = menu1.getX(idx1) + menu1.getOffsetX(idx1);
         rect1Y = menu1.getY(idx1) + menu1.getOffsetY(idx1);
         rect1W = menu1.getBaseWidth(idx1);
         rect1H = menu1.getBaseHeight(idx1);
      }
      
      if (useRect2) {
         rect2X = menu2.getX(idx2) + menu2.getPadX(idx2);
         rect2Y = menu2.getY(idx2) + menu2.getPadY(idx2);
         rect2W = menu2.getWidth(idx2);
         rect2H = menu2.getHeight(idx2);
      } else {
         rect2X = menu2.getX(idx2) + menu2.getOffsetX(idx2);
         rect2Y = menu2.getY(idx2) + menu2.getOffsetY(idx2);
         rect2W = menu2.getBaseWidth(idx2);
         rect2H = menu2.getBaseHeight(idx2);
      }
      return isOverlapping(rect1X, rect1Y, rect1W, rect1H, 
              rect2X, rect2Y, rect2W, rect2H);
   }

   public static int getCellFlag(int groupIndex, int cellIndex, int slot) {
      return cells[groupIndex][cellIndex].values[slot];
   }

   public static void setCellFlag(int groupIndex, int cellIndex, int slot, int value) {
      cells[groupIndex][cellIndex].values[slot] = value;
   }

   public static int getItemCount(int groupIndex, int cellIndex) {
      return items[groups[cells[groupIndex][cellIndex].slots[3]].itemStart].valueCount;
   }

   public static int getItemValue(int groupIndex, int cellIndex, int itemIndex, int subIndex) {
      return items[groups[cells[groupIndex][cellIndex].slots[3]].itemStart].values[itemIndex * 3 + subIndex];
   }

   public static int getGroupValueAt(int groupIndex, int cellIndex, int index) {
      return groups[cells[groupIndex][cellIndex].slots[3]].values[index];
   }
}
