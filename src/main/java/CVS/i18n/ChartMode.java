/*
 * Row filter for the editor table: keeps a row when containsIgnoreCase reports that its ID or
 * English cell contains the text. Both columns are looked up by header label on the owner's table
 * for every row, then read through their model index, so the order of the view columns doesn't
 * matter.
 */
package CVS.i18n;

import CVS.util.TextUtils;

import java.util.Objects;

import javax.swing.RowFilter;
import javax.swing.table.TableColumn;

class ChartMode extends RowFilter {
	final String text;
	final AdvancedPanel owner;

	ChartMode(AdvancedPanel owner, String text) {
		super();
		this.text = text;
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public boolean include(RowFilter.Entry entry) {
		// only include the rows where the id or the English column contains the string
		TableColumn idColumn, engColumn;
		boolean idMatches, engMatches;

		idColumn = owner.table.getColumn(ResourceColumn.COLUMN_ID.getLabel());
		engColumn = owner.table.getColumn(ResourceColumn.COLUMN_ENG.getLabel());
		if ((idColumn == null) || (engColumn == null)) {
			return false;
		}
		idMatches = TextUtils.containsIgnoreCase(
				entry.getStringValue(idColumn.getModelIndex()), text);
		engMatches = TextUtils.containsIgnoreCase(
				entry.getStringValue(engColumn.getModelIndex()), text);

		return idMatches || (engMatches);
	}
}
