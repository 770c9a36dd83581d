/*
 * Moves the owning pane's horizontal scroll bar in response to named string commands. Unknown
 * commands are ignored, and a null command throws from equals.
 */
package CVS.options.chain;

import CVS.ComponentsV2.listener.StringActionListener;

import javax.swing.BoundedRangeModel;

/**
 * Scrolls the horizontal scroll bar of the chart host on named commands.
 */
class ScrollCommandHandler implements StringActionListener {
    final ContractPane owner;

	ScrollCommandHandler(final ContractPane host) {
		super();
        this.owner = host;
	}
	
	@Override
	public void actionPerformed(String actionCommand) {
		BoundedRangeModel model = owner.scrollPane.getHorizontalScrollBar().getModel();
		int position = model.getValue();
		// Unit steps move 10 px.
		if (actionCommand.equals("Unit Left")) {
			model.setValue(position - 10);
		} else if (actionCommand.equals("Unit Right")) {
			model.setValue(position + 10);
		} else if (actionCommand.equals("End")) {
			// End scrolls to the far right, the maximum minus the visible extent.
			model.setValue(model.getMaximum() - model.getExtent());
		} else if (actionCommand.equals("Right")) {
			// The "Right" command jumps to the minimum, the far left.
			model.setValue(model.getMinimum());
		}
	}
}
