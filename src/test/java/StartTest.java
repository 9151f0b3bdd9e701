/*
 * Checks start-up, pause, resume and destroy in one session, with the methods run in name order
 * against the MIDlet that Game.start(true) launched. start1 checks the screen size, the main menu
 * focus and the music. start2 pauses and resumes, passing through the advert again. start3
 * destroys the MIDlet last, since later tests could not run after it.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
@BeforeClass
public static void start() throws Exception
{
// paused and resumed while the advert shows: the advert is kept as the screen to go back to
Game.start(true);
}

@Test
public void start1TheAdvertHandsBackAndTheMainMenuMovesItsFocus() throws Exception
{
assertTrue(Game.shown());
assertEquals(240, FIFAStreet2.gameCanvas.getWidth());
assertEquals(320, FIFAStreet2.gameCanvas.getHeight());
assertEquals(0, Game.frame());
assertEquals(4, (int) Game.<Integer>menu("frameItemCount"));
assertEquals("music started at the main menu", 0, (int) Game.<Integer>get(MusicPlayer.class, "currentPlayingEvent"));
Game.press(Game.DOWN);
assertEquals(1, (int) Game.<Integer>menu("focusIndex"));
// Focus starts at 1 after DOWN; two UP presses go 1 to 0 and then wrap to 3, the last of the four
// items, and DOWN wraps back to 0.
Game.press(Game.UP, Game.UP);
assertEquals("the main menu's focus wraps", 3, (int) Game.<Integer>menu("focusIndex"));
Game.press(Game.DOWN);
assertEquals(0, (int) Game.<Integer>menu("focusIndex"));
}

@Test
public void start2PausingStopsTheMusicAndResumingShowsTheAdvertThenTheWholeGame() throws Exception
{
final ExtendTorpedoMidlet midlet = Game.midlet();
midlet.pauseApp();
assertTrue(GameCanvas.paused);
assertFalse(MusicPlayer.isPlaying());
// startApp after a pause shows the advert first; FIRE on it hands back, and the wait ends once the
// game is shown and unpaused.
midlet.startApp();
final AdvertTorpedoLi advert = Game.get(AdvertTorpedoLi.class, "instance");
Game.waitFor(new Game.Check() { public boolean ok() { return advert.isShown(); } });
advert.keyPressed(Game.FIRE);
Game.waitFor(new Game.Check() { public boolean ok() { return Game.shown() && !GameCanvas.paused; } });
Game.press(Game.DOWN);
assertEquals("the game goes on after the resume", 1, (int) Game.<Integer>menu("focusIndex"));
// UP puts the focus back to 0, which is where start1 left it.
Game.press(Game.UP);
}

@Test
public void start3DestroyAppReleasesTheMusic() throws Exception
{
Player p = Game.get(MusicPlayer.class, "player");
assertNotNull(p);
// The player fetched before destroyApp must end CLOSED and the field must be cleared to null.
Game.midlet().destroyApp(true);
assertEquals(Player.CLOSED, p.getState());
assertNull(Game.get(MusicPlayer.class, "player"));
assertFalse(MusicPlayer.isPlaying());
}
}
