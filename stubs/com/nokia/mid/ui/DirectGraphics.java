/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the members the
 * game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

   /** Draws an image; manipulation 0 draws it as it is. */
   void drawImage(Image img, int x, int y, int anchor, int manipulation);

   /** Sets the colour from an 0xAARRGGBB value. */
   void setARGBColor(int argbColor);
}
