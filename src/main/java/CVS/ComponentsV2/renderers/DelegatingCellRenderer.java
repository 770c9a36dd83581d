/*
 * A table cell renderer that can be given another renderer as its delegate.
 */
package CVS.ComponentsV2.renderers;

import javax.swing.table.TableCellRenderer;

public interface DelegatingCellRenderer extends TableCellRenderer {

    public void setDelegate(TableCellRenderer cellRenderer);
}
