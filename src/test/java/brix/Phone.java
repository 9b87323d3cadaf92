package brix;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts BrixMIDlet headless in MicroEmulator and presses the default device's keys. */
final class Phone {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7,
         GAME_A = '1', GAME_B = '3';

   final BrixMIDlet midlet;

   Phone() throws Exception {
      end();
      Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "brix.BrixMIDlet"});
      midlet = (BrixMIDlet) MIDletBridge.getCurrentMIDlet();
   }

   /** Ends the BrixMIDlet that is running, if any. */
   static void end() throws Exception {
      if (MIDletBridge.getCurrentMIDlet() instanceof BrixMIDlet)
         ((BrixMIDlet) MIDletBridge.getCurrentMIDlet()).destroyApp(true);
   }

   /** Skips the splash, stores the saved game if any, and takes a soft key on the title. */
   static Phone open(Save saved, int softKey) throws Exception {
      Phone phone = new Phone();
      phone.press(FIRE);
      phone.await(TitleCanvas.class);
      if (saved != null)
         phone.midlet.saveRecord(saved.bytes(), "brix");
      phone.press(softKey);
      phone.await(softKey == SOFT1 ? MenuCanvas.class : GameScreen.class);
      return phone;
   }

   static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   void press(int... keys) throws InterruptedException {
      for (int key : keys) {
         display().keyPressed(key);
         Thread.sleep(250);
      }
   }

   Displayable current() {
      return display().getCurrent();
   }

   /** Waits up to fifteen seconds for a screen of the given class. */
   Displayable await(Class type) throws InterruptedException {
      for (int i = 0; i < 300 && !type.isInstance(current()); i++)
         Thread.sleep(50);
      assertTrue(type.getName() + " expected, not " + current(), type.isInstance(current()));
      return current();
   }

   /** The current screen painted into a 176x208 image, as RGB pixels. */
   int[] paint() {
      Image image = Image.createImage(176, 208);
      display().paint(image.getGraphics());
      return pixels(image);
   }

   /** The game drawn by GameScreen.renderToImage, as RGB pixels. */
   int[] render() {
      Image image = Image.createImage(176, 208);
      midlet.getGame().renderToImage(image);
      return pixels(image);
   }

   private static int[] pixels(Image image) {
      int[] pixels = new int[176*208];
      image.getRGB(pixels, 0, 176, 0, 0, 176, 208);
      for (int i = 0; i < pixels.length; i++)
         pixels[i] &= 0xFFFFFF;
      return pixels;
   }

   /**
    * Columns holding the menu's dark text colour (0x000077) where MenuCanvas draws the given text
    * in the given row.
    */
   static int darkColumns(int[] pixels, int row, String text) {
      Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      int width = font.stringWidth(text), top = 24+row*(font.getHeight()+4), columns = 0;
      for (int x = 88-width/2; x < 88+width/2; x++)
         for (int y = top; y < top+font.getHeight(); y++)
            if (pixels[y*176+x] == 0x000077) {
               columns++;
               break;
            }
      return columns;
   }

   /** Threads now in the run loop of a screen of the given class. */
   static int loops(Class screen) {
      int loops = 0;
      for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
         for (StackTraceElement frame : stack)
            if (frame.getClassName().equals(screen.getName())
                && frame.getMethodName().equals("run"))
               loops++;
      return loops;
   }

   /** The thread the game screen has now for its loop. */
   Thread gameLoop() throws Exception {
      Field thread = GameScreen.class.getDeclaredField("thread");
      thread.setAccessible(true);
      return (Thread) thread.get(midlet.getGame());
   }

   Save game() throws Exception {
      return Save.of(midlet.getGame());
   }
}
