/*
 * Edits a chart alarm as a stack of condition panels, plus a message, e-mail recipients and a
 * once/repeat trigger choice. A stored alarm is loaded by flattening its rule tree into panels;
 * otherwise one default panel is created. The add and remove buttons grow or shrink the list
 * between one and ten panels through a shared ConditionActionListener. When no symbol is given, a
 * contract selector is shown, and its choice supplies the symbol and the field code. Validation
 * rebuilds a compound rule from the panels and rejects duplicates of other stored alarms and
 * invalid algorithm ids; createAlarm turns the same state into a ChartAlarm.
 */
package CVS.chart.alarm;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.IconLoader;
import CVS.alarms.EmailNotification;
import CVS.alarm.AbstractAlarmPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.chartmonitor.AlgoIdRegistry;
import CVS.chartmonitor.FileUtils;
import CVS.chartmonitor.Comparison;
import CVS.chartmonitor.CompoundRuleBuilder;
import CVS.chartmonitor.LogicalOperator;
import CVS.chartmonitor.RuleKind;
import CVS.chartmonitor.RuleNode;
import CVS.charts.settings.ChartSettingsPanel;
import CVS.charts.settings.ConditionPanel;
import CVS.charts.settings.StackedPanel;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;
import CVS.chart.ChartDescriptor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ConditionEditor extends AbstractAlarmPanel {

	private final static String NAME_EMAIL_BUTTON = "id_email_selection";

	private final static String NAME_ADD_CONDITION = "id_add_condition";
	private final static String NAME_REMOVE_CONDITION = "id_remove_condition";
	
	private final static String NAME_ONCE = "id_once";
	private final static String NAME_REPEAT = "id_repeatedly";
	
	/**
	 * Label the alarm is stored under. A null value at construction means the contract selector
	 * must supply it, and isInputValid and createAlarm overwrite it from the selector.
	 */
	private String symbol;
	/**
	 * Field code handed to every condition panel; it is replaced when the contract selector
	 * reports a different field.
	 */
	private char fieldCode;
	
	ObjectListView fields;

	private ComponentButton emailButton, addButton, removeButton;
	
	/**
	 * Package-private so ConditionActionListener can read it and update it from the e-mail
	 * dialog's default option; it is written to the alarm with setVisible.
	 */
	boolean sendEmail = true;
	private ObjectList conditionList;
	private StackedPanel summaryView;
	
	private boolean contractSelectable = false;
	private ChartSettingsPanel contractSelector;

	/**
	 * Set when the first single comparison becomes a panel and never cleared here, so only that
	 * first panel gets the plain condition label.
	 */
	private boolean firstRule = false;

	
	//data about the deployed alarm
	private boolean active;
	/**
	 * Copied from the loaded rule, or true by default, into the ChartAlarm constructor unchanged;
	 * the combo choice is stored separately through setActive.
	 */
	private boolean triggerOnce;
	private boolean forceSave;

	private JLabel triggerLabel;
	private JComboBox<NamedValue> triggerCombo;
	private NamedValue onceOption;
	private NamedValue repeatOption;

	private ConditionActionListener listener;


	public ConditionEditor(Component parent, char fieldCode, String symbol, ObjectListView fields, ChartAlarm oldAlarm) {
		super(parent, oldAlarm, false, false);

		this.symbol = symbol;
		this.fieldCode = fieldCode;
		
		this.fields = fields;
		contractSelectable = symbol == null;

		initAlarm();
		initLayout();
	}

	@Override
	protected void initMessageField() {
		super.initMessageField();
		
		conditionList = new ObjectList();
		final String EMAIL_SYMBOL = Messages.getMessage("General", NAME_EMAIL_BUTTON);
		final String ADD_SYMBOL = Messages.getMessage("Charts", NAME_ADD_CONDITION);
		final String REMOVE_SYMBOL = Messages.getMessage("Charts", NAME_REMOVE_CONDITION);
		final String ONCE = Messages.getMessage("General", NAME_ONCE);
		final String REPEAT = Messages.getMessage("General", NAME_REPEAT);

		FontMetrics fm = getFontMetrics();
		int ladd = fm.stringWidth(ADD_SYMBOL);
		int lremove = fm.stringWidth(REMOVE_SYMBOL);
		int lmail = fm.stringWidth(EMAIL_SYMBOL);
		// All three buttons and the trigger combo share one size: the widest label plus 70 pixels,
		// and at least 25 pixels high. For example, label widths 80, 95 and 60 with a 14-pixel
		// font give 165 by 25.
		int textLength = MathUtil.maxOf(new int[]{ladd, lremove, lmail}) + 70;
		int textHeight = Math.max(fm.getHeight() + 10, 25);
		
		emailButton = new ComponentButton(NAME_EMAIL_BUTTON);
		emailButton.setText(EMAIL_SYMBOL);
		Dimension dBut = new Dimension(textLength, textHeight);
		emailButton.setFixedSize(dBut);
		// One listener instance serves all three buttons and is removed from each of them in
		// destroy.
		listener = new ConditionActionListener(this);
		emailButton.addFireListener(listener);
		
		addButton = new ComponentButton(NAME_ADD_CONDITION);
		ImageIcon addImage = IconLoader.loadIcon("plus");
		// Icons are rescaled to 20 by 20 so they fit inside the fixed button height.
		ImageIcon imageResizedA = new ImageIcon(addImage.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
		addButton.setIcon(imageResizedA);
		addButton.setText(ADD_SYMBOL);
		addButton.setFixedSize(dBut);
		addButton.addFireListener(listener);
		addButton.setToolTipText("Add New Condition");
		
		removeButton = new ComponentButton(NAME_REMOVE_CONDITION);
		ImageIcon removeImage = IconLoader.loadIcon("minus");
		ImageIcon imageResized = new ImageIcon(removeImage.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
		removeButton.setIcon(imageResized);
		removeButton.setText(REMOVE_SYMBOL);
		removeButton.setFixedSize(dBut);
		removeButton.addFireListener(listener);
		removeButton.setToolTipText("Remove Last Condition");

		triggerLabel =  new JLabel(Messages.getMessage("General", "Trigger"));
		triggerLabel.setFont(getFont());
		triggerCombo = new JComboBox<>();
		triggerCombo.setFont(getFont());
		onceOption = new NamedValue(this, NAME_ONCE, ONCE);
		triggerCombo.addItem(onceOption);
		repeatOption = new NamedValue(this, NAME_REPEAT, REPEAT);
		triggerCombo.addItem(repeatOption);
		triggerCombo.setPreferredSize(dBut);// set the combobox size
		triggerCombo.setMinimumSize(dBut);
		triggerCombo.setMaximumSize(dBut);
	}

	@Override
	public void destroy() {
		if (canClose()) return;
		super.destroy();
		for (ConditionPanel condition : (Iterable<ConditionPanel>) conditionList) {
			condition.destroy();//must be called before conditionList.release
		}
		conditionList.release();

		// Each button is unregistered from the shared listener before it is disposed, and the
		// contract selector, if one was created, stops notifying this editor.
		emailButton.removeFireListener(listener);
		addButton.removeFireListener(listener);
		removeButton.removeFireListener(listener);
		listener = null;
		emailButton.dispose();
		addButton.dispose();
		removeButton.dispose();
		if (contractSelector != null) {
			contractSelector.removeContractListener(this);
			contractSelector.destroy();
		}
	}


	/**
	 * Restores editor state from a stored alarm: the rule tree becomes panels appended to
	 * conditionList, flags and recipients are copied, and the alarm's active flag selects the
	 * trigger option, matching how createAlarm writes it back.
	 */
	protected void loadRule(ChartAlarm rule) {
		setMessage(rule.getBody());
		
		ObjectListView ruleView = this.buildConditionList(rule.getRule(), Messages.getMessage("Charts", "id_condition"));
		this.conditionList.addAll(ruleView);
		this.active = rule.isEnabled();
		this.triggerOnce = rule.isSent();
		this.forceSave = rule.isFailed(); 
		setAlarms(rule.getAttachments());
		this.sendEmail = rule.isVisible();
		
		// An active stored alarm selects trigger once; otherwise repeat is selected.
		if(rule.isActive()) {
			this.triggerCombo.setSelectedItem(this.onceOption);
		} else {
			this.triggerCombo.setSelectedItem(this.repeatOption);
		}
	}


	@Override
	protected void loadDefaultAlarms() {
		super.loadDefaultAlarms();
		String label = Messages.getMessage("Charts", "id_condition");
		ConditionPanel panel = new ConditionPanel(label, this.symbol, this.fieldCode, this.fields);
		this.conditionList.add(panel);
		this.active = true;
		this.triggerOnce = true;
		this.forceSave = false;
		this.triggerCombo.setSelectedItem(this.repeatOption);
	}
	
	
	@Override
	protected ComponentPanel createContentPanel() {
		// Reset first, so a selector is built only when no symbol was supplied.
		contractSelector = null;
		if (contractSelectable) {
			contractSelector = new ChartSettingsPanel();
			contractSelector.addContractListener(this);
		}
		ComponentPanel triggerCombine = new ComponentPanel();
		triggerCombine.setLayout(new BoxLayout(triggerCombine, BoxLayout.X_AXIS));
		triggerCombine.add(triggerLabel);
		triggerCombine.add(Box.createHorizontalStrut(5));
		triggerCombine.add(triggerCombo);
		
		ComponentPanel optionBar = new ComponentPanel();
		optionBar.setLayout(new BoxLayout(optionBar, BoxLayout.X_AXIS));
		optionBar.add(triggerCombine);
		optionBar.add(Box.createHorizontalGlue());
		optionBar.add(Box.createHorizontalStrut(5));
		optionBar.add(addButton);
		optionBar.add(Box.createHorizontalStrut(5));
		optionBar.add(removeButton);
		optionBar.add(Box.createHorizontalStrut(5));
		optionBar.add(emailButton);
		optionBar.add(Box.createHorizontalStrut(5));
		
		//the number of conditions is limited to 10
		summaryView = new StackedPanel(conditionList.getView());
		// Button states follow the starting count: ten panels leave nothing to add, and a single
		// panel must not be removable.
		int ndx = conditionList.size();
		if (ndx == 10) {
			addButton.setEnabled(false);
		} else if (ndx == 1) {
			removeButton.setEnabled(false);
		}
		
		ComponentPanel einfoContent = new ComponentPanel();
		einfoContent.setLayout(new BoxLayout(einfoContent, BoxLayout.Y_AXIS));
		if (contractSelector != null) {
			einfoContent.add(contractSelector);
			einfoContent.add(Box.createVerticalStrut(5));
		}
		einfoContent.add(createMessageRow());
		einfoContent.add(Box.createVerticalStrut(5));
		einfoContent.add(summaryView);
		einfoContent.add(Box.createVerticalStrut(5));
		einfoContent.add(optionBar);
		
		ComponentPanel ilpContent = new ComponentPanel();
		ilpContent.setLayout(new BoxLayout(ilpContent, BoxLayout.X_AXIS));
		ilpContent.add(Box.createHorizontalStrut(10));
		ilpContent.add(einfoContent);
		ilpContent.add(Box.createHorizontalStrut(10));
		
		return ilpContent;
	}

	@Override
	public void actionPerformed(String id) {
		// Only the contract selector's field change is handled; when its code differs from the
		// current one, every non-null condition panel is switched to the new field code.
		if (id.equals("Contract Field") && contractSelector != null) {
			char newField = contractSelector.getContractCode();
			if (this.fieldCode != newField) {
				this.fieldCode = newField;
				if (conditionList != null) {
					for (ConditionPanel condition : (Iterable<ConditionPanel>) conditionList) {
						if (condition == null) continue;
						condition.setSymbol(this.fieldCode);
					}
				}
			}
		} 
	}

	@Override
	public ChartAlarm createAlarm(boolean forceSave) {
		if (contractSelectable) {
			final String contract = this.contractSelector.getContractText();
			final String selectedKey = this.contractSelector.getSelectedKey();
			final int resolution = this.contractSelector.getResolution();
			ChartDescriptor desc = new ChartDescriptor(contract, selectedKey, resolution, null);
			this.symbol = desc.getLabel(false);
		}

		final RuleNode rule = CompoundRuleBuilder.buildCompoundRule(this.conditionList);
			
		String description = getMessage();
		// Message bodies longer than 500 characters are cut to their first 500.
		if (description.length() > 500) {
			description = description.substring(0, 500);
		}
		// The stored force-save flag is used unless the caller passes true, so the result equals
		// forceSave || this.forceSave.
		ChartAlarm alarm = new ChartAlarm(this.active, this.symbol, rule, description, this.triggerOnce, forceSave ? forceSave : this.forceSave);

		// When this editor is updating an existing alarm, that alarm's timestamp is kept on the
		// new object.
		Optional alarmOptional = findAlarm();
		alarm.setAttachments(getAlarms());
		alarm.setVisible(this.sendEmail);
		
		if (alarmOptional.isPresent()) {
			alarm.setTimestamp(((ChartAlarm) alarmOptional.get()).getTimestamp());
		}
		
		// Choosing the once option sets active to true, which is the value loadRule reads back to
		// reselect it.
		NamedValue selectedItem = (NamedValue) this.triggerCombo.getSelectedItem();
		String trigger = selectedItem.getValue();
		alarm.setActive(trigger.equals(NAME_ONCE));
		
		return alarm;
	}
		
	/**
	 * Appends a panel labelled AND, repopulates the stacked view from the whole list, disables add
	 * on reaching ten, re-enables remove, then lays out this editor and its popup host again.
	 */
	final void addCondition(String id) {
		ConditionPanel cond = new ConditionPanel("AND", this.symbol, this.fieldCode, this.fields);
		conditionList.add(cond);
		summaryView.populate(conditionList.getView());
		if (conditionList.size() == 10) {
			addButton.setEnabled(false);
		}
		removeButton.setEnabled(true);
		
		
		revalidate();
		refreshParent();
	}
	

	/**
	 * Drops the last panel. ndx is the size before removal, so case 2 leaves one panel and
	 * disables remove; for example, a size of 3 leaves two panels and remove stays enabled. Add is
	 * re-enabled because the count is now below ten.
	 */
	final void removeCondition(String id) {
		int ndx = conditionList.size();
		conditionList.removeRange(ndx-1, 1);
		switch (ndx) {
		case 2:
			removeButton.setEnabled(false);
			break;
		default:
			removeButton.setEnabled(true);
			break;
		}
		addButton.setEnabled(true);
		summaryView.populate(conditionList.getView());
		
		revalidate();
		refreshParent();
	}


	/**
	 * Flattens a rule tree into condition panels by in-order recursion: a SINGLE node becomes one
	 * panel, and a compound node yields its left subtree's panels, then its right subtree's. The
	 * left child inherits the caller's label, and the right child gets this node's AND or OR text.
	 * Example: (A AND B) OR C gives A with the plain condition label, B labelled AND and C
	 * labelled OR.
	 */
	private ObjectListView buildConditionList(RuleNode rule, String condition) {
		String EQUAL = Messages.getMessage("Charts", "id_condition");
		String andEqual = firstRule ? condition : EQUAL;
		ObjectList ruleList = new ObjectList();
		if(rule.getType() == RuleKind.SINGLE) {
			this.firstRule = true;
			Comparison single = rule.getSingle();
			String operatorCode = single.getOperator().getLabel();
			String operatorLeft = this.normalizeOperator(single.getLeft().toString());
			String operatorRight = this.normalizeOperator(single.getRight().toString());
			ConditionPanel singleCondition = new ConditionPanel(andEqual, this.symbol, this.fieldCode, operatorCode, operatorLeft, operatorRight, this.fields, condition);
			ruleList.add(singleCondition);
		} else {
			RuleNode operatorLeft = rule.getLeft();
			ObjectList ruleListLeft = new ObjectList();
			ruleListLeft.addAll(buildConditionList(operatorLeft, condition));
			ruleList.addAll(ruleListLeft.getView());
			String operator = rule.getOperator() == LogicalOperator.AND ? Messages.getMessage("Charts", "AND") : Messages.getMessage("Charts", "OR");
			RuleNode operatorRight = rule.getRight();
			ObjectList ruleListRight = new ObjectList();
			ruleListRight.addAll(buildConditionList(operatorRight, operator));
			ruleList.addAll(ruleListRight.getView());
		}
		return ruleList.getView();
	}

	/**
	 * Maps the four upper-case price names to capitalised form, for example CLOSE to Close; any
	 * other string is returned as it is.
	 */
	private String normalizeOperator(String operator) {
		String newValue = operator;
		if(operator.equals("CLOSE")) {
			newValue = "Close";
		} else if  (operator.equals("OPEN")) {
			newValue = "Open";
		} else if  (operator.equals("HIGH")) {
			newValue = "High";
		} else if  (operator.equals("LOW")) {
			newValue = "Low";
		}
		return newValue;
	}

	/**
	 * Lists each invalid entry on its own line inside a localized message and shows it in a text
	 * dialog sized to the text. Width is the widest line plus 50; height is the line count plus
	 * two, times the line height (at least 20); both are capped by the screen. Example: 4 lines,
	 * widest 300 pixels, 15-pixel font give 350 by 120.
	 */
	private void showInvalidRules(ObjectListView invalidRules) {
		HashMap<String, Object> resources = new HashMap<String, Object>();
		String invalidRulesStr = "";
		for (String rule: (Iterable<String>) invalidRules) {
			invalidRulesStr+="\n";
			invalidRulesStr+=rule;
		}
		resources.put("invalidRulesStr", invalidRulesStr);
		String message = Messages.getMessage("Charts", "id_not_valid_condition", resources);
		
		String[] split = message.split("\n");
		int lineLength = 0;
		for (int ndx = 0; ndx < split.length; ndx++) {
			String line = split[ndx];
			lineLength = Math.max(lineLength, getFontMetrics().stringWidth(line));
		}
		Dimension screen = ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration());
		int lineHeight = Math.max(getFontMetrics().getHeight(), 20);
		int height = Math.min(lineHeight*split.length + lineHeight * 2, screen.height);
		int width = Math.min(lineLength + 50, screen.width);
		// The dialog is queued rather than shown here, so isInputValid returns false before the
		// user sees it.
		SwingUtils.invokeLaterWhenReady(new ErrorDialogTask(this, message, width, height));
	}


	/**
	 * Localized duplicate-alarm text, with its line separator resource filled by a newline.
	 */
	private String alreadyExistMessage() {
		HashMap<String, Object> resources = new HashMap<String, Object>();
		resources.put("lineSeparator","\n");
		String message = Messages.getMessage("Charts", "id_alarm_already_exist", resources);
		return message;
	}


	@Override
	protected boolean isInputValid() {
		if (contractSelectable) {
			final String contract = this.contractSelector.getContractText();
			if (contract.equals("")) {
				new MessageWindow(Messages.getMessage("General", "No contract selected"), 
						MessageWindow.errorLevel).show(this, Messages.getMessage("General", "Error"), true);
				return false;
			}
			// The symbol is derived from the current selection on every check; createAlarm derives it again anyway.
			final String selectedKey = this.contractSelector.getSelectedKey();
			final int resolution = this.contractSelector.getResolution();
			ChartDescriptor desc = new ChartDescriptor(contract, selectedKey, resolution, null);
			symbol = desc.getLabel(false);
		}
		
			final RuleNode rule = CompoundRuleBuilder.buildCompoundRule(this.conditionList);
			FileUtils descriptor = new FileUtils(this.symbol, rule);
			// A match alone is not an error, because an alarm whose descriptor equals the one
			// loaded into this editor is the alarm being updated.
			boolean exists = ChartAlarmsManager.getInstance().hasAlarm(descriptor);
			Optional foundAlarm = findAlarm();//may be updating existing alarm
			FileUtils originalDescriptor = null;
			if (foundAlarm.isPresent()) {
				ChartAlarm original = (ChartAlarm) foundAlarm.get();
				originalDescriptor = original.getDescriptor();
			}

			// For a new alarm originalDescriptor stays null, so updatingExisting is false and any
			// stored match is rejected.
			boolean updatingExisting = descriptor.equals(originalDescriptor);
			if (exists && !updatingExisting) {
				new MessageWindow(alreadyExistMessage(), MessageWindow.errorLevel).show(this, Messages.getMessage("General", "Error"), true);
				return false;
			} //else continue

		
		AlgoIdRegistry regstry = new AlgoIdRegistry();
		// The view holds the rule's entries that the registry rejects; an empty view means the
		// rule passes.
		ObjectListView invalidAlgos = regstry.buildView(rule);
		
		if(invalidAlgos.size() > 0) {
			showInvalidRules(invalidAlgos);
			return false;
		}	
		
		return true;
	}

	@Override
	public void applyChanges(Contract contract) {
		if (contractSelector != null) {
			contractSelector.setContract(contract);
		}
	}

	/**
	 * When the host is a PopupContent, it is revalidated and its onAction is invoked after
	 * condition panels are added or removed.
	 */
	private void refreshParent() {
		Component component = getComponent();
		if (component instanceof PopupContent) {
			PopupContent content = (PopupContent) component;
			content.revalidate();
			content.onAction();
		}
	}

	@Override
	protected void loadAlarm(EmailNotification alarm) {
		loadRule((ChartAlarm) alarm);
	}
}
