package unique.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;

import jxl.format.BorderLineStyle;
import jxl.write.WritableCellFormat;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import unique.utils.Utilities;

/**
 * Cell border of a grid: a line of its own thickness and colour per side (0 = not drawn). A north
 * alignment above 0 draws the north line through the middle of the cell, which then is a separator.
 */
public class UniqueTableBorder extends AbstractBorder implements Cloneable {

	/**
	 * The thickness fields are in pixels on screen. In the spreadsheet, 1 maps to THIN, 2 to
	 * MEDIUM, and 3 or more to THICK.
	 */
	public int northThickness = 0;
	public int southThickness = 0;
	public int eastThickness = 0;
	public int westThickness = 0;
	public int northAlignment = 0;
	public Color northColor = null;
	public Color southColor = null;
	public Color eastColor = null;
	public Color westColor = null;

	public UniqueTableBorder() {
	}

	/**
	 * thickness is "n" or, for the north side, "n|a" with a the north alignment; "" changes nothing.
	 * side is a SwingConstants value: NORTH 1, EAST 3, SOUTH 5, WEST 7.
	 */
	public void setThickness(String thickness, int side) {
		// Only the empty string is skipped. A non-numeric part throws NumberFormatException, and a
		// side outside the four listed is ignored.
		if (thickness.equals("")) return;
		String[] parts = thickness.split("\\|", -1);
		int value = Integer.parseInt(parts[0].trim());
		switch (side) {
			case SwingConstants.NORTH:
				northThickness = value;
				if (parts.length > 1) {
					northAlignment = Integer.parseInt(parts[1].trim());
				}
				break;
			case SwingConstants.SOUTH:
				southThickness = value;
				break;
			case SwingConstants.EAST:
				eastThickness = value;
				break;
			case SwingConstants.WEST:
				westThickness = value;
				break;
		}
	}

	public void setColor(Color color, int side) {
		switch (side) {
			case SwingConstants.NORTH:
				northColor = color;
				break;
			case SwingConstants.SOUTH:
				southColor = color;
				break;
			case SwingConstants.EAST:
				eastColor = color;
				break;
			case SwingConstants.WEST:
				westColor = color;
				break;
		}
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color old = g.getColor();
		if (northThickness > 0) {
			g.setColor(lineColor(northColor));
			// A separator is centred in the cell. For example, height 20 and thickness 2 give top
			// = y + 9.
			int top = (northAlignment > 0) ? y + (height - northThickness) / 2 : y;
			g.fillRect(x, top, width, northThickness);
		}
		if (southThickness > 0) {
			g.setColor(lineColor(southColor));
			g.fillRect(x, y + height - southThickness, width, southThickness);
		}
		if (westThickness > 0) {
			g.setColor(lineColor(westColor));
			g.fillRect(x, y, westThickness, height);
		}
		if (eastThickness > 0) {
			g.setColor(lineColor(eastColor));
			g.fillRect(x + width - eastThickness, y, eastThickness, height);
		}
		// The caller's colour is restored so that later painting with this Graphics is not tinted.
		g.setColor(old);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		// A centred separator takes no top inset, so the cell content is not pushed down by it.
		insets.set((northAlignment > 0) ? 0 : northThickness, westThickness, southThickness, eastThickness);
		return insets;
	}

	private Color lineColor(Color color) {
		// A side without a colour is drawn black, both on screen and in the spreadsheet.
		return (color == null) ? Color.black : color;
	}

	public UniqueTableBorder clone() {
		try {
			// every field is a primitive or an immutable Color, so the copy is deep
			return (UniqueTableBorder) super.clone();
		}
		catch (CloneNotSupportedException exc) {
			throw new InternalError(exc);
		}
	}

	/**
	 * A copy of format with the drawn sides added as spreadsheet borders.
	 */
	public WritableCellFormat getJXLStyle(WritableWorkbook book, WritableCellFormat format) {
		try {
			// The borders are set on a new format built from format, so format itself is never
			// passed to setBorder.
			WritableCellFormat returnFormat = new WritableCellFormat(format);
			// northAlignment is not used here, so a separator becomes an ordinary top border.
			addJXLBorder(returnFormat, jxl.format.Border.TOP, northThickness, northColor);
			addJXLBorder(returnFormat, jxl.format.Border.BOTTOM, southThickness, southColor);
			addJXLBorder(returnFormat, jxl.format.Border.LEFT, westThickness, westColor);
			addJXLBorder(returnFormat, jxl.format.Border.RIGHT, eastThickness, eastColor);
			return returnFormat;
		}
		catch (WriteException exc) {
			// This wraps the checked WriteException so that callers need not declare it.
			throw new RuntimeException(exc.getMessage(), exc);
		}
	}

	private void addJXLBorder(WritableCellFormat format, jxl.format.Border side, int thickness, Color color) throws WriteException {
		if (thickness <= 0) return;
		BorderLineStyle line = BorderLineStyle.THIN;
		if (thickness == 2) {
			line = BorderLineStyle.MEDIUM;
		}
		if (thickness > 2) {
			line = BorderLineStyle.THICK;
		}
		format.setBorder(side, line, Utilities.getJXLColour(lineColor(color)));
	}
}
