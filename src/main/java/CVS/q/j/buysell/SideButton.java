/*
 * Draws a small square panel with a coloured background, a border darkened from that colour, and a
 * centred text label. The size is recomputed whenever a font with a different size or style
 * arrives, so the renderers' hit tests, which read this button's size, follow font changes in the
 * table.
 */
package CVS.q.j.buysell;

import CVS.ComponentsV2.ClockLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * The on-each-side button for single item buy / sell rendering.
 */
class SideButton 
  extends ComponentPanel
{
  private ClockLabel label = null;
  
  /* Construction                                                                 */
  /*------------------------------------------------------------------------------*/
  public SideButton(Color fg, Color bg, String s)
  {
    label = new ClockLabel(s);
    label.setForeground(fg);
    // Horizontal glue on both sides centres the label within the panel's width.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(Box.createHorizontalGlue());
    add(label);
    add(Box.createHorizontalGlue());
    setBackground(bg);
    setBorder(BorderFactory.createLineBorder(ColorUtil.darken(bg)));
    // The first size uses the panel's default font, since setFont has not yet been called with a
    // table font.
    Dimension dm = computePreferredSize();
    setSize2(dm);
    return;
  }
  /*                                                                        */
  /*------------------------------------------------------------------------*/

  
  
  /* Overridden Parent Methods                                                */
  /*--------------------------------------------------------------------------*/
  @Override
  public void setFont(Font ft)
  {
    super.setFont(ft);
    try
    {
      // setFont can run from the parent constructor before label is assigned, so label may still
      // be null here.
      if (label != null)
      {
        Font f = label.getFont();
        // Only size or style is compared, so a new font that differs only in family is not passed
        // to the label. Skipping the resize when nothing relevant changed avoids re-measuring on
        // every cell render. A null ft throws here and is reported.
        if ((f.getSize() != ft.getSize()) ||
            (f.getStyle() != ft.getStyle()))
        {
          label.setFont(ft);
          Dimension dm = computePreferredSize();
          setSize2(dm);
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy/sell buttons - update font");
    }
    return;
  }
  /*                                                                        */
  /*------------------------------------------------------------------------*/

  
  
  /* Local Methods                                                            */
  /*--------------------------------------------------------------------------*/
  
  /**
   * Compute a square size that fits the label text plus a margin.
   */
  private Dimension computePreferredSize()
  {
    Dimension dm = new Dimension(0,0);
    try
    {
      String s = label.getText();
      Font f = getFont();
      FontMetrics fm = getFontMetrics(f);
      // Example: text 8 wide with ascent 11 and descent 3 gives width 16 and height 22, so the
      // button becomes a 22x22 square.
      int width = fm.stringWidth(s) + 8;
      int height = fm.getAscent() + fm.getDescent() + 8;
      int side = Math.max(width, height);
      dm.setSize(side, side);
    }
    catch (Throwable t)
    {
      // On failure the dimension stays 0x0, so the button has no size and hit tests against it
      // miss.
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy/sell buttons - determine preferred size");
    }
    return(dm);
  }
  /*                                                                        */
  /*------------------------------------------------------------------------*/

  
} // end class SideButton
