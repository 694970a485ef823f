package engine;

import javax.microedition.lcdui.Display;

import unnamed.DesignEditor;
import unnamed.ImageScaler;
import unnamed.IntroScreen;
import unnamed.MainEngine;
import unnamed.MenuScreen;

/**
 * What every screen reaches: the running MIDlet and its display, the shared font, the three
 * screens, and the user's details for the gallery. MainEngine.startApp fills it.
 */
public final class Engine {

	public static MainEngine instance;
	public static MainEngine app;
	public static Display display;
	public static GameFont font;
	public static IntroScreen introScreen;
	public static MenuScreen menuScreen;
	public static DesignEditor designEditor;
	/**
	 * Set only while images are being scaled, then dropped to free memory.
	 */
	public static ImageScaler scaler;
	public static String userName = "";
	public static String userEmail = "";
	public static String deviceId = "";
}
