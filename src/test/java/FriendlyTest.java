/*
 * Plays friendly matches through the menus and the match screen, driven by keys, and checks what
 * the menu hands over to the match. After each test the game must be back in the menu state, and
 * the main menu is opened again. kickOff takes frame 8's path into a match with seven FIREs and
 * waits until the canvas holds a match screen in state 5. pause presses the left soft key and
 * waits for the pause menu (frame 9), loaded in state 7. On the match screen, key 1 scores for the
 * home side and key 3 for the away side.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The friendly match: set-up, kick-off, the match stand-in, statistics, pause menu and cheat codes.
public class FriendlyTest
{
/**
 * 49 and 51 are the character codes of '1' and '3', the values of Canvas.KEY_NUM1 and KEY_NUM3
 * that the match screen compares with.
 */
static final int KEY_1 = 49, KEY_3 = 51;

@BeforeClass
public static void start() throws Exception
{
Game.start();
}

@After
public void backToTheMenu() throws Exception
{
// State 4 is the menu; a test that left a match running would carry it into the next test.
if (ByteReader.state != 4) fail("the game left in state " + ByteReader.state);
Game.open(0);
}

static int[][] lineUps() throws Exception
{
return Game.menu("lineUps");
}

static int category(int id) throws Exception
{
Game.call("loadPlayer", id);
return Game.<int[]>menu("playerRecord")[1];
}

static void kickOff() throws Exception
{
Game.open(8);
Game.press(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
Game.waitFor(new Game.Check() { public boolean ok() { return ByteReader.state == 5 && GameCanvas.currentScreen != null; } });
}

/* a code entered afresh: UP first ends what the keys before began */
static void code(int... keys) throws Exception
{
Game.press(Game.UP);
Game.press(keys);
}

static void pause() throws Exception
{
Game.press(Game.LEFT_SOFT);
// The soft key makes the match set state 7. On its next tick the canvas finds the menu released
// and loads frame 9, so the check waits for all three.
Game.waitFor(new Game.Check() { public boolean ok() throws Exception { return ByteReader.state == 7 && MenuRenderer.menuData != null && Game.frame() == 9; } });
}

@Test
public void setUpHandsTheLineUpsToTheMatch() throws Exception
{
// In set-up (frame 15), RIGHT on the home team skips the team the away side holds and lands on 2;
// DOWN, LEFT set the away team to 0.
Game.press(Game.FIRE, Game.FIRE);
assertEquals(15, Game.frame());
Game.press(Game.RIGHT);
int[] teams = Game.menu("frameState");
assertEquals("never the other side's team", 2, teams[0]);
Game.press(Game.DOWN, Game.LEFT);
assertEquals(0, teams[1]);
Game.press(Game.FIRE);
assertEquals(16, Game.frame());
// The home line-up starts with each place's first player: 32 in the keeper's place, then 34, 39
// and 44.
assertArrayEquals("each place's first player from the team", new int[] {32, 34, 39, 44}, lineUps()[0]);
// Place 0 steps only through keepers, 32 to 33 and back to 32.
Game.press(Game.RIGHT);
assertEquals("place 0 takes a keeper only", 33, lineUps()[0][0]);
Game.press(Game.RIGHT);
assertEquals(32, lineUps()[0][0]);
Game.press(Game.DOWN, Game.LEFT, Game.LEFT, Game.DOWN, Game.RIGHT);
int[] home = lineUps()[0];
for (int place = 1; place < 4; place++)
 {
 assertNotEquals("no keeper in another place", 0, category(home[place]));
 for (int other = 1; other < place; other++) assertNotEquals("no player twice", home[other], home[place]);
 }
// Frame 18 swaps the sides, so the teams become {0, 2} and the two line-ups change places.
Game.press(Game.FIRE, Game.FIRE);
assertEquals(18, Game.frame());
int[] away = lineUps()[1].clone();
home = lineUps()[0].clone();
Game.press(Game.RIGHT, Game.FIRE);
assertEquals(19, Game.frame());
assertArrayEquals("the sides swapped", new int[] {0, 2}, Game.<int[]>menu("teams"));
assertArrayEquals(away, lineUps()[0]);
assertArrayEquals(home, lineUps()[1]);
Game.press(Game.RIGHT, Game.FIRE);
assertEquals(1, (int) Game.<Integer>menu("venue"));
assertEquals(20, Game.frame());
// Speed and power are read before kick-off, to check the figures derived from them when the match
// starts.
Game.call("loadPlayer", lineUps()[0][0]);
int speed = Game.<int[]>menu("playerRecord")[3], power = Game.<int[]>menu("playerRecord")[4];
Game.call("loadPlayer", lineUps()[1][1]);
int awaySpeed = Game.<int[]>menu("playerRecord")[3];
Game.press(Game.FIRE);
Game.waitFor(new Game.Check() { public boolean ok() { return ByteReader.state == 5 && GameCanvas.currentScreen != null; } });
assertNull("the menu is released for the match", MenuRenderer.menuData);
ByteReader game = Game.menu("game");
int[] stats = ByteReader.stats[0][0];
// A speed of 50 gives 220 + 50 * 130 / 100 + 60 = 345 at home, stat 38 then 32768 / 345 = 94 and
// stat 54 425; a power of 20 gives stat 43 600 and stat 42 (600 * 3) >> 2 = 450.
assertEquals("60 higher for the home side with the first setting at 0", 220 + speed * 130 / 100 + 60, stats[41]);
assertEquals(32768 / stats[41], stats[38]);
assertEquals(stats[41] + 80, stats[54]);
assertEquals(500 + power * 5, stats[43]);
assertEquals((stats[43] * 3) >> 2, stats[42]);
assertEquals("60 lower for the away side", 220 + awaySpeed * 130 / 100 - 60, ByteReader.stats[1][1][41]);
// Row 0 holds the first place of the side now at home (the old away line-up), and row 7 the last
// place of the other side.
assertEquals(away[0], game.playerData[0][1]);
assertEquals(home[3], game.playerData[7][1]);
assertEquals(100, game.startLevel);
assertEquals("HOME", new String(ByteReader.slotNames[0], 1, ByteReader.slotNames[0][0], "ISO-8859-1"));
// Two goals to one, then FIRE ends the match; currentScreen is still set, so the canvas loads the
// statistics frame 40, and FIRE there returns to frame 8.
Game.press(KEY_1, KEY_1, KEY_3, Game.FIRE);
Game.waitFor(new Game.Check() { public boolean ok() throws Exception { return MenuRenderer.menuData != null && Game.frame() == 40; } });
assertEquals(2, MenuRenderer.matchStats[0]);
assertEquals(1, MenuRenderer.matchStats[1]);
Game.press(Game.FIRE);
assertEquals(8, Game.frame());
}

@Test
public void thePauseMenuResumesAndQuits() throws Exception
{
kickOff();
Game.press(KEY_1);
pause();
// Resuming keeps the same match screen, because loading frame 9 does not clear currentScreen, so
// the score carries on.
Game.press(Game.FIRE);
Game.waitFor(new Game.Check() { public boolean ok() { return ByteReader.state == 5 && MenuRenderer.menuData == null; } });
assertEquals("the match goes on with its score", 1, MenuRenderer.matchStats[0]);
pause();
// Frame 7 asks to confirm quitting; FIRE leaves the match for frame 8 in state 4 and drops the
// screen.
Game.press(Game.DOWN, Game.FIRE);
assertEquals(7, Game.frame());
Game.press(Game.FIRE);
assertEquals(8, Game.frame());
assertEquals(4, ByteReader.state);
assertNull(GameCanvas.currentScreen);

kickOff();
// A new GameScreen sets matchStats back to zero.
assertEquals("a new match", 0, MenuRenderer.matchStats[0]);
pause();
// The right soft key opens frame 42, whose second item also ends the match and returns to frame 8.
Game.press(Game.RIGHT_SOFT);
assertEquals(42, Game.frame());
Game.press(Game.DOWN, Game.FIRE);
Game.waitFor(new Game.Check() { public boolean ok() throws Exception { return ByteReader.state == 4 && MenuRenderer.menuData != null && Game.frame() == 8; } });
}

@Test
public void cheatCodesToggleWithTheirPrompt() throws Exception
{
// Codes are keyed in frame 42, opened from the pause menu; code() starts each one with UP.
kickOff();
pause();
Game.press(Game.RIGHT_SOFT);
code(Game.LEFT, Game.LEFT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT);
assertEquals("code 2", 20000, (int) Game.<Integer>menu("points"));
assertTrue("the prompt shows", Game.<Long>menu("deadline") > 0);
// Code 3 sets stat 41 to 2 for away places 1..3, and stat 55 to 32768 / 82 = 399.
code(Game.RIGHT, Game.RIGHT, Game.LEFT, Game.LEFT, Game.LEFT, Game.DOWN);
assertTrue(MenuRenderer.cheatToggles[3]);
for (int j = 1; j < 4; j++) assertEquals("code 3 slows the away side", 2, ByteReader.stats[1][j][41]);
assertEquals(32768 / 82, ByteReader.stats[1][1][55]);
// Code 0 toggles on and then off when entered twice. The canvas turns state 9 back into 7, so the
// game stays paused.
code(Game.LEFT, Game.LEFT, Game.LEFT, Game.UP, Game.DOWN, Game.RIGHT);
assertTrue(MenuRenderer.cheatToggles[0]);
assertEquals("code 0 does not hang the game", 7, ByteReader.state);
code(Game.LEFT, Game.LEFT, Game.LEFT, Game.UP, Game.DOWN, Game.RIGHT);
assertFalse(MenuRenderer.cheatToggles[0]);
code(Game.RIGHT, Game.LEFT, Game.RIGHT, Game.LEFT, Game.RIGHT, Game.DOWN);
assertTrue(MenuRenderer.cheatToggles[4]);
while (Game.<Integer>menu("focusIndex") != 0) Game.press(Game.DOWN);
Game.press(Game.FIRE);
Game.waitFor(new Game.Check() { public boolean ok() { return ByteReader.state == 5; } });
pause();
// Quitting this match and starting another shows code 4 taking effect (startLevel 0 instead of the
// 100 seen in the set-up test) and code 3 still in force.
Game.press(Game.RIGHT_SOFT, Game.DOWN, Game.FIRE);
Game.waitFor(new Game.Check() { public boolean ok() throws Exception { return ByteReader.state == 4 && Game.frame() == 8; } });
kickOff();
assertEquals("code 4", 0, Game.<ByteReader>menu("game").startLevel);
assertEquals("code 3 holds for the next match", 2, ByteReader.stats[1][3][41]);
pause();
Game.press(Game.RIGHT_SOFT, Game.DOWN, Game.FIRE);
Game.waitFor(new Game.Check() { public boolean ok() throws Exception { return ByteReader.state == 4 && Game.frame() == 8; } });
}
}
