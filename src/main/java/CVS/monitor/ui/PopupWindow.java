package CVS.monitor.ui;

import CVS.ComponentsV2.PopupPanel;

import java.awt.Dimension;

class PopupWindow extends PopupPanel {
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
