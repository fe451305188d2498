/* Stand-in for JIDE's commercial com.jidesoft.grid.CellStyle (no registry serves it): the look of one grid
 * cell. A plain bean; null, -1 and the parts of EMPTY_FONT (name "", size 0) mean "not set", and the grid's
 * renderer (unique.controls.UniqueTable) applies what is set. */
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class CellStyle {

	public static Font EMPTY_FONT = new Font("", Font.PLAIN, 0);

	private Font font = null;
	private int fontStyle = -1;
	private Color foreground = null;
	private Color background = null;
	private int horizontalAlignment = -1;
	private Border border = null;

	public CellStyle() {
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public Border getBorder() {
		return border;
	}

	public void setBorder(Border border) {
		this.border = border;
	}
}
