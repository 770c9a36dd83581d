/*
 * Chooses the cell class for a column: frozen cells are always plain TextCells, CHG and CHG % get
 * a HighlightedCell, other flagged columns a CharTextRenderer, and the rest a plain TextCell.
 */
package CVS.quotes.ui;

class CellFactory {

    public static TextCell create(QuotePagesInfo pageInfo,
                                  RepaintScheduler group,
                                  TextMetrics metrics,
                                  boolean frozenCell) {

        TextCell cell = null;

        if (frozenCell) {
            cell = new TextCell(pageInfo, group, metrics);
            return cell;
        }

        ColumnType columnType = pageInfo.getPages();

        // Checked before isFlagged, so CHG, which is flagged, still gets a HighlightedCell.
        if (columnType == ColumnType.CHG || columnType == ColumnType.CHGPRC) {
            cell = new HighlightedCell(pageInfo, group, metrics);
            return cell;
        }

        if (columnType.isFlagged()) {
            cell = new CharTextRenderer(pageInfo, group, metrics);
        } else {
            cell = new TextCell(pageInfo, group, metrics);
        }

        return cell;

    }

}
