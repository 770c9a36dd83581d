/*
 * Popup for defining or editing a formula column: a name, a formula built in a FormulaEditor or
 * typed into a custom FormulaField, a column type and a live preview. Two radio buttons pick the
 * source, and updateControls enables only the chosen field; field change events and key releases
 * refresh the preview. onOk checks the name and formula before setting confirmed and closing,
 * after which getFormulaDefinition packs the result into a CustomColumn. setFormulaDefinition
 * loads an existing column for editing, and errors in setup and handlers are reported rather than
 * thrown.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.G.expression.Expression2;
import CVS.i18n.Messages;
import CVS.tabs.KeyRadioButton;
import CVS.tabs.ListenableComboBox;
import CVS.util.ErrorReporter;
import CVS.util.Timestamps;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;

class FormulaEditorPanel extends PopupContent implements
		ActionListener, KeyListener {
	/**
	 * Used as the formula id and column name; a new panel gets "F_" plus a timestamp, and
	 * setFormulaDefinition replaces it with the edited column's name.
	 */
	private String formulaId;
	/**
	 * Decides in restoreFormula whether a saved formula opens in custom mode, and is the registry
	 * the custom field works with.
	 */
	private ColumnFormulaValidator formulaRegistry;
	private KeyRadioButton formulaRadio;
	private FormulaEditor formulaField;
	private KeyRadioButton customRadio;
	private FormulaField customField;
	private ListenableComboBox typeCombo;
	private AutoSizeLabel nameLabel;
	private AutoSizeLabel previewLabel;
	private AutoSizeLabel previewValue;
	private EditorField nameField;
	private AutoSizeLabel typeLabel;
	private ComponentPanel topPanel;
	private OkCancelPane buttonPanel;
	/**
	 * Set only by a successful onOk; Cancel clears it.
	 */
	private boolean confirmed;

	public FormulaEditorPanel(AccountColumnModel columnModel,
			FormulaColumns formulaColumns) {
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// Components must exist before layout, control enabling and preview use them.
		initComponents(columnModel, formulaColumns);
		buildLayout();
		updateControls();
		updatePreview();
	}

	@Override
	public void releaseResources() {
		if (canClose()) {
			return;
		}
		super.releaseResources();
		try {
			if (this.formulaRegistry != null) {
				this.formulaRegistry.release();
				this.formulaRegistry = null;
			}
			// Listeners are removed before each component is released or disposed, so no callback
			// reaches a half-released panel.
			if (this.formulaRadio != null) {
				this.formulaRadio.removeActionListener(this);
				this.formulaRadio = null;
			}
			if (this.customRadio != null) {
				this.customRadio.removeActionListener(this);
				this.customRadio = null;
			}
			if (this.formulaField != null) {
				this.formulaField.removeChangeListener(getActionListener());
				this.formulaField.release();
				this.formulaField = null;
			}
			if (this.customField != null) {
				this.customField.removeChangeListener(getActionListener());
				this.customField.removeKeyListener(this);
				this.customField.dispose();
				this.customField = null;
			}
			if (this.typeLabel != null) {
				this.typeLabel.removeAll();
				this.typeLabel = null;
			}
			if (this.typeCombo != null) {
				this.typeCombo.reset();
				this.typeCombo = null;
			}
			if (this.previewValue != null) {
				this.previewValue.removeAll();
				this.previewValue = null;
			}
			if (this.nameField != null) {
				this.nameField.dispose();
				this.nameField = null;
			}
			if (this.buttonPanel != null) {
				this.buttonPanel.removeListener(getActionListener());
				this.buttonPanel.releaseResources();
				this.buttonPanel = null;
			}
			if (this.topPanel != null) {
				this.topPanel.release();
				this.topPanel = null;
			}
			this.nameLabel = null;
			this.previewLabel = null;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Release");
		}
	}

	private void initComponents(AccountColumnModel model,
			FormulaColumns custom) {
		try {
			this.formulaId = ("F_" + Timestamps.currentTimestamp());
			Font font = getFont();
			this.nameLabel = new AutoSizeLabel(Messages.getMessage(
					"Properties", "id_name")
					+ ":");
			this.nameLabel.setFont(font);
			this.previewLabel = new AutoSizeLabel(Messages.getMessage(
					"Properties", "id_preview")
					+ ":");
			this.previewLabel.setFont(font);
			this.nameField = new EditorField("");
			this.nameField.setFont(getFont());
			this.previewValue = new AutoSizeLabel("...");
			this.previewValue.setFont(font);
			String label = Messages.getMessage("Properties", "id_formula")
					+ ":";
			this.formulaRadio = new KeyRadioButton(label);
			// These command strings must match the checks in actionPerformed.
			this.formulaRadio.setActionCommand("Formula check box");
			this.formulaRadio.addActionListener(this);
			this.formulaRadio.setFont(font);
			label = Messages.getMessage("Properties", "id_custom") + ":";
			this.customRadio = new KeyRadioButton(label);
			this.customRadio.setActionCommand("Cusotm formula check box");
			this.customRadio.addActionListener(this);
			this.customRadio.setFont(font);
			// The ButtonGroup makes the two radios exclusive; the built formula is selected by
			// default.
			ButtonGroup radioGroup = new ButtonGroup();
			radioGroup.add(this.formulaRadio);
			radioGroup.add(this.customRadio);
			this.formulaRadio.setSelected(true);
			this.typeLabel = new AutoSizeLabel(Messages.getMessage(
					"OrderEntry", "id_type") + ": ");
			this.typeLabel.setFont(getFont());
			this.formulaRegistry = new ColumnFormulaValidator(model, custom);
			// Change events from this field and the custom field go through the panel's action
			// listener; onCommand refreshes the preview for the commands "formula" and "Custom
			// formula".
			this.formulaField = new FormulaEditor("formula", model, custom);
			this.formulaField.addChangeListener(getActionListener());
			this.formulaField.setFont(font);
			// The custom field works against the same registry that restoreFormula checks.
			this.customField = new FormulaField("Custom formula",
					this.formulaRegistry);
			this.customField.addChangeListener(getActionListener());
			// Key releases in the custom field refresh the preview through keyReleased.
			this.customField.addKeyListener(this);
			this.customField.setFont(getFont());
			this.typeCombo = new ListenableComboBox();
			this.typeCombo.setFont(getFont());
			for (ColumnType type : ColumnType.values()) {
				this.typeCombo.addItem(type);
			}
			// New columns default to MONETARY.
			this.typeCombo.setSelectedItem(ColumnType.MONETARY);
			// The combo keeps its preferred width and is as tall as one font line plus 8 pixels.
			int height = getFontMetrics(getFont()).getHeight() + 8;
			this.typeCombo.setFixedSize(this.typeCombo.getPreferredSize().width, height);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Init");
		}
	}

	private void buildLayout() {
		try {
			this.topPanel = createTopPanel();
			this.buttonPanel = createButtonPanel();
			setLayout(new BorderLayout(10, 10));
			add(this.topPanel, "Center");
			add(this.buttonPanel, "South");
			setTitle(Messages.getMessage("General", "id_formula_column"));
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Build");
		}
	}

	private ComponentPanel createTopPanel() {
		ComponentPanel valuePanel = createValuePanel();
		ComponentPanel labelPanel = createLabelPanel();
		ComponentPanel topPanel = new ComponentPanel();
		topPanel.setLayout(new BorderLayout(10, 10));
		topPanel.add(labelPanel, "West");
		topPanel.add(valuePanel, "Center");
		return topPanel;
	}

	private ComponentPanel createLabelPanel() {
		ComponentPanel panel = new ComponentPanel();
		// Both grids have five rows in the same order as createValuePanel, so each label lines up
		// with its field.
		panel.setLayout(new GridLayout(5, 1, 5, 5));
		panel.add(this.nameLabel);
		panel.add(this.formulaRadio);
		panel.add(this.customRadio);
		panel.add(this.typeLabel);
		panel.add(this.previewLabel);
		return panel;
	}

	private ComponentPanel createValuePanel() {
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new GridLayout(5, 1, 5, 5));
		panel.add(this.nameField);
		panel.add(this.formulaField);
		panel.add(this.customField);
		panel.add(this.typeCombo);
		panel.add(this.previewValue);
		return panel;
	}

	private OkCancelPane createButtonPanel() {
		OkCancelPane buttonPanel = new OkCancelPane();
		buttonPanel.addListener(getActionListener());
		buttonPanel.setFont(getFont());
		buttonPanel.setControlWidth("Ok", 150);
		buttonPanel.setControlWidth("Cancel", 150);
		return buttonPanel;
	}

	public CustomColumn getFormulaDefinition() {
		String name = getFormulaId();
		String description = getFormulaText();
		// The type is looked up by the label text of the selected combo item.
		ColumnType type = ColumnType.fromLabel(this.typeCombo
				.getSelectedItem().toString());
		// Null when parsing fails; after a confirmed onOk the same build had returned a formula.
		Expression2 definition = parseFormula();
		return new CustomColumn(name, description, type, definition);
	}

	private Expression2 parseFormula() {
		try {
			// Picks the source the same way onOk does; errors are reported and give null.
			if (isCustomFormula()) {
				return this.customField.getFormula(getFormulaId(),
						getFormulaText());
			}
			return this.formulaField.buildFormula(getFormulaId());
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass());
		}
		return null;
	}

	public void setFormulaDefinition(CustomColumn definition) {
		// Does nothing for a null definition or when no id was assigned.
		if ((definition == null) || (this.formulaId == null)) {
			return;
		}
		this.formulaId = definition.getName();
		// The column's own name is removed from the editor's column items before its formula is
		// restored.
		this.formulaField.removeColumnItem(definition.getName());
		restoreFormula(definition.getFormula());
		setFormulaText(definition.getDescription());
		this.typeCombo.setSelectedItem(definition.getType());
	}

	private void restoreFormula(Expression2 formula) {
		try {
			// Formulas the registry accepts open in custom mode; all others are loaded into the
			// formula editor.
			if (this.formulaRegistry.isValidFormula(formula)) {
				this.customRadio.setSelected(true);
				this.customField.setFormula(formula);
			} else {
				this.formulaRadio.setSelected(true);
				this.formulaField.applyFormula(formula);
			}
			// The radio selection may have changed, so field enabling and preview are refreshed.
			updateControls();
			updatePreview();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Restore saved formula");
		}
	}

	private String getFormulaId() {
		return this.formulaId;
	}

	private String getFormulaText() {
		return this.nameField.getText();
	}

	private void setFormulaText(String description) {
		if (description == null) {
			return;
		}
		this.nameField.setText(description);
	}

	private boolean isCustomFormula() {
		// Null after releaseResources, which then counts as built-formula mode.
		if (this.customRadio == null) {
			return false;
		}
		return this.customRadio.isSelected();
	}

	private void updateControls() {
		// Both branches end with exactly the field of the selected radio enabled.
		if (isCustomFormula()) {
			boolean selected = this.customRadio.isSelected();
			this.formulaField.setEnabled(!selected);
			this.customField.setEnabled(selected);
		} else {
			boolean selected = this.formulaRadio.isSelected();
			this.formulaField.setEnabled(selected);
			this.customField.setEnabled(!selected);
		}
		updatePreview();
	}

	private void updatePreview() {
		// Skipped while the panel is hidden; the next change event refreshes it.
		if (!isVisible()) {
			return;
		}
		String preview;
		if (isCustomFormula()) {
			// Custom formulas preview the custom field's evaluate output after "= "; built
			// formulas show their text representation after "=".
			preview = "= " + this.customField.evaluate(getFormulaId(),
					getFormulaText());
		} else {
			preview = "=" + this.formulaField.buildRepresentation(getFormulaId());
		}
		this.previewValue.setText(preview);
		this.previewValue.setToolTipText(preview);
	}

	public boolean isConfirmed() {
		return this.confirmed;
	}

	/**
	 * Ok validates and may close, Cancel clears confirmed and closes, the two field commands
	 * refresh the preview, and anything else goes to PopupContent.
	 */
	@Override
	protected void onCommand(String action) {
		if (action == "Ok") {
			onOk();
		} else if (action == "Cancel") {
			this.confirmed = false;
			requestClose();
		} else if (action.equals("formula")) {
			updatePreview();
		} else if (action.equals("Custom formula")) {
			updatePreview();
		} else {
			super.onCommand(action);
		}
	}

	private void onOk() {
		try {
			// An empty name shows an error and keeps the panel open; a name of only spaces passes.
			if (this.nameField.getText().length() == 0) {
				showMissingNameError();
				return;
			}
			Expression2 definition = null;
			if (isCustomFormula()) {
				definition = this.customField.getFormula(getFormulaId(),
						getFormulaText());
			} else {
				definition = this.formulaField
						.buildFormula(getFormulaId());
			}
			// A null formula keeps the panel open with an error; only a built formula sets
			// confirmed and closes.
			if (definition == null) {
				showInvalidFormulaError();
			} else {
				this.confirmed = true;
				requestClose();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass());
		}
	}

	private void showMissingNameError() {
		String message = Messages.getMessage("Properties",
				"id_missing_column_name");
		MessageWindow alert = new MessageWindow(message,
				MessageWindow.errorLevel);
		alert.showPopupTitled(this, Messages.getMessage("General",
				"Error"), true);
		// The alert's resources are released once the titled popup returns.
		alert.releaseResources();
	}

	private void showInvalidFormulaError() {
		String message = Messages.getMessage("Properties",
				"id_invalid_formula_error");
		MessageWindow alert = new MessageWindow(message,
				MessageWindow.errorLevel);
		alert.showPopupTitled(this, Messages.getMessage("General",
				"Error"), true);
		alert.releaseResources();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		// Only the two radio commands matter here; they switch which field is enabled.
		if ((cmd.equals("Formula check box"))
				|| (cmd.equals("Cusotm formula check box"))) {
			updateControls();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Each key release in the custom field refreshes the preview.
		updatePreview();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}
}
