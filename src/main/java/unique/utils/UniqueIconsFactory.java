/*
 * Keeps classpath-relative icon paths as string constants grouped in nested classes by screen
 * area, and turns them into icons on request. Callers pass one of the constants to getImageIcon,
 * which has the JIDE IconsFactory load the image with this class as the lookup base. getSystemIcon
 * serves the standard dialog icons instead, reading them from the current look-and-feel defaults
 * rather than from these paths. The nested classes hold only constants and keep no state.
 */
package unique.utils;

import com.jidesoft.icons.IconsFactory;
import com.jidesoft.plaf.UIDefaultsLookup;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * The constants are plain path strings, not loaded icons; nothing is read from disk until a path
 * reaches getImageIcon.
 */
public class UniqueIconsFactory
{
	/**
	 * Paths used by tree nodes: open and closed folders, the three menu kinds and a small logo.
	 */
	public static class Tree
	{
		public static final String	FOLDER_OPENED	= "icons/folder-opened.png";
		public static final String	FOLDER_CLOSED	= "icons/folder-closed.png";
		public static final String	SCREEN			= "icons/screenmenu.png";
		public static final String	PROGRAM			= "icons/progmenu.png";
		public static final String	OTHER			= "icons/othermenu.png";
		public static final String	LOGO_SMALL		= "icons/logo_small.png";
	}
	/**
	 * Arrow images for buttons; the up and down arrows are GIF files while the rest here are PNG.
	 */
	public static class Button
	{
		public static final String	SINGLE_ARROW	= "icons/singlearr.png";
		public static final String	DOUBLE_ARROW	= "icons/doublearr.png";
		public static final String	UP_ARROW		= "icons/up.gif";
		public static final String	DOWN_ARROW		= "icons/down.gif";
	}
	public static class Bars
	{
		public static final String	SAVE			= "icons/save.png";
		public static final String	CLOSE			= "icons/close.png";
		public static final String	PRINT			= "icons/print.png";
		public static final String	SPRINT			= "icons/sprint.png";
		public static final String	GPRINT			= "icons/gprint.png";
		public static final String	DRILL			= "icons/drill.png";
		public static final String	SUB_ENTER		= "icons/sube.png";
		public static final String	SUB_SCREEN		= "icons/subs.png";
		public static final String	INS_ROWS			= "icons/insrows.png";
		public static final String	DEL_ROWS		= "icons/delrows.png";
		public static final String	EXCEL			= "icons/excel.png";
		public static final String	WORD			= "icons/word.png";
		public static final String	RANGE			= "icons/range.png";
		public static final String	SWITCH_ROWS		= "icons/switch.png";
		public static final String	REFRESH_END		= "icons/refresh2e.png";
		public static final String	OTHER_BUT		= "icons/otherbut.png";
		public static final String	MAXIMIZE		= "icons/maximize.png";
		public static final String	MINIMIZE		= "icons/minimize.png";
		public static final String	LOOK_FOR		= "icons/lookfor.png";
		public static final String	SELECT_ALL		= "icons/selectall.png";
		public static final String	CLEAR_SELECT	= "icons/clearselect.png";
	}
	/**
	 * REFRESH_END here names a different file than Bars.REFRESH_END, so the two constants are not
	 * interchangeable despite the shared name.
	 */
	public static class Grid
	{
		public static final String	PAGE_UP			= "icons/grid_pgup.png";
		public static final String	PAGE_DOWN		= "icons/grid_pgdown.png";
		public static final String	ATTACH			= "icons/ATTACH.png";
		public static final String	REFRESH_END		= "icons/grid_refresh2e.png";
	}
	public static class Login
	{
		/**
		 * LOGO and DESK_LOGO hold the same path, so both load the same image.
		 */
		public static final String	LOGO			= "icons/logo.png";
		public static final String	DESK_LOGO		= "icons/logo.png";
		public static final String	XP_BACK			= "icons/xp_back.png";
		public static final String	NEW_CONN		= "icons/newconn.png";
		public static final String	SHUTDOWN		= "icons/shutdown.png";
		public static final String	BAR				= "icons/loadbar.gif";
		public static final String	AJAX_LOADER		= "icons/ajax-loader.gif";
	}

	public static class Browser
	{
		public static final String	STOP			= "icons/stop.png";
		public static final String	REFRESH			= "icons/refresh.png";
		public static final String	FORWARD			= "icons/forward.png";
		public static final String	BACKWARD		= "icons/backward.png";
	}

	public static class ImageViewer
	{
		public static final String	NO_IMAGE		= "icons/noimage.jpg";
		public static final String	VIEWS			= "icons/views.png";
		public static final String	MANIP			= "icons/manip.png";
		public static final String	ZOOM_IN			= "icons/zoomin.png";
		public static final String	ZOOM_OUT		= "icons/zoomout.png";
		public static final String	ZOOM			= "icons/zoom.png";
		public static final String	LENS			= "icons/lens.png";
	}

	public static class MainButtons
	{
		public static final String	LOGON			= "icons/Login.png";
		public static final String	FAVOURITES		= "icons/favoris.png";
		public static final String	LOGOUT			= "icons/Logout.png";
		public static final String	LIST			= "icons/lists.png";
		public static final String	INFORMATION		= "icons/Symbol-Information.png";
		public static final String	CONFIG			= "icons/config868.png";
		public static final String	DEBUG			= "icons/debug.png";
		public static final String	DEBUG_CLEAR		= "icons/debug_clear.png";
		public static final String	HELP			= "icons/help.png";
		public static final String	NETWORK			= "icons/network.png";
	}

	public static class ConfigScreen
	{
		public static final String	FTP				= "icons/ftp.png";
		public static final String	PRINTER			= "icons/printer.png";
		public static final String	PROXY			= "icons/proxy.png";
		public static final String	COMPORT			= "icons/comport.jpg";
		public static final String	POLL			= "icons/poll.png";
		public static final String	NONE			= "icons/none.png";
		public static final String	OK				= "icons/ok.png";
	}

	public static class TaskSystem
	{
		public static final String	TASKICON		= "icons/task.png";
		public static final String	TICKBOX			= "icons/tickblueempty.jpg";
		public static final String	TICK			= "icons/tickblue.jpg";
	}

	/**
	 * Each call hands the path to IconsFactory with UniqueIconsFactory.class as the base, so a
	 * relative path such as Bars.SAVE is found next to this class on the classpath rather than in
	 * the working directory.
	 */
	static public ImageIcon getImageIcon(String name)
	{
		// A null name returns null without calling the factory, so callers must handle a null icon
		// just as they would for an unknown type in getSystemIcon.
		if (name != null)
			return IconsFactory.getImageIcon(UniqueIconsFactory.class, name);
		else
			return null;
	}

	/**
	 * Maps a JOptionPane message type to the icon the active look and feel uses for that dialog
	 * type, so the result can change when the look and feel changes.
	 */
	static public Icon getSystemIcon(int iconType)
	{
		// The JOptionPane message types are int constants, which is why they can serve as case
		// labels here.
		switch(iconType)
		{
			case JOptionPane.ERROR_MESSAGE:
				return UIDefaultsLookup.getIcon("OptionPane.errorIcon");
			case JOptionPane.INFORMATION_MESSAGE:
				return UIDefaultsLookup.getIcon("OptionPane.informationIcon");
			case JOptionPane.WARNING_MESSAGE:
				return UIDefaultsLookup.getIcon("OptionPane.warningIcon");
			case JOptionPane.QUESTION_MESSAGE:
				return UIDefaultsLookup.getIcon("OptionPane.questionIcon");
			// Any other value, such as JOptionPane.PLAIN_MESSAGE, has no standard icon and falls
			// through to null.
			default:
				return null;
		}
	}

}
