/*
 * Drop-down list for FrameGroupSelector: one FrameGroupItem per entry of the model, stacked
 * vertically. Every item reports clicks to the same ColorHandler. The popup owns the items it
 * creates and disposes them with itself.
 */
package CVS.M.frame.group;

import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ColorUtil;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class FrameGroupPopup extends PopupContent
{
  private ObjectList items;
  final FrameGroupSelector owner;

  public FrameGroupPopup(FrameGroupSelector owner1, ColorHandler handler, ObjectListView model)
  {
    this.owner = owner1;
    // Sized to the model; the first loop fills it in model order, and the second loop adds the
    // items to the layout in that same order.
    this.items = new ObjectList(model.size());

    for (int ix = 0; ix < model.size(); ix++) {
      ColorSource g = (ColorSource)model.get(ix);
      this.items.add(new FrameGroupItem(owner1, handler, g));
    }

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    for (int ix = 0; ix < this.items.size(); ix++) {
      FrameGroupItem item = (FrameGroupItem)this.items.get(ix);
      // A 2-pixel strut goes between items but not before the first, so n items get n - 1 gaps.
      if (ix > 0)
        add(Box.createVerticalStrut(2));
      add(item);
    }

    Color background = getBackground();
    Color borderColor;
    // The border contrasts with the popup background: lighter on a dark background, darker on a
    // light one.
    if (ColorUtil.isDark(background)) {
      borderColor = ColorUtil.lighter(background);
    }
    else {
      borderColor = ColorUtil.darker(background);
    }

    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

    onAction();
  }

  @Override
  public void dispose()
  {
    if (canClose())
      return;

    // Each item is disposed before the list is released, which detaches their mouse listeners and
    // handler references.
    for (int ix = 0; ix < this.items.size(); ix++) {
      FrameGroupItem item = (FrameGroupItem)this.items.get(ix);
      item.dispose();
    }

    this.items.release();

    super.dispose();
  }
}
