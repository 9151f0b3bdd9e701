import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The game's full-screen canvas: it loads the menu, runs the game thread, turns the keys into
// MenuRenderer's bits and carries out ByteReader's state changes.
class GameCanvas extends Canvas implements Runnable
{
public static boolean paused;
public static GameScreen currentScreen;

private static FIFAStreet2 midlet;
private static Thread thread;
// load stages done, shown by the loading bar; 9 once the menu is loaded
private static int stagesLoaded;
private static int[] keyQueue = new int[8];
private static int keyCount;

public GameCanvas(FIFAStreet2 mid)
{
setFullScreenMode(true);
midlet = mid;
new ResourceUtil(mid);
new MusicPlayer(mid);
ResourceUtil.seedRandom();
MusicPlayer.loadMusic(null, 0, null, 0);
new MenuRenderer(new ByteReader());
}

/* ExtendTorpedoMidlet may call startApp again: one game thread only */
public void startGame()
{
if (thread == null)
 {
 thread = new Thread(this);
 thread.start();
 }
}

/* the whole screen is drawn again on return */
public void showNotify()
{
// GameScreen draws only while its flag is above 0. Setting it to 10 keeps it drawing for ten
// paints after the canvas comes back.
paused = false;
MenuRenderer.redrawFlag = 1;
GameScreen.redrawFlag = 10;
repaint();
}

protected void hideNotify()
{
// the emulator may hide the canvas that stays current when it is set again
if (!isShown()) paused = true;
}

protected void keyPressed(int keyCode)
{
synchronized (keyQueue)
 {
 // While eight presses are waiting, further presses are dropped.
 if (keyCount < keyQueue.length) keyQueue[keyCount++] = keyCode;
 }
}

/* the oldest key pressed, one a tick, or 0 */
private static int nextKey()
{
synchronized (keyQueue)
 {
 if (keyCount == 0) return 0;
 int key = keyQueue[0];
 // Moves the rest down one place so the queue stays in pressing order. keyCount falls by one
 // before the copy.
 System.arraycopy(keyQueue, 1, keyQueue, 0, --keyCount);
 return key;
 }
}

/* MenuRenderer's key bits: 1 left, 2 right, 4 up, 8 down, 0x10 fire, 0x20 right soft key, 0x40 left soft key */
int keyBits(int keyCode)
{
if (keyCode == 0) return 0;
// The soft keys are told apart by their raw codes, -6 left and -7 right, before any game action is
// asked for.
if (keyCode == -6) return 0x40;
if (keyCode == -7) return 0x20;
switch (getGameAction(keyCode))
 {
 case LEFT: return 1;
 case RIGHT: return 2;
 case UP: return 4;
 case DOWN: return 8;
 case FIRE: return 0x10;
 }
return 0;
}

/* The fonts when the menu was released, then the nine load stages with the loading bar between them. */
private void loadMenu(int frame)
{
if (MenuRenderer.fontData == null || MenuRenderer.fontData[0] == null)
 MenuRenderer.loadFonts(0, -1, 2, -1, -1);
// stagesLoaded is static and read by paint, so the bar follows each stage as it starts. Reaching 9
// ends the bar.
for (stagesLoaded = 0; stagesLoaded < 9; stagesLoaded++)
 {
 repaint();
 serviceRepaints();
 // A stage answering 0 is reported, and loading goes on with the next stage.
 if (MenuRenderer.loadStage(stagesLoaded, frame) == 0)
  ResourceUtil.reportError("load stage " + stagesLoaded);
 }
MenuRenderer.redrawFlag = 1;
}

public void run()
{
try
 {
 loadMenu(0);
 while (FIFAStreet2.gameCanvas != null)
  {
  long start = System.currentTimeMillis();
  if (!paused) tick(nextKey());
  // Aims at one tick every 50 ms. A tick that took longer still sleeps 1 ms rather than not at
  // all.
  long wait = 50 - (System.currentTimeMillis() - start);
  Thread.sleep(wait > 0 ? wait : 1);
  }
 }
catch (Exception e)
 {
 ResourceUtil.reportError(e);
 }
}

/* One step of the game with the key pressed (0 for none). */
void tick(int keyCode)
{
// a change asked for with nextState leaves the match
if (ByteReader.stateChanged)
 {
 ByteReader.stateChanged = false;
 ByteReader.state = ByteReader.nextState;
 // Dropping the screen makes state 5 build a new GameScreen, which is a new match.
 currentScreen = null;
 }
// cheat codes 0 and 1 hand their toggles to the match engine, which is not in these files; the
// paused match goes on waiting
if (ByteReader.state == 9) ByteReader.state = 7;
if (ByteReader.state == 8)
 {
 midlet.quit();
 return;
 }
if (ByteReader.state == 5)
 {
 // restartPending starts the match anew even when a screen is left from before.
 if (currentScreen == null || ByteReader.restartPending)
  {
  ByteReader.restartPending = false;
  currentScreen = new GameScreen();
  }
 currentScreen.update(keyCode, keyBits(keyCode));
 }
else
 {
 // the menu was released for the match: the pause menu, the match's statistics or the play menu
 if (MenuRenderer.menuData == null)
  {
  int frame = 8;
  // The pause menu, frame 9, keeps the screen so the match resumes with its score. After a match,
  // frame 40 shows its statistics. Otherwise frame 8 is shown.
  if (ByteReader.state == 7) frame = 9;
  else if (currentScreen != null) frame = 40;
  if (frame != 9) currentScreen = null;
  loadMenu(frame);
  }
 MenuRenderer.update(keyBits(keyCode));
 }
repaint();
serviceRepaints();
}

protected void paint(Graphics g)
{
// Until all nine stages are done, only the loading bar is drawn. stagesLoaded + 1 counts the stage
// in progress.
if (stagesLoaded < 9)
 {
 g.setClip(0, 0, 240, 320);
 g.setColor(0);
 g.fillRect(0, 0, 240, 320);
 MenuRenderer.drawLoadingBar(g, stagesLoaded + 1);
 }
else if (ByteReader.state == 5 && currentScreen != null) currentScreen.paint(g);
else if (MenuRenderer.menuData != null) MenuRenderer.paint(g);
}
}
