/*
 * Drives the multi-step wizard that builds a named filter. It asks for the name, then for each
 * component an include or exclude type with an attribute, then a condition on it, then whether to
 * add another condition or start a new component. onCommand handles Next, Back and Cancel: each
 * forward move validates the step, pushes a StateSnapshot onto the undo history and calls
 * showStep, which swaps the north panel and relabels the buttons. Back undoes the latest snapshot.
 * All panels share this wizard's filterModel, and summaryPanel previews it through
 * updateDescription.
 */
package CVS.G.f.a.orderentry;

import CVS.G.b.a.editor.WizardStep;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dialogs.YesNoCancelWindow;
import CVS.G.f.c.expression.Operator;
import CVS.G.filter.manager.FilterException;
import CVS.G.filter.manager.FilterManager2;
import CVS.i18n.Messages;
import CVS.undo.UndoHistory;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class NewFilterWizard extends AbstractWizard {
	private AttributePanel componentPanel;
	private ConditionPanel conditionPanel;
	private ConditionTypePanel conditionsPanel;
	private FilterNamePanel filterNamePanel;
	private FilterPreviewPanel summaryPanel;
	private WizardButtonBar buttonBar;
	private UndoHistory undoManager;
	/**
	 * Set when a condition is ended with Finish so the component step resets its panel on entry;
	 * cleared when Next leaves the name step.
	 */
	private boolean autoOpenComponents = false;

	public NewFilterWizard(FilterManager2 context) throws FilterException {
		super(context);
		undoManager = new UndoHistory();
		buttonBar = new WizardButtonBar();
		buttonBar.addListener(getActionListener());
		buttonBar.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		componentPanel = new AttributePanel(this);
		conditionPanel = new ConditionPanel(this, true);
		filterNamePanel = new FilterNamePanel();
		conditionsPanel = new ConditionTypePanel(this);
		summaryPanel = new FilterPreviewPanel(this);
		componentPanel.refresh(); // preload display components
		// The summary panel already exists at this point, so the updateDescription call inside
		// showStep has a preview to fill.
		showStep(WizardStep.SET_FILTER_NAME);
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}

	public void showStep(WizardStep step) {
		this.step = step;
		removeAll();
		setLayout(new BorderLayout());

		// Back is enabled only when the undo history holds a snapshot, so the first step, shown
		// before any snapshot is pushed, starts with Back disabled.
		if (!undoManager.canUndo()) {
			buttonBar.disableControl(WizardButtonBar.BACK);
		} else {
			buttonBar.enableControl(WizardButtonBar.BACK);
		}
		switch (this.step) {
		case SET_FILTER_NAME:
			buttonBar.renameControl(WizardButtonBar.NEXT, Messages.getMessage("General", "Next"));
			buttonBar.enableControl(WizardButtonBar.CANCEL);
			buttonBar.renameControl(WizardButtonBar.CANCEL, Messages.getMessage("General", "Close"));
			add(filterNamePanel, BorderLayout.NORTH);
			add(summaryPanel, BorderLayout.CENTER);
			add(buttonBar, BorderLayout.SOUTH);
			// Step numbers follow the user's path rather than the order of the cases: the
			// component step is 2 and the condition step is 3.
			setTitle(buildStepTitle(1, "Filter Name"));
			// The name field is cleared each time this step is shown, including when Back returns
			// here.
			filterNamePanel.clear();
			break;
		case SET_CONDITION:
			buttonBar.enableControl(WizardButtonBar.NEXT);
			buttonBar.renameControl(WizardButtonBar.NEXT, Messages.getMessage("General", "Next"));
			buttonBar.enableControl(WizardButtonBar.CANCEL);
			buttonBar.renameControl(WizardButtonBar.CANCEL, Messages.getMessage("General", "Close"));
			add(conditionPanel, BorderLayout.NORTH);
			add(summaryPanel, BorderLayout.CENTER);
			add(buttonBar, BorderLayout.SOUTH);
			setTitle(buildStepTitle(3, "Set Condition"));
			conditionPanel.refresh();
			break;
		case CREATE_COMPONENT:
			buttonBar.enableControl(WizardButtonBar.NEXT);
			buttonBar.renameControl(WizardButtonBar.NEXT, Messages.getMessage("General", "Next"));
			buttonBar.enableControl(WizardButtonBar.CANCEL);
			buttonBar.renameControl(WizardButtonBar.CANCEL, Messages.getMessage("General", "Close"));
			add(componentPanel, BorderLayout.NORTH);
			add(summaryPanel, BorderLayout.CENTER);
			add(buttonBar, BorderLayout.SOUTH);
			setTitle(buildStepTitle(2, "id_create_a_new_rule"));
			componentPanel.refresh();
			if (autoOpenComponents) {
				componentPanel.reset();
			}
			break;
		case END_CONDITION:
			// Next is enabled only once the model carries a modifier; Cancel is relabelled Finish
			// on this step and ends the condition instead of closing.
			if (filterModel.getModifier() == null) {
				buttonBar.disableControl(WizardButtonBar.NEXT);
			} else {
				buttonBar.enableControl(WizardButtonBar.NEXT);
			}
			buttonBar.renameControl(WizardButtonBar.NEXT, Messages.getMessage("General", "Next"));
			buttonBar.enableControl(WizardButtonBar.CANCEL);
			buttonBar.renameControl(WizardButtonBar.CANCEL, Messages.getMessage("General", "Finish"));
			add(conditionsPanel, BorderLayout.NORTH);
			add(summaryPanel, BorderLayout.CENTER);
			add(buttonBar, BorderLayout.SOUTH);
			setTitle(buildStepTitle(4, "Conditions"));
			conditionsPanel.refresh();
			break;
		case ADD_ADDITIONAL_CONDITION:
			buttonBar.enableControl(WizardButtonBar.NEXT);
			buttonBar.renameControl(WizardButtonBar.NEXT, Messages.getMessage("General", "Next"));
			buttonBar.enableControl(WizardButtonBar.CANCEL);
			buttonBar.renameControl(WizardButtonBar.CANCEL, Messages.getMessage("General", "Cancel"));
			add(componentPanel, BorderLayout.NORTH);
			add(summaryPanel, BorderLayout.CENTER);
			add(buttonBar, BorderLayout.SOUTH);
			setTitle(buildStepTitle(5, "Add Additional Condition"));
			componentPanel.refresh();
			break;
		default:
			break;
		}

		if (summaryPanel != null) {
			updateDescription(); // update configuration display
		}

		if (step == WizardStep.CREATE_COMPONENT) {
		} else if (step == WizardStep.ADD_ADDITIONAL_CONDITION) {
		} else {
		}
		// update wizard layout
		invalidate();
		updateUI();
		repaint();
	}

	@Override
	protected void onCommand(String command) {
		// process wizard commands
		if (command.equals(WizardButtonBar.CANCEL)) {
			// handle cancel button state transition
			switch (step) {
			case SET_FILTER_NAME:
				requestClose(); // close wizard dialog
				break;
			case SET_CONDITION:
				requestClose(); // close wizard dialog
				break;
			case CREATE_COMPONENT:
				// On the component step Cancel becomes a save prompt that shows the current
				// definition, or a dash when it is empty. Yes marks the wizard finished and closes
				// it, No closes it without finishing, and Cancel keeps the wizard open on this
				// step.
				String filterText = getFilterText(); // generate filter definition
				HashMap map = new HashMap(2);
				// The message template receives a newline separator and the definition text as
				// named parameters.
				map.put("separator", "\n");
				map.put("definition", filterText.equals("") ? "-" : filterText);
				String message = Messages.getMessage("OrderEntry", "filter_save_definition", map);
				JTextArea area = new JTextArea(message);
				area.setBackground(getBackground());
				area.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
				YesNoCancelWindow confirmDialog = new YesNoCancelWindow(message);
				confirmDialog.setTitle(Messages.getMessage("OrderEntry", "Question"));
				confirmDialog.showPopupOnTop(this, true); // prompt user to save this filter
				if (confirmDialog.isYes()) {
					finished = true; // set completion flag
					requestClose(); // close wizard dialog
				} else if (!confirmDialog.isCancelled()) {
					// user declined to save the filter : close dialog
					requestClose(); // close wizard dialog
					break;
				}
				break;
			case END_CONDITION:
				// finish the current condition and start a new component
				conditionsPanel.setSelectedType(Operator.EOF); // end current condition
				filterModel.setModifier(Operator.EOF); // terminate the current condition
				// The snapshot is taken after the EOF modifier is set and before flush, so Back
				// returns to the condition step with the ended condition still in the model.
				undoManager.execute(new StateSnapshot(this));
				filterModel.flush(); // reset filter state
				autoOpenComponents = true; // open component drop down
				showStep(WizardStep.CREATE_COMPONENT);
				break;
			case ADD_ADDITIONAL_CONDITION:
				requestClose(); // close wizard dialog
				break;
			default:
				break;
			}
		} else if (command.equals(WizardButtonBar.NEXT)) {
			// validate step and transition to the next wizard step
			switch (step) {
			case SET_FILTER_NAME:
				// Each forward branch validates first; a failed check has already shown its
				// message, so the step stays and no snapshot is pushed.
				if (validateStep() == false) {
					return; // stay on this step
				}
				// transition to the next step
				undoManager.execute(new StateSnapshot(this));
				autoOpenComponents = false;
				showStep(WizardStep.CREATE_COMPONENT);
				break;
			case SET_CONDITION:
				if (validateStep() == false) {
					return; // stay on this step
				}
				// transition to the next step
				undoManager.execute(new StateSnapshot(this));
				showStep(WizardStep.END_CONDITION);
				break;
			case CREATE_COMPONENT:
				if (validateStep() == false) {
					return; // stay on this step
				}
				// transition to the next step
				undoManager.execute(new StateSnapshot(this));
				showStep(WizardStep.SET_CONDITION);
				break;
			case END_CONDITION:
				if (validateStep() == false) {
					return; // stay on this step
				}
				// A type other than EOF adds another condition to the same component: the current
				// term is committed and the attribute step is shown again. EOF ends the component:
				// the model is flushed and a new component is started.
				if (conditionsPanel.getSelectedType() != Operator.EOF) {
					// add an additional condition to the filter
					undoManager.execute(new StateSnapshot(this));
					filterModel.commitTerm(); // continuing current condition
					conditionsPanel.setSelectedType(Operator.EOF); // reset current condition
					componentPanel.clearSelection(); // reset current component
					showStep(WizardStep.ADD_ADDITIONAL_CONDITION);
				} else {
					// no more valid components or conditions : start a new component
					undoManager.execute(new StateSnapshot(this));
					filterModel.flush(); // reset filter state
					conditionsPanel.setSelectedType(Operator.EOF); // reset current condition
					componentPanel.clearSelection(); // reset current component
					showStep(WizardStep.CREATE_COMPONENT); // restart created filter workflow
				}
				break;
			case ADD_ADDITIONAL_CONDITION:
				if (validateStep() == false) {
					return; // stay on this step
				}
				// transition to the next step
				undoManager.execute(new StateSnapshot(this));
				showStep(WizardStep.SET_CONDITION);
				break;
			default:
				break;
			}
		} else if (command.equals(WizardButtonBar.BACK)) {
			// undo any invalid step transitions
			undoManager.undo();
		} else {
			// Commands not handled here go to the PopupContent handling.
			super.onCommand(command);
		}
	}

	/**
	 * Checks the data the current step must supply and shows a message window when it is missing;
	 * returns true only when the step may be left.
	 */
	private boolean validateStep() {
		switch (step) {
		case SET_FILTER_NAME:
			// The name is read from the panel here, so filterName changes only when Next is
			// pressed on this step or Back restores it.
			filterName = filterNamePanel.getName();
			if (filterName != null) {
				return true;
			}
			// wizard requires a name for the new filter
			new MessageWindow(
					Messages.getMessage("OrderEntry", "Please type a name for your filter."))
							.show(this, Messages.getMessage("OrderEntry", "Missing Filter Name"),
									true);
			break;
		case SET_CONDITION:
			// Only a null value fails this check.
			if (filterModel.getValue() != null) {
				return true;
			}
			// wizard requires a value for the new filter
			new MessageWindow(Messages.getMessage("General", "id_enter_value")).show(this,
					Messages.getMessage("General", "id_missing_value"), true);
			break;
		case CREATE_COMPONENT:
			// The include or exclude type is checked before the attribute, so a missing type is
			// reported first even when both are missing.
			if (filterModel.getGroupOperator() != null) {
				if (filterModel.getName() != null) {
					return true;
				}
				new MessageWindow(
						Messages.getMessage("General", "id_please_select_an_attribute"))
								.show(this,
										Messages.getMessage("General", "id_missing_attribute"),
										true);
			} else {
				new MessageWindow(
						Messages.getMessage("General",
								"id_please_select_the_component_type_include_exclude"))
										.show(this,
												Messages.getMessage("General",
														"id_missing_type"),
												true);
			}
			break;
		case END_CONDITION:
			return true; // nothing to validate on this step
		case ADD_ADDITIONAL_CONDITION:
			if (filterModel.getName() != null) {
				return true;
			}
			new MessageWindow(Messages.getMessage("General", "id_please_select_an_attribute"))
					.show(this, Messages.getMessage("General", "id_missing_attribute"), true);
			break;
		default:
			break;
		}
		return false; // validation failure
	}

	@Override
	public void updateDescription() {
		String summary = buildSummaryText();
		if (summaryPanel == null) {
			return;
		}
		summaryPanel.setPreviewText(summary);
	}

	/**
	 * Both the step number and the step name are looked up as message keys and then passed to the
	 * id_step template as the number and name parameters; for 3 and Set Condition the template
	 * receives the translations of those two keys.
	 */
	public static String buildStepTitle(int number, String name) {
		StringBuffer buffer = new StringBuffer("");
		HashMap map = new HashMap(2);
		map.put("number", Messages.getMessage("OrderEntry", Integer.toString(number)));
		map.put("name", Messages.getMessage("OrderEntry", name));
		buffer.append(Messages.getMessage("OrderEntry", "id_step", map));
		return buffer.toString();
	}

	@Override
	public WizardButtonBar getButtonBar() {
		return buttonBar;
	}

	/**
	 * Builds the HTML preview: the committed filter text, then in bold the group operator and, in
	 * parentheses, the current part's text plus its term in progress. With filter text T, group G
	 * and term x<5 the result is T<b>G (x&lt;5)</b>; on the component step only the chosen
	 * attribute is shown, as T<b>G ([Price] )</b>, or empty parentheses when none is chosen.
	 */
	public String buildSummaryText() {
		String filterText = getFilterText() == null ? "" : getFilterText();
		String expression = filterModel.getCurrent().getText()
				+ filterModel.getCurrent().getCurrentTerm().toString();
		if (expression.length() <= 0) {
			expression = "";
		}
		String group = filterModel.getGroupOperator() == null ? ""
				: filterModel.getGroupOperator().toString();
		StringBuffer buffer = new StringBuffer("");

		if (getStep() != WizardStep.CREATE_COMPONENT) {
			buffer.append(filterText);
			buffer.append("<b>" + group + " ");
			buffer.append("(");
			// Only the less-than sign is escaped, so a term containing it is not read as a tag in
			// the preview.
			buffer.append(expression.replaceAll("<", "&lt;"));
			buffer.append(")</b>");
		} else {
			buffer.append(filterText);
			buffer.append("<b>" + group + " ");

			String name = filterModel.getName();
			if (name != null && name.length() > 0) {
				buffer.append("([" + name + "] )</b>");
			} else {
				buffer.append("( )</b>");
			}
		}
		return buffer.toString();
	}
}
