/*
 * Runs the MIDlet lifecycle around one GameCanvas held in a static field. The constructor creates
 * it, and startApp makes it current and starts the game. pauseApp stops the music and sets the
 * pause flags. destroyApp closes the music player and drops the canvas, after which startApp shows
 * nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * FIFAStreet2
 * <p/>
 * <b>ClassDescription:</b><br>
 * Главный класс MIDLet
 */
public class FIFAStreet2 extends MIDlet {

	// this is the actual canvas which is being used for game
    public static GameCanvas gameCanvas;
    /**
     * Set on each startApp; ResourceUtil.reportError shows its error form through it, so it is
     * null until the first start.
     */
    public static Display display;
    public static boolean paused = false;


    public FIFAStreet2 () {
        System.gc ();
        gameCanvas = new GameCanvas ( this );
    }

    public void startApp () {
        display = Display.getDisplay ( this );
        if ( gameCanvas != null )
        {
            display.setCurrent ( gameCanvas );

			gameCanvas.startGame ();

			gameCanvas.showNotify ();
        }
    }

    public void pauseApp () {
        if ( gameCanvas != null ) {
            MusicPlayer.stopMusic ();
            GameCanvas.paused = true;
            if ( GameCanvas.currentScreen != null ) {
                GameScreen.redrawFlag = 10;
            }
        }
    }

    public void destroyApp ( boolean unconditional ) {
        MusicPlayer.reset ();
        gameCanvas = null;
    }

    public void quit () {
        destroyApp ( true );
        notifyDestroyed ();
    }
}
