package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.order.columns.OrderColumn;
import CVS.util.ErrorReporter;

import javax.swing.JComponent;

/**
 * Controller of the {@link ExpandEditor}.
 */
class ExpandController extends LifecycleObject implements StatusListener {

   /**
    * The panel providing the settings and the model whose columns are expanded or collapsed.
    */
   private OpmContentPane owner;

   /**
    * The component for the expanding configurations.
    */
   private ExpandEditor expandEditor;

   /**
    * Creates a new <code>ExpandController</code> instance.
    * 
    * @param display
    *           the panel providing the settings and the model
    */
   public ExpandController(OpmContentPane display) {
      this.owner = display;
      // The editor is built from the panel's settings, and this controller subscribes at once so
      // every toggle reaches the model.
      this.expandEditor = new ExpandEditor(display.getSettings());
      expandEditor.addStatusListener(this);
   }

   /***************************************************************************
    * Overwrite inherited methods
    **************************************************************************/

   @Override
   public void release() {
      // Unsubscribes before closing, so the closing editor cannot call back into this controller.
      this.expandEditor.removeStatusListener(this);
      this.expandEditor.close();
      this.owner = null;
   }

   /**
    * Returns the component responsible for the expanding configurations.
    * 
    * @return the component responsible for the expanding configurations
    */
   public JComponent getView() {
      return this.expandEditor;
   }

   /***************************************************************************
    * Implement StatusListener interface methods
    **************************************************************************/

   /**
    * Handles the state change of the given <code>descriptor</code>.<br>
    * Updates the expanded/collapsed state of the model
    * 
    * @param descriptor
    *           represents the current expanding configuration
    */
   @Override
   public void statusChanged(ExpandDescriptor descriptor) {
      try {
         /* Return if we have already been released */
         if (this.owner == null) {
            // owner is nulled on release, so events arriving later are ignored.
            return;
         }

         /* Expand the columns for this descriptor */
         OrderColumn[] expanded = descriptor.getExpanded();
         // Expanding runs before collapsing, so a column listed in both ends with a collapseColumn
         // call.
         if ((expanded != null) && (expanded.length > 0)) {
            for (int i = 0; i < expanded.length; i++) {
               OrderColumn column = expanded[i];
               this.owner.getModel().expandColumn(column);
            }
         }

         /* Collapse the columns for this descriptor */
         OrderColumn[] collapsed = descriptor.getCollapsed();
         if ((collapsed != null) && (collapsed.length > 0)) {
            for (int i = 0; i < collapsed.length; i++) {
               OrderColumn column = collapsed[i];
               this.owner.getModel().collapseColumn(column);
            }
         }
      } catch (Throwable t) {
         /* Something happened which shouldnt have happened so report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - expand controller - event status changed");
      }
   }

   /**
    * Updates the data state based on the current expanding configuration.
    */
   public void updateDataState() {
      // Applies the editor's current state to the model without waiting for a click, in the same
      // expand-then-collapse order as statusChanged.
      try {
         /* Return if we have already been released */
         if (this.owner == null) {
            return;
         }

         /* Get the current descriptor */
         ExpandDescriptor descriptor = this.expandEditor.getStatus();
         // getStatus returns null when building the descriptor failed; the model is then left
         // unchanged.
         if (null == descriptor) {
            return;
         }

         /* Expand the columns for this descriptor */
         OrderColumn[] expanded = descriptor.getExpanded();
         if ((expanded != null) && (expanded.length > 0)) {
            for (int i = 0; i < expanded.length; i++) {
               OrderColumn column = expanded[i];
               this.owner.getModel().expandColumn(column);
            }
         }

         /* Collapse the columns for this descriptor */
         OrderColumn[] collapsed = descriptor.getCollapsed();
         if ((collapsed != null) && (collapsed.length > 0)) {
            for (int i = 0; i < collapsed.length; i++) {
               OrderColumn column = collapsed[i];
               this.owner.getModel().collapseColumn(column);
            }
         }
      } catch (Throwable t) {
         /* Something happened which shouldnt have happened so report the error */
         ErrorReporter.report(t, this.getClass(), "OPM - expand controller - update data state");
      }
   }

}
