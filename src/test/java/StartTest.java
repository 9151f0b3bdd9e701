import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
@BeforeClass
public static void start() throws Exception
{
Game.start();
}

@Test
public void theAdvertHandsBackAndTheMainMenuMovesItsFocus() throws Exception
{
assertTrue(Game.shown());
assertEquals(0, Game.frame());
assertEquals(4, (int) Game.<Integer>menu("count"));
assertTrue("music started at the main menu", FIFAStreet2.paused);
Game.press(Game.DOWN);
assertEquals(1, (int) Game.<Integer>menu("focusIndex"));
Game.press(Game.UP, Game.UP);
assertEquals("the main menu's focus wraps", 3, (int) Game.<Integer>menu("focusIndex"));
Game.press(Game.DOWN);
assertEquals(0, (int) Game.<Integer>menu("focusIndex"));
}
}
