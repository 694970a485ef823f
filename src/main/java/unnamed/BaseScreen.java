package unnamed;

import engine.Engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Shared base for screens. A state change takes two steps: goTo() records nextState and sets
 * switchPending, then the next renderFrame() hands over to IntroScreen, which applies it.
 */
public abstract class BaseScreen implements Renderable {

	public String[] letters = {"A", "B", "C", "D", "E"};
	public int[] scores = new int[5];

	private boolean loaded      = false;
	private boolean ready       = false;

	public int state;
	public boolean switchPending;
	public int nextState;
	public int phase;
	public int selected;
	public int tick;
	public int frame;
	public Player music;
	public int scroll;
	public boolean returnPending;
	public int savedIndex;
	public int textOffset;
	public boolean selectPending;
	public int frameCounter;
	private boolean stopped;

	public final boolean isLoaded() {
		return loaded;
	}

	/**
	 * Loads this screen's resources and marks it as loaded.
	 */
	public final void start() {
		// load() runs before loaded is set, so isLoaded() stays false while resources load.
		load();
		loaded = true;
	}

	/**
	 * Releases this screen's resources and marks it as not loaded.
	 */
	public final void stop() {
		unload();
		loaded = false;
	}

	/**
	 * Render this screen to an off-screen Image. When a switch is pending the intro screen
	 * is shown first; the actual drawing is delegated to paint().
	 */
	public final Image renderFrame() {
		// A new 128x160 image is created on every frame.
		Image offscreen = Image.createImage(128, 160);
		Graphics gfx = offscreen.getGraphics();
		// paint() still runs on this frame after the intro screen is requested.
		if (switchPending) {
			Engine.introScreen.setPrevious(this);
			Navigator.show(Engine.introScreen, false, true, false);
		}
		paint(gfx);
		return offscreen;
	}

	/**
	 * Called when a key is pressed. Override in subclasses to handle input.
	 */
	public abstract void keyPressed(int keyCode);

	/**
	 * Called when a key is released. Override in subclasses to handle input.
	 */
	public abstract void keyReleased(int keyCode);

	public abstract void paint(Graphics g);

	public abstract void unload();

	public abstract void load();

	public final void resumeMusic() {
		try {
			if (music != null) {
				music.start();
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
		stopped = false;
	}

	public final void pauseMusic() {
		try {
			if (music != null) {
				music.stop();
			}
		} catch (MediaException e) {
			e.printStackTrace();
			// A player that cannot be stopped is not waited for.
			stopped = true;
			return;
		}
		// With no player, stopped is set at once. Otherwise it is set once getState() no longer
		// reports STARTED: a started Player returns to PREFETCHED on stop(), any other state is
		// left as it is.
		if (music == null) {
			stopped = true;
			return;
		}
		// Busy-wait until the player has left the STARTED state
		while (true) {
			if (music.getState() != Player.STARTED) {
				System.out.println("stop");
				stopped = true;
				return;
			}
			System.out.println(music.getState());
			System.out.println("not stop");
		}
	}

	public final boolean isStopped() {
		return stopped;
	}

	public final void drawPagedText(Graphics g, String[] lines, int x, int y,
	                                int linesPerPage, int lineHeight) {
		// Page size is fixed at six lines, 15 px apart from y 45. The 49 help lines give 8 full
		// pages plus one line, so 9 pages.
		int pages = (lines.length % 6 == 0)
				? lines.length / 6
				: lines.length / 6 + 1;

		if (scroll < 1) {
			scroll = 1;
		}
		if (scroll > pages) {
			scroll = pages;
		}

		// The row on the page is i - scroll*6 + 6, from 0 to 5.
		for (int i = scroll * 6 - 6; i < scroll * 6; i++) {
			if (lines[i] != null) {
				Engine.font.setStyle(2);
				Engine.font.drawString(g, lines[i], 64, 45 + (i - scroll * 6 + 6) * 15, 3);
			}
			// Pushing i past the page ends the loop at the last line. A short final page, such as
			// help page 9 with one line, never reads past the array.
			if (i == lines.length - 1) {
				i = 100;
			}
		}

		// A single page draws neither glyph, and middle pages of longer text draw neither.
		if (scroll == 1 && pages != 1) {
			GlyphRenderer.drawString(g, "{", 64, 128, 20, GlyphRenderer.glyphs);
		} else if (scroll == pages && pages != 1) {
			GlyphRenderer.drawString(g, "}", 64, 37, 20, GlyphRenderer.glyphs);
		}
	}

	/**
	 * Schedules a switch to the given state.
	 */
	public final void goTo(int targetState) {
		nextState = targetState;
		switchPending = true;
	}
}
