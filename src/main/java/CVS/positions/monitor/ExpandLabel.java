package CVS.positions.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
 * This class shows an icon and text indicating wether or not another component group should be shown.
 * <p>
 * Clicking the icon will toggle the icon and the text.
 */
class ExpandLabel extends JLabel implements MouseListener {

   /**
    * Represents the group of this label which can be expanded or collapsed.
    */
   private ExpandItem group;

   /**
    * This listener will be informed whenever we receive a click event.
    */
   private ExpandListener listener;

   /**
    * Maintains the state of the item (expanded ? TRUE : FALSE).
    */
   private boolean expanded;

   /**
    * Initializes this label together with a group and listener.
    * <p>
    * The label shown is collapsed per default.
    * 
    * @param group
    *           identifies the group for which this label is assigned to
    * @param listener
    *           will be called back as soon as a mouse click occured
    */
   public ExpandLabel(ExpandItem group, ExpandListener listener) {
      this.group = group;
      this.listener = listener;
      // Every label starts collapsed, showing the expand text and icon, without reading any stored
      // state.
      this.expanded = false;

      /* Configure the label UI */
      this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.setHorizontalAlignment(JLabel.CENTER);
      this.setIcon(IconLoader.loadIcon("Tree expand"));
      this.setText(group.getExpandText());
      // The label listens to its own clicks; detach removes this listener again.
      this.addMouseListener(this);
   }

   /**
    * Detach this label from the current group and listener.
    */
   public void detach() {
      // After detach a click does nothing, because mouseClicked returns on a null group.
      this.removeMouseListener(this);
      this.group = null;
      this.listener = null;
   }

   public ExpandItem getGroup() {
      return this.group;
   }

   public boolean isExpanded() {
      return this.expanded;
   }

   /*============================================================================================================================================*/
   /* Event handling                                                                                                                             */
   /*============================================================================================================================================*/

   @Override
   public void mouseClicked(MouseEvent e) {
      try {
         /* Return if this component has already been detached */
         if (this.group == null) {
            return;
         }

         /* Change the icon (and the text) */
         if (group.getExpandText().equals(this.getText())) {
            /* Set the expanded property to TRUE */
            this.expanded = true;

            // The next state comes from the shown text, not from expanded: showing the expand text
            // means this click expands. If both texts are equal, every click expands.
            this.setText(group.getCollapseText());
            this.setIcon(IconLoader.loadIcon("Tree collapse"));
         } else {
            /* Set the expanded property to FALSE */
            this.expanded = false;

            this.setText(group.getExpandText());
            this.setIcon(IconLoader.loadIcon("Tree expand"));
         }

         /* Fire an event */
         if (this.listener != null) {
            // The flag is updated before the listener is called, because ExpandEditor reads
            // isExpanded on every label while handling this event.
            if (this.expanded) {
               listener.groupExpanded(this.group);
            } else {
               listener.groupCollapsed(this.group);
            }
         }
      } catch (Throwable t) {
         /* Something unintended happened when someone clicked on this component, report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - clicked on the expand component");
      }
   }

   @Override
   public void mouseEntered(MouseEvent e) {
   }

   @Override
   public void mouseExited(MouseEvent e) {
   }

   @Override
   public void mousePressed(MouseEvent e) {
   }

   @Override
   public void mouseReleased(MouseEvent e) {
   }

}
