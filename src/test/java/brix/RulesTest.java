/*
 * Tests the rules under the jobs by calling Board, Block, Launcher, GameScreen and the record
 * store directly. A position is built as a Save and turned into a Board with Save.board. Board's
 * private state is checked by writing it with Board.save and reading it back into a Save. Drawing
 * methods get an off-screen 176x208 Graphics and a DirectGraphics over it. One headless MIDlet
 * runs for the whole class.
 */
package brix;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

/** The rules the jobs rest on: Board, Launcher, GameScreen's saved data and the record store. */
public class RulesTest {

   private static Phone phone;
   /**
    * Off-screen target for methods that need a Graphics to animate; nothing drawn here is checked.
    */
   private final Graphics g = Image.createImage(176, 208).getGraphics();
   private final DirectGraphics dg = DirectUtils.getDirectGraphics(g);

   @BeforeClass
   public static void start() throws Exception {
      phone = new Phone();
   }

   @AfterClass
   public static void end() throws Exception {
      Phone.end();
   }

   /** A game whose columns hold the given blocks from the top row down. */
   private static Save board(int[][] columns) {
      Save s = new Save();
      s.best = 1000;
      // Columns shorter than ten rows leave the rest 0, empty; the queue stays 1 to 6.
      for (int i = 0; i < 6; i++)
         System.arraycopy(columns[i], 0, s.cells[i], 0, columns[i].length);
      return s;
   }

   private static Save saved(Board board) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      board.save(new DataOutputStream(bytes));
      Save s = new Save();
      s.readBoard(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      return s;
   }

   @Test
   public void placedBlocksScoreTheirGroupAndGroupsOfThreeGoWithWhatHangsBelow() throws Exception {
      Board board = board(new int[][]{{2, 2}, {2, 4, 4}, {3, 2}, {5}, {}, {}}).board();
      // Colour 1 at (3,1) is a lone block and scores nothing; at (4,1) it joins it as a pair worth
      // 2.
      assertEquals(1, board.placePiece(3, 1, 1));
      assertEquals(2, board.placePiece(4, 1, 1));
      assertEquals(2, saved(board).score);
      assertEquals(1, saved(board).cells[4][1]);

      // Colour 2 at (0,2) joins (0,0), (0,1) and (1,0): four blocks, 2^3 = 8 more, and the 4s at
      // (1,1) and (1,2) hanging below the group are marked -1 too.
      assertEquals(4, board.placePiece(0, 2, 2));
      Save marked = saved(board);
      assertEquals(2+8, marked.score);
      assertEquals(-1, marked.cells[1][2]);
      assertEquals("not in the group", 2, marked.cells[2][1]);
      board.clearMarked(g, dg);
      Save cleared = saved(board);
      assertArrayEquals(new int[10], cleared.cells[0]);
      assertArrayEquals(new int[10], cleared.cells[1]);
      assertEquals(3, cleared.cells[2][0]);
      assertEquals(1, cleared.cells[3][1]);
   }

   @Test
   public void aBlockSettlesUnderTheLowestBlockOrAtTheTopAndEndsTheGameOnTheLauncherRow() throws Exception {
      Board board = board(new int[][]{{}, {1, 2, 1, 2, 1, 2, 1, 2, 1}, {3}, {}, {}, {}}).board();
      Block[] blocks = {new Block(4, 0, board), new Block(4, 2, board), new Block(4, 1, board)};
      // Draws up to twelve frames a block, stopping once it has landed.
      for (int i = 0; i < blocks.length; i++)
         for (int frame = 0; frame < 12 && !blocks[i].isLanded(); frame++)
            blocks[i].draw(g, dg);
      assertEquals(0, blocks[0].getRow());
      assertEquals(1, blocks[1].getRow());
      // Column 1 is full to row 8, so its block settles on row 9, the launcher row, and ends the
      // game without being stored there.
      assertEquals(9, blocks[2].getRow());
      assertTrue(board.isGameOver());
      assertEquals(0, saved(board).cells[1][9]);
   }

   @Test
   public void levelIsScoreOver250PlusOneAndTheRecordComesOnceAboveTheBest() throws Exception {
      Save s = board(new int[6][0]);
      s.score = 246;
      s.best = 250;
      Board board = s.board();
      // addScore(3) adds 2^2 = 4: 246 + 4 = 250 and 250/250 + 1 = level 2; adding 1 more makes
      // 251, past the best of 250.
      board.addScore(3);
      assertEquals(2, board.getLevel());
      assertFalse("equal to the best is no record", board.canUseBonus());
      board.addScore(1);
      assertEquals(2, board.getLevel());
      assertTrue(board.canUseBonus());
      board.markBonusUsed();
      board.setBonusReady(true);
      // 2^11 = 2048 takes 251 to 2299, level 2299/250 + 1 = 10, and the used bonus is not offered
      // again.
      board.addScore(12);
      assertFalse(board.canUseBonus());
      assertEquals(251+2048, board.getScore());
      assertEquals(10, board.getLevel());
   }

   @Test
   public void advanceShiftsTheBoardBringsInTheQueueAndRefillsIt() throws Exception {
      Save s = board(new int[][]{{}, {}, {}, {1, 2}, {}, {}});
      Board board = s.board();
      int[] queue = s.queue;
      for (int move = 1; move <= 20; move++) {
         board.advance();
         Save now = saved(board);
         for (int i = 0; i < 6; i++) {
            assertEquals(queue[i], now.cells[i][0]);
            assertTrue(now.queue[i] >= 1 && now.queue[i] <= 6);
            assertTrue(now.queue[i] != queue[i]);
            // Neighbouring queue entries always differ, so the entering row holds no group and row
            // 0 equals the previous queue.
            assertTrue(i == 0 || now.queue[i] != now.queue[i-1]);
         }
         if (move == 1)
            assertEquals(2, now.cells[3][2]);
         queue = now.queue;
         if (board.isGameOver())
            return;
      }
      fail("the board never filled up");
   }

   @Test
   public void advanceBurstsATopRowGroupWithTheBlocksBelowIt() throws Exception {
      Save s = board(new int[][]{{}, {4, 6}, {}, {1}, {}, {}});
      s.queue = new int[]{5, 5, 5, 1, 2, 3};
      Board board = s.board();
      // Row 0 becomes 5, 5, 5, 1, 2, 3; the 5s burst for 4 points and take column 1's shifted 4
      // and 6, while column 3's two 1s stay.
      board.advance();
      Save now = saved(board);
      assertArrayEquals(new int[10], now.cells[0]);
      assertArrayEquals(new int[10], now.cells[1]);
      assertArrayEquals(new int[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0}, now.cells[3]);
      assertEquals(4, now.score);
      assertFalse(board.isGameOver());
   }

   @Test
   public void bonusBlastClearsThreeColumnsFromTheRowAboveDown() throws Exception {
      int[] full = {1, 2, 3, 4, 0, 0, 0, 0, 0, 0};
      Board board = board(new int[][]{full, full.clone(), full.clone(), full.clone(), {}, {}}).board();
      // Column 0, row 2: the blast covers columns 0 and 1 from row 1 down, leaving row 0 and
      // column 2 whole.
      board.bonusBlast(0, 2, g, dg);
      Save now = saved(board);
      assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, now.cells[0]);
      assertArrayEquals(now.cells[0], now.cells[1]);
      assertArrayEquals(full, now.cells[2]);
   }

   @Test
   public void launcherWrapsColoursKeepsThemWhileLockedAndStaysOnTheBoard() {
      Launcher launcher = new Launcher();
      // Colours wrap: previous from 1 gives 6, next from 6 gives 1.
      launcher.previousColor();
      assertEquals(6, launcher.getColor());
      launcher.nextColor();
      assertEquals(1, launcher.getColor());
      launcher.setLocked(true);
      launcher.nextColor();
      launcher.previousColor();
      assertEquals(1, launcher.getColor());

      for (int i = 0; i < 5; i++) {
         launcher.moveRight();
         launcher.moveRight();
         // A second move while the first slide runs is dropped, and three frames finish a slide: 3
         // becomes 4, then 5, where it stays.
         assertEquals("one move a slide", Math.min(3+i+1, 5), launcher.getColumn());
         for (int frame = 0; frame < 3; frame++)
            launcher.draw(g, dg);
      }
      for (int i = 0; i < 7; i++) {
         launcher.moveLeft();
         for (int frame = 0; frame < 3; frame++)
            launcher.draw(g, dg);
      }
      assertEquals(0, launcher.getColumn());
   }

   @Test
   public void aSaveWithNothingToResumeLoadsTheBestScoreAndSoundIntoANewGame() throws Exception {
      Save s = new Save();
      s.best = 99;
      s.music = false;
      s.over = true;
      s.score = 50;
      GameScreen game = new GameScreen(new DataInputStream(new ByteArrayInputStream(s.bytes())));
      assertFalse(game.isActive());
      assertEquals(99, game.getBestScore());
      assertFalse(SoundPlayer.isMusicEnabled());
      // SoundPlayer's switch is static, so it is turned back on for the tests that follow.
      SoundPlayer.setMusicEnabled(true);
      game.reset();
      assertTrue(game.isActive());
      assertEquals(0, Save.of(game).score);
   }

   @Test
   public void theRecordStoreKeepsTheNewestSaveOnly() throws Exception {
      BrixMIDlet midlet = phone.midlet;
      assertNull(midlet.loadRecord("empty"));
      midlet.saveRecord(new byte[]{1}, "one");
      midlet.saveRecord(new byte[]{2, 3}, "one");
      assertArrayEquals(new byte[]{2, 3}, midlet.loadRecord("one"));
      javax.microedition.rms.RecordStore store =
            javax.microedition.rms.RecordStore.openRecordStore("one", false);
      assertEquals(1, store.getNumRecords());
      store.closeRecordStore();
      try {
         // A null record must throw NullPointerException, not store an empty one.
         midlet.saveRecord(null, "one");
         fail();
      } catch (NullPointerException expected) {
      }
   }
}
