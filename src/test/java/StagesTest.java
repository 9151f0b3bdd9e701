/*
 * Runs one career session against the shared Game helper, started once in start(). Because the
 * methods run in name order, stages1 to stages6 each begin on the screen and with the points the
 * previous one left. Helpers read MenuRenderer's private fields through Game.menu, and play()
 * drives a whole match. Changes made by hand to game state go through Game.between, and the last
 * test calls applyInput and onEvent directly to reach cases that keys alone would take long to set
 * up.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Career stages: challenges, the tournament, results and progress. Each test goes on from the last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StagesTest
{
/**
 * 49 and 51 are the MIDP key codes of the number keys 1 and 3, which are their character codes.
 */
static final int KEY_1 = 49, KEY_3 = 51;

@BeforeClass
public static void start() throws Exception
{
Game.start();
// a player and a team of seven as they come
Game.press(Game.FIRE, Game.DOWN, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
assertEquals(25, Game.frame());
}

static int points() throws Exception
{
return Game.menu("points");
}

static void setPoints(final int p) throws Exception
{
// Game.set throws checked exceptions, which Runnable.run cannot declare, so they are rethrown
// wrapped in a RuntimeException.
Game.between(new Runnable() { public void run() { try { Game.set(MenuRenderer.class, "points", p); } catch (Exception e) { throw new RuntimeException(e); } } });
}

/**
 * Rounds won per stage, indexed by stage: one won round sets entry 0 to 1, a lost round resets it
 * to 0, and three wins leave 3.
 */
static int[] cards() throws Exception
{
return Game.menu("tournamentRounds");
}

/* plays the match with the keys given, then goes through its statistics and points */
static void play(int... keys) throws Exception
{
// Keys are pressed only once state 5 is reached and a screen is current, so that they reach the
// running match.
Game.waitFor(new Game.Check() { public boolean ok() { return ByteReader.state == 5 && GameCanvas.currentScreen != null; } });
Game.press(keys);
Game.press(Game.FIRE);
// Polls until frame 40 is up with menu data loaded; the single FIRE after it must land on frame
// 41.
Game.waitFor(new Game.Check() { public boolean ok() throws Exception { return MenuRenderer.menuData != null && Game.frame() == 40; } });
Game.press(Game.FIRE);
assertEquals(41, Game.frame());
}

@Test
public void stages1AChallengeWonIsRecorded() throws Exception
{
int before = points();
Game.press(Game.FIRE);
assertEquals(26, Game.frame());
Game.press(Game.FIRE);
assertEquals(33, Game.frame());
Game.press(Game.FIRE);
// Three presses of key 1 give 3 in screenData[100], 30 in [101] and 300 in [109]. [110] is their
// sum, 30 + 300 = 330, and this is exactly what the points grow by.
play(KEY_1, KEY_1, KEY_1);
int[] parts = MenuRenderer.screenData;
assertEquals(3, parts[100]);
assertEquals(30, parts[101]);
assertEquals(300, parts[109]);
assertEquals(330, parts[110]);
Game.press(Game.FIRE);
assertEquals(26, Game.frame());
assertEquals(before + 330, points());
assertEquals("level 1/8", 1, Game.<int[]>menu("stageLevels")[0]);
assertEquals("the next opponent", 1, Game.<int[]>menu("nextOpponent")[0]);
}

@Test
public void stages2ALostChallengeWithThePenaltyCosts() throws Exception
{
int before = points();
// Changes the second match setting for this challenge only; the last line of the test puts it back
// to 5.
Game.between(new Runnable() { public void run() { MenuRenderer.matchSettings[1] = 3; } });
Game.press(Game.FIRE, Game.FIRE);
play(KEY_1, KEY_3, KEY_3);
// With this setting the same slot drops to -10 and [109] to 0, so the points fall by 10 and level
// and opponent stay where they were.
assertEquals("goals less the penalty of 2", -10, MenuRenderer.screenData[101]);
assertEquals(0, MenuRenderer.screenData[109]);
Game.press(Game.FIRE);
assertEquals(before - 10, points());
assertEquals(1, Game.<int[]>menu("stageLevels")[0]);
assertEquals(1, Game.<int[]>menu("nextOpponent")[0]);
Game.between(new Runnable() { public void run() { MenuRenderer.matchSettings[1] = 5; } });
}

@Test
public void stages3TheTournamentOpensOnlyWithItsPointsAndDealsSevenOpponents() throws Exception
{
setPoints(100);
Game.press(Game.DOWN, Game.DOWN);
// lookupOffset(26, 2) + 10 indexes the tournament item's soft-key byte in menuData. It holds 5 at
// 100 points and 49 at 2000.
int softKey = (Integer) Game.call("lookupOffset", 26, 2) + 10;
assertEquals("no label on a tournament that cannot open", 5, MenuRenderer.menuData[softKey]);
Game.press(Game.FIRE);
assertEquals(26, Game.frame());
setPoints(2000);
Game.press(Game.UP, Game.DOWN);
assertEquals(49, MenuRenderer.menuData[softKey]);
Game.press(Game.FIRE);
assertEquals(35, Game.frame());
byte[] slot = Game.<byte[][]>menu("brackets")[0];
boolean[] seen = new boolean[7];
// Seven positions mark seven entries; since seen has length 7, all of them set means seven
// distinct values from 0 to 6.
for (int at : new int[] {1, 4, 5, 8, 9, 12, 13}) seen[slot[at]] = true;
for (boolean s : seen) assertTrue("seven distinct opponents", s);
Game.press(Game.FIRE);
assertEquals(37, Game.frame());
Game.press(Game.FIRE);
// 2000 less an entry of 500 gives 1500, and one won round then adds 310 for 1810.
assertEquals("the entry is paid", 1500, points());
play(KEY_1);
Game.press(Game.FIRE);
assertEquals(1, cards()[0]);
assertEquals(1810, points());
assertEquals(26, Game.frame());
assertEquals("back on the tournament", 2, (int) Game.<Integer>menu("focusIndex"));
}

@Test
public void stages4ALostRoundSendsTheTournamentBack() throws Exception
{
// Entering again after the loss leaves the points at 1810, so a tournament under way is not
// charged twice.
Game.press(Game.FIRE, Game.FIRE, Game.FIRE);
assertEquals("paid once", 1810, points());
play(KEY_3);
Game.press(Game.FIRE);
assertEquals(0, cards()[0]);
assertEquals(1810, points());
}

@Test
public void stages5ThreeRoundsWonOpenTheNextStage() throws Exception
{
for (int round = 1; round <= 3; round++)
 {
 // Each pass wins one round, so cards()[0] rises 1, 2, 3; the third win leads to frame 38 and
 // opens stage 3.
 Game.press(Game.FIRE, Game.FIRE, Game.FIRE);
 play(KEY_1);
 Game.press(Game.FIRE);
 assertEquals(round, cards()[0]);
 }
assertEquals(38, Game.frame());
assertEquals(3, (int) Game.<Integer>menu("lastOpenStage"));
Game.press(Game.FIRE);
assertEquals(25, Game.frame());
assertEquals("the new stage is chosen", 3, Game.<int[]>menu("frameState")[0]);
assertTrue("and blinks", Game.<Long>menu("deadline") > 0);
// RIGHT moves to a stage not yet open, and FIRE must leave frame 25 showing.
Game.press(Game.RIGHT, Game.FIRE);
assertEquals("a locked stage does not open", 25, Game.frame());

Game.between(new Runnable() { public void run() { try {
 // Both values are zeroed first so the asserts prove that loadRecord restored them: 3 rounds, and
 // 1810 - 500 + 930 = 2240 points.
 Game.set(MenuRenderer.class, "points", 0); Game.<int[]>menu("tournamentRounds")[0] = 0;
 Game.call("loadRecord");
 } catch (Exception e) { throw new RuntimeException(e); } } });
assertEquals("saved", 3, cards()[0]);
assertEquals(1810 - 500 + 3 * 310, points());
}

@Test
public void stages6EntryThresholdsAndTheLastStage() throws Exception
{
Game.between(new Runnable() { public void run() { try {
 int[] cards = Game.menu("tournamentRounds");
 Game.set(MenuRenderer.class, "nextFrame", 26);
 Game.set(MenuRenderer.class, "currentStage", 9);
 Game.set(MenuRenderer.class, "points", 20000);
 // The same applyInput call is repeated, each time with a different stage, points and rounds; only
 // the last opens frame 35.
 Game.call("applyInput", 26, 32, 0, 0);
 assertEquals("rating too low", 26, (int) Game.<Integer>menu("nextFrame"));
 Game.set(MenuRenderer.class, "currentStage", 0);
 Game.call("applyInput", 26, 32, 0, 0);
 // Stage 0 already has 3 rounds from stages5, so even 20000 points leave frame 26.
 assertEquals("a won tournament never opens again", 26, (int) Game.<Integer>menu("nextFrame"));
 cards[1] = 2;
 Game.set(MenuRenderer.class, "currentStage", 1);
 Game.set(MenuRenderer.class, "points", 0);
 Game.call("applyInput", 26, 32, 0, 0);
 assertEquals("under way it opens whatever the points", 35, (int) Game.<Integer>menu("nextFrame"));
 Game.set(MenuRenderer.class, "nextFrame", 25);
 // With nine of the ten stages at 3, onEvent keeps frame 25; only the tenth at 3 moves it to 39.
 for (int i = 0; i < 9; i++) cards[i] = 3;
 Game.call("onEvent", 38, 3);
 assertEquals(25, (int) Game.<Integer>menu("nextFrame"));
 cards[9] = 3;
 Game.call("onEvent", 38, 3);
 assertEquals("all stages won", 39, (int) Game.<Integer>menu("nextFrame"));
 } catch (Exception e) { throw new RuntimeException(e); } } });
}
}
