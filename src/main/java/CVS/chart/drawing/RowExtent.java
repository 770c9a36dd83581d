/*
 * Mutable width, ascent and descent that ItemRow.measure resets, then sums or maximizes per item.
 */
package CVS.chart.drawing;

import java.util.Objects;

class RowExtent {

	int width;
	int ascent;
	int descent;

	RowExtent(ItemRow owner) {
		Objects.requireNonNull(owner);

		width = 0;
		ascent = 0;
		descent = 0;
	}

} //End of class
