/*
 * Maps the column labels of a Yahoo CSV header to bar fields. toString gives back the label, and
 * fromLabel looks a field up by label, ignoring case. fromLabel returns null for a null or unknown
 * label.
 */
package CVS.yahoo;

import CVS.util.ErrorReporter;

/**
* Polya bara v CSV-dannyh Yahoo.
*/

enum ChartField {
	DATE		("Date"),
	TIMESTAMP	("Timestamp"),
	OPEN		("Open"),
	HIGH		("High"),
	LOW			("Low"),
	CLOSE		("Close"),
	VOLUME		("Volume"),
	ADJ_CLOSE	("Adj Close");

	private String label;

	ChartField(String label) {
		this.label = label;
	}

	@Override
	public String toString() { 
		return label;
	}

	/**
	 * Pole po nazvaniyu kolonki CSV ili NULL.
	 */
	public static ChartField fromLabel(String label) {
		ChartField	field = null;
		try {
			if (label != null) {
				ChartField[]	items = values();
				for (int ix=0; ix<items.length; ix++) {
					// Compares the whole token, ignoring case: "adj close" finds ADJ_CLOSE, but "
					// Open" with a leading space finds nothing.
					if (label.equalsIgnoreCase(items[ix].label)) {
						field = items[ix];
						break;
					}
				}
			}
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex,ChartField.class,"YAH - parse chart bar field");
		}
		return field;
	}

}
