/*
 * Plays a timed intro animation on a 176x208 full screen, then hands over to the title canvas. A
 * background thread ticks every 75 ms, advances stage and its counters, and repaints
 * synchronously; paint draws the frame for the current stage and counters. Stage -1 is timed by
 * paint's own frameCount instead, since run has no case for it. The stages go from -1 (splash
 * images) through 0 to 4 (black box, growing side bars, text reveal, point drop, rest), and any
 * key jumps straight to the last.
 */
package brix;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BreakpointScreen extends FullCanvas implements Runnable
{
	private boolean running;

	private Thread thread;

	/**
	 * Current animation step, -1 to 4; paint moves it from -1 to 0 and run moves it from 0 to 4.
	 */
	private int stage;

	/**
	 * Counts paint calls, not ticks; only read during stage -1.
	 */
	private int frameCount=0;

	private int fadeTicks;

	/**
	 * Lower edge of the two side bars in stage 1, growing from 96 to 143.
	 */
	private int barBottom;

	/**
	 * Ticks spent in stage 2; its value picks how much of breakImage is revealed.
	 */
	private int flashTicks;

	/**
	 * Ticks spent in stage 3; its value picks which frame of the point drop is shown.
	 */
	private int dropTicks;

	private Image breakImage;

	private Image logoImage;

	private Image brandImage;

	private Image sloganImage;

	private Image boxImage;

	private Image pointImage;

	private Image smallPointImage;

	private Image bigPointImage;

	private BrixMIDlet midlet;

	/**
	 * Ticks spent in stage 4 before the title canvas is requested.
	 */
	private int idleFrames;

	public BreakpointScreen(BrixMIDlet midlet)
	{
		this.midlet=midlet;
		// Starts in the splash stage, which paint ends by itself on its 60th call.
		stage=-1;
		// The black box spans y 51 to 97, so bars drawn from 96 down to 96 start with zero height.
		barBottom=96;
		try
		{
			breakImage=
					Image.createImage("/break.png");
			pointImage=
					Image.createImage("/point.png");
			smallPointImage=
					Image.createImage("/point_s.png");
			bigPointImage=
					Image.createImage("/point_b.png");
			logoImage=
					Image.createImage("/logo.png");
			brandImage=
					Image.createImage("/monternet.png");
			sloganImage=
					Image.createImage("/slogan.png");
			boxImage=
					Image.createImage("/bbox50.png");
		} catch(IOException e)
		{
		}
		// The thread starts at once, before startApp shows the screen; showNotify later replaces
		// it.
		running=true;
		thread=new Thread(this);
		thread.start();
	}

	protected final void paint(Graphics g)
	{
		// Counted on every paint, so extra repaints requested by the system also shorten the
		// splash.
		frameCount++;
		g.setColor(0xffffff);
		// Each frame starts from a white screen; nothing from the previous frame is kept.
		g.fillRect(0,0,176,208);
		switch(stage)
		{
			case -1:
				{
					// Frames 1 to 19 show brand and slogan, 20 to 39 the centred box image and 40
					// to 59 the logo, about 1.5 s each at one repaint per 75 ms tick.
					if(frameCount<20)
					{
						g.setColor(255,255,255);
						g.drawImage(brandImage,30,57,Graphics.LEFT|
								Graphics.TOP);
						g.drawImage(sloganImage,30,135,Graphics.LEFT|
								Graphics.TOP);
					} else if(frameCount<40)
					{
						g.setColor(255,255,255);
						g.fillRect(0,0,176,208);
						g.drawImage(boxImage,88,
								104,Graphics.HCENTER|Graphics.VCENTER);
					} else if(frameCount<60)
					{
						g.setColor(255,255,255);
						g.fillRect(0,0,176,208);
						g.drawImage(logoImage,0,0,Graphics.LEFT|Graphics.TOP);
					} else if(frameCount==60)
					{
						// On frame 60 the screen stays white, and the splash images are dropped so
						// the garbage collector can free them.
						stage=0;
						logoImage=null;
						brandImage=null;
						sloganImage=null;
						boxImage=null;
					}
					break;
				}
			case 0:
				{
					g.setColor(0x000000);
					// The black box that later holds breakImage; every later stage draws it.
					g.fillRect(8,51,160,46);
					break;
				}
			case 1:
				{
					g.setColor(0x000000);
					g.fillRect(8,51,160,46);

					// Side bars start at y 96 and reach down to barBottom.
					g.fillRect(8,96,2,barBottom-96);
					g.fillRect(166,96,2,barBottom-96);
					break;
				}
			case 2:
				{
					g.setColor(0x000000);
					g.fillRect(8,51,160,46);

					g.fillRect(8,96,2,47);
					g.fillRect(166,96,2,47);
					// Bottom edge closing the frame once the bars have reached 143.
					g.fillRect(8,142,159,2);

					// flashTicks 31 to 33 show all of breakImage; below that the clip widens every
					// six ticks (widths 26, 48, 75, 104 from ticks 7, 13, 19, 25), and a white
					// block blinks just right of the shown part on two ticks out of three.
					// Example: flashTicks 20 gives a 75 px clip and, since 20%3 is 2, a white
					// block at x 98.
					if(flashTicks>33-3)
					{
						g.setClip(0,0,176,208);
						g.drawImage(breakImage,21,60,Graphics.LEFT|
								Graphics.TOP);
					} else if(flashTicks>33-9)
					{
						g.setClip(21,60,108-4,29);
						g.drawImage(breakImage,21,60,Graphics.LEFT|
								Graphics.TOP);
						g.setClip(0,0,176,208);
						if(flashTicks%3!=0)
						{
							g.setColor(0xffffff);
							g.fillRect(128,60,27,29);
						}
					} else if(flashTicks>33-15)
					{
						g.setClip(21,60,75,29);
						g.drawImage(breakImage,21,60,Graphics.LEFT|
								Graphics.TOP);
						g.setClip(0,0,176,208);
						if(flashTicks%3!=0)
						{
							g.setColor(0xffffff);
							g.fillRect(98,60,27,29);
						}
					} else if(flashTicks>33-21)
					{
						g.setClip(21,60,48,29);
						g.drawImage(breakImage,21,60,Graphics.LEFT|
								Graphics.TOP);
						g.setClip(0,0,176,208);
						if(flashTicks%3!=0)
						{
							g.setColor(0xffffff);
							g.fillRect(69,60,27,29);
						}
					} else if(flashTicks>33-27)
					{
						g.setClip(21,60,26,29);
						g.drawImage(breakImage,21,60,Graphics.LEFT|
								Graphics.TOP);
						g.setClip(0,0,176,208);
						if(flashTicks%3!=0)
						{
							g.setColor(0xffffff);
							g.fillRect(46,60,27,29);
						}
					} else
					{
						// Ticks 0 to 6 show only the blinking block at x 20.
						if(flashTicks%3!=0)
						{
							g.setColor(0xffffff);
							g.fillRect(20,60,27,29);
						}
					}
					break;
				}
			case 3:
				{
					// In tick order: 0 to 5 box only, 6 to 8 bigPointImage, 9 to 11
					// smallPointImage, then the point lands and the whole frame shifts 1 px right
					// (12 to 13), left and down (14 to 16), up (17 to 19), before resting from 20
					// in the same layout as stage 4.
					if(dropTicks>25-6)
					{
						g.setColor(0x000000);
						g.fillRect(8,51,160,46);

						g.fillRect(8,96,2,47);
						g.fillRect(166,96,2,47);
						g.fillRect(8,142,159,2);

						g.drawImage(breakImage,21,60,Graphics.LEFT|
								Graphics.TOP);
						g.drawImage(pointImage,20,101,Graphics.LEFT|
								Graphics.TOP);
					} else if(dropTicks>25-9)
					{
						g.setColor(0x000000);
						g.fillRect(8,50,160,46);

						g.fillRect(8,95,2,47);
						g.fillRect(166,95,2,47);
						g.fillRect(8,141,159,2);

						g.drawImage(breakImage,21,59,Graphics.LEFT|
								Graphics.TOP);
						g.drawImage(pointImage,20,100,Graphics.LEFT|
								Graphics.TOP);
					} else if(dropTicks>25-12)
					{
						g.setColor(0x000000);
						g.fillRect(7,52,160,46);

						g.fillRect(7,96,2,47);
						g.fillRect(165,96,2,47);
						g.fillRect(7,142,159,2);

						g.drawImage(breakImage,20,61,Graphics.LEFT|
								Graphics.TOP);
						g.drawImage(pointImage,19,102,Graphics.LEFT|
								Graphics.TOP);
					} else if(dropTicks>25-14)
					{
						g.setColor(0x000000);
						g.fillRect(9,51,160,46);

						g.fillRect(9,96,2,47);
						g.fillRect(167,96,2,47);
						g.fillRect(9,142,159,2);

						g.drawImage(breakImage,21+1,60,
								Graphics.LEFT|Graphics.TOP);
						g.drawImage(pointImage,20+1,101,
								Graphics.LEFT|Graphics.TOP);
					} else if(dropTicks>25-17)
					{
						g.setColor(0x000000);
						g.fillRect(8,51,160,46);

						g.fillRect(8,96,2,47);
						g.fillRect(166,96,2,47);
						g.fillRect(8,142,159,2);

						g.drawImage(breakImage,21,60,Graphics.LEFT|
								Graphics.TOP);
						g.drawImage(smallPointImage,0,78,
								Graphics.LEFT|Graphics.TOP);
					} else if(dropTicks>25-20)
					{
						g.setColor(0x000000);
						g.fillRect(8,51,160,46);

						g.fillRect(8,96,2,47);
						g.fillRect(166,96,2,47);
						g.fillRect(8,142,159,2);

						g.drawImage(breakImage,21,60,Graphics.LEFT|
								Graphics.TOP);
						g.drawImage(bigPointImage,0,69,
								Graphics.LEFT|Graphics.TOP);
					} else
					{
						g.setColor(0x000000);
						g.fillRect(8,51,160,46);

						g.fillRect(8,96,2,47);
						g.fillRect(166,96,2,47);
						g.fillRect(8,142,159,2);

						g.drawImage(breakImage,21,60,Graphics.LEFT|
								Graphics.TOP);
					}
					break;
				}
			case 4:
				{
					g.setColor(0x000000);
					g.fillRect(8,51,160,46);

					g.fillRect(8,96,2,47);
					g.fillRect(166,96,2,47);
					g.fillRect(8,142,159,2);

					g.drawImage(breakImage,21,60,Graphics.LEFT|
							Graphics.TOP);
					g.drawImage(pointImage,20,101,Graphics.LEFT|
							Graphics.TOP);
					break;
				}
		}
	}

	public final void run()
	{
		try
		{
			while(running&&thread==Thread.currentThread())
			{
				switch(stage)
				{
					case 0:
						{
							// Five ticks of the bare black box before the bars grow.
							fadeTicks++;
							if(fadeTicks==5)
							{
								stage=1;
							}
							break;
						}
					case 1:
						{
							// From 96 it grows 2 px per tick and reaches 144 on the 24th tick; it
							// is then clamped to 143, the bar end that stage 2 draws as a fixed
							// height of 47.
							if(barBottom%2==0)
							{
								barBottom+=2;
							} else
							{
								barBottom+=1;
							}
							if(barBottom>=143)
							{
								stage=2;
								barBottom=143;
							}
							break;
						}
					case 2:
						{
							flashTicks++;
							// 34 ticks, about 2.5 s, matching the 33 that paint's thresholds count
							// down from.
							if(flashTicks>33)
							{
								stage=3;
							}
							break;
						}
					case 3:
						{
							dropTicks++;
							// 26 ticks, matching the 25 that paint's thresholds count down from.
							if(dropTicks>25)
							{
								stage=4;
							}
							break;
						}
					case 4:
						{
							idleFrames++;
							// From the sixth idle tick on, each tick builds a new title canvas and
							// asks for it to be shown, until hiding this screen stops the loop.
							if(idleFrames>5)
							{
								midlet.createTitleCanvas();
								midlet.setScreen(midlet.getTitleCanvas());
							}
							break;
						}
				}
				// serviceRepaints waits for paint to finish, so each tick's state is drawn before
				// the sleep.
				repaint();
				serviceRepaints();
				try
				{
					Thread.sleep(75);
				} catch(InterruptedException e)
				{
				}
			}
		} catch(Exception e)
		{
			// Any exception ends the animation after printing the class name.
			System.out.println("BreakpointScreen");
		}
	}

	protected final void keyPressed(int key)
	{
		// Any key skips to the final frame; the idle countdown still runs before the title canvas
		// appears.
		if(stage!=4)
		{
			stage=4;
		}
	}

	/**
	 * Clearing running ends the loop in run(); showNotify starts a new thread, and a loop whose
	 * thread is no longer this screen's ends, as the constructor's does once the screen is shown.
	 */
	protected final void hideNotify()
	{
		running=false;
		thread=null;
	}

	protected final void showNotify()
	{
		running=true;
		thread=new Thread(this);
		thread.start();
	}
}
