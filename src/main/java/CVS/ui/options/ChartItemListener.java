package CVS.ui.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Opens the chart named by a ChartsMenu item for the call or the put of the strikes table's
 * selected row.
 */
class ChartItemListener implements ActionListener {
	final StrikesTable owner;
	private final boolean call;

	ChartItemListener(final StrikesTable owner, final boolean call) {
		this.owner = Objects.requireNonNull(owner);
		this.call = call;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		owner.openChart(event.getActionCommand(), call);
	}
}
