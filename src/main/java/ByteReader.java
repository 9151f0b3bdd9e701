// The game object handed to MenuRenderer: little-endian readers of the data files, the game's state
// and the figures the menu hands to the match (line-ups, names, statistics).
class ByteReader
{
// 4 menu, 5 match running, 7 match paused with its menu shown, 8 quit
public static int state = 4;
// a change the canvas carries out on its next tick
public static int nextState;
public static boolean stateChanged;
public static boolean busy;
public static boolean paused;
// set when the line-ups were written anew, so the next match starts from 0:0
public static boolean restartPending;
public static byte[][] slotNames;
public static byte[][] patternNames;
// [side 0..1][player 0..3][75]
public static int[][][] stats = new int[2][4][75];

// 8 rows: name length, player id, name bytes
public byte[][] playerData = new byte[8][34];
public int status;
public int startLevel;
// the last event passed to trigger
public int event = -1;

/* one unsigned byte */
public static int readValue(byte[] data, int offset)
{
// & 0xFF turns Java's signed byte into 0..255. Without it, any byte above 127 would read as
// negative.
return data[offset] & 0xFF;
}

/* 16-bit little-endian */
public static int readShort(byte[] data, int offset)
{
// Low byte first: the bytes 0x34, 0x12 give 0x1234, which is 4660.
return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
}

public static void changeState(int newState)
{
// Takes effect at once. A change through nextState and stateChanged waits for the canvas's next
// tick and also drops the match screen.
state = newState;
}

public static void setPaused(boolean p)
{
paused = p;
}

/* The match engine's resources are not in these files, so there is nothing to free. */
public static void releaseResource(int id)
{
}

public void trigger(int e)
{
event = e;
}
}
