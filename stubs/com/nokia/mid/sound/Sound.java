/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's speaker is a device,
 * so nothing sounds here: play prints one line saying what it was asked to play, and the sound is
 * never reported as playing.
 */
package com.nokia.mid.sound;

public class Sound {

   public static final int FORMAT_TONE = 1;
   public static final int SOUND_PLAYING = 0;
   public static final int SOUND_STOPPED = 1;

   private final byte[] data;
   private int gain;

   public Sound(byte[] data, int type) {
      this.data = data;
   }

   public void setGain(int gain) {
      this.gain = gain;
   }

   public void play(int loop) {
      System.out.println("Sound: played " + data.length + " bytes of tone data " + loop
                         + " time(s) at gain " + gain);
   }

   public int getState() {
      return SOUND_STOPPED;
   }
}
