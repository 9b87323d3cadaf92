/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the member the game
 * uses. A plain renderer stand-in: MIDP's Graphics has no alpha, so setARGBColor keeps the RGB part
 * alone, and only manipulation 0 (the one the game passes) is drawn.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {

   private DirectUtils() {
   }

   /** Returns a DirectGraphics that draws on g. */
   public static DirectGraphics getDirectGraphics(final Graphics g) {
      return new DirectGraphics() {
         public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            g.drawImage(img, x, y, anchor);
         }

         public void setARGBColor(int argbColor) {
            g.setColor(argbColor & 0xFFFFFF);
         }
      };
   }
}
