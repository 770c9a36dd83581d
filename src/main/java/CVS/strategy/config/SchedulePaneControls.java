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
import CVS.strategy.marketmaking.order.AccountPreviewPane;

/**
 * Container of the controls, including the SchedulePane.
 */
class SchedulePaneControls {

	/**
	 * Plain holder of public fields with no logic. Nothing is created here, so every field is null
	 * until it is assigned elsewhere.
	 */
	public EditorField headerBox;
	public EditorField footerBox;
	public TextComboBox titleLabel;
	public AutoSizeLabel statusLabel;
	public AccountPreviewPane dataModel;

	public RadioButton enableToggle;
	public RadioButton disableToggle;
	public RadioButton autoToggle;

	/**
	 * The schedule editor. Its loadConfig and saveConfig move the edited days and time zone to and
	 * from a TradingSchedule.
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

	public EditorField frameBox;
	public PriceField extraSpinner;
	
	public IntegerField2 listPanel;
	public RadioButton checkOne;
	public RadioButton checkTwo;
	
	public IntegerField2 secondPanel;
	public RadioButton radioOne;
	public RadioButton radioTwo;

	public IntegerField2 thirdPanel;
	public RadioButton optionOne;
	public RadioButton optionTwo;

	public EditorField buttonBox;
	public PriceField frameSpinner;

	public IntegerField2 fourthPanel;
	public RadioButton flagOne;
	public RadioButton flagTwo;

	public IntegerField2 fifthPanel;
	public RadioButton stateOne;
	public RadioButton stateTwo;

	public IntegerField2 sixthPanel;
	public NumberTextField formTable;
	public ControlPane rootContainer;
}
