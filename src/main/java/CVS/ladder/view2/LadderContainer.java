/*
 * Lays out the contract field in the center and the data type selector's view on the east of a
 * BorderLayout.
 */
package CVS.ladder.view2;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ladder.view.DataTypeSelector;
import CVS.contract.ContractField;

class LadderContainer extends ComponentPanel
{
	final PriceLadderPane ladder;

	/**
	 * Constructor.
	 */
	public LadderContainer(PriceLadderPane ladder, ContractField contractField, DataTypeSelector dataTypeSelector) {
		super();

		Objects.requireNonNull(ladder);
		this.ladder = ladder;

		setLayout(new BorderLayout());

		// place components
		add(dataTypeSelector.getView(), "East");
		add(contractField, "Center");

		// move the field's border onto the container
		setBorder(contractField.getBorder());
		// The field's border moves to the container and the field gets an empty one, so one border
		// frames both parts.
		contractField.setBorder(BorderFactory.createEmptyBorder());

		moveBy(120, 20);
	}
}
