/*
 * Renders a table cell as a panel with the value text right-aligned and a small "B" button fixed
 * to its east edge. Each render first runs the delegate renderer and copies its colours and font,
 * so the cell keeps the table's usual look, then writes the value text. One panel instance serves
 * every cell, so it only ever holds the last rendered cell's state. isBuyHit and buyButtonBounds
 * find the button from its current size and this panel's insets, measured against a cell rectangle
 * the caller supplies.
 */
package CVS.q.j.buysell;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.text.PipLabel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * The buy on bid-ask renderer.
 */
class BuyRenderer 
  extends ComponentPanel 
  implements TableCellRenderer
{
  /** representation of a value */
  private PipLabel text = null;
  
  /** buy button */
  private SideButton buyButton = null;
  
  /** the delegate that provides the "real" rendering of the component */
  private TableCellRenderer delegate = null;
  
  
  
  /* Construction                                                                 */
  /*------------------------------------------------------------------------------*/
  public BuyRenderer()
  {
    text = new PipLabel();
    text.setHorizontalAlignment(SwingConstants.RIGHT);
    buyButton = new SideButton(ThemeColors.ON_STEEL_TEXT, 
                               ThemeColors.STEEL_BLUE, "B");
    setLayout(new BorderLayout(5,0));
    add(text, BorderLayout.CENTER);
    add(buyButton, BorderLayout.EAST);
    // The empty border gives insets of top 1, left 1, bottom 1 and right 3. The button geometry in
    // isBuyHit and buyButtonBounds reads these through getInsets, so changing this border moves
    // the computed button area.
    setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 3));
    return;
  }
  /*                                                                        */
  /*------------------------------------------------------------------------*/
  
  
  
  /* Overridden Parent Methods                                                */
  /*--------------------------------------------------------------------------*/
  @Override
  public void release()
  {
    // When canClose() reports true nothing is released; otherwise the delegate reference is
    // dropped before the parent release runs.
    if (canClose()) return;
    else
    {
      delegate = null;
      super.release();
    }
    return;
  }
  /*                                                                        */
  /*------------------------------------------------------------------------*/
  
  
  
  /* Responsibilities                                                         */
  /*--------------------------------------------------------------------------*/
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, 
    boolean isSelected, boolean hasFocus, int row, int column)
  { 
    try
    {
      // The field is read once, so the null check and the call below use the same renderer even if
      // setDelegate runs in between.
      TableCellRenderer del = delegate;
      if (del != null)
      {
        // update the delegate
        Component c = del.getTableCellRendererComponent(table, value, isSelected, 
                                                        hasFocus, row, column);
        // update
        setBackground(c.getBackground());
        // Only the delegate component's colours and font are borrowed; that component itself is
        // never returned.
        text.setForeground(c.getForeground());
        text.setFont(c.getFont());
        buyButton.setFont(c.getFont());
      }
      // update text value
      if (value == null) text.setText("");
      else text.setText(value.toString());
    }
    catch (Throwable t)
    {
      // On a failure the error is reported and this panel is still returned, possibly still
      // showing the previous cell's text.
      ErrorReporter.report(t, getClass(), "EQT - buy renderer - update");
    }
    return(this);
  }
  /*                                                                        */
  /*------------------------------------------------------------------------*/
  
  
  /**
   * Set the "real" renderer component.
   */
  public void setDelegate(TableCellRenderer r)
  {
    delegate = r;
    return;
  }
  
  
  /**
   * Set the pip character.
   */
  public void setShortcut(char c) 
  {
    if (text != null) text.setPipChar(c);
    return;
  }

  
  /**
   * Check if this is the buy button bounds.
   */
  public boolean isBuyHit(MouseEvent e, Rectangle rec)
  {
    boolean b = false;
    try
    {
      Dimension dm = buyButton.getSize();
      Point pt = e.getPoint();
      Insets ins = getInsets();
      // Subtracting the cell origin makes the point cell-relative. With a cell 80 wide, an 18x18
      // button, right inset 3 and top inset 1, left is 59, right 77, top 1 and bottom 19. So x 59
      // hits and x 77 misses, because the right and bottom edges are exclusive.
      int x = pt.x - rec.x;
      int y = pt.y - rec.y;
      int left = rec.width - dm.width - ins.right;
      int right = left + dm.width;
      int top = ins.top;
      int bottom = top + dm.height;
      b = (x >= left) && (x < right) && (y >= top) && (y < bottom);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy renderer - check event location");
    }
    return(b);
  }
  
  
  /**
   * Compute the bounds of the buy button.
   */
  public Rectangle buyButtonBounds(Rectangle rec)
  {
    Rectangle b = new Rectangle();
    try
    {
      Dimension dm = buyButton.getSize();
      Insets ins = getInsets();
      // Same geometry as isBuyHit but relative to the cell's own origin, so rec.x and rec.y are
      // not used. After a failure the rectangle stays empty at 0,0.
      b.setLocation(rec.width - dm.width - ins.right, ins.top);
      b.setSize(dm.width, dm.height);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), 
                           "EQT - buy renderer - button bounds");
    }
    return(b);
  }
  
  
  /**
   * Obtain the font that is used for the main text element. This is not 
   * necessarily the font that is used for the entire component.
   */
  public Font getTextFont()
  {
    // After a render this is the delegate's font, copied in getTableCellRendererComponent.
    return(text.getFont());
  }



} // end class BuyRenderer
