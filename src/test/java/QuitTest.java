/*
 * Starts the game, sets the music and the second match setting through menu key presses, and quits
 * from the main menu. It then builds a fresh MenuRenderer to check that both choices were read
 * back from what quitting saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Quitting from the main menu saves and ends the MIDlet; the next start restores the choices.
public class QuitTest
{
@Test
public void quitSavesAndEndsTheMidletAndTheNextStartRestoresMusicAndSettings() throws Exception
{
Game.start();
Game.press(Game.DOWN, Game.FIRE, Game.DOWN, Game.DOWN, Game.LEFT, Game.RIGHT_SOFT);
Game.press(Game.DOWN, Game.FIRE, Game.FIRE, Game.DOWN, Game.LEFT, Game.RIGHT_SOFT, Game.RIGHT_SOFT);
assertEquals(0, Game.frame());
assertEquals(4, MenuRenderer.matchSettings[1]);
Game.press(Game.UP, Game.FIRE);
Game.waitFor(new Game.Check() { public boolean ok() { return FIFAStreet2.gameCanvas == null; } });
assertEquals(8, ByteReader.state);

// These are the opposite values, so the asserts below pass only if the new MenuRenderer loaded the
// saved ones over them.
MusicPlayer.setMusicEnabled(true);
MenuRenderer.matchSettings[1] = 5;
new MenuRenderer(new ByteReader());
assertFalse(MusicPlayer.isMusicEnabled());
assertEquals(4, MenuRenderer.matchSettings[1]);
}
}
