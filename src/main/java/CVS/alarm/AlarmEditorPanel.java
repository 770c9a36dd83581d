/*
 * Builds an editor form for a single alarm and turns the form back into an alarm object. The alarm
 * fires on a contract's last trade price, its traded volume or its trade size. initMessageField
 * creates the widgets and wires the listeners, so it must run before createContentPanel, which
 * lays them out as an alarm-kind row, a contract row, three switchable cards and a trigger/email
 * row. populate fills the form from an existing alarm and locks its kind and contract. createAlarm
 * reads the selected kind back, rejects a missing contract or unreadable price, and returns a
 * PriceAlarm, VolumeAlarm or TradeSizeAlarm, or null. Focus and action events on the contract
 * field queue a contract validation task on the Swing event thread.
 */
package CVS.alarm;

import CVS.quotes.PriceConverter;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.LongEditor;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.alarms.PriceAlarm;
import CVS.alarms.EmailScope;
import CVS.alarms.EmailNotifier;
import CVS.alarms.EmailNotification;
import CVS.alarms.TradeSizeAlarm;
import CVS.alarms.ComparisonType;
import CVS.alarms.VolumeAlarm;
import CVS.alarms.VolumeComparison;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.PriceEditor;
import CVS.cache.InstrumentRights;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Listens to focus on the inner components of the contract and price editors, because focus events
 * come from those inner parts rather than from the editors themselves.
 */
public class AlarmEditorPanel extends AbstractAlarmPanel implements FocusListener {
  private ModeSelectionListener alarmListener;
  private MonitorCheckListener monitorListener;
  /**
   * Holds three cards in a fixed order: price first, volume second, trade size third.
   * createContentPanel fills them in that order, and populate shows the card that matches the
   * alarm's type.
   */
  SwitchablePanel alarmTabs;
  private TimeDialogAction emailListener;
  RadioButton priceAlarm;
  RadioButton volumeAlarm;
  RadioButton tradeSizeAlarm;
  private ContractField contractField;
  private JLabel contractLabel;
  PriceEditor priceField;
  LongEditor volumeField;
  LongEditor tradeSizeField;
  JLabel triggerPriceLabel;
  AutoSizeLabel volumeTriggerLabel;
  JLabel lastTradeLabel;
  JComboBox priceOperatorCombo;
  JComboBox volumeOperatorCombo;
  JComboBox tradeSizeOperatorCombo;
  /**
   * Tracks priceField under the name "Price". isInputValid calls commitChanges on it before it
   * builds any alarm.
   */
  private PriceAdjustmentTracker priceFormat;
  private ComponentButton emailSelection;
  private JLabel triggerLabel;
  private JComboBox triggerCombo;
  private LabelValue onceOption;
  private LabelValue repeatedlyOption;
  /**
   * The position of each entry matters: populate and createAlarm address operators by index. Index
   * 0 is ">=", 1 is ">", 2 is "=", 3 is "<" and 4 is "<=". The volume and trade size arrays hold
   * only the first three.
   */
  private LocalizedKey[] priceOperators;
  private LocalizedKey[] volumeOperators;
  private LocalizedKey[] tradeSizeOperators;
  /**
   * Snapshots of the editors' inner components, compared by identity with focus event sources. The
   * focus handlers read them again on every event.
   */
  private Component[] contractComponents;
  private Component[] priceComponents;
  /**
   * Makes the missing-contract warning appear at most once for the life of this panel.
   */
  private boolean warningShown = false;
  CVSCheckBox monitorForEach;
  JLabel minutesLabel;
  IntegerEditor minutesEditor;
  /**
   * Taken from the loaded alarm's isVisible and written back with setVisible on every alarm that
   * createAlarm builds. It stays true when no alarm is given.
   */
  boolean defaultEnabled = true;

  /**
   * Assigns after super returns, which is after the field's true initializer has run. The loaded
   * alarm's visibility therefore wins over the default.
   */
  public AlarmEditorPanel(Component parent, EmailNotification alarm) {
    super(parent, alarm);
    if (alarm != null){
      defaultEnabled = alarm.isVisible();
    }
  }

  @Override
  protected void initMessageField() {
    // Lets the base class set up its message field first. This panel's widgets reuse the panel
    // font read just below.
    super.initMessageField();
    Font font = getFont();
    // The keys stay in this order because the positions are used as operator codes in populate and
    // createAlarm.
    priceOperators =
        (new LocalizedKey[] {new LocalizedKey(this, "greater than or equal to"), new LocalizedKey(this, "greater than"),
                new LocalizedKey(this, "equal to"), new LocalizedKey(this, "less than"),
                new LocalizedKey(this, "less than or equal to")});
    volumeOperators =
        (new LocalizedKey[] {new LocalizedKey(this, "greater than or equal to"), new LocalizedKey(this, "greater than"),
                new LocalizedKey(this, "equal to")});
    tradeSizeOperators =
        (new LocalizedKey[] {new LocalizedKey(this, "greater than or equal to"), new LocalizedKey(this, "greater than"),
                new LocalizedKey(this, "equal to")});
    emailSelection = new ComponentButton("Email selection");
    emailSelection.setText(Messages.getMessage("General", "Email selection"));
    emailListener = new TimeDialogAction(this);
    emailSelection.addFireListener(emailListener);
    // Enables the email button only when the global email mode is SELECTED.
    updateEmailState();
    contractField = new ContractField("Contract field");
    contractField.setFilter(new InstrumentRights());
    // Takes the inner components now so that each one can get this panel as its focus listener
    // further down.
    contractComponents = contractField.getComponents();
    contractLabel = new JLabel(Messages.getMessage("OrderEntry", "Contract"));
    priceOperatorCombo = new JComboBox();
    priceField = new PriceEditor("Price field", '2', 0.0D);
    priceComponents = priceField.getComponents();
    triggerPriceLabel = new JLabel(Messages.getMessage("General", "Trigger when last trade is"));
    priceAlarm = new RadioButton("Price Alarm", Messages.getMessage("General", "price_alarm"));
    tradeSizeAlarm = new RadioButton("Trade Size Alarm", Messages.getMessage("General", "id_trade_size_alarm"));
    priceFormat = new PriceAdjustmentTracker();
    monitorListener = new MonitorCheckListener(this);
    volumeOperatorCombo = new JComboBox();
    tradeSizeOperatorCombo = new JComboBox();
    volumeField = new LongEditor("Volume field", 0L, 0L, Long.MAX_VALUE);
    tradeSizeField = new LongEditor("Volume field", 0L, 0L, Long.MAX_VALUE);
    volumeTriggerLabel = new AutoSizeLabel(Messages.getMessage("General", "id_trigger_when_volume_is"));
    monitorForEach = new CVSCheckBox("monitor_for_each", Messages.getMessage("General", "id_monitor_for_each"));
    monitorForEach.addCheckListener(monitorListener);
    minutesLabel = new JLabel(Messages.getMessage("Charts", "minutes"));
    // The minutes label and editor start enabled only if the per-minute checkbox is already
    // ticked. populate sets them again from a loaded volume alarm.
    minutesLabel.setEnabled(monitorForEach.isSelected());
    minutesLabel.setFont(font);
    minutesEditor = new IntegerEditor("minutes_editor", 0, 1, Integer.MAX_VALUE);
    minutesEditor.setFont(font);
    minutesEditor.setEnabled(monitorForEach.isSelected());
    lastTradeLabel = new JLabel(Messages.getMessage("General", "id_trigger_when_last_trade_is"));
    volumeAlarm = new RadioButton("Volume Alarm", Messages.getMessage("General", "volume_alarm"));
    alarmTabs = new SwitchablePanel(this);
    triggerLabel = new JLabel("Trigger");
    triggerLabel.setFont(font);
    triggerCombo = new JComboBox();
    triggerCombo.setFont(font);
    onceOption = new LabelValue(this, "Once", "Once");
    triggerCombo.addItem(onceOption);
    repeatedlyOption = new LabelValue(this, "Repeatedly", "Repeatedly");
    triggerCombo.addItem(repeatedlyOption);
    // "Repeatedly" is preselected for a new alarm. createAlarm marks an alarm active only when
    // "Once" is chosen.
    triggerCombo.setSelectedItem(repeatedlyOption);
    // Registers the price editor so that commitChanges in isInputValid covers the typed price.
    priceFormat.register(priceField, "Price");
    // actionPerformed reacts only to the command "Contract field", which is the same string
    // focusLost passes when the contract text is left non-empty.
    contractField.addActionListener(this);
    // Each inner part of the contract editor gets the listener, because focusLost matches the
    // event source against these parts.
    for (int i = 0; i < contractComponents.length; i++) {
      contractComponents[i].addFocusListener(this);
    }
    priceField.addFocusListener(this);
    for (int j = 0; j < priceComponents.length; j++) {
      priceComponents[j].addFocusListener(this);
    }
    volumeField.addFocusListener(this);
    tradeSizeField.addFocusListener(this);
    // Puts the three alarm-kind buttons into one group. All three share one ModeSelectionListener.
    RadioGroup group = new RadioGroup();
    group.add(priceAlarm);
    group.add(tradeSizeAlarm);
    group.add(volumeAlarm);
    alarmListener = new ModeSelectionListener(this);
    priceAlarm.addActionListener(alarmListener);
    volumeAlarm.addActionListener(alarmListener);
    tradeSizeAlarm.addActionListener(alarmListener);
  }

  @Override
  protected void loadAlarm(EmailNotification alarm) {
    super.loadAlarm(alarm);
    populate(alarm);
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    super.dispose();
    // Detaches the listeners that initMessageField attached and nulls the listener fields, then
    // disposes the widgets and the contract field.
    contractField.removeActionListener(this);
    priceField.removeFocusListener(this);
    volumeField.removeFocusListener(this);
    tradeSizeField.removeFocusListener(this);
    priceAlarm.removeActionListener(alarmListener);
    tradeSizeAlarm.removeActionListener(alarmListener);
    volumeAlarm.removeActionListener(alarmListener);
    alarmListener = null;
    emailSelection.removeFireListener(emailListener);
    emailListener = null;
    monitorForEach.removeCheckListener(monitorListener);
    monitorListener = null;
    priceFormat.unregister(priceField);
    contractComponents = null;
    contractField.destroy();
    priceComponents = null;
    priceField.dispose();
    priceAlarm.dispose();
    tradeSizeAlarm.dispose();
    priceFormat.release();
    priceFormat.release();
    volumeField.dispose();
    volumeAlarm.dispose();
    alarmTabs.destroy();
    emailSelection.dispose();
  }

  @Override
  public void actionPerformed(String command) {
    // Any other command is ignored. The contract command queues validation through
    // validateContract.
    if (command.equals("Contract field")) {
      validateContract(false, true);
      return;
    }
  }

  @Override
  protected ComponentPanel createContentPanel() {
    Font font = getFont();
    FontMetrics fontmetrics = getFontMetrics();
    // Every size is derived from the font. For a font height of 16, rowHeight is 22 and cardHeight
    // is 22*2+10 = 54. fieldWidth is eight W widths but never below 100: a W of 11 gives 88, which
    // becomes 100, while a W of 14 gives 112.
    int rowHeight = fontmetrics.getHeight() + 6;
    int cardHeight = rowHeight * 2 + 10;
    int fieldWidth = Math.max(100, fontmetrics.stringWidth("W") * 8);
    Dimension dimension = new Dimension(fieldWidth, rowHeight);
    ComponentPanel messageWrapper = new ComponentPanel();
    ComponentPanel messageRow = createMessageRow();
    messageRow.setHeight2(rowHeight);
    messageWrapper.setLayout(new BoxLayout(messageWrapper, BoxLayout.X_AXIS));
    messageWrapper.add(Box.createHorizontalStrut(15));
    messageWrapper.add(messageRow);
    messageWrapper.add(Box.createHorizontalStrut(15));
    JPanel jpanel = new JPanel();
    // The contract editor always gets a fixed width of 265 pixels, whatever the font.
    Dimension dimension1 = new Dimension(265, rowHeight);
    contractField.setFixedSize(dimension1);
    jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.X_AXIS));
    jpanel.add(Box.createHorizontalStrut(5));
    contractLabel.setFont(font);
    jpanel.add(contractLabel);
    jpanel.add(Box.createHorizontalGlue());
    jpanel.add(contractField);
    jpanel.add(Box.createHorizontalStrut(13));
    // The widest text among all three operator sets sets one shared width.
    priceOperatorCombo.setModel(new DefaultComboBoxModel(priceOperators));
    // All operator combos share the width of the widest operator text.
    int comboWidth = 0;
    for (int index = 0; index < priceOperators.length; index++) {
      comboWidth = Math.max(comboWidth, fontmetrics.stringWidth(priceOperators[index].toString()));
    }
    for (int index = 0; index < volumeOperators.length; index++) {
      comboWidth = Math.max(comboWidth, fontmetrics.stringWidth(volumeOperators[index].toString()));
    }
    for (int index = 0; index < tradeSizeOperators.length; index++) {
      comboWidth = Math.max(comboWidth, fontmetrics.stringWidth(tradeSizeOperators[index].toString()));
    }
    // Adds 30 pixels to the widest operator text, so 150 becomes 180. Preferred, minimum and
    // maximum size are all set to this value so the box layouts never stretch or shrink the
    // combos.
    comboWidth += 30;
    Dimension dimension2 = new Dimension(comboWidth, rowHeight);
    priceOperatorCombo.setPreferredSize(dimension2);
    priceOperatorCombo.setMinimumSize(dimension2);
    priceOperatorCombo.setMaximumSize(dimension2);
    priceOperatorCombo.setFont(font);
    priceField.setFixedSize(dimension.width, dimension.height);
    priceField.setFont(font);
    triggerPriceLabel.setFont(font);
    volumeOperatorCombo.setModel(new DefaultComboBoxModel(volumeOperators));
    volumeOperatorCombo.setPreferredSize(dimension2);
    volumeOperatorCombo.setMinimumSize(dimension2);
    volumeOperatorCombo.setMaximumSize(dimension2);
    volumeOperatorCombo.setFont(font);
    volumeField.setFixedSize(dimension.width, dimension.height);
    volumeField.setFont(font);
    volumeTriggerLabel.setFont(font);
    minutesLabel.setFont(font);
    monitorForEach.setFont(font);
    // The label is fixed at its text width plus 20. With a text width of 130 it is 150 wide.
    volumeTriggerLabel.setFixedSize(fontmetrics.stringWidth(volumeTriggerLabel.getText()) + 20, rowHeight);
    tradeSizeOperatorCombo.setModel(new DefaultComboBoxModel(tradeSizeOperators));
    tradeSizeOperatorCombo.setPreferredSize(dimension2);
    tradeSizeOperatorCombo.setMinimumSize(dimension2);
    tradeSizeOperatorCombo.setMaximumSize(dimension2);
    tradeSizeOperatorCombo.setFont(font);
    tradeSizeField.setFixedSize(dimension.width, dimension.height);
    tradeSizeField.setFont(font);
    lastTradeLabel.setFont(font);
    // Price card: the trigger label on the left, then glue that pushes the operator combo and the
    // price field to the right. The row is 10 pixels taller than a standard row.
    ComponentPanel priceCard = alarmTabs.getFirstCard();
    ComponentPanel priceRow = new ComponentPanel();
    priceCard.setLayout(new BoxLayout(priceCard, BoxLayout.Y_AXIS));
    priceRow.setLayout(new BoxLayout(priceRow, BoxLayout.X_AXIS));
    priceRow.add(Box.createHorizontalStrut(5));
    priceRow.add(triggerPriceLabel);
    priceRow.add(Box.createHorizontalStrut(5));
    priceRow.add(Box.createHorizontalGlue());
    priceRow.add(priceOperatorCombo);
    priceRow.add(Box.createHorizontalStrut(5));
    priceRow.add(priceField);
    priceRow.add(Box.createHorizontalStrut(13));
    priceRow.setHeight2(rowHeight + 10);
    ComponentPanel priceBox = new ComponentPanel();
    priceBox.setLayout(new BoxLayout(priceBox, BoxLayout.Y_AXIS));
    priceBox.add(Box.createVerticalStrut(5));
    priceBox.add(priceRow);
    priceBox.add(Box.createVerticalGlue());
    priceBox.setHeight2(cardHeight);
    priceCard.add(priceBox);
    // Volume card: a two-row grid on the left holds the trigger label and the per-minute checkbox.
    // The column on the right holds the operator and volume row above the minutes row.
    ComponentPanel volumeCard = alarmTabs.getSecondCard();
    volumeCard.setLayout(new BorderLayout());
    ComponentPanel volumeRow = new ComponentPanel();
    ComponentPanel volumeLabels = new ComponentPanel();
    volumeLabels.setLayout(new GridLayout(2, 1, 0, 5));
    volumeLabels.add(volumeTriggerLabel);
    volumeLabels.add(monitorForEach);
    volumeRow.setLayout(new BoxLayout(volumeRow, BoxLayout.X_AXIS));
    volumeRow.add(Box.createHorizontalStrut(5));
    volumeRow.add(volumeOperatorCombo);
    volumeRow.add(Box.createHorizontalStrut(5));
    volumeRow.add(volumeField);
    volumeRow.add(Box.createHorizontalStrut(5));
    // The checkbox is at least the trigger label's preferred width plus 15. If its text is 120
    // wide and the label prefers 150, the checkbox gets 165. This lines it up with the label above
    // in the grid.
    int monitorWidth = fontmetrics.stringWidth(Messages.getMessage("General", "id_monitor_for_each"));
    if (monitorWidth < volumeTriggerLabel.getPreferredWidth() + 15) {
      monitorWidth = volumeTriggerLabel.getPreferredWidth() + 15;
    }
    minutesEditor.setFixedSize(dimension.width, dimension.height);
    monitorForEach.setFixedSize(monitorWidth, rowHeight);
    ComponentPanel minutesRow = new ComponentPanel();
    minutesRow.setLayout(new BoxLayout(minutesRow, BoxLayout.X_AXIS));
    minutesRow.add(Box.createHorizontalStrut(5));
    minutesRow.add(minutesEditor);
    minutesRow.add(Box.createHorizontalStrut(5));
    minutesRow.add(minutesLabel);
    minutesRow.add(Box.createHorizontalGlue());
    ComponentPanel volumeFields = new ComponentPanel();
    volumeFields.setLayout(new BoxLayout(volumeFields, BoxLayout.Y_AXIS));
    volumeFields.add(Box.createVerticalStrut(3));
    volumeFields.add(volumeRow);
    volumeFields.add(Box.createVerticalStrut(3));
    volumeFields.add(minutesRow);
    volumeFields.add(Box.createVerticalStrut(3));
    ComponentPanel volumeBox = new ComponentPanel();
    volumeBox.setLayout(new BoxLayout(volumeBox, BoxLayout.X_AXIS));
    volumeBox.add(Box.createHorizontalStrut(5));
    volumeBox.add(volumeLabels);
    volumeBox.add(volumeFields);
    volumeBox.add(Box.createHorizontalStrut(5));
    volumeBox.setHeight2(cardHeight);
    volumeCard.add(volumeBox);
    // Trade size card: the label, the operator combo and the size field on a single row, the same
    // height as the price row.
    ComponentPanel tradeSizeCard = alarmTabs.getThirdCard();
    tradeSizeCard.setLayout(new BorderLayout());
    ComponentPanel tradeSizeRow = new ComponentPanel();
    tradeSizeRow.setLayout(new BoxLayout(tradeSizeRow, BoxLayout.X_AXIS));
    tradeSizeRow.add(Box.createHorizontalStrut(5));
    tradeSizeRow.add(lastTradeLabel);
    tradeSizeRow.add(Box.createHorizontalStrut(3));
    tradeSizeRow.add(tradeSizeOperatorCombo);
    tradeSizeRow.add(Box.createHorizontalStrut(5));
    tradeSizeRow.add(tradeSizeField);
    tradeSizeRow.add(Box.createHorizontalStrut(13));
    tradeSizeRow.add(Box.createVerticalGlue());
    tradeSizeRow.setHeight2(rowHeight + 10);
    ComponentPanel tradeSizeBox = new ComponentPanel();
    tradeSizeBox.setLayout(new BoxLayout(tradeSizeBox, BoxLayout.Y_AXIS));
    tradeSizeBox.add(Box.createVerticalStrut(5));
    tradeSizeBox.add(tradeSizeRow);
    tradeSizeBox.add(Box.createHorizontalStrut(10));
    tradeSizeCard.add(tradeSizeBox);
    tradeSizeCard.setHeight2(cardHeight);
    priceAlarm.setFont(font);
    if (!priceAlarm.isSelected() || !tradeSizeAlarm.isSelected() || !volumeAlarm.isSelected()) {
      priceAlarm.setSelected(true);
    }
    volumeAlarm.setFont(font);
    tradeSizeAlarm.setFont(font);
    ComponentPanel alarmTypeRow = new ComponentPanel();
    alarmTypeRow.setLayout(new GridLayout(1, 3));
    alarmTypeRow.add(priceAlarm);
    alarmTypeRow.add(volumeAlarm);
    alarmTypeRow.add(tradeSizeAlarm);
    // Sized for about six W characters plus 40. A W of 11 gives 106 pixels for the Once/Repeatedly
    // combo.
    int triggerWidth = fontmetrics.charWidth('W') * 6 + 40;
    Dimension dimension3 = new Dimension(triggerWidth, rowHeight);
    triggerCombo.setPreferredSize(dimension3);
    triggerCombo.setMinimumSize(dimension3);
    triggerCombo.setMaximumSize(dimension3);
    ComponentPanel triggerRow = new ComponentPanel();
    triggerRow.setLayout(new BoxLayout(triggerRow, BoxLayout.X_AXIS));
    triggerRow.add(triggerLabel);
    triggerRow.add(Box.createHorizontalStrut(5));
    triggerRow.add(triggerCombo);
    // Glue pushes the email button to the right edge, away from the trigger controls.
    ComponentPanel bottomRow = new ComponentPanel();
    bottomRow.setLayout(new BoxLayout(bottomRow, BoxLayout.X_AXIS));
    bottomRow.add(Box.createHorizontalStrut(5));
    bottomRow.add(triggerRow);
    bottomRow.add(Box.createHorizontalGlue());
    bottomRow.add(emailSelection);
    bottomRow.add(Box.createHorizontalStrut(5));
    // Stacks the kind buttons, the contract row, the cards and the trigger row inside an untitled
    // border. The whole stack is six rows high, 132 pixels for a row of 22.
    ComponentPanel alarmBox = new ComponentPanel();
    alarmBox.setLayout(new BoxLayout(alarmBox, BoxLayout.Y_AXIS));
    TitledBorder titledborder = BorderFactory.createTitledBorder("");
    titledborder.setTitleFont(font);
    alarmBox.setBorder(titledborder);
    alarmBox.add(alarmTypeRow);
    alarmBox.add(jpanel);
    alarmBox.add(alarmTabs);
    alarmBox.add(bottomRow);
    alarmBox.setHeight2(rowHeight * 6);
    ComponentPanel content = new ComponentPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    content.add(messageWrapper);
    content.add(Box.createVerticalGlue());
    content.add(Box.createVerticalStrut(5));
    content.add(alarmBox);
    content.add(Box.createVerticalGlue());
    content.add(Box.createVerticalStrut(5));
    // Checks the global email mode again while the panel is being built.
    updateEmailState();
    return content;
  }

  public void populate(EmailNotification alarm) {
    // With no alarm the form keeps the defaults for a new alarm: price kind, "Repeatedly" and an
    // empty contract.
    if (alarm == null) {
      return;
    }
    setMessage(alarm.getBody());
    // Each branch ticks its own kind and shows its card. It disables the other two kinds and locks
    // the contract field, so an alarm that is edited keeps its kind and contract.
    if (alarm instanceof PriceAlarm) {
      priceAlarm.setSelected(true);
      alarmTabs.showFirst();
      volumeAlarm.setEnabled(false);
      tradeSizeAlarm.setEnabled(false);
      // The contract is looked up from the alarm's recipient. If the lookup fails, the field keeps
      // whatever it held before and is still locked.
      Contract contract = ContractField.findContract(alarm.getRecipient());
      if (contract != null) {
        contractField.setContract(contract);
      }
      contractField.setEnabled(false);
      if (contract != null) {
        // Sets the price format from the contract's format character and tick size before the
        // stored price text goes in. This is skipped when there is no contract.
        priceField.setPrice(PriceConverter.getPriceFormatChar(contract), contract.getTickSize());
      }
      priceField.setText(alarm.getSender());
      // Mirrors createAlarm: an active alarm maps to "Once" and an inactive one to "Repeatedly".
      if (alarm.isActive()) {
        triggerCombo.setSelectedItem(onceOption);
      } else {
        triggerCombo.setSelectedItem(repeatedlyOption);
      }
      String condition = alarm.getLabel();
      // The conditions are matched exactly, including the padding to eight characters ("Last >  "
      // against "Last >= "). A label that matches none of them leaves the combo as it was.
      if (condition.equals("Last >  ")) {
        priceOperatorCombo.getModel().setSelectedItem(priceOperators[1]);
      } else if (condition.equals("Last >= ")) {
        priceOperatorCombo.getModel().setSelectedItem(priceOperators[0]);
      } else if (condition.equals("Last =  ")) {
        priceOperatorCombo.getModel().setSelectedItem(priceOperators[2]);
      } else if (condition.equals("Last <  ")) {
        priceOperatorCombo.getModel().setSelectedItem(priceOperators[3]);
      } else if (condition.equals("Last <= ")) {
        priceOperatorCombo.getModel().setSelectedItem(priceOperators[4]);
      }
    } else if (alarm instanceof TradeSizeAlarm) {
      TradeSizeAlarm tradeSize = (TradeSizeAlarm) alarm;
      tradeSizeAlarm.setSelected(true);
      alarmTabs.showThird();
      priceAlarm.setEnabled(false);
      volumeAlarm.setEnabled(false);
      Contract contract = ContractField.findContract(alarm.getRecipient());
      if (contract != null) {
        contractField.setContract(contract);
      }
      contractField.setEnabled(false);
      tradeSizeField.setValue(tradeSize.getValue());
      if (alarm.isActive()) {
        triggerCombo.setSelectedItem(onceOption);
      } else {
        triggerCombo.setSelectedItem(repeatedlyOption);
      }
      ComparisonType comparison = tradeSize.getComparison();
      // Comparison types map onto combo positions 1, 0 and 2. Any other value leaves the combo as
      // it was.
      if (comparison == ComparisonType.BIGGER) {
        tradeSizeOperatorCombo.getModel().setSelectedItem(tradeSizeOperators[1]);
      } else if (comparison == ComparisonType.BIGGER_EQUAL) {
        tradeSizeOperatorCombo.getModel().setSelectedItem(tradeSizeOperators[0]);
      } else if (comparison == ComparisonType.EQUAL) {
        tradeSizeOperatorCombo.getModel().setSelectedItem(tradeSizeOperators[2]);
      }
    } else if (alarm instanceof VolumeAlarm) {
      VolumeAlarm volume = (VolumeAlarm) alarm;
      volumeAlarm.setSelected(true);
      alarmTabs.showSecond();
      priceAlarm.setEnabled(false);
      tradeSizeAlarm.setEnabled(false);
      Contract contract = ContractField.findContract(alarm.getRecipient());
      if (contract != null) {
        contractField.setContract(contract);
      }
      contractField.setEnabled(false);
      volumeField.setValue(volume.getVolume());
      if (alarm.isActive()) {
        triggerCombo.setSelectedItem(onceOption);
      } else {
        triggerCombo.setSelectedItem(repeatedlyOption);
      }
      VolumeComparison comparison = volume.getComparison();
      if (comparison == VolumeComparison.BIGGER) {
        volumeOperatorCombo.getModel().setSelectedItem(volumeOperators[1]);
      } else if (comparison == VolumeComparison.BIGGER_EQUAL) {
        volumeOperatorCombo.getModel().setSelectedItem(volumeOperators[0]);
      } else if (comparison == VolumeComparison.EQUAL) {
        volumeOperatorCombo.getModel().setSelectedItem(volumeOperators[2]);
      }
      // The checkbox, the minutes editor and its label are set together, so the minutes controls
      // are enabled only when per-minute monitoring is stored.
      monitorForEach.setSelected(((VolumeAlarm) alarm).isMinutely());
      minutesEditor.setEnabled(monitorForEach.isSelected());
      minutesLabel.setEnabled(minutesEditor.isEnabled());
      minutesEditor.setValue(((VolumeAlarm) alarm).getMinutesInterval());
    }
    updateEmailState();
  }

  @Override
  public EmailNotification createAlarm(boolean flag) {
    String message = getMessage();
    // The message text is capped at 500 characters.
    if (message != null) {
      // Caps the message at 500 characters plus an ellipsis, so a 620-character text becomes 503
      // characters. A null message is passed on as it is.
      message = message.length() <= 500 ? message : message.substring(0, 500) + "...";
    }
    // Only the selected kind is built. Each branch checks the contract first, and every failure
    // shows a popup, moves focus and returns null.
    if (priceAlarm.isSelected()) {
      Contract contract = contractField.getContract();
      // A contract the factory can resolve is replaced by its normalized form. Otherwise the
      // contract is used as the field returned it.
      if (ContractFactory.getInstance().canResolve(contract)) {
        contract = ContractFactory.getInstance().normalize(contract);
      }
      if (contract == null) {
        (new MessageWindow(Messages.getMessage("General",
            "The contract is not valid. Please enter a valid contract or press Cancel."), false, MessageWindow.errorLevel))
            .showPopupTitled(getComponent(), Messages.getMessage("General", "Error"), true);
        contractField.requestFocus();
        return null;
      }
      // The mapping goes by key string and falls back to "Last =  ". These strings must match the
      // ones populate compares against, trailing spaces included.
      String condition = "Last =  ";
      String operatorKey = ((LocalizedKey) priceOperatorCombo.getSelectedItem()).getKey();
      if (operatorKey.equals("less than or equal to")) {
        condition = "Last <= ";
      } else if (operatorKey.equals("greater than or equal to")) {
        condition = "Last >= ";
      } else if (operatorKey.equals("less than")) {
        condition = "Last <  ";
      } else if (operatorKey.equals("greater than")) {
        condition = "Last >  ";
      } else if (operatorKey.equals("equal to")) {
        condition = "Last =  ";
      }
      // A NaN price rejects the alarm. The error text gets a "\n" value for its lineSeparator
      // placeholder before it is shown.
      if (Double.isNaN(priceField.getValue())) {
        HashMap hashmap = new HashMap(1);
        hashmap.put("lineSeparator", "\n");
        String errorText = Messages.getMessage("General", "invalid_alarm_value", hashmap);
        (new MessageWindow(errorText, false, MessageWindow.errorLevel)).showPopupTitled(getComponent(),
            Messages.getMessage("General", "Error"), true);
        priceField.requestFocus();
        return null;
      }
      // The price goes in as the editor's text, not as the parsed double.
      PriceAlarm alarm = new PriceAlarm(contract.toString(), priceField.getText(), condition, null, message, false, flag);
      alarm.setAttachments(getAlarms());
      alarm.setVisible(defaultEnabled);
      // Only "Once" makes the alarm active. populate reads that flag back to choose the combo
      // item.
      alarm.setActive(((LabelValue) triggerCombo.getSelectedItem()).getKey().equals("Once"));
      return alarm;
    }
    if (volumeAlarm.isSelected()) {
      Contract contract = contractField.getContract();
      if (ContractFactory.getInstance().canResolve(contract)) {
        contract = ContractFactory.getInstance().normalize(contract);
      }
      if (contract == null) {
        (new MessageWindow(Messages.getMessage("General",
            "The contract is not valid. Please enter a valid contract or press Cancel."), false, MessageWindow.errorLevel))
            .showPopupTitled(getComponent(), Messages.getMessage("General", "Error"), true);
        contractField.requestFocus();
        return null;
      }
      // Matches the selected item by identity against the array entries. If nothing matches,
      // comparison stays null.
      VolumeComparison comparison = null;
      LocalizedKey keyword = (LocalizedKey) volumeOperatorCombo.getSelectedItem();
      if (keyword == volumeOperators[0]) {
        comparison = VolumeComparison.BIGGER_EQUAL;
      } else if (keyword == volumeOperators[1]) {
        comparison = VolumeComparison.BIGGER;
      } else if (keyword == volumeOperators[2]) {
        comparison = VolumeComparison.EQUAL;
      }
      long volume = volumeField.getValue();
      VolumeAlarm alarm = new VolumeAlarm(contract, comparison, volume, message, false, flag);
      // The minutes interval is written only when the checkbox is ticked. Otherwise the alarm
      // keeps whatever the constructor set.
      if (monitorForEach.isSelected()) {
        alarm.setMinutely(true);
        alarm.setMinutesInterval(minutesEditor.getValue());
      }
      alarm.setAttachments(getAlarms());
      alarm.setVisible(defaultEnabled);
      alarm.setActive(((LabelValue) triggerCombo.getSelectedItem()).getKey().equals("Once"));
      return alarm;
    }
    if (tradeSizeAlarm.isSelected()) {
      Contract contract = contractField.getContract();
      if (ContractFactory.getInstance().canResolve(contract)) {
        contract = ContractFactory.getInstance().normalize(contract);
      }
      if (contract == null) {
        (new MessageWindow(Messages.getMessage("General",
            "The contract is not valid. Please enter a valid contract or press Cancel."), false, MessageWindow.errorLevel))
            .showPopupTitled(getComponent(), Messages.getMessage("General", "Error"), true);
        contractField.requestFocus();
        return null;
      }
      ComparisonType comparison = null;
      LocalizedKey keyword1 = (LocalizedKey) tradeSizeOperatorCombo.getSelectedItem();
      if (keyword1 == tradeSizeOperators[0]) {
        comparison = ComparisonType.BIGGER_EQUAL;
      } else if (keyword1 == tradeSizeOperators[1]) {
        comparison = ComparisonType.BIGGER;
      } else if (keyword1 == tradeSizeOperators[2]) {
        comparison = ComparisonType.EQUAL;
      }
      long size = tradeSizeField.getValue();
      TradeSizeAlarm alarm = new TradeSizeAlarm(contract, comparison, size, message, false, flag);
      alarm.setAttachments(getAlarms());
      alarm.setVisible(defaultEnabled);
      alarm.setActive(((LabelValue) triggerCombo.getSelectedItem()).getKey().equals("Once"));
      return alarm;
    } else {
      return null;
    }
  }

  @Override
  protected boolean isInputValid() {
    // The && stops early: if the price cannot be committed, no alarm is built. Otherwise an alarm
    // is built with false and thrown away, so any error popup from createAlarm also appears during
    // validation.
    return priceFormat.commitChanges() && createAlarm(false) != null;
  }

  @Override
  public void applyChanges(Contract contract) {
    // Loads the given contract and queues the same validation as a contract field action. It does
    // nothing when the field is null.
    if (contractField != null) {
      contractField.setContract(contract);
      validateContract(false, true);
    }
  }

  /**
   * Passes the current contract, a space character and the default plain font to runContractTask.
   */
  public void validateContract(boolean flag, boolean taskRequired) {
    char c = ' ';
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    runContractTask(contractField.getContract(), c, taskRequired, font);
  }

  private void runContractTask(Contract contract, char c, boolean taskRequired, Font font) {
    // Wraps the contract and settings in a QuoteCell queued on the event thread. The contract is
    // captured now, so later edits do not change this run.
    SwingUtils.invokeLater(new QuoteCell(this, contract, taskRequired, c, font));
  }

  @Override
  public void focusGained(FocusEvent focusevent) {
    try {
      // Reads the price editor's inner components again on each event instead of using the
      // snapshot from initMessageField.
      priceComponents = priceField.getComponents();
      for (int i = 0; i < priceComponents.length; i++) {
        if (focusevent.getSource() == priceComponents[i]) {
          // Focus entering the price editor with no contract moves focus back to the contract
          // field and warns once. Later entries only return. The loop ends at the first matching
          // component either way.
          if (contractField.getContract() == null) {
            if (!warningShown) {
              warningShown = true;
              contractField.requestFocus();
              (new MessageWindow(
                  Messages.getMessage("General", "A valid contract needed in order to use a specific price format")
                      + " .")).showPopupTitled(this, Messages.getMessage("General", "Warning"), true);
              contractField.requestFocus();
            }
            break;
          }
          break;
        }
      }

    } catch (Throwable throwable) {
      // Any error is reported and swallowed so that focus handling carries on.
      ErrorReporter.report(throwable, getClass());
    }
  }

  @Override
  public void focusLost(FocusEvent focusevent) {
    try {
      contractComponents = contractField.getComponents();
      for (int i = 0; i < contractComponents.length; i++) {
        // Leaving an inner contract component with non-empty text runs the same validation as a
        // contract field action. Empty text is skipped.
        if (focusevent.getSource() == contractComponents[i] && !"".equals(contractField.getText())) {
          actionPerformed("Contract field");
          break;
        }
      }
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, getClass());
    }
    return;
  }

  private void updateEmailState() {
    // The button is usable only in SELECTED scope. In any other mode a tooltip points to the
    // global setting, and the tooltip is cleared again once the button is enabled.
    boolean enabled = EmailNotifier.getInstance().getSelectionMode() == EmailScope.SELECTED;
    emailSelection.setEnabled(enabled);
    if (!enabled) {
      emailSelection.setToolTipText("Email selection is managed globally. Change the mode in Alarms -> Emails");
    } else {
      emailSelection.setToolTipText(null);
    }
  }

}
