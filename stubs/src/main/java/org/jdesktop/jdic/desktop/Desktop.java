/* Stand-in for JDIC's org.jdesktop.jdic.desktop.Desktop (no registry serves it): opens, browses
 * and prints through java.awt.Desktop. Where the desktop cannot print a file, an image file is
 * printed through java.awt.print.PrinterJob. */
package org.jdesktop.jdic.desktop;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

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
		final BufferedImage image = ImageIO.read(file);
		if (image == null) {
			throw new UnsupportedOperationException("Printing " + file.getName() + " is not supported");
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new Printable() {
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

}
