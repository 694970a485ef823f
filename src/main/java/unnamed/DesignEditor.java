/*
 * Runs a bulb-grid drawing editor on a 128 by 160 screen, plus two list screens: the designs saved
 * in storage, and designs fetched through ScoreFetcher that can be given a 1 to 5 star vote.
 * keyPressed and keyReleased only change fields. paint advances every slide and scroll animation
 * by one step and draws the view chosen by screenState and idleView; saves, the exit and the send
 * picture also happen inside it. The design is a 60 by 26 int grid in pixelGrid. Saved designs
 * live in ten storage slots whose ranks are in savedSlots, and loadSavedDesigns mirrors them,
 * newest first, in three parallel vectors: savedGrids, the static designNames and savedIds.
 * messageVisible shows a timed message box and makes keyPressed ignore keys until that box closes.
 */
package unnamed;

import engine.Engine;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DesignEditor extends BaseScreen implements Renderable {
	/**
	 * When true, saveDesign overwrites slot editId instead of taking a new slot. NEW DESIGN clears
	 * it, and so does SAVE TO FOLDER under a name no saved design uses.
	 */
	public boolean resubmitting;
	/**
	 * Storage slot number of each listed saved design, in the same order as savedGrids and
	 * designNames, so one index addresses all three lists.
	 */
	public Vector savedIds;
	/**
	 * Set by SAVE TO FOLDER when the typed name matches a saved design while neither editing nor
	 * resubmitting is set. saveDesign then writes over that design's slot, and drawMessage lets
	 * the save go ahead despite the clash.
	 */
	public boolean loadedDesign;
	/**
	 * Slot that saveDesign overwrites when editing, resubmitting or loadedDesign is set. It is
	 * always taken from savedIds, so it lies in 0..9.
	 */
	public int editId;
	/**
	 * Draws the colour panel 50 px further left so the right-hand colours fit on screen. It is set
	 * when the cursor moves right from colour 7 and cleared when it moves left from colour 8.
	 */
	private boolean colorPanelShifted;
	/**
	 * Same 50 px shift for the shape panel, set when moving right from shape 3 and cleared when
	 * moving left from shape 4.
	 */
	private boolean shapePanelShifted;
	private int dummyCounter;
	/**
	 * Pixel offset of the tool-menu highlight. paint moves it toward toolMenuIndex * 20, one row
	 * being 20 px.
	 */
	private int toolMenuSel;
	/**
	 * True after EDIT in the saved list. saveDesign then overwrites slot editId, and drawMessage
	 * suppresses the name-clash text.
	 */
	public boolean editing;
	/**
	 * Grids drawn as thumbnails in the score list, one per entry. Its size bounds voteIndex, and
	 * while it is empty paint skips the list's scroll logic.
	 */
	Vector voteEntries;
	/**
	 * Read by drawMessage once ScoreFetcher.ready is set: true opens the score list, and false
	 * shows the connection-failed text.
	 */
	boolean connectionOk;
	/**
	 * Rating menu over the score list is up. While it is, up and down move voteChoice and key 5
	 * casts the vote.
	 */
	private boolean voteOpen;
	/**
	 * In paint mode, focus sits on the tab row instead of inside the panel. Left and right then
	 * switch tabs, and the panel hides its selection box and hand.
	 */
	private boolean onTabBar;
	/**
	 * Slide offset of the rating menu: 0 is hidden below the screen and -100 is fully shown, five
	 * rows of 20 px.
	 */
	private int voteMenuY;
	/**
	 * Pixel offset of the rating-menu highlight, moved toward voteChoice * 20 by paint.
	 */
	private int voteMenuSel;
	/**
	 * List shown on the score screen: 0 uses getscore, 1 getnew, and 2 getall with this user's
	 * name and e-mail. Left and right wrap through 0..2, and keys 1, 3 and 7 pick a mode directly.
	 * Mode 2 has no rating menu.
	 */
	int scoreMode;
	/**
	 * Offset of the selection frame in the score list: 0 or 70, the first or second visible row.
	 */
	private int voteHighlightY;
	/**
	 * Scroll offset of the score list, 0 or a negative multiple of 70 reached in 14 px steps.
	 */
	private int voteListY;
	/**
	 * Selected entry of the score list, 0..voteEntries.size() - 1. It is also the index into
	 * ScoreFetcher.ids when a vote is sent.
	 */
	private int voteIndex;
	/**
	 * Row of the rating menu, 0..4. Row r sends a score of 5 - r.
	 */
	private int voteChoice;
	/**
	 * A download or vote is under way. drawMessage shows progress until ScoreFetcher.ready, and
	 * the pound key clears the flag on the way back to the editor.
	 */
	boolean requestPending;
	/**
	 * The timer of the RetryTask that closes the CONNECTION FAILED box; null when none is pending.
	 */
	Timer retryTimer;
	/**
	 * Rating-menu row marked with a dot, which is the row last voted.
	 */
	private int votedRank;
	/**
	 * Makes the progress box say the vote is being submitted instead of downloading. drawMessage
	 * clears it once the result is in.
	 */
	private boolean submittingVote;
	/**
	 * Half-size picture of the design, 150 by 130, built by paint for SEND TO FRIEND.
	 */
	public Image sendImage;
	public byte[] rawPixels;
	/**
	 * Screen shown after the send picture is built.
	 */
	public MessageScreen messageScreen;
	/**
	 * Panel tab: 0 colour, 1 shape, 2 background design. It starts at 1.
	 */
	private int activeTab;
	/**
	 * Bulb colour index 0..10 into the bulb image arrays. paint copies it from colorCursor while
	 * the colour tab is open in paint mode. Colour 0 writes a cell value of 0, which is drawn as
	 * empty, so colour 0 erases.
	 */
	private int brushColor;
	/**
	 * Stamp shape 0..4, copied from shapeCursor while the shape tab is open in paint mode.
	 */
	private int brushShape;
	/**
	 * Background 0..5, copied from designCursor while the design tab is open in paint mode.
	 */
	private int designIndex;
	/**
	 * Colour panel cursor, 0..10.
	 */
	private int colorCursor;
	/**
	 * Shape panel cursor, 0..4.
	 */
	private int shapeCursor;
	/**
	 * Background list cursor, 0..5.
	 */
	private int designCursor;
	/**
	 * 1 paints lit bulbs (the stored value gets +20) and 0 paints unlit ones. It is forced to 0
	 * whenever colour 0 is selected.
	 */
	private int brushMode;
	/**
	 * Vertical slide of the tab panel: 0 is fully in, and it starts at -120, above the screen.
	 */
	private int panelOffsetY;
	/**
	 * When true, the tab panel slides in, the arrow keys edit the panel, and key 5 does not stamp.
	 * When false, the arrow keys move the canvas cursor and key 5 stamps.
	 */
	private boolean paintMode;
	/**
	 * Score 1..5 sent with a vote.
	 */
	public int voteValue;
	/**
	 * saveDesign pushes a copy of the grid here while the stack holds fewer than ten.
	 */
	private Vector undoStack;
	/**
	 * Set by SEND TO FRIEND and consumed by the next paint, which builds sendImage.
	 */
	boolean sendRequested;
	/**
	 * The typed name matches a saved design. drawMessage shows THIS NAME HAS BEEN USED unless
	 * editing is set.
	 */
	private boolean nameTaken;
	/**
	 * Design being edited, indexed [column 0..59][row 0..25]. 0 is empty, 1..10 is an unlit bulb
	 * of that colour, and 21..30 is a lit one (colour + 20). Odd columns are drawn half a row, 5
	 * px, lower, which gives a staggered layout.
	 */
	private int[][] pixelGrid;
	/**
	 * Direction of a held left or right key, -1, 0 or 1. moveCursor repeats it and keyReleased
	 * clears it.
	 */
	private int moveX;
	/**
	 * Direction of a held up or down key, -1, 0 or 1. moveCursor repeats it and keyReleased clears
	 * it.
	 */
	private int moveY;
	/**
	 * Cursor column, kept in 0..59.
	 */
	private int cursorX;
	/**
	 * Cursor row, kept in 0..25.
	 */
	private int cursorY;
	/**
	 * keyReleased checks whether it reached 10 to decide if a release still owes the one-step move
	 * of a short tap.
	 */
	private int holdCounter;
	/**
	 * Graphics of the send picture. drawPixelGrid compares its target with this to leave the brush
	 * preview and hand cursor out of the sent image.
	 */
	private Graphics offscreen;
	/**
	 * Number of paints since the current message box opened. Most messages close once it passes
	 * 25.
	 */
	int messageTicks;
	/**
	 * Draws the message box and blocks keys. It is set together with one of the flags that choose
	 * the text.
	 */
	boolean messageVisible;
	/**
	 * Horizontal canvas scroll in pixels, panned by paint between 0 and -164.
	 */
	private int gridX;
	/**
	 * Vertical canvas scroll in pixels, panned by paint between 0 and -88.
	 */
	private int gridY;
	/**
	 * The small overview of the whole design is showing. Every key press sets it.
	 */
	private boolean pulseActive;
	/**
	 * Paints since the overview started. It ends the overview after about 100 paints.
	 */
	private int pulseTicks;
	/**
	 * Overview drawn in the lower box instead of the upper one, so that it does not cover the
	 * cursor.
	 */
	private boolean pulseLowerHalf;
	/**
	 * Image drawn under the bulbs. It is replaced when the background choice changes.
	 */
	private Image backgroundImage;
	/**
	 * Set when the background cursor moves. The next paint then loads the matching image once.
	 */
	private boolean backgroundChanged;
	/**
	 * Selected main-menu row, 0..6.
	 */
	private int mainMenuIndex;
	/**
	 * Selected tool-menu row, 0..3.
	 */
	private int toolMenuIndex;
	/**
	 * Selected row of the saved-design menu, 0..3.
	 */
	private int savedMenuIndex;
	/**
	 * Selected entry of the saved list, 0..countSaved() - 1.
	 */
	private int savedCursor;
	/**
	 * Offset of the saved-list selection frame: 0 or 70.
	 */
	private int savedHighlightY;
	/**
	 * Scroll offset of the saved list, 0 or a negative multiple of 70.
	 */
	private int savedListY;
	/**
	 * Tool menu (name, submit, save, close) is open or opening.
	 */
	boolean toolMenuOpen;
	/**
	 * True while the canvas editor is shown. paint clears it on entering a non-empty list, and the
	 * pound key sets it again.
	 */
	boolean idleView;
	/**
	 * Main menu is open or opening. Opening it closes the tool menu.
	 */
	private boolean mainMenuOpen;
	/**
	 * 0 is the editor, 1 clears the canvas on each paint, 2 is the saved list, 3 is the score
	 * list, and 5 ends the application in paint.
	 */
	int screenState;
	/**
	 * Slide offset of the main menu: 0 hidden, -140 fully shown.
	 */
	private int mainMenuY;
	/**
	 * Slide offset of the tool menu: 0 hidden, -80 fully shown.
	 */
	private int toolMenuY;
	/**
	 * Slide offset of the saved-design menu: 0 hidden, -80 fully shown.
	 */
	private int savedMenuY;
	/**
	 * Pixel offset of the main-menu highlight, moved toward mainMenuIndex * 20.
	 */
	private int mainMenuSel;
	/**
	 * Signed step per paint for whichever highlight or list is sliding: ±5 for menus and ±14 for
	 * lists. paint sets it to 0 when the target is reached.
	 */
	private int scrollVelocity;
	/**
	 * Pixel offset of the saved-menu highlight, moved toward savedMenuIndex * 20.
	 */
	private int savedMenuSel;
	/**
	 * A highlight or list is still sliding. Menu and list keys are ignored until paint clears it.
	 */
	private boolean scrolling;
	/**
	 * Name used by SAVE TO FOLDER and SUBMIT. An empty or null name blocks both.
	 */
	public String currentDesignName;
	/**
	 * Name of the design most recently handed to DesignScreen for submitting.
	 */
	public String submittedDesignName;
	/**
	 * Display names of the saved designs, shared by all instances and kept in the order of
	 * savedGrids and savedIds.
	 */
	public static Vector designNames;
	/**
	 * Shows PLEASE ENTER A DESIGN NAME FIRST for 25 paints.
	 */
	private boolean nameMissing;
	/**
	 * Shows NO DESIGN AVAIBLE!!! for 25 paints, and keeps the saved list from drawing.
	 */
	private boolean noDesignAvailable;
	/**
	 * Rank of each of the ten storage slots. 0 is free; otherwise the rank is 1..n, and the
	 * highest is the newest save. compactRanks keeps the ranks consecutive after a delete.
	 */
	private int[] savedSlots;
	/**
	 * Grids of the saved designs, newest first, as read from storage.
	 */
	private Vector savedGrids;
	boolean savedMenuOpen;
	/**
	 * Main-menu rows. Each index is a case handled by key 5.
	 */
	private String[] mainMenuLabels;
	/**
	 * Saved-design menu rows, handled by savedMenuIndex on key 5.
	 */
	private String[] savedMenuLabels;
	/**
	 * Rating rows. Row i means a score of 5 - i.
	 */
	private String[] voteLabels;

	/**
	 * Sets defaults, starts a blank grid, reads settings through DesignScreen, restores names,
	 * scores and user details from gameData, and then lists the saved designs.
	 */
	public DesignEditor() {
		this.savedIds = new Vector();
		this.dummyCounter = 0;
		this.voteEntries = new Vector();
		this.activeTab = 1;
		this.panelOffsetY = -120;
		this.paintMode = false;
		this.voteValue = 0;
		this.undoStack = new Vector();
		this.idleView = true;
		this.savedSlots = new int[10];
		this.savedGrids = new Vector();
		this.mainMenuLabels = new String[] { "CONTINUE", "NEW DESIGN", "MY DESIGNS", "POPULAR DESIGNS", "SEND TO FRIEND", "CLOSE MENU", "EXIT" };
		this.savedMenuLabels = new String[] { "EDIT", "SUBMIT", "DELETE", "CLOSE MENU" };
		this.voteLabels = new String[] { "5", "4", "3", "2", "1" };
		// Gives pixelGrid and backgroundImage their starting values before anything can draw.
		this.resetCanvas();
		DesignScreen.loadSettings();
		// gameData holds five name/score pairs followed by user name, e-mail and device id, split by marker characters
		if (DesignScreen.gameData != null && !DesignScreen.gameData.equals("")) {
			try {
				// letters and scores are inherited fields. For text beginning ABC@120/ the first
				// pair becomes letters[0] = ABC and scores[0] = 120; each later field is cut
				// between its two marker characters in the same way.
				this.letters[0] = DesignScreen.gameData.substring(0, DesignScreen.gameData.indexOf('@'));
				this.scores[0] = Integer.parseInt(DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('@') + 1, DesignScreen.gameData.indexOf('/')));
				this.letters[1] = DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('/') + 1, DesignScreen.gameData.indexOf('*'));
				this.scores[1] = Integer.parseInt(DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('*') + 1, DesignScreen.gameData.indexOf('~')));
				this.letters[2] = DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('~') + 1, DesignScreen.gameData.indexOf('^'));
				this.scores[2] = Integer.parseInt(DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('^') + 1, DesignScreen.gameData.indexOf('(')));
				this.letters[3] = DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('(') + 1, DesignScreen.gameData.indexOf(')'));
				this.scores[3] = Integer.parseInt(DesignScreen.gameData.substring(DesignScreen.gameData.indexOf(')') + 1, DesignScreen.gameData.indexOf('!')));
				this.letters[4] = DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('!') + 1, DesignScreen.gameData.indexOf('#'));
				this.scores[4] = Integer.parseInt(DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('#') + 1, DesignScreen.gameData.indexOf('%')));
				Engine.userName = DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('%') + 1, DesignScreen.gameData.indexOf('&'));
				Engine.userEmail = DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('&') + 1, DesignScreen.gameData.indexOf('$'));
				Engine.deviceId = DesignScreen.gameData.substring(DesignScreen.gameData.indexOf('$') + 1, DesignScreen.gameData.indexOf('+'));
				System.out.println("gameData:" + DesignScreen.gameData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Runs whether or not gameData parsed.
		this.loadSavedDesigns();
	}

	/**
	 * Reads the slot ranks from storage. When any design is saved, it appends each design's grid,
	 * name and slot number to savedGrids, designNames and savedIds, highest rank first. It only
	 * appends, so reloadSavedDesigns clears the three vectors before calling it again.
	 */
	private void loadSavedDesigns() {
		DesignScreen.prepareStorage();
		this.savedSlots = DesignScreen.readSavedSlots();
		if (this.countSaved() > 0) {
			final String[] names = new String[10];
			final String[] storedNames = DesignScreen.readDesignNames();
			final int[] slots = this.savedSlots;
			// order[i] starts as slot i and is swapped in step with ranks, so after sorting,
			// order[l] is the slot that holds the l-th highest rank.
			final int[] order = new int[slots.length];
			final int[] ranks = new int[10];
			for (int i = 0; i < slots.length; ++i) {
				ranks[i] = slots[i];
				order[i] = i;
			}
			// sort slot indices by descending rank
			for (int j = 1; j < ranks.length; ++j) {
				for (int k = 0; k < ranks.length - 1; ++k) {
					// Example: slots {0,2,0,1,0,...} end as ranks {2,1,0,...} and order {1,3,...}.
					// Slot 1, with rank 2, is listed first, then slot 3.
					if (ranks[j] > ranks[k]) {
						final int rank = ranks[j];
						ranks[j] = ranks[k];
						ranks[k] = rank;
						final int index = order[j];
						order[j] = order[k];
						order[k] = index;
					}
				}
			}
			System.out.print("savedInfoIndex=");
			for (final int index : order) {
				System.out.print(index + ",");
			}
			// With ranks kept consecutive from 1, the highest rank equals the number of saved
			// designs, so this loop reads that many slots, newest first.
			final int maxRank = maxValue(this.savedSlots);
			for (int l = 0; l < maxRank; ++l) {
				// Each design's grid and name are read by slot number, and its position in the
				// three lists follows its rank.
				final int[][] grid = DesignScreen.readDesignGrid(order[l]);
				this.savedGrids.addElement(grid);
				names[order[l]] = storedNames[order[l]];
				System.out.println("tmp=" + storedNames[order[l]]);
				DesignEditor.designNames.addElement(names[order[l]]);
				this.savedIds.addElement(new Integer(order[l]));
			}
		}
		System.out.print("savedInfo=");
		for (int i = 0; i < this.savedSlots.length; ++i) {
			System.out.print(this.savedSlots[i] + ",");
		}
	}

	/**
	 * Loads every image the editor draws into the shared Assets fields. paint draws from these
	 * fields, so load must have run before the editor is painted.
	 */
	public final void load() {
		Assets.colorPanelImage = ImageLoader.load("/panel/color_on.png");
		Assets.colorPanelBack = ImageLoader.load("/panel/p_color.png");
		Assets.designPanelImage = ImageLoader.load("/panel/p_design.png");
		Assets.shapePanelImage = ImageLoader.load("/panel/p_shape.png");
		ImageLoader.load("/bulb.png");
		Assets.gridImage = ImageLoader.load("/grid.png");
		Assets.handCursor = ImageLoader.load("/hand.png");
		Assets.bulbsOff = new Image[11];
		Assets.bulbsOff[0] = ImageLoader.load("/off/b-gray.png");
		Assets.bulbsOff[1] = ImageLoader.load("/off/b-white.png");
		Assets.bulbsOff[2] = ImageLoader.load("/off/b-red.png");
		Assets.bulbsOff[3] = ImageLoader.load("/off/b-orange.png");
		Assets.bulbsOff[4] = ImageLoader.load("/off/b-yellow.png");
		Assets.bulbsOff[5] = ImageLoader.load("/off/b-green.png");
		Assets.bulbsOff[6] = ImageLoader.load("/off/b-dgreen.png");
		Assets.bulbsOff[7] = ImageLoader.load("/off/b-blue.png");
		Assets.bulbsOff[8] = ImageLoader.load("/off/b-dblue.png");
		Assets.bulbsOff[9] = ImageLoader.load("/off/b-pink.png");
		Assets.bulbsOff[10] = ImageLoader.load("/off/b-purple.png");
		// Index 0 of the small set is never built. The overview and thumbnails draw a small bulb
		// only for non-zero cells (lit values minus 20 are at least 1) and the overview brush
		// preview only for a non-zero brushColor.
		Assets.bulbsOffSmall = new Image[11];
		// The scaler is needed only while these images are built. It is dropped and the collector
		// is run before the lit set loads.
		Engine.scaler = new ImageScaler();
		Assets.bulbsOffSmall[1] = Engine.scaler.scale(Assets.bulbsOff[1], 2, 2);
		Assets.bulbsOffSmall[2] = Engine.scaler.scale(Assets.bulbsOff[2], 2, 2);
		Assets.bulbsOffSmall[3] = Engine.scaler.scale(Assets.bulbsOff[3], 2, 2);
		Assets.bulbsOffSmall[4] = Engine.scaler.scale(Assets.bulbsOff[4], 2, 2);
		Assets.bulbsOffSmall[5] = Engine.scaler.scale(Assets.bulbsOff[5], 2, 2);
		Assets.bulbsOffSmall[6] = Engine.scaler.scale(Assets.bulbsOff[6], 2, 2);
		Assets.bulbsOffSmall[7] = Engine.scaler.scale(Assets.bulbsOff[7], 2, 2);
		Assets.bulbsOffSmall[8] = Engine.scaler.scale(Assets.bulbsOff[8], 2, 2);
		Assets.bulbsOffSmall[9] = Engine.scaler.scale(Assets.bulbsOff[9], 2, 2);
		Assets.bulbsOffSmall[10] = Engine.scaler.scale(Assets.bulbsOff[10], 2, 2);
		// Small hand image drawn below the brush preview in the overview.
		Assets.handShadow = Engine.scaler.scale(Assets.handCursor, 8, 11);
		Engine.scaler = null;
		System.gc();
		Assets.bulbsOn = new Image[11];
		Assets.bulbsOn[0] = ImageLoader.load("/on/b-gray.png");
		Assets.bulbsOn[1] = ImageLoader.load("/on/b-white.png");
		Assets.bulbsOn[2] = ImageLoader.load("/on/b-red.png");
		Assets.bulbsOn[3] = ImageLoader.load("/on/b-orange.png");
		Assets.bulbsOn[4] = ImageLoader.load("/on/b-yellow.png");
		Assets.bulbsOn[5] = ImageLoader.load("/on/b-green.png");
		Assets.bulbsOn[6] = ImageLoader.load("/on/b-dgreen.png");
		Assets.bulbsOn[7] = ImageLoader.load("/on/b-blue.png");
		Assets.bulbsOn[8] = ImageLoader.load("/on/b-dblue.png");
		Assets.bulbsOn[9] = ImageLoader.load("/on/b-pink.png");
		Assets.bulbsOn[10] = ImageLoader.load("/on/b-purple.png");
		Assets.colorTabs = new Image[2];
		Assets.colorTabs[0] = ImageLoader.load("/btn_color0.png");
		Assets.colorTabs[1] = ImageLoader.load("/btn_color1.png");
		Assets.designTabs = new Image[2];
		Assets.designTabs[0] = ImageLoader.load("/btn_design0.png");
		Assets.designTabs[1] = ImageLoader.load("/btn_design1.png");
		Assets.shapeTabs = new Image[2];
		Assets.shapeTabs[0] = ImageLoader.load("/btn_shape0.png");
		Assets.shapeTabs[1] = ImageLoader.load("/btn_shape1.png");
		// The plain grid is the starting background. drawTabPanel's background list shows it as
		// Blank.
		this.backgroundImage = Assets.gridImage;
		Assets.menuItemBack = ImageLoader.load("/btn/1.png");
		Assets.menuItemSel = ImageLoader.load("/btn/2.png");
		Assets.savedItemBack = ImageLoader.load("/btn/3.png");
		Assets.arrowDown = ImageLoader.load("/btn/arr_d.png");
		Assets.arrowRight = ImageLoader.load("/btn/arr_r.png");
		Assets.dot = ImageLoader.load("/btn/dot.png");
		Assets.starEmpty = ImageLoader.load("/btn/star0.png");
		Assets.starFull = ImageLoader.load("/btn/star1.png");
		Assets.topTab0 = ImageLoader.load("/btn_top0.png");
		Assets.topTab1 = ImageLoader.load("/btn_top1.png");
		Assets.latestTab0 = ImageLoader.load("/btn_latest0.png");
		Assets.latestTab1 = ImageLoader.load("/btn_latest1.png");
		Assets.myDesignTab0 = ImageLoader.load("/btn_mydesign0.png");
		Assets.myDesignTab1 = ImageLoader.load("/btn_mydesign1.png");
		Assets.titleImage = ImageLoader.load("/0.png");
	}

	/**
	 * Drops the image references set by load so the collector can reclaim them. Graphics.drawImage
	 * throws on a null image, so load has to run again before the editor paints.
	 */
	public final void unload() {
		Assets.colorPanelImage = null;
		Assets.colorPanelBack = null;
		Assets.designPanelImage = null;
		Assets.shapePanelImage = null;
		Assets.gridImage = null;
		Assets.handCursor = null;
		Assets.bulbsOff = null;
		Assets.bulbsOn = null;
		Assets.colorTabs = null;
		Assets.designTabs = null;
		Assets.shapeTabs = null;
		Assets.menuItemBack = null;
		Assets.menuItemSel = null;
		Assets.arrowDown = null;
		Assets.arrowRight = null;
		Assets.dot = null;
		Assets.starEmpty = null;
		Assets.starFull = null;
		Assets.savedItemBack = null;
		Assets.topTab0 = null;
		Assets.topTab1 = null;
		Assets.latestTab0 = null;
		Assets.latestTab1 = null;
		Assets.myDesignTab0 = null;
		Assets.myDesignTab1 = null;
		Assets.titleImage = null;
		System.gc();
	}

	/**
	 * Turns a key into state changes for the active view and menu. Several independent if-blocks
	 * may fire for one key, and each negative code shares a case with a number key. Nothing is
	 * drawn here; paint animates and draws the result.
	 */
	@Override
	public final void keyPressed(int keyCode) {
		// Every key, even one ignored below, restarts the overview of the whole design for about
		// 100 paints.
		this.pulseActive = true;
		this.pulseTicks = 0;
		int color = this.brushColor;
		// keys are ignored while a message box is shown
		if (this.messageVisible) {
			// -999 matches no case label, so the switch has no effect.
			keyCode = -999;
		}
		switch (keyCode) {
			// Opens or closes the main menu in the editor, the saved-design menu on the saved
			// list, or the rating menu on the score list. Opening the main menu closes the tool
			// menu, so only one of them slides up.
			case -6:
			case Canvas.KEY_STAR: {
				if (this.idleView) {
					this.mainMenuOpen = !this.mainMenuOpen;
				}
				if (this.mainMenuOpen) {
					this.toolMenuOpen = false;
				}
				// The !scrolling checks keep a menu from toggling while a list or highlight is
				// still moving.
				if (this.screenState == 2 && !this.scrolling) {
					this.savedMenuOpen = !this.savedMenuOpen;
				}
				// There is no rating menu in mode 2 or before the list has loaded.
				if (this.screenState == 3 && !this.scrolling && ScoreFetcher.ready && this.scoreMode != 2) {
					this.voteOpen = !this.voteOpen;
					return;
				}
				break;
			}
			// Toggles the tool menu in the editor. On the saved list, or on the score list once
			// loaded, it returns to the editor and resets the menus and any pending-request state.
			case -7:
			case Canvas.KEY_POUND: {
				if (this.idleView) {
					this.toolMenuOpen = !this.toolMenuOpen;
				}
				if (this.toolMenuOpen) {
					this.mainMenuOpen = false;
				}
				if (this.screenState == 2 || (this.screenState == 3 && ScoreFetcher.ready)) {
					this.idleView = true;
					this.toolMenuOpen = false;
					this.mainMenuOpen = false;
					this.mainMenuY = 0;
					this.screenState = 0;
					this.requestPending = false;
					this.messageTicks = 0;
					return;
				}
				break;
			}
			case -1:
			case Canvas.KEY_NUM2: {
				// Only key 2 itself, not -1, on the first tool-menu row constructs an InfoScreen,
				// as key 5 does. This runs before the index moves, so pressing 2 on row 1 only
				// moves the highlight to row 0.
				if (this.idleView && this.toolMenuOpen && keyCode == Canvas.KEY_NUM2) {
					switch (this.toolMenuIndex) {
						case 0: {
							new InfoScreen();
							break;
						}
						case 1:
						case 2:
						case 3: {
							break;
						}
					}
				}
				// Each menu steps one row, clamped at row 0, and sets a velocity of -5 that paint
				// spends sliding the highlight 20 px.
				if (!this.idleView && this.screenState == 2 && !this.scrolling && this.savedMenuOpen) {
					this.savedMenuIndex = ((this.savedMenuIndex > 0) ? (this.savedMenuIndex - 1) : 0);
					this.scrollVelocity = -5;
				}
				if (!this.idleView && this.screenState == 3 && !this.scrolling && this.voteOpen) {
					this.voteChoice = ((this.voteChoice > 0) ? (this.voteChoice - 1) : 0);
					this.scrollVelocity = -5;
				}
				if (this.mainMenuOpen && !this.scrolling) {
					this.mainMenuIndex = ((this.mainMenuIndex > 0) ? (this.mainMenuIndex - 1) : 0);
					this.scrollVelocity = -5;
				}
				if (this.toolMenuOpen && !this.scrolling) {
					this.toolMenuIndex = ((this.toolMenuIndex > 0) ? (this.toolMenuIndex - 1) : 0);
					this.scrollVelocity = -5;
				}
				// Outside paint mode the key starts a held move. keyReleased makes the single step
				// if the key goes up before moveCursor starts repeating.
				if (this.idleView && !this.mainMenuOpen && !this.toolMenuOpen) {
					if (!this.paintMode) {
						this.holdCounter = 1;
						this.moveY = -1;
					} else {
						// Background list: up from row 0 moves focus to the tab row. From other
						// rows it selects the row above and flags the image for reloading.
						if (this.activeTab == 2) {
							if (this.designCursor == 0) {
								this.onTabBar = true;
							}
							if (!this.onTabBar) {
								this.designCursor = ((this.designCursor > 0) ? (this.designCursor - 1) : 0);
								this.backgroundChanged = true;
							}
						}
						// The colour panel has an unlit row (brushMode 0) and a lit row (1). Up
						// from lit goes to unlit, and up from unlit goes to the tab row. Colour 0
						// has only the unlit row, so there up always leaves for the tab row.
						if (this.activeTab == 0) {
							if (this.brushMode == 0) {
								this.onTabBar = true;
							} else if (this.colorCursor != 0) {
								this.brushMode = ((this.brushMode == 0) ? 1 : 0);
							}
						}
						// The shape panel has one row, so up always returns to the tab row.
						if (this.activeTab == 1) {
							this.onTabBar = true;
						}
					}
				}
				// Saved list: the cursor moves one entry, and a velocity of ±14 makes paint move
				// the highlight or the list 14 px a paint. One 70 px entry takes five paints.
				if (this.screenState == 2 && !this.savedMenuOpen && !this.scrolling) {
					this.savedCursor = ((this.savedCursor > 0) ? (this.savedCursor - 1) : 0);
					this.scrollVelocity = -14;
				}
				// Same for the loaded score list. This case returns so that no later block sees
				// the key.
				if (this.screenState == 3 && !this.voteOpen && !this.scrolling && ScoreFetcher.ready) {
					this.voteIndex = ((this.voteIndex > 0) ? (this.voteIndex - 1) : 0);
					this.scrollVelocity = -14;
					return;
				}
				break;
			}
			case -2:
			case Canvas.KEY_NUM8: {
				if (!this.idleView && this.screenState == 2 && !this.scrolling && this.savedMenuOpen) {
					this.savedMenuIndex = ((this.savedMenuIndex < this.savedMenuLabels.length - 1) ? (this.savedMenuIndex + 1) : this.savedMenuIndex);
					this.scrollVelocity = 5;
				}
				if (!this.idleView && this.screenState == 3 && !this.scrolling && this.voteOpen) {
					this.voteChoice = ((this.voteChoice < this.voteLabels.length - 1) ? (this.voteChoice + 1) : this.voteChoice);
					this.scrollVelocity = 5;
				}
				if (this.mainMenuOpen && !this.scrolling) {
					this.mainMenuIndex = ((this.mainMenuIndex < this.mainMenuLabels.length - 1) ? (this.mainMenuIndex + 1) : this.mainMenuIndex);
					this.scrollVelocity = 5;
				}
				if (this.toolMenuOpen && !this.scrolling) {
					// The tool menu has four rows, 0..3.
					this.toolMenuIndex = ((this.toolMenuIndex < 3) ? (this.toolMenuIndex + 1) : this.toolMenuIndex);
					this.scrollVelocity = 5;
				}
				if (this.idleView && !this.mainMenuOpen && !this.toolMenuOpen) {
					if (!this.paintMode) {
						this.holdCounter = 1;
						this.moveY = 1;
					} else {
						if (this.activeTab == 2) {
							if (!this.onTabBar) {
								// Background rows run 0..5.
								this.designCursor = ((this.designCursor < 5) ? (this.designCursor + 1) : this.designCursor);
								this.backgroundChanged = true;
							}
							// Checked after the step above, so leaving the tab row lands on row 0
							// instead of moving one row further.
							if (this.onTabBar) {
								this.designCursor = 0;
							}
							this.onTabBar = false;
						}
						if (this.activeTab == 0) {
							// From the tab row the next block overrides this one and always lands
							// on the unlit row.
							if (this.colorCursor != 0) {
								this.brushMode = 1;
							}
							if (this.onTabBar) {
								this.brushMode = 0;
								this.onTabBar = false;
							}
						}
						if (this.activeTab == 1) {
							this.onTabBar = false;
						}
					}
				}
				// Stops at the last saved design. With none saved, countSaved() - 1 is -1 and the
				// cursor stays where it is.
				if (this.screenState == 2 && !this.savedMenuOpen && !this.scrolling) {
					this.savedCursor = ((this.savedCursor < this.countSaved() - 1) ? (this.savedCursor + 1) : this.savedCursor);
					this.scrollVelocity = 14;
				}
				if (this.screenState == 3 && !this.voteOpen && !this.scrolling && ScoreFetcher.ready) {
					// Stops at the last loaded entry.
					this.voteIndex = ((this.voteIndex < this.voteEntries.size() - 1) ? (this.voteIndex + 1) : this.voteIndex);
					this.scrollVelocity = 14;
					return;
				}
				break;
			}
			case -3:
			case Canvas.KEY_NUM4: {
				// On the tab row, left moves to the previous tab and wraps from 0 to 2.
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen && this.onTabBar && this.paintMode) {
					this.activeTab = ((this.activeTab > 0) ? (this.activeTab - 1) : 2);
				}
				// As with key 2, only key 4 itself opens the first tool-menu row.
				if (this.idleView && this.toolMenuOpen && keyCode == Canvas.KEY_NUM4) {
					switch (this.toolMenuIndex) {
						case 0: {
							new InfoScreen();
							break;
						}
						case 1:
						case 2:
						case 3: {
							break;
						}
					}
				}
				if (this.idleView && !this.mainMenuOpen && !this.toolMenuOpen) {
					if (!this.paintMode) {
						this.holdCounter = 1;
						this.moveX = -1;
					} else {
						// Moving left from colour 8 unshifts the panel before the cursor reaches
						// 7, mirroring the shift on the way right. Reaching colour 0 forces the
						// unlit row, the only row colour 0 has.
						if (this.activeTab == 0 && !this.onTabBar) {
							if (this.colorCursor == 8) {
								this.colorPanelShifted = false;
							}
							this.colorCursor = ((this.colorCursor > 0) ? (this.colorCursor - 1) : 0);
							if (this.colorCursor == 0) {
								this.brushMode = 0;
							}
						}
						// Moving left from shape 4 unshifts the shape panel.
						if (this.activeTab == 1 && !this.onTabBar) {
							if (this.shapeCursor == 4) {
								this.shapePanelShifted = false;
							}
							this.shapeCursor = ((this.shapeCursor > 0) ? (this.shapeCursor - 1) : 0);
						}
					}
				}
				// On the score list, left picks the previous mode, wrapping from 0 to 2, and
				// fetches that list at once.
				if (!this.idleView && !this.voteOpen && this.screenState == 3 && ScoreFetcher.ready) {
					this.scoreMode = ((this.scoreMode > 0) ? (this.scoreMode - 1) : 2);
					this.fetchScores();
					return;
				}
				break;
			}
			case -5:
			case Canvas.KEY_NUM5: {
				// Stamps the brush into pixelGrid at the cursor, outside paint mode and with both
				// menus closed. Each shape writes only cells inside columns 0..59 and rows 0..25.
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen && !this.paintMode) {
					// values above 20 mark lit bulbs
					if (this.brushMode == 1) {
						color += 20;
					}
					// Shape 0 is one cell, 1 a vertical line of three, 2 a row of three at one
					// height, 3 a ring, and 4 the ring with a cross added.
					switch (this.brushShape) {
						case 0: {
							this.pixelGrid[this.cursorX][this.cursorY] = color;
							break;
						}
						// The cells directly above and below in the same column.
						case 1: {
							this.pixelGrid[this.cursorX][this.cursorY] = color;
							if (this.cursorY + 1 <= 25) {
								this.pixelGrid[this.cursorX][this.cursorY + 1] = color;
							}
							if (this.cursorY - 1 >= 0) {
								this.pixelGrid[this.cursorX][this.cursorY - 1] = color;
							}
							break;
						}
						// Columns two apart are drawn at the same height, so this gives a
						// horizontal line of three.
						case 2: {
							this.pixelGrid[this.cursorX][this.cursorY] = color;
							if (this.cursorX + 2 <= 59) {
								this.pixelGrid[this.cursorX + 2][this.cursorY] = color;
							}
							if (this.cursorX - 2 >= 0) {
								this.pixelGrid[this.cursorX - 2][this.cursorY] = color;
							}
							break;
						}
						// Neighbouring columns are drawn 5 px higher or lower than the centre. For
						// cursorX 4 the shape covers (3,y), (4,y), (5,y), (3,y-1) and (5,y-1); for
						// cursorX 5 it covers (4,y), (5,y), (6,y), (4,y+1) and (6,y+1). In both
						// cases the four side cells sit 5 px above and 5 px below the centre.
						case 3: {
							this.pixelGrid[this.cursorX][this.cursorY] = color;
							if (this.cursorX + 1 <= 59) {
								this.pixelGrid[this.cursorX + 1][this.cursorY] = color;
							}
							if (this.cursorX - 1 >= 0) {
								this.pixelGrid[this.cursorX - 1][this.cursorY] = color;
							}
							if ((this.cursorX + 1) % 2 == 0) {
								if (this.cursorX + 1 <= 59 && this.cursorY + 1 <= 25) {
									this.pixelGrid[this.cursorX + 1][this.cursorY + 1] = color;
								}
								if (this.cursorX - 1 >= 0 && this.cursorY + 1 <= 25) {
									this.pixelGrid[this.cursorX - 1][this.cursorY + 1] = color;
								}
								break;
							}
							if (this.cursorX + 1 <= 59 && this.cursorY - 1 >= 0) {
								this.pixelGrid[this.cursorX + 1][this.cursorY - 1] = color;
							}
							if (this.cursorX - 1 >= 0 && this.cursorY - 1 >= 0) {
								this.pixelGrid[this.cursorX - 1][this.cursorY - 1] = color;
							}
							break;
						}
						// Adds to the shape 3 ring the cells two columns away and the cells
						// directly above and below.
						case 4: {
							this.pixelGrid[this.cursorX][this.cursorY] = color;
							if (this.cursorX + 1 <= 59) {
								this.pixelGrid[this.cursorX + 1][this.cursorY] = color;
							}
							if (this.cursorX - 1 >= 0) {
								this.pixelGrid[this.cursorX - 1][this.cursorY] = color;
							}
							if (this.cursorX + 2 <= 59) {
								this.pixelGrid[this.cursorX + 2][this.cursorY] = color;
							}
							if (this.cursorX - 2 >= 0) {
								this.pixelGrid[this.cursorX - 2][this.cursorY] = color;
							}
							if (this.cursorY + 1 <= 25) {
								this.pixelGrid[this.cursorX][this.cursorY + 1] = color;
							}
							if (this.cursorY - 1 >= 0) {
								this.pixelGrid[this.cursorX][this.cursorY - 1] = color;
							}
							if ((this.cursorX + 1) % 2 == 0) {
								if (this.cursorX + 1 <= 59 && this.cursorY + 1 <= 25) {
									this.pixelGrid[this.cursorX + 1][this.cursorY + 1] = color;
								}
								if (this.cursorX - 1 >= 0 && this.cursorY + 1 <= 25) {
									this.pixelGrid[this.cursorX - 1][this.cursorY + 1] = color;
								}
								break;
							}
							if (this.cursorX + 1 <= 59 && this.cursorY - 1 >= 0) {
								this.pixelGrid[this.cursorX + 1][this.cursorY - 1] = color;
							}
							if (this.cursorX - 1 >= 0 && this.cursorY - 1 >= 0) {
								this.pixelGrid[this.cursorX - 1][this.cursorY - 1] = color;
							}
							break;
						}
					}
				}
				// Main-menu actions on key 5. The menu stays open unless a row closes it.
				if (this.idleView && this.mainMenuOpen) {
					switch (this.mainMenuIndex) {
						// CONTINUE and CLOSE MENU only close the menu. idleView is already true
						// here, so the toggle always closes it.
						case 0:
						case 5: {
							if (this.idleView) {
								this.mainMenuOpen = !this.mainMenuOpen;
							}
							if (this.mainMenuOpen) {
								this.toolMenuOpen = false;
							}
							break;
						}
						// NEW DESIGN: a blank grid and the plain background, no name, and the next
						// save takes a new slot.
						case 1: {
							this.resetCanvas();
							this.currentDesignName = "";
							this.nameTaken = false;
							this.editing = false;
							this.resubmitting = false;
							break;
						}
						case 2: {
							this.openSavedList();
							break;
						}
						// POPULAR DESIGNS: starts the top-rated fetch. The box shows DOWNLOADING
						// until ScoreFetcher.ready, and then drawMessage switches to the score
						// list.
						case 3: {
							new ScoreFetcher("http://scores.example/score/getscore.asp");
							this.requestPending = true;
							this.messageVisible = true;
							this.nameTaken = false;
							this.scoreMode = 0;
							break;
						}
						// SEND TO FRIEND: the next paint builds the picture and shows the send
						// screen.
						case 4: {
							this.sendRequested = true;
							break;
						}
						// EXIT: paint sees state 5 and calls notifyDestroyed.
						case 6: {
							this.screenState = 5;
							break;
						}
						default: {
							this.screenState = 0;
							break;
						}
					}
				}
				if (this.idleView && this.toolMenuOpen) {
					switch (this.toolMenuIndex) {
						case 0: {
							new InfoScreen();
							break;
						}
						// SUBMIT needs a name. The grid goes out as bytes in MainEngine.data, and
						// a new DesignScreen becomes both Engine.app.screen and the displayed
						// screen.
						case 1: {
							if (this.currentDesignName != null && !this.currentDesignName.equals("")) {
								Engine.app.screen = new DesignScreen();
								this.submittedDesignName = this.currentDesignName;
								MainEngine.data = gridToBytes(this.pixelGrid);
								System.out.println("MainEngine.data=" + MainEngine.data);
								Engine.display.setCurrent(Engine.app.screen);
								break;
							}
							// Without a name, drawMessage shows the enter-a-name text for 25
							// paints.
							this.messageVisible = true;
							this.nameMissing = true;
							break;
						}
						// SAVE TO FOLDER only raises the message box, and drawMessage runs
						// saveDesign after 25 paints. This block checks the name against the saved
						// list to decide which slot that save will use.
						case 2: {
							String name = "";
							this.loadedDesign = false;
							if (this.currentDesignName != null && !this.currentDesignName.equals("")) {
								this.nameTaken = false;
								if (DesignEditor.designNames.size() != 0) {
									final Enumeration elements = DesignEditor.designNames.elements();
									// The loop stops on the first equal name, so afterwards name
									// holds the matching entry.
									while (elements.hasMoreElements()) {
										name = (String) elements.nextElement();
										this.messageVisible = true;
										System.out.println("name=" + name);
										if (name.equals(this.currentDesignName)) {
											this.nameTaken = true;
											break;
										}
									}
								}
								// Fresh name: the save takes a new slot, unless ten designs are
								// already saved, in which case drawMessage shows the no-space text
								// instead.
								if (!this.nameTaken) {
									this.messageVisible = true;
									this.resubmitting = false;
									this.editing = false;
									System.out.println("designName=" + this.currentDesignName);
								} else {
									System.out.println(":::>resubmitting=" + this.resubmitting);
									// A clash on a design that was not opened for editing: the
									// save goes over the design already using that name. Its slot
									// is found at the same position in savedIds as the name in
									// designNames.
									if (!this.editing && !this.resubmitting) {
										this.editId = ((Integer) this.savedIds.elementAt(DesignEditor.designNames.indexOf(name))).intValue();
										this.loadedDesign = true;
									} else {
										this.messageVisible = true;
										System.out.println("edit saved");
									}
								}
								this.nameMissing = false;
								break;
							}
							this.messageVisible = true;
							this.nameMissing = true;
							break;
						}
						case 3: {
							this.toolMenuOpen = false;
							break;
						}
					}
				}
				// Saved-design menu actions. Each one needs at least one saved design.
				if (!this.idleView && this.screenState == 2 && this.savedMenuOpen) {
					// EDIT copies the grid cell by cell, so later strokes do not alter the list's
					// copy in savedGrids. It then returns to the editor with editing set, so a
					// save overwrites the same slot.
					if (this.savedMenuIndex == 0 && this.countSaved() > 0) {
						final int[][] grid = (int[][]) this.savedGrids.elementAt(this.savedCursor);
						for (int i = 0; i < grid.length; ++i) {
							for (int j = 0; j < grid[0].length; ++j) {
								this.pixelGrid[i][j] = grid[i][j];
							}
						}
						final String designName = (String) DesignEditor.designNames.elementAt(this.savedCursor);
						this.currentDesignName = designName;
						this.editing = true;
						this.editId = ((Integer) this.savedIds.elementAt(this.savedCursor)).intValue();
						System.out.println("editID=" + this.editId);
						System.out.println("name=" + designName);
						this.idleView = true;
						this.screenState = 0;
					}
					// SUBMIT from the list sends the saved grid under its saved name, not what is
					// on the canvas.
					if (this.savedMenuIndex == 1 && this.countSaved() > 0) {
						Engine.app.screen = new DesignScreen();
						MainEngine.data = gridToBytes((int[][]) this.savedGrids.elementAt(this.savedCursor));
						this.submittedDesignName = (String) DesignEditor.designNames.elementAt(this.savedCursor);
						System.out.println("MainEngine.data=" + MainEngine.data);
						System.out.println("submitDesignName=" + this.submittedDesignName);
						Engine.display.setCurrent(Engine.app.screen);
					}
					// DELETE removes the entry from all three lists, frees its slot's rank and
					// renumbers the remaining ranks.
					if (this.savedMenuIndex == 2 && this.countSaved() > 0) {
						this.savedGrids.removeElementAt(this.savedCursor);
						DesignEditor.designNames.removeElementAt(this.savedCursor);
						// Read before the savedIds entry is removed below.
						final int slot = ((Integer) this.savedIds.elementAt(this.savedCursor)).intValue();
						// Counted before the rank is cleared, so the count includes the design
						// being deleted.
						final int countSaved = this.countSaved();
						this.savedSlots[slot] = 0;
						System.out.print("savedInfo0=");
						for (int k = 0; k < this.savedSlots.length; ++k) {
							System.out.print(this.savedSlots[k] + ",");
						}
						// Example: ranks {1,3,0,2,...} with slot 3 deleted become {1,3,0,0,...},
						// and then compact to {1,2,0,0,...}.
						this.savedSlots = compactRanks(this.savedSlots);
						System.out.print("savedInfo1=");
						for (int l = 0; l < this.savedSlots.length; ++l) {
							System.out.print(this.savedSlots[l] + ",");
						}
						DesignScreen.writeSavedSlots(this.savedSlots);
						// Only the name is written here. The slot's grid is replaced when a later
						// save takes the slot.
						DesignScreen.writeDesignName("", slot);
						System.out.println("deleteIndx=" + slot);
						this.savedIds.removeElementAt(this.savedCursor);
						// If the last entry was deleted, the cursor steps back one. With more than
						// four entries the list scrolls down by one 70 px row; otherwise the
						// highlight moves up one row. Example: with 3 designs and cursor 2
						// deleted, the cursor becomes 1 and the frame moves 70 px up.
						if (countSaved > 1 && this.savedCursor == countSaved - 1) {
							this.savedCursor = this.countSaved() - 1;
							if (countSaved > 4) {
								this.savedListY += 70;
							} else {
								this.savedHighlightY -= 70;
							}
						}
					}
					if (this.savedMenuIndex == 3 && this.countSaved() > 0) {
						this.savedMenuOpen = false;
					}
				}
				// Row r sends score 5 - r, and votedRank marks that row with a dot in the menu.
				if (!this.idleView && this.screenState == 3 && this.voteOpen) {
					switch (this.voteChoice) {
						case 0: {
							this.voteValue = 5;
							this.votedRank = 0;
							this.submitVote();
							return;
						}
						case 1: {
							this.voteValue = 4;
							this.votedRank = 1;
							this.submitVote();
							return;
						}
						case 2: {
							this.voteValue = 3;
							this.votedRank = 2;
							this.submitVote();
							return;
						}
						case 3: {
							this.voteValue = 2;
							this.votedRank = 3;
							this.submitVote();
							return;
						}
						case 4: {
							this.voteValue = 1;
							this.votedRank = 4;
							this.submitVote();
							return;
						}
						default: {
							return;
						}
					}
				}
				break;
			}
			case -4:
			case Canvas.KEY_NUM6: {
				// On the tab row, right moves to the next tab and wraps from 2 to 0.
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen && this.onTabBar && this.paintMode) {
					this.activeTab = ((this.activeTab < 2) ? (this.activeTab + 1) : 0);
				}
				if (this.idleView && this.toolMenuOpen && keyCode == Canvas.KEY_NUM6) {
					switch (this.toolMenuIndex) {
						case 0: {
							new InfoScreen();
							break;
						}
						case 1:
						case 2:
						case 3: {
							break;
						}
					}
				}
				if (this.idleView && !this.mainMenuOpen && !this.toolMenuOpen) {
					if (!this.paintMode) {
						this.holdCounter = 1;
						this.moveX = 1;
					} else {
						if (this.activeTab == 0 && !this.onTabBar) {
							// Moving right from colour 7 shifts the panel 50 px so colours 8..10
							// come into view. The cursor stops at 10.
							if (this.colorCursor == 7) {
								this.colorPanelShifted = true;
							}
							this.colorCursor = ((this.colorCursor < 10) ? (this.colorCursor + 1) : this.colorCursor);
							if (this.colorCursor == 0) {
								this.brushMode = 0;
							}
						}
						if (this.activeTab == 1 && !this.onTabBar) {
							// Moving on to shape 4, the last, shifts the shape panel.
							if (this.shapeCursor == 3) {
								this.shapePanelShifted = true;
							}
							System.out.println("shapePanelShifted=" + this.shapePanelShifted);
							System.out.println("shapeCursor=" + this.shapeCursor);
							this.shapeCursor = ((this.shapeCursor < 4) ? (this.shapeCursor + 1) : this.shapeCursor);
						}
					}
				}
				// On the score list, right picks the next mode, wrapping from 2 to 0, and fetches
				// that list.
				if (!this.idleView && !this.voteOpen && this.screenState == 3 && ScoreFetcher.ready) {
					this.scoreMode = ((this.scoreMode < 2) ? (this.scoreMode + 1) : 0);
					this.fetchScores();
					return;
				}
				break;
			}
			case Canvas.KEY_NUM1: {
				// In the editor key 1 picks the colour tab even outside paint mode. On the score
				// list it picks mode 0.
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen) {
					this.activeTab = 0;
				}
				if (this.idleView && this.toolMenuOpen) {
					switch (this.toolMenuIndex) {
						case 0: {
							new InfoScreen();
							break;
						}
						case 1:
						case 2:
						case 3: {
							break;
						}
					}
				}
				if (!this.idleView && !this.voteOpen && this.screenState == 3 && ScoreFetcher.ready) {
					this.scoreMode = 0;
					this.fetchScores();
					return;
				}
				break;
			}
			case Canvas.KEY_NUM3: {
				// Key 3 picks the shape tab in the editor, or mode 1 on the score list.
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen) {
					this.activeTab = 1;
				}
				if (this.idleView && this.toolMenuOpen) {
					switch (this.toolMenuIndex) {
						case 0: {
							new InfoScreen();
							break;
						}
						case 1:
						case 2:
						case 3: {
							break;
						}
					}
				}
				if (!this.idleView && !this.voteOpen && this.screenState == 3 && ScoreFetcher.ready) {
					this.scoreMode = 1;
					this.fetchScores();
					return;
				}
				break;
			}
			case Canvas.KEY_NUM7: {
				// Key 7 picks the background tab in the editor, or mode 2 on the score list.
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen) {
					this.activeTab = 2;
				}
				if (this.idleView && this.toolMenuOpen) {
					switch (this.toolMenuIndex) {
						case 0: {
							new InfoScreen();
							break;
						}
						case 1:
						case 2:
						case 3: {
							break;
						}
					}
				}
				if (!this.idleView && !this.voteOpen && this.screenState == 3 && ScoreFetcher.ready) {
					this.scoreMode = 2;
					this.fetchScores();
					return;
				}
				break;
			}
			case Canvas.KEY_NUM9: {
				if (this.idleView && this.toolMenuOpen) {
					switch (this.toolMenuIndex) {
						case 0: {
							new InfoScreen();
							break;
						}
						case 1:
						case 2:
						case 3: {
							break;
						}
					}
				}
				break;
			}
			case Canvas.KEY_NUM0: {
				// Both menus are closed first, so in the editor key 0 always toggles paint mode,
				// even when a menu was open.
				this.mainMenuOpen = false;
				this.toolMenuOpen = false;
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen) {
					this.paintMode = !this.paintMode;
					return;
				}
				break;
			}
		}
	}

	/**
	 * MY DESIGNS, from this menu and the main menu: the saved list, or NO DESIGN AVAIBLE!!! when none
	 * is saved.
	 */
	final void openSavedList() {
		if (this.countSaved() > 0) {
			// Reloads from storage so that the list shows the latest saves. paint clears idleView
			// on its first call in state 2.
			this.reloadSavedDesigns();
			this.screenState = 2;
			this.savedMenuOpen = false;
			this.savedCursor = 0;
			this.savedMenuY = 0;
			this.savedHighlightY = 0;
			this.savedListY = 0;
			this.toolMenuOpen = false;
			this.mainMenuOpen = false;
			this.editing = false;
			return;
		}
		// With nothing saved, the current screen stays and drawMessage shows the notice for 25
		// paints.
		this.messageVisible = true;
		this.noDesignAvailable = true;
	}

	/**
	 * Empties the three parallel lists, because loadSavedDesigns only appends, and then rebuilds
	 * them from storage.
	 */
	private void reloadSavedDesigns() {
		DesignEditor.designNames.removeAllElements();
		this.savedGrids.removeAllElements();
		this.savedIds.removeAllElements();
		this.loadSavedDesigns();
	}

	/**
	 * Creates a VoteRequest for entry voteIndex with score voteValue, closes the rating menu, and
	 * then creates a ScoreFetcher for the current mode so the list is fetched again. While
	 * requestPending holds and ScoreFetcher.ready is false, drawMessage shows YOUR VOTE IS BEING
	 * SUBMITTED.
	 */
	private void submitVote() {
		this.requestPending = true;
		this.messageVisible = true;
		this.submittingVote = true;
		new VoteRequest("http://scores.example/score/dovote.asp?id=" + ScoreFetcher.ids[this.voteIndex] + "&score=" + this.voteValue);
		this.voteOpen = false;
		System.out.println("ID=" + ScoreFetcher.ids[this.voteIndex]);
		switch (this.scoreMode) {
			case 0: {
				new ScoreFetcher("http://scores.example/score/getscore.asp");
				this.requestPending = true;
				this.messageVisible = true;
				break;
			}
			case 1: {
				new ScoreFetcher("http://scores.example/score/getnew.asp");
				this.requestPending = true;
				this.messageVisible = true;
				break;
			}
			case 2: {
				System.out.println("url=http://scores.example/score/getall.asp?name=" + Engine.userName + "&email=" + Engine.userEmail);
				new ScoreFetcher("http://scores.example/score/getall.asp?name=" + encode(Engine.userName) + "&email=" + encode(Engine.userEmail));
				// Mode 2 does not set the two flags again; they were already set at the top of
				// this method.
				break;
			}
		}
	}

	/**
	 * Returns the largest value, starting from -1. An all-zero slot array gives 0, so allocateSlot
	 * then hands out rank 1. Null or empty input throws IllegalArgumentException. Example: {0,3,1}
	 * gives 3.
	 */
	private static int maxValue(final int[] values) {
		int max = -1;
		if (values != null && values.length != 0) {
			for (int i = 0; i < values.length; ++i) {
				if (values[i] > max) {
					max = values[i];
				}
			}
			return max;
		}
		throw new IllegalArgumentException();
	}

	// renumbers the non-zero ranks to 1..count, keeping their order
	private static int[] compactRanks(final int[] ranks) {
		int count = 0;
		// The scratch arrays hold ten entries, one per storage slot. The array passed in is
		// changed in place and returned.
		final int[] indices = new int[10];
		final int[] values = new int[10];
		for (int i = 0; i < ranks.length; ++i) {
			if (ranks[i] != 0) {
				values[count] = ranks[i];
				indices[count] = i;
				++count;
			}
		}
		for (int j = 1; j < values.length; ++j) {
			for (int k = 0; k < values.length - 1; ++k) {
				if (values[j] > values[k]) {
					final int value = values[j];
					values[j] = values[k];
					values[k] = value;
					final int index = indices[j];
					indices[j] = indices[k];
					indices[k] = index;
				}
			}
		}
		// After sorting highest first, entry l gets count - l. Example: {0,5,0,2} becomes
		// {0,2,0,1}, so slot 1 stays the newest.
		for (int l = 0; l < count; ++l) {
			ranks[indices[l]] = count - l;
		}
		return ranks;
	}

	/**
	 * Flattens a grid column by column into the 1560 bytes (60 × 26) that submit sends. Cell (i,
	 * j) goes to i * 26 + j, so (2, 3) lands at byte 55. Cell values are at most 30, so the byte
	 * cast keeps them; bytesToGrid reverses the layout.
	 */
	static byte[] gridToBytes(final int[][] grid) {
		final byte[] bytes = new byte[1560];
		for (int i = 0; i < grid.length; ++i) {
			for (int j = 0; j < grid[0].length; ++j) {
				bytes[i * grid[0].length + j] = (byte) grid[i][j];
			}
		}
		return bytes;
	}

	private void drawMainMenu(final Graphics graphics) {
		for (int i = 0; i < this.mainMenuLabels.length; ++i) {
			// Rows stack 20 px apart from 160 + mainMenuY. At -140 the seven rows fill y 20..160.
			// Anchor 20 is Graphics.TOP | LEFT and anchor 3 is HCENTER | VCENTER.
			graphics.drawImage(Assets.menuItemBack, 0, 160 + this.mainMenuY + i * 20, 20);
			if (this.mainMenuIndex == i) {
				graphics.setColor(16777215);
				// The white fill and highlight follow mainMenuSel, which can lag behind the index
				// while it slides.
				graphics.fillRect(0, 160 + this.mainMenuY + this.mainMenuSel, 100, 20);
				graphics.drawImage(Assets.menuItemSel, 0, 160 + this.mainMenuY + this.mainMenuSel, 20);
				graphics.drawImage(Assets.dot, 100, 160 + this.mainMenuY + this.mainMenuSel + 10, 3);
			}
			Engine.font.setStyle(1);
			Engine.font.drawString(graphics, this.mainMenuLabels[i], 50, 160 + this.mainMenuY + 10 + i * 20, 3);
		}
	}

	/**
	 * Draws four rows slid up by savedMenuY (down to -80). The highlight is drawn once at
	 * savedMenuSel, and the labels are drawn on top of it.
	 */
	private void drawSavedMenu(final Graphics graphics) {
		graphics.setClip(0, 0, 128, 160);
		for (int i = 0; i < this.savedMenuLabels.length; ++i) {
			graphics.drawImage(Assets.menuItemBack, 0, 160 + this.savedMenuY + i * 20, 20);
		}
		graphics.drawImage(Assets.menuItemSel, 0, 160 + this.savedMenuY + this.savedMenuSel, 20);
		graphics.drawImage(Assets.dot, 100, 160 + this.savedMenuY + this.savedMenuSel + 5, 20);
		for (int i = 0; i < this.savedMenuLabels.length; ++i) {
			Engine.font.setStyle(1);
			Engine.font.drawString(graphics, this.savedMenuLabels[i], 50, 160 + this.savedMenuY + 10 + i * 20, 3);
		}
	}

	/**
	 * Draws the saved list in the band from y 15 to 140, between a header and the soft-key bar.
	 * Entry i starts at 15 + i * 70 + savedListY, and a three-line frame at savedHighlightY marks
	 * the selection.
	 */
	private void drawSavedDesigns(final Graphics graphics) {
		graphics.setClip(0, 0, 128, 140);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 15);
		graphics.drawImage(Assets.arrowRight, 10, 7, 6);
		Engine.font.setStyle(0);
		Engine.font.drawString(graphics, "MY DESIGNS", 30, 7, 6);
		// Everything below is clipped to the list band, so entries scrolled above it are cut off.
		graphics.setClip(0, 15, 128, 125);
		graphics.setColor(16777215);
		graphics.fillRect(0, 15, 128, 125);
		final int countSaved = this.countSaved();
		for (int i = 0; i < countSaved; ++i) {
			graphics.drawImage(Assets.savedItemBack, 0, 15 + i * 70 + this.savedListY, 20);
		}
		if (countSaved > 0) {
			graphics.setColor(0);
			graphics.drawRect(0, 15 + this.savedHighlightY, 122, 68);
			graphics.drawRect(1, 16 + this.savedHighlightY, 120, 66);
			graphics.drawRect(2, 17 + this.savedHighlightY, 118, 64);
		}
		for (int j = 0; j < countSaved; ++j) {
			Engine.font.setStyle(1);
			graphics.setColor(6052956);
			graphics.fillRect(123, 15, 5, 125);
			// The scrollbar thumb is drawn only from four entries. Its height is 125 / count and
			// it sits at cursor × height, so 5 entries give 25 px and cursor 2 puts the thumb at y
			// 65.
			if (countSaved >= 4) {
				final int barHeight = 125 / countSaved;
				graphics.setColor(12242692);
				graphics.fillRect(123, 15 + barHeight * this.savedCursor, 5, barHeight);
			}
			graphics.drawImage(Assets.dot, 2, 54 + j * 70 + this.savedListY, 6);
			Engine.font.drawString(graphics, (String) DesignEditor.designNames.elementAt(j), 15, 55 + j * 70 + this.savedListY, 6);
			// The thumbnail's right edge is at 118, left of the scrollbar at 123.
			drawMiniGrid(graphics, (int[][]) this.savedGrids.elementAt(j), 118, 24 + j * 70 + this.savedListY);
		}
		// The soft-key bar is drawn in its own clip below the list.
		graphics.setClip(0, 140, 128, 20);
		graphics.setColor(0);
		Engine.font.setStyle(2);
		graphics.fillRect(0, 140, 40, 20);
		graphics.fillRect(88, 140, 40, 20);
		graphics.drawImage(Assets.arrowDown, 0, 148, 20);
		Engine.font.drawString(graphics, "Menu", 15, 155, 36);
		Engine.font.drawString(graphics, "BACK", 88, 155, 36);
	}

	/**
	 * Draws five rows that slide up with voteMenuY. Row i shows label 5 - i and 5 - i full stars,
	 * and the last-voted row gets a dot.
	 */
	private void drawVoteMenu(final Graphics graphics) {
		graphics.setClip(0, 0, 128, 160);
		for (int i = 0; i < this.voteLabels.length; ++i) {
			graphics.drawImage(Assets.menuItemBack, 0, 160 + this.voteMenuY + 5 + i * 20, 20);
		}
		graphics.drawImage(Assets.menuItemSel, 0, 160 + this.voteMenuY + 5 + this.voteMenuSel, 20);
		for (int i = 0; i < this.voteLabels.length; ++i) {
			if (i != 5) {
				for (int j = 5 - i; j > 0; --j) {
					graphics.drawImage(Assets.starFull, 15 + j * 12, 160 + this.voteMenuY + 10 + i * 20, 20);
				}
				if (i == this.votedRank) {
					graphics.drawImage(Assets.dot, 100, 160 + this.voteMenuY + 10 + i * 20, 20);
				}
			}
			Engine.font.setStyle(1);
			Engine.font.drawString(graphics, this.voteLabels[i], 5, 160 + this.voteMenuY + 10 + i * 20, 20);
		}
	}

	/**
	 * Draws the fetched list in the saved-list layout, only once ScoreFetcher.ready is set, using
	 * ScoreFetcher.names, ratings and states by entry index. It then draws the soft keys and the
	 * three mode tabs, with the current mode's image highlighted.
	 */
	private void drawVoteList(final Graphics graphics) {
		graphics.setClip(0, 15, 128, 125);
		graphics.setColor(16777215);
		graphics.fillRect(0, 15, 128, 125);
		if (ScoreFetcher.ready) {
			final int size = this.voteEntries.size();
			// (NO DATA) appears only in mode 2, the user's own designs.
			if (size == 0 && this.scoreMode == 2) {
				Engine.font.setStyle(1);
				Engine.font.drawString(graphics, "(NO DATA)", 64, 80, 3);
			}
			for (int i = 0; i < size; ++i) {
				graphics.drawImage(Assets.savedItemBack, 0, 15 + i * 70 + this.voteListY, 20);
			}
			if (size > 0) {
				graphics.setColor(0);
				graphics.drawRect(0, 15 + this.voteHighlightY, 122, 68);
				graphics.drawRect(1, 16 + this.voteHighlightY, 120, 66);
				graphics.drawRect(2, 17 + this.voteHighlightY, 118, 64);
			}
			for (int j = 0; j < size; ++j) {
				Engine.font.setStyle(1);
				graphics.setColor(6052956);
				graphics.fillRect(123, 15, 5, 125);
				if (size >= 4) {
					final int barHeight = 125 / size;
					graphics.setColor(12242692);
					graphics.fillRect(123, 15 + barHeight * this.voteIndex, 5, barHeight);
				}
				// An entry whose state is 1 gets no name or stars, only its thumbnail.
				if (ScoreFetcher.states[j] != 1) {
					graphics.drawImage(Assets.dot, 10, 54 + j * 70 + this.voteListY, 6);
					Engine.font.drawString(graphics, ScoreFetcher.names[j], 30, 55 + j * 70 + this.voteListY, 6);
					// Empty stars are skipped once their row has scrolled above the list's top
					// edge at y 15.
					if (70 + j * 70 + this.voteListY > 15) {
						for (int k = 0; k < 5; ++k) {
							graphics.drawImage(Assets.starEmpty, 1 + k * 12, 70 + j * 70 + this.voteListY, 6);
						}
					}
					// A one-character rating is a whole number of stars. A longer one is read as a
					// digit, a separator, then digits used as the pixel width of a partial star.
					// Example: 3.5 gives three full stars and a 6 px wide slice of the fourth star
					// at x 37.
					final String rating = ScoreFetcher.ratings[j];
					final int length = rating.length();
					if (!rating.equals("0")) {
						if (length == 1) {
							final int stars = Integer.parseInt(rating);
							for (int k = 0; k < stars; ++k) {
								graphics.drawImage(Assets.starFull, 1 + k * 12, 70 + j * 70 + this.voteListY, 6);
							}
						} else if (70 + j * 70 + this.voteListY > 15) {
							final String whole = rating.substring(0, 1);
							final String fraction = rating.substring(2);
							final int stars = Integer.parseInt(whole);
							final int partWidth = Integer.parseInt(fraction);
							for (int k = 0; k < stars; ++k) {
								graphics.drawImage(Assets.starFull, 1 + k * 12, 70 + j * 70 + this.voteListY, 6);
							}
							// the last star is clipped to the fractional part of the rating
							graphics.setClip(1 + stars * 12, 70 + j * 70 + this.voteListY - 5, partWidth + 1, 11);
							if (70 + j * 70 + this.voteListY <= 140) {
								graphics.drawImage(Assets.starFull, 1 + stars * 12, 70 + j * 70 + this.voteListY, 6);
							}
							// The list clip is restored after the partial star.
							graphics.setClip(0, 15, 128, 125);
						}
					}
				}
				drawMiniGrid(graphics, (int[][]) this.voteEntries.elementAt(j), 128, 24 + j * 70 + this.voteListY);
			}
		}
		graphics.setClip(0, 140, 128, 20);
		graphics.setColor(0);
		Engine.font.setStyle(2);
		// There is no VOTE key in mode 2, matching keyPressed, which does not open the rating menu
		// in that mode.
		if (this.scoreMode != 2) {
			graphics.fillRect(0, 140, 40, 40);
			graphics.drawImage(Assets.arrowDown, 0, 148, 20);
			Engine.font.drawString(graphics, "VOTE", 15, 155, 36);
		}
		graphics.fillRect(108, 140, 40, 20);
		Engine.font.drawString(graphics, "BACK", 88, 155, 36);
		// The header and tabs are drawn last, over any list row scrolled up into it.
		graphics.setClip(0, 0, 128, 140);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 15);
		if (this.scoreMode == 2) {
			graphics.drawImage(Assets.myDesignTab0, 76, 0, 20);
		} else {
			graphics.drawImage(Assets.myDesignTab1, 76, 0, 20);
		}
		if (this.scoreMode == 1) {
			graphics.drawImage(Assets.latestTab0, 37, 0, 20);
		} else {
			graphics.drawImage(Assets.latestTab1, 37, 0, 20);
		}
		if (this.scoreMode == 0) {
			graphics.drawImage(Assets.topTab0, 0, 0, 20);
		} else {
			graphics.drawImage(Assets.topTab1, 0, 0, 20);
		}
	}

	/**
	 * Runs once per frame. It advances every slide and scroll animation one step, performs queued
	 * actions (send picture, canvas reset, exit), then draws the view for screenState and
	 * idleView, and finally draws the message box on top. Because animations move only here,
	 * keyPressed refuses most menu and list input while scrolling is true.
	 */
	@Override
	public final void paint(final Graphics graphics) {
		// frameCounter cycles from 0 to 2000 and drives the cursor blink and the every-other-frame
		// repeat.
		if (frameCounter < 2000) {
			++frameCounter;
		} else {
			frameCounter = 0;
		}
		// Renders the design at full size on a 300 by 260 image (5 px per column, 10 px per row)
		// over the current background, then halves it for the send screen.
		if (this.sendRequested) {
			final int[][] grid = this.pixelGrid;
			final Image image = Image.createImage(300, 260);
			this.offscreen = image.getGraphics();
			this.offscreen.drawImage(this.backgroundImage, 0, 0, 20);
			// drawPixelGrid moves rows by the view's gridY, so the view is unscrolled while it draws.
			final int viewY = this.gridY;
			this.gridY = 0;
			// Because drawPixelGrid is given offscreen here, the brush preview and hand cursor
			// stay out of the picture.
			this.drawPixelGrid(this.offscreen, 0, grid);
			this.gridY = viewY;
			this.sendImage = image;
			Engine.scaler = new ImageScaler();
			this.sendImage = Engine.scaler.scale(this.sendImage, 150, 130);
			this.messageScreen = new MessageScreen("'Send your design'");
			Engine.display.setCurrent(this.messageScreen);
			// The scaler is used only for this one scale, then released.
			Engine.scaler = null;
			System.gc();
			this.sendRequested = false;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 160);
		if (this.idleView) {
			// Each paint moves the selection offset by scrollVelocity until it is within 5 px of
			// index * 20. From row 0 to row 1 it goes 0, 5, 10, 15, 20 and stops. scrolling stays
			// true meanwhile, so the key handlers ignore menu keys.
			if (this.mainMenuOpen) {
				if (this.scrollVelocity < 0) {
					if (this.mainMenuSel - 5 >= this.mainMenuIndex * 20) {
						this.mainMenuSel += this.scrollVelocity;
						this.scrolling = true;
					} else {
						this.scrolling = false;
						this.scrollVelocity = 0;
					}
				} else if (this.mainMenuSel + 5 <= this.mainMenuIndex * 20) {
					this.mainMenuSel += this.scrollVelocity;
					this.scrolling = true;
				} else {
					this.scrolling = false;
					this.scrollVelocity = 0;
				}
			}
			// The tool menu shares scrollVelocity and scrolling with the other menus.
			if (this.toolMenuOpen) {
				if (this.scrollVelocity < 0) {
					if (this.toolMenuSel - 5 >= this.toolMenuIndex * 20) {
						this.toolMenuSel += this.scrollVelocity;
						this.scrolling = true;
					} else {
						this.scrolling = false;
						this.scrollVelocity = 0;
					}
				} else if (this.toolMenuSel + 5 <= this.toolMenuIndex * 20) {
					this.toolMenuSel += this.scrollVelocity;
					this.scrolling = true;
				} else {
					this.scrolling = false;
					this.scrollVelocity = 0;
				}
			}
			// The main menu slides up 4 px a paint to -140 (35 paints) and back down to 0 when
			// closed. The tool menu does the same to -80.
			if (this.mainMenuOpen) {
				if (this.mainMenuY > -140) {
					this.mainMenuY -= 4;
				}
			} else if (this.mainMenuY < 0) {
				this.mainMenuY += 4;
			}
			if (this.toolMenuOpen) {
				if (this.toolMenuY > -80) {
					this.toolMenuY -= 4;
				}
			} else if (this.toolMenuY < 0) {
				this.toolMenuY += 4;
			}
		}
		// State 1 clears the canvas on every paint for as long as it holds.
		if (this.screenState == 1) {
			this.resetCanvas();
		}
		if (this.screenState == 2) {
			if (this.savedMenuOpen) {
				// The saved menu slides 5 px a paint, up to -80 and back down to 0.
				if (this.savedMenuY > -80) {
					this.savedMenuY -= 5;
				}
			} else if (this.savedMenuY < 0) {
				this.savedMenuY += 5;
			}
			if (this.savedMenuOpen) {
				if (this.scrollVelocity < 0) {
					if (this.savedMenuSel - 5 >= this.savedMenuIndex * 20) {
						this.savedMenuSel += this.scrollVelocity;
						this.scrolling = true;
					} else {
						this.scrolling = false;
						this.scrollVelocity = 0;
					}
				} else if (this.savedMenuSel + 5 <= this.savedMenuIndex * 20) {
					this.savedMenuSel += this.scrollVelocity;
					this.scrolling = true;
				} else {
					this.scrolling = false;
					this.scrollVelocity = 0;
				}
			}
			// Leaving the editor view happens here, not in openSavedList. With no saved designs
			// idleView stays true.
			if (!this.savedMenuOpen && this.countSaved() != 0) {
				this.idleView = false;
				this.toolMenuOpen = false;
				this.mainMenuOpen = false;
				// Cursors 0 and 1 move the frame to 0 or 70. From cursor 2 on, the frame stays on
				// the second row and the list scrolls to -(cursor - 1) * 70 instead. Example:
				// cursor 3 puts savedListY at -140 and entry 3 at y 85, under the frame. Steps are
				// 14 px, five per entry.
				if (this.scrollVelocity < 0) {
					if (this.savedCursor <= 0) {
						if (this.savedHighlightY - 14 >= this.savedCursor * 70) {
							this.savedHighlightY += this.scrollVelocity;
							this.scrolling = true;
						} else {
							this.scrolling = false;
							this.scrollVelocity = 0;
						}
					} else if (this.savedListY + 14 <= -(this.savedCursor - 1) * 70) {
						this.savedListY -= this.scrollVelocity;
						System.out.println("y=" + -((this.savedCursor - 1) * 70));
						this.scrolling = true;
					} else {
						this.scrolling = false;
						this.scrollVelocity = 0;
						System.out.println("scroll stop");
					}
				} else if (this.savedCursor <= 1) {
					if (this.savedHighlightY + 14 <= this.savedCursor * 70) {
						if (this.savedCursor <= 2) {
							this.savedHighlightY += this.scrollVelocity;
						}
						this.scrolling = true;
					} else {
						this.scrolling = false;
						this.scrollVelocity = 0;
					}
				} else if (this.savedListY - 14 >= -(this.savedCursor - 1) * 70) {
					this.savedListY -= this.scrollVelocity;
					this.scrolling = true;
				} else {
					this.scrolling = false;
					this.scrollVelocity = 0;
					System.out.println("scroll stop1");
				}
			}
		}
		// The score list uses the same frame-then-scroll scheme, with the rating menu sliding to
		// -100.
		if (this.screenState == 3) {
			if (this.voteOpen) {
				if (this.voteMenuY > -100) {
					this.voteMenuY -= 5;
				}
			} else if (this.voteMenuY < 0) {
				this.voteMenuY += 5;
			}
			if (this.voteOpen) {
				if (this.scrollVelocity < 0) {
					if (this.voteMenuSel - 5 >= this.voteChoice * 20) {
						this.voteMenuSel += this.scrollVelocity;
						this.scrolling = true;
					} else {
						this.scrolling = false;
						this.scrollVelocity = 0;
					}
				} else if (this.voteMenuSel + 5 <= this.voteChoice * 20) {
					this.voteMenuSel += this.scrollVelocity;
					this.scrolling = true;
				} else {
					this.scrolling = false;
					this.scrollVelocity = 0;
				}
			}
			if (!this.voteOpen && this.voteEntries.size() != 0) {
				this.idleView = false;
				this.toolMenuOpen = false;
				this.mainMenuOpen = false;
				if (this.scrollVelocity < 0) {
					System.out.println("up");
					if (this.voteIndex <= 0) {
						if (this.voteHighlightY - 14 >= this.voteIndex * 70) {
							this.voteHighlightY += this.scrollVelocity;
							this.scrolling = true;
						} else {
							this.scrolling = false;
							this.scrollVelocity = 0;
						}
					} else if (this.voteListY + 14 <= -(this.voteIndex - 1) * 70) {
						this.voteListY -= this.scrollVelocity;
						System.out.println("y=" + -((this.voteIndex - 1) * 70));
						this.scrolling = true;
					} else {
						this.scrolling = false;
						this.scrollVelocity = 0;
						System.out.println("scroll stop");
					}
				} else if (this.voteIndex <= 1) {
					if (this.voteHighlightY + 14 <= this.voteIndex * 70) {
						if (this.voteIndex <= 3) {
							this.voteHighlightY += this.scrollVelocity;
						}
						this.scrolling = true;
					} else {
						this.scrolling = false;
						this.scrollVelocity = 0;
					}
				} else if (this.voteListY - 14 >= -(this.voteIndex - 1) * 70) {
					this.voteListY -= this.scrollVelocity;
					this.scrolling = true;
				} else {
					this.scrolling = false;
					this.scrollVelocity = 0;
				}
			}
		}
		// Exit requested from the main menu.
		if (this.screenState == 5) {
			Engine.app.notifyDestroyed();
		}
		if (this.idleView) {
			// scroll the canvas so the cursor stays on screen
			if (!this.messageVisible) {
				// The canvas pans to one of two positions per axis. Past column 28 it slides 2 px
				// a paint to gridX -164, otherwise back to 0; past row 14 gridY slides to -88.
				// Panning pauses while a message is up.
				if (this.cursorX > 28) {
					if (this.gridX - 2 > -165) {
						this.gridX -= 2;
					}
				} else if (this.gridX + 2 < 0) {
					this.gridX += 2;
				}
				if (this.cursorY > 14) {
					if (this.gridY - 2 > -90) {
						this.gridY -= 2;
					}
				} else if (this.gridY + 2 < 0) {
					this.gridY += 2;
				}
			}
			graphics.drawImage(this.backgroundImage, 0 + this.gridX, 0 + this.gridY, 20);
			this.drawPixelGrid(graphics, this.gridX, this.pixelGrid);
			Engine.font.setStyle(2);
			graphics.setColor(0);
			// Soft-key bar: Menu on the left opens the main menu and Save on the right opens the
			// tool menu.
			graphics.fillRect(0, 140, 40, 20);
			graphics.fillRect(88, 140, 40, 20);
			graphics.drawImage(Assets.arrowDown, 0, 148, 20);
			graphics.drawImage(Assets.arrowDown, 123, 148, 24);
			Engine.font.drawString(graphics, "Menu", 15, 155, 36);
			Engine.font.drawString(graphics, "Save", 88, 155, 36);
			// The panel slides in 5 px a paint to 0 in paint mode, and back out to -115 when paint
			// mode ends.
			if (this.paintMode) {
				if (this.panelOffsetY + 5 < 0) {
					this.panelOffsetY += 5;
				} else {
					this.panelOffsetY = 0;
				}
			} else if (this.panelOffsetY - 5 > -120) {
				this.panelOffsetY -= 5;
			}
			// The open tab's cursor is copied to the brush on every paint, so moving the cursor is
			// enough to pick a colour, shape or background.
			if (this.paintMode) {
				if (this.activeTab == 0) {
					this.brushColor = this.colorCursor;
				}
				if (this.activeTab == 1) {
					this.brushShape = this.shapeCursor;
				}
				if (this.activeTab == 2) {
					this.designIndex = this.designCursor;
					// The old image held by this field is released before the new one loads.
					if (this.backgroundChanged) {
						if (this.backgroundImage != null) {
							this.backgroundImage = null;
							System.gc();
						}
						switch (this.designIndex) {
							case 0: {
								this.backgroundImage = ImageLoader.load("/grid.png");
								break;
							}
							case 1: {
								this.backgroundImage = ImageLoader.load("/designs/1.png");
								break;
							}
							case 2: {
								this.backgroundImage = ImageLoader.load("/designs/2.png");
								break;
							}
							case 3: {
								this.backgroundImage = ImageLoader.load("/designs/3.png");
								break;
							}
							case 4: {
								this.backgroundImage = ImageLoader.load("/designs/4.png");
								break;
							}
							case 5: {
								this.backgroundImage = ImageLoader.load("/designs/5.png");
								break;
							}
						}
						this.backgroundChanged = false;
						System.out.println("createImage");
					}
				}
			}
			// overview of the whole design, shown for a while after each key press
			if (this.pulseActive) {
				graphics.setColor(0);
				// The overview box sits at the top right, or at the bottom right when
				// pulseLowerHalf is set.
				if (!this.pulseLowerHalf) {
					graphics.setClip(65, 30, 64, 54);
					graphics.fillRect(66, 30, 62, 53);
					graphics.setColor(16777215);
					graphics.drawRect(66, 30, 60, 53);
				} else {
					graphics.setClip(65, 86, 64, 55);
					graphics.fillRect(66, 87, 62, 53);
					graphics.setColor(16777215);
					graphics.drawRect(66, 87, 60, 53);
				}
				if (!this.paintMode) {
					this.moveCursor();
				}
				int top = 32;
				if (this.pulseLowerHalf) {
					top = 87;
				}
				// One pixel per column and two per row, with odd columns one pixel lower: one
				// fifth of the canvas scale in both directions.
				for (int i = 0; i < this.pixelGrid.length; ++i) {
					for (int j = 0; j < this.pixelGrid[0].length; ++j) {
						if (this.pixelGrid[i][j] != 0) {
							if (this.pixelGrid[i][j] > 20) {
								if ((i + 1) % 2 == 0) {
									graphics.drawImage(Assets.bulbsOffSmall[this.pixelGrid[i][j] - 20], 68 + i * 1, top + 2 + j * 2, 3);
								} else {
									graphics.drawImage(Assets.bulbsOffSmall[this.pixelGrid[i][j] - 20], 68 + i * 1, top + 1 + j * 2, 3);
								}
							} else if ((i + 1) % 2 == 0) {
								graphics.drawImage(Assets.bulbsOffSmall[this.pixelGrid[i][j]], 68 + i * 1, top + 2 + j * 2, 3);
							} else {
								graphics.drawImage(Assets.bulbsOffSmall[this.pixelGrid[i][j]], 68 + i * 1, top + 1 + j * 2, 3);
							}
						}
					}
				}
				// Brush preview on the overview, with the same shapes as the stamps in keyPressed.
				// It is skipped for colour 0, whose small image is not built.
				if (this.brushColor != 0 && !graphics.equals(this.offscreen)) {
					switch (this.brushShape) {
						case 0: {
							if ((this.cursorX + 1) % 2 == 0) {
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 2 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.handShadow, 68 + 1 * this.cursorX + 1, top + 2 + 2 * (this.cursorY + 1) + 1, 17);
								break;
							}
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 1 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.handShadow, 68 + 1 * this.cursorX + 1, top + 2 + 2 * (this.cursorY + 1) + 1, 17);
							break;
						}
						case 1: {
							if ((this.cursorX + 1) % 2 == 0) {
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 2 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 2 + 2 * (this.cursorY + 1), 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 2 + 2 * (this.cursorY - 1), 3);
								graphics.drawImage(Assets.handShadow, 68 + 1 * this.cursorX + 1, top + 2 + 2 * (this.cursorY + 1) + 1, 17);
								break;
							}
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 1 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 1 + 2 * (this.cursorY + 1), 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 1 + 2 * (this.cursorY - 1), 3);
							graphics.drawImage(Assets.handShadow, 68 + 1 * this.cursorX + 1, top + 2 + 2 * (this.cursorY + 1) + 1, 17);
							break;
						}
						case 2: {
							if ((this.cursorX + 1) % 2 == 0) {
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 2 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 2), top + 2 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 2), top + 2 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.handShadow, 68 + 1 * this.cursorX + 1, top + 2 + 2 * (this.cursorY + 1) + 1, 17);
								break;
							}
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 1 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 2), top + 1 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 2), top + 1 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.handShadow, 68 + 1 * this.cursorX + 1, top + 2 + 2 * (this.cursorY + 1) + 1, 17);
							break;
						}
						case 3: {
							if ((this.cursorX + 1) % 2 == 0) {
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 2 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 1), top + 1 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 1), top + 1 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 1), top + 1 + 2 * (this.cursorY + 1), 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 1), top + 1 + 2 * (this.cursorY + 1), 3);
								graphics.drawImage(Assets.handShadow, 68 + 1 * this.cursorX + 1, top + 2 + 2 * (this.cursorY + 1) + 1, 17);
								break;
							}
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 1 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 1), top + 2 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 1), top + 2 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 1), top + 2 + 2 * (this.cursorY - 1), 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 1), top + 2 + 2 * (this.cursorY - 1), 3);
							graphics.drawImage(Assets.handShadow, 68 + 1 * this.cursorX + 1, top + 2 + 2 * (this.cursorY + 1) + 1, 17);
							break;
						}
						case 4: {
							if ((this.cursorX + 1) % 2 == 0) {
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 2 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 1), top + 1 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 1), top + 1 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 2), top + 2 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 2), top + 2 + 2 * this.cursorY, 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 2 + 2 * (this.cursorY + 1), 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 2 + 2 * (this.cursorY - 1), 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 1), top + 1 + 2 * (this.cursorY + 1), 3);
								graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 1), top + 1 + 2 * (this.cursorY + 1), 3);
								graphics.drawImage(Assets.handShadow, 68 + 1 * this.cursorX + 1, top + 2 + 2 * (this.cursorY + 1) + 1, 17);
								break;
							}
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 1 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 2), top + 1 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 2), top + 1 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 1 + 2 * (this.cursorY + 1), 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * this.cursorX, top + 1 + 2 * (this.cursorY - 1), 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 1), top + 2 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 1), top + 2 + 2 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX + 1), top + 2 + 2 * (this.cursorY - 1), 3);
							graphics.drawImage(Assets.bulbsOffSmall[this.brushColor], 68 + 1 * (this.cursorX - 1), top + 2 + 2 * (this.cursorY - 1), 3);
							graphics.drawImage(Assets.handShadow, 68 + 1 * this.cursorX + 1, top + 2 + 2 * (this.cursorY + 1) + 1, 17);
							break;
						}
					}
				}
				// The overview stays for about 100 paints after the last key.
				if (this.pulseTicks < 100) {
					++this.pulseTicks;
				} else {
					this.pulseActive = false;
					this.pulseTicks = 0;
				}
				// The cursor's screen position is 5 px per column plus 6, and 10 px per row. When
				// it is right of x 66 and above y 72, where the upper box would cover it, the box
				// moves down; below y 86 it moves back up. Example: column 20 and row 3 with no
				// scroll give x 106 and y 46, so the lower box is used.
				if (2 + 5 * this.cursorX + 4 + this.gridX > 66 && 2 + 10 * (this.cursorY + 1) + 4 + this.gridY < 72 && !this.pulseLowerHalf) {
					this.pulseLowerHalf = true;
				}
				if (2 + 5 * this.cursorX + 4 + this.gridX > 66 && 2 + 10 * (this.cursorY + 1) + 4 + this.gridY > 86 && this.pulseLowerHalf) {
					this.pulseLowerHalf = false;
				}
				// A red frame marks the part of the canvas on screen at one fifth scale, drawn 26
				// by 35 px and shifted by a fifth of the scroll.
				graphics.setColor(16711680);
				if (!this.pulseLowerHalf) {
					graphics.drawRect(67 - this.gridX / 5, 30 - this.gridY / 5, 26, 35);
				} else {
					graphics.drawRect(66 - this.gridX / 5, 87 - this.gridY / 5, 26, 35);
				}
				graphics.setClip(0, 0, 128, 160);
			}
			// Outside paint mode a title strip covers the top of the panel area.
			if (!this.paintMode) {
				graphics.setColor(0);
				graphics.fillRect(0, 17, 172, 10);
				graphics.drawImage(Assets.titleImage, 64, 17, 17);
			}
			// Only the open tab's panel is drawn, at the current slide offset.
			if (this.activeTab == 2) {
				this.drawTabPanel(graphics, 3);
			}
			if (this.activeTab == 1) {
				this.drawTabPanel(graphics, 2);
			}
			if (this.activeTab == 0) {
				this.drawTabPanel(graphics, 1);
			}
			// Image 0 of each tab pair marks the open tab.
			if (this.activeTab == 2) {
				graphics.drawImage(Assets.designTabs[0], 80, 0, 20);
			} else {
				graphics.drawImage(Assets.designTabs[1], 80, 0, 20);
			}
			if (this.activeTab == 1) {
				graphics.drawImage(Assets.shapeTabs[0], 38, 0, 20);
			} else {
				graphics.drawImage(Assets.shapeTabs[1], 38, 0, 20);
			}
			if (this.activeTab == 0) {
				graphics.drawImage(Assets.colorTabs[0], 0, 0, 20);
			} else {
				graphics.drawImage(Assets.colorTabs[1], 0, 0, 20);
			}
			if (!this.paintMode) {
				graphics.drawImage(Assets.titleImage, 64, 280, 17);
			}
			// The menus are drawn on every paint; at offset 0 they sit below the screen.
			this.drawMainMenu(graphics);
			// Tool menu: four rows anchored TOP | RIGHT (24) at the right edge, and the highlight
			// at toolMenuSel.
			graphics.drawImage(Assets.menuItemBack, 128, 160 + this.toolMenuY, 24);
			graphics.drawImage(Assets.menuItemBack, 128, 160 + this.toolMenuY + 20, 24);
			graphics.drawImage(Assets.menuItemBack, 128, 160 + this.toolMenuY + 40, 24);
			graphics.drawImage(Assets.menuItemBack, 128, 160 + this.toolMenuY + 60, 24);
			graphics.drawImage(Assets.menuItemSel, 128, 160 + this.toolMenuY + this.toolMenuSel, 24);
			graphics.drawImage(Assets.dot, 123, 160 + this.toolMenuY + 5 + this.toolMenuSel, 24);
			Engine.font.setStyle(1);
			Engine.font.drawString(graphics, "NAME YOUR DESIGN", 18, 160 + this.toolMenuY + 6, 20);
			Engine.font.drawString(graphics, "SUBMIT", 18, 160 + this.toolMenuY + 20 + 5, 20);
			Engine.font.drawString(graphics, "SAVE TO FOLDER", 18, 160 + this.toolMenuY + 40 + 5, 20);
			Engine.font.drawString(graphics, "CLOSE MENU", 18, 160 + this.toolMenuY + 60 + 5, 20);
		}
		// The list is not drawn while the no-design notice is up.
		if (this.screenState == 2 && !this.noDesignAvailable) {
			this.drawSavedDesigns(graphics);
			this.drawSavedMenu(graphics);
		}
		if (this.screenState == 3) {
			this.drawVoteList(graphics);
			if (this.scoreMode != 2) {
				this.drawVoteMenu(graphics);
			}
		}
		// The message box is drawn last, so it covers everything else.
		if (this.messageVisible) {
			this.drawMessage(graphics);
		}
	}

	/**
	 * Draws panel 1 (colour), 2 (shape) or 3 (background list) at panelOffsetY, with the current
	 * choice marked. The selection box and hand are hidden while focus is on the tab row. The clip
	 * is restored to the full screen at the end.
	 */
	private void drawTabPanel(final Graphics graphics, final int panel) {
		graphics.setClip(0, 0, 128, 260);
		if (panel == 1) {
			int offsetX = 0;
			if (this.colorPanelShifted) {
				offsetX = -50;
			}
			graphics.drawImage(Assets.colorPanelBack, offsetX, 17 + this.panelOffsetY, 20);
			// The lit marker appears only when brushMode is 1. Colours from 5 up sit 4 px further
			// right: colour 6 gives x 8 + 90 + 4 = 102, or 52 with the panel shifted.
			if (this.brushColor != 0) {
				if (this.brushColor < 5) {
					if (this.brushMode == 1) {
						graphics.drawImage(Assets.colorPanelImage, offsetX + 8 + this.brushColor * 15, 35 + this.panelOffsetY, 3);
					}
				} else if (this.brushMode == 1) {
					graphics.drawImage(Assets.colorPanelImage, offsetX + 8 + this.brushColor * 15 + 4, 35 + this.panelOffsetY, 3);
				}
			}
			if (this.paintMode && !this.onTabBar) {
				if (this.colorCursor < 5) {
					graphics.setColor(16777215);
					// The box is at y 17 for the unlit row and 29 for the lit row (brushMode *
					// 12).
					graphics.drawRect(offsetX + this.colorCursor * 15 + 1, this.brushMode * 12 + 17 + this.panelOffsetY, 16, 12);
					graphics.drawImage(Assets.handCursor, offsetX + this.colorCursor * 15 + 1 + 10, this.brushMode * 12 + 17 + 10 + this.panelOffsetY, 20);
				} else {
					graphics.setColor(16777215);
					graphics.drawRect(offsetX + this.colorCursor * 15 + 4, this.brushMode * 12 + 17 + this.panelOffsetY, 16, 12);
					graphics.drawImage(Assets.handCursor, offsetX + this.colorCursor * 15 + 4 + 10, this.brushMode * 12 + 17 + 10 + this.panelOffsetY, 20);
				}
			}
		} else if (panel == 2) {
			int offsetX = 0;
			if (this.shapePanelShifted) {
				offsetX = -50;
			}
			graphics.drawImage(Assets.shapePanelImage, offsetX, 17 + this.panelOffsetY, 20);
			int rectX = 0;
			int rectWidth = 0;
			// Fixed x position and width of each of the five shapes in the panel image.
			switch (this.shapeCursor) {
				case 0: {
					rectX = 0;
					rectWidth = 30;
					break;
				}
				case 1: {
					rectX = 30;
					rectWidth = 29;
					break;
				}
				case 2: {
					rectX = 58;
					rectWidth = 35;
					break;
				}
				case 3: {
					rectX = 94;
					rectWidth = 38;
					break;
				}
				case 4: {
					rectX = 131;
					rectWidth = 39;
					break;
				}
			}
			if (this.paintMode && !this.onTabBar) {
				graphics.setColor(16777215);
				graphics.drawRect(offsetX + rectX, 17 + this.panelOffsetY, rectWidth, 33);
				graphics.drawImage(Assets.handCursor, offsetX + rectX + 25, 40 + this.panelOffsetY, 20);
			}
		} else if (panel == 3) {
			// Rows 0..4 list five backgrounds. Once designIndex reaches 5 only row 5 is drawn, in
			// the first slot (row % 5), so the list pages to its sixth entry.
			graphics.drawImage(Assets.designPanelImage, -5, 17 + this.panelOffsetY, 20);
			for (int row = 0; row < 6; ++row) {
				if (this.designIndex >= 5) {
					if (row >= 5) {
						if (row == this.designIndex) {
							if (!this.onTabBar) {
								graphics.setColor(16777215);
								graphics.fillRect(1, 22 + 12 * (row % 5) + this.panelOffsetY, 171, 12);
								Engine.font.setStyle(3);
							}
							Engine.font.drawString(graphics, "Colourful petals", 64, 22 + 12 * (row % 5) + this.panelOffsetY, 17);
						} else {
							// Rows alternate between two stripe colours.
							if ((row + 1) % 2 == 1) {
								graphics.setColor(6447451);
							} else {
								graphics.setColor(0);
							}
							graphics.fillRect(1, 20 + 12 * (row % 5) + this.panelOffsetY, 171, 12);
							Engine.font.setStyle(2);
							Engine.font.drawString(graphics, "Colourful petals", 64, 22 + 12 * (row % 5) + this.panelOffsetY, 17);
						}
					}
				} else if (row < 5) {
					String title = "";
					switch (row) {
						case 0: {
							title = "Blank";
							break;
						}
						case 1: {
							title = "Island in the Sun";
							break;
						}
						case 2: {
							title = "Race Car";
							break;
						}
						case 3: {
							title = "Winter Landscape";
							break;
						}
						case 4: {
							title = "Christmas";
							break;
						}
					}
					if ((row + 1) % 2 == 1) {
						graphics.setColor(6447451);
					} else {
						graphics.setColor(0);
					}
					graphics.fillRect(1, 20 + 12 * (row % 5) + this.panelOffsetY, 171, 12);
					if (row == this.designIndex) {
						if (!this.onTabBar) {
							graphics.setColor(16777215);
							graphics.fillRect(1, 22 + 12 * (row % 5) + this.panelOffsetY, 171, 12);
							Engine.font.setStyle(3);
						}
						Engine.font.drawString(graphics, title, 64, 22 + 12 * (row % 5) + this.panelOffsetY, 17);
					} else {
						Engine.font.setStyle(2);
						Engine.font.drawString(graphics, title, 64, 22 + 12 * (row % 5) + this.panelOffsetY, 17);
					}
				}
			}
		}
		graphics.setClip(0, 0, 128, 160);
	}

	/**
	 * Draws a thumbnail of a grid with its right edge at right: a 62 by 53 black box (60 columns +
	 * 2, and 26 rows × 2 + 1), with cells at one pixel per column and two per row, odd columns one
	 * lower. It draws inside the list-band clip and leaves the clip at y 0..140.
	 */
	private static void drawMiniGrid(final Graphics graphics, final int[][] grid, final int right, final int top) {
		graphics.setClip(0, 15, 128, 125);
		final int left = right - 63;
		graphics.setColor(0);
		graphics.fillRect(left, top, 62, 53);
		for (int i = 0; i < grid.length; ++i) {
			for (int j = 0; j < grid[0].length; ++j) {
				if (grid[i][j] != 0) {
					if (grid[i][j] > 20) {
						if ((i + 1) % 2 == 0) {
							graphics.drawImage(Assets.bulbsOffSmall[grid[i][j] - 20], left + 2 + i * 1, top + 2 + j * 2, 3);
						} else {
							graphics.drawImage(Assets.bulbsOffSmall[grid[i][j] - 20], left + 2 + i * 1, top + 1 + j * 2, 3);
						}
					} else if ((i + 1) % 2 == 0) {
						graphics.drawImage(Assets.bulbsOffSmall[grid[i][j]], left + 2 + i * 1, top + 2 + j * 2, 3);
					} else {
						graphics.drawImage(Assets.bulbsOffSmall[grid[i][j]], left + 2 + i * 1, top + 1 + j * 2, 3);
					}
				}
			}
		}
		graphics.setClip(0, 0, 128, 140);
	}

	/**
	 * Inverse of gridToBytes: rebuilds a 60 by 26 grid from the first 1560 bytes, byte i * 26 + j
	 * going into cell (i, j). Shorter input throws ArrayIndexOutOfBoundsException.
	 */
	public static int[][] bytesToGrid(final byte[] bytes) {
		final int[][] grid = new int[60][26];
		for (int i = 0; i < grid.length; ++i) {
			for (int j = 0; j < grid[0].length; ++j) {
				grid[i][j] = bytes[i * grid[0].length + j];
			}
		}
		return grid;
	}

	// repeats the cursor movement while a direction key is held
	private void moveCursor() {
		// keyPressed sets holdCounter to 1, and it climbs by one per call up to 10. Only at 10,
		// and then only on even values of frameCounter, does the cursor repeat-move. A held key
		// therefore starts repeating after about nine calls and then moves every other frame.
		// This method runs from drawPixelGrid and also from the overview block, so the count can
		// advance twice per paint.
		if (this.holdCounter >= 1) {
			this.holdCounter = ((this.holdCounter < 10) ? (this.holdCounter + 1) : 10);
		} else {
			this.holdCounter = 0;
		}
		if (this.holdCounter == 10 && frameCounter % 2 == 0) {
			// Horizontal moves step one column and stay within 0..59.
			if (this.moveX > 0) {
				if (this.cursorX < 59) {
					this.cursorX += this.moveX;
				}
			} else if (this.moveX < 0 && this.cursorX > 0) {
				this.cursorX += this.moveX;
			}
			// Vertical moves follow the stagger, each step going half a row by switching within a
			// column pair. Down from (4, 3) goes to (5, 3) and then (4, 4); up from (4, 3) goes to
			// (5, 2) and then (4, 2). The drawn y changes by 5 px per step.
			if (this.moveY > 0) {
				if (this.cursorY < 25) {
					if ((this.cursorX + 1) % 2 != 0) {
						++this.cursorX;
					} else {
						--this.cursorX;
						this.cursorY += this.moveY;
					}
				}
			} else if (this.moveY < 0 && this.cursorY > 0) {
				if ((this.cursorX + 1) % 2 != 0) {
					++this.cursorX;
					this.cursorY += this.moveY;
				} else {
					--this.cursorX;
				}
			}
		}
	}

	/**
	 * Draws each non-empty cell at full size, 5 px per column and 10 px per row, with odd columns
	 * 5 px lower, shifted by offsetX and the view's gridY; lit values use bulbsOn[value - 20]. On
	 * the screen it then previews the brush at the cursor in the current colour and lit state.
	 */
	private void drawPixelGrid(final Graphics graphics, final int offsetX, final int[][] grid) {
		// Wide enough for the full-size 300 by 260 image that is sent.
		graphics.setClip(0, 0, 300, 260);
		if (!this.paintMode) {
			this.moveCursor();
		}
		for (int i = 0; i < grid.length; ++i) {
			for (int j = 0; j < grid[0].length; ++j) {
				if (grid[i][j] != 0) {
					if (grid[i][j] > 20) {
						if ((i + 1) % 2 == 0) {
							graphics.drawImage(Assets.bulbsOn[grid[i][j] - 20], 2 + i * 5 + offsetX, 7 + j * 10 + this.gridY, 3);
						} else {
							graphics.drawImage(Assets.bulbsOn[grid[i][j] - 20], 2 + i * 5 + offsetX, 2 + j * 10 + this.gridY, 3);
						}
					} else if ((i + 1) % 2 == 0) {
						graphics.drawImage(Assets.bulbsOff[grid[i][j]], 2 + i * 5 + offsetX, 7 + j * 10 + this.gridY, 3);
					} else {
						graphics.drawImage(Assets.bulbsOff[grid[i][j]], 2 + i * 5 + offsetX, 2 + j * 10 + this.gridY, 3);
					}
				}
			}
		}
		// Skipped when drawing the send picture.
		if (!graphics.equals(this.offscreen)) {
			switch (this.brushShape) {
				case 0: {
					if ((this.cursorX + 1) % 2 == 0) {
						if (this.brushMode == 1) {
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						} else {
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						}
						// The hand blinks, drawn on 14 of every 20 frames, and it is not drawn
						// while a menu is open.
						if (frameCounter % 20 < 14 && !this.toolMenuOpen && !this.mainMenuOpen) {
							graphics.drawImage(Assets.handCursor, 2 + 5 * this.cursorX + 4 + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY + 4, 17);
						}
						break;
					}
					if (this.brushMode == 1) {
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
					} else {
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
					}
					if (frameCounter % 20 < 14 && !this.toolMenuOpen && !this.mainMenuOpen) {
						graphics.drawImage(Assets.handCursor, 2 + 5 * this.cursorX + 4 + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY + 4, 17);
					}
					break;
				}
				case 1: {
					if ((this.cursorX + 1) % 2 == 0) {
						if (this.brushMode == 1) {
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY + 1), 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
						} else {
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY + 1), 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
						}
						if (frameCounter % 20 < 14 && !this.toolMenuOpen && !this.mainMenuOpen) {
							graphics.drawImage(Assets.handCursor, 2 + 5 * this.cursorX + 4 + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY + 1) + 4, 17);
						}
						break;
					}
					if (this.brushMode == 1) {
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY - 1), 3);
					} else {
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY - 1), 3);
					}
					if (frameCounter % 20 < 14 && !this.toolMenuOpen && !this.mainMenuOpen) {
						graphics.drawImage(Assets.handCursor, 2 + 5 * this.cursorX + 4 + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1) + 4, 17);
					}
					break;
				}
				case 2: {
					if ((this.cursorX + 1) % 2 == 0) {
						if (this.brushMode == 1) {
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 2) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 2) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						} else {
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 2) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 2) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						}
						if (frameCounter % 20 < 14 && !this.toolMenuOpen && !this.mainMenuOpen) {
							graphics.drawImage(Assets.handCursor, 2 + 5 * this.cursorX + 4 + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY + 1) + 4, 17);
						}
						break;
					}
					if (this.brushMode == 1) {
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 2) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 2) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
					} else {
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 2) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 2) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
					}
					if (frameCounter % 20 < 14 && !this.toolMenuOpen && !this.mainMenuOpen) {
						graphics.drawImage(Assets.handCursor, 2 + 5 * this.cursorX + 4 + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1) + 4, 17);
					}
					break;
				}
				// Shape 3's side cells take the opposite vertical offset from the centre, which is
				// why the +2 and +7 offsets swap between the centre and its neighbours.
				case 3: {
					if ((this.cursorX + 1) % 2 == 0) {
						if (this.brushMode == 1) {
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
						} else {
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
						}
						if (frameCounter % 20 < 14 && !this.toolMenuOpen && !this.mainMenuOpen) {
							graphics.drawImage(Assets.handCursor, 2 + 5 * this.cursorX + 4 + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY + 4, 17);
						}
						break;
					}
					if (this.brushMode == 1) {
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
					} else {
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
					}
					if (frameCounter % 20 < 14 && !this.toolMenuOpen && !this.mainMenuOpen) {
						graphics.drawImage(Assets.handCursor, 2 + 5 * this.cursorX + 4 + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY + 4, 17);
					}
					break;
				}
				case 4: {
					if ((this.cursorX + 1) % 2 == 0) {
						if (this.brushMode == 1) {
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 2) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 2) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY + 1), 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
							graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
						} else {
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 2) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 2) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY + 1), 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
							graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
						}
						if (frameCounter % 20 < 14 && !this.toolMenuOpen && !this.mainMenuOpen) {
							graphics.drawImage(Assets.handCursor, 2 + 5 * this.cursorX + 4 + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY + 1) + 4, 17);
						}
						break;
					}
					if (this.brushMode == 1) {
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 2) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 2) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY - 1), 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
						graphics.drawImage(Assets.bulbsOn[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
					} else {
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 2) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 2) + offsetX, 0 + this.gridY + 2 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1), 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * this.cursorX + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY - 1), 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 7 + 10 * this.cursorY, 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX + 1) + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
						graphics.drawImage(Assets.bulbsOff[this.brushColor], 2 + 5 * (this.cursorX - 1) + offsetX, 0 + this.gridY + 7 + 10 * (this.cursorY - 1), 3);
					}
					if (frameCounter % 20 < 14 && !this.toolMenuOpen && !this.mainMenuOpen) {
						graphics.drawImage(Assets.handCursor, 2 + 5 * this.cursorX + 4 + offsetX, 0 + this.gridY + 2 + 10 * (this.cursorY + 1) + 4, 17);
					}
					break;
				}
			}
		}
		graphics.setClip(0, 0, 128, 160);
	}

	/**
	 * Starts a new empty 60 by 26 grid on the plain grid background. Name, flags and slots are
	 * left as they are.
	 */
	private void resetCanvas() {
		this.backgroundImage = Assets.gridImage;
		this.pixelGrid = new int[60][26];
	}

	/**
	 * Draws the message box and chooses its text from the flags. It also advances messageTicks and
	 * closes the box after 25 paints for most messages. Several texts can draw in one call if
	 * their flags are all set.
	 */
	private void drawMessage(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(10, 30, 108, 100);
		graphics.setColor(16770048);
		graphics.drawRect(9, 29, 109, 101);
		graphics.drawRect(8, 28, 111, 103);
		++this.messageTicks;
		// Save path: it runs only when no other notice is up, the name is free or the save targets
		// a known slot, and no download is pending.
		if (!this.nameMissing && !this.noDesignAvailable && (!this.nameTaken || this.editing || this.resubmitting || this.loadedDesign) && this.messageVisible && !this.requestPending) {
			// A new design needs a free slot. With ten saved, the no-space text shows and nothing
			// is saved.
			if (this.countSaved() >= 10 && !this.editing && !this.resubmitting && !this.loadedDesign) {
				Engine.font.setStyle(2);
				Engine.font.drawString(graphics, "NO MEMORY SPACE ", 64, 55, 3);
				Engine.font.drawString(graphics, "ON YOUR PHONE.", 64, 65, 3);
				Engine.font.drawString(graphics, "PLEASE DELETE", 64, 75, 3);
				Engine.font.drawString(graphics, "SOME OF YOUR ", 64, 85, 3);
				Engine.font.drawString(graphics, "OLD DESIGNS", 64, 95, 3);
				Engine.font.drawString(graphics, "AND TRY AGAIN....", 64, 105, 3);
				if (this.messageTicks > 25) {
					this.messageVisible = false;
					this.messageTicks = 0;
				}
			} else if (this.messageTicks < 25) {
				Engine.font.setStyle(2);
				Engine.font.drawString(graphics, "SAVING....", 64, 50, 3);
				for (int i = 0; i < 10; ++i) {
					graphics.setColor(16777215);
					graphics.drawRect(31 + i * 7, 80, 4, 10);
				}
				graphics.setColor(16744192);
				graphics.fillRect(32 + this.messageTicks % 10 * 7, 81, 3, 9);
			} else {
				// saveDesign runs once, on the first paint after 25 ticks, and the box then
				// closes, the name-clash message with it.
				this.messageVisible = false;
				this.messageTicks = 0;
				this.nameTaken = false;
				this.saveDesign();
			}
		}
		// Shown after SUBMIT or SAVE TO FOLDER with no name.
		if (this.nameMissing) {
			Engine.font.setStyle(2);
			Engine.font.drawString(graphics, "PLEASE ENTER A", 64, 70, 3);
			Engine.font.drawString(graphics, "DESIGN NAME FIRST..", 64, 90, 3);
			if (this.messageTicks > 25) {
				this.nameMissing = false;
				this.messageVisible = false;
				this.messageTicks = 0;
			}
		}
		if (this.noDesignAvailable) {
			Engine.font.setStyle(2);
			Engine.font.drawString(graphics, "NO DESIGN", 64, 70, 3);
			Engine.font.drawString(graphics, "AVAIBLE!!!", 64, 90, 3);
			if (this.messageTicks > 25) {
				this.noDesignAvailable = false;
				this.messageVisible = false;
				this.messageTicks = 0;
			}
		}
		// Closes the box after 25 paints. nameTaken stays set until a save or a menu action clears
		// it.
		if (this.nameTaken && !this.editing) {
			Engine.font.setStyle(2);
			Engine.font.drawString(graphics, "THIS NAME HAS", 64, 70, 3);
			Engine.font.drawString(graphics, "BEEN USED....", 64, 90, 3);
			if (this.messageTicks > 25) {
				this.noDesignAvailable = false;
				this.messageVisible = false;
				this.messageTicks = 0;
			}
		}
		// While a download runs, the progress bar animates. Once ScoreFetcher.ready is set,
		// connectionOk decides between opening the vote list and showing the failure message, with
		// one retry scheduled after 3 seconds.
		if (this.requestPending) {
			if (!ScoreFetcher.ready) {
				Engine.font.setStyle(2);
				if (this.submittingVote) {
					Engine.font.drawString(graphics, "YOUR VOTE IS", 64, 50, 3);
					Engine.font.drawString(graphics, "BEING SUBMITTED....", 64, 60, 3);
				} else {
					Engine.font.drawString(graphics, "DOWNLOADING....", 64, 60, 3);
				}
				for (int j = 0; j < 10; ++j) {
					graphics.setColor(16777215);
					graphics.drawRect(31 + j * 7, 80, 4, 10);
				}
				graphics.setColor(16744192);
				graphics.fillRect(32 + this.messageTicks % 10 * 7, 81, 3, 9);
				return;
			}
			// Success opens the score list at its top, with the rating menu closed.
			if (this.connectionOk) {
				this.screenState = 3;
				this.toolMenuOpen = false;
				this.mainMenuOpen = false;
				this.idleView = false;
				this.voteListY = 0;
				this.voteHighlightY = 0;
				this.voteIndex = 0;
				this.voteMenuY = 0;
				this.requestPending = false;
				this.messageVisible = false;
				this.voteOpen = false;
			} else {
				Engine.font.setStyle(2);
				Engine.font.drawString(graphics, "CONNECTION FAILED,", 64, 70, 3);
				Engine.font.drawString(graphics, "PLEASE TRY AGAIN....", 64, 90, 3);
				// retryTimer is non-null while a retry is pending, so repeated paints of this text
				// schedule only one RetryTask.
				if (this.retryTimer == null) {
					this.retryTimer = new Timer();
					this.retryTimer.schedule(new RetryTask(this), 3000L);
				}
			}
			if (this.submittingVote) {
				this.submittingVote = false;
			}
		}
	}

	/**
	 * Writes the current grid and name to a storage slot, then rebuilds the in-memory lists from
	 * storage. The slot is editId when editing, resubmitting or loadedDesign is set; otherwise
	 * allocateSlot takes the first free slot and gives it the newest rank. drawMessage calls this
	 * for a new design only while fewer than ten are saved, so a free slot exists on that path.
	 */
	public final void saveDesign() {
		// The copy keeps later strokes from changing the stored snapshot.
		if (this.undoStack.size() < 10) {
			final int[][] copy = new int[60][26];
			for (int i = 0; i < this.pixelGrid.length; ++i) {
				for (int j = 0; j < this.pixelGrid[0].length; ++j) {
					copy[i][j] = this.pixelGrid[i][j];
				}
			}
			this.undoStack.addElement(copy);
		}
		int slot;
		if (this.editing) {
			slot = this.editId;
			System.out.println("editID1=" + this.editId);
		} else if (this.resubmitting) {
			slot = this.editId;
			System.out.println("editID2=" + this.editId);
		} else if (this.loadedDesign) {
			slot = this.editId;
			System.out.println("editID3=" + this.editId);
		} else {
			slot = this.allocateSlot();
		}
		System.out.println("saveID=" + slot);
		DesignScreen.writeDesignName(this.currentDesignName, slot);
		System.out.println("saveID=" + slot);
		DesignScreen.writeDesignGrid(this.pixelGrid, slot);
		System.out.println("saveID=" + slot);
		// Ranks are written on every save. An overwrite leaves its slot's rank unchanged, so it
		// keeps its place in the list.
		DesignScreen.writeSavedSlots(this.savedSlots);
		System.out.println("saveID=" + slot);
		// Read back from storage, so the three lists stay in step with it and with each other.
		this.reloadSavedDesigns();
		for (int k = 0; k < this.savedSlots.length; ++k) {
			System.out.print(this.savedSlots[k] + ",");
		}
		System.out.println("data size=" + this.undoStack.size());
	}

	/**
	 * Starts the fetch for scoreMode and raises the progress box. drawMessage moves to the score
	 * list once ScoreFetcher.ready and connectionOk are both set. Mode 2 sends the user's name and
	 * e-mail, escaped by encode.
	 */
	private void fetchScores() {
		switch (this.scoreMode) {
			case 0: {
				new ScoreFetcher("http://scores.example/score/getscore.asp");
				this.requestPending = true;
				this.messageVisible = true;
				break;
			}
			case 1: {
				new ScoreFetcher("http://scores.example/score/getnew.asp");
				this.requestPending = true;
				this.messageVisible = true;
				break;
			}
			case 2: {
				System.out.println("url=http://scores.example/score/getall.asp?name=" + Engine.userName + "&email=" + Engine.userEmail);
				new ScoreFetcher("http://scores.example/score/getall.asp?name=" + encode(Engine.userName) + "&email=" + encode(Engine.userEmail));
				this.requestPending = true;
				this.messageVisible = true;
				break;
			}
		}
	}

	/**
	 * Escapes a value for a URL's query: letters and digits stay, every other byte of its UTF-8
	 * form becomes %XX, so "Ann Lee" is sent as Ann%20Lee.
	 */
	private static String encode(final String value) {
		final StringBuffer out = new StringBuffer();
		try {
			final byte[] bytes = value.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; ++i) {
				final int b = bytes[i] & 255;
				if ((b >= '0' && b <= '9') || (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z')) {
					out.append((char) b);
				} else {
					// High nibble first, then low, so '.' (46, hex 2E) becomes %2E.
					out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
				}
			}
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out.toString();
	}

	// takes the first free slot and gives it the newest rank
	private int allocateSlot() {
		// Example: ranks {2,0,1,...} give slot 1 rank 3. With all ten slots taken it returns -1
		// and leaves the array unchanged.
		final int max = maxValue(this.savedSlots);
		for (int i = 0; i < this.savedSlots.length; ++i) {
			if (this.savedSlots[i] == 0) {
				this.savedSlots[i] = max + 1;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Number of occupied slots, 0..10. The saved list, the key handlers and the no-space check all
	 * use it.
	 */
	public final int countSaved() {
		int count = 0;
		for (int i = 0; i < this.savedSlots.length; ++i) {
			if (this.savedSlots[i] != 0) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Ends a held direction. If the key goes up before holdCounter reaches 10 and paint mode is
	 * off, it makes the single step a tap owes, by the same rules as moveCursor. A key held long
	 * enough has already moved through moveCursor, so no extra step is added.
	 */
	@Override
	public final void keyReleased(final int keyCode) {
		switch (keyCode) {
			case -4:
			case Canvas.KEY_NUM6: {
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen) {
					this.moveX = 0;
					if (this.holdCounter != 10 && !this.paintMode) {
						this.cursorX = ((this.cursorX < 59) ? (this.cursorX + 1) : this.cursorX);
					}
					this.holdCounter = 0;
					return;
				}
				break;
			}
			case -3:
			case Canvas.KEY_NUM4: {
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen) {
					this.moveX = 0;
					if (this.holdCounter != 10 && !this.paintMode) {
						this.cursorX = ((this.cursorX > 0) ? (this.cursorX - 1) : 0);
						return;
					}
					this.holdCounter = 0;
					return;
				}
				break;
			}
			case -2:
			case Canvas.KEY_NUM8: {
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen) {
					this.moveY = 0;
					if (this.holdCounter != 10 && !this.paintMode) {
						// The tap down-step uses the same stagger as moveCursor: an even column
						// moves to the next column, and an odd column moves back one column and
						// down one row.
						if ((this.cursorX + 1) % 2 != 0) {
							++this.cursorX;
						} else {
							--this.cursorX;
							this.cursorY = ((this.cursorY < 25) ? (this.cursorY + 1) : this.cursorY);
						}
					}
					this.holdCounter = 0;
					return;
				}
				break;
			}
			case -1:
			case Canvas.KEY_NUM2: {
				if (this.idleView && !this.toolMenuOpen && !this.mainMenuOpen) {
					this.moveY = 0;
					if (this.holdCounter != 10 && !this.paintMode) {
						// The tap up-step: an even column moves to the next column and up one row,
						// and an odd column moves back one column.
						if ((this.cursorX + 1) % 2 != 0) {
							++this.cursorX;
							this.cursorY = ((this.cursorY > 0) ? (this.cursorY - 1) : 0);
						} else {
							--this.cursorX;
						}
					}
					this.holdCounter = 0;
					return;
				}
				break;
			}
		}
	}

	/**
	 * Clears the canvas only; names, slots and menu state stay as they are.
	 */
	public final void restart() {
		this.resetCanvas();
	}

	static {
		// Created once for the class, so every instance shares the same list of saved names.
		DesignEditor.designNames = new Vector();
	}
}
