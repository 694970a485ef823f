package engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The font of every screen, in four styles: 0 bold white, 1 bold black, 2 plain white and 3 plain
 * black. Unlike Graphics.drawString, it takes VCENTER in the anchor.
 */
public final class GameFont {

	private static final int[] COLORS = { 0xFFFFFF, 0x000000, 0xFFFFFF, 0x000000 };

	private Font font;
	private int color;

	public GameFont() {
		setStyle(2);
	}

	public void setStyle(int style) {
		font = Font.getFont(Font.FACE_SYSTEM, style < 2 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
		color = COLORS[style];
	}

	/**
	 * Draws text in the current style, leaving the Graphics' own colour as it was.
	 */
	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		int previous = g.getColor();
		g.setFont(font);
		g.setColor(color);
		// VCENTER becomes TOP, half a line higher.
		if ((anchor & Graphics.VCENTER) != 0) {
			anchor = anchor - Graphics.VCENTER + Graphics.TOP;
			y -= font.getHeight() / 2;
		}
		g.drawString(text, x, y, anchor);
		g.setColor(previous);
	}
}
