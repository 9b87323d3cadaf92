/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: only the members the game
 * uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas that takes the whole screen. */
public abstract class FullCanvas extends Canvas {

   /** The left soft key, as MicroEmulator's default device sends it. */
   public static final int KEY_SOFTKEY1 = -6;
   /** The right soft key. */
   public static final int KEY_SOFTKEY2 = -7;

   protected FullCanvas() {
      setFullScreenMode(true);
   }
}
