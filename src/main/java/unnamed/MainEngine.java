package unnamed;

import engine.Engine;
import engine.GameFont;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first start creates the screens and the canvas, and shows the menu in state 0,
 * the splash; a pause while the editor is on the display brings up the pause menu (state 4).
 */
public final class MainEngine extends MIDlet {

	/**
	 * The design being submitted: 1560 grid bytes in the layout of DesignEditor.gridToBytes.
	 */
	public static byte[] data;

	/**
	 * The submit form shown from the editor.
	 */
	public DesignScreen screen;
	/**
	 * The submit form shown from the menu.
	 */
	public DesignScreen scoreScreen;
	/**
	 * The canvas every screen is drawn on; forms return to it.
	 */
	public Navigator canvas;

	protected void startApp() {
		if (canvas == null) {
			Engine.instance = this;
			Engine.app = this;
			Engine.display = Display.getDisplay(this);
			Engine.font = new GameFont();
			Engine.introScreen = new IntroScreen();
			Engine.menuScreen = new MenuScreen();
			Engine.designEditor = new DesignEditor();
			Assets.splash = ImageLoader.load("/splash.png");
			Assets.soundPrompt = ImageLoader.load("/sound.png");
			Assets.titleScreen = ImageLoader.load("/title.png");
			Navigator.show(Engine.menuScreen, false, true, false);
			canvas = new Navigator();
		}
		canvas.paused = false;
		Engine.display.setCurrent(canvas);
	}

	protected void pauseApp() {
		synchronized (canvas) {
			canvas.paused = true;
			if (Navigator.current == Engine.designEditor) {
				Engine.menuScreen.state = 4;
				Engine.menuScreen.selected = 0;
				Navigator.show(Engine.menuScreen, false, true, false);
			}
		}
	}

	protected void destroyApp(boolean unconditional) {
		canvas.stopLoop();
	}
}
