class GameScreen
{
public static int redrawFlag;
}
