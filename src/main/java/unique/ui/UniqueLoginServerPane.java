/*
 * A clickable tile that shows one Machine's name and image inside a UniqueLogin parent and reports
 * clicks back to it. Hovering over either label underlines the name, shows the plain image and
 * sets a hand cursor, and leaving restores the brightened image. A click passes this tile's random
 * ID to the parent's serverSelectionChange, turns the label into a two-line password prompt and
 * paints a gradient background. A right click also opens a Delete / Edit Connection popup that
 * calls the parent. serverDeselected and doLoginSequince bring the tile back to its plain state.
 */
package unique.ui;

import com.jidesoft.icons.IconsFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import unique.main.AppConfig;
import unique.utils.Machine;

public class UniqueLoginServerPane extends PaintPanel
{
  private JLabel serverLabel = null;
  private JLabel imageLabel = null;
  private final Cursor hand = new Cursor(Cursor.HAND_CURSOR);
  private final Cursor deflt = new Cursor(Cursor.DEFAULT_CURSOR);
  private final Color blue = new Color(90, 126, 220);
  private final Color darkBlue = new Color(0, 48, 156);
  private Paint backgroundPaint = blue;
  private UniqueLogin pane = null;
  /**
   * Drawn at random in the constructor from 0 to 999,999,999; the parent is told which tile was
   * picked only through this value.
   */
  private int uniqueID = -1;

  /**
   * The hover listeners swap in these two texts, so serverChosen and serverDeselected rewrite both
   * to keep the hover wording in step with the current state.
   */
  private String normalText = null;
  private String underlinedText = null;
  /**
   * Scales every font size and child bound, e.g. a ratio of 1.5 gives a 21-point font and places
   * the name label at x = 90.
   */
  double Ratio = 1.0D;
  private javax.swing.JPopupMenu popup = null;
  Machine machine = null;

  private javax.swing.JMenuItem delete = null;
  private javax.swing.JMenuItem edit = null;

  /**
   * mach must be set before the name texts and initComponents read its properties, and
   * initComponents must build both labels before any mouse listener can fire.
   */
  public UniqueLoginServerPane(UniqueLogin parent, Machine mach, double ratio)
  {
    this.Ratio = ratio;
    this.machine = mach;
    java.util.Random generator = new java.util.Random();
    this.uniqueID = generator.nextInt(1000000000);

    this.normalText = this.machine.getProperty("name", Machine.Type.APP);
    this.underlinedText = ("<html><u> " + this.machine.getProperty("name", Machine.Type.APP) + "</u></html>");

    this.pane = parent;
    initComponents();
    setupPopupMenu();
    invalidate();
    // The preferred size stays 75x80 whatever the ratio, while the child bounds are scaled.
    setPreferredSize(new Dimension(75, 80));
  }

  private void initComponents() {
    setBackground(new Color(90, 126, 220));
    // With no layout manager, the children appear only where the setBounds calls below place them.
    setLayout(null);

    this.serverLabel = new JLabel();
    // The cast truncates, so a ratio of 1.25 gives 17.5 and then a 17-point font.
    this.serverLabel.setFont(new Font("Tahoma", Font.BOLD, (int)(14.0D * this.Ratio)));
    this.serverLabel.setForeground(new Color(255, 255, 255));
    this.serverLabel.setText("<html>" + this.machine.getProperty("name", Machine.Type.APP) + "</html>"); // NOI18N

    this.machine.getProperty("name", Machine.Type.APP);

    this.serverLabel.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent me) {
        UniqueLoginServerPane.this.serverLabel.setText(UniqueLoginServerPane.this.underlinedText);
        UniqueLoginServerPane.this.imageLabel.setIcon(UniqueLoginServerPane.this.machine.getImage());
        UniqueLoginServerPane.this.setCursor(UniqueLoginServerPane.this.hand);
      }

      // Any button selects the tile first, so a right-click popup's Delete or Edit then acts on
      // this server as the parent's current one.
      public void mouseClicked(MouseEvent me) {
        UniqueLoginServerPane.this.serverChosen();
        if (me.getButton() == MouseEvent.BUTTON3)
          UniqueLoginServerPane.this.showPopup(me);
      }

      public void mouseExited(MouseEvent me)
      {
        UniqueLoginServerPane.this.serverLabel.setText(UniqueLoginServerPane.this.normalText);
        // The brightened copy of the image marks the idle state and matches the icon set when the
        // tile is built.
        UniqueLoginServerPane.this.imageLabel.setIcon(IconsFactory.createBrighterImage(UniqueLoginServerPane.this.machine.getImage().getImage()));
        UniqueLoginServerPane.this.setCursor(UniqueLoginServerPane.this.deflt);
      }
    });
    add(this.serverLabel);
    this.serverLabel.setToolTipText("User: " + this.machine.getProperty("user", Machine.Type.APP));
    // At ratio 1.0 the name sits at (60,10) with size 150x30, just right of the 50x50 image at
    // (10,10).
    this.serverLabel.setBounds((int)(60.0D * this.Ratio), (int)(10.0D * this.Ratio), (int)(150.0D * this.Ratio), (int)(30.0D * this.Ratio));

    this.imageLabel = new JLabel();
    this.imageLabel.setToolTipText("User: " + this.machine.getProperty("user", Machine.Type.APP));

    this.imageLabel.setIcon(IconsFactory.createBrighterImage(this.machine.getImage().getImage()));

    add(this.imageLabel);
    this.imageLabel.setBounds((int)(10.0D * this.Ratio), (int)(10.0D * this.Ratio), (int)(50.0D * this.Ratio), (int)(50.0D * this.Ratio));
    // The image label gets the same handlers, so the whole tile responds to hover and clicks.
    this.imageLabel.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent me) {
        UniqueLoginServerPane.this.serverLabel.setText(UniqueLoginServerPane.this.underlinedText);
        UniqueLoginServerPane.this.imageLabel.setIcon(UniqueLoginServerPane.this.machine.getImage());
        UniqueLoginServerPane.this.setCursor(UniqueLoginServerPane.this.hand);
      }

      public void mouseClicked(MouseEvent me) {
        UniqueLoginServerPane.this.serverChosen();
        if (me.getButton() == MouseEvent.BUTTON3)
          UniqueLoginServerPane.this.showPopup(me);
      }

      public void mouseExited(MouseEvent me)
      {
        UniqueLoginServerPane.this.serverLabel.setText(UniqueLoginServerPane.this.normalText);
        UniqueLoginServerPane.this.imageLabel.setIcon(IconsFactory.createBrighterImage(UniqueLoginServerPane.this.machine.getImage().getImage()));
        UniqueLoginServerPane.this.setCursor(UniqueLoginServerPane.this.deflt);
      }
    });
  }

  private void setupPopupMenu() {
    this.popup = new javax.swing.JPopupMenu();

    this.delete = new javax.swing.JMenuItem("Delete");
    this.delete.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent ae) {
        // The server removed is whichever the parent holds as current, which the click that opened
        // this popup has just set, and AppConfig.writeConfig runs after it.
        UniqueLoginServerPane.this.pane.deleteCurrentServer();
        AppConfig.writeConfig();
      }
    });
    this.popup.add(this.delete);

    this.edit = new javax.swing.JMenuItem("Edit Connection");
    this.edit.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent ae) {
        UniqueLoginServerPane.this.pane.showConnectionDialog(ae);
      }
    });
    this.popup.add(this.edit);
  }

  private void showPopup(java.awt.event.MouseEvent e)
  {
    // The popup opens at the click point, relative to the label that was clicked.
    this.popup.show(e.getComponent(), e.getX(), 
      e.getY());
  }

  public boolean isOpaque() {
    return true;
  }

  public int getID() {
    return this.uniqueID;
  }

  /**
   * The background fills all but the bottom 10 pixels, which leaves a gap strip under each tile,
   * and then the children are painted on top.
   */
  public void paintComponent(Graphics _g) {
    super.paintComponent(_g);
    Graphics2D g = (Graphics2D)_g;
    Rectangle bounds = getBounds();
    g.setPaint(this.backgroundPaint);
    g.fillRect(0, 0, bounds.width, bounds.height - 10);

    paintChildren(g);
  }

  /**
   * true hides the name label; false adds it back at the same scaled bounds used in initComponents
   * and resets the tile through serverDeselected.
   */
  public void doLoginSequince(boolean login) {
    if (login) {
      remove(this.serverLabel);
      repaint();
    }
    else {
      add(this.serverLabel);
      this.serverLabel.setBounds((int)(60.0D * this.Ratio), (int)(10.0D * this.Ratio), (int)(150.0D * this.Ratio), (int)(30.0D * this.Ratio));
      this.serverLabel.setText(this.normalText);
      serverDeselected();
    }
  }

  private void serverChosen() {
    this.pane.serverSelectionChange(this.uniqueID);

    // The line break adds a smaller second line asking for the password below the name.
    this.normalText = ("<html> " + this.machine.getProperty("name", Machine.Type.APP) + "<br><font size=-2>Please enter your password</font></html>");

    this.underlinedText = ("<html><u> " + this.machine.getProperty("name", Machine.Type.APP) + "</u><br><font size=-2>Please enter your password</font></html>");

    this.serverLabel.setText(this.normalText);

    // The gradient runs from dark blue at the top-left to blue at (width-15, height-10), e.g.
    // (60,70) for a 75x80 tile.
    this.backgroundPaint = new GradientPaint(0.0F, 0.0F, this.darkBlue, getBounds().width - 15, getBounds().height - 10, this.blue);

    repaint();

    // getGraphics can return null while the panel is not displayable, hence the check; otherwise
    // the children are painted at once and the context is disposed.
    Graphics g = getGraphics();
    if (g != null) {
      paintChildren(g);
      g.dispose();
    }
  }

  /**
   * Brings back the plain name, underline text and flat blue background set up when the tile was
   * built.
   */
  public void serverDeselected() {
    this.backgroundPaint = this.blue;
    this.normalText = this.machine.getProperty("name", Machine.Type.APP);
    this.underlinedText = ("<html><u> " + this.machine.getProperty("name", Machine.Type.APP) + "</u></html>");

    this.serverLabel.setText(this.normalText);
    repaint();

    Graphics g = getGraphics();
    if (g != null) {
      paintChildren(g);
      g.dispose();
    }
  }

  public Machine getMachine() {
    return this.machine;
  }
}
