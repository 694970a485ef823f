package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws strings in small built-in glyphs, in white. A glyph set holds, for each character, its rows
 * of pixels: one int a row, the leftmost pixel in the highest of the GLYPH_WIDTH bits. A character
 * with no glyph is left blank.
 */
public final class GlyphRenderer {

	private static final int GLYPH_WIDTH = 9;

	/**
	 * The page markers: '{' an arrow down (more text below), '}' an arrow up (more text above).
	 */
	public static final int[][] glyphs = new int[128][];

	static {
		glyphs['{'] = new int[] { 0x1FF, 0xFE, 0x7C, 0x38, 0x10 };
		glyphs['}'] = new int[] { 0x10, 0x38, 0x7C, 0xFE, 0x1FF };
	}

	/**
	 * Draws text with its top at y; the anchor places it left of, around or right of x.
	 */
	public static void drawString(Graphics g, String text, int x, int y, int anchor, int[][] glyphs) {
		int width = text.length() * (GLYPH_WIDTH + 1) - 1;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		g.setColor(0xFFFFFF);
		for (int i = 0; i < text.length(); i++) {
			int[] rows = glyphs[text.charAt(i)];
			for (int row = 0; rows != null && row < rows.length; row++) {
				for (int bit = 0; bit < GLYPH_WIDTH; bit++) {
					if ((rows[row] >> (GLYPH_WIDTH - 1 - bit) & 1) != 0) {
						g.fillRect(x + i * (GLYPH_WIDTH + 1) + bit, y + row, 1, 1);
					}
				}
			}
		}
	}
}
