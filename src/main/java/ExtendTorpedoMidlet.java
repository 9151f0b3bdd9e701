/*
 * Puts an advert screen in front of the game MIDlet. startApp shows the advert when it reports a
 * start screen, and otherwise starts the game. startOriginApp later returns to the screen held in
 * originCanvas, and starts the game first when none was recorded. originCanvas is captured at
 * construction, or on the first startApp that finds a screen current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * ExtendTorpedoMidlet
 * <p/>
 * <b>ClassDescription:</b><br>
 * Расширение класса MIDlet
 * <p/>
 */
public class ExtendTorpedoMidlet extends FIFAStreet2 {

	AdvertTorpedoLi advert = AdvertTorpedoLi.Instance ( this );
	Displayable originCanvas = Display.getDisplay ( this ).getCurrent ();

	public void destroyApp ( boolean unconditional ) {
		super.destroyApp ( unconditional );
	}

	public void pauseApp () {
		super.pauseApp ();
	}

	public void startApp () {
		Displayable current = Display.getDisplay( this ).getCurrent ();

		if ( originCanvas == advert )
			super.startApp ();
		else {
			if ( current != null && originCanvas == null )
				originCanvas = current;
			if ( advert.isStartScreen() )
				Display.getDisplay ( this ).setCurrent ( advert );
			else
				super.startApp ();
		}

	}

	public void startOriginApp () {
		if ( originCanvas == null || originCanvas == advert ) {
			super.startApp ();
			originCanvas = Display.getDisplay ( this ).getCurrent ();
			// Spins until getCurrent no longer returns the advert, so originCanvas ends up holding
			// the screen that the game start made current.
			while ( originCanvas == advert )
				 originCanvas = Display.getDisplay ( this ).getCurrent ();
		}

		Display.getDisplay( this ).setCurrent ( originCanvas );
		if ( !originCanvas.isShown () )
			 super.startApp ();
	}

	public void destroyOriginApp () {
		destroyApp ( true );
	}

}
