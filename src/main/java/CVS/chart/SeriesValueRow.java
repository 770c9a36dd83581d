/*
 * One legend row's flags, value and text; rows start enabled, editable, not visible, with NaN and
 * "N/A".
 */
package CVS.chart;

import java.util.Objects;

class SeriesValueRow {
	boolean enabled, visible, editable;
	double value;
	String text;

	SeriesValueRow(final SeriesLegendModel model) {
		super();
		Objects.requireNonNull(model);
		enabled = true;
		visible = false;
		editable = true;
		value = Double.NaN;
		text = "N/A";
	}
} // class SeriesValueRow
