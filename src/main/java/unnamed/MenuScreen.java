/*
 * A state machine over the inherited state field, driving splash, sound prompt, title, main menu,
 * help, about, scores, story and a loading step into the design editor. keyPressed only moves the
 * selection or scroll, or requests a change; paint draws the current state and also advances timed
 * states and acts on pending flags. Most changes go through goTo, which fills nextState and
 * switchPending; IntroScreen later copies nextState into state, so state itself changes only after
 * a later frame. load builds a looping MIDI player and the menu images in shared Assets; unload
 * drops the images.
 */
package unnamed;

import engine.Engine;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class MenuScreen extends BaseScreen implements Renderable {

	/**
	 * Items of state 4; the down key stops at the last index here instead of wrapping.
	 */
	private String[] menuItems = {
			"Continue",
			"New Game",
			"Main Menu",
			"Exit"
	};

	/**
	 * Six items of state 2, and their index is the selected value that keyPressed acts on, in this
	 * order.
	 */
	private String[] designMenuItems = {
			"New Design",
			"Instructions",
			"My Designs",
			"Popular Designs",
			"About Dotcraft",
			"Exit"
	};

	/**
	 * Story text of state 97, scrolled upward by textOffset.
	 */
	private String[] introLines = {
			"Located in the heart",
			" of the Siberian far east,",
			" Uranium Inc is the world's",
			" largest supplier of enriched ",
			"uranium and true to the",
			" free wheeling ways of",
			" the post Soviet republics,",
			"if you got the money, ",
			"Uranium Inc will deliver ",
			"the goods. As the factory ",
			"manager, you need to ",
			"ensure that you distribute",
			" the containers based on ",
			"their colour codes. Mix",
			" things up and your boss",
			" may not be too forgiving...."
	};

	private String[] scoreInfoLines = {
			"Retrieval of International",
			"Scorecard depends on",
			"carrier network and",
			"handset compatibility"
	};

	private String[] submitLines = {
			"Submit your score to",
			"compete with gamers all",
			"around World.(This",
			"feature will depend on",
			"carrier networks and",
			"handset compatibility)"
	};

	/**
	 * Help for state 22, paged six lines at a time by drawPagedText, so 49 lines give 9 pages.
	 */
	private String[] helpLines = {
			"Be a dot artist and ",
			"create designs that",
			"you can share with",
			"friends and upload",
			"for others to view",
			"and vote.",
			"Make your design",
			"Press '0' to activate",
			"the menu",
			"and choose your ",
			"colour palette.",
			" You can even ",
			"'electrify' each",
			" colour by choosing ",
			"the electric symbol.",
			" You also have a ",
			"choice pre-determined",
			"shapes and designs",
			"to use if you wish.",
			"Save your creation",
			"Once you are ready ",
			", click on 'Save', ",
			"give your creation",
			"a name and you",
			" have the choice",
			"to either submit it",
			" for others to view ",
			"or save to your folder.",
			"Send to friend",
			"From the menu, you  ",
			"have the option  ",
			"to send your design ",
			"to a friend by MMS.",
			" Add a personalised ",
			"message and just ",
			"click send to share",
			" your creativity.",
			"Vote for popular ",
			"designs Click on",
			"popular designs to ",
			"check out designs  ",
			"created by others.",
			" If you have an ",
			"opinion you can  ",
			"vote on the designs",
			"too. View your",
			" own submitted designs ",
			"and see the votes you ",
			"have received."
	};

	private String[] aboutLines = {
			"Did you know that Fugu",
			"is a fatal delicacy?",
			"Now experience the",
			"same heart pounding ",
			"yet deliciously prepared",
			"menu of games @",
			"www.dotcraft.example.",
			"What r u waiting for?",
			"Get Hooked!"
	};

	/**
	 * The player is prefetched and set to loop forever but not started; resumeMusic starts it from
	 * the sound prompt. If creation fails the exception is printed and the images still load.
	 */
	public final void load() {
		InputStream in = getClass().getResourceAsStream("/bg.mid");
		try {
			music = Manager.createPlayer(in, "audio/midi");
			music.prefetch();
			music.realize();
			music.setLoopCount(-1);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
		Assets.menuBackground = ImageLoader.load("/menu.png");
		Assets.buttonSelected = ImageLoader.load("/btn0.png");
		Assets.button = ImageLoader.load("/btn2.png");
	}

	/**
	 * The player is left open; only the Exit item closes it.
	 */
	public final void unload() {
		Assets.menuBackground = null;
		Assets.buttonSelected = null;
		Assets.button = null;
		System.gc();
	}

	/**
	 * Each action takes a negative device code or the matching phone key.
	 */
	public final void keyPressed(int keyCode) {
		// Negative device codes share each branch with a phone key: up, down, select, back or No
		// (-7 or #), and Yes (-6 or *).
		switch (keyCode) {
		case -1:
		case Canvas.KEY_NUM2:
			if (state == 2 || state == 4 || state == 40 || state == 50) {
				selected = selected > 0 ? selected - 1 : 0;
			}
			if (state == 7) {
				selected = selected > 0 ? selected - 1 : 0;
			}
			// Scroll changes in every state; drawPagedText clamps it to 1..pages when a paged
			// state draws.
			scroll--;
			return;

		case -2:
		case Canvas.KEY_NUM8:
			if (state == 2) {
				// State 2 wraps: from item 5, the last of six, down goes back to 0.
				selected = selected < 5 ? selected + 1 : 0;
			}
			if (state == 4) {
				selected = selected < menuItems.length - 1
						? selected + 1
						: menuItems.length - 1;
			}
			scroll++;
			return;

		case -5:
		case Canvas.KEY_NUM5:
			if (state == 4) {
				// Only flagged here; paint in state 4 acts on it on the next frame.
				selectPending = true;
			}
			// For text screens the flag is turned into goTo(2) by the paint of 22, 24 or 26.
			if (state == 26 || state == 22 || state == 24 || state == 7) {
				returnPending = true;
				switchPending = true;
			}
			if (state == 97) {
				goTo(98);
			}
			if (state == 2) {
				switch (selected) {
				case 0:
					// New Design: music is paused and state 98 waits for the player to stop before
					// opening the editor.
					pauseMusic();
					selected = 0;
					goTo(98);
					break;
				case 1:
					goTo(22);
					// Scroll 0 is raised to page 1 on the first draw of the help text.
					scroll = 0;
					switchPending = true;
					break;
				case 2:
					Engine.designEditor.messageVisible = false;
					Engine.designEditor.editing = false;
					Engine.designEditor.sendRequested = false;
					Engine.designEditor.openSavedList();
					goTo(98);
					break;
				case 3:
					Engine.designEditor.messageVisible = true;
					Engine.designEditor.editing = false;
					Engine.designEditor.sendRequested = false;
					// Popular Designs starts a score fetch and sets scoreMode 0 before the editor
					// is loaded through state 98.
					Engine.designEditor.requestPending = true;
					new ScoreFetcher("http://game-server.example/score/getscore.asp");
					Engine.designEditor.messageVisible = true;
					Engine.designEditor.scoreMode = 0;
					goTo(98);
					break;
				case 4:
					goTo(26);
					scroll = 0;
					break;
				case 5:
					Engine.instance.notifyDestroyed();
					if (music != null) {
						music.close();
					}
					break;
				}
			}
			// Checked after the state 2 block, and state stays 1 until IntroScreen applies
			// nextState, so one press cannot also pick a menu item.
			if (state == 1) {
				goTo(2);
			}
			break;

		case -3:
		case Canvas.KEY_NUM4:
			break;

		case -7:
		case Canvas.KEY_POUND:
			if (state == 5) {
				goTo(2);
				switchPending = true;
			}
			if (state == 26 || state == 22 || state == 24 || state == 7) {
				returnPending = true;
			}
			if (state == 13) {
				Engine.instance.scoreScreen.cancel();
				goTo(2);
			}
			// Sound prompt "NO": music is paused and the title is set directly, with no transition
			// screen.
			if (state == 110) {
				pauseMusic();
				state = 1;
				return;
			}
			break;

		case -4:
		case Canvas.KEY_NUM6:
			break;

		case -6:
		case Canvas.KEY_STAR:
			if (state == 13) {
				// Submit "YES" replaces the shown Displayable with a new DesignScreen in mode 0.
				Engine.instance.scoreScreen = new DesignScreen();
				DesignScreen.mode = 0;
				Engine.display.setCurrent(Engine.instance.scoreScreen);
			}
			// Sound prompt "YES": the looping MIDI starts and the title is set directly.
			if (state == 110) {
				resumeMusic();
				state = 1;
				return;
			}
			break;

		case Canvas.KEY_NUM0:
		default:
			break;
		}
	}

	public final void keyReleased(int keyCode) {
	}

	public final void paint(Graphics g) {
		// Rows from 160 down are cleared to black before the current state draws.
		g.setClip(0, 0, 128, 190);
		g.setColor(0);
		g.fillRect(0, 160, 128, 190);

		// Tick counts up to 2000 and then wraps back to 0.
		if (tick < 2000) {
			tick++;
		} else {
			tick = 0;
		}

		switch (state) {
		case 0:
			g.setColor(16777215);
			g.fillRect(0, 0, 128, 190);
			// Frame climbs to 21, so the bar grows to 105 px inside the 106-px outline; on the
			// next paint state becomes 110 and frame resets, drawing an empty bar for that frame.
			if (frame <= 20) {
				frame++;
			} else {
				state = 110;
				frame = 0;
			}
			g.drawImage(Assets.splash, 64, 80, 3);
			g.setColor(0);
			g.drawRect(10, 140, 106, 8);
			g.setColor(16711680);
			g.fillRect(11, 141, frame * 5, 7);
			break;

		case 1:
			// Splash and prompt images are no longer needed once the title shows, so they are
			// released for collection.
			if (Assets.splash != null) {
				Assets.splash = null;
				System.gc();
			}
			if (Assets.soundPrompt != null) {
				Assets.soundPrompt = null;
				System.gc();
			}
			g.drawImage(Assets.titleScreen, 64, 80, 3);
			break;

		case 2:
			if (Assets.titleScreen != null) {
				Assets.titleScreen = null;
				System.gc();
			}
			g.drawImage(Assets.menuBackground, 64, 80, 3);
			// Buttons sit 18 px apart starting at y 42, so item 5 is centred at y 132.
			for (int i = 0; i < designMenuItems.length; i++) {
				Engine.font.setStyle(1);
				if (selected == i) {
					g.drawImage(Assets.buttonSelected, 64, 42 + i * 18, 3);
					Engine.font.drawString(g, designMenuItems[i], 64, 39 + i * 18, 17);
				} else {
					g.drawImage(Assets.button, 64, 42 + i * 18, 3);
					Engine.font.drawString(g, designMenuItems[i], 64, 39 + i * 18, 17);
				}
			}
			break;

		case 4:
			g.drawImage(Assets.menuBackground, 0, 0, 20);
			for (int i = 0; i < menuItems.length; i++) {
				if (i == selected) {
					Engine.font.setStyle(0);
					Engine.font.drawString(g, menuItems[i], 18, 108 + i * 20, 20);
				} else {
					Engine.font.setStyle(2);
					Engine.font.drawString(g, menuItems[i], 20, 110 + i * 20, 20);
				}
			}
			if (selectPending) {
				// The selection is acted on here, one frame after the key press, and the flag is
				// cleared so it runs once.
				switch (selected) {
				case 0:
					Navigator.show(Engine.designEditor, false, true, true);
					break;
				case 1:
					goTo(98);
					break;
				case 2:
					// Same fields as goTo, plus phase 999 and savedIndex 0, so IntroScreen resets
					// selected to 0 when entering the main menu.
					nextState = 2;
					switchPending = true;
					phase = 999;
					savedIndex = 0;
					break;
				case 3:
					Engine.instance.notifyDestroyed();
					break;
				}
				selectPending = false;
			}
			break;

		case 5:
			g.drawImage(Assets.menuBackground, 0, 0, 20);
			for (int i = 0; i < scoreInfoLines.length; i++) {
				Engine.font.setStyle(2);
				Engine.font.drawString(g, scoreInfoLines[i], 64, 120 + i * 20, 17);
			}
			g.setColor(0);
			g.fillRect(0, 130, 128, 30);
			Engine.font.drawString(g, "BACK", 123, 155, 40);
			Engine.font.drawString(g, "CONTINUE", 5, 155, 36);
			break;

		case 13:
			g.drawImage(Assets.menuBackground, 0, 0, 20);
			Engine.font.setStyle(2);
			for (int i = 0; i < submitLines.length; i++) {
				Engine.font.drawString(g, submitLines[i], 64, 60 + i * 20, 17);
			}
			g.setColor(0);
			g.fillRect(0, 130, 128, 30);
			Engine.font.drawString(g, "YES", 5, 120, 20);
			Engine.font.drawString(g, "NO", 123, 120, 24);
			break;

		case 22:
			g.drawImage(Assets.menuBackground, 0, 0, 20);
			drawPagedText(g, helpLines, 64, 45, 6, 15);
			g.setColor(0);
			g.fillRect(0, 145, 128, 15);
			Engine.font.setStyle(2);
			Engine.font.drawString(g, "BACK", 123, 155, 40);
			if (returnPending) {
				goTo(2);
				returnPending = false;
			}
			break;

		case 24:
			g.setClip(0, 0, 128, 160);
			g.drawImage(Assets.menuBackground, 0, 0, 20);
			g.setColor(16777215);
			g.drawRect(26, 87, 185, 127);
			g.setColor(0);
			int x = 26;
			int y = 87;
			g.fillRect(x + 1, y + 1, 184, 18);
			g.setColor(4079166);
			for (int i = 0; i < 3; i++) {
				g.fillRect(x + 1, y - 1 + 20 + i * 18 * 2, 184, 18);
			}
			g.setColor(2763306);
			for (int i = 0; i < 3; i++) {
				g.fillRect(x + 1, y + 17 + 20 + i * 18 * 2, 184, 18);
			}
			Engine.font.drawString(g, "TOP SCORE", 64, 70, 17);
			Engine.font.drawString(g, "Rank", 35, 96, 20);
			Engine.font.drawString(g, "Score", 110, 96, 20);
			g.setColor(16777215);
			g.drawLine(89, 87, 89, 214);
			g.drawLine(90, 87, 90, 214);
			g.drawLine(88, 87, 88, 214);

			for (int i = 0; i < 5; i++) {
				// A zero score shows as "---"; ranks 1 to 5 are drawn 18 px apart from y 110.
				String score = (scores[i] == 0) ? "---" : String.valueOf(scores[i]);
				Engine.font.drawString(g, (i + 1) + "", 42, 110 + i * 18, 20);
				Engine.font.drawString(g, score, 113, 110 + i * 18, 20);
			}
			g.setColor(0);
			g.fillRect(0, 130, 128, 30);
			Engine.font.setStyle(2);
			Engine.font.drawString(g, "BACK", 123, 155, 40);
			if (returnPending) {
				goTo(2);
				returnPending = false;
			}
			break;

		case 26:
			g.drawImage(Assets.menuBackground, 0, 0, 20);
			drawPagedText(g, aboutLines, 64, 45, 6, 15);
			g.setColor(0);
			g.fillRect(0, 145, 128, 15);
			Engine.font.setStyle(2);
			Engine.font.drawString(g, "BACK", 123, 155, 40);
			if (returnPending) {
				goTo(2);
				returnPending = false;
			}
			break;

		case 97:
			g.setClip(0, 0, 128, 160);
			g.drawImage(Assets.menuBackground, 0, 0, 20);
			Engine.font.setStyle(2);
			for (int i = 0; i < introLines.length; i++) {
				int yPos = 50 + i * 20 + textOffset;
				if (yPos >= 70 && yPos <= 260) {
					Engine.font.drawString(g, introLines[i], 64, 70 + i * 20 + textOffset, 17);
				}
			}
			// The offset drops 1 px a frame until it reaches -320 (16 lines of 20 px), then jumps
			// to 190 so the text starts again from below.
			textOffset = (textOffset > -(20 * introLines.length))
					? textOffset - 1
					: 190;
			break;

		case 98:
			// pauseMusic busy-waits for the player to leave STARTED; once stopped, the loading
			// text is drawn, the editor's frame counter is reset, and the editor is restarted and
			// shown.
			pauseMusic();
			if (isStopped()) {
				g.setColor(0);
				g.fillRect(0, 0, 128, 160);
				Engine.font.setStyle(2);
				Engine.font.drawString(g, "loading...", 64, 80, 3);
				Engine.designEditor.frameCounter = 0;
				Engine.designEditor.restart();
				Navigator.show(Engine.designEditor, false, true, true);
			}
			break;

		case 110:
			g.setColor(16777215);
			g.fillRect(0, 0, 128, 160);
			g.drawImage(Assets.soundPrompt, 64, 80, 3);
			g.setColor(0);
			g.fillRect(0, 140, 128, 20);
			Engine.font.setStyle(2);
			Engine.font.drawString(g, "YES", 5, 155, 36);
			Engine.font.drawString(g, "NO", 123, 155, 40);
			break;

		default:
			break;
		}
	}
}
