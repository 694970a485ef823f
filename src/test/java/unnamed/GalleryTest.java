/*
 * Drives the MIDlet's design gallery end to end against the in-memory gallery stub. Before each
 * test, a fresh stub starts on a free loopback port, the JVM's HTTP proxy is pointed at it, and a
 * newly started phone opens the editor. Designs reach the stub through the MIDlet's own submit
 * form, and lists are opened and switched by key presses. waitForList steps frames until the
 * download has ended and the list view is back. The assertions read the names and ratings
 * ScoreFetcher parsed, editor fields read by reflection, and pixels of the last drawn frame.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import engine.Engine;

import gallery.GalleryServer;

import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The gallery jobs against the stand-in gallery server on a loopback port, which the JVM's HTTP
 * proxy setting points the MIDlet's URLs at.
 */
public class GalleryTest {

	/**
	 * Created in startGalleryAndEditor and stopped after each test, so designs and votes never
	 * carry over from one test to the next.
	 */
	private HttpServer server;
	private DesignEditor editor;

	@Before
	public void startGalleryAndEditor() throws Exception {
		// Port 0 lets the system pick a free port, and the proxy is set to that port before the
		// phone starts.
		server = GalleryServer.start(0);
		proxyTo(server.getAddress().getPort());
		Phone.start();
		Phone.toMainMenu();
		Phone.toEditor();
		// Kept for the reflective reads; the popular-designs test replaces it, because a new start
		// makes a new editor.
		editor = Engine.designEditor;
	}

	@After
	public void stopGallery() {
		server.stop(0);
	}

	/**
	 * Connections the MIDlet opens for http URLs go to this host and port whatever host the URL
	 * names, which is how its fixed gallery addresses reach the stub.
	 */
	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Reads an Integer field of the editor by reflection, such as screenState, scoreMode or
	 * cursorX, and unboxes it.
	 */
	private int number(String name) {
		return ((Integer) Phone.field(editor, name)).intValue();
	}

	/**
	 * Fills the submit form on the display and presses Submit; returns when the result is shown.
	 */
	private static void submitShownForm(String design, String user, String email) {
		DesignScreen form = Phone.shown(DesignScreen.class);
		((javax.microedition.lcdui.TextField) Phone.field(form, "userName")).setString(user);
		((javax.microedition.lcdui.TextField) Phone.field(form, "userEmail")).setString(email);
		// Submit posts to the stub. The request has finished only once the alert naming the design
		// appears, and dismissing the alert returns the display to the canvas.
		form.commandAction((Command) Phone.field(form, "submit"), form);
		Alert result = Phone.shown(Alert.class);
		assertEquals(design + " HAS BEEN SUBMITTED.", result.getString());
		form.commandAction(Alert.DISMISS_COMMAND, result);
		Phone.shown(Navigator.class);
	}

	/**
	 * A design submitted through the form, as another phone would.
	 */
	private static void submit(String design, String user, String email, int colour) {
		// 1560 bytes is the grid size the stub reads from each submission; only the first cell
		// gets the colour and the rest stay 0.
		byte[] grid = new byte[1560];
		grid[0] = (byte) colour;
		// The grid and the design name are set before the form is made; this bypasses the editor's
		// own menu.
		MainEngine.data = grid;
		Engine.designEditor.submittedDesignName = design;
		Engine.display.setCurrent(new DesignScreen());
		submitShownForm(design, user, email);
	}

	/**
	 * The left soft key opens the vote choice, and four UPs reach its top entry. Each DOWN then
	 * takes one star off five, so vote(4) makes one DOWN and vote(5) none. Every move gets five
	 * frames for the selection bar to settle.
	 */
	private void vote(int stars) {
		Phone.press(Phone.LEFT_SOFT);
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.UP);
			Phone.step(5);
		}
		for (int i = 0; i < 5 - stars; i++) {
			Phone.press(Phone.DOWN);
			Phone.step(5);
		}
		Phone.press(Phone.FIRE);
		waitForList();
	}

	private void waitForList() {
		// Waits until the fetch has ended, no request is pending and the editor is on screenState
		// 3. The ten extra frames give pixel checks a frame drawn after the load.
		Phone.stepUntil(() -> ScoreFetcher.ready && !editor.requestPending && number("screenState") == 3);
		Phone.step(10);
	}

	private static long timerThreads() {
		// java.util.Timer names its thread Timer-N when given no name, so this counts the live
		// timers across the JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private static void assertList(String... names) {
		assertArrayEquals(names, ScoreFetcher.names);
	}

	@Test
	public void submitFromTheToolMenuShowsTheDesignInLatestAndMyDesignsAndKeepsTheUser() {
		// Names the design Sun; tool menu entry 1 then opens the submit form.
		Phone.name("Sun", true);
		Phone.choose(Phone.RIGHT_SOFT, 1);
		submitShownForm("Sun", "Ann", "ann@mail.example");
		assertEquals("Ann", Engine.userName);
		Phone.press(48);
		Phone.press(48);
		// Left menu entry 3 opens the gallery on its top list. Key 51 then loads the latest list
		// and key 55 the user's own list, and each holds only Sun.
		Phone.choose(Phone.LEFT_SOFT, 3);
		waitForList();
		Phone.press(51);
		waitForList();
		assertList("Sun");
		Phone.press(55);
		waitForList();
		assertList("Sun");
		// The next start reads the user back from the settings.
		Engine.userName = "";
		Engine.userEmail = "";
		new DesignEditor();
		assertEquals("Ann", Engine.userName);
		assertEquals("ann@mail.example", Engine.userEmail);
	}

	@Test
	public void submitFromMyDesignsSendsTheSavedDesign() {
		Phone.name("Moon", true);
		// Tool menu entry 2 keeps the design under its name; the test waits until its message box
		// has closed before pressing on.
		Phone.choose(Phone.RIGHT_SOFT, 2);
		Phone.stepUntil(() -> !editor.messageVisible);
		Phone.press(48);
		Phone.press(48);
		Phone.choose(Phone.LEFT_SOFT, 2);
		Phone.step(2);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.step(5);
		Phone.press(Phone.FIRE);
		submitShownForm("Moon", "Ann", "ann@mail.example");
		Phone.press(Phone.RIGHT_SOFT);
		// The stub's top list then holds only Moon, the design sent from the kept ones.
		Phone.choose(Phone.LEFT_SOFT, 3);
		waitForList();
		assertList("Moon");
	}

	@Test
	public void popularDesignsFromTheMainMenuOpensTheTopListWithThumbnailsAndStars() {
		// Bob submits with colour 2. A second phone then starts, and its main menu entry 3 goes
		// straight to the gallery list.
		submit("Red", "Bob", "bob@mail.example", 2);
		Engine.userName = "Ann";
		Engine.userEmail = "ann@mail.example";
		Phone.start();
		Phone.toMainMenu();
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		editor = Engine.designEditor;
		Phone.stepUntil(() -> Navigator.current == editor);
		waitForList();
		assertEquals(0, number("scoreMode"));
		assertList("Red");
		// The thumbnail's first bulb, unlit red, and five empty stars.
		assertEquals(0x7F0000, Phone.pixel(67, 25));
		assertEquals(0x808080, Phone.pixel(6, 70));
		// The BACK soft key's box is black beside the VOTE one.
		assertEquals(0, Phone.pixel(125, 145));
	}

	@Test
	public void eachTabLoadsItsOwnListAndMyDesignsOnlyTheUsers() {
		// The three designs get ids 1 to 3. The third shares Ann's name but not her e-mail, so the
		// stub, which matches both, leaves it out of her own list.
		submit("Ann's", "Ann", "ann@mail.example", 1);
		submit("Bob's", "Bob", "bob@mail.example", 1);
		submit("Ann's too", "Ann", "other@mail.example", 1);
		// A vote of 5 for id 1 makes Ann's the only rated design.
		new VoteRequest("http://scores.example/score/dovote.asp?id=1&score=5");
		Engine.userName = "Ann";
		Engine.userEmail = "ann@mail.example";
		Phone.choose(Phone.LEFT_SOFT, 3);
		waitForList();
		// Ann's rates 5 over 1 and comes first. The other two tie at 0 and keep the stub's
		// newest-first order, id 3 before id 2.
		assertList("Ann's", "Ann's too", "Bob's");
		// RIGHT steps through modes 0, 1 and 2 and wraps back to 0. Key 51 picks mode 1, key 49
		// picks mode 0, and LEFT from 0 wraps to 2.
		Phone.press(Phone.RIGHT);
		waitForList();
		assertEquals(1, number("scoreMode"));
		assertList("Ann's too", "Bob's", "Ann's");
		Phone.press(Phone.RIGHT);
		waitForList();
		assertList("Ann's");
		Phone.press(Phone.RIGHT);
		waitForList();
		assertEquals(0, number("scoreMode"));
		Phone.press(51);
		waitForList();
		assertEquals(1, number("scoreMode"));
		Phone.press(49);
		waitForList();
		assertEquals(0, number("scoreMode"));
		Phone.press(Phone.LEFT);
		waitForList();
		assertEquals(2, number("scoreMode"));
		// A user with no submissions gets an empty own list, which is drawn as a message instead
		// of rows.
		Engine.userName = "Cy";
		Phone.press(55);
		waitForList();
		assertEquals(0, editor.voteEntries.size());
		// (NO DATA), in black, across the middle of the white list.
		boolean text = false;
		for (int x = 30; x < 100; x++) {
			text |= Phone.pixel(x, 80) == 0;
		}
		assertTrue(text);
	}

	@Test
	public void votesOnTopAndLatestChangeTheRatingShownAfterTheReload() {
		// One design is voted 4 on the top list, then 3 on the latest list: a total of 7 over 2
		// votes, shown as 3.5.
		submit("Red", "Bob", "bob@mail.example", 2);
		Phone.choose(Phone.LEFT_SOFT, 3);
		waitForList();
		vote(4);
		assertEquals(0, number("scoreMode"));
		assertArrayEquals(new String[] { "4" }, ScoreFetcher.ratings);
		Phone.press(Phone.RIGHT);
		waitForList();
		vote(3);
		assertEquals(1, number("scoreMode"));
		assertArrayEquals(new String[] { "3.5" }, ScoreFetcher.ratings);
		// Three whole stars and six pixels of the fourth.
		assertEquals(0xFFC000, Phone.pixel(30, 70));
		assertEquals(0xFFC000, Phone.pixel(42, 70));
		assertEquals(0x808080, Phone.pixel(44, 70));
	}

	@Test
	public void voteOnAnEmptyListGoesOutAndBackReturnsToTheEditor() {
		// With no designs the list is empty, yet a vote still goes out. The back key must then
		// return the editor to screenState 0, with the editor taking keys again.
		Phone.choose(Phone.LEFT_SOFT, 3);
		waitForList();
		assertEquals(0, editor.voteEntries.size());
		vote(5);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, number("screenState"));
		Phone.press(Phone.RIGHT);
		assertEquals(1, number("cursorX"));
	}

	@Test
	public void withTheGalleryUnreachableTheFailureBoxClosesAndTheEditorWorksAgain() throws Exception {
		// Binding port 0 and closing it leaves a port that nothing listens on, so every gallery
		// request fails to connect.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		proxyTo(port);
		// The timers alive before the request, for comparison once the failure box has closed.
		long timers = timerThreads();
		Phone.choose(Phone.LEFT_SOFT, 3);
		Phone.stepUntil(() -> ScoreFetcher.ready);
		Phone.step(1);
		assertFalse(editor.connectionOk);
		assertTrue(editor.messageVisible);
		Phone.stepUntil(() -> !editor.messageVisible);
		// One timer closes the box, not one for each frame it was drawn.
		assertTrue(timerThreads() <= timers + 1);
		assertFalse(editor.requestPending);
		assertEquals(0, number("screenState"));
		// The left soft key and then a move right must reach the editor again, moving cursorX from
		// 0 to 1.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.RIGHT);
		assertEquals(1, number("cursorX"));
		assertSame(Engine.designEditor, Navigator.current);
	}

	@Test
	public void ratingsAreWholeStarsThenThePartStarsWidthInPixels() {
		// Ratings from total and votes: no votes give 0, 10 over 2 gives 5, 7 over 2 gives 3.5,
		// and 4 over 3 gives 1.3.
		assertEquals("0", ScoreFetcher.rating(0, 0));
		assertEquals("5", ScoreFetcher.rating(10, 2));
		assertEquals("3.5", ScoreFetcher.rating(7, 2));
		assertEquals("1.3", ScoreFetcher.rating(4, 3));
	}
}
