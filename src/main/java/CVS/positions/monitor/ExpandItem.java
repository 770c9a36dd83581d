package CVS.positions.monitor;

import CVS.order.columns.OrderColumn;

/**
 * Define a single expand item (row) for the expand editor.
 */
class ExpandItem {

   /**
    * Identifies the group for which this label shall be assigned for.
    * <p>
    * If a column is given the label row will represent the expanded / collapsed state for that specific group.
    * If this value is <code>NULL</code> the label stands for all groups.
    */
   private OrderColumn group;

   /**
    * Represents the text which will be shown if the group has not yet been expanded.
    */
   private String expandText;

   /**
    * Represents the text which will be shown if the group is expanded.
    */
   private String collapseText;

   /**
    * The item never changes after construction. ExpandLabel compares its shown text with
    * expandText to choose the next state, so the two texts are expected to differ.
    */
   public ExpandItem(OrderColumn group, String expandText, String collapseText) {
      this.group = group;
      this.expandText = expandText;
      this.collapseText = collapseText;
   }

   public OrderColumn getGroup() {
      return group;
   }

   public String getExpandText() {
      return expandText;
   }

   public String getCollapseText() {
      return collapseText;
   }
}
