/*
 * A legend entry whose name label is an ApproximatedLabel, marked as an approximate value, when
 * its slice's category is one of the margin fields. Entries in other categories keep the default
 * name label.
 */
package CVS.chart.view;

import CVS.ComponentsV2.approximation.ApproximatedLabel;
import CVS.ComponentsV2.chart.SliceBarView;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.order.MarginFieldGroups;

import javax.swing.JLabel;

public class LabelledSlice extends SliceBarView {

	public LabelledSlice(ColorRule rule, boolean showPercent) {
		super(rule, showPercent);
	}

	@Override
	protected JLabel createNameLabel(String text) {
		if (MarginFieldGroups.marginFields.contains(getSlice().getCategory()))
			return new ApproximatedLabel(text, ApproximatedLabel.APPROXIMATED_VALUE);
		else
			return super.createNameLabel(text);
	}
}
