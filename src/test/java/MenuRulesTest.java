/*
 * Calls MenuRenderer's static helpers directly, by reflection or in plain calls, and checks their
 * results. The game thread is held paused for the whole class, so nothing changes the menu data or
 * the shared buffers during a test. text reads a length-prefixed string: a little-endian 16-bit
 * length at the offset, with the bytes following from offset + 2. formatted runs formatNumber,
 * checks the 0 written after the output, and returns the bytes written from pos.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the start rests on: the menu file's lookups, text wrapping and fitting, number formatting.
public class MenuRulesTest
{
@BeforeClass
public static void start() throws Exception
{
Game.start();
// The 150 ms sleep lets any tick in progress finish. Nothing in this class sets paused back to
// false.
GameCanvas.paused = true;
Thread.sleep(150);
}

static String text(int offset) throws Exception
{
byte[] menu = MenuRenderer.menuData;
return new String(menu, offset + 2, ByteReader.readShort(menu, offset), "ISO-8859-1");
}

static String formatted(int value, int pos, int digits, boolean pad, boolean sign) throws Exception
{
int end = (Integer) Game.call("formatNumber", value, pos, digits, pad, sign);
assertEquals(0, MenuRenderer.textBytes[end]);
return new String(MenuRenderer.textBytes, pos, end - pos, "ISO-8859-1");
}

@Test
public void menuFileLookups() throws Exception
{
// List 9 has five texts at indexes 0..4, so index 5 gives -1; firstValue returns 5 for it.
assertEquals("SPEED", text((Integer) Game.call("lookupValue", 9, 0)));
assertEquals("TRICKS", text((Integer) Game.call("lookupValue", 9, 4)));
assertEquals("past the list's count", -1, (int) (Integer) Game.call("lookupValue", 9, 5));
assertEquals(5, (int) (Integer) Game.call("firstValue", 9));
assertEquals("SELECT", text((Integer) Game.call("lookupOffset", 49, 0)));
assertEquals("a table that is not in the file", -1, (int) (Integer) Game.call("findEntry", 3));
// Table 2 begins with the frame count, 43, so frames run 0..42 and frame 43 gives -1.
int frames = (Integer) Game.call("readInt", (Integer) Game.call("findEntry", 2));
assertEquals(43, frames);
assertEquals(-1, (int) (Integer) Game.call("lookupOffset", 43, 2));
}

@Test
public void wrappedLinesFitTheWidthAndBreakAtSpacesAndNewlines() throws Exception
{
byte[] saved = MenuRenderer.menuData;
byte[] t = "AAAA BBBB CCCC\nDD".getBytes("ISO-8859-1");
// A one-text menu file: the length's low byte at 0, its high byte 0, and the text from 2. The real
// file is put back in finally.
byte[] menu = new byte[t.length + 2];
menu[0] = (byte) t.length;
System.arraycopy(t, 0, menu, 2, t.length);
MenuRenderer.menuData = menu;
try
 {
 // small font: 5 pixels a letter and 1 between: "AAAA BBBB" is 53 wide
 Game.call("wrapLines", 0, 0, 60);
 // Each line entry in frameState holds the line's length in its low 16 bits: "AAAA BBBB " is 10,
 // "CCCC\n" is 5 with 65536 marking the newline, and "DD" is 2.
 int[] lines = Game.menu("frameState");
 assertEquals(3, (int) Game.<Integer>menu("lineCount"));
 assertEquals("AAAA BBBB and its space", 10, lines[2] & 0xFFFF);
 assertEquals("CCCC and the newline, marked", 5 | 65536, lines[3]);
 assertEquals(2, lines[4]);
 // no space fits: the word is cut where it still fits
 Game.call("wrapLines", 0, 0, 20);
 // At width 20, three 5-pixel letters with 1 between take 17 and a fourth would take 23, so the
 // line is cut after 3.
 assertEquals(3, lines[2]);
 // the large font draws lower case: the text is folded for the font it is wrapped with
 Game.call("wrapLines", 2, 0, 200);
 // Wrapping with font 2 lowers the letters in place in the menu bytes.
 assertEquals('a', menu[2]);
 }
finally
 {
 MenuRenderer.menuData = saved;
 }
}

@Test
public void phoneFontTextsSplitAtBarsAndWrapAtTheWidth() throws Exception
{
Font font = MenuRenderer.font;
String[] lines = new String[10];
// '|' forces a line break. The 40 digits split into four lines, none wider than ten digits, and
// they join back into the whole text.
assertEquals(2, MenuRenderer.wrapText("ab|cd", 200, lines, font));
assertEquals("cd", lines[1]);
String longText = "0123456789012345678901234567890123456789";
int n = MenuRenderer.wrapText(longText, font.stringWidth("0123456789") + 1, lines, font);
assertEquals(4, n);
for (int i = 0; i < n; i++) assertTrue(font.stringWidth(lines[i]) <= font.stringWidth("0123456789"));
assertEquals(longText, lines[0] + lines[1] + lines[2] + lines[3]);
// For example, with a 15-pixel font, 300 / 15 - 1 = 19 lines.
assertEquals("one line of the height is held back", 300 / font.getHeight() - 1, MenuRenderer.linesFitting(300, font));
}

@Test
public void measuringCountsSpacingBetweenLettersAndAccentsAsTheirLetter() throws Exception
{
byte[] t = {'A', 'B', (byte) 0xC9, 1};
// In the small font, A is 5 and AB is 5 + 1 + 5 = 11; 0xC9 measures as its base letter and byte 1
// as glyph 0, 2 wide.
assertEquals(5, MenuRenderer.measureText(0, t, 0, 1));
assertEquals(11, MenuRenderer.measureText(0, t, 0, 2));
assertEquals("an accented letter as its base letter", 5, MenuRenderer.measureText(0, t, 2, 1));
assertEquals("a missing glyph as glyph 0 (the space)", 2, MenuRenderer.measureText(0, t, 3, 1));
assertEquals("the large font has no spacing", 16, MenuRenderer.measureText(2, t, 0, 2));
}

@Test
public void integerSquareRootRoundsDown()
{
// Rounds down: 3 gives 1.
assertEquals(1, ResourceUtil.isqrt(3));
assertEquals(3, ResourceUtil.isqrt(9));
}

@Test
public void numbersAreFormattedWithSignPaddingAndLeadingZeros() throws Exception
{
// With 4 digits, 42 loses its leading zeros when the last flag is false and keeps them as 0042
// when it is true; pad writes 7 at position 3 followed by a space.
assertEquals("0", formatted(0, 0, 0, false, false));
assertEquals("1234", formatted(1234, 0, 0, false, false));
assertEquals("-56", formatted(-56, 0, 0, false, false));
assertEquals("leading zeros dropped", "42", formatted(42, 0, 4, false, false));
assertEquals("leading zeros kept", "0042", formatted(42, 0, 4, false, true));
assertEquals("7 ", formatted(7, 3, 0, true, false));
}
}
