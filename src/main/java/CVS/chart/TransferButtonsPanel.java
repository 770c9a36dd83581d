package CVS.chart;

import CVS.IconLoader;

import java.util.Objects;

/**
 * Panel with the add (>>) and remove (<<) buttons, which show icons only.
 */
class TransferButtonsPanel extends IndicatorButtonsPanel {
	final IndicatorsDialog owner; //This reference
	
	TransferButtonsPanel(final IndicatorsDialog owner) { //constructor
		super(owner); //pass owner to super
		this.owner = Objects.requireNonNull(owner);
		// The null label leaves only the icon on the button.
		addButton("Add Indicator", null, IconLoader.loadIcon(">>")); //add (>>) button
		addButton("Remove Indicator", null, IconLoader.loadIcon("<<")); //add (<<) button
	}
}
