/*
 * Tracks the shooter's colour and column on the bottom row and animates a bob and a sideways slide
 * on each draw call; save and the stream constructor persist the same nine fields.
 */
package brix;

import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Launcher {

   private int color = 1;
   private int column = 3;
   private int lastColumn = 3;
   private int bobDirection = -1;
   private int moveDirection = 0;
   private int bobOffset = 0;
   private int slideOffset = 0;
   private int frameCounter = 0;
   private boolean locked = false;

   public Launcher() {
   }

   /**
    * Fields are read in exactly the order save writes them, and an IOException leaves any unread
    * fields at their initial values.
    */
   public Launcher(DataInputStream data) {
      try {
         color = data.readInt();
         column = data.readInt();
         lastColumn = data.readInt();
         bobDirection = data.readInt();
         moveDirection = data.readInt();
         bobOffset = data.readInt();
         slideOffset = data.readInt();
         frameCounter = data.readInt();
         locked = data.readBoolean();
      } catch (IOException x) {
         x.printStackTrace();
      }
   }

   public final void save(DataOutputStream data) {
      try {
         data.writeInt(color);
         data.writeInt(column);
         data.writeInt(lastColumn);
         data.writeInt(bobDirection);
         data.writeInt(moveDirection);
         data.writeInt(bobOffset);
         data.writeInt(slideOffset);
         data.writeInt(frameCounter);
         data.writeBoolean(locked);
      } catch (IOException x) {
         x.printStackTrace();
      }
   }

   /**
    * Cycles through 1 to 6: 6%6+1 gives 1 and 3 gives 4; nothing changes while locked.
    */
   public final void nextColor() {
      if (!locked)
         color = color%6+1;
   }

   /**
    * Steps back through 1 to 6, so 1 wraps to 6.
    */
   public final void previousColor() {
      if (!locked)
         color = (color-1 <= 0) ? 6 : color-1;
   }

   /**
    * Ignored while a slide is running; at the left edge lastColumn is still taken, but column
    * stays and no slide starts.
    */
   public final void moveLeft() {
      if (moveDirection == 0) {
         lastColumn = column;
         if (column-1 >= 0) {
            column--;
            moveDirection = -1;
         }
      }
   }

   public final void moveRight() {
      if (moveDirection == 0) {
         lastColumn = column;
         if (column+1 < 6) {
            column++;
            moveDirection = 1;
         }
      }
   }

   public final void draw(Graphics g, DirectGraphics dg) {
      // The bob steps every second frame and bounces between 0 and -3: 0, -1, -2, -3, -2, -1, 0
      // and so on.
      if (++frameCounter == 2) {
         if (bobOffset == 0)
            bobDirection = -1;
         else if (bobOffset == -3)
            bobDirection = 1;
         bobOffset += bobDirection;
         frameCounter = 0;
      }

      // Clears the launcher strip, six 19-px cells wide, before redrawing.
      g.setClip(8,
                   189,
                   6*19,
                   19);
      dg.drawImage(Resources.background,
                   0,
                   0,
                   Graphics.TOP|Graphics.LEFT, 0);
      g.setClip(0, 0, 176, 208);

      // The slide moves 9 px per frame (19/2). The offsets run 9, 18, then 27, which reaches 19,
      // so the third frame snaps to the new column and ends the slide.
      if (moveDirection == -1)
         slideOffset-=19/2;
      else if (moveDirection == 1)
         slideOffset+=19/2;
      if (Math.abs(slideOffset) >= 19) {
         moveDirection = 0;
         slideOffset = 0;
      }

      // During a slide the arrow is drawn from lastColumn plus the offset; when locked, image 0 is
      // shown instead of the colour image.
      if (moveDirection != 0)
         dg.drawImage(locked ? Resources.arrowImages[0] : Resources.arrowImages[color],
                      8+(lastColumn*19)+slideOffset,
                      189+bobOffset,
                      Graphics.TOP|Graphics.LEFT, 0);
      else
         dg.drawImage(locked ? Resources.arrowImages[0] : Resources.arrowImages[color],
                      8+(column*19)+slideOffset,
                      189+bobOffset,
                      Graphics.TOP|Graphics.LEFT, 0);
   }

   public final int getColor() {
      return color;
   }

   public final int getColumn() {
      return column;
   }

   public final void setLocked(boolean locked) {
      this.locked = locked;
   }

   public final boolean isLocked() {
      return locked;
   }
}
