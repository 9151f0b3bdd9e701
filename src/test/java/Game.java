import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

// Test helper: runs the MIDlet once in this JVM in MicroEmulator's Headless and drives it with keys.
class Game
{
static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
static boolean started;

static void start() throws Exception
{
start(false);
}

/* Starts the MIDlet, hands back from the advert (paused and resumed first with resume) and waits for the main menu. */
static synchronized void start(boolean resume) throws Exception
{
// Starts only once per JVM, so every test class shares the running MIDlet.
if (started) return;
started = true;
Thread t = new Thread(new Runnable()
 {
 public void run()
  {
  // A headless emulator at 240x320, the size the game draws to, with the records kept in memory.
  org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "ExtendTorpedoMidlet"});
  }
 });
// A daemon thread, so the emulator does not keep the JVM alive after the tests.
t.setDaemon(true);
t.start();
AdvertTorpedoLi advert = null;
// Polls up to 200 times at 50 ms, about ten seconds, for the advert to be shown.
for (int i = 0; i < 200 && advert == null; i++)
 {
 Thread.sleep(50);
 advert = (AdvertTorpedoLi) get(AdvertTorpedoLi.class, "instance");
 if (advert != null && !advert.isShown()) advert = null;
 }
if (resume)
 {
 midlet().pauseApp();
 midlet().startApp();
 }
// Fire leaves the advert. The menu is ready once all nine stages are loaded and frame 0 shows.
advert.keyPressed(FIRE);
waitFor(new Check() { public boolean ok() throws Exception { return Game.<Integer>get(GameCanvas.class, "stagesLoaded") == 9 && frame() == 0; } });
}

interface Check { boolean ok() throws Exception; }

static void waitFor(Check c) throws Exception
{
// Polls up to 200 times at 25 ms, about five seconds.
for (int i = 0; i < 200; i++)
 {
 if (c.ok()) return;
 Thread.sleep(25);
 }
throw new AssertionError("timed out");
}

/* Presses the keys one a tick and waits until the game has taken them. */
static void press(int... keys) throws Exception
{
for (int k : keys)
 {
 FIFAStreet2.gameCanvas.keyPressed(k);
 // keyCount reaching 0 only means a tick took the key. The 120 ms sleep lets that tick finish.
 waitFor(new Check() { public boolean ok() throws Exception { return Game.<Integer>get(GameCanvas.class, "keyCount") == 0; } });
 Thread.sleep(120);
 }
}

static int frame() throws Exception
{
return Game.<Integer>get(MenuRenderer.class, "currentFrame");
}

@SuppressWarnings("unchecked")
static <T> T get(Class<?> c, String name) throws Exception
{
Field f = c.getDeclaredField(name);
f.setAccessible(true);
return (T) f.get(null);
}

static <T> T menu(String name) throws Exception
{
return get(MenuRenderer.class, name);
}

/* Calls MenuRenderer's static method name with args (matched by name and count). */
static Object call(String name, Object... args) throws Exception
{
// Takes the first method matching by name and count, so overloads with the same count are not told
// apart.
for (java.lang.reflect.Method m : MenuRenderer.class.getDeclaredMethods())
 if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
  {
  m.setAccessible(true);
  return m.invoke(null, args);
  }
throw new NoSuchMethodException(name);
}

static void set(Class<?> c, String name, Object value) throws Exception
{
Field f = c.getDeclaredField(name);
f.setAccessible(true);
f.set(null, value);
}

/* Runs r between two ticks of the game thread, which is held meanwhile. */
static void between(Runnable r) throws Exception
{
// The game thread skips its tick while paused. The 150 ms covers a tick already under way.
GameCanvas.paused = true;
Thread.sleep(150);
try { r.run(); } finally { GameCanvas.paused = false; }
// Then 100 ms lets a tick run on the change.
Thread.sleep(100);
}

/* Opens a frame of the menu as the menu itself does, from the main menu. */
static void open(final int frame) throws Exception
{
between(new Runnable() { public void run() { MenuRenderer.loadFrame(frame, 0); } });
}

static boolean shown()
{
return Display.getDisplay(midlet()).getCurrent() == FIFAStreet2.gameCanvas;
}

static ExtendTorpedoMidlet midlet()
{
try { return (ExtendTorpedoMidlet) get(GameCanvas.class, "midlet"); } catch (Exception e) { throw new RuntimeException(e); }
}
}
