/*
 * Mirrors the bytes GameScreen.save writes so tests can build a game, inspect one, or read the
 * "brix" record. A header of best, music, effects and over comes first. Only when over is false do
 * elapsed, Board's part, eight launcher ints and locked follow, and read stops after the header
 * otherwise. bytes always writes the full layout, and board skips the header and elapsed to hand
 * Board its part.
 */
package brix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A game as GameScreen.save lays it out, Board's and Launcher's parts included. */
final class Save {
   int best;
   boolean music = true, effects = true, over;
   long elapsed;
   /**
    * Indexed [column][row], six columns of ten rows, row 0 on top; 0 is empty and -1 marks a block
    * due to clear.
    */
   int[][] cells = new int[6][10];
   int[] queue = {1, 2, 3, 4, 5, 6};
   boolean paused, bonusReady, bonusUsed;
   int score, moves, level = 1;
   /** color, column, lastColumn, bobDirection, moveDirection, bobOffset, slideOffset, frames */
   int[] launcher = {1, 3, 3, -1, 0, 0, 0, 0};
   boolean locked;

   /**
    * Goes through GameScreen.save itself, so tests see just what would be stored.
    */
   static Save of(GameScreen game) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      game.save(new DataOutputStream(out));
      return read(out.toByteArray());
   }

   static Save read(byte[] bytes) throws IOException {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
      Save s = new Save();
      s.best = in.readInt();
      s.music = in.readBoolean();
      s.effects = in.readBoolean();
      s.over = in.readBoolean();
      // A finished game keeps only its header.
      if (!s.over) {
         s.elapsed = in.readLong();
         s.readBoard(in);
         for (int i = 0; i < 8; i++)
            s.launcher[i] = in.readInt();
         s.locked = in.readBoolean();
      }
      return s;
   }

   void readBoard(DataInputStream in) throws IOException {
      for (int i = 0; i < 6; i++)
         for (int j = 0; j < 10; j++)
            cells[i][j] = in.readInt();
      for (int i = 0; i < 6; i++)
         queue[i] = in.readInt();
      paused = in.readBoolean();
      bonusReady = in.readBoolean();
      bonusUsed = in.readBoolean();
      score = in.readInt();
      moves = in.readInt();
      level = in.readInt();
   }

   byte[] bytes() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(best);
      out.writeBoolean(music);
      out.writeBoolean(effects);
      out.writeBoolean(over);
      // Written even when over is true; a reader of a finished game stops after the header.
      out.writeLong(elapsed);
      for (int i = 0; i < 6; i++)
         for (int j = 0; j < 10; j++)
            out.writeInt(cells[i][j]);
      for (int i = 0; i < 6; i++)
         out.writeInt(queue[i]);
      out.writeBoolean(paused);
      out.writeBoolean(bonusReady);
      out.writeBoolean(bonusUsed);
      out.writeInt(score);
      out.writeInt(moves);
      out.writeInt(level);
      for (int i = 0; i < 8; i++)
         out.writeInt(launcher[i]);
      out.writeBoolean(locked);
      return bytes.toByteArray();
   }

   /** This game's Board, read back the way GameScreen reads it. */
   Board board() throws IOException {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes()));
      // 15 bytes: the int best (4), three booleans (3) and the long elapsed (8).
      in.skipBytes(15);
      return new Board(best, in);
   }
}
