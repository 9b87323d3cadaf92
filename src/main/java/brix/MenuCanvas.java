/*
 * Runs the game's menus on a full-screen canvas with its own 100 ms loop thread. keyPressed stores
 * one pending game action, and handleInput, holding the same lock, applies it on the next frame to
 * whichever list menuState selects: main, sound, score, help or about. items and enabledItems
 * point at the current list and its flags, and scrollTop, visibleCount, selected and arrowState
 * describe the window onto it. showNotify snapshots the game into backBuffer, syncs the sound
 * flags from SoundPlayer and starts the thread; hideNotify writes the flags back and stops it.
 */
package brix;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends FullCanvas implements Runnable {

   private Thread thread;
   private boolean running;
   /**
    * The game action waiting for the loop, or -1 for none; a newer key overwrites one that has not
    * been handled yet.
    */
   private int pendingKey;
   private Image backBuffer;
   /**
    * The current list and its enabled flags. They alias mainMenu, soundOptions and the like, so
    * writes through enabledItems change those arrays.
    */
   private String[] items;
   private boolean[] enabledItems;
   private Font font;
   /**
    * Index into items of the highlighted row; scrollTop is the first row shown and visibleCount is
    * how many rows fit.
    */
   private int selected;
   private int scrollTop;
   private int visibleCount;

   private String[] mainMenu;
   /**
    * Public; once set, run stops animating and painting.
    */
   public boolean quitting = false;
   private String[] soundMenu = new String[]{"声音", "[ 返回 ]"};
   /**
    * Row 1 is overwritten with the best score each time the score menu opens.
    */
   private String[] scoreMenu = new String[]{"得分", "0", "[ 返回 ]"};
   private String[] helpItems = new String[]{"游戏的目的是去将", "彩色方块射向上方", "的方块，使三个或", "以上的同色方块连", "起来，方块就会消", "失，你就可得分。", "同样如果你弄走的", "方块下有其他方块", "其颜色不用一样，", "方块一样会消失和", "加分。如果你能一", "次过弄走六块或以", "上的同色方块，更", "可得到一块奖励方", "块。但如你被方块", "堵塞就输了。加油", " ", "控制说明:", "", "上下键或7,9: ", "改变方块颜色", "", "5: 发射", "", "左右或 4, 6: ", "移动发射器", "", "客服信息:", "星河游戏版权所有", "", "客服电话:", "8000000000", "010－55550000", "", "客服邮箱:", "service@publisher.example", "", "更多详情请访问:", "www.publisher.example"};
   private String[] aboutItems = new String[]{"星河-射砖块", "", "星河游戏版权所有", "", "相关信息及技术支持", "", "service@publisher.example", "", "www.publisher.example"};
   private boolean[] mainEnabled;
   /**
    * Index 0 is the music flag and index 1 the effects flag; the sound menu uses this array as its
    * enabled flags.
    */
   private boolean[] soundOptions = new boolean[]{true, true};
   /**
    * Stays null, so every score row is drawn in the enabled colour.
    */
   private boolean[] scoreEnabled;
   private Image[] selectorImages;
   /**
    * The selector's extra gap from the text, bounced between 0 and 5 by run.
    */
   private int selectorOffset;
   private Image[] arrowImages;
   private static final int ARROWS_NONE = 0;
   private static final int ARROWS_UP = 1;
   private static final int ARROWS_DOWN = 2;
   private static final int ARROWS_UP_DOWN = 3;
   /**
    * One of the ARROWS_ values, used as an index into arrowImages.
    */
   private int arrowState;
   /**
    * True while selectorOffset is counting down.
    */
   private boolean selectorReversing;
   /**
    * False in help and about, where no row is selectable.
    */
   private boolean showSelector;

   private static final int WIDTH = 176;
   private static final int HEIGHT = 208;
   private static final int LEFT_COLUMN = 16;
   private static final int TOP_ROW = 19;
   private static final int FRAME_WIDTH = 142;
   private static final int FRAME_HEIGHT = 168;

   /**
    * One of MAIN, SOUND, SCORE, HELP or ABOUT; it chooses the key handling in handleInput.
    */
   private int menuState;
   /**
    * MAIN is -1, so menuState >= SOUND in keyPressed covers every submenu.
    */
   private final static int MAIN = -1;
   /**
    * These values match the main-menu rows that open each submenu: 2 through 5.
    */
   private final static int SOUND = 2;
   private final static int SCORE = 3;
   private final static int HELP = 4;
   private final static int ABOUT = 5;
   
   private BrixMIDlet midlet;

   public MenuCanvas(BrixMIDlet midlet) {
      this.midlet = midlet;

      pendingKey = -1;
      menuState = MAIN;

      try {
         arrowImages = new Image[]{Image.createImage("/arrows_none.png"),
                          Image.createImage("/arrows_up.png"),
                          Image.createImage("/arrows_down.png"),
                          Image.createImage("/arrows_up_down.png")};
         selectorImages = new Image[]{Image.createImage("/selector_left.png"),
                                      Image.createImage("/selector_right.png")};
         font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      } catch (IOException x) {}

      // The selector starts at its widest gap and moves inward.
      selectorOffset = 5;
      selectorReversing = true;
      showSelector = true;

      items = mainMenu = new String[]{"继续", "开始游戏", "游戏设置",
                                  "最好成绩", "游戏帮助", "制作组", "退出游戏"};
      enabledItems = mainEnabled = new boolean[]{false, true, true,
                                                 true, true, true, true};
      scoreEnabled = null;
      // With continue disabled, the cursor starts on the new-game row.
      selected = mainEnabled[0] ? 0 : 1;
      scrollTop = 0;
      // Rows that fit above the arrow image, each one font height plus 4 px high; for example, a
      // 13-px arrow and a 21-px font give 150/25 = 6, so the 7 main items need scrolling.
      visibleCount = (163-arrowImages[0].getHeight())/(font.getHeight()+4);
      if (visibleCount > items.length)
         visibleCount = items.length;

      if (scrollTop == 0) {
         if (visibleCount == items.length)
            arrowState = ARROWS_NONE;
         else
            arrowState = ARROWS_DOWN;
      } else if (scrollTop+visibleCount == items.length)
         arrowState = ARROWS_UP;
      else
         arrowState = ARROWS_UP_DOWN;

      // Full-screen image that showNotify fills with the game's picture.
      backBuffer = Image.createImage(WIDTH, HEIGHT);
   }

   private final void setMusicEnabled(boolean enabled) {
      soundOptions[0] = enabled;
   }

   private final boolean isMusicEnabled() {
      return soundOptions[0];
   }

   private final boolean isEffectsEnabled() {
      return soundOptions[1];
   }

   private final void setEffectsEnabled(boolean enabled) {
      soundOptions[1] = enabled;
   }

   private final void setContinueEnabled(boolean enabled) {
      mainEnabled[0] = enabled;
      // showNotify sets selected again right after calling this, so the -1 does not last there.
      selected = enabled ? 0 : -1;
   }

   private final void setScoreText(int score) {
      scoreMenu[1] = Integer.toString(score);
   }

   private final void drawItems(Graphics g) {
      g.setFont(font);
      for (int i = 0; i < visibleCount; i++) {
         // A null flag array draws every row dark; a false flag draws that row pale.
         if (enabledItems != null && !enabledItems[i+scrollTop])
            g.setColor(0x9D9DFF);
         else
            g.setColor(0x000077);

         // Rows start 24 px down and step by the font height plus 4.
         g.drawString(items[i+scrollTop],
                      WIDTH/2,
                      (LEFT_COLUMN+8) + i*(font.getHeight()+4),
                      Graphics.TOP|Graphics.HCENTER);
      }
   }

   private final void drawSelector(Graphics g) {
      // The left image is right-aligned 4+selectorOffset px left of the text and the right image
      // is mirrored; both are centred on the row and lifted 1 px.
      g.drawImage(selectorImages[0],
                  WIDTH/2-(font.stringWidth(items[selected])/2)-4-selectorOffset,
                  LEFT_COLUMN+8 + (selected-scrollTop)*(font.getHeight()+4) + (font.getHeight()-selectorImages[0].getHeight())/2-1,
                  Graphics.TOP|Graphics.RIGHT);
      g.drawImage(selectorImages[1],
                  WIDTH/2+(font.stringWidth(items[selected])/2)+4+selectorOffset,
                  LEFT_COLUMN+8 + (selected-scrollTop)*(font.getHeight()+4) + (font.getHeight()-selectorImages[1].getHeight())/2-1,
                  Graphics.TOP|Graphics.LEFT);
   }

   private static final int ARROW_X = WIDTH/2;
   private static final int ARROW_Y = 184;

   private final void drawArrows(Graphics g) {
      // Anchored by its bottom centre at (88, 184).
      g.drawImage(arrowImages[arrowState], ARROW_X, ARROW_Y, Graphics.BOTTOM|Graphics.HCENTER);
   }

   private final void drawFrame(Graphics g) {
      // Draws two pale outlines one pixel apart, then a fill with an ARGB colour of alpha 0xDD set
      // through DirectGraphics.
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      g.setColor(0x9D9DFF);
      g.drawRect(LEFT_COLUMN, TOP_ROW, FRAME_WIDTH, FRAME_HEIGHT);
      g.drawRect(LEFT_COLUMN-1, TOP_ROW-1, FRAME_WIDTH+2, FRAME_HEIGHT+2);
      dg.setARGBColor(0xDDDFDFFF);
      g.fillRect(LEFT_COLUMN+1, TOP_ROW+1, FRAME_WIDTH-1, FRAME_HEIGHT-1);
   }

   protected final void paint(Graphics g) {
      // The order matters: the snapshot goes first, then the frame, text, selector and arrows on
      // top.
      g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
      drawFrame(g);
      drawItems(g);
      if (showSelector)
         drawSelector(g);
      drawArrows(g);
      g.setColor(0x00FF00);
      // Draws a small green downward-pointing triangle in the bottom-left corner, with rows 10, 8,
      // 6, 4 and 2 px wide.
      for (int i = 0; i < 5; i++) {
         g.drawLine(1+i, 196+i, 10-i, 196+i);
      }
   }

   public final void run() {
      try {
         while (running && thread == Thread.currentThread()) {
            long startTime = System.currentTimeMillis();

            try {
               // An exception from one key is caught here so the loop keeps running.
               handleInput();
            } catch (Exception x) {
                  System.out.println("keyAction");
            }

            if (!quitting) {

               // The direction flips at the ends, so the offset runs 5, 4 … 0, 1 … 5, and the
               // modulo never wraps.
               if (selectorOffset == 0) {
                  selectorReversing = false;
               } else if (selectorOffset == 5) {
                  selectorReversing = true;
               }

               if (!selectorReversing)
                  selectorOffset = (selectorOffset+1)%6;
               else
                  selectorOffset = (6+selectorOffset-1)%6;

               // serviceRepaints waits for paint, so each frame is fully drawn before it is timed.
               repaint();
               serviceRepaints();

               long elapsedTime = System.currentTimeMillis()-startTime;
               try {
                  // Pads each frame to 100 ms: 30 ms of work sleeps 70, and 120 ms sleeps 1.
                  Thread.sleep(100-elapsedTime <= 1 ? 1 : 100-elapsedTime);
               } catch (InterruptedException x) {}
            }
         }
      } catch (Exception x) {
         // Any exception that reaches here ends this loop until showNotify starts a new thread.
         System.out.println("ont keyaction");
      }
   }

   private final synchronized void handleInput() {
      // Handles at most one key per frame; getGameAction gives 0 for keys without an action, and
      // these fall to the default cases.
      if (pendingKey != -1) {

         switch (menuState) {
            case SOUND:
               switch (pendingKey) {
                  case UP:
                     if (selected != 0) {
                        --selected;
                        selectorOffset = 0;
                     }
                     break;
                  case DOWN:
                     if (selected != items.length-1) {
                        ++selected;
                        selectorOffset = 0;
                     }
                     break;
                  case FIRE:
                     switch (selected) {
                        case 0:
                           // Toggles the music flag in soundOptions; SoundPlayer only sees the
                           // change when hideNotify runs.
                           enabledItems[0] = !enabledItems[0];
                           break;
                        case 1:
                           menuState = MAIN;
                           showSelector = true;
                           items = mainMenu;
                           enabledItems = mainEnabled;
                           // On return to main, the cursor goes to continue when it is enabled and
                           // to new game otherwise.
                           selected = mainEnabled[0] ? 0 : 1;
                           scrollTop = 0;
                           // Back in main, the rows are counted as when the menu was built.
                           visibleCount = (163-arrowImages[0].getHeight())/(font.getHeight()+4);
                           if (visibleCount > items.length)
                              visibleCount = items.length;
                           break;
                     }
                     break;
                  default:
                     break;
               }

                  // Keeps the selected row inside the window: with 6 rows visible and scrollTop 0,
                  // moving to row 6 sets scrollTop to 1.
                  if (selected < scrollTop) {
                     scrollTop = selected;
                  } else if (selected >= scrollTop+visibleCount) {
                     scrollTop = selected-visibleCount+1;
                  }
               break;
            case MAIN:
               switch (pendingKey) {
                  case UP:
                     // Up can reach row 0 even when continue is disabled, and FIRE there then does
                     // nothing.
                     if (selected != 0) {
                        --selected;
                        selectorOffset = 0;
                     }
                     break;
                  case DOWN:
                     if (selected != items.length-1) {
                        ++selected;
                        selectorOffset = 0;
                     }
                     break;
                  case FIRE:
                     switch (selected) {
                        case 0:
                           if (mainEnabled[0])
                              midlet.setScreen(midlet.getGame());
                           break;
                        case 1:
                           // Resets the game before switching to it, whereas row 0 shows the game
                           // as it is.
                           midlet.getGame().reset();
                           midlet.setScreen(midlet.getGame());
                           break;
                        case 2:
                           menuState = SOUND;
                           showSelector = true;
                           items = soundMenu;
                           enabledItems = soundOptions;
                           // The sound menu opens on its first row, the music toggle.
                           selected = 0;
                           scrollTop = 0;
                           visibleCount = (163-arrowImages[0].getHeight())/(font.getHeight()+4);
                           if (visibleCount > items.length)
                              visibleCount = items.length;
                           break;
                        case 3:
                           menuState = SCORE;
                           showSelector = true;
                           setScoreText(midlet.getGame().getBestScore());
                           items = scoreMenu;
                           enabledItems = scoreEnabled;
                           // Selects the back row, the only row FIRE acts on in this menu.
                           selected = 2;
                           scrollTop = 0;
                           visibleCount = (163-arrowImages[0].getHeight())/(font.getHeight()+4);
                           if (visibleCount > items.length)
                              visibleCount = items.length;
                           break;
                        case 4:
                           menuState = HELP;
                           // Help and about are plain text, so the selector is hidden and the keys
                           // scroll the window instead.
                           showSelector = false;
                           items = helpItems;
                           enabledItems = null;
                           selected = 0;
                           scrollTop = 0;
                           visibleCount = (163-arrowImages[0].getHeight())/(font.getHeight()+4);
                           if (visibleCount > items.length)
                              visibleCount = items.length;
                           break;
                        case 5:
                           menuState = ABOUT;
                           showSelector = false;
                           items = aboutItems;
                           enabledItems = null;
                           selected = 0;
                           scrollTop = 0;
                           visibleCount = (163-arrowImages[0].getHeight())/(font.getHeight()+4);
                           if (visibleCount > items.length)
                              visibleCount = items.length;
                           break;
                        case 6:
                           try 
                           {
                              // Set first so the loop stops painting while the MIDlet is
                              // destroyed. Leaving the menu hands its sound flags to SoundPlayer
                              // before the game saves them, and ends this loop.
                              quitting = true;
                              hideNotify();
                              midlet.destroyApp(true);
                           } 
                           catch (Exception x) 
                           {
                                  System.out.println("jiu shi zhe");
                           }
                           break;
                     }
                     break;
                  default:
                     break;
               }

               if (selected < scrollTop) {
                  scrollTop = selected;
               } else if (selected >= scrollTop+visibleCount) {
                  scrollTop = selected-visibleCount+1;
               }
               break;
            case SCORE:
               switch (pendingKey) {
                  // There is no up or down handling here, so selected stays 2 until FIRE returns
                  // to main.
                  case FIRE:
                     switch (selected) {
                        case 2:
                           menuState = MAIN;
                           showSelector = true;
                           items = mainMenu;
                           enabledItems = mainEnabled;
                           selected = mainEnabled[0] ? 0 : 1;
                           scrollTop = 0;
                           visibleCount = (163-arrowImages[0].getHeight())/(font.getHeight()+4);
                           if (visibleCount > items.length)
                              visibleCount = items.length;
                           break;
                     }
                     break;
                  default:
                     break;
               }

               if (selected < scrollTop) {
                  scrollTop = selected;
               } else if (selected >= scrollTop+visibleCount) {
                  scrollTop = selected-visibleCount+1;
               }
               break;
            case HELP:
               switch (pendingKey) {
                  case UP:
                     // Scrolls the text directly and stops when the first or last line is in view.
                     if (scrollTop != 0)
                        --scrollTop;
                     break;
                  case DOWN:
                     if (scrollTop+visibleCount != items.length)
                        ++scrollTop;
                     break;
                  case FIRE:
                     menuState = MAIN;
                     showSelector = true;
                     items = mainMenu;
                     enabledItems = mainEnabled;
                     selected = mainEnabled[0] ? 0 : 1;
                     scrollTop = 0;
                     visibleCount = (163-arrowImages[0].getHeight())/(font.getHeight()+4);
                     if (visibleCount > items.length)
                        visibleCount = items.length;
                     break;
                  default:
                     break;
               }
               break;
            case ABOUT:
               switch (pendingKey) {
                  case UP:
                     if (scrollTop != 0)
                        --scrollTop;
                     break;
                  case DOWN:
                     if (scrollTop+visibleCount != items.length)
                        ++scrollTop;
                     break;
                  case FIRE:
                     menuState = MAIN;
                     showSelector = true;
                     items = mainMenu;
                     enabledItems = mainEnabled;
                     selected = mainEnabled[0] ? 0 : 1;
                     scrollTop = 0;
                     visibleCount = (163-arrowImages[0].getHeight())/(font.getHeight()+4);
                     if (visibleCount > items.length)
                        visibleCount = items.length;
                     break;
                  default:
                     break;
               }
               break;
            default:
               break;
         }

         // Recomputed after every key: with 7 items and 6 visible, scrollTop 0 gives the down
         // arrow and 1 gives the up arrow.
         if (scrollTop == 0) {
            if (visibleCount == items.length)
               arrowState = ARROWS_NONE;
            else
               arrowState = ARROWS_DOWN;
         } else if (scrollTop+visibleCount == items.length)
            arrowState = ARROWS_UP;
         else
            arrowState = ARROWS_UP_DOWN;

         // Marks the key as used, so later frames do nothing until keyPressed stores another one.
         pendingKey = -1;
      }
   }

   /**
    * Synchronized with handleInput, so a key is never stored in the middle of a frame's update.
    */
   protected final synchronized void keyPressed(int key) {
      switch (key) {
         // The right softkey acts at once rather than through pendingKey: in main it shows the
         // game if continue is enabled, and in any submenu it returns to main.
         case KEY_SOFTKEY2:
            if (menuState == MAIN) {
               if (mainEnabled[0]) 
               {
                  midlet.setScreen(midlet.getGame());
                  return;
               }
            }
            else if (menuState >= SOUND) 
            {
               selected = mainEnabled[0] ? 0 : 1;
               menuState = MAIN;
               showSelector = true;
               items = mainMenu;
               enabledItems = mainEnabled;
               scrollTop = 0;
               visibleCount = (163-arrowImages[0].getHeight())/(font.getHeight()+4);
               if (visibleCount > items.length)
                  visibleCount = items.length;
            }
            break;
         case KEY_SOFTKEY1:
            // The left softkey works as FIRE.
            pendingKey = FIRE;
            return;
         default:
            // Other keys are mapped to game actions and left for the next frame.
            pendingKey = getGameAction(key);
            break;
      }
   }

   protected final void hideNotify() {
      SoundPlayer.setMusicEnabled(isMusicEnabled());
      SoundPlayer.setEffectsEnabled(isEffectsEnabled());
      // The loop ends after its current frame. showNotify starts a fresh thread next time, which
      // also ends an old loop that has not yet seen running cleared.
      running = false;
      thread = null;
   }

   protected final void showNotify() {
      // Pulls the sound flags and the continue state from the game, then draws the game into
      // backBuffer as the backdrop that paint shows behind the frame.
      midlet.clearLoadingScreen();
      setMusicEnabled(SoundPlayer.isMusicEnabled());
      setEffectsEnabled(SoundPlayer.isEffectsEnabled());

      setContinueEnabled(midlet.getGame().isActive());
      selected = mainEnabled[0] ? 0 : 1;
      midlet.getGame().renderToImage(backBuffer);
      // The thread starts last, after all the state it reads has been set.
      running = true;
      thread = new Thread(this);
      thread.start();
   }
}
