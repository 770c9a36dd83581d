/*
 * Plain holder of public references to editor fields, labels, radio buttons, spinners, a
 * SchedulePane and a root ControlPane. It has no constructor or methods, so every field starts
 * null and stays so until a caller assigns it. Nothing here links the controls to each other or to
 * the schedule model.
 */
package CVS.strategy.config;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.NumberTextField;
import CVS.contract.ContractField;
import CVS.contract.PriceField;
import CVS.order.cxlr.AccountPreviewPane;

/**
 * Container of the controls, including the SchedulePane.
 */
class SchedulePaneControls {

	public EditorField headerBox;
	public EditorField footerBox;
	public TextComboBox titleLabel;
	public AutoSizeLabel statusLabel;
	public AccountPreviewPane actionText;

	public RadioButton enableToggle;
	public RadioButton disableToggle;
	public RadioButton autoToggle;

	/**
	 * The only field whose type is defined in this package; a SchedulePane creates its own model,
	 * day bar and editors when constructed.
	 */
	public SchedulePane schedulePane;
	
	public ContractField startTimeField;
	public ContractField endTimeField;
	public TextComboBox startLabel;
	public PriceField timeSpinner;

	public ContractField minuteField;
	public TextComboBox minuteLabel;
	public PriceField secondSpinner;

	public ContractField hourField;
	public TextComboBox hourLabel;
	public PriceField hourSpinner;

	public ContractField zoneField;
	public TextComboBox zoneLabel;
	public PriceField zoneSpinner;

	public RadioButton saveToggle;
	public RadioButton cancelToggle;

	public EditorField askFormula;
	public PriceField extraSpinner;
	
	public IntegerField2 bidQty;
	public RadioButton checkOne;
	public RadioButton checkTwo;
	
	public IntegerField2 bidMaxTradeQty;
	public RadioButton radioOne;
	public RadioButton radioTwo;

	public IntegerField2 bidMaxDeviation;
	public RadioButton optionOne;
	public RadioButton optionTwo;

	public EditorField bidFormula;
	public PriceField frameSpinner;

	public IntegerField2 askQty;
	public RadioButton flagOne;
	public RadioButton flagTwo;

	public IntegerField2 askMaxTradeQty;
	public RadioButton stateOne;
	public RadioButton stateTwo;

	public IntegerField2 askMaxDeviation;
	public NumberTextField formTable;
	public ControlPane rootContainer;
}
