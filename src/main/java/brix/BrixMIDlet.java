/*
 * Owns the screens and the saved game. An intro screen is shown first; other screens call back
 * here to create the title canvas, menu and game and to switch between them through setScreen. The
 * game is read from and written to a single-record RMS store named "brix", written only when the
 * MIDlet is destroyed and a game exists.
 */
package brix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class BrixMIDlet extends MIDlet
{
	private Displayable currentScreen;

	private GameScreen game;

	private MenuCanvas menu;

	private TitleCanvas titleCanvas;

	/**
	 * Built with the MIDlet and dropped later through clearLoadingScreen, so getLoadingScreen can
	 * return null.
	 */
	private LoadingScreen loadingScreen=new LoadingScreen(this);

	public BrixMIDlet()
	{
		// konstruktor
		super();
		// The intro screen starts its animation thread here, before startApp makes it current.
		currentScreen= new BreakpointScreen(this);
	}

	protected final void startApp() throws MIDletStateChangeException
	{
		// Shows whichever screen was last current, so a resume after pauseApp returns to it.
		Display.getDisplay(this).setCurrent(currentScreen);
	}

	protected final void pauseApp()
	{
		notifyPaused();
	}

	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException
	{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		DataOutputStream dataOut=new DataOutputStream(out);
		// Nothing is written when no game was ever loaded. Each failure is printed and skipped,
		// the store is written even if save threw, with the bytes written so far, and
		// notifyDestroyed runs in every case.
		if(game!=null)
		{
			try
			{
				game.save(dataOut);
			} catch (Exception ex)
			{
				System.out.print(""+ex.getMessage());
			}
			try
			{
				saveRecord(out.toByteArray(),"brix");
			} catch (Exception ex)
			{
				System.out.print(""+ex.getMessage());
			}
		}
		notifyDestroyed();
	}

	public final void saveRecord(byte[] byteArray,String name)
	{
		if(byteArray==null||name==null)
		{
			throw new NullPointerException("byte = "+byteArray+"name = "+name);
		}
		RecordStore recordStore=null;
		try
		{
			// Open the record store
			recordStore=RecordStore
					.openRecordStore(name,true);
			// If there are records in the record store, delete the the record containing
			// the old save
			if(recordStore.getNumRecords()!=0)
			{
				// RMS record IDs are never reused, so getNextRecordID()-1 is the last record
				// added; as long as every write goes through here the store keeps one record.
				// Example: with record 1 stored the next ID is 2, so record 1 is deleted and the
				// new data gets ID 2.
				recordStore.deleteRecord(
						recordStore.getNextRecordID()-1);
			}
			// Add a new record that contains the updated save
			recordStore.addRecord(byteArray,0,
					byteArray.length);
			// Close the record store

			recordStore.closeRecordStore();
		} catch(RecordStoreNotFoundException exception)
		{
			// RMS failures are only printed; the caller is not told.
			System.out.println("Rms not found.");
		} catch(RecordStoreNotOpenException exception)
		{
			System.out.println("Rms not open.");
		} catch(RecordStoreFullException exception)
		{
			System.out.println("Rms full.");
		} catch(RecordStoreException exception)
		{
			System.out.println("Rms exception"
					+" (other than: not open, full and doesn't exist).");
		}
	}

	public final byte[] loadRecord(String name)
	{
		byte[] record=null;
		if(name==null)
		{
			throw new NullPointerException("name = "+name);
		}
		RecordStore recordStore=null;
		try
		{
			// Open the record store
			recordStore=RecordStore.openRecordStore(name,true);
			// The store is created if missing, so a first run finds it empty and returns null, as
			// does any RMS failure caught below.
			if(recordStore.getNumRecords()!=0)
			{
				record=recordStore
						.getRecord(recordStore.getNextRecordID()-1);
			}
			// Close the record store
			recordStore.closeRecordStore();
		} catch(RecordStoreNotFoundException exception)
		{
			System.out.println("Rms not found.");
		} catch(RecordStoreNotOpenException exception)
		{
			System.out.println("Rms not open.");
		} catch(RecordStoreFullException exception)
		{
			System.out.println("Rms full.");
		} catch(RecordStoreException exception)
		{
			System.out.println("Rms exception"
					+" (other than: not open, full and doesn't exist).");
		}
		return record;
	}

	public final void showMenu()
	{
        System.out.println("menu = "+menu);
		// Does nothing until createMenu has run.
		if(menu!=null)
		{
			setScreen(menu);
		}
	}

	public final void showGame()
	{
        System.out.println("game = "+game);
		if(game!=null)
		{
			// A finished or unresumable game gets a fresh board before it is shown; an active one
			// resumes as it was.
			if(!game.isActive())
			{
				game.reset();
			}
			setScreen(game);
		}
	}

	public final GameScreen getGame()
	{
		return game;
	}

	public final LoadingScreen getLoadingScreen()
	{
		return loadingScreen;
	}

	public final TitleCanvas getTitleCanvas()
	{
		return titleCanvas;
	}

	public final void clearTitleCanvas()
	{
		// Drops the reference so the title canvas can be garbage collected.
		titleCanvas=null;
	}

	public final void clearLoadingScreen()
	{
		// Called by GameScreen.showNotify once the game is on screen.
		loadingScreen=null;
	}

	public final void createTitleCanvas()
	{
		titleCanvas=new TitleCanvas(this);
	}

	public final void createMenu()
	{
		menu=new MenuCanvas(this);
	}

	public final void loadGame()
	{
		byte[] record;
		// With no saved record a new game is built; it starts unresumable, so showGame resets it.
		if((record=loadRecord("brix"))!=null)
		{
			Resources.log("dlugosc tablicy to "+record.length);
			ByteArrayInputStream byteIn=new ByteArrayInputStream(record);
			DataInputStream dataIn=new DataInputStream(byteIn);
			game=new GameScreen(dataIn,this);
		} else
		{
			game=new GameScreen(this);
		}
	}

	/**
	 * currentScreen is kept so startApp shows the same screen again after a pause. The screen
	 * already current is left alone, so asking for it again (GameScreen.hideNotify shows the menu
	 * that is already showing) does not hide it.
	 */
	public final void setScreen(Displayable screen)
	{
		if(screen==currentScreen)
		{
			return;
		}
		currentScreen=screen;
		Display.getDisplay(this).setCurrent(currentScreen);
	}
}
