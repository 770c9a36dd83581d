/*
 * Table column with a header and a tooltip string, built either at a fixed width bound to a model
 * index or with only a header and the default widths.
 */
package CVS.quotes.table;

import javax.swing.table.TableColumn;

public class ValueTableColumn extends TableColumn {

    private String tooltip = "";

    // Fixed-width column: preferred, minimum and maximum width are all the same
    public ValueTableColumn(String header, int width, int gridX, String tooltip) {
        // Width sets preferred, maximum and minimum alike, so a 60-pixel column never resizes;
        // gridX becomes the model index.
        this.tooltip = tooltip;
        setPreferredWidth(width);
        setMaxWidth(width);
        setMinWidth(width);
        maxWidth = width;
        setHeaderValue(header);
        setModelIndex(gridX);
    }

    /**
     * Leaves width and model index at the TableColumn defaults.
     */
    public ValueTableColumn(String header, String tooltip) {
        this.tooltip = tooltip;
        setHeaderValue(header);
    }
}
