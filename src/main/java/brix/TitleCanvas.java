/*
 * Shows the title image and waits for a softkey: the right one sets the loading screen to mode 2,
 * the left one to mode 1, and either one switches to it. releaseMemory drops the MIDlet's
 * reference to the title canvas and requests garbage collection.
 */
package brix;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleCanvas extends FullCanvas {

   private Image titleImage;
   private BrixMIDlet midlet;

   public TitleCanvas(BrixMIDlet midlet) {
      this.midlet = midlet;
      try {
         // On failure this only prints a message and leaves titleImage null.
         titleImage = Image.createImage("/title.png");
      } catch (IOException x) {
         System.out.println("error");
      }
   }

   protected final void paint(Graphics g) {
      g.drawImage(titleImage, 0, 0, Graphics.LEFT|Graphics.TOP);
   }

   protected final void keyPressed(int key) {
      switch (key) {
         case KEY_SOFTKEY2:
            midlet.getLoadingScreen().setMode(2);
            midlet.setScreen(midlet.getLoadingScreen());
            break;
         case KEY_SOFTKEY1:
            midlet.getLoadingScreen().setMode(1);
            midlet.setScreen(midlet.getLoadingScreen());
            break;
         default:
            break;
      }
   }

   public final void releaseMemory() {
      midlet.clearTitleCanvas();
      System.gc();
   }

   protected final void showNotify() {
      // On becoming visible, this asks the current title canvas, if any, to release its memory.
      if (midlet.getTitleCanvas() != null)
         midlet.getTitleCanvas().releaseMemory();
   }
}
