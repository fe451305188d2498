/* Stand-in for JDIC's org.jdesktop.jdic.desktop.Desktop (no registry serves it): opens, browses
 * and prints through java.awt.Desktop. Where the desktop cannot print a file, an image file is
 * printed through java.awt.print.PrinterJob, and so is a workbook: standing in for the program that
 * the desktop would hand it to, its first sheet's cell texts are read with jxl and printed row by
 * row. Both go through the print dialog. */
package org.jdesktop.jdic.desktop;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class Desktop {

	public static void open(File file) throws Exception {
		java.awt.Desktop.getDesktop().open(file);
	}

	public static void browse(URL url) throws Exception {
		java.awt.Desktop.getDesktop().browse(url.toURI());
	}

	public static void print(File file) throws Exception {
		if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.PRINT)) {
			java.awt.Desktop.getDesktop().print(file);
			return;
		}
		// Where the desktop cannot print, this stub prints images and workbooks itself through the
		// print dialog; JDIC's Desktop.print instead throws DesktopException when the file has no
		// application to print it.
		final BufferedImage image = ImageIO.read(file);
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(image == null ? sheetPrintable(file) : new Printable() {
			public int print(Graphics g, PageFormat pf, int page) {
				if (page > 0) {
					return NO_SUCH_PAGE;
				}
				// scaled down to the printable area, never up
				double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / image.getWidth(), pf.getImageableHeight() / image.getHeight()));
				Graphics2D g2 = (Graphics2D) g;
				g2.translate(pf.getImageableX(), pf.getImageableY());
				g2.scale(scale, scale);
				g2.drawImage(image, 0, 0, null);
				return PAGE_EXISTS;
			}
		});
		if (job.printDialog()) {
			job.print();
		}
	}

	/**
	 * The first sheet's cell texts, a line a row, each column as wide as its widest text, as many
	 * rows a page as fit; a file that is no workbook is not supported.
	 */
	private static Printable sheetPrintable(File file) throws Exception {
		Workbook book = null;
		try {
			book = Workbook.getWorkbook(file);
		} catch (BiffException exc) {
			throw new UnsupportedOperationException("Printing " + file.getName() + " is not supported");
		}
		Sheet sheet = book.getSheet(0);
		final String[][] rows = new String[sheet.getRows()][];
		for (int r = 0; r < rows.length; r++) {
			Cell[] cells = sheet.getRow(r);
			rows[r] = new String[cells.length];
			for (int c = 0; c < cells.length; c++) {
				rows[r][c] = cells[c].getContents();
			}
		}
		final int columns = sheet.getColumns();
		book.close();
		return new Printable() {
			public int print(Graphics g, PageFormat pf, int page) {
				g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
				g.setColor(Color.black);
				FontMetrics metrics = g.getFontMetrics();
				int perPage = Math.max(1, (int) (pf.getImageableHeight() / metrics.getHeight()));
				if (page * perPage >= rows.length) {
					return NO_SUCH_PAGE;
				}
				int[] widths = new int[columns];
				// a row of one cell (a title) spans the page and widens no column
				for (int r = 0; r < rows.length; r++) {
					for (int c = 0; c < rows[r].length && rows[r].length > 1; c++) {
						widths[c] = Math.max(widths[c], metrics.stringWidth(rows[r][c]) + metrics.charWidth(' ') * 2);
					}
				}
				int y = (int) pf.getImageableY() + metrics.getAscent();
				for (int r = page * perPage; r < Math.min(rows.length, (page + 1) * perPage); r++) {
					int x = (int) pf.getImageableX();
					for (int c = 0; c < rows[r].length; c++) {
						g.drawString(rows[r][c], x, y);
						x += widths[c];
					}
					y += metrics.getHeight();
				}
				return PAGE_EXISTS;
			}
		};
	}

}
