package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The phone's canvas. It holds the current screen and runs the frame loop: each frame it draws the
 * current screen's renderFrame(), and it hands the screen the key presses and releases.
 */
public final class Navigator extends Canvas implements Runnable {

	private static final int FRAME_MILLIS = 50;

	static Renderable current;
	private static BaseScreen next;
	private static boolean nextReload;
	private static boolean nextStart;
	private static boolean nextStopCurrent;
	private static int framesShown;

	private Image frame;
	private volatile boolean running = true;
	volatile boolean paused;

	public Navigator() {
		setFullScreenMode(true);
		new Thread(this).start();
	}

	/**
	 * Makes screen the current one from the next frame on, so that the last frame drawn stays on
	 * the display while screen loads. reload unloads screen first; start loads it if it is not
	 * loaded; stopCurrent unloads the screen that is left.
	 */
	public static void show(BaseScreen screen, boolean reload, boolean start, boolean stopCurrent) {
		next = screen;
		nextReload = reload;
		nextStart = start;
		nextStopCurrent = stopCurrent;
	}

	/**
	 * True once the current screen has been on the display for a frame.
	 */
	public static boolean isReady() {
		return framesShown > 0;
	}

	private static void switchScreen() {
		BaseScreen screen = next;
		next = null;
		if (nextStopCurrent && current != null && current != screen) {
			((BaseScreen) current).stop();
		}
		if (nextReload && screen.isLoaded()) {
			screen.stop();
		}
		if (nextStart && !screen.isLoaded()) {
			screen.start();
		}
		current = screen;
		framesShown = 0;
	}

	public void run() {
		while (running) {
			long started = System.currentTimeMillis();
			if (!paused) {
				nextFrame();
			}
			repaint();
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - started);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Draws the next frame of the current screen, switching screens first when show() asked for it.
	 */
	synchronized Image nextFrame() {
		if (next != null) {
			switchScreen();
		}
		frame = current.renderFrame();
		framesShown++;
		return frame;
	}

	/**
	 * Ends the frame loop for good.
	 */
	void stopLoop() {
		running = false;
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (frame != null) {
			g.drawImage(frame, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		current.keyPressed(keyCode);
	}

	protected synchronized void keyReleased(int keyCode) {
		current.keyReleased(keyCode);
	}
}
