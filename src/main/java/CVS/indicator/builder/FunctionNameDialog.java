package CVS.indicator.builder;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.chart.IndicatorFactory;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.ui.Assistant;
import CVS.util.SwingUtils2;

import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * A Dialog displayed for entering name - code pair for indicator/function
 */
class FunctionNameDialog extends PopupContent {
	private IdentifierPanel inputBuilder;
	/**
	 * The id the dialog opened with, empty for a new entry. Keeping it, ignoring case, skips the
	 * duplicate-id check on Ok.
	 */
	private String originalId;
	private CVSCheckBox dialogHeader;
	private OkCancelPane buttons;
	/**
	 * True only after Ok passes every check. Each command resets it first, so Cancel or a rejected
	 * Ok leaves it false.
	 */
	private boolean confirmed;
	private EditorField nameField;
	private EditorField idField;

	/**
	 * Create a dialog for entering name and id of the assistant
	 * 
	 * @param assistant
	 */
	public FunctionNameDialog(Assistant assistant) {
		this(assistant, null);
	}

	/**
	 * create a dialog for entering name and id of the assistant
	 * 
	 * @param assistant
	 *            application assistant
	 * @param def
	 *            original indicator/Function definition
	 */
	public FunctionNameDialog(Assistant assistant, IndicatorFormula def) {
		originalId = "";
		confirmed = false;
		buildLayout(def);
		// buildLayout has already filled both fields from def; here originalId is recorded as
		// well.
		if (def != null) {
			originalId = def.getDisplayText();
			idField.setText(originalId);
			nameField.setText(def.getTooltip());
		}
		// Popup functions are registered only when the assistant is a FunctionPopups; other
		// assistants get none.
		if (assistant instanceof FunctionPopups) {
			FunctionPopups menuItems = (FunctionPopups) assistant;
			menuItems.addFunctionTo(
					"id_popup_set_function_name", nameField,
					4);
			menuItems.addFunctionTo(
					"id_popup_function_click_ok", buttons,
					4);
			
			// hide the function if the edit formula is null
			if (def == null) {
				menuItems.hideFunction("id_popup_set_function_name");
			}
		}
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		idField.dispose();
		nameField.dispose();
		inputBuilder = null;
		dialogHeader.dispose();
		buttons.removeListener(getActionListener());
		buttons.destroy();
		super.destroy();
	}

	/**
	 * Build Options pane for the IndicatorBuilder
	 */
	private void buildLayout(IndicatorFormula def) {
		// user input components for selecting indicator
		inputBuilder = new IdentifierPanel(false);
		inputBuilder.setFunctionMode(true);
		nameField = inputBuilder.getNameField();
		idField = inputBuilder.getIdField();
		if ( def != null)
			nameField.setText(def.getTooltip());
		if (def != null) {
			idField.setText(def.getDisplayText());
		}
		dialogHeader = new CVSCheckBox(""
				, "Generate Function");
		// panel for edit fields
		ComponentPanel editorPanel = new ComponentPanel();
		// Two rows, with name above id.
		editorPanel.setLayout(new GridLayout(2, 1, 5, 5));
		String fieldLabel = Messages.getMessage("IndicatorBuilder"
				, "id_name");
		editorPanel.add(createRow(fieldLabel, nameField));
		fieldLabel = Messages.getMessage("IndicatorBuilder"
				, "id");
		editorPanel.add(createRow(fieldLabel, idField));
		editorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// buttons
		buttons = new OkCancelPane(BoxLayout.X_AXIS, 10);
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttons.addListener(getActionListener());
		// add to Main
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(editorPanel);
		add(buttons);
	}

	/**
	 * CreateAction a row component
	 * 
	 * @param label
	 *            the label for the row
	 * @param component
	 *            the component
	 * @return the derived panel
	 */
	private ComponentPanel createRow(String label, JComponent component) {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// Row height is the font's line height plus 10, but at least 20; e.g. 15 gives 25 and 8
		// gives 20.
		int rowHeight = Math.max(FallbackFont.getMetrics(font).getHeight() + 10, 20);
		component.setFont(font);
		// label
		JLabel rowLabel = new JLabel(label);
		rowLabel.setFont(font);
		// horizontal line panel
		ComponentPanel row = new ComponentPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.setHeight2(rowHeight);
		row.add(rowLabel);
		row.add(Box.createHorizontalStrut(20));
		row.add(Box.createHorizontalGlue());
		row.add(component);
		return row;
	}

	@Override
	protected void onCommand(String command) {
		confirmed = false;
		if (command.equals("Ok")) {
			// Disabled fields skip their check. The id is checked first, so only one warning shows
			// and focus goes to the first empty field.
			if (idField.isEnabled() && getId().trim().length() == 0) {
				new MessageWindow(
						Messages.getMessage("IndicatorBuilder"
								, "id_error_id_field_is_empty")
						, MessageWindow.warningLevel).showPopupTitled(this
						, Messages.getMessage("General", "Warning")
						, true);
				SwingUtils2.scheduleFocus(idField);
				return;
			}
			if (nameField.isEnabled() && getFunctionName().trim().length() == 0) {
				new MessageWindow(
						Messages.getMessage("IndicatorBuilder"
								, "id_error_name_field_is_empty")
						, MessageWindow.warningLevel).showPopupTitled( this
						, Messages.getMessage("General", "Warning")
						, true);
				SwingUtils2.scheduleFocus(nameField);
				return;
			}
			ObjectListView ids = IndicatorFactory
					.getIndicatorNames();
			// An id counts as taken if the builder already has an indicator or function by it, or
			// the factory list holds its upper-case form. An unchanged id is exempt.
			if (idField.isEnabled() && !originalId.equalsIgnoreCase(getId())
					&& (IndicatorBuilderManager.getInstance()
							.findIndicatorById(getId()) != null||
							IndicatorBuilderManager.getInstance()
							.findFunction(getId()) != null ||
							(ids.indexOfEqual(getId().toUpperCase()) >= 0)
							)) {
				HashMap args = new HashMap();
				args.put("newLine", "\n");
				new MessageWindow(
						Messages.getMessage("IndicatorBuilder"
								, "id_warning_id_already_used", args)
						, MessageWindow.warningLevel).showPopupTitled(this
						, Messages.getMessage("General", "Warning")
						, true);

				return;
			}
			confirmed = true;
			requestClose();
		} else if (command.equals("Cancel")) {
			requestClose();
		} else {
			// Commands other than Ok and Cancel go to the base class unchanged.
			super.onCommand(command);
		}
	}

	/**
	 * Whether the operation is confirmed
	 * 
	 * @return whether the operation is confirmed
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Get the unique ID of this name - formula pair
	 * 
	 * @return unique ID of this name - formula pair
	 */
	public String getId() {
		return idField.getText();
	}

	/**
	 * Get name of this formula
	 * 
	 * @return name of this formula
	 */
	public String getFunctionName() {
		return nameField.getText();
	}

	public boolean allowsNameEdit() {
		return true; // always allows name edit in this context
	}

}
