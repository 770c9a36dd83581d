/*
 * Wizard screen that lists an indicator's parameters, taken from getFunctions, and lets the user
 * add, edit and delete them. createConfigPanel stores the indicator and builds the panel; the
 * toolbar reaches handleAction through OwnerActionListener and a double click through
 * EditOnDoubleClickListener, while ListSelectionHandler and RefreshPropertiesTask read the
 * package-private toolBar, propertyList, propertiesPanel and indicatorSource fields directly. Each
 * change to the list goes through refreshProperties, which defers the redraw with
 * ThreadSupport.invokeLater. On leaving the screen, onNext writes one empty assignment line per
 * component output into the editor given to setCodeTextTarget.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.chart.candle.IndicatorStyle2;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.indicator.builder.FieldLabels;
import CVS.indicator.builder.ComponentField;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorEditor;
import CVS.indicator.builder.IndicatorFormula;
import CVS.indicator.builder.IconToolBar;
import CVS.indicator.builder2.IndicatorBuilderDialog;
import CVS.indicator.builder2.Parameter;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.ThreadSupport;

import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class IndicatorPropertiesPanel extends WizardScreen {

	/**
	 * Null until createConfigPanel runs; handleAction ignores all three actions while it is null.
	 */
	Indicator indicatorSource;
	JList propertyList;
	ComponentPanel propertiesPanel;
	IconToolBar toolBar;
	private IndicatorEditor codeTextTarget;
	private ListSelectionHandler selectionHandler;
	private OwnerActionListener actionHandler;

	public IndicatorPropertiesPanel(String idVal, String title, String subtitle, Indicator indicator) {
		super(idVal, title, subtitle, indicator);
	}

	/**
	 * Must run before any listener fires, because the listeners and RefreshPropertiesTask use the
	 * toolBar, propertyList and propertiesPanel it creates.
	 */
	private ComponentPanel buildPanel() {

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		propertiesPanel = new ComponentPanel();
		propertiesPanel.setLayout(new BoxLayout(propertiesPanel, BoxLayout.Y_AXIS));

		toolBar = new IconToolBar();
		actionHandler = new OwnerActionListener(this);
		selectionHandler = new ListSelectionHandler(this);

		toolBar.addListener(actionHandler);

		// These ids are the action strings handleAction tests for; the edit id is also what a
		// double click sends.
		toolBar.addButton("id_new_property", IconLoader.loadIcon("plus_small"), Messages.getMessage("IndicatorBuilder", "id_new_property"));
		toolBar.addButton("id_edit_property", IconLoader.loadIcon("ib edit"), Messages.getMessage("IndicatorBuilder", "id_edit_property"));
		toolBar.addButton("id_delete_property", IconLoader.loadIcon("minus_small"), Messages.getMessage("IndicatorBuilder", "id_delete_property"));

		propertyList = new JList();
		propertyList.setFont(font);

		propertyList.addListSelectionListener(selectionHandler);
		propertyList.addMouseListener (new EditOnDoubleClickListener(this));

		JScrollPane scrollPane = new JScrollPane(propertyList);

		propertiesPanel.add(toolBar);
		propertiesPanel.add(scrollPane);

		// Initial title without the indicator name; RefreshPropertiesTask replaces it with one
		// that includes the name.
		TitledBorder propertiesPanelTitle = new TitledBorder(Messages.getMessage("MenuItems", "Indicator Properties"));
		propertiesPanelTitle.setTitleFont(font);



		propertiesPanel.setBorder(propertiesPanelTitle);
		propertiesPanel.setVisible(true);

		return propertiesPanel;
	}

	/**
	 * Form-based config panel, not used here, return null
	 */
	@Override
	public ComponentPanel createFormPanel(IndicatorFormula dataSource){
		return null;
	}

	@Override
	public ComponentPanel createConfigPanel(Indicator dataSource) {
		indicatorSource = dataSource;
		return buildPanel();
	}


	/**
	 * Requires setCodeTextTarget to have been called. Each component adds one "label=" line per
	 * output: trade signals two (BUY, SELL), candles four (OPEN, CLOSE, HIGH, LOW), any other
	 * style one (VALUE). E.g. a candle plus a line component append five lines, followed by a
	 * sample formula comment.
	 */
	@Override
	protected void onNext(){
		StringBuffer components = new StringBuffer();
		for (FieldLabels fl : (Iterable<FieldLabels>) indicatorSource.getComponents()) {
			if (fl.getRenderer().getIndicator() ==  IndicatorStyle2.TRADE_SIGNAL) {
				components.append(fl.getLabel(ComponentField.BUY) + "=\n"); //$NON-NLS-1$
				components.append(fl.getLabel(ComponentField.SELL) + "=\n"); //$NON-NLS-1$
			} else if (fl.getRenderer().getIndicator() ==  IndicatorStyle2.CANDLE) {
				components.append(fl.getLabel(ComponentField.OPEN) + "=\n"); //$NON-NLS-1$
				components.append(fl.getLabel(ComponentField.CLOSE) + "=\n"); //$NON-NLS-1$
				components.append(fl.getLabel(ComponentField.HIGH) + "=\n"); //$NON-NLS-1$
				components.append(fl.getLabel(ComponentField.LOW) + "=\n"); //$NON-NLS-1$
			} else {
				components.append(fl.getLabel(ComponentField.VALUE) + "=\n"); //$NON-NLS-1$
			}
		}

		components.append(" \n"); //$NON-NLS-1$
		components.append("// E.g. >>"); //$NON-NLS-1$
		components.append("\n"); //$NON-NLS-1$
		components.append("// component_id = (CLOSE + HIGH + LOW) / 3"); //$NON-NLS-1$

		this.codeTextTarget.appendText(components.toString());
		super.onNext();
	}

	/**
	 * Dispatches on the three toolbar ids; any other string does nothing.
	 */
	final void handleAction(String action) {
		if (action.equals("id_new_property")) {
			if (indicatorSource == null)
				return;

			IndicatorBuilderDialog propertyEditor = new IndicatorBuilderDialog(indicatorSource);
			propertyEditor.showPopupTitled(this, Messages.getMessage("IndicatorBuilder", "id_new_property"), true);
			if (!propertyEditor.isConfirmed())
				return;

			if (propertyEditor.buildParameter() == null)
				return;

			Parameter property = propertyEditor.buildParameter();
			// The new name is compared with equals against every existing parameter name, so a
			// duplicate is refused with a warning and nothing is added.
			Vector propertyNames = new Vector();
			ObjectListView properties = indicatorSource.getFunctions();
			for (int i = 0; i < properties.size(); i++) {
				propertyNames.add(((Parameter)properties.get(i)).getName());
			}

			if(propertyNames.contains(property.getName())){
				new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_warning_property_name_already_contained_in_list"),
						MessageWindow.warningLevel).showPopupTitled(this, Messages.getMessage("General", "Warning"), true);

			}else{
				indicatorSource.addFunction(property);
				// Passing the new parameter makes the refreshed list select and scroll to it.
				refreshProperties(property);
			}


		} else if (action.equals("id_edit_property")) {
			if (indicatorSource==null) return;
			// Edit and delete act on the list's selected value and show a warning when nothing is
			// selected.
			Parameter property = (Parameter)propertyList.getSelectedValue();

			if (property==null) {
				new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_warning_select_property"),
				MessageWindow.warningLevel).showPopupTitled(this, Messages.getMessage("General", "Warning"), true);
				return;
			}

			IndicatorBuilderDialog propertyEditor = new IndicatorBuilderDialog(indicatorSource, property);
			propertyEditor.showPopupTitled(this, Messages.getMessage("IndicatorBuilder", "id_edit_property"), true);

			if (!propertyEditor.isConfirmed())
				return;

			if (propertyEditor.buildParameter() == null)
				return;

			// Copies the edited values into the existing object instead of replacing it, so the
			// indicator and the list keep the same instance and the refresh can reselect it.
			property.copyFrom(propertyEditor.buildParameter());

			refreshProperties(property);

		} else if (action.equals("id_delete_property")) {
			if (indicatorSource==null) return;
			Parameter property = (Parameter)propertyList.getSelectedValue();

			if (property==null) {
				new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_warning_select_property"),
				MessageWindow.warningLevel).showPopupTitled(this, Messages.getMessage("General", "Warning"), true);
				return;
			}

			HashMap parameterMap = new HashMap (1);
			parameterMap.put ("property", property.getName());
			// The "property" entry fills the name into the confirmation text.
			String message = Messages.getMessage("Indicators", "id_delete_property_param", parameterMap);

			ConfirmationDialog confirmationDialog = new ConfirmationDialog( message,
			"Yes", //$NON-NLS-1$
			"No", //$NON-NLS-1$
			null, IconLoader.loadIcon("Close Modern Large"));  //$NON-NLS-1$

			confirmationDialog.showPopupTitled(this, Messages.getMessage("General", "dialog_confirmation"), true); //$NON-NLS-1$ //$NON-NLS-2$
			if (!confirmationDialog.isConfirmed()) return;

			indicatorSource.removeFunction(property);

			// No item is reselected after a delete.
			refreshProperties((Parameter)null);
		}
	}



	/**
	 * Schedules RefreshPropertiesTask instead of updating the list inline; a non-null selected is
	 * selected again in the rebuilt list.
	 */
	private void refreshProperties(Parameter selected) {

		ThreadSupport.invokeLater(new RefreshPropertiesTask(this, selected));

	}

	public void setCodeTextTarget(IndicatorEditor codeTextTarget) {
		this.codeTextTarget = codeTextTarget;
	}


}
