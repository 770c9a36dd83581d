/*
 * Holds one snapshot of which group columns are expanded and which are collapsed, as two arrays
 * stored exactly as passed in and returned unchanged by the getters. ExpandEditor.getStatus builds
 * it and passes null rather than an empty array for a side with no columns. ExpandController reads
 * both arrays and skips any that are null or empty. toString renders both sides as text in a
 * pooled StringBuilder.
 */
package CVS.positions.monitor;

import CVS.order.columns.OrderColumn;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Maintain the current expanding state of the columns under consideration.
 */
public class ExpandDescriptor {

   /*************************************************************************************************************************************************/
   /* Instance Attributes */
   /*************************************************************************************************************************************************/

   /**
    * Contains the expanded columns.
    */
   private OrderColumn[] expanded;

   /**
    * Contains the collapsed columns.
    */
   private OrderColumn[] collapsed;

   /*************************************************************************************************************************************************/
   /* Constructor */
   /*************************************************************************************************************************************************/

   /**
    * Create a new <code>ExpandDescriptor</code> for given columns.
    * 
    * @param expanded
    *           the expaned columns
    * @param collapsed
    *           the collapsed columns
    */
   public ExpandDescriptor(OrderColumn[] expanded, OrderColumn[] collapsed) {
      // The arrays are kept by reference, so later changes to a caller's array show through the
      // getters.
      this.expanded = expanded;
      this.collapsed = collapsed;
   }

   /**
    * Returns the expanded columns.
    * 
    * @return the expanded columns.
    */
   public OrderColumn[] getExpanded() {
      // Can be null, because getStatus passes null when no column is expanded.
      return this.expanded;
   }

   /**
    * Returns the collapsed columns.
    * 
    * @return the collapsed columns.
    */
   public OrderColumn[] getCollapsed() {
      return this.collapsed;
   }

   /*************************************************************************************************************************************************/
   /* String Representation */
   /*************************************************************************************************************************************************/

   @Override
   public String toString() {
      // The borrowed builder must go back to the pool on every path, including after a caught
      // error.
      StringBuilder sb = StringBuilderPool.borrow();
      try {
         sb.append("Expand: ");
         // A null array and an empty array both print "none"; for example, expanded null and
         // collapsed {A, B} gives "Expand: none, Collapse: A, B".
         if ((this.expanded == null) || (this.expanded.length == 0)) {
            sb.append("none");
         } else {
            for (int i = 0; i < this.expanded.length; i++) {
               if (i > 0) {
                  sb.append(", ");
               }
               sb.append(this.expanded[i]);
            }
         }

         sb.append(", Collapse: ");
         if ((this.collapsed == null) || (this.collapsed.length == 0)) {
            sb.append("none");
         } else {
            for (int i = 0; i < this.collapsed.length; i++) {
               if (i > 0) {
                  sb.append(", ");
               }
               sb.append(this.collapsed[i]);
            }
         }
      } catch (Throwable t) {
         // The error is only reported, so the text built up to that point is still returned.
         ErrorReporter.report(t, this.getClass(), "OPM - expand descriptor representation");
      }

      // The text is taken out before recycling, since the pool may hand the same builder to
      // another caller.
      String representation = sb.toString();
      StringBuilderPool.recycle(sb);

      return representation;
   }

}
