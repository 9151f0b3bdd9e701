import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Stand-in for the outside ad SDK, which cannot be had: one plain advert screen. Any key hands back
// to the game (startOriginApp), the right soft key ends the MIDlet (destroyOriginApp). Both are
// called from a thread of the stand-in's own, since setCurrent is queued to the display's thread.
class AdvertTorpedoLi extends Canvas
{
private static AdvertTorpedoLi instance;
private ExtendTorpedoMidlet midlet;

public static AdvertTorpedoLi Instance(ExtendTorpedoMidlet mid)
{
if (instance == null) instance = new AdvertTorpedoLi();
instance.midlet = mid;
return instance;
}

private AdvertTorpedoLi()
{
setFullScreenMode(true);
}

public boolean isStartScreen()
{
return true;
}

protected void paint(Graphics g)
{
g.setColor(0x303030);
g.fillRect(0, 0, getWidth(), getHeight());
g.setColor(0xFFFFFF);
g.drawString("Advertisement", getWidth() / 2, getHeight() / 2 - 20, Graphics.HCENTER | Graphics.TOP);
g.drawString("Press a key", getWidth() / 2, getHeight() / 2 + 4, Graphics.HCENTER | Graphics.TOP);
}

protected void keyPressed(final int keyCode)
{
new Thread(new Runnable()
 {
 public void run()
  {
  if (keyCode == -7)
   {
   midlet.destroyOriginApp();
   midlet.notifyDestroyed();
   }
  else midlet.startOriginApp();
  }
 }).start();
}
}
