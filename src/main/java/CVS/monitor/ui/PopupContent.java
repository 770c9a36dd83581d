/*
 * Panel that paints the current tooltip's contents inside the popup and repaints whenever the
 * tooltip signals a change.
 */
package CVS.monitor.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

class PopupContent extends ComponentPanel implements TooltipListener {

   private Tooltip data;

   public PopupContent(){
      setLayout( new BorderLayout() );
      setBackground(Color.ORANGE);
      setForeground(Color.ORANGE);
   }

   @Override
   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (data != null) {
         data.paintContents(g);
      }
   }

   // tooltip callback: repaint with the current content
   @Override
   public void onChange() {
      repaint();
   }

   /**
    * Registers itself as the tooltip's listener and sizes itself to the tooltip's bounds while
    * keeping its own position. A null tooltip leaves nothing to paint.
    */
   public void setData(Tooltip data) {
      this.data = data;
      if (data == null) {
         return;
      }
      data.setListener(this);
      setBounds(getBounds().x, getBounds().y, data.getBounds().width, data.getBounds().height);
      setHeight2(data.getBounds().height);
      setWidth2(data.getBounds().width);
      this.invalidate();
      this.validate();
      this.repaint();
   }
}
