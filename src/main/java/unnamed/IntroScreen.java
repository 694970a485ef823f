/*
 * A transition screen that BaseScreen.renderFrame shows whenever a screen has a switch pending,
 * recording that screen as previous. Each paint draws the background on black until Navigator is
 * ready, then applies the menu's pending state or clears the editor's flag, and shows the previous
 * screen again.
 */
package unnamed;

import engine.Engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends BaseScreen implements Renderable {

	private Image background = null;
	private BaseScreen previous;

	public final void load() {
		background = ImageLoader.load("/intro.png");
	}

	public final void setPrevious(BaseScreen prev) {
		previous = prev;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		g.drawImage(background, 64, 80, 3);

		if (Navigator.isReady()) {
			if (previous instanceof MenuScreen) {
				Engine.menuScreen.switchPending = false;
				Engine.menuScreen.state = Engine.menuScreen.nextState;
				// Phase 999 comes from the menu's "Main Menu" item; the selection is restored from
				// savedIndex and phase is cleared, so the restore happens once.
				if (Engine.menuScreen.phase == 999) {
					Engine.menuScreen.selected = Engine.menuScreen.savedIndex;
					Engine.menuScreen.phase = 0;
				}
			}
			if (previous instanceof DesignEditor) {
				Engine.designEditor.switchPending = false;
			}
			Navigator.show(previous, false, true, true);
		}
	}

	public final void unload() {
		background = null;
	}

	public final void keyReleased(int keyCode) {
	}

	public final void keyPressed(int keyCode) {
	}
}
