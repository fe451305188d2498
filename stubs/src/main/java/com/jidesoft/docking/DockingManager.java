/* Stand-in for JIDE's commercial com.jidesoft.docking.DockingManager (no registry serves it): it
 * lays out its holder panel with the workspace in the centre and each shown frame at its initial
 * side (in split panes when resizable), an auto-hidden frame as a tab on its side that opens it
 * there and closes it again, shows and hides frames by key, and saves the layout (which
 * frames show, the window's bounds and extended state) as "<name>.layout" in the layout directory
 * and loads it back. */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.RootPaneContainer;

public class DockingManager {

	private RootPaneContainer rootPaneContainer = null;
	private Frame window = null;
	private Container holder = null;
	private Workspace workspace = new Workspace();
	private ArrayList<DockableFrame> frames = new ArrayList<DockableFrame>();
	private HashSet<String> shownKeys = new HashSet<String>();
	private HashSet<String> openKeys = new HashSet<String>();
	private String profileKey = "default";
	private String layoutDirectory = null;
	private boolean useFrameBounds = false;
	private boolean useFrameState = false;
	private boolean resizable = true;
	private Rectangle normalBounds = null;

	public DockingManager(RootPaneContainer rootPaneContainer, Container holder) {
		this.rootPaneContainer = rootPaneContainer;
		this.holder = holder;
		holder.add(workspace, BorderLayout.CENTER);
		if (rootPaneContainer instanceof Frame) {
			window = (Frame) rootPaneContainer;
			// Remembers the bounds the window had when it was last neither maximised nor iconified.
			window.addComponentListener(new ComponentAdapter() {
				public void componentMoved(ComponentEvent e) {
					componentResized(e);
				}

				public void componentResized(ComponentEvent e) {
					if (window.getExtendedState() == Frame.NORMAL) {
						normalBounds = window.getBounds();
					}
				}
			});
		}
	}

	public RootPaneContainer getRootPaneContainer() {
		return rootPaneContainer;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public void setProfileKey(String profileKey) {
		this.profileKey = profileKey;
	}

	public void setLayoutDirectory(String layoutDirectory) {
		this.layoutDirectory = layoutDirectory;
	}

	public void setUseFrameBounds(boolean useFrameBounds) {
		this.useFrameBounds = useFrameBounds;
	}

	public void setUseFrameState(boolean useFrameState) {
		this.useFrameState = useFrameState;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	// Layouts always go to files in the layout directory, and frames are not dragged, outlined or
	// floated, so these settings have nothing to act on.
	public void setUsePref(boolean usePref) {
	}

	public void setOutlineMode(int mode) {
	}

	public void setInitSplitPriority(int priority) {
	}

	public void setFloatable(boolean floatable) {
	}

	public void setHeavyweightComponentEnabled(boolean enabled) {
	}

	public void addFrame(final DockableFrame frame) {
		frames.add(frame);
		frame.setDockingManager(this);
		if (frame.getContext().getInitMode() == 2) {
			// An auto-hidden frame opens at a set size beside its tab, whatever its content asks.
			frame.setPreferredSize(new Dimension(300, 200));
			frame.getSideTab().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!openKeys.remove(frame.getKey())) {
						openKeys.add(frame.getKey());
					}
					layoutFrames();
				}
			});
		}
		if (frame.getContext().getInitMode() != 0) {
			shownKeys.add(frame.getKey());
		}
		layoutFrames();
	}

	public void showFrame(String key) {
		shownKeys.add(key);
		layoutFrames();
		for (DockableFrame frame : frames) {
			if (frame.getKey().equals(key) && frame.getDefaultFocusComponent() != null) {
				frame.getDefaultFocusComponent().requestFocusInWindow();
			}
		}
	}

	public void hideFrame(String key) {
		shownKeys.remove(key);
		openKeys.remove(key);
		layoutFrames();
	}

	private void layoutFrames() {
		Component centre = workspace;
		for (DockableFrame frame : frames) {
			if (shownKeys.contains(frame.getKey())) {
				int side = frame.getContext().getInitSide();
				boolean frameFirst = side == 1 || side == 8;
				String edge = side == 1 ? BorderLayout.NORTH : side == 2 ? BorderLayout.SOUTH : side == 4 ? BorderLayout.EAST : BorderLayout.WEST;
				boolean autoHidden = frame.getContext().getInitMode() == 2;
				if (autoHidden && !openKeys.contains(frame.getKey())) {
					// Only its tab shows, added below.
				} else if (resizable) {
					JSplitPane split = new JSplitPane(side == 4 || side == 8 ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT, frameFirst ? frame : centre, frameFirst ? centre : frame);
					// Extra space goes to the centre, so the frame starts at its preferred size.
					split.setResizeWeight(frameFirst ? 0.0 : 1.0);
					split.setContinuousLayout(true);
					split.setBorder(null);
					centre = split;
				} else {
					JPanel panel = new JPanel(new BorderLayout());
					panel.add(centre, BorderLayout.CENTER);
					panel.add(frame, edge);
					centre = panel;
				}
				if (autoHidden) {
					JPanel strip = new JPanel(new BorderLayout());
					strip.add(frame.getSideTab(), side == 1 || side == 2 ? BorderLayout.WEST : BorderLayout.NORTH);
					JPanel panel = new JPanel(new BorderLayout());
					panel.add(centre, BorderLayout.CENTER);
					panel.add(strip, edge);
					centre = panel;
				}
			}
		}
		holder.removeAll();
		holder.add(centre, BorderLayout.CENTER);
		holder.revalidate();
		holder.repaint();
	}

	private File layoutFile(String name) {
		return layoutDirectory == null ? null : new File(layoutDirectory, name + ".layout");
	}

	public boolean isLayoutAvailable(String name) {
		File file = layoutFile(name);
		return file != null && file.isFile();
	}

	public void saveLayoutDataAs(String name) {
		File file = layoutFile(name);
		if (file == null) {
			return;
		}
		Properties layout = new Properties();
		for (DockableFrame frame : frames) {
			layout.setProperty("frame." + frame.getKey(), String.valueOf(shownKeys.contains(frame.getKey())));
		}
		if (window != null) {
			Rectangle bounds = normalBounds != null ? normalBounds : window.getBounds();
			layout.setProperty("bounds", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
			layout.setProperty("state", String.valueOf(window.getExtendedState()));
		}
		try (OutputStream out = new FileOutputStream(file)) {
			layout.store(out, "Layout " + name + " of " + profileKey);
		} catch (Exception exc) {
			System.err.println("Unable to save layout " + file + " - " + exc.getMessage());
		}
	}

	public void loadLayoutData() {
		if (isLayoutAvailable(profileKey)) {
			loadLayoutDataFrom(profileKey);
			return;
		}
		shownKeys.clear();
		for (DockableFrame frame : frames) {
			if (frame.getContext().getInitMode() != 0) {
				shownKeys.add(frame.getKey());
			}
		}
		layoutFrames();
	}

	public void loadLayoutDataFrom(String name) {
		Properties layout = new Properties();
		try (InputStream in = new FileInputStream(layoutFile(name))) {
			layout.load(in);
			for (DockableFrame frame : frames) {
				String shown = layout.getProperty("frame." + frame.getKey());
				if ("true".equals(shown)) {
					shownKeys.add(frame.getKey());
				} else if (shown != null) {
					shownKeys.remove(frame.getKey());
				}
			}
			layoutFrames();
			String[] bounds = layout.getProperty("bounds", "").split(",");
			if (window != null && useFrameBounds && bounds.length == 4) {
				window.setBounds(Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]), Integer.parseInt(bounds[2]), Integer.parseInt(bounds[3]));
			}
			if (window != null && useFrameState && layout.getProperty("state") != null) {
				window.setExtendedState(Integer.parseInt(layout.getProperty("state")));
			}
		} catch (Exception exc) {
			System.err.println("Unable to load layout " + name + " - " + exc.getMessage());
		}
	}
}
