/*
 * Plays a one-shot music tune and a sound effect through Nokia tone sounds built from the two byte
 * arrays. The enable flags are static, so the values MenuCanvas sets apply to every instance.
 */
package brix;

import com.nokia.mid.sound.Sound;

public final class SoundPlayer {

   public byte[] musicData = new byte[]{2, 74, 58, 64, 4, 0, 55, 28, -125, -107, 73,
                                        90, -96, -51, 82, 74, -88, 45, 83, 85, 73,
                                        58, 22, -95, 10, 16, -95, -118, 16, -95,
                                        10, 25, -95, 10, 16, -95, -118, 16, -95,
                                        10, 22, -96, 0};

   public byte[] effectData = new byte[]{2, 74, 58, 64, 4, 0, 9, 28, -126, 53,
                                         43, 80, 0};

   private static boolean effectsEnabled = true;
   private static boolean musicEnabled = true;
   /**
    * Field initialisers run in order, so the byte arrays exist before these Sounds are built from
    * them.
    */
   private Sound effectSound = new Sound(effectData, Sound.FORMAT_TONE);
   private Sound musicSound = new Sound(musicData, Sound.FORMAT_TONE);

   public SoundPlayer() {
      effectSound.setGain(255);
      musicSound.setGain(255);
   }

   public final void playEffect() {
      // Plays the effect once, only when the music flag is set and the music tone is not currently
      // playing.
      if (isMusicEnabled() && musicSound.getState() != Sound.SOUND_PLAYING)
         effectSound.play(1);
   }

   public final void playMusic() {
      // Plays once, not looped.
      if (isMusicEnabled())
         musicSound.play(1);
   }

   public final static boolean isMusicEnabled() {
      return musicEnabled;
   }

   public final static void setMusicEnabled(boolean musicEnabled) {
      SoundPlayer.musicEnabled = musicEnabled;
   }

   public static final boolean isEffectsEnabled() {
      return effectsEnabled;
   }

   public final static void setEffectsEnabled(boolean effectsEnabled) {
      SoundPlayer.effectsEnabled = effectsEnabled;
   }
}
