import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// handles loading, playing and stopping of the background music
class MusicPlayer
{
private static MIDlet midlet;

// to store if we want sound at all
private static boolean musicEnabled;

// offset added to the event number passed to playAtOffset
private static int      byteOffsetFromStart,
// event number of the last started playback
					    currentPlayingEvent; 

private static int flagHaultedAlreadyForRestart; 
private static Player player;

public MusicPlayer(MIDlet mid)
{
midlet                = mid;
currentPlayingEvent   = -1;
byteOffsetFromStart   = 0;
flagHaultedAlreadyForRestart = 0;
musicEnabled          = true;
}

/**
 * The loop flag is ignored; playback always loops indefinitely and only starts if not already
 * started.
 */
private static void startPlayback(int baseOffset, boolean flagLoopIndefinitely)
{
if(musicEnabled == false)return;
if(player!=null)
{
try{if(player.getState()!=Player.STARTED)
{player.setLoopCount(-1);player.start();}}catch(Exception e){}
// This is recorded only when a player exists, even if start failed.
currentPlayingEvent = baseOffset;
}
}

public static void setMusicEnabled(boolean state)
{
musicEnabled = state;
}

public static boolean isMusicEnabled()
{
return musicEnabled;
}

/**
 * The arguments are unused; it always loads /music.mid. If creation fails, player stays as before,
 * possibly null, and realize errors are swallowed.
 */
public static void loadMusic(String[] ringStrings,
							 int ringOffset,
							 String[] allEvents,
							 int eventOffset)
{
try{
    try{
       player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/music.mid"),"audio/midi");
       }
     catch (Exception e)	{
	                         }
    try {
        player.realize();
        player.prefetch();
        }
    catch (Exception e)	{
	                   }
	}catch(Exception e){}
}

/**
 * This always reports ready, and handleEvent and isPlayingEvent do nothing, so callers gate
 * nothing on them.
 */
public static boolean isReady()
{
return true;
}

public static void handleEvent(int e, boolean blocking)
{
}

public static boolean isPlayingEvent(int e)
{
return false;
}

public static void playAtOffset(int offset, boolean once)
{
startPlayback(offset + byteOffsetFromStart, once);
}

public static void stopMusic ()
{
// Exceptions, including a null player, are ignored so that pausing never fails.
try{player.stop();}catch(Exception e){}
}

public static void reset ()
{
// Releases the player; exceptions, including a null player, are ignored as in stopMusic.
try{player.close();}catch(Exception e){}
player = null;
}

public static boolean isPlaying()
{
if(player!=null && player.getState()==Player.STARTED)return true;
else return false;
}
}
