/*
 * Shows a line of text in a status bar item, placed inside a ColorSwatchPanel whose color and
 * hidden flag can be set from outside. createContent builds the panel and calls beginUpdate, which
 * creates the label and places it according to the alignment code. setText, getText and the mouse
 * listener methods then work on that label and panel, so they need createContent to have run
 * first. setAlignment records a new code and queues an Element2 for this item through
 * SwingUtils.invokeLater.
 */
package CVS.statusbar;

import CVS.ComponentsV2.ColorSwatchPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.tabs.StatusBarItem;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TextStatusItem
  extends StatusBarItem
{
  /**
   * Replaced by a new label on each beginUpdate call; null until createContent has run.
   */
  protected JLabel label;
  ColorSwatchPanel panel;
  /**
   * Reset to 0 by createContent. Codes outside 0 to 4 match no case in beginUpdate, so the label
   * is never added to the panel.
   */
  private int alignment;

  //-------------------------------------------------------------------------------------------------
  //	constructors
  //-------------------------------------------------------------------------------------------------

  public TextStatusItem()
  {
  }

  public TextStatusItem(String text)
  {
    this();
    setText(text);
  }

  //-------------------------------------------------------------------------------------------------
  //	create the visual component
  //-------------------------------------------------------------------------------------------------

  @Override
  protected JPanel createContent()
  {
    // The swatch takes the item's current background as its color and starts with the hidden flag
    // set.
    panel = new ColorSwatchPanel(getBackground());
    panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
    panel.setHidden(true);
    alignment=0;
    beginUpdate();
    return panel;
  }

  void beginUpdate()
  {
    // Each call makes a fresh label, so mouse listeners and fonts applied to an earlier label do
    // not carry over to it.
    label=new JLabel();
    label.setForeground(getForeground());
    Font font;
    font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    label.setFont(font);
    //---0: left, 1: right, 2: centered, 3: leading swatch, 4: centered in a border layout
    switch (alignment)
    {
    case 0:
      panel.add(Box.createHorizontalStrut(5));
      panel.add(label);
      panel.add(Box.createHorizontalGlue());
      break;
    case 1:
      panel.add(Box.createHorizontalGlue());
      panel.add(label);
      panel.add(Box.createHorizontalStrut(5));
      break;
    case 2:
      panel.add(Box.createHorizontalGlue());
      panel.add(label);
      panel.add(Box.createHorizontalGlue());
      break;
    case 3:
    {
      // Replaces the box layout with a BorderLayout (no horizontal gap, 1-pixel vertical gap). The
      // inner swatch copies the outer panel's color and hidden flag only at this moment, so later
      // setPanelColor or setPanelFlag calls change only the outer panel.
      panel.setLayout(new BorderLayout(0,1));
      ColorSwatchPanel swatchPanel = new ColorSwatchPanel(panel.getColor());
      swatchPanel.setHidden(panel.isHidden());
      panel.add(swatchPanel,BorderLayout.WEST);
      panel.add(label,BorderLayout.CENTER);
      break;
    }
    case 4:
    {
      panel.setLayout(new BorderLayout(0,1));
      label.setHorizontalAlignment(SwingConstants.CENTER);
      panel.add(label,BorderLayout.CENTER);
      break;
    }
    }
  }

  public void setText(String text)
  {
    label.setText(text);
    label.setToolTipText(text);
  }

  public String getText()
  {
    return label.getText();
  }

  public void setAlignment(int alignment)
  {
    // Returns at once for an unchanged code, so nothing is queued.
    if (this.alignment==alignment)
    {
      return;
    }
    this.alignment=alignment;
    SwingUtils.invokeLater(new Element2(this));
  }

  @Override
  public synchronized void addMouseListener(MouseListener mouseListener)
  {
    // Registers the listener on the item, the panel and the label so that a click anywhere on the
    // text reaches it. The panel and label must already exist.
    super.addMouseListener(mouseListener);
    panel.addMouseListener(mouseListener);
    label.addMouseListener(mouseListener);
  }

  @Override
  public synchronized void removeMouseListener(MouseListener mouseListener)
  {
    // Mirrors addMouseListener so that the listener comes off all three components.
    super.removeMouseListener(mouseListener);
    panel.removeMouseListener(mouseListener);
    label.removeMouseListener(mouseListener);
  }

  @Override
  public void applyFont(Font font)
  {
    // Before createContent the call does nothing. A failure while setting the font goes to
    // ErrorReporter instead of reaching the caller.
    try
    {
      if (label!=null)
      {
        label.setFont(font);
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex,getClass(),"CVSTextStatusItem - update font");
    }
  }

  //-------------------------------------------------------------------------------------------------
  //	public interface
  //-------------------------------------------------------------------------------------------------

  public void setPanelColor(Color color)
  {
    // Ignored until createContent has built the panel.
    if (panel!=null)
    {
      panel.setColor(color);
    }
  }

  public void setPanelFlag(boolean value)
  {
    // Ignored until createContent has built the panel, like setPanelColor.
    if (panel!=null)
    {
      panel.setHidden(value);
    }
  }

}
