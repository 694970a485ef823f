package unnamed;

import engine.Engine;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet started by MicroEmulator's Headless launcher, as the phone starts it. The frame loop is
 * held, so that a test steps the frames itself and hands keys to the canvas between them.
 */
final class Phone {

	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int STAR = 42, POUND = 35;

	static Image frame;

	/**
	 * Starts the MIDlet anew with its storage in memory, as a new phone would.
	 */
	static void start() {
		start("memory");
	}

	static void start(String rms) {
		// A new start is a new VM on the phone: the editor's static list and the user begin empty.
		DesignEditor.designNames.removeAllElements();
		Engine.userName = "";
		Engine.userEmail = "";
		MainEngine old = Engine.app;
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "unnamed.MainEngine" });
		if (Engine.app == old || Engine.app.canvas == null) {
			throw new IllegalStateException("The MIDlet did not start");
		}
		hold();
	}

	/**
	 * Stops the frame loop from drawing; step() draws instead.
	 */
	static void hold() {
		synchronized (Engine.app.canvas) {
			Engine.app.canvas.paused = true;
		}
	}

	static void step(int frames) {
		for (int i = 0; i < frames; i++) {
			frame = Engine.app.canvas.nextFrame();
		}
	}

	/**
	 * Steps frames until the condition holds, failing after ten seconds. Each frame leaves a
	 * little time to the threads of downloads, forms and timers.
	 */
	static void stepUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition never held");
			}
			step(1);
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A tap: the key pressed and released, then one frame.
	 */
	static void press(int key) {
		Engine.app.canvas.keyPressed(key);
		Engine.app.canvas.keyReleased(key);
		step(1);
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/**
	 * Opens the editor's menu (left soft key) or tool menu (right soft key) and fires an entry,
	 * letting the selection bar settle after each move.
	 */
	static void choose(int menuKey, int entry) {
		if (!((Boolean) field(Engine.designEditor, menuKey == LEFT_SOFT ? "mainMenuOpen" : "toolMenuOpen")).booleanValue()) {
			press(menuKey);
		}
		for (int i = 0; i < 6; i++) {
			press(UP);
			step(5);
		}
		for (int i = 0; i < entry; i++) {
			press(DOWN);
			step(5);
		}
		press(FIRE);
	}

	/**
	 * NAME YOUR DESIGN in the editor's tool menu, then OK (true) or Back on the text entry.
	 */
	static void name(String name, boolean ok) {
		choose(RIGHT_SOFT, 0);
		InfoScreen entry = shown(InfoScreen.class);
		entry.setString(name);
		entry.commandAction((Command) field(entry, ok ? "ok" : "back"), entry);
		shown(Navigator.class);
	}

	/**
	 * Opens the colour tab of the editor's panel, picks a colour, lit or not, and closes the panel.
	 */
	static void pickColour(int colour, boolean lit) {
		press(48);
		press(49);
		press(LEFT, 10);
		press(RIGHT, colour);
		if (lit) {
			press(DOWN);
		}
		step(1);
		press(48);
	}

	/**
	 * From the start to the main menu: splash, sound prompt answered NO, title, fire.
	 */
	static void toMainMenu() {
		stepUntil(() -> Engine.menuScreen.state == 110);
		press(RIGHT_SOFT);
		press(FIRE);
		stepUntil(() -> Navigator.current == Engine.menuScreen && Engine.menuScreen.state == 2);
	}

	/**
	 * From the main menu to the editor on an empty canvas.
	 */
	static void toEditor() {
		Engine.menuScreen.selected = 0;
		press(FIRE);
		stepUntil(() -> Navigator.current == Engine.designEditor);
		step(1);
	}

	/**
	 * Waits until the display shows a screen of that class; MicroEmulator changes it in its own
	 * thread.
	 */
	static <T> T shown(Class<T> screen) {
		for (int i = 0; i < 500; i++) {
			Object current = Engine.display.getCurrent();
			if (screen.isInstance(current)) {
				return screen.cast(current);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError(screen.getSimpleName() + " never shown");
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		frame.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * A private field of the first commit's screens, read for the test.
	 */
	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static boolean midletRunning() {
		return MIDletBridge.getCurrentMIDlet() == Engine.app;
	}
}
