package CVS.orderentry3;

import CVS.ProductConfig;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * The HeaderPanel shows a name label followed by a value label.
 */

public class HeaderPanel extends CVS.ComponentsV2.ComponentPanel
{
  // references to the labels
  private JLabel nameLabel;
  private JLabel valueLabel;

  // constructor
  public HeaderPanel()
  {
    // Starts with an empty name label.
    this("");
  }

  public HeaderPanel(String name)
  {
    // Build the label (first initialized with the "name")
    this.nameLabel = new JLabel(name);
    // Both labels start with the bold default font.
    this.nameLabel.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_BOLD));
    // Then set the value to null
    this.valueLabel = new JLabel();
    this.valueLabel.setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_BOLD));
    // build the layout
    this.buildLayout();
    // set the value to null
    this.setValue((String)null);
  }
  
  /**
   * Layout the components
   */
  private void buildLayout()
  {
    // this is a border layout
    this.setLayout(new java.awt.BorderLayout());

	// Takes the orientation from the configured language. Applying it to the panel as well as the
	// labels makes AFTER_LINE_ENDS follow the text direction.
	java.awt.ComponentOrientation co = ProductConfig.getLanguage().getComponentOrientation();
	this.nameLabel.setComponentOrientation(co);
	this.valueLabel.setComponentOrientation(co);
	this.setComponentOrientation(co);
    // There is the name in the center and the value added after it
    this.add(this.nameLabel,BorderLayout.CENTER);
    // AFTER_LINE_ENDS is relative to orientation: the value sits on the right for left-to-right
    // text and on the left for right-to-left.
    this.add(this.valueLabel,BorderLayout.AFTER_LINE_ENDS);
    // Let's have a border around this panel
    this.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
      BorderFactory.createEmptyBorder(5,5,5,5)
      ));
  }

  /**
   * Show a String value
   * @param value the new value to display
   */
  public void setValue(String value) 
  {
    // A null value shows as empty text.
    this.valueLabel.setText(value != null ? value.toString() : "");
  }

  /**
   * Set the name (for the Name label)
   * @param name the new name to show
   */
  @Override
  public void setName(String name) 
  {
    // Sets the visible label text rather than the component's own name.
    this.nameLabel.setText(name);
  }

  /**
   * Get the font of this component (from nameLabel)
   * @return The font
   */
  @Override
  public java.awt.Font getFont()
  {
    // if the name label is null (since this gets called in
    // JComponent constructor before this has time to initialize)
    if (this.nameLabel == null) return super.getFont();
    // get the label font
    return this.nameLabel.getFont();
  }

  /**
   * Set the font of this component. Note: Both labels will have this same font
   * @param font thw new font
   */
  @Override
  public void setFont(java.awt.Font font)
  {
    // Set it on both labels. 
    // Note the valueLabel could be null by the time this gets called
    if (this.nameLabel == null || this.valueLabel == null)
      super.setFont(font);
    else
    {
      // Both labels share one font, while the panel keeps its own font.
      this.nameLabel.setFont(font);
      this.valueLabel.setFont(font);
    }
  }

  /**
   * Set the foreground color for the value.
   * @param color the new color 
   */
  public void setValueColor(java.awt.Color color)
  {
    this.valueLabel.setForeground(color);
  }



  ///////////////////////////////////////////////////////////////////////////
  ///
  /// gradient support
  ///
  private java.awt.Paint gradientPaint = null;
  private java.awt.Rectangle gradientBounds = null;

  public void enableGradient()
  {
    // The gradient and its bounds capture the current height and width. After a resize they keep
    // the old size until enableGradient is called again.
    this.gradientPaint = new java.awt.GradientPaint(
      0f, 0f, CVS.ComponentsV2.ThemeColors.SELECTED_BG, 
      0f, this.getHeight(), CVS.ComponentsV2.ThemeColors.ACTIVE_BG, 
      false);
    this.gradientBounds = new java.awt.Rectangle(0, 0, this.getWidth(), this.getHeight());
    // repaint to show
    this.repaint();
  }

  public void disableGradient()
  {
    // The bounds are kept, but nothing is painted while the paint is null.
    this.gradientPaint = null;
    // repaint
    this.repaint();
  }

  /**
   * The gradient is filled after the normal background, so it covers it. Swing paints the border
   * and children after paintComponent, so the labels stay on top.
   */
  @Override
  public void paintComponent(java.awt.Graphics g)
  {
    // just be sure you paint the parent
    super.paintComponent(g);
    // check for the gradient
    if (this.gradientPaint != null)
    {
      // get the Graphics2D
      java.awt.Graphics2D g2d = (java.awt.Graphics2D)g;
      // set the gradient
      g2d.setPaint(this.gradientPaint);
      // fill the background
      g2d.fill(this.gradientBounds);
    }
  }
  
}
