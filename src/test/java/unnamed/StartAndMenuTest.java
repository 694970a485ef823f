/*
 * Walks the menu screen through start-up, the main menu and the pause menu by reading its state
 * field. Each test starts a fresh phone, steps keys and frames by hand, and checks state,
 * selection, scroll, the music player and frame pixels. The states the tests reach are 0 during
 * the splash, 110 at the sound prompt, 1 after it and 2 on the main menu. They also reach 22 and
 * 26 for the instructions and about pages, 98 while the editor loads, and 4 on the pause menu.
 * openFromMainMenu and pauseAndResume wait until the menu screen is current again in the expected
 * state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engine.Engine;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartAndMenuTest {

	private MenuScreen menu;

	@Before
	public void startPhone() {
		Phone.start();
		menu = Engine.menuScreen;
	}

	/**
	 * Fires the main menu entry at that position. The intro screen shows in between, so the wait
	 * is on the menu being current again in the given state.
	 */
	private void openFromMainMenu(int entry, int state) {
		Phone.toMainMenu();
		Phone.press(Phone.DOWN, entry);
		Phone.press(Phone.FIRE);
		Phone.stepUntil(() -> Navigator.current == menu && menu.state == state);
	}

	/**
	 * A white pixel in column 68 marks the page position: y 128 on the first page, y 37 on the
	 * last.
	 */
	private static boolean pageMarkerAt(int y) {
		return Phone.pixel(68, y) == 0xFFFFFF;
	}

	@Test
	public void startUpGoesFromTheSplashThroughTheSoundPromptAndTitleToTheMainMenu() {
		// Five frames into the splash the loading bar is partly drawn, red at its left end and
		// still white near the right.
		Phone.step(5);
		assertEquals(0, menu.state);
		// The loading bar fills its outline from the left.
		assertEquals(0xFF0000, Phone.pixel(12, 144));
		assertEquals(0xFFFFFF, Phone.pixel(110, 144));
		Phone.stepUntil(() -> menu.state == 110);
		// The right soft key answers NO, giving state 1 with the music not started.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, menu.state);
		assertNotEquals(Player.STARTED, menu.music.getState());
		Phone.press(Phone.FIRE);
		Phone.stepUntil(() -> Navigator.current == menu && menu.state == 2);
	}

	@Test
	public void yesOnTheSoundPromptStartsTheMusic() {
		Phone.stepUntil(() -> menu.state == 110);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, menu.state);
		assertEquals(Player.STARTED, menu.music.getState());
	}

	@Test
	public void theMainMenuSelectionStopsAtTheTopAndWrapsAtTheBottom() {
		Phone.toMainMenu();
		// There are six entries, 0 to 5; UP at 0 stays at 0, and DOWN past 5 wraps to 0.
		Phone.press(Phone.UP);
		assertEquals(0, menu.selected);
		Phone.press(Phone.DOWN, 5);
		assertEquals(5, menu.selected);
		Phone.press(Phone.DOWN);
		assertEquals(0, menu.selected);
	}

	@Test
	public void aStateChangeWaitsUntilTheIntroScreenHasBeenShown() {
		Phone.toMainMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// The state holds at 2 for the frame that shows the intro screen and changes to 22 on the
		// next frame. One frame later the menu is back and the intro screen is unloaded.
		assertEquals(2, menu.state);
		Phone.step(1);
		assertSame(Engine.introScreen, Navigator.current);
		assertEquals(2, menu.state);
		Phone.step(1);
		assertEquals(22, menu.state);
		Phone.step(1);
		assertSame(menu, Navigator.current);
		assertFalse(Engine.introScreen.isLoaded());
	}

	@Test
	public void instructionsTurnTheirNinePagesWithinBoundsAndPoundGoesBack() {
		// The instructions have nine pages, scroll 1 to 9; UP on page 1 and twelve DOWNs both stop
		// at the ends.
		openFromMainMenu(1, 22);
		assertEquals(1, menu.scroll);
		assertTrue(pageMarkerAt(128));
		assertFalse(pageMarkerAt(37));
		Phone.press(Phone.UP);
		Phone.step(1);
		assertEquals(1, menu.scroll);
		Phone.press(Phone.DOWN, 12);
		Phone.step(1);
		assertEquals(9, menu.scroll);
		assertTrue(pageMarkerAt(37));
		assertFalse(pageMarkerAt(128));
		Phone.press(Phone.POUND);
		Phone.stepUntil(() -> Navigator.current == menu && menu.state == 2);
	}

	@Test
	public void aboutHasTwoPagesAndFireGoesBack() {
		// About is entry 4 and stops at page 2 after three DOWNs.
		openFromMainMenu(4, 26);
		Phone.press(Phone.DOWN, 3);
		Phone.step(1);
		assertEquals(2, menu.scroll);
		assertTrue(pageMarkerAt(37));
		Phone.press(Phone.FIRE);
		Phone.stepUntil(() -> Navigator.current == menu && menu.state == 2);
	}

	@Test
	public void exitFromTheMainMenuEndsTheMidlet() {
		Phone.toMainMenu();
		Phone.press(Phone.DOWN, 5);
		Phone.press(Phone.FIRE);
		// Entry 5 ends the MIDlet at once, so the bridge no longer reports it as current.
		assertFalse(Phone.midletRunning());
	}

	@Test
	public void newDesignStopsTheMusicShowsLoadingThenAnEmptyEditor() {
		Phone.stepUntil(() -> menu.state == 110);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE);
		Phone.stepUntil(() -> Navigator.current == menu && menu.state == 2);
		Phone.press(Phone.FIRE);
		// 300 is Player.PREFETCHED, the state a started player returns to when stopped.
		assertEquals(300, menu.music.getState());
		Phone.stepUntil(() -> Navigator.current == menu && menu.state == 98);
		// "loading..." in white on black.
		assertEquals(0, Phone.pixel(5, 5));
		boolean text = false;
		for (int x = 40; x < 90; x++) {
			text |= Phone.pixel(x, 80) == 0xFFFFFF;
		}
		assertTrue(text);
		Phone.step(1);
		assertSame(Engine.designEditor, Navigator.current);
		assertTrue(Engine.designEditor.isLoaded());
		// Checks the empty editor's background at mid-screen and that every grid cell is 0.
		assertEquals(0x101820, Phone.pixel(64, 100));
		for (int[] column : (int[][]) Phone.field(Engine.designEditor, "pixelGrid")) {
			for (int cell : column) {
				assertEquals(0, cell);
			}
		}
	}

	private void pauseAndResume() throws Exception {
		// Calls pauseApp and then startApp, as the phone would. hold() again keeps the frames with
		// the test, and the resumed MIDlet waits on the pause menu, state 4.
		MIDletAccess access = MIDletBridge.getMIDletAccess(Engine.app);
		access.pauseApp();
		access.startApp();
		Phone.hold();
		Phone.stepUntil(() -> Navigator.current == menu && menu.state == 4);
	}

	@Test
	public void pausedInTheEditorTheMidletResumesOnThePauseMenu() throws Exception {
		Phone.toMainMenu();
		Phone.toEditor();
		DesignEditor editor = Engine.designEditor;
		// The grid array itself, kept to check after resuming that it was not replaced.
		int[][] grid = (int[][]) Phone.field(editor, "pixelGrid");
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, 2);
		Phone.press(48);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(48);
		Phone.press(Phone.FIRE);
		pauseAndResume();
		// Not started again: the same editor, its design kept.
		assertSame(editor, Engine.designEditor);
		assertSame(grid, Phone.field(editor, "pixelGrid"));
		// Pause menu entries: 0 Continue, 1 New Game, 2 Main Menu, 3 Exit.
		assertEquals(0, menu.selected);
		// Continue
		Phone.press(Phone.FIRE);
		Phone.stepUntil(() -> Navigator.current == editor);
		// New Game: an empty canvas
		pauseAndResume();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.stepUntil(() -> Navigator.current == editor);
		assertEquals(0, ((int[][]) Phone.field(editor, "pixelGrid"))[1][1]);
		// Main Menu, its selection back at the top
		pauseAndResume();
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		Phone.stepUntil(() -> Navigator.current == menu && menu.state == 2);
		assertEquals(0, menu.selected);
		// Exit
		Phone.toEditor();
		pauseAndResume();
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		assertFalse(Phone.midletRunning());
	}
}
