/*
 * A table model over a list of SearchResult objects, shown as resource file, id and item columns.
 * Headers are translated through Messages on each getColumnName call, using the SearchColumn
 * labels as keys. setResults swaps the list without firing an event, so the caller must notify the
 * table, as SearchEntryDialog does.
 */
package CVS.i18n;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.model.TableModelBase;

public class SearchResultTableModel extends TableModelBase {
    /**
     * Used only for the column count, which is three.
     */
    private String[] columnNames = { Messages.getMessage("General", SearchColumn.Resource_File.getLabel()),
            Messages.getMessage("General", SearchColumn.Id.getLabel()),
            Messages.getMessage("General", SearchColumn.Item.getLabel()) };
    private ObjectList results;

    public SearchResultTableModel() {
        results = new ObjectList();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return results.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Row is a model index; callers that hold a view row convert it first.
        SearchResult result = (SearchResult) results.get(row);

        switch (col) {
            case 0:
                return result.getResourceFile();

            case 1:
                return result.getId();

            case 2:
                return result.getItem();

            default:
                return null;
        }
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return Messages.getMessage("General", SearchColumn.Resource_File.getLabel());

            case 1:
                return Messages.getMessage("General", SearchColumn.Id.getLabel());

            case 2:
                return Messages.getMessage("General", SearchColumn.Item.getLabel());

            default:
                // An out-of-range column gets "Unknown", never null.
                return "Unknown";
        }
    }

    public void setResults(ObjectList results) {
        this.results = results;
    }

}
