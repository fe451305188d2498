/*
 * A modal, undecorated login dialog that shows one overlayable pane for each machine in
 * AppConfig.machineProps, inside a scroll pane, and blocks its caller inside the constructor until
 * the dialog is hidden. Selecting a pane (serverSelectionChange) overlays one shared password
 * field on it. Pressing Enter in that field runs startLogin on a new thread, which swaps the field
 * for a progress label, finds a working port through getConnectionPort, and sends the login. On
 * success the machine, user and reply are recorded in UniqueWorkspace and serverCommand, and the
 * dialog is hidden. showConnectionDialog adds or edits machines, and deleteCurrentServer removes
 * the selected one and lays out the remaining panes again.
 */
package unique.ui;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.DefaultOverlayable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

import unique.controls.IUniqueConnectionContainer;
import unique.controls.IUniqueContainer;
import unique.main.AppConfig;
import unique.main.Unique;
import unique.utils.Machine;
import unique.utils.SharedUtils;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

import uvterm.comms.CombinedSocketIO;

/** This is the login screen that appears when the program starts. This screen displays the different server connections
 * that are established and then transmits back a text String array containing commands to be read and the device will
 * operate to those commands
 */

public class UniqueLogin extends JDialog implements KeyListener,  IUniqueConnectionContainer

{

	/**
	 * One overlay wrapper per machine, built in machineProps order; its length picks between the
	 * fixed 1–3 pane positions and a grid for more.
	 */
	private DefaultOverlayable[] serverPanes=null;
	/**
	 * Set by serverSelectionChange and read by the edit branch of showConnectionDialog and by
	 * deleteCurrentServer, so it is null until a pane has been selected.
	 */
	private DefaultOverlayable currentPane=null;
	/**
	 * Static, so the field is shared by every instance; serverSelectionChange replaces it on each
	 * selection after removing it from all panes.
	 */
	private static JPasswordField field=null;
	/**
	 * label is the progress overlay that startLogin puts in place of the password field while a
	 * login runs.
	 */
	private JLabel label=new JLabel(), image = new JLabel();
	/**
	 * Scale factor applied to every bound, font size and icon; set before initComponents runs.
	 */
	private double ratio=1;
    private ImageIcon loadIcon=UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.BAR);
    /**
     * Id of the selected pane; keyTyped matches it against each pane's getID to find the pane to
     * log in on.
     */
    private int selectedId=0;
    private IUniqueContainer container;
    /**
     * Filled only by a successful startLogin with the reply split into fields; stays null if the
     * dialog is hidden any other way.
     */
    public String[] serverCommand=null;
    /**
     * Set by addServers when there are five or more panes.
     */
    private boolean scroll=false;
	/** Create a new Signon dialog object
	 * @param frame The parent frame for the dialog
	 */

	@SuppressWarnings("deprecation")
	public UniqueLogin(IUniqueContainer frame)

	{

		// Modal, so setVisible(true) below does not return until the dialog is hidden; the cast
		// requires the container to be a JFrame.
		super((JFrame)frame,true);
        setIconImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.LOGO).getImage());
		setUndecorated(true);
		setResizable(false);
		Dimension screen=getToolkit().getScreenSize();
		// Either dimension at or below 800×600 shrinks everything to 0.8, e.g. the 625×480 dialog
		// becomes 500×384.
		if(screen.width<=800 || screen.height<=600) ratio=0.8;
		// Must run after ratio is fixed, because it sizes every component from ratio and calls
		// addServers.
		initComponents();
		label.setVerticalTextPosition(label.TOP);
		label.setHorizontalTextPosition(label.RIGHT);
		label.setHorizontalAlignment(label.RIGHT); 
		// Gives the progress label its first text; updateProgress later replaces it at each
		// connection step.
		updateProgress("Logging On...");
		label.setForeground(Color.white);
		label.setIcon(loadIcon);
		container=frame;
	    addWindowListener( new WindowAdapter()
        {
        	// With no machines configured, the click opens the add dialog at once; the button's
        	// text is "Add New Connection", so showConnectionDialog takes its add branch.
        	public void windowOpened(WindowEvent e)
        	{
        		//No connections defined yet, so go straight to adding one
        		if(serverPanes.length==0) newConnectionButton.doClick();

        	}
        }
        );
		// Only the scaled size matters here, because setLocationRelativeTo then centres the dialog
		// over the frame.
		setBounds((int)(210*ratio),(int)(75*ratio),(int)(625*ratio),(int)(480*ratio));
        this.setLocationRelativeTo((JFrame) frame);
		// Blocks here until startLogin or a confirmed connection dialog hides this dialog; the
		// repaint below runs only afterwards.
		setVisible(true);
		connectionPane.repaint();

	}
	 
	public void updateProgress(String text)
	{
		 
		// JLabel renders HTML, so each newline becomes a line break; "Attempting Connection \non
		// Port 5000..." shows on two lines.
		label.setText("<html>"+text.replace("\n","<br>")+"</html>");
	}

	/**
	 * With one to three panes, places them in the null layout at fixed heights 100 units apart.
	 * With more, switches to a one-column grid. With none, adds nothing.
	 */
	private void addServers()

	{

			//Create a new DefaultOverlaybale for each entry
			serverPanes=new DefaultOverlayable[AppConfig.machineProps.size()];
			for(int i=0;i<AppConfig.machineProps.size();i++)
			{
				Machine machine=(Machine)AppConfig.machineProps.get(i);
				UniqueLoginServerPane serverPane=new UniqueLoginServerPane(this,machine,ratio);
				serverPanes[i]=new DefaultOverlayable(serverPane);
			}
			//Position the panes appropriately (depending on quantity)
			if(serverPanes.length==1)
			{
				connectionPane.add(serverPanes[0]);
				// A single pane sits at y=150; with ratio 0.8 that is 120, inside a 176×64 box.
				serverPanes[0].setBounds(0,(int)(150*ratio),(int)(220*ratio),(int)(80*ratio));
			}
			else if(serverPanes.length==2)
			{
				connectionPane.add(serverPanes[0]);
				serverPanes[0].setBounds(0,(int)(100*ratio),(int)(220*ratio),(int)(80*ratio));
				connectionPane.add(serverPanes[1]);
				serverPanes[1].setBounds(0,(int)(200*ratio),(int)(220*ratio),(int)(80*ratio));
			}
			else if (serverPanes.length==3)
			{
				connectionPane.add(serverPanes[0]);
				serverPanes[0].setBounds(0,(int)(50*ratio),(int)(220*ratio),(int)(80*ratio));
				connectionPane.add(serverPanes[1]);
				serverPanes[1].setBounds(0,(int)(150*ratio),(int)(220*ratio),(int)(80*ratio));
				connectionPane.add(serverPanes[2]);
				serverPanes[2].setBounds(0,(int)(250*ratio),(int)(220*ratio),(int)(80*ratio));
			}
			else if(serverPanes.length>3)
			{
				// One row per pane with a horizontal gap of 1, so the rows share the panel's
				// height equally.
				connectionPane.setLayout(new GridLayout(serverPanes.length,1,1,0));
				for(int i=0;i<serverPanes.length;i++)

				{

					connectionPane.add(serverPanes[i]);

				}
				// Four panes fill the grid without scrolling; five or more set the flag.
				if(serverPanes.length!=4) scroll=true;
			}
	}

	/**
	 * Allow text to be drawn with anti-aliasing

	 */

	private Graphics setClearType(Graphics g)
	{

	// Adds antialiasing hints only when the context is a Graphics2D and returns the same object
	// either way.
	if(g instanceof Graphics2D)
	{
		 Graphics2D g2d = (Graphics2D)g;
		 g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
		 RenderingHints.VALUE_ANTIALIAS_ON));
		 g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
		 RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
		 g=g2d;
	}
	return g;
	}

	public void paintComponents(Graphics g)
	{

	// The cast assumes Swing always passes a Graphics2D; both hints are set before setClearType
	// adds them again.
	Graphics2D g2d = (Graphics2D)g;
	RenderingHints rhints = g2d.getRenderingHints();
	rhints.containsValue(RenderingHints.VALUE_ANTIALIAS_ON);
	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	RenderingHints.VALUE_ANTIALIAS_ON);
	g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
	RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	g = setClearType(g);
	this.repaint();

	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */

	@SuppressWarnings({ "unchecked", "serial" })
	private void initComponents()

	{

		// Builds a null-layout dialog with every bound scaled by ratio. Components added earlier
		// paint above later ones, so the background label, added last, lies beneath the rest.
		shutdownButton = new com.jidesoft.swing.JideButton();
		newConnectionButton = new com.jidesoft.swing.JideButton();
		connectionScrollPane = new javax.swing.JScrollPane();
		connectionPane = new javax.swing.JPanel();
		// Null layout so addServers can place one to three panes with setBounds; addServers swaps
		// in a GridLayout for more.
		connectionPane.setLayout(null);
		// Each label turns on antialiasing on its Graphics before the default label painting.
		logoLabel = new JLabel()
		{
			public void paintComponent(Graphics g)
			{
				Graphics2D g2 = (Graphics2D) g;//cast to Graphics2D
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				super.paintComponent(g);
			}
		};
		productLabel = new JLabel()
		{
			public void paintComponent(Graphics g)
			{
				Graphics2D g2 = (Graphics2D) g;//cast to Graphics2D
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				super.paintComponent(g);
			}
		};
		companyLabel = new JLabel()
		{
			public void paintComponent(Graphics g)
			{
				Graphics2D g2 = (Graphics2D) g;//cast to Graphics2D
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				super.paintComponent(g);
			}
		};
		instructionLabel = new JLabel()
		{
			public void paintComponent(Graphics g)
			{
				Graphics2D g2 = (Graphics2D) g;//cast to Graphics2D
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				super.paintComponent(g);
			}
		};
		 
		backgroundLabel = new JLabel()
		{
			public void paintComponent(Graphics g)
			{
				Graphics2D g2 = (Graphics2D) g;//cast to Graphics2D
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				super.paintComponent(g);
			}
		};
		setPreferredSize(new java.awt.Dimension((int)(640*ratio),(int)(470*ratio)));
		 

		setLayout(null);
		connectionScrollPane.setBackground(new java.awt.Color(90, 126, 220));
		connectionScrollPane.setBorder(null);
		connectionPane.setBackground(new java.awt.Color(90, 126, 220));
		 

		// The connection panel becomes the scroll pane's view, so a grid taller than the viewport
		// can scroll.
		connectionScrollPane.setViewportView(connectionPane);

		this.add(connectionScrollPane);
		// At ratio 1 the server list occupies x 340–625 and y 50–420, the right side of the
		// dialog.
		connectionScrollPane.setBounds((int)(340*ratio), (int)(50*ratio), (int)(285*ratio), (int)(370*ratio));
		// Needs connectionPane to exist and already be in the viewport, so it must stay after
		// those steps.
		addServers();

		shutdownButton.setForeground(new java.awt.Color(255, 255, 255));
		shutdownButton.setIcon(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.SHUTDOWN),ratio));
		shutdownButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {shutdownButtonActionPerformed(evt);}
		});
        newConnectionButton.setForeground(new java.awt.Color(255, 255, 255));
		newConnectionButton.setIcon(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.NEW_CONN),ratio));

		newConnectionButton.setText("Add New Connection");
		newConnectionButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showConnectionDialog(evt);
			}
		});
		
		newConnectionButton.setFocusable(false);
		// Scales the default font and adds one point, e.g. a 12-point font at ratio 0.8 gives
		// (int)9.6+1 = 10.
		newConnectionButton.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, (int)(newConnectionButton.getFont().getSize()*ratio)+1));
		this.add(newConnectionButton);
		newConnectionButton.setBounds((int)(430*ratio), (int)(430*ratio), (int)(180*ratio), (int)(40*ratio));

		shutdownButton.setFocusable(false);
		this.add(shutdownButton);
		shutdownButton.setBounds((int)(10*ratio), (int)(435*ratio), (int)(35*ratio), (int)(35*ratio));
		
		logoLabel.setIcon(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.LOGO),ratio));
		this.add(logoLabel);
		logoLabel.setBounds((int)(240*ratio), (int)(180*ratio), (int)(70*ratio), (int)(60*ratio));
        productLabel.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, (int)(33.5*ratio)));
        productLabel.setForeground(new Color(255,255,255));
        // Product name shown over the background beside the logo.
        productLabel.setText("Unique™");
		 
		this.add(productLabel);
		productLabel.setBounds((int)(180*ratio), (int)(230*ratio), (int)(150*ratio), (int)(50*ratio));
        companyLabel.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, (int)(9*ratio)));
        companyLabel.setForeground(new Color(255,255,255));
        companyLabel.setText("Unibase Solutions");
		this.add(companyLabel);
		companyLabel.setBounds((int)(160*ratio), (int)(230*ratio), (int)(80*ratio), (int)(10*ratio));
        instructionLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, (int) (12*ratio)));
        instructionLabel.setForeground(new Color(255,255,255));
        instructionLabel.setText("To begin, select the desired server");
		this.add(instructionLabel);
		instructionLabel.setBounds((int)(110*ratio), (int)((300)*ratio), (int)(200*ratio), (int)(13*ratio));

		  

        backgroundLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, (int)(13*ratio)));
		backgroundLabel.setIcon(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.XP_BACK),ratio));
		
		this.add(backgroundLabel);
		// Added last so it lies beneath every other component and fills the full 640×480 scaled
		// area.
		backgroundLabel.setBounds(0, 0, (int)(640*ratio), (int)(480*ratio));

	}



	/**
	 * Chooses the branch from the source button's text: "Edit Connection" (any case) opens a
	 * dialog with Delete, Apply and Cancel, and any other text opens an add dialog with OK and
	 * Cancel. The source must be an AbstractButton. Each dialog is modal, and if the panel reports
	 * a true result afterwards, the login dialog is hidden too.
	 */
	void showConnectionDialog(java.awt.event.ActionEvent evt)

	{

			final UniqueNewConnection panel=new UniqueNewConnection();
			final JDialog dialog;

			//Create the dialog used to house the new connection panel
			javax.swing.AbstractButton src=(javax.swing.AbstractButton)evt.getSource();
			if(src.getText().equalsIgnoreCase("Edit Connection"))
			{

				JButton deleteButton = new JButton("Delete");
				deleteButton.setDefaultCapable(true);
				deleteButton.addActionListener(new ActionListener()
				{


					public void actionPerformed(ActionEvent e)
					{

							panel.sendDelete();

					}

				});
				JButton OKButton = new JButton("Apply");
				OKButton.setDefaultCapable(true);
				OKButton.addActionListener(new ActionListener()
				{


					public void actionPerformed(ActionEvent e)
					{

							panel.sendOK("Apply");

					}

				});

				javax.swing.JButton cancelButton=new javax.swing.JButton("Cancel");
				cancelButton.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{

							panel.sendCancel();

					}

				});
				JideOptionPane optionPane = new JideOptionPane(panel,JOptionPane.INFORMATION_MESSAGE,JOptionPane.YES_NO_OPTION,UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.NEW_CONN),new Object[] { deleteButton,OKButton,cancelButton});
				optionPane.setTitle("Edit Connection");
				dialog = optionPane.createDialog(this,Unique.productName);
				// The panel receives its dialog so the button handlers can close it.
				panel.setDialog(dialog);
				dialog.getRootPane().setDefaultButton(OKButton);
				dialog.setResizable(false);
				dialog.setModal(true);
				dialog.pack();

				//Now get the controls from the selected console that we are 'editing' and populate the dialog
				UniqueLoginServerPane pane=(UniqueLoginServerPane)currentPane.getActualComponent();
				Machine machine=pane.getMachine();
				panel.populate(machine.getProperty("host",Machine.Type.APP),machine.getProperty("name",Machine.Type.APP),machine.getProperty("user",Machine.Type.APP),machine.getProperty("image",Machine.Type.APP),machine);
				dialog.setVisible(true);
				// Read only after the modal dialog has closed, when the panel's handlers have set
				// it.
				boolean result = panel.result;
				dialog.dispose();
				if (result==true)setVisible(false);
			}
			else
			{
				JButton OKButton = new JButton("OK");
				OKButton.setDefaultCapable(true);
				OKButton.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{

							panel.sendOK("Ok");

					}

				});

				javax.swing.JButton cancelButton=new javax.swing.JButton("Cancel");
				cancelButton.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{

							panel.sendCancel();

					}

				});
				JideOptionPane optionPane = new JideOptionPane(panel,JOptionPane.INFORMATION_MESSAGE,JOptionPane.YES_NO_OPTION,UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.NEW_CONN),new Object[] { OKButton,cancelButton});
				optionPane.setTitle("Add a New Connection");
				dialog = optionPane.createDialog(this,Unique.productName);
				panel.setDialog(dialog);
				dialog.getRootPane().setDefaultButton(OKButton);
				dialog.setResizable(false);
				dialog.setModal(true);
				dialog.pack();
				dialog.setVisible(true);
				boolean result = panel.result;
				dialog.dispose();
				if (result==true)setVisible(false);
			}


	}

	/**
	 * Needs at least one pane and requires currentPane to be one of them: the copy keeps every
	 * other pane in a one-shorter array. The remaining panes get the same positions addServers
	 * would give, and the machine is dropped from machineProps.
	 */
	public void deleteCurrentServer()
	{

		//Called when the current console has been deleted. This task involves repositioning
		//the remaining serverpanes
		for(int i=0;i<serverPanes.length;i++)
		{
			try
			{
				// Removal fails quietly on panes that never held the field.
				serverPanes[i].removeOverlayComponent(field);
			}
			catch(Exception e){}
		}
		DefaultOverlayable[] temp=new DefaultOverlayable[serverPanes.length-1];
		int count=0;
		// With three panes and the middle one current, temp receives panes 0 and 2 in order.
		for(int i=0;i<serverPanes.length;i++) if(serverPanes[i]!=currentPane) {temp[count]=serverPanes[i];count++;}
		serverPanes=temp;
			//Key the pane positions again
		connectionPane.removeAll();
		connectionPane.setLayout(null);
		// Zero remaining panes matches no branch and leaves the panel empty.
		if(serverPanes.length==1)
		{
			connectionPane.add(serverPanes[0]);
			serverPanes[0].setBounds(0,(int)(150*ratio),(int)(220*ratio),(int)(80*ratio));
		}
		else if(serverPanes.length==2)
		{
			connectionPane.add(serverPanes[0]);
			serverPanes[0].setBounds(0,(int)(100*ratio),(int)(220*ratio),(int)(80*ratio));
			connectionPane.add(serverPanes[1]);
			serverPanes[1].setBounds(0,(int)(200*ratio),(int)(220*ratio),(int)(80*ratio));
		}
		else if(serverPanes.length==3)
		{
			connectionPane.add(serverPanes[0]);
			serverPanes[0].setBounds(0,(int)(50*ratio),(int)(220*ratio),(int)(80*ratio));
			connectionPane.add(serverPanes[1]);
			serverPanes[1].setBounds(0,(int)(150*ratio),(int)(220*ratio),(int)(80*ratio));
			connectionPane.add(serverPanes[2]);
			serverPanes[2].setBounds(0,(int)(250*ratio),(int)(220*ratio),(int)(80*ratio));
		}
		else if(serverPanes.length>3)
		{
			connectionPane.setLayout(new GridLayout(serverPanes.length,1,1,0));
			for(int i=0;i<serverPanes.length;i++)
			{
				connectionPane.add(serverPanes[i]);
			}
			connectionScrollPane.invalidate();
		}
			//Now we have to remove the server from the AppConfig Vector
		UniqueLoginServerPane serv=(UniqueLoginServerPane)currentPane.getActualComponent();
		// Taken from currentPane, which was already left out of serverPanes above.
		AppConfig.machineProps.remove(serv.getMachine());
		connectionPane.invalidate();
		connectionPane.repaint();
	
	}

	/**
	 * Ends the whole program, not just the dialog.
	 */
	private void shutdownButtonActionPerformed(java.awt.event.ActionEvent evt)

	{

			//Exits the system
			System.exit(0);

	}

	/**
	 * Deselects every pane and puts a new password field under the pane whose getID equals id,
	 * making that pane current. If no pane matches, currentPane keeps its previous value, which
	 * the scroll call at the end needs to be non-null.
	 */
	public void serverSelectionChange(int id)

	{

			selectedId=id;
			for(int i=0;i<serverPanes.length;i++)
			{
				try
				{
					// Removal fails quietly on panes without the field, so clearing every pane is
					// enough to detach it.
					serverPanes[i].removeOverlayComponent(field);
				}
				catch(Exception e){}
			}
			field=null;
			// A new field each time drops any typed text and gives exactly one key listener.
			field=new JPasswordField((int)(18*ratio));
			if(scroll) field=new JPasswordField((int)(18*ratio));
			Border border=new SoftBevelBorder(SoftBevelBorder.RAISED);
			field.setBorder(border);
			field.addKeyListener(this);
			for(int i=0;i<serverPanes.length;i++)
			{
				UniqueLoginServerPane pane=null;
				pane=(UniqueLoginServerPane)serverPanes[i].getActualComponent();
				pane.serverDeselected();
				if(pane.getID()==id) {serverPanes[i].addOverlayComponent(field,SwingConstants.SOUTH);currentPane=serverPanes[i];}
			}
			// Focus goes to the field so Enter reaches keyTyped without a click.
			field.requestFocus();
			// Scrolls the selected pane into view when five or more panes overflow the viewport.
			connectionPane.scrollRectToVisible(currentPane.getBounds());

	}

/** This method gets the port necessary to connect for a connection.If
* the device is unable to find an available port, a port exception is
* thrown.
* @param host the host to connect to
* @param port the default connection port or '0' depending on whether the connection details has the port already defined
* @return the connection port number
*/
@SuppressWarnings("deprecation")
public int getConnectionPort(String host, int port) throws Exception
{
	// A non-zero port is tried directly first. If that port is 0 or fails, the server is asked for
	// a list, and each port is tried in order until one connects. The open connection is left in
	// UniqueWorkspace.comms; on any failure comms is cleared and an exception with the message
	// alone is thrown.
	try
	{
		if (port != 0)
		{
			//the connection details specify a connection port so try using that
			try
			{
				updateProgress("Attempting Connection \non Port "+port+"...");
				UniqueWorkspace.comms = new CombinedSocketIO(host,port);
				UniqueWorkspace.comms.connect(null);
			}
			catch (Exception exc)
			{
				//the connection port failed, so clear the port variable which forces
				//the available connection port list to be retrieved
				port = 0;
			}
		}
		// The list reply uses a 0xFD character between ports, so "5001<0xFD>5002" with 5001
		// refused ends connected on 5002.
		if (port == 0)
		{
			//the connection port has not been specified in the supplied parameters
			//so we need to retrieve the available connection ports from the server
			updateProgress("Attempting to retrieve\navailable connection ports...");
			try
			{
	 			String connectPorts=SharedUtils.getConnectPorts(host,"Wws4");
         	    // A reply of "0" means the server gave no ports.
         	    if(connectPorts.equals("0")) throw new Exception("Unable to determine connection ports - Please try again later");
         	    String[] ports=connectPorts.split(String.valueOf((char)0xFD));
	            for(int i=0;i<ports.length;i++)
	            {
					try
					{
			 	        //Try each port in the list until one connects
						port=Integer.parseInt(ports[i]);
						updateProgress("Attempting connection \non port "+String.valueOf(port)+"...");
	   	         		UniqueWorkspace.comms = new CombinedSocketIO(host,port);
	            		UniqueWorkspace.comms.connect(null);
	            		break;
	      			}
	            	catch(Exception e){}
	         	 }
		         // After the loop comms may hold an unconnected socket from the last failed try,
		         // so the connection is checked here before the port is returned.
		         if(UniqueWorkspace.comms!=null && UniqueWorkspace.comms.IsConnected()){return(port);}
		         else throw new Exception("Unable to establish a connection - please try again later.");
				}
				catch(Exception excInner) {throw new Exception(excInner.getMessage());}
			}
	      return(port);
	}
	catch (Exception exc){UniqueWorkspace.comms=null;throw new Exception(exc.getMessage());}
}

	/**
	 * Runs on the thread started by keyTyped. It loops as long as the login reply is "reconnect",
	 * resolving the port on each pass. A reply whose first field is "Err" becomes an exception,
	 * and any exception shows an error dialog and restores the pane's login state.
	 */
	private void startLogin(DefaultOverlayable overlay,UniqueLoginServerPane server,String password)

	{

		try
		{
			//Replace the password field with the progress label
			String returnString=null;
			overlay.invalidate();
			server.doLoginSequince(true);
			overlay.removeOverlayComponent(field);
			overlay.addOverlayComponent(this.label,SwingConstants.CENTER);
			
			// A non-numeric stored port throws here and ends in the Login Failed dialog.
			int currentPort=Integer.parseInt(server.machine.getProperty("port",Machine.Type.APP));
			while(true)
			{
				//Establish the port, saving it if it changed, then send the login
				int newPort=getConnectionPort(server.machine.getProperty("host",Machine.Type.APP),currentPort);
				// Each pass compares with the port read before the loop; a different working port
				// is saved and the config rewritten.
				if(currentPort!=newPort)
				{
					 server.machine.setProperty("port",String.valueOf(newPort),Machine.Type.APP);
					 AppConfig.writeConfig();
				}
				 returnString=Utilities.sendLogin(server.machine.getProperty("user",Machine.Type.APP),password,this);
				 // The empty statement makes "reconnect" loop back to connect again, and any other
				 // reply leaves the loop.
				 if(returnString.equals("reconnect"));
				 else break;
			}
			// Splits the reply into fields on the 0xFD separator; field 0 is "Err" on failure and
			// field 1 holds the message.
			String[] data=Utilities.formulateArray(returnString,(char)0xFD,1);
			if(data[0].equals("Err")) throw new Exception(data[1]);
			else
			{
				UniqueWorkspace.currentMachine=server.machine;
				UniqueWorkspace.user=server.machine.getProperty("user",Machine.Type.APP);
				serverCommand=data;
				// Hiding the modal dialog lets the constructor's setVisible(true) return to its
				// caller.
				this.setVisible(false);
			}
		}
		catch( Exception exc)
		{
			Utilities.showErrorDialog(container, "Login Failed - \n"+exc.getMessage());
			overlay.removeOverlayComponent(label);
			server.doLoginSequince(false);
		}
	}

	public void keyPressed(KeyEvent ke)
	{
	}

	public void keyReleased(KeyEvent ke)
	{
	}

	/**
	 * Enter starts a login on the pane matching selectedId, but only while that pane's first
	 * overlay is the password field. Escape tells every pane it was deselected.
	 */
	public void keyTyped(KeyEvent ke)

	{

			String password;

			if(ke.getKeyChar()=='\n')

			{
					UniqueLoginServerPane serverPane=null;
					DefaultOverlayable overlay = null;
					for(int i=0;i<serverPanes.length;i++)
					{
						serverPane=(UniqueLoginServerPane)serverPanes[i].getActualComponent();
						if(serverPane.getID()==selectedId) {overlay = serverPanes[i];break;}
					}
					if((overlay.getOverlayComponents()[0]).equals(field))

					{
							// The password is copied before the field is removed, so the login
							// thread never reads the field.
							password=String.valueOf(field.getPassword());
							final DefaultOverlayable oComponent=overlay;
							final UniqueLoginServerPane sComponent=serverPane;
							overlay.removeOverlayComponent(field);
							//Log in on a separate thread
							Thread loginThread=new Thread(new Runnable()
							{
								public void run(){startLogin(oComponent,sComponent,password);}
							});
							loginThread.start();

					}

			}

			else if(ke.getKeyChar()==KeyEvent.VK_ESCAPE)
			{
				//Escape was pressed so we need to call server deselected on all panes
			
				for(int i=0;i<serverPanes.length;i++)
				{
					UniqueLoginServerPane pane=null;
					pane=(UniqueLoginServerPane)serverPanes[i].getActualComponent();
					pane.serverDeselected();
				}
			}

	}

	// Variables declaration
	private com.jidesoft.swing.JideButton shutdownButton;
	/**
	 * Its text "Add New Connection" steers showConnectionDialog into the add branch, both for real
	 * clicks and for the doClick in windowOpened.
	 */
	private com.jidesoft.swing.JideButton newConnectionButton;
	/**
	 * Holds the server panes inside the scroll pane; its layout switches between null and a
	 * GridLayout depending on how many panes there are.
	 */
	private javax.swing.JPanel connectionPane;
	private javax.swing.JScrollPane connectionScrollPane;
	private javax.swing.JLabel logoLabel;
	private javax.swing.JLabel productLabel;
   private javax.swing.JLabel instructionLabel;
   private javax.swing.JLabel companyLabel;
	private javax.swing.JLabel backgroundLabel;
	// End of variables declaration

}
