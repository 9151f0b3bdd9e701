import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Stand-in for the match engine, which is not in these files: a plain screen with the score.
// Key 1 scores for the home side and key 3 for the away side (MenuRenderer.matchStats[0] and [1],
// the other statistics stay 0), fire ends the match and a soft key pauses it.
class GameScreen
{
// the screen is drawn while this is above 0
public static int redrawFlag;

public GameScreen()
{
// A new screen is a new match, so every statistic starts from 0.
for (int i = 0; i < MenuRenderer.matchStats.length; i++) MenuRenderer.matchStats[i] = 0;
redrawFlag = 1;
}

public void update(int keyCode, int keyBits)
{
if (keyCode == Canvas.KEY_NUM1) MenuRenderer.matchStats[0]++;
if (keyCode == Canvas.KEY_NUM3) MenuRenderer.matchStats[1]++;
if ((keyBits & 0x10) != 0) ByteReader.changeState(4);
// 0x60 is either soft key. It is checked after fire, so if both come in one tick, the pause is the
// state that stays.
if ((keyBits & 0x60) != 0) ByteReader.changeState(7);
if (keyCode != 0) redrawFlag = 1;
}

public void paint(Graphics g)
{
// Each paint uses up one redraw. update sets the flag again on any key.
if (redrawFlag <= 0) return;
redrawFlag--;
g.setClip(0, 0, 240, 320);
g.setColor(0x206020);
g.fillRect(0, 0, 240, 320);
g.setColor(0xFFFFFF);
g.setFont(MenuRenderer.font);
g.drawString(StringTables.uiTexts[28] + "  " + MenuRenderer.matchStats[0] + " : " + MenuRenderer.matchStats[1] + "  " + StringTables.uiTexts[29], 120, 140, Graphics.HCENTER | Graphics.TOP);
g.drawString("1 / 3: " + StringTables.uiTexts[58], 120, 180, Graphics.HCENTER | Graphics.TOP);
}
}
