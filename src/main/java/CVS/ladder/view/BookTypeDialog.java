/*
 * Builds a popup in which the user picks one of three book modes (implied, outright or combined)
 * through a radio group, each option paired with its icon, above Apply and Cancel buttons. The
 * constructor preselects the radio matching the mode passed in. Apply or Cancel records the
 * outcome in applied and requests a close, after which the caller reads isApplied and
 * getSelectedType.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.panes.ApplyCancelPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.quotes.BookMode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

class BookTypeDialog extends PopupContent {
	final DataTypeSelector controller;

	private ApplyCancelPane buttonPane;
	private RadioButton combinedRadio;
	private RadioButton outrightRadio;
	private RadioButton impliedRadio;
	/**
	 * Stays false unless an Apply command arrives, so a popup closed any other way reports not
	 * applied.
	 */
	private boolean applied = false;

	public BookTypeDialog(DataTypeSelector controller, BookMode bookType) {
		super();
		Objects.requireNonNull(controller);

		this.controller = controller;

		combinedRadio = new RadioButton("", Messages.getMessage("General", "id_combined"));
		outrightRadio = new RadioButton("", Messages.getMessage("General", "id_outright"));
		impliedRadio = new RadioButton("", Messages.getMessage("General", "id_implied"));

		// The group ties the three radios together as one choice, and getSelectedType reads the
		// outcome back from them.
		RadioGroup group = new RadioGroup();
		group.addRadio(combinedRadio);
		group.addRadio(outrightRadio);
		group.addRadio(impliedRadio);

		this.buttonPane = new ApplyCancelPane(BoxLayout.X_AXIS, 5);
		// Sends the pane's button commands to this popup's action listener; destroy removes the
		// same listener.
		this.buttonPane.setListener(getActionListener());

		ComponentPanel optionsPanel = new ComponentPanel();
		optionsPanel.setLayout(new GridLayout(3, 1, 5, 5));
		optionsPanel.add(createOptionRow(this.impliedRadio, IconLoader.loadIcon("PL Implied")));
		optionsPanel.add(createOptionRow(this.outrightRadio, IconLoader.loadIcon("PL Outright")));
		optionsPanel.add(createOptionRow(this.combinedRadio, IconLoader.loadIcon("PL Combined")));

		// Sizes the options area to four lines of the default plain font: for example, a 15-pixel
		// line height gives 60 pixels for the three rows and their gaps.
		int optionHeight = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN))
				.getHeight() * 4;
		optionsPanel.setHeight2(optionHeight);

		setLayout(new BorderLayout(5, 5));
		add(new AutoSizeLabel(Messages.getMessage("General", "id_dlg_data_type_msg")), BorderLayout.NORTH);
		add(optionsPanel, BorderLayout.CENTER);
		add(this.buttonPane, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// A null or unrecognized mode leaves every radio unselected, and getSelectedType then
		// returns null until the user picks one.
		if (bookType == BookMode.COMBINED) {
			combinedRadio.setSelected(true);
		} else if (bookType == BookMode.OUTRIGHT) {
			outrightRadio.setSelected(true);
		} else if (bookType == BookMode.IMPLIED) {
			impliedRadio.setSelected(true);
		}
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}

		buttonPane.removeListener(getActionListener());
		buttonPane.destroy();
		combinedRadio.dispose();
		outrightRadio.dispose();
		impliedRadio.dispose();
		super.destroy();
	}

	/**
	 * Places the radio on the left and the icon on the right. Fixing the minimum, maximum and
	 * preferred sizes at 20 by 20 keeps the layout from stretching the etched icon cell.
	 */
	private ComponentPanel createOptionRow(RadioButton radio, ImageIcon icon) {
		JLabel iconLabel = new JLabel(icon);
		iconLabel.setBorder(BorderFactory.createEtchedBorder());
		Dimension size = new Dimension(20, 20);
		iconLabel.setMinimumSize(size);
		iconLabel.setMaximumSize(size);
		iconLabel.setPreferredSize(size);

		ComponentPanel row = new ComponentPanel();
		row.setLayout(new BorderLayout());
		row.add(radio, BorderLayout.WEST);
		row.add(iconLabel, BorderLayout.EAST);
		row.setHeight2(20);
		return row;
	}

	/**
	 * Checks combined, then outright, then implied, and returns null when none is selected.
	 */
	public BookMode getSelectedType() {
		if (combinedRadio.isSelected()) {
			return BookMode.COMBINED;
		} else if (outrightRadio.isSelected()) {
			return BookMode.OUTRIGHT;
		} else if (impliedRadio.isSelected()) {
			return BookMode.IMPLIED;
		}
		return null;
	}

	@Override
	protected void onCommand(String command) {
		// Both known commands close the popup and differ only in the applied flag; any other
		// command goes to the base handling.
		if (command.equals("Apply")) {
			applied = true;
			requestClose();
		} else if (command.equals("Cancel")) {
			applied = false;
			requestClose();
		} else {
			super.onCommand(command);
		}
	}

	public boolean isApplied() {
		return applied;
	}
}
