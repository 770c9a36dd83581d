/*
 * Three grouped radio buttons for the settings panel, one for each ColumnMode. The constructor
 * selects the button matching the given mode, and getColumnMode reads the choice back.
 */
package CVS.chart;

import javax.swing.BoxLayout;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.i18n.Messages;

class LayoutSelector extends ComponentPanel {

	private RadioButton offButton = new RadioButton("", Messages.getMessage("Charts",
			"id_qcc_off_layout"));
	private RadioButton oneColumnButton = new RadioButton("", Messages.getMessage("Charts",
			"id_qcc_one_col_layout"));
	private RadioButton twoColumnButton = new RadioButton("", Messages.getMessage("Charts",
			"id_qcc_two_col_layout"));

	final ChartSettingsPanel owner;

	public LayoutSelector(ChartSettingsPanel owner, ColumnMode cl) {

		this.owner = owner;

		RadioGroup rg = new RadioGroup();
		rg.add(offButton);
		rg.add(oneColumnButton);
		rg.add(twoColumnButton);

		// A mode other than these three, null included, leaves every button unselected, and
		// getColumnMode then returns null.
		if (cl == ColumnMode.OFF)
			offButton.setSelected(true);
		else if (cl == ColumnMode.ONE_COLUMN)
			oneColumnButton.setSelected(true);
		else if (cl == ColumnMode.TWO_COLUMNS)
			twoColumnButton.setSelected(true);

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(offButton);
		add(oneColumnButton);
		add(twoColumnButton);
	}

	@Override
	public void destroy() {
		// The buttons are disposed only when canClose() returns false.
		if (canClose())
			return;

		offButton.dispose();
		oneColumnButton.dispose();
		twoColumnButton.dispose();
		super.destroy();
	}

	public ColumnMode getColumnMode() {
		if (offButton.isSelected())
			return ColumnMode.OFF;
		if (oneColumnButton.isSelected())
			return ColumnMode.ONE_COLUMN;
		if (twoColumnButton.isSelected())
			return ColumnMode.TWO_COLUMNS;
		return null;
	}
}
