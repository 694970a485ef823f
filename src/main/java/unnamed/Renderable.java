package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A screen that the phone's canvas draws a frame of and hands the keys to.
 */
public interface Renderable {

	Image renderFrame();

	void keyPressed(int keyCode);

	void keyReleased(int keyCode);
}
