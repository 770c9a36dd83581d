package CVS.monitor.ui;

import java.awt.Dimension;

// The monitor package has its own PopupContent (the tooltip panel), hence the qualified name.
class PopupWindow extends CVS.ComponentsV2.PopupContent {
   @Override
   public void dispose() {
      if (canClose()) return;
      super.dispose();
   }

   // the popup's size is its preferred size
   @Override
   public Dimension getSize() {
      // CellPopup reads this before showAtXY to place the popup left of the cell.
      return getPreferredSize();
   }

}
