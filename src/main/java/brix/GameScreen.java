/*
 * Runs the game itself: while shown, its thread drops a new board row whenever the level's
 * interval has passed, applies the last key press and repaints about every 45 ms. Board, Launcher
 * and Block hold the play state and are tied together here: FIRE turns the launcher's color and
 * column into a Block, and a landed block clears blocks or, from a locked launcher, sets off a
 * bonus blast. Hiding and showing the screen stops and restarts the thread and pauses the drop
 * timer, and the state can be saved to and rebuilt from a data stream.
 */
package brix;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable
{
	private final Font titleFont;

	private final Font hudFont;

	private Thread thread;

	private boolean backgroundDrawn;

	private boolean running;

	/**
	 * Target length of one frame in milliseconds.
	 */
	private short frameDelay; //frameDelay = 45

	private Board board;

	private Launcher launcher;

	private Block block;

	/**
	 * Game action of the last key press, applied and set to -1 by processAction.
	 */
	private int pendingAction; //ostatnio naciśnięty klawisz

	/**
	 * Set when a row drops; render then redraws the board once.
	 */
	private boolean dropPending;

	private long frameTime;

	private long timeOffset;

	/**
	 * While running, the time of the last drop; while hidden or in a save, the milliseconds
	 * elapsed since it. hideNotify and showNotify convert between the two.
	 */
	private long lastDropTime;

	/**
	 * Milliseconds between drops, indexed by board level; after the first two, each step is about
	 * 0.8 of the one before, as in 15000, 12000, 9600, 7680.
	 */
	private int[] dropIntervals; //tablica z czasem co ile ma spadać

	/**
	 * Highest score seen; passed into each new Board and written first in the save.
	 */
	private int bestScore;

	/**
	 * False when the current game must not be resumed; isActive and save treat it like game over.
	 */
	private boolean resumable;

	private BrixMIDlet midlet;

	public GameScreen()
	{
		titleFont=Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		hudFont=Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,Font.SIZE_SMALL);
		backgroundDrawn=false;
		launcher=null;
		block=null;
		running=false;
		frameDelay=45;
		pendingAction=0;
		dropPending=false;
		timeOffset=0;
		dropIntervals=new int[]{15000,15000,12000,9600,7680,6150,4920,3940,
				3150,2520,2020,1620,1290,1040,830,660,530,430,340,280,220,180,
				140,120,90,80,60,50};
		lastDropTime=0;
		resumable=true;
		bestScore=0;
		reset();
	}

	public GameScreen(BrixMIDlet midlet)
	{
		titleFont=Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,Font.SIZE_LARGE);
		hudFont=Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,Font.SIZE_SMALL);
		backgroundDrawn=false;
		launcher=null;
		board=null;
		block=null;
		running=false;
		frameDelay=45;
		pendingAction=0;
		dropPending=false;
		timeOffset=0;
		dropIntervals=new int[]{15000,15000,12000,9600,7680,6150,4920,3940,
				3150,2520,2020,1620,1290,1040,830,660,530,430,340,280,220,180,
				140,120,90,80,60,50};
		lastDropTime=0;
		resumable=true;
		this.midlet=midlet;
		bestScore=0;
        reset();
		// A game built from nothing counts as not resumable, so showGame resets it and save writes
		// no game state until then.
		resumable=false;
	}

	public final void reset()
	{
		lastDropTime=0;
		// lastDropTime 0 is read as zero elapsed by the next showNotify, so the first drop comes
		// one full interval after showing.
		board=new Board(bestScore);
		launcher=new Launcher();
		block=null;
		resumable=true;
	}

	public GameScreen(DataInputStream dataIn)
	{
		titleFont=Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,Font.SIZE_LARGE);
		hudFont=Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,Font.SIZE_SMALL);
		backgroundDrawn=false;
		launcher=null;
		board=null;
		block=null;
		running=false;
		frameDelay=45;
		pendingAction=0;
		dropPending=false;
		timeOffset=0;
		dropIntervals=new int[]{15000,15000,12000,9600,7680,6150,4920,3940,
				3150,2520,2020,1620,1290,1040,830,660,530,430,340,280,220,180,
				140,120,90,80,60,50};
		lastDropTime=0;
		resumable=true;
		try
		{
			// Read in the order save writes: best score, music flag, effects flag, no-game flag,
			// then, for a game in progress, elapsed drop time, board and launcher.
			bestScore=dataIn.readInt();
			SoundPlayer.setMusicEnabled(dataIn.readBoolean());
			SoundPlayer.setEffectsEnabled(dataIn.readBoolean());
			if(!dataIn.readBoolean())
			{
				Resources.log("loading");
				lastDropTime=dataIn.readLong();
				board=new Board(bestScore,dataIn);
				launcher=new Launcher(dataIn);
			} else
			{
				resumable=false;
				board=new Board(bestScore);
				launcher=new Launcher();
			}
		} catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public GameScreen(DataInputStream dataIn,BrixMIDlet midlet)
	{
		this(dataIn);
		this.midlet=midlet;
	}

	public final void save(DataOutputStream dataOut)
	{
		try
		{
			dataOut.writeInt(bestScore);
			dataOut.writeBoolean(SoundPlayer.isMusicEnabled());
			dataOut.writeBoolean(SoundPlayer.isEffectsEnabled());
			// True means no game state follows; the loading constructor then starts a fresh
			// unresumable board.
			dataOut.writeBoolean(board.isGameOver()||!resumable);
			if(!board.isGameOver()&&resumable)
			{
				Resources.log("sejwowanie");
				// An elapsed time is stored instead of a timestamp so the drop countdown continues
				// after reload. It is measured to now while the game runs; while it is hidden,
				// lastDropTime already holds it.
				if(running)
				{
					dataOut.writeLong(System.currentTimeMillis()-lastDropTime);
				} else
				{
					dataOut.writeLong(lastDropTime);
				}
				board.save(dataOut);
				launcher.save(dataOut);
			}
		} catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	protected final void paint(Graphics g)
	{
		// The Nokia DirectGraphics view of g is passed along for image drawing.
		DirectGraphics dg=DirectUtils.getDirectGraphics(g);
		render(g,dg);
		// small green triangle in the lower-left corner
		g.setColor(0,255,0);
		for(int i=0;i<5;i++)
		{
			g.drawLine(1+i,196+i,10-i,196+i);
		}
	}

	private void render(Graphics g,DirectGraphics dg)
	{
		// Background and whole board are drawn only when this flag is cleared; other frames draw
		// the HUD, block and launcher over what is already on screen.
		if(!backgroundDrawn)
		{
			dg.drawImage(Resources.background,0,0,
					Graphics.LEFT|Graphics.TOP,0);
			board.draw(g,dg);
			backgroundDrawn=true;
		}
		drawHud(g,dg);
		// After a drop, the board is redrawn once, but not while a block is in flight or the bonus
		// message is up.
		if(dropPending&&block==null&&!board.canUseBonus())
		{
			board.draw(g,dg);
			dropPending=false;
		}
		if(board.canUseBonus())
		{
			drawMessage("破纪录啦!!!",g);
			board.setBonusReady(true);
			// Forces a full redraw on the next frame, which removes the message.
			backgroundDrawn=false;
		}
		if(block!=null)
		{
			block.draw(g,dg);
			// A landed normal block clears marked blocks. When the launcher is locked, the shot was
			// a BonusBlock, which blasts and unlocks. Clearing 6 or more blocks locks it, so the
			// next FIRE shoots a BonusBlock.
			if(block.isLanded())
			{
				if(!launcher.isLocked())
				{
					board.clearMarked(g,dg);
				} else
				{
					board.bonusBlast(block.getColumn(),block.getRow(),g,dg);
					launcher.setLocked(false);
				}
				if(block.getClearCount()>=6)
				{
					launcher.setLocked(true);
				}
				block=null;
			}
		}
		if(!board.isGameOver())
		{
			launcher.draw(g,dg);
		} else
		{
			drawMessage("游戏结束",g);
		}
	}

	public final void renderToImage(Image image)
	{
		Graphics g=image.getGraphics();
		DirectGraphics dg=DirectUtils.getDirectGraphics(g);
		// Forces a full redraw into the image, background included.
		backgroundDrawn=false;
		render(g,dg);
	}

	private void drawHud(Graphics g,DirectGraphics dg)
	{
		Font defaultFont=g.getFont();
		g.setFont(hudFont);
		g.setColor(0x220055);
		// Repaints the background strip right of x 130 to wipe the old numbers before score, moves
		// and level are drawn right-aligned at x 173.
		g.setClip(130,0,176,208);
		dg.drawImage(Resources.background,0,0,
				Graphics.LEFT|Graphics.TOP,0);
		g.setClip(0,0,176,208);
		g.drawString(Integer.toString(board.getScore()),
				173,16,Graphics.RIGHT|Graphics.TOP);
		g.drawString(Integer.toString(board.getMoves()),
				173,45,Graphics.RIGHT|Graphics.TOP);
		g.drawString(Integer.toString(board.getLevel()),
				173,74,Graphics.RIGHT|Graphics.TOP);
		g.setFont(defaultFont);
	}

	public final void run()
	{
		try
		{
			// Ends on game over, when hideNotify clears running, or once showNotify has handed the
			// loop to a new thread.
			while(!board.isGameOver()&&running&&thread==Thread.currentThread())
			{
				// The message render draws here stays up through the 2000 ms pause.
				if(board.canUseBonus())
				{
					repaint();
					serviceRepaints();
					timeOffset-=2000;
					board.markBonusUsed();
					try
					{
						Thread.sleep(2000);
					} catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				frameTime=System.currentTimeMillis();
				// Drops a row only when the interval has passed and no block is in flight. The
				// lock keeps hideNotify's conversion of lastDropTime apart, and a thread that no
				// longer runs the loop, such as one waking from the 2000 ms wait after a hide,
				// drops nothing.
				synchronized(this)
				{
					if(thread==Thread.currentThread()&&System.currentTimeMillis()-lastDropTime>=
							dropIntervals[board.getLevel()]&&
							block==null)
					{
						lastDropTime=System.currentTimeMillis();
						board.advance();
						dropPending=true;
					}
				}
				processAction();
				repaint();
				serviceRepaints();
				frameTime=System.currentTimeMillis()-frameTime;
				try
				{
					// Sleeps the rest of the 45 ms frame, at least 1 ms. Example: a 30 ms frame
					// sleeps 15 ms, a 50 ms frame sleeps 1 ms.
					Thread.sleep(frameDelay-frameTime<=1
							?1:frameDelay-frameTime);
				} catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			// One last repaint so the game-over message is drawn.
			repaint();
			serviceRepaints();
			if(board.getScore()>bestScore)
			{
				bestScore=board.getScore();
			}
			if(board.isGameOver())
			{
				// Once over, the game is no longer active, so showGame starts a new one.
				resumable=false;
			}
		} catch(Exception e)
		{
			System.out.println("GameScreen");
		}
	}

	/**
	 * Synchronized with keyPressed, so a key cannot be replaced while it is applied. Only the last
	 * key pressed since the previous frame takes effect; 0 (keys with no game action) and -1 match
	 * no case.
	 */
	private synchronized void processAction()
	{
		switch(pendingAction)
		{
			case Canvas.UP:
				{
					launcher.nextColor();
					break;
				}
			case Canvas.DOWN:
				{
					launcher.previousColor();
					break;
				}
			case Canvas.LEFT:
				{
					launcher.moveLeft();
					break;
				}
			case Canvas.RIGHT:
				{
					launcher.moveRight();
					break;
				}
			case Canvas.FIRE:
				{
					// Only one block is in flight at a time; FIRE does nothing meanwhile.
					if(block!=null)
					{
						break;
					}
					if(!launcher.isLocked())
					{
						block=new Block(launcher.getColor(),launcher.getColumn(),
								board);
					} else
					{
						// A locked launcher fires a BonusBlock with color 0 instead of its current
						// color.
						block=new BonusBlock(0,launcher.getColumn(),board);
					}
					break;
				}
			case Canvas.GAME_B:
				{
					launcher.nextColor();
					break;
				}
			case Canvas.GAME_A:
				{
					launcher.previousColor();
					break;
				}
		}
		pendingAction=-1;
	}

	private void drawMessage(String string,Graphics g)
	{
		Font defaultFont=g.getFont();
		int width=titleFont.stringWidth(string);
		int height=titleFont.getHeight();
		g.setFont(titleFont);
		g.setColor(0xffffff);
		// Box centred on 88,104, the screen centre, padded 4 px on each side of the text, with a
		// dark blue border.
		g.fillRect(88-width/2-1-4,
				104-height/2-2,width+8,
				height+4-1);
		g.setColor(0x80);
		g.drawRect(88-width/2-1-4,
				104-height/2-2,width+8,
				height+4-1);
		g.setColor(0x80);
		g.drawString(string,88,104-height/2,
				Graphics.HCENTER|Graphics.TOP);
		g.setFont(defaultFont);
	}

	protected final synchronized void keyPressed(int keyCode)
	{
		// left soft key returns to the menu
		if(keyCode==KEY_SOFTKEY1)
		{
			midlet.showMenu();
			return;
		}
		// Replaces any action not yet processed.
		pendingAction=getGameAction(keyCode);
	}

	/**
	 * Releases and repeats do nothing, so each press acts once.
	 */
	protected final void keyReleased(int keyCode)
	{
	}

	protected final void keyRepeated(int keyCode)
	{
	}

	public final synchronized void hideNotify()
	{
        running=false;
		thread=null;
		// Turns the drop timestamp into elapsed time, pausing the countdown while hidden. Example:
		// last drop at 10,000 ms and hidden at 13,000 stores 3,000; shown at 50,000, showNotify
		// sets 47,000, so the interval resumes 3 s in.
		lastDropTime=System.currentTimeMillis()-lastDropTime;
		backgroundDrawn=false;
		// Any hide of the game screen switches to the menu.
		midlet.showMenu();
	}

	public final synchronized void showNotify()
	{
		// The loading screen is no longer needed once the game is shown.
		midlet.clearLoadingScreen();
		backgroundDrawn=false;
		lastDropTime=System.currentTimeMillis()-lastDropTime;
		running=true;
		thread=new Thread(this);
		thread.start();
	}

	public final int getBestScore()
	{
		return bestScore;
	}

	public final boolean isActive()
	{
		if(board.isGameOver()||!resumable)
		{
			return false;
		}
		return true;
	}
}
