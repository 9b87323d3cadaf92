/*
 * Loads the shared images once, when the class initialises, and offers random helpers. The static
 * fields are set in order; the static block then fills arrow images 0 to 6 and puts bb.png at
 * block index 0.
 */
package brix;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Resources {

   public static final Image background = loadImage("/background.png");
   public static final Image[] arrowImages = new Image[7];
   public static final Image[] blockImages = loadImageStrip("/blocks.png", false);

   private static final Random random = new Random();

   static {
      for (int i = 0; i <= 6; i++)
         arrowImages[i] = loadImage("/arrow_0"+i+".png");
      blockImages[0] = loadImage("/bb.png");
   }

   public static final int randomBetween(int min, int max) {
      // Maps a random int into min..max inclusive: randomBetween(1, 6) takes abs % 6, giving 0 to
      // 5, then adds 1.
      return (Math.abs(random.nextInt()) % (max-min+1))+min;
   }

   public static final int randomBelow(int max) {
      // Gives 0 to max-1; a max of 0 throws ArithmeticException.
      return Math.abs(random.nextInt()) % max;
   }

   // Cuts a horizontal strip of square tiles; index 0 is left empty.
   private static Image[] loadImageStrip(String filePath, boolean vertical) {
      Image[] array = null;
      try {
         Image strip = Image.createImage(filePath);
         int height = strip.getHeight();
         // The tile count is width over height: a 60x12 strip yields 5 tiles at indices 1 to 5.
         int count = strip.getWidth()/height;
         array = new Image[count+1];
         for (int i = 1; i <= count; i++) {
            array[i] = Image.createImage(height, height);
            Graphics g = array[i].getGraphics();
            // Shifts the strip left by (i-1) tiles so tile i lands at the origin of its own image.
            g.drawImage(strip, -(i-1)*height, 0, Graphics.LEFT|Graphics.TOP);
         }
      } catch (IOException x) {
         x.printStackTrace();
      }
      return array;
   }

   private static Image loadImage(String filePath) {
      Image img = null;
      try {
         img = Image.createImage(filePath);
      } catch (IOException x) {
         x.printStackTrace();
      }
      return img;
   }

   public static final void log(String msg) {
      System.out.println(msg);
   }
}
