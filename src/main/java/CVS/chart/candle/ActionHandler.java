package CVS.chart.candle;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the command of a ColorConditionListPanel button (New, Edit, Delete, Default) to the panel.
 */
class ActionHandler implements StringActionListener {

	final ColorConditionListPanel owner;

	ActionHandler(ColorConditionListPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String command) {
		owner.handleAction(command);
	}
}
