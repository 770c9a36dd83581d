/*
 * Holds one column's id and display label for the hits history table; the label is also the
 * column's text.
 */
package CVS.chart.alarm;

import java.util.Objects;

class HitsHistoryColumn {
	private String label;
	private String id;

	public HitsHistoryColumn(HitsHistoryDialog dialog, String columnId, String fullName) {
		Objects.requireNonNull(dialog);
		this.label = fullName;
		id = columnId;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
	
	@Override
	public String toString() {
		return label;
	}

	/**
	 * Equality compares labels only; an object of another class gives false through the caught
	 * cast exception.
	 */
	@Override
	public boolean equals(Object obj) {
		try {
			HitsHistoryColumn test = (HitsHistoryColumn)obj;
			if (!label.equals(test.label))
				return false;
		}
		catch(ClassCastException ex) {
			return false;
		}
		return true;
	}
	
}
