/*
 * Collects a titled grid of tooltip rows plus footer lines, which OptionTooltipPanel reads back by
 * index when laying out labels. addRow and addBlankRow always append to both columns together,
 * keeping them the same length, so getRowCount reads only the left column.
 */
package CVS.tooltip;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

public class TooltipSection {

   private String title;
   private ObjectList leftColumn;
   private ObjectList rightColumn;
   private ObjectList footerRows;
   
   /**
    * The parent is checked for null but not stored; only the title and three new lists are kept.
    */
   public TooltipSection(final OptionTooltipPanel parent, final String title) {
      Objects.requireNonNull(parent);
      
      this.title = title;
      leftColumn = new ObjectList(5);
      rightColumn = new ObjectList(5);
      footerRows = new ObjectList(5);
   }
   
   /**
    * The builders call this only after the section has been turned into labels, so nothing reads
    * the lists after release.
    */
   public void clear() {
      leftColumn.release();
      rightColumn.release();
      footerRows.release();
   }
   
   public String getTitle() {
      return title;
   }
   
   public void addRow(final String left, final String right) {
      leftColumn.add(left);
      rightColumn.add(right);
   }
   
   public void addBlankRow() {
      leftColumn.add("");
      rightColumn.add("");
   }
   
   public void addFooter(final String text) {
      footerRows.add(text);
   }
   
   public int getRowCount() {
      return leftColumn.size();
   }
   
   public String getLeftText(final int row) {
      return (String) leftColumn.get(row);
   }
   
   public String getRightText(final int row) {
      return (String) rightColumn.get(row);
   }
   
   public ObjectListView getFooter() {
      return footerRows.getView();
   }
}
