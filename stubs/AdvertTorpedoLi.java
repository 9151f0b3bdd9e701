import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
class AdvertTorpedoLi extends Canvas
{
static AdvertTorpedoLi Instance(ExtendTorpedoMidlet m) { return new AdvertTorpedoLi(); }
boolean isStartScreen() { return true; }
protected void paint(Graphics g) {}
}
