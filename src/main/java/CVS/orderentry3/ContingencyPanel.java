package CVS.orderentry3;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.accounts.combo.EnumKey;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.SelectionMode;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * The contingency section of the order entry form. setOrder builds the rows for the current type,
 * validateInput checks the entries, and fillOrder writes the choice back into the order model.
 */
public class ContingencyPanel extends ComponentPanel {
  private CVSCheckBox enableCheckBox;
  private TextComboBox typeCombo;
  private JLabel triggerLabel; // Incremental or trigger quantity
  private IntegerEditor quantityField;
  private TitledBorder titledBorder;
  private ComponentPanel topPanel; // Enable, type
  private ComponentPanel bottomPanel; // Fields
  private AutoSizeLabel errorLabel; // used to display contingency type error

  AccountDescription currentOrder;
  /**
   * Once this is set, later setOrder calls no longer treat the order as new.
   */
  CVSOrder currentOrderRecord; // Contains the contingent order if editing
  MultiLegOrder orderModel;
  /**
   * Holds the disAccountKey value of the last setOrder call and is passed back by
   * setSelectedAndRefresh.
   */
  boolean editing;

  private DateEditor dateField; // Time Based contingency
  private TimeEditor timeField;
  private TimeEditor timeFieldSeconds;
  private JLabel timedLabel; // title label for an existing contingency

  private JLabel activationLabel;
  private JLabel sideLabel;
  private JLabel chaseActivationLabel;
  private JLabel chaseStepLabel;
  private IntegerEditor chaseActivationField; // Used for trailing peg
  private IntegerEditor chaseStepField; // Used for trailing peg

  private ComponentPanel icebergRowPanel; // used for iceberg only
  private ComponentPanel delayRowPanel; // used for iceberg only
  private ComponentPanel quantityPanel; // used for iceberg only
  private ComponentPanel delayPanel; // used for iceberg only
  private ComponentPanel icebergPanel; // used for iceberg only

  private ComponentPanel randomQuantityPanel; // used for iceberg only
  private ComponentPanel randomDelayPanel; // used for iceberg only
  private JLabel quantityFromLabel;
  private JLabel quantityToLabel;
  private JLabel delayFromLabel;
  private JLabel delayToLabel;
  private CVSCheckBox delayCheckBox;
  // The type combos for the iceberg quantity and the delay
  private TextComboBox quantityTypeCombo;
  private TextComboBox delayTypeCombo;
  // The controls for the random quantity and the delay
  IntegerEditor quantityFromField;
  IntegerEditor quantityToField;
  IntegerEditor delayFromField;
  IntegerEditor delayToField;
  private IntegerEditor delayField;
  private SequenceField incrementSequenceField;
  private SequenceField delaySequenceField;
  // Cache the combination combo keys
  private EnumKey fixedOption;
  private EnumKey randomOption;
  private EnumKey sequenceOption;
  
  /**
   * Filled only by validateInput and read by fillOrder for the SEQUENCE modes.
   */
  private ObjectListView incrementSequence;
  private ObjectListView delaySequence;
  /**
   * Describes only the most recent parseSequence call.
   */
  private boolean sequenceTooBig;
  // The cached default fonts
  private Font plainFont;
  // The contingency rules
  private OrderEntryAPI contingencyRules = OrderEntryAPI.getInstance();

  /* When true, we simulate a Order Entry Adapter Modify feedback,
   * even if the order model doesn't change.
   */
  boolean forceRefresh;
  // When true, the quantity fields should be initialized with the
  // default settings.
  boolean defaultQuantityPending;
  /** The listeners */
  private CheckChangeListener enableListener;
  private ValueChangeListener changeListener;
  private ValueSyncListener quantityListener = new ValueSyncListener(this);
  /** The cell renderer for the type combo */
  private SideCellRenderer typeRenderer;


  /**
   * Default constructor.
   */
  public ContingencyPanel(){
    super();
    // Init the listeners
    enableListener = new CheckChangeListener(this);
    changeListener = new ValueChangeListener(this);
    // Init the font
    plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    // Init the combos
    fixedOption = new EnumKey(SelectionMode.FIXED);
    randomOption = new EnumKey(SelectionMode.RANDOM);
    sequenceOption = new EnumKey(SelectionMode.SEQUENCE);
    // Init the user interface components
    sideLabel = new JLabel("Server-Side");
    sideLabel.setFont(plainFont);

    typeRenderer = new SideCellRenderer(this);
    // Add the components
    errorLabel = new AutoSizeLabel("");
    errorLabel.setFont(plainFont);
    // Add enable check box
    enableCheckBox = new CVSCheckBox("Enable", "Enable");
    enableCheckBox.setFont(plainFont);
    enableCheckBox.addCheckListener(enableListener);
    // Add quantity field, used for iceberg and qts
    quantityField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
    quantityField.setWidth2(getEditorWidth());
    quantityField.setFont(font);
    // Add trigger string based on contingent type
    triggerLabel = new JLabel();
    triggerLabel.setFont(plainFont);
    // Add create timed contingency controls
    timedLabel = new JLabel("Delay");
    timedLabel.setFont(plainFont);
    activationLabel = new JLabel("Timed Contingency");
    activationLabel.setFont(plainFont);
    dateField = new DateEditor("date");
    timeField = new TimeEditor("time", TimeFormat2.TIME_HH_MM);
    timeFieldSeconds = new TimeEditor("time", TimeFormat2.TIME_HH_MM_SS);
    timeFieldSeconds.setMinimumSize(new Dimension(120, 25));
    timeFieldSeconds.setPreferredSize(new Dimension(120, 25));
    // Add trailing peg controls
    chaseActivationLabel = new JLabel("Chase Activation Step ");
    chaseActivationLabel.setFont(plainFont);
    chaseStepLabel = new JLabel("Chase Step ");
    chaseStepLabel.setFont(plainFont);
    // The chase activation step may be 0, while the chase step must be at least 1.
    chaseActivationField = new IntegerEditor("", 0, 0, Integer.MAX_VALUE);
    chaseStepField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
    // Add the advanced iceberg controls
    quantityFromLabel = new JLabel("from");
    quantityFromLabel.setFont(plainFont);
    quantityToLabel = new JLabel("to");
    quantityToLabel.setFont(plainFont);

    delayFromLabel = new JLabel("from");
    delayFromLabel.setFont(plainFont);
    delayToLabel = new JLabel("to");
    delayToLabel.setFont(plainFont);

    delayCheckBox = new CVSCheckBox("Delay", "Delay (in seconds)");
    delayCheckBox.setFont(plainFont);
    // The delay box shares the enable listener, so toggling it triggers the same handling as the
    // enable box.
    delayCheckBox.addCheckListener(enableListener);

    quantityTypeCombo = new TextComboBox("");
    quantityTypeCombo.addItem(fixedOption);
    quantityTypeCombo.addItem(randomOption);
    quantityTypeCombo.addItem(sequenceOption);
    quantityTypeCombo.addComboListener(changeListener);
    quantityTypeCombo.resizeToContents();
    // These are used by advanced iceberg
    quantityFromField = new IntegerEditor("quantity from value", 1, 1, Integer.MAX_VALUE);
    quantityFromField.setWidth2(getEditorWidth());
    quantityFromField.setFont(font);
    quantityFromField.addListener(quantityListener);
    quantityToField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
    quantityToField.setWidth2(getEditorWidth());
    quantityToField.setFont(font);
    incrementSequenceField = new SequenceField();

    delayTypeCombo = new TextComboBox("");
    delayTypeCombo.addItem(fixedOption);
    delayTypeCombo.addItem(randomOption);
    delayTypeCombo.addItem(sequenceOption);
    delayTypeCombo.addComboListener(changeListener);
    delayTypeCombo.resizeToContents();
    
    delayField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
    delayField.setWidth2(getEditorWidth());
    delayField.setFont(font);
    delayFromField = new IntegerEditor("delay from value", 1, 1, Integer.MAX_VALUE);
    delayFromField.setWidth2(getEditorWidth());
    delayFromField.setFont(font);
    delayFromField.addListener(quantityListener);

    delayToField = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
    delayToField.setWidth2(getEditorWidth());
    delayToField.setFont(font);
    delaySequenceField = new SequenceField();

    randomQuantityPanel = new ComponentPanel();
    randomQuantityPanel.setLayout(new BoxLayout(randomQuantityPanel, BoxLayout.X_AXIS));
    randomDelayPanel = new ComponentPanel();
    randomDelayPanel.setLayout(new BoxLayout(randomDelayPanel, BoxLayout.X_AXIS));

    randomQuantityPanel.add(quantityFromLabel);
    randomQuantityPanel.add(Box.createHorizontalStrut(5));
    randomQuantityPanel.add(quantityFromField);
    randomQuantityPanel.add(Box.createHorizontalStrut(5));
    randomQuantityPanel.add(quantityToLabel);
    randomQuantityPanel.add(Box.createHorizontalStrut(5));
    randomQuantityPanel.add(quantityToField);

    randomDelayPanel.add(delayFromLabel);
    randomDelayPanel.add(Box.createHorizontalStrut(5));
    randomDelayPanel.add(delayFromField);
    randomDelayPanel.add(Box.createHorizontalStrut(5));
    randomDelayPanel.add(delayToLabel);
    randomDelayPanel.add(Box.createHorizontalStrut(5));
    randomDelayPanel.add(delayToField);

    // Fill the contingency type combo
    typeCombo = new TextComboBox("");
    // Client-side variants are offered only when both conditions hold. Otherwise only server-side
    // entries appear, and the advanced, timed, synthetic and trailing types appear only in
    // simulation mode.
    if(OrderEntryUtilities.isEnabledByDefault() && OrderEntryUtilities.isSimulationMode()){
      typeCombo.addItem(new AccountKey(this, OrderFeature.ICEBERG, OrderOrigin.SERVER));
      typeCombo.addItem(new AccountKey(this, OrderFeature.ICEBERG, OrderOrigin.CLIENT));
      typeCombo.addItem(new AccountKey(this, OrderFeature.ADV_ICEBERG, OrderOrigin.SERVER));
      typeCombo.addItem(new AccountKey(this, OrderFeature.ADV_ICEBERG, OrderOrigin.CLIENT));
      typeCombo.addItem(new AccountKey(this, OrderFeature.AON, OrderOrigin.SERVER));
      typeCombo.addItem(new AccountKey(this, OrderFeature.QTS, OrderOrigin.SERVER));
      typeCombo.addItem(new AccountKey(this, OrderFeature.TIMED, OrderOrigin.SERVER));
      typeCombo.addItem(new AccountKey(this, OrderFeature.TIMED, OrderOrigin.CLIENT));
      typeCombo.addItem(new AccountKey(this, OrderFeature.SYNTHETIC, OrderOrigin.SERVER));
      typeCombo.addItem(new AccountKey(this, OrderFeature.SYNTHETIC, OrderOrigin.CLIENT));
      typeCombo.addItem(new AccountKey(this, OrderFeature.TRAILING, OrderOrigin.SERVER));
      typeCombo.addItem(new AccountKey(this, OrderFeature.TRAILING, OrderOrigin.CLIENT));
    }else{
      typeCombo.addItem(new AccountKey(this, OrderFeature.ICEBERG, OrderOrigin.SERVER));
      if(OrderEntryUtilities.isSimulationMode()){
        typeCombo.addItem(new AccountKey(this, OrderFeature.ADV_ICEBERG, OrderOrigin.SERVER));
        typeCombo.addItem(new AccountKey(this, OrderFeature.TIMED, OrderOrigin.SERVER));
        typeCombo.addItem(new AccountKey(this, OrderFeature.SYNTHETIC, OrderOrigin.SERVER));
        typeCombo.addItem(new AccountKey(this, OrderFeature.TRAILING, OrderOrigin.SERVER));
      }
      typeCombo.addItem(new AccountKey(this, OrderFeature.AON, OrderOrigin.SERVER));
      typeCombo.addItem(new AccountKey(this, OrderFeature.QTS, OrderOrigin.SERVER));
    }
    typeCombo.setRenderer(typeRenderer);
    typeCombo.addComboListener(changeListener);
    typeCombo.resizeToContents();
    // The combo is at least 180 pixels wide, even when its contents are narrower.
    typeCombo.applyWidth(Math.max(typeCombo.computeWidth(), 180));
    // Init the layout
    topPanel = new ComponentPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
    topPanel.add(enableCheckBox);
    topPanel.add(Box.createHorizontalStrut(5));
    topPanel.add(Box.createHorizontalGlue());
    topPanel.add(typeCombo);
    topPanel.setHeight2(20);
    // The advanced iceberg panels
    icebergRowPanel = new ComponentPanel();
    icebergRowPanel.setLayout(new BoxLayout(icebergRowPanel, BoxLayout.X_AXIS));
    delayRowPanel = new ComponentPanel();
    delayRowPanel.setLayout(new BoxLayout(delayRowPanel, BoxLayout.X_AXIS));
    quantityPanel = new ComponentPanel();
    quantityPanel.setLayout(new BoxLayout(quantityPanel, BoxLayout.X_AXIS));
    quantityPanel.moveBy(315, 25);
    delayPanel = new ComponentPanel();
    delayPanel.setLayout(new BoxLayout(delayPanel, BoxLayout.X_AXIS));
    delayPanel.moveBy(315, 25);
    icebergPanel = new ComponentPanel();
    icebergPanel.setLayout(new BoxLayout(icebergPanel, BoxLayout.Y_AXIS));
    icebergPanel.add(icebergRowPanel);
    icebergPanel.add(Box.createHorizontalStrut(5));
    icebergPanel.add(delayRowPanel);
    // The bottom panel
    bottomPanel = new ComponentPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
    bottomPanel.add(triggerLabel);
    bottomPanel.add(Box.createHorizontalGlue());
    bottomPanel.add(quantityField);
    bottomPanel.setWidth2(535);
    bottomPanel.setHeight2(55);
    // The main panel
    setLayout(new BorderLayout(5, 5));
    add(topPanel, BorderLayout.NORTH);
    add(bottomPanel, BorderLayout.SOUTH);
    // Add the title
    titledBorder = BorderFactory.createTitledBorder("Contingency");
    titledBorder.setTitleFont(plainFont);
    // Extend the component
    setWidth2(535);
    setHeight2(110);
    setBorder(titledBorder);
  }

  /**
   * Return the default editor width.
   */
  private int getEditorWidth(){
    // The narrower width applies when the arrow-key setting is on.
    return usesArrowKeys() ? 55 : 80;
  }

  /**
   * Returns if the application uses the arrow keys in the editors.
   */
  private boolean usesArrowKeys(){
    // The value is unboxed, so the setting must hold a non-null Boolean.
    return (Boolean)GeneralSettings.getInstance().getProperties().getProperty(
      "Use UP / DOWN arrows in number editors").getValue();
  }

  @Override
  public void destroy(){
    if(canClose()){
      return;
    }
    typeCombo.removeComboListener(changeListener);
    quantityTypeCombo.removeComboListener(changeListener);
    delayTypeCombo.removeComboListener(changeListener);
    typeCombo.dispose();
    quantityTypeCombo.dispose();
    delayTypeCombo.dispose();
    enableCheckBox.removeCheckListener(enableListener);
    delayCheckBox.removeCheckListener(enableListener);
    enableCheckBox.dispose();
    delayCheckBox.dispose();
    quantityField.destroy();
    chaseActivationField.destroy();
    chaseStepField.destroy();
    quantityFromField.removeListener(quantityListener);
    quantityFromField.destroy();
    quantityToField.destroy();
    delayFromField.removeListener(quantityListener);
    // Release the listeners
    quantityListener = null;
    delayFromField.destroy();
    delayToField.destroy();
    delayField.destroy();
    super.destroy();
  }

  public void setOrder(AccountDescription account, CVSOrder order, MultiLegOrder model){
    setOrder(account, order, model, false);
  }

  /**
   * Rebuilds both rows for the contingency type taken from the new order, the model, the simulated
   * default or the combo, in that priority. disAccountKey becomes the editing flag. model must be
   * non-null, because it is read unconditionally below. The combo must hold a selection, because
   * the fallback branch and isSupportedByAccount cast it.
   */
  public void setOrder(AccountDescription account, CVSOrder order, MultiLegOrder model, boolean disAccountKey){
    // Check if we are dealing with a new contingent order
    boolean newOrder = currentOrderRecord == null && order != null;
    // Reset the panel content flag
    editing = disAccountKey;
    // Save the order
    currentOrder = account;
    currentOrderRecord = order;
    orderModel = model;
    // Get the contingency rules
    AdapterFeatures features = contingencyRules.getAccountRecord(account);
    // Get the origin of the contingency order
    OrderOrigin side = OrderOrigin.SERVER;
    if(order != null){
      side = order.getServerType();
    }
    // Check if the rules are defined for the contingency origin
    boolean validRules = features != null && features.isOverrideExecutionFlag(side);
    // Only an existing order without contingencies is a valid source
    boolean validSource = order != null && order.hasContingencies() == false;
    // Compute current account type
    OrderFeature currentType = null;
    boolean clientSide = false;
    // Depending on the operation flag, we need the current order model or
    // the contingent order
    if(newOrder){
      currentType = (OrderFeature)order.getContingencies().first();
      clientSide = order.getServerType() == OrderOrigin.CLIENT;
    }else if(disAccountKey && forceRefresh == false && model.getAccountList().size() > 0){
      currentType = (OrderFeature)model.getAccountList().first();
      clientSide = model.getOrderOrigin() == OrderOrigin.CLIENT;
    }else if(disAccountKey && forceRefresh && defaultQuantityPending && model.getAccountList().size() == 0){
      // This is a special case used by simulation. When we switch from none to a contingency
      // we need to simulate an OE API Modify with a default value of 1
      currentType = OrderFeature.ICEBERG;
      // Default is server-side
      clientSide = false;
    }else{
      // Get the current user selection
      AccountKey accountKey = (AccountKey)typeCombo.getSelectedItem();
      currentType = accountKey.getAccount();
      clientSide = accountKey.getSide() == OrderOrigin.CLIENT;
    }
    // Depending on the user settings, we decide if we disable a specific control.
    OrderEntrySettings settings = OrderEntrySettings.getInstance();
    boolean outrightEnabled = ((Boolean)settings.getValue("Enable Hidden Quantity Order Placement")).booleanValue();
    // Either setting is enough to make the enable box available. Both values are unboxed, so each
    // must hold a Boolean.
    boolean visibilityEnabled = ((Boolean)settings.getValue("Enable contingent orders")).booleanValue()
        || outrightEnabled;
    // We need to recompute the support for the execution rules
    boolean supported = isSupportedByAccount();
    // The contingency color is red for sell and blue for buy
    titledBorder.setTitleColor(model.getCurrentLegInstrument() == Side.SELL ? Color.RED.darker() : Color.BLUE
        .darker());
    // Depending on the visibility settings, enable the contingency
    enableCheckBox.setEnabled(visibilityEnabled);
    // The validation error message. If non-null, we cannot use the current contingent type.
    String invalid = null;
    // When editing order, the first load is done only once
    if(currentType != null && editing && forceRefresh == false){
      enableCheckBox.setSelected(true);
    }
    // No contingency type is known for the existing order
    if(validSource && currentType == null){
      // Reached only for an order without contingencies whose type could not be determined.
      bottomPanel.removeAll();
      topPanel.removeAll();
      // Create the proper bottom panel
      if(validRules){
        bottomPanel.add(triggerLabel);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(quantityField);
        // Configure enable selector
        boolean enabled = enableCheckBox.isSelected();
        topPanel.add(enableCheckBox);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(Box.createHorizontalGlue());
        // Configure the server side controls
        if(clientSide){
          sideLabel.setText("Client-Side");
        }else{
          sideLabel.setText("Server-Side");
        }
        topPanel.add(sideLabel);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(typeCombo);
        typeCombo.setEnabled(enabled);
        sideLabel.setEnabled(enabled);
        // Compute top (type) label string
        if(supported == false){
          invalid = "Not Supported by OE Account";
        }else if(currentType == OrderFeature.ICEBERG && model.getRouting() != OrderType.LIMIT){
          invalid = "Not Available For This Order Type";
        }else if(currentType == OrderFeature.QTS && model.getRouting() != OrderType.STOP){
          invalid = "Not Available For This Order Type";
        }
        // Add the proper panel
        boolean errorDisplayed = invalid != null;
        // Update the error label
        errorLabel.setText(errorDisplayed ? invalid : "");
        errorLabel.setFixedSize(errorLabel.getPreferredWidth(), 25);
        // BorderLayout keeps one component per region, so this picks which of the error label and
        // the fields is laid out at the bottom. The visibility calls below hide the other one.
        add(errorDisplayed ? errorLabel : bottomPanel, BorderLayout.SOUTH);
        // Configure label
        triggerLabel.setText(
            currentType == OrderFeature.ICEBERG ? "Incremental Quantity (max shown)" : currentType == OrderFeature.QTS
                ? "Trigger Quantity" : "");
        // Configure controls visibility
        triggerLabel
            .setVisible((currentType == OrderFeature.ICEBERG || currentType == OrderFeature.QTS) && errorDisplayed == false);
        quantityField.setVisible((currentType == OrderFeature.ICEBERG || currentType == OrderFeature.QTS)
            && errorDisplayed == false);
        // Configure controls enablement
        triggerLabel.setEnabled(enabled && supported && (errorDisplayed == false));
        quantityField.setEnabled(enabled && supported && (errorDisplayed == false));
      }else{
        // Create the enable selector
        topPanel.add(enableCheckBox);
        enableCheckBox.setSelected(false);
        enableCheckBox.setEnabled(false);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(Box.createHorizontalGlue());
        // Configure the server side controls
        if(clientSide){
          sideLabel.setText("Client-Side");
        }else{
          sideLabel.setText("Server-Side");
        }
        topPanel.add(sideLabel);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(typeCombo);
        typeCombo.setEnabled(false);
        sideLabel.setEnabled(false);
        // Display the bottom panel
        add(bottomPanel);
      }
      // Update the panels
      bottomPanel.validate();
      bottomPanel.repaint();
      // Display the proper panel
      errorLabel.setVisible(invalid != null);
      bottomPanel.setVisible(invalid == null);
    }else if(disAccountKey && forceRefresh == false && model.getAccountList().size() == 0){
      bottomPanel.removeAll();
      topPanel.removeAll();
      // Selector is disabled
      enableCheckBox.setSelected(false);
      // Keep the enable selector where it was before by re-creating the enable control.
      topPanel.add(enableCheckBox);
      topPanel.add(Box.createHorizontalStrut(5));
      topPanel.add(Box.createHorizontalGlue());
    }else if(currentType == OrderFeature.TIMED){
      // Reset the enabled state to always be selected
      if(newOrder){
        // For a newly loaded order the box ends up ticked exactly when it is enabled.
        enableCheckBox.setSelected(enableCheckBox.isEnabled());
      }
      bottomPanel.removeAll();
      topPanel.removeAll();
      // Disable the checkbox, if required
      if(enableCheckBox.isEnabled() == false){
        enableCheckBox.setSelected(false);
      }
      // Create the date and time field
      JLabel label = new JLabel("Activation time: ");
      label.setFont(plainFont);
      // Get the timestamp display relation
      TimeBasis basis = GeneralSettings.getInstance().getTimestampMode();
      // Check if we have a timed contingency order
      if(order != null){
        // Get the order state
        OrderStatus status = order.getState();
        // Get the timed contingent order
        OrderFeature timedType = (OrderFeature)order.getContingencies().first();
        // Check if this is indeed a timed account
        if(timedType != null && timedType == OrderFeature.TIMED){
          // Check the order state
          if(status == OrderStatus.UNPLACED){
            bottomPanel.add(label);
            bottomPanel.add(Box.createHorizontalGlue());
            bottomPanel.add(dateField);
            bottomPanel.add(Box.createHorizontalGlue());
            bottomPanel.add(timeField);
            long time = order.getTimedTime();
            if(basis == TimeBasis.EXCHANGE){
              // Rendering the node's time as exchange time, is just displaying
              // node + e2l delta.
              time += orderModel.getCurrentLegSecurity().getCachedTime() - CalendarClock.getServerOffset();
            }
            dateField.setMillis(time);
            timeField.setTimeMillis(time);
            // Display the title
            if(validRules == false && validSource == false){
              timedLabel.setText("Timed Contingecy");
              topPanel.add(timedLabel);
              topPanel.add(Box.createHorizontalGlue());
            }else{
              // Display the enable selector
              topPanel.add(enableCheckBox);
              topPanel.add(Box.createHorizontalStrut(5));
              topPanel.add(Box.createHorizontalGlue());
              // Configure the server side controls
              if(clientSide){
                sideLabel.setText("Client-Side");
              }else{
                sideLabel.setText("Server-Side");
              }
              topPanel.add(sideLabel);
              topPanel.add(Box.createHorizontalStrut(5));
              topPanel.add(typeCombo);
              if(validSource){
                sideLabel.setEnabled(enableCheckBox.isSelected());
                typeCombo.setEnabled(enableCheckBox.isSelected());
              }else{
                sideLabel.setEnabled(false);
                typeCombo.setEnabled(false);
              }
            }
          }else{
            // Display the enable selector and the activation label
            topPanel.add(enableCheckBox);
            topPanel.add(Box.createHorizontalStrut(5));
            topPanel.add(Box.createHorizontalGlue());
            // Configure the server side controls
            if(clientSide){
              sideLabel.setText("Client-Side");
            }else{
              sideLabel.setText("Server-Side");
            }
            topPanel.add(sideLabel);
            topPanel.add(Box.createHorizontalStrut(5));
            topPanel.add(activationLabel);
            topPanel.add(Box.createHorizontalStrut(5));
          }
        }else{
          // Display that we cannot create timed contingency
          invalid = "Not Supported";
          // Display the enable selector
          topPanel.add(enableCheckBox);
          topPanel.add(Box.createHorizontalStrut(5));
          topPanel.add(Box.createHorizontalGlue());
          // Configure the server side controls
          if(clientSide){
            sideLabel.setText("Client-Side");
          }else{
            sideLabel.setText("Server-Side");
          }
          topPanel.add(sideLabel);
          topPanel.add(Box.createHorizontalStrut(5));
          topPanel.add(typeCombo);
          if(validSource){
            sideLabel.setEnabled(enableCheckBox.isSelected());
            typeCombo.setEnabled(enableCheckBox.isSelected());
          }else{
            sideLabel.setEnabled(false);
            typeCombo.setEnabled(false);
          }
        }
      }else{
        bottomPanel.add(label);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(dateField);
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(timeField);
        // Add the current time
        if(basis == TimeBasis.EXCHANGE){
          // A new timed contingency starts at the security's exchange time in exchange mode and at
          // the local clock otherwise.
          long time = orderModel.getCurrentLegSecurity().getElapsed();
          dateField.setMillis(time);
          timeField.setTimeMillis(time);
        }else{
          long time = System.currentTimeMillis();
          dateField.setMillis(time);
          timeField.setTimeMillis(time);
        }
        // Configure enable selector
        boolean enabled = enableCheckBox.isSelected();
        // Display the enable selector
        topPanel.add(enableCheckBox);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(Box.createHorizontalGlue());
        // Configure the server side controls
        if(clientSide){
          sideLabel.setText("Client-Side");
        }else{
          sideLabel.setText("Server-Side");
        }
        topPanel.add(sideLabel);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(typeCombo);
        typeCombo.setEnabled(enabled);
        sideLabel.setEnabled(enabled);
      }
      // Preselect the correct entry
      if(clientSide){
        typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.TIMED, OrderOrigin.CLIENT));
      }else{
        typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.TIMED, OrderOrigin.SERVER));
      }
      // Add the proper panel
      boolean canDisplayTimedControl = supported;
      if(canDisplayTimedControl == false){
        invalid = "Not Supported by OE Account";
      }
      boolean errorDisplayed = invalid != null;
      // Update the error label
      errorLabel.setText(errorDisplayed ? invalid : "");
      errorLabel.setFixedSize(errorLabel.getPreferredWidth(), 25);
      add(errorDisplayed ? errorLabel : bottomPanel, BorderLayout.SOUTH);
      // Configure controls visibility
      dateField.setVisible(errorDisplayed == false);
      timeField.setVisible(errorDisplayed == false);
      label.setVisible(errorDisplayed == false);
      // Configure controls enablement
      boolean enabled = enableCheckBox.isSelected();
      dateField.setEnabled(enabled && supported && (errorDisplayed == false));
      timeField.setEnabled(enabled && supported && (errorDisplayed == false));
      label.setEnabled(enabled && supported && (errorDisplayed == false));
      activationLabel.setVisible(enabled && supported && (errorDisplayed == false));
      // Update the panels
      topPanel.validate();
      topPanel.repaint();
      bottomPanel.validate();
      bottomPanel.repaint();
      // Update the type visibility
      typeCombo.setVisible(enabled);
      sideLabel.setVisible(enabled);
      // Display the proper panel
      errorLabel.setVisible(invalid != null && enabled);
      bottomPanel.setVisible(invalid == null && enabled);
    }else if(currentType == OrderFeature.SYNTHETIC){
      if(newOrder){
        enableCheckBox.setSelected(enableCheckBox.isEnabled());
      }
      bottomPanel.removeAll();
      topPanel.removeAll();
      // Disable the checkbox, if required
      if(enableCheckBox.isEnabled() == false){
        enableCheckBox.setSelected(false);
      }
      // Validate accounts
      if(supported == false && clientSide == false){
        invalid = "Not Supported by OE Account";
      }
      // Add the proper panel
      boolean errorDisplayed = invalid != null;
      // Update the error label
      errorLabel.setText(errorDisplayed ? invalid : "");
      errorLabel.setFixedSize(errorLabel.getPreferredWidth(), 25);
      add(errorDisplayed ? errorLabel : bottomPanel, BorderLayout.SOUTH);
      // Configure enable selector
      boolean enabled = enableCheckBox.isSelected();
      // Preselect the correct entry
      if(clientSide){
        typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.SYNTHETIC, OrderOrigin.CLIENT));
      }else{
        typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.SYNTHETIC, OrderOrigin.SERVER));
      }
      if(order != null){
        // Display the title
        if(validRules == false && validSource == false){
          timedLabel.setText("Synthetic Contingency");
          topPanel.add(timedLabel);
          topPanel.add(Box.createHorizontalGlue());
        }else{
          // Display the enable selector
          topPanel.add(enableCheckBox);
          topPanel.add(Box.createHorizontalStrut(5));
          topPanel.add(Box.createHorizontalGlue());
          // Configure the server side controls
          if(clientSide){
            sideLabel.setText("Client-Side");
          }else{
            sideLabel.setText("Server-Side");
          }
          topPanel.add(sideLabel);
          topPanel.add(Box.createHorizontalStrut(5));
          topPanel.add(typeCombo);
          if(validSource){
            sideLabel.setEnabled(enableCheckBox.isSelected());
            typeCombo.setEnabled(enableCheckBox.isSelected());
          }else{
            sideLabel.setEnabled(false);
            typeCombo.setEnabled(false);
          }
        }
      }else{
        // Display the enable selector
        topPanel.add(enableCheckBox);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(Box.createHorizontalGlue());
        // Configure the server side controls
        if(clientSide){
          sideLabel.setText("Client-Side");
        }else{
          sideLabel.setText("Server-Side");
        }
        topPanel.add(sideLabel);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(typeCombo);
        typeCombo.setEnabled(enabled);
        sideLabel.setEnabled(enabled);
      }
      // Update the panels
      bottomPanel.validate();
      bottomPanel.repaint();
      // Update the type visibility
      typeCombo.setVisible(enabled);
      sideLabel.setVisible(enabled);
      // Display the proper panel
      errorLabel.setVisible(invalid != null && enabled);
      bottomPanel.setVisible(invalid == null && enabled);
    }else if(currentType == OrderFeature.TRAILING){
      // Reset the enabled state to always be selected
      if(newOrder){
        enableCheckBox.setSelected(enableCheckBox.isEnabled());
      }
      bottomPanel.removeAll();
      topPanel.removeAll();
      // Disable the checkbox, if required
      if(enableCheckBox.isEnabled() == false){
        enableCheckBox.setSelected(false);
      }
      // The main panel
      ComponentPanel main = new ComponentPanel();
      main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
      ComponentPanel row1 = new ComponentPanel();
      row1.setLayout(new BoxLayout(row1, BoxLayout.X_AXIS));
      ComponentPanel row2 = new ComponentPanel();
      row2.setLayout(new BoxLayout(row2, BoxLayout.X_AXIS));
      // Add the second panel content
      Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      // Stored chase values are loaded only for an order that already carries contingencies.
      // getTrailingMin and getTrailingMax are then unboxed, so they must be non-null. Min feeds
      // the activation step and max feeds the chase step, matching priority and multiplier in
      // fillOrder.
      if(order != null && validSource == false){
        // Extract proper trailing peg values
        Integer pegV = order.getTrailingMin();
        Integer pegS = order.getTrailingMax();
        chaseActivationField.setValue(pegV.intValue());
        chaseStepField.setValue(pegS.intValue());
      }
      // Configure the trailing peg fields
      chaseActivationField.setWidth2(getEditorWidth());
      chaseActivationField.setFont(bold);
      chaseStepField.setWidth2(getEditorWidth());
      chaseStepField.setFont(bold);
      row1.add(chaseActivationLabel);
      row1.add(Box.createHorizontalGlue());
      row1.add(chaseActivationField);
      row1.setHeight2(25);
      row2.add(chaseStepLabel);
      row2.add(Box.createHorizontalGlue());
      row2.add(chaseStepField);
      row2.setHeight2(25);
      main.add(row1);
      main.add(Box.createVerticalStrut(5));
      main.add(row2);
      main.setHeight2(55);
      // Add the main panel
      bottomPanel.add(main);
      // Preselect the correct entry
      if(clientSide){
        typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.TRAILING, OrderOrigin.CLIENT));
      }else{
        typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.TRAILING, OrderOrigin.SERVER));
      }
      if(order != null){
        // Display the title
        if(validRules == false && validSource == false){
          timedLabel.setText("Trailing Contingency");
          topPanel.add(timedLabel);
          topPanel.add(Box.createHorizontalGlue());
        }else{
          // Display the enable selector
          topPanel.add(enableCheckBox);
          topPanel.add(Box.createHorizontalStrut(5));
          topPanel.add(Box.createHorizontalGlue());
          // Configure the server side controls
          if(clientSide){
            sideLabel.setText("Client-Side");
          }else{
            sideLabel.setText("Server-Side");
          }
          topPanel.add(sideLabel);
          topPanel.add(Box.createHorizontalStrut(5));
          topPanel.add(typeCombo);
          if(validSource){
            sideLabel.setEnabled(enableCheckBox.isSelected());
            typeCombo.setEnabled(enableCheckBox.isSelected());
          }else{
            sideLabel.setEnabled(false);
            typeCombo.setEnabled(false);
          }
        }
      }else{
        // Configure enable
        boolean enabled = enableCheckBox.isSelected();
        // Display the enable selector
        topPanel.add(enableCheckBox);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(Box.createHorizontalGlue());
        // Configure the server side controls
        if(clientSide){
          sideLabel.setText("Client-Side");
        }else{
          sideLabel.setText("Server-Side");
        }
        topPanel.add(sideLabel);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(typeCombo);
        typeCombo.setEnabled(enabled);
        sideLabel.setEnabled(enabled);
      }
      // Add the proper panel
      boolean canDisplayTrailing = supported;
      if(canDisplayTrailing == false){
        invalid = "Not Supported by OE Account";
      }
      boolean errorDisplayed = invalid != null;
      // Update the error label
      errorLabel.setText(errorDisplayed ? invalid : "");
      errorLabel.setFixedSize(errorLabel.getPreferredWidth(), 25);
      add(errorDisplayed ? errorLabel : bottomPanel, BorderLayout.SOUTH);
      // Configure top panel visibility
      chaseActivationField.setVisible(errorDisplayed == false);
      chaseStepField.setVisible(errorDisplayed == false);
      chaseActivationLabel.setVisible(errorDisplayed == false);
      chaseStepLabel.setVisible(errorDisplayed == false);
      // Configure controls enablement
      boolean enabled = enableCheckBox.isSelected();
      chaseActivationField.setEnabled(enabled && supported && (errorDisplayed == false));
      chaseStepField.setEnabled(enabled && supported && (errorDisplayed == false));
      chaseActivationLabel.setEnabled(enabled && supported && (errorDisplayed == false));
      chaseStepLabel.setEnabled(enabled && supported && (errorDisplayed == false));
      // Update the panels
      bottomPanel.validate();
      bottomPanel.repaint();
      // Update the type visibility
      typeCombo.setVisible(enabled);
      sideLabel.setVisible(enabled);
      // Display the proper panel
      errorLabel.setVisible(invalid != null && enabled);
      bottomPanel.setVisible(invalid == null && enabled);
    }else if(currentType == OrderFeature.ADV_ICEBERG){
      // Reset the enabled state to always be selected
      if(newOrder){
        enableCheckBox.setSelected(enableCheckBox.isEnabled());
        // Normalize the two combos
        SelectionMode normalizeQuantityType = order.getIcebergType();
        SelectionMode normalizeDelayType = order.getAdvIcebergType();
        // A null mode on the order is shown as FIXED, the same as an explicit FIXED.
        if(normalizeQuantityType == null){
          quantityTypeCombo.setSelectedItem(new EnumKey(SelectionMode.FIXED));
        }else if(normalizeQuantityType == SelectionMode.FIXED){
          quantityTypeCombo.setSelectedItem(new EnumKey(SelectionMode.FIXED));
        }else if(normalizeQuantityType == SelectionMode.RANDOM){
          quantityTypeCombo.setSelectedItem(new EnumKey(SelectionMode.RANDOM));
        }else if(normalizeQuantityType == SelectionMode.SEQUENCE){
          quantityTypeCombo.setSelectedItem(new EnumKey(SelectionMode.SEQUENCE));
        }
        if(normalizeDelayType == null){
          delayTypeCombo.setSelectedItem(new EnumKey(SelectionMode.FIXED));
        }else if(normalizeDelayType == SelectionMode.FIXED){
          delayTypeCombo.setSelectedItem(new EnumKey(SelectionMode.FIXED));
        }else if(normalizeDelayType == SelectionMode.RANDOM){
          delayTypeCombo.setSelectedItem(new EnumKey(SelectionMode.RANDOM));
        }else if(normalizeDelayType == SelectionMode.SEQUENCE){
          delayTypeCombo.setSelectedItem(new EnumKey(SelectionMode.SEQUENCE));
        }
        // Set the delay enabled check-box, depending on the sequence type
        if(order != null){
          SelectionMode normalize = (SelectionMode)((EnumKey)delayTypeCombo.getSelectedItem()).getValue();
          if(normalize == SelectionMode.FIXED){
            Integer value = (Integer)order.getIcebergSequence().first();
            // A first delay of 0 ms is how fillOrder encodes "no delay", so the delay box is
            // cleared for it. Any other first value, or any non-fixed mode, turns the box on.
            if(value.intValue() == 0){
              delayCheckBox.setSelected(false);
            }else{
              delayCheckBox.setSelected(true);
            }
          }else{
            delayCheckBox.setSelected(true);
          }
        }
      }
      // Disable the checkbox, if required
      if(enableCheckBox.isEnabled() == false){
        enableCheckBox.setSelected(false);
      }
      // Clear all panels
      icebergRowPanel.removeAll();
      delayRowPanel.removeAll();
      quantityPanel.removeAll();
      delayPanel.removeAll();
      bottomPanel.removeAll();
      topPanel.removeAll();
      // Add the proper panel
      boolean canDisplayAdvancedIceberg = supported;
      if(canDisplayAdvancedIceberg == false){
        invalid = "Not Supported by OE Account";
      }else if(orderModel.getRouting() != OrderType.LIMIT){
        invalid = "Not Available For This Order Type";
      }
      boolean errorDisplayed = invalid != null;
      // Update the error label
      errorLabel.setText(errorDisplayed ? invalid : "");
      errorLabel.setFixedSize(errorLabel.getPreferredWidth(), 25);
      // Get the configuration of the advanced combo boxes
      SelectionMode quantityType = (SelectionMode)((EnumKey)quantityTypeCombo.getSelectedItem()).getValue();
      SelectionMode delayType = (SelectionMode)((EnumKey)delayTypeCombo.getSelectedItem()).getValue();
      // Configure delay checkbox
      boolean enabled = enableCheckBox.isSelected();
      delayCheckBox.setEnabled(enabled && supported && (errorDisplayed == false));
      // A delay that cannot be edited is also cleared. Together with fillOrder this writes it as
      // FIXED [0].
      if(delayCheckBox.isEnabled() == false){
        delayCheckBox.setSelected(false);
      }
      // Check if the delay panel is valid
      boolean showDelay = delayCheckBox.isSelected() && delayCheckBox.isEnabled();
      // Add the type combos
      quantityPanel.add(quantityTypeCombo);
      quantityPanel.add(Box.createHorizontalGlue());
      delayPanel.add(delayTypeCombo);
      delayPanel.add(Box.createHorizontalGlue());
      // Add the quantity field for the quantity panel
      if(SelectionMode.FIXED == quantityType){
        // Setup the field from the original order
        if(order != null && newOrder){
          int quantity = ((Integer)order.getIcebergPattern().first()).intValue();
          quantityField.setValue(quantity);
        }else if(disAccountKey && orderModel.getAllocations() != null){
          // Take the quantity from the order model
          int quantity = ((Integer)orderModel.getAllocations().first()).intValue();
          quantityField.setValue(quantity);
        }
        // Enable based on settings
        quantityField.setEnabled(enabled && supported && (errorDisplayed == false));
        // Add the field
        quantityPanel.add(quantityField);
      }else if(SelectionMode.RANDOM == quantityType){
        // Setup the field from the original order and ensure correct range
        if(order != null && newOrder){
          // RANDOM needs at least two stored values, the minimum first and the maximum second.
          int min = ((Integer)order.getIcebergPattern().first()).intValue();
          int max = ((Integer)order.getIcebergPattern().get(1)).intValue();
          quantityFromField.setValue(min);
          quantityToField.setValue(max);
          // Raising the lower bound of the "to" field keeps the range ordered: with min 5 and max
          // 10, "to" cannot go below 5.
          quantityToField.setMinimum(min);
        }else if(disAccountKey && orderModel.getAllocations() != null){
          // Only the first two values are used
          int min = ((Integer)orderModel.getAllocations().first()).intValue();
          int max = ((Integer)orderModel.getAllocations().get(1)).intValue();
          quantityFromField.setValue(min);
          quantityToField.setValue(max);
          quantityToField.setMinimum(min);
        }
        // Setup enable based on settings
        quantityFromLabel.setEnabled(enabled && supported && (errorDisplayed == false));
        quantityFromField.setEnabled(enabled && supported && (errorDisplayed == false));
        quantityToLabel.setEnabled(enabled && supported && (errorDisplayed == false));
        quantityToField.setEnabled(enabled && supported && (errorDisplayed == false));
        // Add the panel
        quantityPanel.add(randomQuantityPanel);
      }else{
        // Setup the field from the original order
        if(order != null && newOrder){
          ObjectListView original = order.getIcebergPattern();
          // Format the sequence correctly
          String sequence = formatSequence(original);
          incrementSequenceField.setText(sequence);
        }else if(disAccountKey && orderModel.getAllocations() != null){
          final ObjectListView original = orderModel.getAllocations();
          if(original.size() > 0){
            // Format the sequence correctly
            String sequence = formatSequence(original);
            incrementSequenceField.setText(sequence);
          }
        }
        // Enable based on settings
        incrementSequenceField.setEnabled(enabled && supported && (errorDisplayed == false));
        // Add the panel
        quantityPanel.add(incrementSequenceField);
      }
      // Add the quantity field for the delay panel
      if(SelectionMode.FIXED == delayType){
        if(order != null && newOrder){
          // The delay is stored in millis
          int seconds = (((Integer)order.getIcebergSequence().first()).intValue()) / 1000;
          delayField.setValue(seconds);
        }else if(disAccountKey && orderModel.getTargetAllocations() != null
            && orderModel.getTargetAllocations().size() > 0){
          // The delay is stored in millis
          int seconds = (((Integer)orderModel.getTargetAllocations().first()).intValue()) / 1000;
          delayField.setValue(seconds);
        }
        // Enable based on settings
        delayField.setEnabled(enabled && showDelay && supported && (errorDisplayed == false));
        // Add the field
        delayPanel.add(delayField);
      }else if(SelectionMode.RANDOM == delayType){
        if(order != null && newOrder){
          // The delay is stored in millis
          int min = (((Integer)order.getIcebergSequence().first()).intValue()) / 1000;
          int max = (((Integer)order.getIcebergSequence().get(1)).intValue()) / 1000;
          delayFromField.setValue(min);
          delayToField.setValue(max);
          delayToField.setMinimum(min);
        }else if(disAccountKey && orderModel.getTargetAllocations() != null){
          // Only the first two values are used.
          // The delay is stored in millis
          int min = (((Integer)orderModel.getTargetAllocations().first()).intValue()) / 1000;
          int max = (((Integer)orderModel.getTargetAllocations().get(1)).intValue()) / 1000;
          delayFromField.setValue(min);
          delayToField.setValue(max);
          delayToField.setMinimum(min);
        }
        // Fields below are enabled based on settings
        delayFromLabel.setEnabled(enabled && showDelay && supported && (errorDisplayed == false));
        delayFromField.setEnabled(enabled && showDelay && supported && (errorDisplayed == false));
        delayToLabel.setEnabled(enabled && showDelay && supported && (errorDisplayed == false));
        delayToField.setEnabled(enabled && showDelay && supported && (errorDisplayed == false));
        // Add the panel
        delayPanel.add(randomDelayPanel);
      }else{
        if(order != null && newOrder){
          ObjectListView original = order.getIcebergSequence();
          ObjectList converted = new ObjectList();
          for(int i = 0; i < original.size(); i++){
            // Stored milliseconds are shown as whole seconds using integer division, so [1000,
            // 2500] is shown as "1-2".
            int value = ((Integer)original.get(i)).intValue() / 1000;
            converted.add(value);
          }
          // Format the sequence correctly
          String sequence = formatSequence(converted.getView());
          delaySequenceField.setText(sequence);
        }else if(disAccountKey && orderModel.getTargetAllocations() != null){
          ObjectListView original = orderModel.getTargetAllocations();
          ObjectList converted = new ObjectList();
          for(int i = 0; i < original.size(); i++){
            int value = ((Integer)original.get(i)).intValue() / 1000;
            converted.add(value);
          }
          // Format the sequence correctly
          String sequence = formatSequence(converted.getView());
          delaySequenceField.setText(sequence);
        }
        // Enable based on settings
        delaySequenceField.setEnabled(enabled && showDelay && supported && (errorDisplayed == false));
        // Add the panel
        delayPanel.add(delaySequenceField);
      }
      triggerLabel.setText("Incremental Quantity (max shown)");
      quantityTypeCombo.setEnabled(enabled && supported && (errorDisplayed == false));
      delayTypeCombo.setEnabled(enabled && showDelay && supported && (errorDisplayed == false));
      // A Swing component has only one parent, so adding triggerLabel here takes it out of any
      // earlier layout.
      icebergRowPanel.add(triggerLabel);
      icebergRowPanel.add(Box.createHorizontalGlue());
      icebergRowPanel.add(quantityPanel);
      // Add the delay panel
      delayRowPanel.add(delayCheckBox);
      delayRowPanel.add(Box.createHorizontalGlue());
      delayRowPanel.add(delayPanel);
      // Add the main panel
      bottomPanel.add(icebergPanel);
      // Preselect the correct entry
      if(clientSide){
        typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.ADV_ICEBERG, OrderOrigin.CLIENT));
      }else{
        typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.ADV_ICEBERG, OrderOrigin.SERVER));
      }
      if(order != null){
        // Display the title
        if(validRules == false && validSource == false){
          timedLabel.setText("Advanced Iceberg Contingency");
          topPanel.add(timedLabel);
          topPanel.add(Box.createHorizontalGlue());
        }else{
          // Display the enable selector
          topPanel.add(enableCheckBox);
          topPanel.add(Box.createHorizontalStrut(5));
          topPanel.add(Box.createHorizontalGlue());
          // Configure the server side controls
          if(clientSide){
            sideLabel.setText("Client-Side");
          }else{
            sideLabel.setText("Server-Side");
          }
          topPanel.add(sideLabel);
          topPanel.add(Box.createHorizontalStrut(5));
          topPanel.add(typeCombo);
          if(validSource){
            sideLabel.setEnabled(enableCheckBox.isSelected());
            typeCombo.setEnabled(enableCheckBox.isSelected());
          }else{
            sideLabel.setEnabled(false);
            typeCombo.setEnabled(false);
          }
        }
      }else{
        // Display the enable selector
        enabled = enableCheckBox.isSelected();
        topPanel.add(enableCheckBox);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(Box.createHorizontalGlue());
        // Configure the server side controls
        if(clientSide){
          sideLabel.setText("Client-Side");
        }else{
          sideLabel.setText("Server-Side");
        }
        topPanel.add(sideLabel);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(typeCombo);
        typeCombo.setEnabled(enabled);
        sideLabel.setEnabled(enabled);
      }
      // Add the bottom panel
      add(errorDisplayed ? errorLabel : bottomPanel, BorderLayout.SOUTH);
      // Display all labels
      triggerLabel.setVisible(errorDisplayed == false);
      delayCheckBox.setVisible(errorDisplayed == false);
      quantityField.setVisible(errorDisplayed == false);
      delayField.setVisible(errorDisplayed == false);
      quantityTypeCombo.setVisible(errorDisplayed == false);
      delayTypeCombo.setVisible(errorDisplayed == false);
      // Configure the labels
      triggerLabel.setEnabled(enabled && supported && (errorDisplayed == false));
      quantityField.setEnabled(enabled && supported && (errorDisplayed == false));
      delayCheckBox.setEnabled(enabled && supported && (errorDisplayed == false));
      quantityTypeCombo.setEnabled(enabled && supported && (errorDisplayed == false));
      // Update the panels
      bottomPanel.validate();
      bottomPanel.repaint();
      // Update the type visibility
      typeCombo.setVisible(enabled);
      sideLabel.setVisible(enabled);
      // Display the proper panel
      errorLabel.setVisible(invalid != null && enabled);
      bottomPanel.setVisible(invalid == null && enabled);
    }else{
      // Configure enable selector
      if(newOrder){
        // The enable box reflects the stored increment: a quantity of 0 leaves it unticked.
        if(order.getIcebergPattern() != null){
          int quantity = ((Integer)order.getIcebergPattern().first()).intValue();
          enableCheckBox.setSelected(quantity > 0);
          quantityField.setValue(quantity);
        }
      }else if(disAccountKey && forceRefresh == false){
        if(currentType == OrderFeature.ICEBERG && model.getAllocations() != null){
          int quantity = ((Integer)model.getAllocations().first()).intValue();
          enableCheckBox.setSelected(quantity > 0);
          quantityField.setValue(quantity);
        }else if(currentType == OrderFeature.QTS){
          // QTS is always enabled when editing
          enableCheckBox.setSelected(true);
          quantityField.setValue(model.getFillCount());
        }
      }
      // Disable the checkbox, if required
      if(enableCheckBox.isEnabled() == false){
        enableCheckBox.setSelected(false);
      }
      // Create the trigger and quantities
      // Remove all data from the panel
      bottomPanel.removeAll();
      topPanel.removeAll();
      // Create bottom panel
      bottomPanel.add(triggerLabel);
      bottomPanel.add(Box.createHorizontalGlue());
      bottomPanel.add(quantityField);
      // Setup the user types
      if(currentType == OrderFeature.ICEBERG){
        if(clientSide){
          typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.ICEBERG, OrderOrigin.CLIENT));
        }else{
          typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.ICEBERG, OrderOrigin.SERVER));
        }
      }else if(currentType == OrderFeature.AON){
        typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.AON, OrderOrigin.SERVER));
      }else if(currentType == OrderFeature.QTS){
        typeCombo.setSelectedItem(new AccountKey(this, OrderFeature.QTS, OrderOrigin.SERVER));
      }
      if(order != null){
        // Display the title
        if(validRules == false && validSource == false){
          // AON has no quantity, so its trigger label is empty and both the label and
          // quantityField stay hidden.
          if(currentType == OrderFeature.ICEBERG){
            timedLabel.setText("Iceberg Contingency");
          }else if(currentType == OrderFeature.AON){
            timedLabel.setText("All Or None Contingency");
          }else if(currentType == OrderFeature.QTS){
            timedLabel.setText("Quantity - Triggered Stop Contingency");
          }
          topPanel.add(timedLabel);
          topPanel.add(Box.createHorizontalGlue());
        }else{
          // Display the enable selector
          topPanel.add(enableCheckBox);
          topPanel.add(Box.createHorizontalStrut(5));
          topPanel.add(Box.createHorizontalGlue());
          // Configure the server side controls
          if(clientSide){
            sideLabel.setText("Client-Side");
          }else{
            sideLabel.setText("Server-Side");
          }
          topPanel.add(sideLabel);
          topPanel.add(Box.createHorizontalStrut(5));
          topPanel.add(typeCombo);
          if(validSource){
            sideLabel.setEnabled(enableCheckBox.isSelected());
            typeCombo.setEnabled(enableCheckBox.isSelected());
          }else{
            sideLabel.setEnabled(false);
            typeCombo.setEnabled(false);
          }
        }
      }else{
        topPanel.removeAll();
        // Configure enable
        boolean enabled = enableCheckBox.isSelected();
        // Display the enable selector
        topPanel.add(enableCheckBox);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(Box.createHorizontalGlue());
        // Configure the server side controls
        if(clientSide){
          sideLabel.setText("Client-Side");
        }else{
          sideLabel.setText("Server-Side");
        }
        topPanel.add(sideLabel);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(typeCombo);
        typeCombo.setEnabled(enabled);
        sideLabel.setEnabled(enabled);
      }
      // Check if one of the validations failed
      boolean canAddIceberg = supported;
      if(canAddIceberg == false){
        invalid = "Not Supported by OE Account";
      }else if(currentType == OrderFeature.ICEBERG && model.getRouting() != OrderType.LIMIT){
        invalid = "Not Available For This Order Type";
      }else if(currentType == OrderFeature.QTS && model.getRouting() != OrderType.STOP){
        invalid = "Not Available For This Order Type";
      }
      // Add the proper panel
      boolean errorDisplayed = invalid != null;
      // Update the error label
      errorLabel.setText(errorDisplayed ? invalid : "");
      errorLabel.setFixedSize(errorLabel.getPreferredWidth(), 25);
      add(errorDisplayed ? errorLabel : bottomPanel, BorderLayout.SOUTH);
      // Configure label
      triggerLabel.setText(
          currentType == OrderFeature.ICEBERG ? "Incremental Quantity (max shown)" : currentType == OrderFeature.QTS
              ? "Trigger Quantity" : "");
      // Configure controls visibility
      triggerLabel
          .setVisible((currentType == OrderFeature.ICEBERG || currentType == OrderFeature.QTS) && errorDisplayed == false);
      quantityField
          .setVisible((currentType == OrderFeature.ICEBERG || currentType == OrderFeature.QTS) && errorDisplayed == false);
      // When switching from no contingency to iceberg or QTS, start with a quantity of 1
      if(disAccountKey
          && defaultQuantityPending
          &&(currentType == OrderFeature.ICEBERG || currentType == OrderFeature.QTS)
            && model.getAccountList().size() == 0){
        defaultQuantityPending = false;
        quantityField.setValue(1);
      }
      // Configure controls enablement
      boolean enabled = enableCheckBox.isSelected();
      triggerLabel.setEnabled(enabled && supported && (errorDisplayed == false));
      quantityField.setEnabled(enabled && supported && (errorDisplayed == false));
      // Update the panels
      bottomPanel.validate();
      bottomPanel.repaint();
      // Update the type visibility
      typeCombo.setVisible(enabled);
      sideLabel.setVisible(enabled);
      // Display the proper panel
      errorLabel.setVisible(invalid != null && enabled);
      bottomPanel.setVisible(invalid == null && enabled);
    }
    // Notify the panels
    bottomPanel.onAction();
    onAction();
    revalidate();
    repaint();
    // If the checkbox is de-selected, hide anything
    if(enableCheckBox.isSelected() == false){
      errorLabel.setVisible(false);
    }
    // Reset the force refresh parameter
    forceRefresh = false;
    defaultQuantityPending = false;
  }

  /**
   * Replaces the model's features with the preserved ones plus the selected contingency, if the
   * box is ticked and setOrder left no error. In simulation mode the origin is also applied.
   */
  public void fillOrder(MultiLegOrder model){
    // We need to keep the previous values
    boolean parked = model.hasAccount(OrderFeature.PARKED);
    boolean giveUp = model.hasAccount(OrderFeature.GIVE_UP);
    boolean efp = model.hasAccount(OrderFeature.EFP);
    boolean efr = model.hasAccount(OrderFeature.EFR);
    boolean enlt = model.hasAccount(OrderFeature.ENLT);
    // Now clear the account list and add to it the preserved ones if required
    model.clearAccounts();
    // Add the ones that need to be preserved
    if(parked){
      model.addAccount(OrderFeature.PARKED);
    }
    if(giveUp){
      model.addAccount(OrderFeature.GIVE_UP);
    }
    if(efp){
      model.addAccount(OrderFeature.EFP);
    }
    if(efr){
      model.addAccount(OrderFeature.EFR);
    }
    if(enlt){
      model.addAccount(OrderFeature.ENLT);
    }
    // Check with which version we are dealing
    if(OrderEntryUtilities.isSimulationMode()){
      // Get the current account key
      AccountKey accountKey = null;
      // With the box unchecked the key stays null, no branch matches, and the model keeps only the
      // preserved features.
      if(enableCheckBox.isSelected()){
        accountKey = (AccountKey)typeCombo.getSelectedItem();
      }
      // Get the normalized order feature
      OrderFeature currentType = accountKey != null ? accountKey.getAccount() : null;
      // Get the current side
      OrderOrigin currentSide = accountKey != null ? accountKey.getSide() : null;
      // Each branch returns early when blocked. This happens after clearAccounts, so a blocked
      // contingency leaves the model with only the preserved features.
      if(currentType == OrderFeature.ICEBERG){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        // Iceberg uses the fixed strategy.
        model.addAccount(OrderFeature.ICEBERG);
        // A plain iceberg is written as a fixed strategy with a single allocation equal to the
        // shown quantity.
        model.setExecutionStrategy(SelectionMode.FIXED);
        // Allocations
        ObjectList allocations = new ObjectList();
        allocations.add(quantityField.getValue());
        model.setAllocations(allocations.getView());
        // Apply the side
        model.setOrderOrigin(currentSide);
      }else if(currentType == OrderFeature.ADV_ICEBERG){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        // The type
        model.addAccount(OrderFeature.ADV_ICEBERG);
        // The quantity type
        SelectionMode normalize = (SelectionMode)((EnumKey)quantityTypeCombo.getSelectedItem()).getValue();
        model.setExecutionStrategy(normalize);
        // The quantity allocations
        ObjectList allocations = new ObjectList();
        if(normalize == SelectionMode.FIXED){
          allocations.add(quantityField.getValue());
        }else if(normalize == SelectionMode.RANDOM){
          allocations.add(quantityFromField.getValue());
          allocations.add(quantityToField.getValue());
        }else if(normalize == SelectionMode.SEQUENCE){
          // The list comes from the parse done in validateInput, not from the current field text.
          // Edits made after validation are not reflected here.
          allocations.addAll(incrementSequence);
        }
        model.setAllocations(allocations.getView());
        // Advanced time
        normalize = (SelectionMode)((EnumKey)delayTypeCombo.getSelectedItem()).getValue();
        ObjectList target = new ObjectList();
        // The fixed mode is used when there is no delay available
        if(delayCheckBox.isSelected()){
          model.setTargetStrategy(normalize);
          if(normalize == SelectionMode.FIXED){
            // Delays are entered in seconds and stored in milliseconds, so 2 s is written as 2000.
            target.add(delayField.getValue() * 1000);
          }else if(normalize == SelectionMode.RANDOM){
            target.add(delayFromField.getValue() * 1000);
            target.add(delayToField.getValue() * 1000);
          }else if(normalize == SelectionMode.SEQUENCE){
            for(int i = 0; i < delaySequence.size(); i++){
              target.add(((Integer)delaySequence.get(i)).intValue() * 1000);
            }
          }
        }else{
          model.setTargetStrategy(SelectionMode.FIXED);
          target.add(0);
        }
        model.setTargetAllocations(target.getView());
        // Apply the side
        model.setOrderOrigin(currentSide);
      }else if(currentType == OrderFeature.AON){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        model.addAccount(OrderFeature.AON);
        // Apply the side
        model.setOrderOrigin(currentSide);
      }else if(currentType == OrderFeature.QTS){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        model.addAccount(OrderFeature.QTS);
        model.setFillCount(quantityField.getValue());
        // Apply the side
        model.setOrderOrigin(currentSide);
      }else if(currentType == OrderFeature.TIMED){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        model.addAccount(OrderFeature.TIMED);
        // Retrieve the date and time
        long date = dateField.getDateField().getTimeValue();
        long time = timeField.getEditor().getTimeValue();
        // Isolate data and time
        CalendarClock clock1 = CalendarClock.getServerCalendar();
        CalendarClock clock2 = CalendarClock.getServerCalendar();
        CalendarClock clock3 = CalendarClock.getServerCalendar();
        // Final value
        long millis = 0;
        try{
          clock1.setTimeInMillis(date);
          clock2.setTimeInMillis(time);
          // Get the timed value
          clock3.setField(Calendar.YEAR, clock1.getField(Calendar.YEAR));
          clock3.setField(Calendar.MONTH, clock1.getField(Calendar.MONTH));
          clock3.setField(Calendar.DAY_OF_MONTH, clock1.getField(Calendar.DAY_OF_MONTH));
          // HOUR is the 12-hour field, so it only gives the right result together with AM_PM. For
          // example, 15:30 is copied as HOUR 3 and AM_PM PM, which rebuilds 15:30 on the date
          // taken from dateField.
          clock3.setField(Calendar.HOUR, clock2.getField(Calendar.HOUR));
          clock3.setField(Calendar.MINUTE, clock2.getField(Calendar.MINUTE));
          clock3.setField(Calendar.SECOND, clock2.getField(Calendar.SECOND));
          clock3.setField(Calendar.AM_PM, clock2.getField(Calendar.AM_PM));
          millis = clock3.getTimeInMillis();
        }catch(Throwable thr){
          ErrorReporter.report(thr, getClass());
        }
        // Release the calendars
        CalendarClock.setServerCalendar(clock1);
        CalendarClock.setServerCalendar(clock2);
        CalendarClock.setServerCalendar(clock3);
        // Convert the local value using the server offset
        long offset = CalendarClock.getServerOffset();
        // Worked numbers for the exchange path: with a server offset of 1000 ms and an exchange
        // offset of 3,600,000 ms, the displayed value D becomes D + 1000 - 3,600,000. setOrder
        // shows a stored time T as T + 3,600,000 - 1000, so the stored T comes back unchanged. In
        // local mode the offset is added and then removed again, so the entered value is stored as
        // is.
        millis += offset;
        // If displaying as exchange time, we need to remove the exchange offset
        TimeBasis basis = GeneralSettings.getInstance().getTimestampMode();
        if(basis == TimeBasis.EXCHANGE){
          millis -= orderModel.getCurrentLegSecurity().getCachedTime();
        }else{
          millis -= offset;
        }
        // Set the activation time
        model.setValidUntil(millis);
        // Apply the side
        model.setOrderOrigin(currentSide);
      }else if(currentType == OrderFeature.SYNTHETIC){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        model.addAccount(OrderFeature.SYNTHETIC);
        // Apply the side
        model.setOrderOrigin(currentSide);
      }else if(currentType == OrderFeature.TRAILING){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        model.addAccount(OrderFeature.TRAILING);
        // Set the chase activation step and the chase step
        model.setPriority(chaseActivationField.getValue());
        model.setMultiplier(chaseStepField.getValue());
        // Apply the side
        model.setOrderOrigin(currentSide);
      }
    }else{
      // Get the current account key
      AccountKey accountKey = null;
      if(enableCheckBox.isSelected()){
        accountKey = (AccountKey)typeCombo.getSelectedItem();
      }
      // Get the normalized order feature
      OrderFeature currentType = accountKey != null ? accountKey.getAccount() : null;
      if(currentType == OrderFeature.ICEBERG){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        // Iceberg uses the fixed strategy.
        model.addAccount(OrderFeature.ICEBERG);
        model.setExecutionStrategy(SelectionMode.FIXED);
        // Allocations
        ObjectList allocations = new ObjectList();
        allocations.add(quantityField.getValue());
        model.setAllocations(allocations.getView());
      }else if(currentType == OrderFeature.AON){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        model.addAccount(OrderFeature.AON);
      }else if(currentType == OrderFeature.QTS){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        model.addAccount(OrderFeature.QTS);
        model.setFillCount(quantityField.getValue());
      }else if(currentType == OrderFeature.TIMED){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        model.addAccount(OrderFeature.TIMED);
        // Retrieve the date and time
        long date = dateField.getDateField().getTimeValue();
        long time = timeField.getEditor().getTimeValue();
        // Isolate data and time
        CalendarClock clock1 = CalendarClock.getServerCalendar();
        CalendarClock clock2 = CalendarClock.getServerCalendar();
        CalendarClock clock3 = CalendarClock.getServerCalendar();
        // Final value
        long millis = 0;
        try{
          clock1.setTimeInMillis(date);
          clock2.setTimeInMillis(time);
          // Get the timed value
          clock3.setField(Calendar.YEAR, clock1.getField(Calendar.YEAR));
          clock3.setField(Calendar.MONTH, clock1.getField(Calendar.MONTH));
          clock3.setField(Calendar.DAY_OF_MONTH, clock1.getField(Calendar.DAY_OF_MONTH));
          clock3.setField(Calendar.HOUR, clock2.getField(Calendar.HOUR));
          clock3.setField(Calendar.MINUTE, clock2.getField(Calendar.MINUTE));
          clock3.setField(Calendar.SECOND, clock2.getField(Calendar.SECOND));
          clock3.setField(Calendar.AM_PM, clock2.getField(Calendar.AM_PM));
          millis = clock3.getTimeInMillis();
        }catch(Throwable thr){
          ErrorReporter.report(thr, getClass());
        }
        // Release the calendars
        CalendarClock.setServerCalendar(clock1);
        CalendarClock.setServerCalendar(clock2);
        CalendarClock.setServerCalendar(clock3);
        // Convert the local value using the server offset
        long offset = CalendarClock.getServerOffset();
        millis += offset;
        // If displaying as exchange time, we need to remove the exchange offset
        TimeBasis basis = GeneralSettings.getInstance().getTimestampMode();
        if(basis == TimeBasis.EXCHANGE){
          millis -= orderModel.getCurrentLegSecurity().getCachedTime();
        }else{
          millis -= offset;
        }
        // Set the activation time
        model.setValidUntil(millis);
      }else if(currentType == OrderFeature.SYNTHETIC){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        model.addAccount(OrderFeature.SYNTHETIC);
      }else if(currentType == OrderFeature.TRAILING){
        // Validate the user input
        if(contingentBlocked()){
          return;
        }
        model.addAccount(OrderFeature.TRAILING);
        // Set the chase activation step and the chase step
        model.setPriority(chaseActivationField.getValue());
        model.setMultiplier(chaseStepField.getValue());
      }
    }
  }

  /**
   * Returns true if the user used a contingent order that is blocked.
   */
  private boolean contingentBlocked(){
    // setOrder puts a message into this label whenever the selected contingency cannot be used.
    // Any non-blank text blocks the contingency, whatever the message says.
    String info = errorLabel.getText().trim();
    if(info.length() > 0){
      return true;
    }
    return false;
  }

  /**
   * Validates the user data input.
   */
  public boolean validateInput(){
    // Return immediatelly if we do not use any contingency
    if(enableCheckBox.isSelected() == false){
      return true;
    }
    // Get the current type
    AccountKey accountKey = (AccountKey)typeCombo.getSelectedItem();
    OrderFeature type = accountKey.getAccount();
    // Check as early as possible
    if(isSupportedByAccount() == false){
      String str = '\"' + OrderTextFormatter.describeOrderAttribute(type) + "\" Not Supported by OE Account";
      MessageWindow dialog = new MessageWindow(str, MessageWindow.errorLevel);
      dialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry",
        "Order Entry Error"), true);
      dialog.destroy();
      return false;
    }
    // Handle the simulation mode
    if(OrderEntryUtilities.isSimulationMode()){
      // Parse the incremental quantity sequence and check if it had errors
      incrementSequence = parseSequence(incrementSequenceField.getText());
      if(sequenceTooBig){
        MessageWindow dialog = new MessageWindow(
            "Number too big in the incremental quantity sequence!\nShould have max 9 digits!",
            MessageWindow.errorLevel);
        dialog.show(CVSApplication.getInstance().getActiveWindow2(), "Server-Side Contingency Error", true);
        dialog.destroy();
        return false;
      }
      // If the user selected a sequence, but entered a zero length sequence
      // we have an error
      SelectionMode normalize = (SelectionMode)((EnumKey)quantityTypeCombo.getSelectedItem()).getValue();
      // A text holding only zeros or separators parses to an empty list, so it fails here even
      // though the field is not blank.
      if(SelectionMode.SEQUENCE == normalize && incrementSequence.size() < 1){
        MessageWindow dialog = new MessageWindow("Null incremental quantity sequence!",
            MessageWindow.errorLevel);
        dialog.show(CVSApplication.getInstance().getActiveWindow2(), "Server-Side Contingency Error", true);
        dialog.destroy();
        return false;
      }
      // Parse the delay sequence
      delaySequence = parseSequence(delaySequenceField.getText());
      if(sequenceTooBig){
        MessageWindow dialog = new MessageWindow("Number too big in the delay sequence!\nShould have max 9 digits!",
            MessageWindow.errorLevel);
        dialog.show(CVSApplication.getInstance().getActiveWindow2(), "Server-Side Contingency Error", true);
        dialog.destroy();
        return false;
      }
      // If the user selected a sequence, but entered a zero length sequence
      // we have an error
      normalize = (SelectionMode)((EnumKey)delayTypeCombo.getSelectedItem()).getValue();
      if(SelectionMode.SEQUENCE == normalize && delaySequence.size() < 1){
        // Display the message
        MessageWindow dialog = new MessageWindow("Null delay sequence!", MessageWindow.errorLevel);
        dialog.show(CVSApplication.getInstance().getActiveWindow2(), "Server-Side Contingency Error", true);
        dialog.destroy();
        return false;
      }
    }
    // Perform here the check for the current account type
    if(type == OrderFeature.ICEBERG){
      // The incremental quantity may not exceed the order quantity
      if(orderModel.getCurrentLegQuantity() < quantityField.getValue()){
        MessageWindow dialog = new MessageWindow("Incremental Quantity is greather than order quantity!",
            MessageWindow.errorLevel);
        dialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry",
          "Order Entry Error"), true);
        dialog.destroy();
        return false;
      }
      // Check if we can add it for the current order when set
      if(orderModel.getRouting() != OrderType.LIMIT){
        String str = '\"' + OrderTextFormatter.describeOrderAttribute(type)
            + "\" can be set only for limit orders!";
        MessageWindow dialog = new MessageWindow(str, MessageWindow.errorLevel);
        dialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry",
          "Order Entry Error"), true);
        dialog.destroy();
        return false;
      }
    }
    // Validate the QTS against the routing field
    if(type == OrderFeature.QTS && orderModel.getRouting() != OrderType.STOP){
      String str = '\"' + OrderTextFormatter.describeOrderAttribute(type)
          + "\" can be set only for stop orders!";
      MessageWindow dialog = new MessageWindow(str, MessageWindow.errorLevel);
      dialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry",
        "Order Entry Error"), true);
      dialog.destroy();
      return false;
    }
    // Validate that the user is not using a contingency blocked by the OE API
    String info = errorLabel.getText().trim();
    if(info.length() > 0){
      String str = '\"' + OrderTextFormatter.describeOrderAttribute(type) + "\" " + errorLabel.getText();
      MessageWindow dialog = new MessageWindow(str, MessageWindow.errorLevel);
      dialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry",
        "Order Entry Error"), true);
      dialog.destroy();
      return false;
    }
    return true;
  }

  /**
   * Parses a sequence. and generate a list of result values.
   *
   * @param textToParse, eg: "1-3-4-5-6", leading zeros are removed.
   *
   * @return an ListView with values
   */
  private ObjectListView parseSequence(String textToParse){
    // The flag is reset on every call, so it only describes the most recent parse. validateInput
    // has to read it after each call, before the next parse overwrites it.
    sequenceTooBig = false;
    char separator = '-';
    final ObjectList result = new ObjectList();
    final int length = textToParse.length();
    int lastPos = 0;
    int pos = textToParse.indexOf(separator, lastPos);
    // Parse up to the last separator
    while(pos > -1){
      // The user continuously typed the separator char. In this case, we discard it
      // an continue. We have to advance otherwise we got stuck
      if(lastPos == pos){
        lastPos += 1;
      }else{
        // Grab the string
        String str = textToParse.substring(lastPos, pos);
        // See if this string is valid
        if(str.length() > 9){
          sequenceTooBig = true;
          lastPos = pos + 1;
        }else{
          // Remove all excess zeros
          if(str.startsWith("0")){
            // Find first non zero value. Start from 1. May be 000032
            int start = 1;
            while(start < str.length() && str.charAt(start) == '0'){
              start += 1;
            }
            str = str.substring(start);
          }
          // If the string is zero length do nothing
          if(str.length() > 0){
            // Compute the value
            result.add(Integer.parseInt(str));
            // Continue to the next position
            lastPos = pos + 1;
          }else{
            // Continue to the next position
            lastPos = pos + 1;
          }
        }
      }
      // Advance to the next position
      if(lastPos < length){
        pos = textToParse.indexOf(separator, lastPos);
      }else{
        // We reached the end of the string
        pos = -1;
      }
    }
    // This handles the piece after the last separator. For "5-" lastPos equals length, so nothing
    // more is added and the result is [5].
    if(lastPos < length){
      String str = textToParse.substring(lastPos, length);
      // See if this string is valid
      if(str.length() > 9){
        sequenceTooBig = true;
      }else{
        // Remove all excess zeros
        if(str.startsWith("0")){
          // Find first non zero value. Start from 1. May be 000032
          int start = 1;
          while(start < str.length() && str.charAt(start) == '0'){
            start += 1;
          }
          str = str.substring(start);
        }
        // If the string is zero length do nothing
        if(str.length() > 0){
          // Compute the value
          result.add(Integer.parseInt(str));
        }
      }
    }
    // Return the final result
    return result.getView();
  }

  /**
   * Format the sequence to a string.
   *
   * @param sequence, the sequence to process.
   *
   * @return the formatted string.
   */
  private String formatSequence(ObjectListView sequence){
    // The text is built before the builder goes back to the pool. Example: [1, 3, 4] gives
    // "1-3-4", and an empty list gives "". parseSequence reads this format back, except that zeros
    // are dropped.
    StringBuilder buffer = StringBuilderPool.borrow();
    // Start to process the sequence
    int size = sequence.size();
    for(int i = 0; i < size; i++){
      buffer.append(sequence.get(i));
      // Add a separator if required
      if(i < size - 1){
        buffer.append('-');
      }
    }
    String result = buffer.toString();
    // Return to pool
    StringBuilderPool.recycle(buffer);
    return result;
  }

  /**
   * Compute if this order is supported by the account.
   */
  private boolean isSupportedByAccount(){
    // Support is judged from the combo's current selection, not from the type setOrder derives
    // from the order or model. During setOrder this is read before the combo is re-selected below.
    // Any Throwable counts as not supported, which setOrder shows as "Not Supported by OE
    // Account".
    AccountKey accountKey = (AccountKey)typeCombo.getSelectedItem();
    OrderFeature account = accountKey.getAccount();
    OrderOrigin side = accountKey.getSide();
    try{
      // We need to recompute the support for the execution rules
      return contingencyRules.isActionAllowed(orderModel.getCurrentLegSecurity(), currentOrder, account, side);
    }catch(Throwable thr){
      thr.printStackTrace();
      return false;
    }
  }

  /**
   * Sets the enable selector state and refreshes the panel.
   */
  public void setSelectedAndRefresh(boolean checB){
    // Both flags are consumed and cleared by the setOrder call below. The enable state is set
    // after that call, so it overrides the one setOrder derived from settings, and passing false
    // leaves the box disabled.
    enableCheckBox.setSelected(checB);
    forceRefresh = true;
    defaultQuantityPending = true;
    setOrder(currentOrder, currentOrderRecord, orderModel, editing);
    enableCheckBox.setEnabled(checB);
  }
}
