/*
 * Drives the design editor on an emulated phone by pressing keys and stepping frames, then checks
 * the result through the editor's fields, read by name, and through the designs that DesignScreen
 * keeps in RMS. Before each test, openEditor starts the phone and walks from the main menu into
 * the editor. The helpers wrap the key paths for saving, naming, choosing a brush shape and
 * placing the cursor. Message boxes close only as frames pass, so the tests step frames, often
 * with stepUntil, before checking what a save or delete has done.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import engine.Engine;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class EditorTest {

	private DesignEditor editor;

	@Before
	public void openEditor() {
		Phone.start();
		Phone.toMainMenu();
		Phone.toEditor();
		editor = Engine.designEditor;
	}

	/**
	 * Reads a non-public int field of the editor by name; the cast expects Phone.field to return
	 * it boxed as an Integer.
	 */
	private int number(String name) {
		return ((Integer) Phone.field(editor, name)).intValue();
	}

	private boolean flag(String name) {
		return ((Boolean) Phone.field(editor, name)).booleanValue();
	}

	private int[][] grid() {
		return (int[][]) Phone.field(editor, "pixelGrid");
	}

	/**
	 * Two presses of key 0 (KEY_NUM0, code 48), used after a save and after the MY DESIGNS message
	 * to return to the plain editor.
	 */
	private void closeMenus() {
		Phone.press(48);
		Phone.press(48);
	}

	/**
	 * SAVE TO FOLDER, then the frames until the message box closes.
	 */
	private void save() {
		Phone.choose(Phone.RIGHT_SOFT, 2);
		Phone.stepUntil(() -> !editor.messageVisible);
		closeMenus();
	}

	private void saveAs(String name) {
		Phone.name(name, true);
		save();
	}

	/**
	 * Opens with key 0, then key 3 (code 51). Four LEFTs are relied on to reach the first shape,
	 * so that the next RIGHTs choose the shape with that number, as the painting test checks for 1
	 * to 4; one frame passes before key 0 closes the panel.
	 */
	private void pickShape(int shape) {
		Phone.press(48);
		Phone.press(51);
		Phone.press(Phone.LEFT, 4);
		Phone.press(Phone.RIGHT, shape);
		Phone.step(1);
		Phone.press(48);
	}

	/**
	 * Sixty LEFTs and sixty UPs are relied on to bring the cursor to column 0, row 0. In the
	 * zigzag the first test checks, DOWN from column 0 goes to column 1 in the same row and a
	 * second DOWN goes to column 0 one row lower. So 2*y presses reach row y in column 0, for
	 * example 20 presses for row 10, and x RIGHTs then reach column x.
	 */
	private void moveTo(int x, int y) {
		Phone.press(Phone.LEFT, 60);
		Phone.press(Phone.UP, 60);
		Phone.press(Phone.DOWN, 2 * y);
		Phone.press(Phone.RIGHT, x);
	}

	@Test
	public void theCursorMovesByTapAndByHoldInTheZigzagOfTheColumns() {
		Phone.press(Phone.RIGHT);
		assertEquals(1, number("cursorX"));
		// Down from an odd column goes to the even column left of it, one row lower.
		Phone.press(Phone.DOWN);
		assertEquals(0, number("cursorX"));
		assertEquals(1, number("cursorY"));
		// Down from an even column goes to the odd one right of it, in the same row.
		Phone.press(Phone.DOWN);
		assertEquals(1, number("cursorX"));
		assertEquals(1, number("cursorY"));
		// The key is held for 30 frames by sending the press and the release straight to the
		// canvas; the check on the next line needs the cursor to keep moving while the key is
		// down.
		Engine.app.canvas.keyPressed(Phone.RIGHT);
		Phone.step(30);
		Engine.app.canvas.keyReleased(Phone.RIGHT);
		Phone.step(1);
		assertTrue(number("cursorX") > 20);
		// The view follows the cursor past column 28, and the overview shows after the key.
		Phone.press(Phone.RIGHT, 10);
		assertTrue(flag("pulseActive"));
		Phone.step(20);
		assertTrue(number("gridX") < -30);
		Phone.step(100);
		assertFalse(flag("pulseActive"));
	}

	@Test
	public void firePaintsEachBrushShapeInTheBrushColourLitOrUnlitAndColourZeroClears() {
		moveTo(10, 10);
		Phone.pickColour(3, false);
		Phone.press(Phone.FIRE);
		assertEquals(3, grid()[10][10]);
		assertEquals(0, grid()[10][11]);
		Phone.pickColour(7, true);
		int[][][] shapes = {
				{ { 10, 9 }, { 10, 11 } },
				{ { 8, 10 }, { 12, 10 } },
				{ { 9, 10 }, { 11, 10 }, { 9, 9 }, { 11, 9 } },
				{ { 10, 9 }, { 10, 11 }, { 8, 10 }, { 12, 10 }, { 9, 10 }, { 11, 10 }, { 9, 9 }, { 11, 9 } } };
		// Shape 4's cells are the cells of shapes 1 to 3 together, so after the loop its list is
		// enough to check that colour 0 clears the whole brush.
		for (int shape = 1; shape <= 4; shape++) {
			pickShape(shape);
			Phone.press(Phone.FIRE);
			assertEquals(27, grid()[10][10]);
			for (int[] cell : shapes[shape - 1]) {
				assertEquals("shape " + shape, 27, grid()[cell[0]][cell[1]]);
			}
			// Odd columns reach down into the row below, even columns up into the row above.
			assertEquals("shape " + shape, 0, grid()[9][11]);
		}
		Phone.pickColour(0, true);
		Phone.press(Phone.FIRE);
		for (int[] cell : shapes[3]) {
			assertEquals(0, grid()[cell[0]][cell[1]]);
		}
		assertEquals(0, grid()[10][10]);
	}

	@Test
	public void thePanelOpensOnKeyZeroSwitchesTabsAndLoadsTheSixBackgrounds() {
		Phone.press(48);
		assertTrue(flag("paintMode"));
		// Thirty frames give the panel time to slide fully into view, at offset 0.
		Phone.step(30);
		assertEquals(0, number("panelOffsetY"));
		// Key 7 (code 55) selects tab 2 and key 1 (code 49) selects tab 0.
		Phone.press(55);
		assertEquals(2, number("activeTab"));
		Phone.press(49);
		assertEquals(0, number("activeTab"));
		// From the top row, up reaches the tab bar, where left and right switch tabs, wrapping.
		Phone.press(Phone.UP);
		Phone.press(Phone.LEFT);
		assertEquals(2, number("activeTab"));
		// From tab 2, two RIGHTs wrap through tab 0 to tab 1.
		Phone.press(Phone.RIGHT, 2);
		assertEquals(1, number("activeTab"));
		Phone.press(55);
		Phone.press(Phone.DOWN);
		int[] colours = { 0x101820, 0x203020, 0x302020, 0x202030, 0x303020, 0x302030 };
		// Each DOWN selects the next of the six backgrounds, read one frame later at pixel (20,
		// 130); five UPs then return to the first.
		for (int design = 1; design < 6; design++) {
			Phone.press(Phone.DOWN);
			Phone.step(1);
			assertEquals(colours[design], Phone.pixel(20, 130));
		}
		Phone.press(Phone.UP, 5);
		Phone.step(1);
		assertEquals(colours[0], Phone.pixel(20, 130));
		Phone.press(48);
		assertFalse(flag("paintMode"));
	}

	@Test
	public void nameYourDesignKeepsTheNameOnOkAndLeavesItOnBack() {
		Phone.name("Sky", true);
		assertEquals("Sky", editor.currentDesignName);
		Phone.name("Sea", false);
		assertEquals("Sky", editor.currentDesignName);
	}

	@Test
	public void saveToFolderStoresTheNamedDesignOnThePhone() {
		Phone.press(Phone.FIRE);
		Phone.pickColour(2, false);
		Phone.press(Phone.FIRE);
		Phone.name("Rose", true);
		Phone.choose(Phone.RIGHT_SOFT, 2);
		assertTrue(editor.messageVisible);
		// For ten frames of the message box the slot's rank is still 0, so the design is expected
		// in storage only after the box has closed.
		Phone.step(10);
		assertEquals(0, DesignScreen.readSavedSlots()[0]);
		Phone.stepUntil(() -> !editor.messageVisible);
		assertEquals(1, DesignScreen.readSavedSlots()[0]);
		assertEquals("Rose", DesignScreen.readDesignNames()[0]);
		assertEquals(2, DesignScreen.readDesignGrid(0)[0][0]);
	}

	@Test
	public void saveWithNoNameAsksForOne() {
		Phone.choose(Phone.RIGHT_SOFT, 2);
		assertTrue(flag("nameMissing"));
		Phone.stepUntil(() -> !editor.messageVisible);
		assertFalse(flag("nameMissing"));
		assertEquals(0, editor.countSaved());
	}

	@Test
	public void saveWithAUsedNameSaysSoAndOverwritesThatDesign() {
		// Moon goes into slot 0 and Star into slot 1. Saving again as Moon overwrites slot 0 with
		// colour 5, and the list, newest first, puts Moon before Star.
		saveAs("Moon");
		saveAs("Star");
		Phone.pickColour(5, false);
		Phone.press(Phone.FIRE);
		Phone.name("Moon", true);
		Phone.choose(Phone.RIGHT_SOFT, 2);
		assertTrue(flag("nameTaken"));
		Phone.stepUntil(() -> !editor.messageVisible);
		// The message goes with its box, so that no later box shows it.
		assertFalse(flag("nameTaken"));
		assertEquals(2, editor.countSaved());
		assertEquals(5, DesignScreen.readDesignGrid(0)[0][0]);
		assertEquals(0, DesignScreen.readDesignGrid(1)[0][0]);
		assertEquals(Arrays.asList("Star", "Moon"), DesignEditor.designNames);
	}

	@Test
	public void tenSavedDesignsLeaveNoRoomForAnEleventh() {
		// Each save takes the next slot with the next rank, filling ranks 1 to 10; the eleventh
		// save leaves both the ranks and the names as they were.
		for (int i = 0; i < 10; i++) {
			saveAs("D" + i);
		}
		int[] slots = DesignScreen.readSavedSlots();
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, slots);
		Phone.name("D10", true);
		Phone.choose(Phone.RIGHT_SOFT, 2);
		Phone.stepUntil(() -> !editor.messageVisible);
		assertArrayEquals(slots, DesignScreen.readSavedSlots());
		assertFalse(Arrays.asList(DesignScreen.readDesignNames()).contains("D10"));
	}

	@Test
	public void myDesignsListsEditsDeletesAndGoesBack() {
		Phone.choose(Phone.LEFT_SOFT, 2);
		assertTrue(flag("noDesignAvailable"));
		Phone.stepUntil(() -> !editor.messageVisible);
		closeMenus();
		Phone.pickColour(1, false);
		Phone.press(Phone.FIRE);
		saveAs("Old");
		Phone.press(Phone.RIGHT);
		Phone.pickColour(4, false);
		Phone.press(Phone.FIRE);
		saveAs("New");
		Phone.choose(Phone.LEFT_SOFT, 2);
		assertEquals(2, number("screenState"));
		Phone.step(2);
		assertFalse(editor.idleView);
		assertEquals(Arrays.asList("New", "Old"), DesignEditor.designNames);
		// Menu, then EDIT on the second: its design and name come back, and saving overwrites it.
		Phone.press(Phone.DOWN);
		Phone.step(6);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE);
		assertEquals(0, number("screenState"));
		assertEquals("Old", editor.currentDesignName);
		// Old was saved first, into slot 0, with only column 0 painted, so saving it again shows
		// up in slot 0's grid.
		assertEquals(0, grid()[1][0]);
		assertNotEquals(0, grid()[0][0]);
		Phone.press(Phone.RIGHT);
		Phone.pickColour(9, false);
		Phone.press(Phone.FIRE);
		save();
		assertEquals(2, editor.countSaved());
		assertEquals(9, DesignScreen.readDesignGrid(0)[2][0]);
		// DELETE the first, CLOSE MENU, then BACK to the editor.
		Phone.choose(Phone.LEFT_SOFT, 2);
		Phone.step(2);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.step(5);
		Phone.press(Phone.DOWN);
		Phone.step(5);
		Phone.press(Phone.FIRE);
		assertEquals(Arrays.asList("Old"), DesignEditor.designNames);
		assertEquals(1, editor.countSaved());
		// Deleting New, in slot 1, leaves that slot's name record empty.
		assertEquals("", DesignScreen.readDesignNames()[1]);
		Phone.press(Phone.DOWN);
		Phone.step(5);
		Phone.press(Phone.FIRE);
		assertFalse(editor.savedMenuOpen);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, number("screenState"));
		assertTrue(editor.idleView);
	}

	@Test
	public void aDeleteKeepsTheRanksOneToCountAndANewDesignTakesTheFirstFreeSlotAsNewest() {
		saveAs("A");
		saveAs("B");
		saveAs("C");
		// Delete B, the second in the list (newest first).
		Phone.choose(Phone.LEFT_SOFT, 2);
		Phone.step(2);
		Phone.press(Phone.DOWN);
		Phone.step(6);
		Phone.press(Phone.LEFT_SOFT);
		for (int i = 0; i < 2; i++) {
			Phone.press(Phone.DOWN);
			Phone.step(5);
		}
		Phone.press(Phone.FIRE);
		// A, B and C went into slots 0 to 2 with ranks 1 to 3. Deleting B frees slot 1 and lowers
		// C from rank 3 to 2. D then takes slot 1 with rank 3, the highest, and the list runs from
		// the highest rank down: D, C, A.
		assertArrayEquals(new int[] { 1, 0, 2, 0, 0, 0, 0, 0, 0, 0 }, DesignScreen.readSavedSlots());
		Phone.press(Phone.RIGHT_SOFT);
		saveAs("D");
		assertArrayEquals(new int[] { 1, 3, 2, 0, 0, 0, 0, 0, 0, 0 }, DesignScreen.readSavedSlots());
		assertEquals(Arrays.asList("D", "C", "A"), DesignEditor.designNames);
	}

	@Test
	public void aGridIsStoredAndReadBackUnchanged() {
		int[][] grid = new int[60][26];
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 26; y++) {
				// The values cycle with a period of 31 over the cells in order. A remainder below
				// 11 is used as it is; otherwise the value is 20 plus the cell index modulo 11, so
				// cell 12 holds 20 + 1 = 21.
				grid[x][y] = (x * 26 + y) % 31 < 11 ? (x * 26 + y) % 31 : 20 + (x * 26 + y) % 11;
			}
		}
		// Slot 7's grid is record 19 (12 + 7). On a store without that record, write would add the
		// grid under the next free id instead, so the slots are created first.
		DesignScreen.prepareStorage();
		DesignScreen.writeDesignGrid(grid, 7);
		assertArrayEquals(grid, DesignScreen.readDesignGrid(7));
	}

	/**
	 * The third main-menu item, then two more frames once the editor is on the display.
	 */
	private static void myDesignsFromTheMainMenu() {
		Phone.toMainMenu();
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		Phone.stepUntil(() -> Navigator.current == Engine.designEditor);
		Phone.step(2);
	}

	@Test
	public void myDesignsFromTheMainMenuWithNoneSavedSaysSo() {
		Phone.start();
		myDesignsFromTheMainMenu();
		assertTrue(((Boolean) Phone.field(Engine.designEditor, "noDesignAvailable")).booleanValue());
		assertTrue(Engine.designEditor.messageVisible);
	}

	@Test
	public void aDesignSavedBeforeTheProgramClosedIsListedWithItsThumbnailAfterItStartsAgain() {
		// Removes the emulator's files under the user's home, so that only the design saved here
		// can be listed after the second start.
		deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
		Phone.start("file");
		Phone.toMainMenu();
		Phone.toEditor();
		editor = Engine.designEditor;
		Phone.pickColour(2, false);
		Phone.press(Phone.FIRE);
		saveAs("Kept");
		Phone.start("file");
		myDesignsFromTheMainMenu();
		assertEquals(2, ((Integer) Phone.field(Engine.designEditor, "screenState")).intValue());
		assertEquals(Arrays.asList("Kept"), DesignEditor.designNames);
		// The thumbnail's first bulb, unlit red, at the list item's overview box.
		assertEquals(0x7F0000, Phone.pixel(57, 25));
	}

	/**
	 * Works depth first, because File.delete does not remove a directory that still holds files;
	 * listFiles returns null for a plain file or a missing path, which ends the recursion.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		file.delete();
	}

	@Test
	public void newDesignInTheEditorMenuClearsTheCanvasAndTheName() {
		Phone.press(Phone.FIRE);
		Phone.pickColour(1, false);
		Phone.press(Phone.FIRE);
		Phone.name("Old", true);
		closeMenus();
		// The first item of the editor's left menu; the exit test uses the sixth.
		Phone.choose(Phone.LEFT_SOFT, 1);
		assertEquals(0, grid()[0][0]);
		assertEquals("", editor.currentDesignName);
	}

	@Test
	public void exitInTheEditorMenuEndsTheMidlet() {
		Phone.choose(Phone.LEFT_SOFT, 6);
		Phone.step(1);
		assertFalse(Phone.midletRunning());
	}
}
