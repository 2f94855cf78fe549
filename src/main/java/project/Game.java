/*
 * Registers three scenes on the canvas in slots 0, 1 and 2, and reports canvas mode 3.
 */
package project;

public class Game extends unnamed.GameMidlet {
	public final void initGame() { gameCanvas.setScene( new unnamed.SplashScreen(), (byte)0 ); gameCanvas.setScene( new unnamed.MenuScreen(), (byte)1 ); gameCanvas.setScene( new unnamed.GameScene(), (byte)2 ); }
	public final int getCanvasMode() { return 3; }
}
