/*
 * Moves one block up the board by a row on each draw call, landing it on the board when the cell
 * above is filled; the caller then reads isLanded and getClearCount.
 */
package brix;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class Block {

   protected int color;
   protected int column;
   protected int row;
   protected Board board;
   protected boolean landed = false;
   protected int clearCount = 0;

   public Block(int color, int column, Board board) {
      this.color = color;
      this.column = column;
      // starts on the launcher row and travels upwards
      row = 9;
      this.board = board;
   }

   public void draw(Graphics g, DirectGraphics dg) {
      // The land check runs before the move, so a landed block is placed at its current row and
      // redrawn there, and placePiece's result is kept as the clear count.
      if (board.isOccupied(column, row-1)) {
         clearCount = board.placePiece(column, row, color);
         landed = true;
      }

      // Erases the old cell by drawing the background clipped to it; for example, column 2, row 9
      // gives the cell at x 46, y 189.
      g.setClip(8+column*19,
                18+row*19,
                19,
                19);
      dg.drawImage(Resources.background, 0, 0, Graphics.TOP|Graphics.LEFT, 0);
      g.setClip(0, 0, 176, 208);

      if (!landed)
         row--;
      dg.drawImage(Resources.blockImages[color],
                8+column*19,
                18+row*19,
                Graphics.TOP|Graphics.LEFT,
                0);
   }

   public final boolean isLanded() {
      return landed;
   }

   public final int getClearCount() {
      return clearCount;
   }

   public final int getColumn() {
      return column;
   }

   public final int getRow() {
      return row;
   }
}
