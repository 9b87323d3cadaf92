/*
 * A block that ignores its colour argument and stores 10. When it lands it places colour 0 on the
 * board, and it draws image 0; otherwise it moves like Block.
 */
package brix;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public final class BonusBlock extends Block {

   public BonusBlock(int color, int column, Board board) {
      super(10, column, board);
   }

   public final void draw(Graphics g, DirectGraphics dg) {
      if (board.isOccupied(column, row-1)) {
         // Colour 0 goes to the board, not the stored 10.
         clearCount = board.placePiece(column, row, 0);
         landed = true;
      }

      g.setClip(8+column*19,
                18+row*19,
                19,
                19);
      dg.drawImage(Resources.background, 0, 0, Graphics.TOP|Graphics.LEFT, 0);
      g.setClip(0, 0, 176, 208);

      if (!landed)
         row--;
      dg.drawImage(Resources.blockImages[0],
                8+column*19,
                18+row*19,
                Graphics.TOP|Graphics.LEFT,
                0);
   }
}
