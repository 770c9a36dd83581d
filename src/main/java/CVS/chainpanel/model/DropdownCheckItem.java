/*
 * Renders one selectable model entry as a check-box row inside a dropdown pad, and keeps the row
 * and the entry in step. The constructor copies the entry's label and selection into a
 * CVSCheckBox, then attaches an ItemCheckListener and a HoverListener to it. A toggle of the box
 * reaches notifySelectionChanged, which writes the box state back into the entry and restyles the
 * row. Hover events only restyle the row. All styling goes through PadItem.applyLook, which reads
 * isSelected and isHovered from here.
 */
package CVS.chainpanel.model;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

class DropdownCheckItem
  extends PadItem
  implements DropdownItem
{



  /**
   * The model entry shown by this row; destroy sets it to null, so later callbacks find nothing to
   * update.
   */
  private DropdownItem2 item;
  private CVSCheckBox checkBox;
  private ItemCheckListener checkListener;
  private HoverListener hoverListener;



  public DropdownCheckItem(DropdownItem2 item, PadTheme theme)
  {
    super(theme);
    this.item = item;
    try
    {
      checkBox = new CVSCheckBox("", item.getLabel());
      checkBox.setOpaque(false);
      checkBox.setSelected(item.isSelected());
      checkBox.setFocusable(false);
      checkBox.setFocusPainted(false);
      buildLayout();
      // Runs before hoverListener is assigned, which is why isHovered accepts a null listener.
      applyLook();
      checkListener = new ItemCheckListener(this);
      checkBox.addCheckListener(checkListener);
      hoverListener = new HoverListener(this);
      checkBox.addMouseListener(hoverListener);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "QCCB - dropdown pad - create check item");
    }
  }



  @Override
  public void destroy()
  {
    if (canClose())
    {
      return;
    }
    try
    {
      checkBox.removeMouseListener(hoverListener);
      checkBox.removeCheckListener(checkListener);
      checkBox.dispose();
      item = null;
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "QCCB - dropdown pad - release check item");
    }
    super.destroy();
  }



  private void buildLayout()
  {
    setOpaque(false);
    setLayout(new BorderLayout());
    add(checkBox, BorderLayout.CENTER);
    setHeight2(checkBox.getPreferredSize().height);
  }



  @Override
  public void setForeground(Color fg)
  {
    super.setForeground(fg);
    // checkBox is null until the constructor assigns it, so calls that arrive earlier only reach
    // the superclass.
    if (checkBox != null)
    {
      checkBox.setForeground(fg);
    }
  }



  @Override
  public void setFont(Font font)
  {
    super.setFont(font);
    if (checkBox != null)
    {
      checkBox.setFont(font);
      // A font change alters the box's preferred size, so the row takes that size to stay as tall
      // and wide as the restyled box.
      setPreferredSize(checkBox.getPreferredSize());
    }
  }



  @Override
  public DropdownItem2 getItem()
  {
    return item;
  }



  @Override
  public Component getComponent()
  {
    return this;
  }



  @Override
  public boolean isHovered()
  {
    return hoverListener != null && hoverListener.isHovered();
  }



  @Override
  public boolean isSelected()
  {
    return checkBox.isSelected();
  }



  @Override
  public void setSelected(boolean s)
  {
    // Returning early on an unchanged state skips a needless restyle.
    if (s == isSelected())
    {
      return;
    }
    try
    {
      checkBox.setSelected(s);
      applyLook();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "QCCB - dropdown pad - set selected");
    }
  }



  final void notifySelectionChanged()
  {
    try
    {
      // Read into a local because destroy may clear the field.
      DropdownItem2 item = this.item;
      if (item == null)
      {
        return;
      }
      item.setSelected(isSelected());
      applyLook();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "QCCB - dropdown pad - event: selection changed");
    }
  }



  final void onHoverEnter()
  {
    applyLook();
  }



  final void onHoverExit()
  {
    applyLook();
  }
}
