/*
 * Each test drives one job of the game end to end. Phone starts BrixMIDlet in headless
 * MicroEmulator and may store a Save as the "brix" record while the title shows. It then takes a
 * soft key and presses keys 250 ms apart. Results come from the current Displayable, from 176x208
 * pixel grabs, or from GameScreen's state written out and read back as a Save. A new Phone ends
 * the MIDlet before it, and SoundPlayer's switches outlive any MIDlet, so setup and teardown reset
 * both. Timing rests on Thread.sleep around the game's own threads.
 */
package brix;

import static brix.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of the game, through the MIDlet as MicroEmulator runs it headless. */
public class JobsTest {

   /**
    * Reassigned within a test; building a Phone first ends whichever BrixMIDlet is current, so
    * only the last one is left for end().
    */
   private Phone phone;

   @Before
   public void soundOn() {
      // SoundPlayer keeps these switches across MIDlets, and several tests turn sound off or load
      // a save with it off, so every test starts with both on.
      SoundPlayer.setMusicEnabled(true);
      SoundPlayer.setEffectsEnabled(true);
   }

   @After
   public void end() throws Exception {
      Phone.end();
   }

   /** A game in progress, its best score out of reach so no record message stops it. */
   private static Save saved() {
      Save s = new Save();
      s.best = 1000;
      // 2000 sits well below the 14000 that tests use to bring a drop within about a second and a
      // half.
      s.elapsed = 2000;
      return s;
   }

   /** A game whose score is its best, one FIRE from a group of three that beats it. */
   private static Save oneShotFromARecord(int score) {
      Save s = saved();
      s.best = s.score = score;
      // Column 0 holds colour 2 in rows 0 and 1 with the launcher under it in colour 2, so FIRE
      // lands a third block at row 2: a group of three worth 4, taking 9 to 13 or 10 to 14, above
      // the equal best.
      s.cells[0][0] = s.cells[0][1] = 2;
      s.launcher[0] = 2;
      s.launcher[1] = 0;
      return s;
   }

   @Test
   public void splashAnimatesThenShowsTheTitleAndAnyKeySkipsIt() throws Exception {
      phone = new Phone();
      phone.await(BreakpointScreen.class);
      Thread.sleep(300);
      // Counts threads with BreakpointScreen.run on their stack, so a second loop started for the
      // splash fails here.
      assertEquals("one thread animates", 1, loops(BreakpointScreen.class));
      int[] first = phone.paint();
      Thread.sleep(1500);
      // A frame painted 1.5 s later must differ, so the splash is moving, not still.
      assertFalse(Arrays.equals(first, phone.paint()));
      // With no key the splash still gives way to the title within await's fifteen seconds.
      phone.await(TitleCanvas.class);

      phone = new Phone();
      phone.await(BreakpointScreen.class);
      phone.press(FIRE);
      Thread.sleep(800);
      // About a second after FIRE the title must already be current.
      assertTrue(phone.current() instanceof TitleCanvas);
   }

   @Test
   public void titleSoftKeysLoadThenOpenTheMenuOrTheGame() throws Exception {
      // Paired by index: SOFT1 goes through LoadingScreen to the menu, SOFT2 to the game.
      int[] keys = {SOFT1, SOFT2};
      Class[] screens = {MenuCanvas.class, GameScreen.class};
      for (int i = 0; i < 2; i++) {
         phone = new Phone();
         phone.press(FIRE);
         phone.await(TitleCanvas.class);
         phone.press(keys[i]);
         phone.await(LoadingScreen.class);
         phone.await(screens[i]);
      }
   }

   @Test
   public void loadingReadsTheSavedGameOrStartsANewOne() throws Exception {
      // No record is stored, so the menu is reached with no game in progress.
      phone = Phone.open(null, SOFT1);
      assertFalse(phone.midlet.getGame().isActive());

      Save s = saved();
      s.score = 42;
      phone = Phone.open(s, SOFT1);
      assertTrue(phone.midlet.getGame().isActive());
      assertEquals(42, phone.game().score);
      // The best comes from the saved 1000, not from the score.
      assertEquals(1000, phone.midlet.getGame().getBestScore());
   }

   @Test
   public void menuMovesTheSelectorAndContinueIsGreyedWithoutAGame() throws Exception {
      phone = Phone.open(null, SOFT1);
      int[] menu = phone.paint();
      // 继续 sits in menu row 0 and, with no game, draws no dark-text columns, while 开始游戏 in row 1
      // does.
      assertEquals(0, darkColumns(menu, 0, "继续"));
      assertTrue(darkColumns(menu, 1, "开始游戏") > 0);
      // UP then FIRE must leave the menu showing, so the greyed entry cannot be chosen; DOWN then
      // FIRE starts from 开始游戏.
      phone.press(UP, FIRE);
      Thread.sleep(300);
      assertTrue(phone.current() instanceof MenuCanvas);
      phone.press(DOWN, FIRE);
      phone.await(GameScreen.class);
   }

   @Test
   public void newGameStartsAFreshBoard() throws Exception {
      Save s = saved();
      s.score = 42;
      s.moves = 3;
      s.cells[2][0] = 4;
      phone = Phone.open(s, SOFT1);
      // With a saved game the selector starts on 继续, so one DOWN reaches 开始游戏, which drops the
      // saved board but keeps the best.
      phone.press(DOWN, FIRE);
      phone.await(GameScreen.class);
      Save now = phone.game();
      assertEquals(0, now.score);
      assertEquals(0, now.moves);
      assertEquals(0, now.cells[2][0]);
      assertEquals(1000, now.best);
   }

   @Test
   public void continueAndTheRightSoftKeyGoBackToTheGame() throws Exception {
      Save s = saved();
      s.score = 42;
      phone = Phone.open(s, SOFT1);
      // FIRE on 继续 resumes the saved score of 42.
      phone.press(FIRE);
      phone.await(GameScreen.class);
      assertEquals(42, phone.game().score);
      phone.press(SOFT1);
      phone.await(MenuCanvas.class);
      phone.press(SOFT2);
      phone.await(GameScreen.class);
      assertTrue(phone.midlet.getGame().isActive());
      assertEquals(42, phone.game().score);
   }

   @Test
   public void settingsTogglesSound() throws Exception {
      phone = Phone.open(null, SOFT1);
      // Without a game the selector starts on 开始游戏, so one DOWN reaches settings; FIRE opens it
      // and a second FIRE switches its row 0, 声音, which then draws no dark columns.
      phone.press(DOWN, FIRE, FIRE);
      assertEquals(0, darkColumns(phone.paint(), 0, "声音"));
      // [ 返回 ] comes back on 开始游戏, the first entry open without a game, and leaves the menu
      phone.press(DOWN, FIRE, FIRE);
      phone.await(GameScreen.class);
      assertFalse(SoundPlayer.isMusicEnabled());

      // back in the menu after a game: settings, sound on, right soft key back, right soft key on
      phone.press(SOFT1, DOWN, DOWN, FIRE, FIRE);
      assertTrue(darkColumns(phone.paint(), 0, "声音") > 0);
      phone.press(SOFT2, SOFT2);
      phone.await(GameScreen.class);
      assertTrue(SoundPlayer.isMusicEnabled());
   }

   @Test
   public void bestScoreShowsTheBestSoFar() throws Exception {
      // SOFT2 on the title goes straight into the game; the shot makes 13, a new best, and 2.5 s
      // outlasts the 2 s record message before SOFT1 opens the menu.
      phone = Phone.open(oneShotFromARecord(9), SOFT2);
      phone.press(FIRE);
      Thread.sleep(2500);
      phone.press(SOFT1);
      phone.await(MenuCanvas.class);
      // With a game the selector starts on 继续, so three DOWNs reach the best-score entry.
      phone.press(DOWN, DOWN, DOWN, FIRE);
      int[] shown = phone.paint();
      // 13, not the 9 saved: two digits wide, no more
      assertEquals(darkColumns(shown, 1, "13"), darkColumns(shown, 1, "1300"));
      assertTrue(darkColumns(shown, 1, "13") > darkColumns(shown, 1, "9"));
   }

   /** Scrolls the text of a main menu entry down and up; FIRE goes back to the menu, on 开始游戏. */
   private void scrollsThenReturns(int entry) throws Exception {
      phone = Phone.open(null, SOFT1);
      // The selector starts on 开始游戏, row 1, without a game, so entry - 1 DOWNs reach the row
      // given: 4 takes three presses.
      for (int i = 1; i < entry; i++)
         phone.press(DOWN);
      phone.press(FIRE);
      int[] top = phone.paint();
      phone.press(DOWN);
      assertFalse(Arrays.equals(top, phone.paint()));
      phone.press(UP);
      // DOWN must change the picture and UP must bring it back pixel for pixel.
      assertArrayEquals(top, phone.paint());
      phone.press(FIRE, FIRE);
      phone.await(GameScreen.class);
   }

   @Test
   public void helpScrollsAndReturns() throws Exception {
      scrollsThenReturns(4);
   }

   @Test
   public void aboutScrollsAndReturns() throws Exception {
      scrollsThenReturns(5);
   }

   @Test
   public void quitSavesTheGameWithTheSoundSettingAndEndsTheMIDlet() throws Exception {
      phone = Phone.open(null, SOFT1);
      // sound off in settings, right soft key back, then 退出游戏
      phone.press(DOWN, FIRE, FIRE, SOFT2, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
      Thread.sleep(500);
      // After 退出游戏 the emulator no longer has this MIDlet as current.
      assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
      Save saved = Save.read(phone.midlet.loadRecord("brix"));
      // No game was ever started, so the record holds the header alone with over set, plus the
      // sound switch turned off before quitting.
      assertTrue(saved.over);
      assertFalse(saved.music);
   }

   @Test
   public void playMovesRecoloursAndShootsAndAGroupOfThreeGoes() throws Exception {
      Save s = saved();
      s.cells[0][0] = 2;
      s.cells[1][0] = 2;
      s.cells[1][1] = 4;
      s.cells[2][0] = 5;
      s.launcher[1] = s.launcher[2] = 1;
      phone = Phone.open(s, SOFT2);
      // The launcher starts on column 1 in colour 1; after these keys it stands on column 0 in
      // colour 2, as the asserts below check, and FIRE shoots there.
      phone.press(RIGHT, LEFT, LEFT, GAME_B, GAME_A, UP, DOWN, UP, FIRE);
      Thread.sleep(800);
      Save now = phone.game();
      assertEquals(0, now.launcher[1]);
      assertEquals(2, now.launcher[0]);
      // The shot lands under the 2 at (0,0) and joins it and the 2 at (1,0): three blocks, 2^2 = 4
      // points; the 4 at (1,1) hangs from the group and goes, and the 5 in column 2 stays.
      assertEquals(0, now.cells[0][0] + now.cells[0][1] + now.cells[0][2]);
      assertEquals("the block hanging below goes too", 0, now.cells[1][1]);
      assertEquals(5, now.cells[2][0]);
      assertEquals(4, now.score);
   }

   @Test
   public void rowsDropOnTimeAndABlockOnTheLauncherRowEndsTheGame() throws Exception {
      Save s = saved();
      // Queue entries 5, 5, 5 enter row 0 at columns 0 to 2 as a group of three, while the board
      // shifts down a row.
      s.elapsed = 14000;
      s.queue = new int[]{5, 5, 5, 1, 2, 3};
      s.cells[1][0] = 4;
      s.cells[4][0] = 6;
      phone = Phone.open(s, SOFT2);
      Thread.sleep(300);
      // No drop yet after 300 ms; by about 1.5 s exactly one advance has come.
      assertEquals(0, phone.game().moves);
      Thread.sleep(1200);
      Save now = phone.game();
      assertEquals(1, now.moves);
      assertEquals("the queue enters the top", 2, now.cells[4][0]);
      assertEquals("the board moves down", 6, now.cells[4][1]);
      // Shifted to (1,1), the 4 hangs from the bursting 5s and goes with them for 4 points.
      assertEquals("a group of 3 in the top row bursts", 0, now.cells[0][0] + now.cells[1][1]);
      assertEquals(4, now.score);

      s = saved();
      s.level = 27;
      for (int row = 0; row < 9; row++)
         s.cells[3][row] = 1+row%2;
      phone = Phone.open(s, SOFT2);
      Thread.sleep(500);
      assertFalse(phone.midlet.getGame().isActive());
      // Index y*176+x: the pixel at x 88, y 95 of renderToImage's picture must be white.
      assertEquals("游戏结束 box", 0xFFFFFF, phone.render()[95*176+88]);
   }

   @Test
   public void beatingTheBestScoreShowsTheRecordOnce() throws Exception {
      // The score of 10 equals the best; the shot's 4 makes 14, above it, and the once-only record
      // flag is set.
      phone = Phone.open(oneShotFromARecord(10), SOFT2);
      phone.press(FIRE);
      Thread.sleep(500);
      Save now = phone.game();
      assertEquals(14, now.score);
      assertTrue(now.bonusUsed);
      // the game stands still for the 2 s of the message
      phone.press(RIGHT);
      Thread.sleep(500);
      // RIGHT came about a second after FIRE, yet the column stays 0 while the message shows; once
      // the 2 s are over it reaches 1.
      assertEquals(0, phone.game().launcher[1]);
      Thread.sleep(1500);
      assertEquals(1, phone.game().launcher[1]);
   }

   @Test
   public void aGroupOfSixLocksTheLauncherForABonusBlockThatClearsThreeColumns() throws Exception {
      Save s = saved();
      // Colour 1 fills column 1 and column 2 in rows 0 and 1 and column 3 in row 0; the launcher
      // on column 2 in colour 1 lands a block at (2,2), making six: 2^5 = 32.
      s.cells[1][0] = s.cells[1][1] = s.cells[2][0] = s.cells[2][1] = s.cells[3][0] = 1;
      s.cells[4][0] = 2;
      s.cells[4][1] = 3;
      s.cells[4][2] = 2;
      s.launcher[1] = s.launcher[2] = 2;
      phone = Phone.open(s, SOFT2);
      phone.press(FIRE);
      Thread.sleep(600);
      assertTrue(phone.game().locked);
      assertEquals(32, phone.game().score);
      // The pixel at y 200, x 8+2*19+9 = 55 of the rendered game must be grey while the launcher
      // is locked.
      assertEquals("arrow_00", 0x808080, phone.render()[200*176+8+2*19+9]);

      // Two RIGHTs take the locked launcher to column 4, its colour staying 1 through UP; FIRE
      // sends the bonus block under that column's three blocks, and the blast takes (4,2) but
      // leaves (4,1) and the score.
      phone.press(RIGHT, RIGHT, UP, FIRE);
      Thread.sleep(600);
      Save now = phone.game();
      assertFalse(now.locked);
      assertEquals(1, now.launcher[0]);
      assertEquals(0, now.cells[4][2]);
      assertEquals(3, now.cells[4][1]);
      assertEquals(32, now.score);
   }

   @Test
   public void theMenuStopsTheDropCountdownUntilContinue() throws Exception {
      Save s = saved();
      // From 14000 a drop comes within about 1.5 s of play, as the end of this part shows, so any
      // drop while the menu is up would make moves 1.
      s.elapsed = 14000;
      phone = Phone.open(s, SOFT2);
      phone.press(SOFT1);
      phone.await(MenuCanvas.class);
      Thread.sleep(1500);
      Save hidden = phone.game();
      assertEquals(0, hidden.moves);
      // Little more than the 250 ms before SOFT1 may have counted, so elapsed stays under 15000.
      assertTrue(hidden.elapsed < 15000);
      phone.press(SOFT2);
      Thread.sleep(1500);
      assertEquals(1, phone.game().moves);

      // the menu opened during the record message's 2 s
      phone = Phone.open(oneShotFromARecord(10), SOFT2);
      phone.press(FIRE);
      Thread.sleep(250);
      phone.press(SOFT1);
      Thread.sleep(2500);
      // 2.5 s outlasts the message, yet the menu still allows no drop.
      assertEquals(0, phone.game().moves);
      assertTrue(phone.game().elapsed < 15000);

      // and closed again at once: the loop that waits the message out ends
      phone = Phone.open(oneShotFromARecord(10), SOFT2);
      phone.press(FIRE);
      Thread.sleep(250);
      // Taken before the menu opens, so this is the thread that waits the message out.
      Thread waiting = phone.gameLoop();
      phone.press(SOFT1, SOFT2);
      Thread.sleep(2500);
      assertFalse(waiting.isAlive());
   }

   @Test
   public void quitThenStartAgainBringsTheGameBack() throws Exception {
      Save s = saved();
      // Fields are set away from a fresh game's values so the byte comparison below shows each one
      // surviving the quit.
      s.music = s.effects = false;
      s.elapsed = 9000;
      s.cells[2][0] = 3;
      s.cells[2][1] = 5;
      s.queue = new int[]{6, 5, 4, 3, 2, 1};
      s.score = 300;
      s.moves = 7;
      s.level = 2;
      s.bonusReady = s.bonusUsed = true;
      s.launcher[0] = 4;
      s.locked = true;
      phone = Phone.open(s, SOFT2);
      // SOFT1 opens the menu on 继续; six DOWNs reach 退出游戏, whose FIRE writes the record.
      phone.press(SOFT1, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
      Save back = Save.read(phone.midlet.loadRecord("brix"));
      assertTrue("the rest of the countdown", back.elapsed >= 9000 && back.elapsed < 12000);
      back.elapsed = s.elapsed;
      // The countdown and the launcher's ints from lastColumn on move while the game runs, so they
      // are copied from the original; colour, column and all the rest must match byte for byte.
      System.arraycopy(s.launcher, 2, back.launcher, 2, 6);
      assertArrayEquals(s.bytes(), back.bytes());

      // The read-back record is stored again, and 继续 resumes it with sound still off.
      phone = Phone.open(back, SOFT1);
      phone.press(FIRE);
      phone.await(GameScreen.class);
      Save again = phone.game();
      assertArrayEquals(s.cells[2], again.cells[2]);
      assertEquals(300, again.score);
      assertFalse(SoundPlayer.isMusicEnabled());
   }

   @Test
   public void aMatchPlaysTheEffectAndALevelUpTheMusicUnlessSoundIsOff() throws Exception {
      PrintStream out = System.out;
      // Played once with sound on and once off; 248 plus a group of three's 4 is 252, and 252/250
      // + 1 gives level 2.
      for (boolean on : new boolean[]{true, false}) {
         Save s = saved();
         s.music = s.effects = on;
         s.score = 248;
         s.cells[0][0] = s.cells[0][1] = 2;
         s.launcher[0] = 2;
         s.launcher[1] = 0;
         phone = Phone.open(s, SOFT2);
         ByteArrayOutputStream played = new ByteArrayOutputStream();
         System.setOut(new PrintStream(played, true));
         try {
            phone.press(FIRE);
            Thread.sleep(600);
         } finally {
            System.setOut(out);
         }
         assertEquals(2, phone.game().level);
         String lines = played.toString();
         // Both play lines, told apart by the byte count each prints, appear only with sound on.
         assertEquals(on, lines.contains("played 43 bytes"));
         assertEquals(on, lines.contains("played 13 bytes"));
      }
   }
}
