import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
class GameCanvas extends Canvas
{
public static boolean paused;
public static GameScreen currentScreen;
public GameCanvas(FIFAStreet2 m) {}
public void startGame() {}
public void showNotify() {}
protected void paint(Graphics g) {}
}
