/*
 * Exercises the options menu, the match settings, the help text, reset and the saved record
 * through key presses and reflection. After each test the main menu (frame 0) is opened again.
 * clock returns matchSettings, the four values set in frame 4. Where a test sets fields directly,
 * it does so between ticks so the game thread does not act on half-set state.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Options, match settings, help, reset and the saved record.
public class OptionsTest
{
@BeforeClass
public static void start() throws Exception
{
Game.start();
}

@After
public void backToTheMainMenu() throws Exception
{
Game.open(0);
}

static int[] clock() throws Exception
{
return Game.menu("matchSettings");
}

@Test
public void musicIsSwitchedOffAndOnAtOnce() throws Exception
{
// The options frame (1) is opened and two DOWNs reach the music item. There the byte at
// lookupOffset(1, 2) + 10 reads 5 while the item has focus, and 49 again after leaving it.
Game.press(Game.DOWN, Game.FIRE, Game.DOWN, Game.DOWN);
assertEquals(1, Game.frame());
int softKey = (Integer) Game.call("lookupOffset", 1, 2) + 10;
assertEquals("the left soft key loses its label on the music item", 5, MenuRenderer.menuData[softKey]);
// LEFT switches music off and stops the player. currentPlayingEvent is set to -1 so that its
// return to 0 on RIGHT shows the music started again.
Game.press(Game.LEFT);
assertFalse(MusicPlayer.isMusicEnabled());
assertNotEquals(Player.STARTED, Game.<Player>get(MusicPlayer.class, "player").getState());
Game.set(MusicPlayer.class, "currentPlayingEvent", -1);
Game.press(Game.RIGHT);
assertTrue(MusicPlayer.isMusicEnabled());
assertEquals("played again", 0, (int) Game.<Integer>get(MusicPlayer.class, "currentPlayingEvent"));
Game.press(Game.DOWN);
assertEquals(49, MenuRenderer.menuData[softKey]);
}

@Test
public void matchSettingsMoveWithinTheirRules() throws Exception
{
// Setting 0 cycles through 0..2, so LEFT from 0 gives 2 and RIGHT brings it back to 0.
Game.press(Game.DOWN, Game.FIRE, Game.FIRE);
assertEquals(4, Game.frame());
Game.press(Game.LEFT);
assertEquals("0..2 cycling", 2, clock()[0]);
Game.press(Game.RIGHT, Game.DOWN);
assertEquals(0, clock()[0]);
// Setting 1 runs 0..10. At 10 it is 5 away from 5, so setting 2 is raised to 6 to stay above that
// distance.
Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT);
assertEquals("0..10", 10, clock()[1]);
assertEquals("kept above the distance of the second from 5", 6, clock()[2]);
// Lowering setting 2 to 5 pulls setting 1 to 9, a distance of 4. Six LEFTs then stop setting 2 at
// 1 after four steps, taking setting 1 down to 5.
Game.press(Game.DOWN, Game.LEFT);
assertEquals(5, clock()[2]);
assertEquals("lowering it pulls the second towards 5", 9, clock()[1]);
for (int i = 0; i < 6; i++) Game.press(Game.LEFT);
assertEquals("1..10", 1, clock()[2]);
assertEquals(5, clock()[1]);
// Setting 3 wraps from 0 to 2. The settings are then put back for the tests that follow.
Game.press(Game.DOWN, Game.LEFT);
assertEquals(2, clock()[3]);
int[] shown = Game.menu("frameState");
assertEquals("the items show the values", 1, shown[2]);
Game.between(new Runnable() { public void run() { MenuRenderer.matchSettings[2] = 5; MenuRenderer.matchSettings[3] = 0; } });
}

@Test
public void helpScrollsALineAtATimeAndStopsAtBothEnds() throws Exception
{
// The help item's text (text 20) is given forty short lines, so that it scrolls under any font's widths.
String help = StringTables.uiTexts[20];
// Forty bar-separated lines, "1|2|...|40"; the help text is restored in finally.
StringBuffer lines = new StringBuffer("1");
for (int i = 2; i <= 40; i++) lines.append('|').append(i);
StringTables.uiTexts[20] = lines.toString();
try
 {
 Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
 assertEquals(5, Game.frame());
 // overflow 1 marks a text longer than the page. UP at the top keeps the scroll at 0, and each
 // DOWN moves it one line until 40 minus the visible lines.
 assertEquals(1, (int) Game.<Integer>menu("overflow"));
 Game.press(Game.UP);
 assertEquals(0, (int) Game.<Integer>menu("textScroll"));
 assertEquals(40, (int) Game.<Integer>menu("wrappedLineCount"));
 int last = 40 - Game.<Integer>menu("visibleLineCount");
 assertTrue(last > 0);
 Game.press(Game.DOWN);
 assertEquals(1, (int) Game.<Integer>menu("textScroll"));
 assertTrue(Game.<Boolean>menu("canScrollUp"));
 for (int i = 0; i < last; i++) Game.press(Game.DOWN);
 assertEquals("stops at the last line", last, (int) Game.<Integer>menu("textScroll"));
 assertFalse(Game.<Boolean>menu("canScrollDown"));
 }
finally
 {
 StringTables.uiTexts[20] = help;
 }
}

@Test
public void resetClearsTheProgressAndSavesIt() throws Exception
{
Game.between(new Runnable() { public void run() { try {
 // Progress is set so that reset has something to clear; frame 6's FIRE confirms it and goes back
 // to frame 0.
 Game.set(MenuRenderer.class, "points", 5); Game.set(MenuRenderer.class, "teamCreated", 1); Game.set(MenuRenderer.class, "lastOpenStage", 6);
 } catch (Exception e) { throw new RuntimeException(e); } } });
Game.press(Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE);
assertEquals(6, Game.frame());
Game.press(Game.FIRE);
assertEquals(0, Game.frame());
// Reset gives 2000 points, no team, stage 2 open and a one-letter name 'A'.
assertEquals(2000, (int) Game.<Integer>menu("points"));
assertEquals(0, (int) Game.<Integer>menu("teamCreated"));
assertEquals(2, (int) Game.<Integer>menu("lastOpenStage"));
assertArrayEquals(new byte[] {1, 0, 'A', 0, 0, 0, 0, 0, 0, 0, 0, 0}, MenuRenderer.playerName);
// The points are changed and the record reloaded, so the 2000 must have been saved by reset.
Game.set(MenuRenderer.class, "points", 7);
Game.call("loadRecord");
assertEquals("saved", 2000, (int) Game.<Integer>menu("points"));
}

@Test
public void theRecordComesBackWholeAndAnotherVersionIsDeleted() throws Exception
{
// Save, clear, then load inside one hold of the game thread; loadRecord returns 1 and every field
// comes back.
Game.between(new Runnable() { public void run() { try {
 Game.set(MenuRenderer.class, "points", 1234); Game.set(MenuRenderer.class, "playerStyle", 6);
 Game.<int[]>menu("stageLevels")[9] = 7; Game.<byte[][]>menu("brackets")[9][27] = 3; Game.<int[][]>menu("squad")[7][7] = 44;
 MenuRenderer.matchSettings[3] = 2; MenuRenderer.playerName[0] = 3;
 Game.call("saveRecord");
 Game.set(MenuRenderer.class, "points", 0); Game.set(MenuRenderer.class, "playerStyle", 0);
 Game.<int[]>menu("stageLevels")[9] = 0; Game.<byte[][]>menu("brackets")[9][27] = 0; Game.<int[][]>menu("squad")[7][7] = 0;
 MenuRenderer.matchSettings[3] = 0; MenuRenderer.playerName[0] = 1;
 assertEquals(1, Game.call("loadRecord"));
 } catch (Exception e) { throw new RuntimeException(e); } } });
assertEquals(1234, (int) Game.<Integer>menu("points"));
assertEquals(6, (int) Game.<Integer>menu("playerStyle"));
assertEquals(7, Game.<int[]>menu("stageLevels")[9]);
assertEquals(3, Game.<byte[][]>menu("brackets")[9][27]);
assertEquals(44, Game.<int[][]>menu("squad")[7][7]);
assertEquals(2, MenuRenderer.matchSettings[3]);
assertEquals(3, MenuRenderer.playerName[0]);

// A new store is filled with a 1024-byte record whose byte 3 is 0x13. loadRecord triggers event 8
// on the game object and deletes the store.
RecordStore.deleteRecordStore("rmsData");
RecordStore store = RecordStore.openRecordStore("rmsData", true);
byte[] old = new byte[1024];
old[3] = 0x13;
store.addRecord(old, 0, old.length);
store.closeRecordStore();
Game.call("loadRecord");
assertEquals(8, Game.<ByteReader>menu("game").event);
String[] stores = RecordStore.listRecordStores();
assertTrue(stores == null || !java.util.Arrays.asList(stores).contains("rmsData"));
// Setting 3 is put back after the saved value 2 was loaded above.
MenuRenderer.matchSettings[3] = 0;
}
}
