package CVS.chart.candle;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A double click on a condition of a ColorConditionListPanel edits it, as the Edit button does.
 */
class MouseHandler extends MouseAdapter {

	final ColorConditionListPanel owner;

	MouseHandler(ColorConditionListPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			owner.handleAction("Edit");
		}
	}
}
