/*
 * Shows a loading message while the saved game and the menu are prepared. On its first show only,
 * it frees the title canvas, loads the game on a new thread, builds the menu and then opens the
 * menu or the game according to mode.
 */
package brix;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends FullCanvas
{
	private BrixMIDlet midlet;

	private boolean firstShow;

	private int mode;

	private Font textFont;

	public LoadingScreen(BrixMIDlet midlet)
	{
		super();
		this.midlet=midlet;
		firstShow=true;
		textFont=Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,Font.SIZE_LARGE);
	}

	public final void setMode(int mode)
	{
		this.mode=mode;
	}

	protected final void paint(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0,0,176,208);
		g.setColor(0xffffff);
		g.setFont(textFont);
		g.drawString("载入中...",88,102,Graphics.HCENTER|
				Graphics.TOP);
	}

	protected final void showNotify()
	{
		if(firstShow)
		{
			firstShow=false;
			// The title canvas is released before loading, and System.gc runs on the loader
			// thread, to make room for the game.
			if(midlet.getTitleCanvas()!=null)
			{
				midlet.getTitleCanvas().releaseMemory();
			}
			new Thread()
			{
				public void run()
				{
					System.gc();
					midlet.loadGame();
					try
					{
						Thread.sleep(500);
					} catch(InterruptedException e)
					{
					}
					midlet.createMenu();
					// mode 1 opens the menu, anything else the game
					if(mode==1)
					{
						midlet.showMenu();
					} else
					{
						midlet.showGame();
					}
				}
			}.start();
		}
	}
}
