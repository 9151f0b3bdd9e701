/*
 * Drives the career menus through the running game with key presses and reads MenuRenderer's
 * fields by reflection after each step. The tests run in name order and share one game, so career2
 * and career3 start from what career1 leaves: a made team, a stored player and 250 points.
 * Training then spends 200 of those points, and the shop test sets its own points between ticks.
 * The helpers read the points, the frame's state array, the screen list and the squad. category
 * loads a player record through loadPlayer and returns entry 1, where 0 marks a keeper.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The career: the player and the team made, training, the shop. Each test goes on from the last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest
{
/**
 * Game.start returns at once after its first call, so this class shares the game with any other
 * test class run in the same JVM.
 */
@BeforeClass
public static void start() throws Exception
{
Game.start();
}

static int points() throws Exception
{
return Game.menu("points");
}

static int[] shown() throws Exception
{
return Game.menu("frameState");
}

static int[] list() throws Exception
{
return MenuRenderer.screenData;
}

static int category(int id) throws Exception
{
Game.call("loadPlayer", id);
return Game.<int[]>menu("playerRecord")[1];
}

static int[][] team() throws Exception
{
return Game.menu("squad");
}

@Test
public void career1PlayerAndTeamAreMadeAndKept() throws Exception
{
// With no team made yet, the main menu's career path opens player creation (frame 21) with the
// starting 2000 points.
Game.press(Game.FIRE, Game.DOWN, Game.FIRE);
assertEquals("no team yet: the player first", 21, Game.frame());
assertEquals(2000, points());
// playerName[0] holds the letter count and the letters start at index 2, as the String built below
// reads them; LEFT on a single letter cannot remove it.
Game.press(Game.LEFT);
assertEquals("at least one letter", 1, MenuRenderer.playerName[0]);
Game.press(Game.DOWN);
assertEquals("A wraps to Z", 'Z', MenuRenderer.playerName[2]);
// UP turns Z back to A, RIGHT adds a second letter that UP raises to B, and RIGHT adds a third
// that two UPs raise to C.
Game.press(Game.UP, Game.RIGHT, Game.UP, Game.RIGHT, Game.UP, Game.UP);
assertEquals("ABC", new String(MenuRenderer.playerName, 2, MenuRenderer.playerName[0], "ISO-8859-1"));
// Six RIGHTs from three letters would make nine, but the count stops at eight; five LEFTs then
// take it back to three.
for (int i = 0; i < 6; i++) Game.press(Game.RIGHT);
assertEquals("at most eight letters", 8, MenuRenderer.playerName[0]);
for (int i = 0; i < 5; i++) Game.press(Game.LEFT);
assertEquals(3, MenuRenderer.playerName[0]);

Game.press(Game.FIRE);
assertEquals(22, Game.frame());
// Seventeen RIGHTs on the first attribute; the expected spend adds up the prices of the steps
// taken, which rise by 50 every five steps.
for (int i = 0; i < 17; i++) Game.press(Game.RIGHT);
assertEquals("the raise past the points is refused", 34, shown()[1]);
assertEquals("5 x 50 + 5 x 100 + 5 x 150 + 2 x 200", 1900, (int) Game.<Integer>menu("pointsSpent"));
// One LEFT lowers the value by 2 and gives back 200, the price of the top band reached.
Game.press(Game.LEFT);
assertEquals(32, shown()[1]);
assertEquals("refunded at the price of its band", 1700, (int) Game.<Integer>menu("pointsSpent"));
// The second attribute cannot be lowered below its stored 0; RIGHT then raises it to 2 for 50
// points, so 1700 becomes 1750.
Game.press(Game.DOWN, Game.LEFT);
assertEquals("never below the value stored", 0, shown()[2]);
Game.press(Game.RIGHT, Game.FIRE);
assertEquals(23, Game.frame());
assertEquals(32, team()[7][3]);
assertEquals(2, team()[7][4]);
assertEquals("the average of the five", 6, team()[7][2]);
assertEquals(1750, (int) Game.<Integer>menu("pointsSpent"));

// Style 2 is chosen and the team picker (frame 24) lists the seven picked player ids at indexes
// 1..7.
Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
assertEquals(2, (int) Game.<Integer>menu("playerStyle"));
assertEquals(24, Game.frame());
int[] kinds = new int[4];
for (int i = 1; i <= 7; i++) kinds[category(list()[i])]++;
assertArrayEquals("one keeper, two of each other kind", new int[] {1, 2, 2, 2}, kinds);
int keeper = list()[1];
// RIGHT on the keeper's place swaps in a different keeper, and places after it never take one.
Game.press(Game.RIGHT);
assertNotEquals(keeper, list()[1]);
assertEquals("the keeper's place takes a keeper", 0, category(list()[1]));
Game.press(Game.DOWN, Game.RIGHT, Game.RIGHT, Game.LEFT);
assertNotEquals(0, category(list()[2]));
for (int i = 1; i <= 7; i++) for (int j = 1; j < i; j++) assertNotEquals("no player twice", list()[j], list()[i]);
// FIRE asks to confirm, and LEFT then FIRE answers no, so the team is not made and frame 24 stays.
Game.press(Game.FIRE, Game.LEFT, Game.FIRE);
assertEquals("no: the team is not made", 24, Game.frame());
assertEquals(0, (int) Game.<Integer>menu("teamCreated"));
int[] seven = java.util.Arrays.copyOfRange(list(), 1, 8);
// Confirming charges the 1750 spent, leaving 250 of 2000, and squad rows 0..6 take the seven ids
// in order.
Game.press(Game.FIRE, Game.FIRE);
assertEquals(25, Game.frame());
assertEquals(1, (int) Game.<Integer>menu("teamCreated"));
assertEquals("charged what was spent", 250, points());
for (int i = 0; i < 7; i++) assertEquals(seven[i], team()[i][0]);

// The flags, the points and one squad entry are cleared between ticks and then read back by
// loadRecord, so they must already have been saved when the team was made.
Game.between(new Runnable() { public void run() { try {
 Game.set(MenuRenderer.class, "teamCreated", 0); Game.set(MenuRenderer.class, "points", 0); team()[3][0] = 0;
 Game.call("loadRecord");
 } catch (Exception e) { throw new RuntimeException(e); } } });
assertEquals(250, points());
assertEquals(seven[3], team()[3][0]);
// With a team, the second item of frame 8 goes to frame 25 instead of player creation.
Game.open(8);
Game.press(Game.DOWN, Game.FIRE);
assertEquals("with a team the career goes to the stages", 25, Game.frame());
}

@Test
public void career2TrainingIsChargedOnlyWhenConfirmed() throws Exception
{
// The second item of frame 28 opens training (frame 29), which shows the stored 32.
Game.open(28);
Game.press(Game.DOWN, Game.FIRE);
assertEquals(29, Game.frame());
assertEquals(32, shown()[1]);
// After RIGHT, FIRE, LEFT, FIRE no cost prompt is up (index 15 stays 0), and RIGHT_SOFT leaves
// without changing the stored value or the points.
Game.press(Game.RIGHT, Game.FIRE, Game.LEFT, Game.FIRE);
assertEquals("refused: still editing", 0, shown()[15]);
Game.press(Game.RIGHT_SOFT);
assertEquals(28, Game.frame());
assertEquals(32, team()[7][3]);
assertEquals(250, points());
// A raise followed by FIRE brings up the cost prompt; FIRE confirms it, storing 34 and charging
// 200, so 250 becomes 50.
Game.press(Game.DOWN, Game.FIRE, Game.RIGHT, Game.FIRE);
assertEquals("asks to confirm the cost", 1, shown()[15]);
Game.press(Game.FIRE);
assertEquals(28, Game.frame());
assertEquals(34, team()[7][3]);
assertEquals(50, points());
}

@Test
public void career3TheShopSellsWhatCanBeAffordedAndPlacesIt() throws Exception
{
// The third item of frame 28 opens the shop (frame 31); list()[3] counts the players on sale.
Game.open(28);
Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
assertEquals(31, Game.frame());
assertEquals(5, list()[3]);
// With 50 points, buying shows message 2 in list()[1], and the next key clears it.
Game.press(Game.FIRE);
assertEquals("not enough points: the message", 2, list()[1]);
Game.press(Game.DOWN);
assertEquals("until the next key", 0, list()[1]);
// The points are raised between ticks so that the purchase below can be afforded.
Game.between(new Runnable() { public void run() { try { Game.set(MenuRenderer.class, "points", 2000); } catch (Exception e) { throw new RuntimeException(e); } } });
Game.press(Game.DOWN);
assertEquals(1, list()[0]);
// The test reads entry 1's id from index 11 and its price from index 21, after DOWN has set
// list()[0] to 1.
int id = list()[11];
int price = list()[21];
assertNotEquals(0, category(id));
// FIRE asks yes or no, and yes moves to the placing frame 32 with place 1 at index 40; UP from 1
// wraps round to 6.
Game.press(Game.FIRE);
assertEquals("asks yes or no", 1, list()[1]);
Game.press(Game.FIRE);
assertEquals(32, Game.frame());
assertEquals(1, list()[40]);
Game.press(Game.UP);
assertEquals("places 1..6 wrap", 6, list()[40]);
// Placing puts the bought id in squad row 6 and charges its price, and FIRE then leads back to
// frame 28.
Game.press(Game.FIRE, Game.FIRE);
assertEquals(30, Game.frame());
assertEquals(id, team()[6][0]);
assertEquals(2000 - price, points());
Game.press(Game.FIRE);
assertEquals(28, Game.frame());
// In the shop again, the sold entry's price reads -1, only four remain on sale, and trying to buy
// it shows no message.
Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
assertEquals("sold", -1, list()[21]);
assertEquals(4, list()[3]);
Game.press(Game.DOWN, Game.FIRE);
assertEquals("a sold player cannot be bought", 0, list()[1]);
}
}
