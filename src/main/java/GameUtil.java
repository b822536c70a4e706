/*
 * Static helpers and constants shared by game code: input, state and event codes, integer math,
 * box intersection, random stepping and image loading. Nothing here keeps state of its own.
 * approach builds its step from randomInt and abs, and randomInt draws from the shared
 * GameCanvas.random, so its results depend on that generator's sequence. loadImage returns null
 * instead of throwing when a resource cannot be read.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

import engine.core.io.ImageLoader;
import engine.ui.BaseUtil;

public class GameUtil extends BaseUtil {
   public static final byte KEY_0 = 48;
   public static final byte KEY_1 = 49;
   public static final byte KEY_2 = 50;
   public static final byte KEY_3 = 51;
   public static final byte KEY_4 = 52;
   public static final byte KEY_5 = 53;
   public static final byte KEY_6 = 54;
   public static final byte KEY_7 = 55;
   public static final byte KEY_8 = 56;
   public static final byte KEY_9 = 57;
   public static final byte KEY_STAR = 42;
   public static final byte KEY_POUND = 35;
   public static final byte SOFT_LEFT = 1;
   public static final byte KEY_DOWN = 6;
   public static final byte KEY_LEFT_ALT = 2;
   public static final byte KEY_5_ALT = 5;
   public static final byte KEY_8_ALT = 8;
   public static final byte DIR_FIRE = 3;
   public static final byte DIR_UP = 4;
   public static final byte KEY_5_ALT2 = 5;

   /**
    * Unlike the other codes these are not final, so any class can reassign them, and they cannot
    * serve as switch case labels.
    */
   public static int ACTION_0 = 0;
   public static int ACTION_1 = 1;
   public static int ACTION_2 = 2;
   public static int ACTION_3 = 3;
   public static int ACTION_4 = 4;
   public static int ACTION_5 = 5;

   public static final int STATE_PAUSE = 112;
   public static final int STATE_RUN = 113;
   public static final int STATE_OVER = 114;

   public static final int EVENT_101 = 101;
   public static final int EVENT_102 = 102;
   public static final int EVENT_103 = 103;
   public static final int EVENT_104 = 104;
   public static final int EVENT_105 = 105;
   public static final int EVENT_106 = 106;
   public static final int EVENT_107 = 107;
   public static final int EVENT_108 = 108;
   public static final int EVENT_109 = 109;
   public static final int EVENT_110 = 110;
   public static final int EVENT_111 = 111;

   public static final int LIMIT_10 = 10;
   public static final int COUNT_3 = 3;
   public static final int COUNT_2 = 2;
   public static final int COUNT_1 = 1;
   public static final int COUNT_4 = 4;
   public static final int COUNT_5 = 5;
   public static final int COUNT_6 = 6;
   public static final int COUNT_7 = 7;
   public static final int COUNT_8 = 8;

   static final boolean DEBUG_FLAG = true;
   public static final byte NEG_SIX = -6;
   public static final byte NEG_SEVEN = -7;
   public static final byte NEG_SIX_ALT = -6;
   public static final byte NEG_SEVEN_ALT = -7;

   public static int abs(int value) {
      return value >= 0 ? value : -value;
   }

   public static boolean intersectsBox(int x1, int y1, int w1, int h1, 
                                        int x2, int y2, int w2, int h2) {
      // Compares the distance between centres with half the summed sizes using strict less-than,
      // so boxes whose edges only touch do not intersect; x1=0, w1=10 and x2=10, w2=5 give centres
      // 5 and 12, dx=7, and 7 < (15>>1)=7 fails.
      int dx = abs(x1 + (w1 >> 1) - (x2 + (w2 >> 1)));
      int dy = abs(y1 + (h1 >> 1) - (y2 + (h2 >> 1)));
      if (dx < abs((w1 + w2) >> 1) && dy < abs((h1 + h2) >> 1)) {
         return true;
      }
      return false;
   }

   public static int scale(int value, int base, int factor) {
      if (base == 0 || value == 0) {
         return 0;
      }
      // Multiplying by 1000 before dividing keeps three decimal places of the ratio: value 3, base
      // 4, factor 100 gives 3000/4=750, 750*100=75000, then /1000=75. Each division truncates, and
      // value*1000 must fit in an int.
      return value * 1000 / base * factor / 1000;
   }

   /**
    * Moves by a random non-negative step toward the target that is smaller than the distance, so
    * it never lands on or passes the target.
    */
   public static int approach(int current, int target) {
      if (current == target) {
         return current;
      }
      int step = abs(randomInt(Math.abs(target - current)));
      return target > current ? current + step : current - step;
   }

   public static int randomInt(int bound) {
      if (bound == 0) {
         return 0;
      }
      // The remainder takes the sign of the random value, so bound 5 yields -4 to 4; zero is
      // checked first because % by zero throws.
      return GameCanvas.random.nextInt() % bound;
   }

   public static Image loadImage(String name) {
      try {
         return ImageLoader.load("/" + name + ".dat");
      } catch (IOException e) {
         return null;
      }
   }
}
