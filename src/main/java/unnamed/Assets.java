package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The images that the screens share. Each screen fills its own in load() and drops them in
 * unload().
 */
public final class Assets {

	public static Image splash;
	public static Image soundPrompt;
	public static Image titleScreen;
	public static Image menuBackground;
	public static Image buttonSelected;
	public static Image button;

	public static Image colorPanelImage;
	public static Image colorPanelBack;
	public static Image designPanelImage;
	public static Image shapePanelImage;
	public static Image gridImage;
	public static Image handCursor;
	public static Image handShadow;
	/**
	 * Bulb images by colour, 0 gray to 10 purple: unlit, lit, and unlit at 2 by 2 px.
	 */
	public static Image[] bulbsOff;
	public static Image[] bulbsOn;
	public static Image[] bulbsOffSmall;
	/**
	 * Tab buttons: [0] the active look, [1] the inactive one.
	 */
	public static Image[] colorTabs;
	public static Image[] designTabs;
	public static Image[] shapeTabs;
	public static Image topTab0;
	public static Image topTab1;
	public static Image latestTab0;
	public static Image latestTab1;
	public static Image myDesignTab0;
	public static Image myDesignTab1;
	public static Image menuItemBack;
	public static Image menuItemSel;
	public static Image savedItemBack;
	public static Image arrowDown;
	public static Image arrowRight;
	public static Image dot;
	public static Image starEmpty;
	public static Image starFull;
	public static Image titleImage;
}
