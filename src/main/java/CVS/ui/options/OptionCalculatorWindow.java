/*
 * Builds a popup option calculator with inputs on the left (option type, strike, underlying and
 * option prices, volatility, rate, and a days-to-expiry or explicit-date choice) and, on the
 * right, the contract identity, pricing-model choice, result and Greeks. setOptionContext stores
 * call, put and underlying quote models plus a strike chain, then loadSeries fills the inputs from
 * the chosen side and backs an implied volatility out of its price. Radio and button commands
 * arrive in onCommand, which reloads a side, toggles the date inputs, resets, or runs
 * calculateOptionValue or calculateImpliedVolatility. Every computation goes through one shared
 * OptionGreeks instance, configured with setModel and then setInputs or recalculate before its
 * results are read. cleanUp unhooks and disposes the widgets, the calculator and the three price
 * bindings.
 */
package CVS.ui.options;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.editors.NumberEditor;
import CVS.ComponentsV2.editors.NumberTextField;
import CVS.priceselector.PriceStepper;
import CVS.priceselector.StrikeSelector;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.PricingModel;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.InstrumentHolder;
import CVS.contract.OptionType;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.contract.Security;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.cache.ContractCode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The window shows usable defaults or placeholders until setOptionContext supplies quote models.
 * The constructor must run initComponents before layoutComponents, because the layout adds the
 * fields that initComponents creates.
 */
public class OptionCalculatorWindow extends PopupContent {
    // Inner field trackers
    private StrikeSelector strikeBinding;
    /**
     * The two PriceSteppers bind the underlying and option editors to their source providers. They
     * are enabled in initComponents and released in cleanUp.
     */
    private PriceStepper underlyingBinding;
    private PriceStepper optionBinding;
    // Listeners
    private InputListener inputListener;
    // GUI Components
    RadioButton callButton;
    /**
     * putButton and callButton share one RadioGroup. Every calculation derives the put flag from
     * putButton.isSelected() alone, so any state where put is not selected is priced as a call.
     */
    RadioButton putButton;
    private RadioButton explicitDateButton;
    private RadioButton dteButton;
    private PriceEditor optionPriceField;
    private PriceEditor strikeField;
    private PriceEditor underlyingField;
    /**
     * Holds volatility as a percentage. loadSeries and recalculateFromStrike write percent values
     * into it, and calculateOptionValue divides by 100 before pricing, so 30 becomes 0.30.
     */
    private NumberEditor volatilityField;
    /**
     * Its value is passed as the dividend yield by calculateOptionValue and
     * calculateImpliedVolatility. loadSeries fills it from the stored dividendYield field.
     */
    private PriceEditor roiField;
    /**
     * Bounded from 0 to Double.MAX_VALUE. It is read as the day count when dteButton is selected;
     * otherwise explicitDateField is converted to a day count instead.
     */
    private NumberEditor dteField;
    /**
     * Starts disabled and is enabled by the "Explicit Date" command. The two calculation methods
     * turn its date into a day count relative to today.
     */
    private DatePickerField explicitDateField;
    /**
     * These two labels, together with optionExpiryLabel, are package-visible, as are the call and
     * put buttons and optionChain. loadSeries rewrites their text from the selected series,
     * falling back to the localized captions if that fails.
     */
    JLabel optionIdentityLabel;
    private JLabel futureIdentityLabel;
    JLabel optionExpiryLabel;
    private JLabel futureExpiryLabel;
    /**
     * The caption switches between the option-value and implied-volatility texts, depending on
     * which calculation ran last. The label next to it shows the matching formatted number, or is
     * blank after a failure.
     */
    private JLabel optionValueCaption;
    private JLabel optionValueLabel;
    private ComponentButton impliedVolButton;
    private ComponentButton calculateValueButton;
    private ComponentButton resetButton;
    private ComponentButton closeButton;
    /**
     * Its selected item is cast to PricingModel and pushed into pricingCalculator before each
     * volatility or value computation. Entries other than PricingModel values would therefore fail
     * the cast inside the calculation try blocks.
     */
    private TextComboBox modelCombo;
    /**
     * The five Greek fields are read-only outputs. calculateOptionValue fills them from the
     * calculator's text getters; a failed calculation or an implied-volatility run blanks them,
     * and resetFields sets them back to 0.0.
     */
    private NumberTextField deltaField;
    private NumberTextField gammaField;
    private NumberTextField thetaField;
    private NumberTextField rhoField;
    private NumberTextField vegaField;
    // Misc
    private PriceAdjustmentTracker fieldGroup;
    /**
     * Shared by loadSeries, recalculateFromStrike and both calculation methods. The call order is
     * setModel, then setInputs or recalculate, then reading getVolatility, getFairValue or the
     * Greek text getters. Its decimal setting comes from setDecimalCount.
     */
    private OptionGreeks pricingCalculator;
    /**
     * Set by setOptionContext and iterated by recalculateFromStrike to find the quote whose strike
     * price equals the typed value. It must be set before recalculateFromStrike runs.
     */
    LegSource optionChain;
    private Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    private FontMetrics fontMetrics;
    /**
     * A null call or put model makes loadSeries fall back to resetFieldValues for that side
     * instead of reading quotes.
     */
    QuoteModel callSeries = null;
    QuoteModel putSeries = null;
    /**
     * The underlying quote model. Its prices and price symbol feed the underlying field and the
     * strike format; when it is null, the try blocks leave values at zero and the formatter
     * characters at a blank.
     */
    QuoteModel futureSeries = null;
    /**
     * Stored by setOptionContext. loadSeries and recalculateFromStrike pass this stored value to
     * the calculator, while the explicit calculation methods read roiField instead.
     */
    private double dividendYield = 0.;
    /**
     * Together with useSpot and useExpiry, this flag selects which day-count getter loadSeries
     * uses. With all three at their default of true, the count comes from calendarAdjustedDays.
     */
    private boolean useForward = true;
    private boolean useSpot = true;
    private boolean useExpiry = true;
    /**
     * Registered as the strike editor's start/stop listener in initComponents. It receives this
     * window so that it can act on it.
     */
    private ToolbarCallback strikeChangeListener;

    /**
     * Creates the listeners first because initComponents attaches strikeChangeListener and
     * inputListener to the strike editor.
     */
    public OptionCalculatorWindow() {
        setTitle(Messages.getMessage("Options", "id_options_calculator"));
        setResizable(true);
        strikeChangeListener = new ToolbarCallback(this);
        inputListener = new InputListener(this);

        // initComponents must come first: layoutComponents places the components it creates, and
        // would hit null fields otherwise.
        initComponents();
        layoutComponents();

        // Binds the Escape key to an action named "Close", the same string onCommand handles by
        // hiding and cleaning up the window.
        getShortcuts().registerAction(new KeyActionDescriptor("Close", KeyEvent.VK_ESCAPE), 2);
    }

    @Override
    public void cleanUp() {
        // When canClose() reports true, cleanup stops here and nothing below is disposed or
        // released.
        if (this.canClose()) {
            return;
        }

        // The eight buttons wired to getActionListener in initComponents are unhooked and disposed
        // in turn. The radio buttons use fire listeners and the ComponentButtons use command
        // listeners, matching how each was attached.
        this.callButton.removeFireListener(this.getActionListener());
        this.callButton.dispose();

        this.putButton.removeFireListener(this.getActionListener());
        this.putButton.dispose();

        this.dteButton.removeFireListener(this.getActionListener());
        this.dteButton.dispose();

        this.explicitDateButton.removeFireListener(this.getActionListener());
        this.explicitDateButton.dispose();

        this.calculateValueButton.removeCommandListener(this.getActionListener());
        this.calculateValueButton.dispose();

        this.impliedVolButton.removeCommandListener(this.getActionListener());
        this.impliedVolButton.dispose();

        this.resetButton.removeCommandListener(this.getActionListener());
        this.resetButton.dispose();

        this.closeButton.removeCommandListener(this.getActionListener());
        this.closeButton.dispose();

        // Gives each editor its own cleanUp before the calculator is disposed and the bindings
        // that wrap three of these editors are released.
        this.optionPriceField.cleanUp();
        this.strikeField.cleanUp();
        this.underlyingField.cleanUp();
        this.volatilityField.cleanUp();
        this.roiField.cleanUp();
        this.dteField.cleanUp();
        this.explicitDateField.cleanUp();

        this.pricingCalculator.dispose();

        this.strikeBinding.release();
        this.optionBinding.release();
        this.underlyingBinding.release();

        // The superclass cleanup runs last, after this window's own widgets and bindings have been
        // torn down.
        super.cleanUp();
    }

    /**
     * Creates every widget and its sizing before layoutComponents runs. Sizes come from the
     * metrics of the default plain font, so the layout scales with the font.
     */
    private void initComponents() {
        fontMetrics = FallbackFont.getMetrics(defaultFont);

        // Example: a font height of 15 gives 21-pixel-high fields and buttons.
        int buttonHeightSize = this.fontMetrics.getHeight() + 6;
        // Seven 'W' widths plus 25, but at least 100. With an 11-pixel 'W' this is 11 × 7 + 25 =
        // 102; with an 8-pixel 'W' it is 81, which is raised to 100.
        int priceFieldSize = Math.max(this.fontMetrics.charWidth('W') * 7 + 25, 100);
        Dimension priceFieldDimension = new Dimension(priceFieldSize, buttonHeightSize);
        int boolPriceSize = this.fontMetrics.charWidth('W') * 10;
        Dimension boolPriceDimension = new Dimension(boolPriceSize, buttonHeightSize);
        // Eighteen 'W' widths, but at least 150. This width is reused for the two calculate
        // buttons so they line up with the model combo.
        int modelComboSize = Math.max(this.fontMetrics.charWidth('W') * 18, 150);
        Dimension modelComboDimension = new Dimension(modelComboSize, buttonHeightSize);
        // BLACK76 is set on the calculator here and also added as the first combo item, so the
        // initial combo selection and the calculator's model agree.
        PricingModel defaultModel = PricingModel.BLACK76;

        this.pricingCalculator = new OptionGreeks("Calculator");
        this.pricingCalculator.setModel(defaultModel);
        this.fieldGroup = new PriceAdjustmentTracker();

        this.callButton = new RadioButton("Call", Messages.getMessage("Options", "id_call"));
        this.callButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        // Call starts selected, so the first loadSeries or calculation without an explicit type
        // treats the option as a call.
        this.callButton.setSelected(true);
        this.callButton.addFireListener(this.getActionListener());

        this.putButton = new RadioButton("Put", Messages.getMessage("Options", "id_put"));
        this.putButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        this.putButton.setSelected(false);
        this.putButton.addFireListener(this.getActionListener());

        RadioGroup ctGrp = new RadioGroup();
        ctGrp.addButton(this.callButton);
        ctGrp.addButton(this.putButton);

        this.strikeField = new PriceEditor("Strike");
        strikeField.setFont(defaultFont);
        strikeField.setFixedSize(priceFieldDimension.width, priceFieldDimension.height);
        strikeField.setAdjustable(false);
        // Strike edits reach inputListener as price events and strikeChangeListener as start/stop
        // events. The StrikeSelector below then wraps the same editor.
        strikeField.addPriceListener(this.inputListener);
        strikeField.setToolTipText(Messages.getMessage("Options", "id_tooltip_strike"));
        strikeField.addStartStopListener(this.strikeChangeListener);
        ToolbarStateProvider tsp = new ToolbarStateProvider(this);
        this.strikeBinding = new StrikeSelector(tsp, strikeField);
        this.strikeBinding.setEnabled(true);

        // Strike, option and underlying editors are registered in fieldGroup. onCommand commits
        // the group before calculating an option value and aborts if the commit fails.
        this.fieldGroup.register(this.strikeField, "Strike");

        this.optionPriceField = new PriceEditor("Option");
        optionPriceField.setFont(defaultFont);
        optionPriceField.setFixedSize(priceFieldDimension.width, priceFieldDimension.height);
        optionPriceField.setAdjustable(false);
        optionPriceField.setToolTipText(Messages.getMessage("Options", "id_tooltip_option_settlement"));
        // The option editor's stepper draws from an ActiveSourceProvider built on this window,
        // while the underlying editor uses a SecondarySourceProvider.
        ActiveSourceProvider asp = new ActiveSourceProvider(this);
        this.optionBinding = new PriceStepper(asp, optionPriceField);
        this.optionBinding.setEnabled(true);

        this.fieldGroup.register(optionPriceField, "Option Settlement");

        this.underlyingField = new PriceEditor("Under Future");
        underlyingField.setFont(defaultFont);
        underlyingField.setFixedSize(priceFieldDimension.width, priceFieldDimension.height);
        underlyingField.setAdjustable(false);
        underlyingField.setToolTipText(Messages.getMessage("Options", "id_tooltip_underlying_settlement"));
        SecondarySourceProvider ssp = new SecondarySourceProvider(this);
        this.underlyingBinding = new PriceStepper(ssp, underlyingField);
        this.underlyingBinding.setEnabled(true);

        this.fieldGroup.register(this.underlyingField, "Undelying Last");

        // Starts at 0.0 until resetFieldValues or loadSeries writes a percentage into it.
        this.volatilityField = new NumberEditor("", 0.0d);
        volatilityField.setFont(defaultFont);
        volatilityField.setFixedSize(priceFieldDimension.width, priceFieldDimension.height);
        volatilityField.setToolTipText(Messages.getMessage("Options", "id_tooltip_volatility"));

        this.roiField = new PriceEditor("", '4', 0.);
        roiField.setFont(defaultFont);
        roiField.setFixedSize(priceFieldDimension.width, priceFieldDimension.height);
        roiField.setAdjustable(false);
        roiField.setToolTipText(Messages.getMessage("Options", "id_tooltip_roi"));

        this.dteButton = new RadioButton("DTE/TDTE", Messages.getMessage("Options", "id_dte_tdte"));
        this.dteButton.setFont(defaultFont);
        // DTE starts selected while explicitDateField starts disabled, so the enabled input
        // matches the selected radio before any command arrives.
        this.dteButton.setSelected(true);
        this.dteButton.addFireListener(this.getActionListener());

        this.explicitDateButton = new RadioButton("Explicit Date", Messages.getMessage("Options", "id_explicit_date"));
        this.explicitDateButton.setFont(defaultFont);
        this.explicitDateButton.setSelected(false);
        this.explicitDateButton.addFireListener(this.getActionListener());

        RadioGroup expGrp = new RadioGroup();
        expGrp.addButton(this.dteButton);
        expGrp.addButton(this.explicitDateButton);

        // Lower bound 0 and upper bound Double.MAX_VALUE, so the editor itself does not accept a
        // negative day count.
        this.dteField = new NumberEditor("", 0.0d, 0.0d, Double.MAX_VALUE);
        dteField.setFont(defaultFont);
        dteField.setFixedSize(priceFieldDimension.width, priceFieldDimension.height);
        dteField.setEnabled(true);
        dteField.setToolTipText(Messages.getMessage("Options", "id_tooltip_dte"));

        this.explicitDateField = new DatePickerField("date");
        explicitDateField.setFont(defaultFont);
        explicitDateField.setFixedSize(priceFieldDimension.width, priceFieldDimension.height);
        explicitDateField.setEnabled(false);
        explicitDateField.setToolTipText(Messages.getMessage("Options", "id_tooltip_explicit_date"));

        Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        // The identity and expiry labels start with localized placeholder captions. The bold font
        // set second replaces the default font set just before it.
        this.optionIdentityLabel = new JLabel(Messages.getMessage("Options", "id_option_identity"));
        this.optionIdentityLabel.setFont(defaultFont);
        this.optionIdentityLabel.setFont(boldFont);

        this.futureIdentityLabel = new JLabel(Messages.getMessage("Options", "id_future_identity"));
        this.futureIdentityLabel.setFont(defaultFont);
        this.futureIdentityLabel.setFont(boldFont);

        this.optionExpiryLabel = new JLabel(Messages.getMessage("Options", "id_option_expiry_date"));
        this.optionExpiryLabel.setFont(defaultFont);
        this.optionExpiryLabel.setFont(boldFont);

        this.futureExpiryLabel = new JLabel(Messages.getMessage("Options", "id_future_expiry_date"));
        this.futureExpiryLabel.setFont(defaultFont);
        this.futureExpiryLabel.setFont(boldFont);

        // The command string given here is what onCommand compares. The button is 30 pixels taller
        // than a field and as wide as the model combo.
        this.calculateValueButton = new ComponentButton("Calculate Option Value");
        this.calculateValueButton.setFont(defaultFont);
        this.calculateValueButton.setButtonSize(modelComboSize, buttonHeightSize + 30);
        this.calculateValueButton.setText(Messages.getMessage("Options", "id_calculate_option_value"));
        this.calculateValueButton.addCommandListener(this.getActionListener());
        this.calculateValueButton.addMouseListener(new ToolbarHoverListener(this));

        this.impliedVolButton = new ComponentButton("Calculate Implied Volatility");
        this.impliedVolButton.setFont(defaultFont);
        this.impliedVolButton.setButtonSize(modelComboSize, buttonHeightSize + 30);
        this.impliedVolButton.setText(Messages.getMessage("Options", "id_calculate_implied_volatility"));
        this.impliedVolButton.addCommandListener(this.getActionListener());
        this.impliedVolButton.addMouseListener(new ToolbarHoverListenerAlt(this));

        // Reset and Close share the Greek-field size of ten 'W' widths.
        this.resetButton = new ComponentButton("Reset");
        this.resetButton.setFixedSize(boolPriceDimension);
        this.resetButton.setFont(defaultFont);
        this.resetButton.setText(Messages.getMessage("Options", "id_reset"));
        this.resetButton.addCommandListener(this.getActionListener());

        this.optionValueCaption = new JLabel(Messages.getMessage("Options", "id_option_value"));
        this.optionValueCaption.setFont(boldFont);
        // The same "0.0" text that resetFields writes back.
        this.optionValueLabel = new JLabel("0.0");
        this.optionValueLabel.setFont(boldFont);

        // Adds the default model first, followed by six alternatives; the caller can change the
        // selection through setOptionContext.
        this.modelCombo = new TextComboBox("Computing Model");
        this.modelCombo.setFont(defaultFont);
        this.modelCombo.addItem(defaultModel);
        this.modelCombo.addItem(PricingModel.WHALEY);
        this.modelCombo.addItem(PricingModel.BLACK_SCHOLES);
        this.modelCombo.addItem(PricingModel.BINOMIAL);
        this.modelCombo.addItem(PricingModel.TRINOMIAL);
        this.modelCombo.addItem(PricingModel.BJERKSUND_STENSLAND);
        this.modelCombo.addItem(PricingModel.BACHELIER);
        this.modelCombo.setMinimumSize(modelComboDimension);
        this.modelCombo.setMaximumSize(modelComboDimension);
        this.modelCombo.setPreferredSize(modelComboDimension);

        // Each Greek field starts at 0.0 and is not editable; it is only written by the
        // calculation and reset paths.
        this.deltaField = new NumberTextField("");
        this.deltaField.setValue(0.0);
        this.deltaField.setFont(defaultFont);
        this.deltaField.setFixedSize(boolPriceDimension);
        this.deltaField.setEditable(false);

        this.gammaField = new NumberTextField("");
        this.gammaField.setValue(0.0);
        this.gammaField.setFont(defaultFont);
        this.gammaField.setFixedSize(boolPriceDimension);
        this.gammaField.setEditable(false);

        this.thetaField = new NumberTextField("");
        this.thetaField.setValue(0.0);
        this.thetaField.setFont(defaultFont);
        this.thetaField.setFixedSize(boolPriceDimension);
        this.thetaField.setEditable(false);

        this.rhoField = new NumberTextField("");
        this.rhoField.setValue(0.0);
        this.rhoField.setFont(defaultFont);
        this.rhoField.setFixedSize(boolPriceDimension);
        this.rhoField.setEditable(false);

        this.vegaField = new NumberTextField("");
        this.vegaField.setValue(0.0);
        this.vegaField.setFont(defaultFont);
        this.vegaField.setFixedSize(boolPriceDimension);
        this.vegaField.setEditable(false);

        this.closeButton = new ComponentButton("Close");
        this.closeButton.setFixedSize(boolPriceDimension);
        this.closeButton.setFont(defaultFont);
        this.closeButton.setText(Messages.getMessage("Options", "id_close"));
        this.closeButton.addCommandListener(this.getActionListener());
    }

    /**
     * Stacks eight label-and-editor rows into a left column, puts the calculator grid to its
     * right, adds a help panel below, and wraps everything in a scroll pane filling the window.
     */
    private void layoutComponents() {
        JPanel calculatorGrid;
        JPanel leftPad = new JPanel();
        JPanel leftRow1 = new JPanel();
        {
            // Each row puts a 5-pixel strut, a label, and then horizontal glue before the editor,
            // so the editors are pushed to the right edge of the column.
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_option_type"));
            lbl.setFont(defaultFont);
            leftRow1.setLayout(new BoxLayout(leftRow1, BoxLayout.X_AXIS));
            leftRow1.add(Box.createHorizontalStrut(5));
            leftRow1.add(lbl);
            leftRow1.add(Box.createHorizontalGlue());
            leftRow1.add(this.callButton);
            leftRow1.add(this.putButton);
        }

        JPanel leftRow2 = new JPanel();
        leftRow2.setLayout(new BoxLayout(leftRow2, BoxLayout.X_AXIS));
        leftRow2.add(Box.createHorizontalStrut(5));
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_strike"));
            lbl.setFont(defaultFont);
            leftRow2.add(lbl);
        }
        leftRow2.add(Box.createHorizontalGlue());
        leftRow2.add(this.strikeField);

        JPanel leftRow3 = new JPanel();
        leftRow3.setLayout(new BoxLayout(leftRow3, BoxLayout.X_AXIS));
        leftRow3.add(Box.createHorizontalStrut(5));
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_underlying_last"));
            lbl.setFont(defaultFont);
            leftRow3.add(lbl);
        }
        leftRow3.add(Box.createHorizontalGlue());
        leftRow3.add(this.underlyingField);

        JPanel leftRow4 = new JPanel();
        leftRow4.setLayout(new BoxLayout(leftRow4, BoxLayout.X_AXIS));
        leftRow4.add(Box.createHorizontalStrut(5));
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_option_last"));
            lbl.setFont(defaultFont);
            leftRow4.add(lbl);
        }
        leftRow4.add(Box.createHorizontalGlue());
        leftRow4.add(this.optionPriceField);

        JPanel leftRow5 = new JPanel();
        leftRow5.setLayout(new BoxLayout(leftRow5, BoxLayout.X_AXIS));
        leftRow5.add(Box.createHorizontalStrut(5));
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_volatility_prc"));
            lbl.setFont(defaultFont);
            leftRow5.add(lbl);
        }
        leftRow5.add(Box.createHorizontalGlue());
        leftRow5.add(this.volatilityField);

        JPanel leftRow6 = new JPanel();
        leftRow6.setLayout(new BoxLayout(leftRow6, BoxLayout.X_AXIS));
        leftRow6.add(Box.createHorizontalStrut(5));
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_roi_prc"));
            lbl.setFont(defaultFont);
            leftRow6.add(lbl);
        }
        leftRow6.add(Box.createHorizontalGlue());
        leftRow6.add(this.roiField);

        JPanel leftRow7 = new JPanel();
        leftRow7.setLayout(new BoxLayout(leftRow7, BoxLayout.X_AXIS));
        leftRow7.add(Box.createHorizontalStrut(5));
        leftRow7.add(this.explicitDateButton);
        leftRow7.add(Box.createHorizontalGlue());
        leftRow7.add(this.explicitDateField);

        JPanel leftRow8 = new JPanel();
        leftRow8.setLayout(new BoxLayout(leftRow8, BoxLayout.X_AXIS));
        leftRow8.add(Box.createHorizontalStrut(5));
        leftRow8.add(this.dteButton);
        leftRow8.add(Box.createHorizontalGlue());
        leftRow8.add(this.dteField);

        // The DTE row (leftRow8) is added before the explicit-date row (leftRow7), so DTE appears
        // above explicit date on screen.
        leftPad.setLayout(new BoxLayout(leftPad, BoxLayout.Y_AXIS));
        leftPad.add(leftRow1);
        leftPad.add(Box.createVerticalStrut(2));
        leftPad.add(leftRow2);
        leftPad.add(Box.createVerticalStrut(2));
        leftPad.add(leftRow3);
        leftPad.add(Box.createVerticalStrut(2));
        leftPad.add(leftRow4);
        leftPad.add(Box.createVerticalStrut(2));
        leftPad.add(leftRow5);
        leftPad.add(Box.createVerticalStrut(2));
        leftPad.add(leftRow6);
        leftPad.add(Box.createVerticalStrut(2));
        leftPad.add(leftRow8);
        leftPad.add(Box.createVerticalStrut(2));
        leftPad.add(leftRow7);
        leftPad.add(Box.createVerticalStrut(2));

        {
            JPanel jp;
            // The grid is built here, after the left column, and placed to the right of it with a
            // 5-pixel gap.
            calculatorGrid = this.buildCalculatorGrid();
            jp = new ComponentPanel();
            jp.setLayout(new BoxLayout(jp, BoxLayout.X_AXIS));
            jp.add(leftPad);
            jp.add(Box.createHorizontalStrut(5));
            jp.add(calculatorGrid);
            JPanel p = new ComponentPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
            p.add(jp);
            VideoHelpPanel video = new VideoHelpPanel("CVS.Modules.Options.CVSOptionsCalculatorWindow", (byte) 1);
            p.add(video);
            // A 5-pixel empty margin on the top, left and right, with no margin at the bottom.
            p.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
            StyledScrollPane sp = new StyledScrollPane(p, 20, 30);
            this.setLayout(new BorderLayout());
            this.add(sp);
        }
    }

    /**
     * Lays out the right side on a GridBagLayout: the bordered identity frame, the calculate
     * buttons and the model row span two columns, the result and Reset share a row, and the Greeks
     * panel occupies a third column.
     */
    private JPanel buildCalculatorGrid() {
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel optFrame = new JPanel();
        // A black line border with 5-pixel inner padding frames the four identity and expiry
        // labels.
        optFrame.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JPanel subRow1 = new JPanel();
        subRow1.setLayout(new BoxLayout(subRow1, BoxLayout.X_AXIS));
        subRow1.add(Box.createHorizontalGlue());
        subRow1.add(this.optionIdentityLabel);
        subRow1.add(Box.createHorizontalGlue());

        JPanel subRow2 = new JPanel();
        subRow2.setLayout(new BoxLayout(subRow2, BoxLayout.X_AXIS));
        subRow2.add(Box.createHorizontalGlue());
        subRow2.add(this.futureIdentityLabel);
        subRow2.add(Box.createHorizontalGlue());

        JPanel subRow3 = new JPanel();
        subRow3.setLayout(new BoxLayout(subRow3, BoxLayout.X_AXIS));
        subRow3.add(Box.createHorizontalGlue());
        subRow3.add(this.optionExpiryLabel);
        subRow3.add(Box.createHorizontalGlue());

        JPanel subRow4 = new JPanel();
        subRow4.setLayout(new BoxLayout(subRow4, BoxLayout.X_AXIS));
        subRow4.add(Box.createHorizontalGlue());
        subRow4.add(this.futureExpiryLabel);
        subRow4.add(Box.createHorizontalGlue());

        // Each of the four labels sits between two glues, which centres it in its row.
        optFrame.setLayout(new BoxLayout(optFrame, BoxLayout.Y_AXIS));
        optFrame.add(subRow1);
        optFrame.add(subRow2);
        optFrame.add(subRow3);
        optFrame.add(subRow4);

        JPanel calcRow = new JPanel();
        calcRow.setLayout(new BoxLayout(calcRow, BoxLayout.X_AXIS));
        calcRow.add(Box.createHorizontalGlue());
        calcRow.add(this.impliedVolButton);
        calcRow.add(Box.createHorizontalStrut(3));
        calcRow.add(this.calculateValueButton);
        calcRow.add(Box.createHorizontalGlue());

        JPanel modelRow = new JPanel();
        modelRow.setLayout(new BoxLayout(modelRow, BoxLayout.X_AXIS));
        modelRow.add(Box.createHorizontalGlue());
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_computing_model"));
            lbl.setFont(defaultFont);
            modelRow.add(lbl);
        }
        modelRow.add(Box.createHorizontalGlue());
        modelRow.add(this.modelCombo);

        JPanel optionRow = new JPanel();
        optionRow.setLayout(new BoxLayout(optionRow, BoxLayout.X_AXIS));
        optionRow.add(Box.createHorizontalGlue());
        optionRow.add(this.optionValueCaption);
        optionRow.add(Box.createHorizontalStrut(5));
        optionRow.add(this.optionValueLabel);
        optionRow.add(Box.createHorizontalGlue());

        JPanel objOptionResultsPanel = new JPanel();
        JPanel row1 = new JPanel();
        row1.setLayout(new BoxLayout(row1, BoxLayout.X_AXIS));
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_greeks_delta"));
            lbl.setFont(defaultFont);
            row1.add(lbl);
        }
        row1.add(Box.createHorizontalGlue());
        row1.add(Box.createHorizontalStrut(5));
        row1.add(this.deltaField);
        row1.add(Box.createHorizontalStrut(5));

        JPanel row2 = new JPanel();
        row2.setLayout(new BoxLayout(row2, BoxLayout.X_AXIS));
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_greeks_gamma"));
            lbl.setFont(defaultFont);
            row2.add(lbl);
        }
        row2.add(Box.createHorizontalGlue());
        row2.add(Box.createHorizontalStrut(5));
        row2.add(this.gammaField);
        row2.add(Box.createHorizontalStrut(5));

        JPanel row3 = new JPanel();
        row3.setLayout(new BoxLayout(row3, BoxLayout.X_AXIS));
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_greeks_theta"));
            lbl.setFont(defaultFont);
            row3.add(lbl);
        }
        row3.add(Box.createHorizontalGlue());
        row3.add(Box.createHorizontalStrut(5));
        row3.add(this.thetaField);
        row3.add(Box.createHorizontalStrut(5));

        JPanel row4 = new JPanel();
        row4.setLayout(new BoxLayout(row4, BoxLayout.X_AXIS));
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_greeks_rho"));
            lbl.setFont(defaultFont);
            row4.add(lbl);
        }
        row4.add(Box.createHorizontalGlue());
        row4.add(Box.createHorizontalStrut(5));
        row4.add(this.rhoField);
        row4.add(Box.createHorizontalStrut(5));

        JPanel row5 = new JPanel();
        row5.setLayout(new BoxLayout(row5, BoxLayout.X_AXIS));
        {
            JLabel lbl = new JLabel(Messages.getMessage("Options", "id_greeks_vega"));
            lbl.setFont(defaultFont);
            row5.add(lbl);
        }
        row5.add(Box.createHorizontalGlue());
        row5.add(Box.createHorizontalStrut(5));
        row5.add(this.vegaField);
        row5.add(Box.createHorizontalStrut(5));

        JPanel row6 = new JPanel();
        row6.setLayout(new BoxLayout(row6, BoxLayout.X_AXIS));
        row6.add(Box.createHorizontalGlue());
        row6.add(this.closeButton);
        row6.add(Box.createHorizontalStrut(5));

        // The Greeks appear in the order delta, gamma, vega, theta, rho, with a 5-pixel gap after
        // each row.
        objOptionResultsPanel.setLayout(new BoxLayout(objOptionResultsPanel, BoxLayout.Y_AXIS));
        objOptionResultsPanel.add(row1);
        objOptionResultsPanel.add(Box.createVerticalStrut(5));
        objOptionResultsPanel.add(row2);
        objOptionResultsPanel.add(Box.createVerticalStrut(5));
        objOptionResultsPanel.add(row5);
        objOptionResultsPanel.add(Box.createVerticalStrut(5));
        objOptionResultsPanel.add(row3);
        objOptionResultsPanel.add(Box.createVerticalStrut(5));
        objOptionResultsPanel.add(row4);
        objOptionResultsPanel.add(Box.createVerticalStrut(5));

        {
            // The first three rows are added with gridx 0, two columns wide, and filled in both
            // directions. Their gridy is left at its default, so GridBagLayout places them one
            // after another.
            gbc.gridx = 0;
            gbc.weightx = 1;
            // fill across
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(0, 0, 5, 5);
            p.add(optFrame, gbc);
            p.add(calcRow, gbc);
            p.add(modelRow, gbc);
            // From here components keep their preferred size and anchor to the east of their cell,
            // so the result text and Reset hug the right side of their columns.
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.gridwidth = 1;
            p.add(optionRow, gbc);
            gbc.gridx = 1;
            p.add(this.resetButton, gbc);
            gbc.gridx = 2;
            // The Greeks panel is three rows tall and takes all of the vertical weight, so extra
            // height goes to it.
            gbc.gridheight = 3;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            p.add(objOptionResultsPanel, gbc);
            // Close is pinned to row 3 in the same third column, without fill, and with its
            // vertical weight set back to 0.
            gbc.gridy = 3;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.weighty = 0;
            p.add(this.closeButton, gbc);
        }

        return p;
    }

    /**
     * Fills every input with fixed defaults: strike 29, underlying 30, option price 0, volatility
     * 30 percent, rate 0, 40 days, and today's date. Price codes are blanked first, so the values
     * use the blank price format.
     */
    private void resetFieldValues() {
        this.strikeField.setPriceCode(' ');
        this.strikeField.setValue(29.0);
        this.underlyingField.setPriceCode(' ');
        this.underlyingField.setValue(0.0);
        this.underlyingField.setValue(30.0);
        this.optionPriceField.setPriceCode(' ');
        this.optionPriceField.setValue(0.0);
        this.volatilityField.setValue(30.0);
        this.roiField.setValue(0.0);
        this.dteField.setValue(40.0);
        this.explicitDateField.setDate(new DateTime());
    }

    /**
     * Selects the call or put radio and then fills the inputs from that side's quote model. It
     * runs a chain of independent try blocks, so a failure in one section leaves the sections
     * before it filled and the later ones still attempted.
     */
    private void loadSeries(boolean thePutFlag) {
        if (!thePutFlag) {
            this.callButton.setSelected(true);
        } else {
            this.putButton.setSelected(true);
        }

        // activeModel is null when the chosen side has no series. The condition below sends that
        // case to resetFieldValues before activeModel is dereferenced.
        QuoteModel activeModel = !thePutFlag ? this.callSeries : this.putSeries;
        if ((!thePutFlag) && (this.callSeries == null)
                || ((thePutFlag) && (this.putSeries == null))) {
            this.resetFieldValues();
        } else {
            // The series' underlying is cast to ContractDetails. Its price code and timestamp
            // define the strike, and its contract drives the header text.
            ContractDetails deets = (ContractDetails) activeModel.getUnderlying();
            char thePriceReportingFormat;
            ContractCode iSeries = null;
            // Setup strike
            try {
                char strikeCode = deets.getCode();
                // A blank strike format on the option falls back to the underlying's strike
                // format when futureSeries is set.
                if (strikeCode == ' ' && this.futureSeries != null)
                    strikeCode = this.futureSeries.getUnderlying().getPriceSymbol();
                // The strike is built from the price code and timestamp. The editor's price unit
                // is taken from PriceCodec for the same code, so the display and the stepping
                // share one format.
                iSeries = new ContractCode(strikeCode, deets.getTimestamp());
                this.strikeField.setPriceCode(strikeCode);
                this.strikeField.setPriceValue(PriceCodec.getUnit(strikeCode));
                this.strikeField.setValue(iSeries.getPrice());
            } catch (NumberFormatException nfe) {
                // A strike that cannot be parsed shows as 0.0, and iSeries may then still be null
                // for the volatility block, whose catch sets volatility to 0.
                this.strikeField.setValue(0.0d);
            }

            // Setup underlying
            double theUnderlyingValue = 0.0d;
            // Reads the underlying price under the keys "ls", "st" and "ps" in turn, moving to the
            // next key only while the result is NaN. The option block below repeats the same
            // order.
            try {
                theUnderlyingValue = this.futureSeries.getValueFor("ls");
                if (Double.isNaN(theUnderlyingValue)) {
                    theUnderlyingValue = this.futureSeries.getValueFor("st");
                }
                if (Double.isNaN(theUnderlyingValue)) {
                    theUnderlyingValue = this.futureSeries.getValueFor("ps");
                }
                thePriceReportingFormat = this.futureSeries.getUnderlying().getPriceSymbol();
                double theTickSize = this.futureSeries.getUnderlying().getTickSize();
                // In decimal display mode, the underlying's price symbol is replaced by the
                // decimal variant that PriceConverter picks for that symbol and tick size.
                if (PriceConverter.isDecimal()) {
                    char theTmp = PriceConverter.getDecimalPfi(thePriceReportingFormat, theTickSize);
                    if (theTmp != thePriceReportingFormat) {
                        thePriceReportingFormat = theTmp;
                    }
                }
                this.underlyingField.setPriceCode(thePriceReportingFormat);
                this.underlyingField.setPriceValue(theTickSize);
                this.underlyingField.setValue(theUnderlyingValue);
            } catch (Throwable ignore) {
                // Any failure, including a null futureSeries, still writes the value found so far,
                // which is 0.0 if nothing was read.
                this.underlyingField.setValue(theUnderlyingValue);
            }
            // Setup option
            double theOptionValue = 0.0d;
            // The option price is taken from activeModel with the same key fallback and decimal
            // conversion as the underlying.
            try {
                theOptionValue = activeModel.getValueFor("ls");
                if (Double.isNaN(theOptionValue)) {
                    theOptionValue = activeModel.getValueFor("st");
                }
                if (Double.isNaN(theOptionValue)) {
                    theOptionValue = activeModel.getValueFor("ps");
                }
                thePriceReportingFormat = activeModel.getUnderlying().getPriceSymbol();
                double theTickSize = activeModel.getUnderlying().getTickSize();
                if (PriceConverter.isDecimal()) {
                    char theTmp = PriceConverter.getDecimalPfi(thePriceReportingFormat, theTickSize);
                    if (theTmp != thePriceReportingFormat) {
                        thePriceReportingFormat = theTmp;
                    }
                }
                this.optionPriceField.setPriceCode(thePriceReportingFormat);
                this.optionPriceField.setPriceValue(theTickSize);
                this.optionPriceField.setValue(theOptionValue);
            } catch (Throwable ignore) {
                this.optionPriceField.setValue(theOptionValue);
            }

            // Setup ROI
            this.roiField.setValue(this.dividendYield);
            // Setup DTE
            double theValue = 0.0d;
            // Picks the days-to-expiry source from the three flags. With useSpot off, useExpiry is
            // ignored and only useForward decides between calendar days to expiry and business days until close.
            if (this.useSpot()) {
                // With useSpot set, the result is kept to two decimals; without it, the result is
                // rounded to whole days, as the block below shows.
                if (this.useExpiry()) {
                    if (this.useForward()) {
                        theValue = activeModel.getSeries().calendarAdjustedDays();
                    } else {
                        theValue = activeModel.getSeries().businessDays();
                    }
                } else {
                    if (this.useForward()) {
                        theValue = activeModel.getSeries().tradingDaysExcludingBreaks();
                    } else {
                        theValue = activeModel.getSeries().tradingDaysWithBreaks();
                    }
                }
            } else {
                if (this.useForward()) {
                    theValue = activeModel.getSeries().daysToExpiryNow();
                } else {
                    if (!this.useForward()) {
                        theValue = activeModel.getDaysUntilClose();
                    }
                }
            }
            // Integer.MAX_VALUE and Integer.MIN_VALUE are treated as "no value": the DTE field
            // keeps whatever it held before.
            if ((theValue != Integer.MAX_VALUE) && (theValue != Integer.MIN_VALUE)) {
                if (this.useSpot()) {
                    // Rounds to two decimals. For example, 12.3456 becomes round(1234.56) = 1235,
                    // divided by 100, giving 12.35.
                    double tmp = Math.round(theValue * 100.0d) / 100.0d;
                    this.dteField.setValue(tmp);
                } else {
                    // Without useSpot the count is rounded to whole days; for example, 12.6
                    // becomes 13.
                    this.dteField.setValue(Math.round(theValue));
                }
            }

            // Setup explicit date
            DateTime tmpDate = activeModel.getExpiry();
            // A null expiry leaves the date picker unchanged instead of clearing it.
            if (tmpDate != null) {
                this.explicitDateField.setDate(tmpDate);
            }

            // Setup volatility 
            try {
                // The option price is read again with the same key fallback. It is passed to
                // setInputs below together with the strike, the underlying value and the DTE
                // field's current value, which was set just above.
                double dteF = activeModel.getValueFor("ls");
                if (Double.isNaN(dteF)) {
                    dteF = activeModel.getValueFor("st");
                }
                if (Double.isNaN(dteF)) {
                    dteF = activeModel.getValueFor("ps");
                }
                double iStrikeF = iSeries.getPrice();
                double dteI = this.dteField.getValue();
                // The combo's current model is applied before the inputs, so the implied
                // volatility matches the model shown.
                this.pricingCalculator.setModel((PricingModel) this.modelCombo.getSelectedItem());
                char optionFormatter = PriceConverter.getPriceFormatChar(activeModel.getUnderlying());
                // An option price with known inputs gives the implied volatility.
                this.pricingCalculator.setInputs(thePutFlag, iStrikeF, dteF, theUnderlyingValue, optionFormatter, iSeries.getPrefix(), dteI, this.dividendYield);
                double tmpValue = this.pricingCalculator.getVolatility();
                tmpValue *= 100.0d;
                if (!Double.isNaN(tmpValue)) {
                    // getDecimals() decimal places are kept. With 2 decimals the factor is 100, so
                    // a raw 0.253456 × 100 = 25.3456 becomes round(2534.56) = 2535, divided by
                    // 100, giving 25.35. A NaN result leaves the field unchanged.
                    long factor = 1;
                    for (int i_0 = 0; i_0 < this.pricingCalculator.getDecimals(); i_0++) {
                        factor *= 10;
                    }
                    tmpValue = (double) Math.round(tmpValue * factor) / factor;
                    this.volatilityField.setValue(tmpValue);
                }
            } catch (Throwable ignore) {
                // Any failure here, such as a null iSeries after a bad strike, sets the volatility
                // to 0.
                this.volatilityField.setValue(0.0d);
            }

            // Setup header
            try {
                // InstrumentHolder contracts get month name, year and instrument symbol; other
                // contracts use toString(). The strike label and the localized call or put word
                // are then appended.
                Contract theContract = deets.getContract2();
                String theExtraText = "";
                if (theContract instanceof InstrumentHolder) {
                    theExtraText = theContract.getMonthCode().getMonthName();
                    theExtraText += " " + theContract.getYearCode().getYear();
                    theExtraText += " " + theContract.getInstrument().getSymbol();
                } else {
                    theExtraText = theContract.toString();
                }
                theExtraText += " " + iSeries.getLabel();
                theExtraText += (!thePutFlag ? " " + Messages.getMessage("Options", "id_call") : " " + Messages.getMessage("Options", "id_put"));
                this.optionIdentityLabel.setText(theExtraText);
            } catch (Throwable ignore) {
                this.optionIdentityLabel.setText(Messages.getMessage("Options", "id_option_identity"));
            }

            // If the expiry is null, formatDate returns an empty string, so the label shows its
            // caption followed by a space.
            try {
                DateTime theExpiry = activeModel.getExpiry();
                this.optionExpiryLabel.setText(Messages.getMessage("Options", "id_option_expiry_date") + " " + formatDate(theExpiry));
            } catch (Throwable ignore) {
                this.optionExpiryLabel.setText(Messages.getMessage("Options", "id_option_expiry_date"));
            }
        }
    }

    /**
     * Stores the call, put and underlying models, the dividend yield and the strike chain before
     * anything reads them, then selects the model and loads one side. theOptionType must be
     * non-null, because equals is called on it.
     */
    public void setOptionContext(String theOptionType, QuoteModel theCall, QuoteModel thePut, QuoteModel theUnderlying, double theDividendYield, PricingModel thePricingModel, LegSource theChain) {
        this.callSeries = theCall;
        this.putSeries = thePut;
        this.futureSeries = theUnderlying;
        this.dividendYield = theDividendYield;
        this.optionChain = theChain;
        // The model is selected before loadSeries, because loadSeries reads the combo to back out
        // the implied volatility.
        this.modelCombo.setSelectedItem(thePricingModel);

        // Only the exact string of OptionType.P loads the put side; any other string loads the
        // call side.
        if (theOptionType.equals(OptionType.P.toString())) {
            this.loadSeries(true);
        } else {
            this.loadSeries(false);
        }

        // The underlying identity label is symbol, month name and year. Any failure, such as a
        // null underlying, restores the placeholder caption.
        try {
            Contract theContract = theUnderlying.getUnderlying();
            this.futureIdentityLabel.setText(theContract.getInstrument().getSymbol() + " " + theContract.getMonthCode().getMonthName() + " " + theContract.getYearCode().getYear());
        } catch (Throwable ignore) {
            this.futureIdentityLabel.setText(Messages.getMessage("Options", "id_future_identity"));
        }
        try {
            this.futureExpiryLabel.setText(Messages.getMessage("Options", "id_future_expiry_date") + " " + formatDate(theUnderlying.getExpiry()));
        } catch (Throwable ignore) {
            this.futureExpiryLabel.setText(Messages.getMessage("Options", "id_future_expiry_date"));
        }
    }

    /**
     * Re-reads the typed strike, looks it up in optionChain for the current call or put side, and
     * when found refreshes the strike format, underlying, option price and implied volatility from
     * the matching quote model.
     */
    final void recalculateFromStrike() {
        // Handle strike case
        String tmpS = this.strikeField.getText();
        char strikeRep = 32;

        // The text is parsed with the blank price code, held in strikeRep, which becomes the
        // matched code's prefix once a chain entry matches.
        Double tmpV = PriceCodec.parseValue(strikeRep, tmpS);
        QuoteModel iSeries = null;
        boolean thePutFlag;
        if (this.putButton.isSelected()) {
            thePutFlag = true;
        } else {
            thePutFlag = false;
        }
        // Compares with Double.compare, so the match requires exactly equal doubles. If several
        // codes match, the last one wins for both the series and the prefix.
        for (ContractCode code : (Iterable<ContractCode>) this.optionChain.getQuotes()) {
            if (Double.compare(tmpV.doubleValue(), code.getPrice()) == 0) {
                iSeries = this.optionChain.getOrder(code, thePutFlag);
                strikeRep = code.getPrefix();
            }
        }

        // No matching strike leaves every field as it was.
        if (iSeries == null)
            return;

        // Handle existing series case
        try {
            // The strike editor takes the matched prefix as its price code and the option's tick
            // size as its step.
            this.strikeField.setPriceCode(strikeRep);
            this.strikeField.setPriceValue(iSeries.getUnderlying().getTickSize());
            this.strikeField.setValue(tmpV.doubleValue());
        } catch (NumberFormatException nfe) {
            this.strikeField.setValue(0.0d);
        }

        // Setup underlying
        double theUnderlyingValue = 0.0d;
        // The same underlying refresh as in loadSeries, so a new strike also picks up the current
        // underlying price.
        try {
            theUnderlyingValue = this.futureSeries.getValueFor("ls");
            if (Double.isNaN(theUnderlyingValue)) {
                theUnderlyingValue = this.futureSeries.getValueFor("st");
            }
            if (Double.isNaN(theUnderlyingValue)) {
                theUnderlyingValue = this.futureSeries.getValueFor("ps");
            }
            char thePriceReportingFormat = this.futureSeries.getUnderlying().getPriceSymbol();
            double theTickSize = this.futureSeries.getUnderlying().getTickSize();
            if (PriceConverter.isDecimal()) {
                char theTmp = PriceConverter.getDecimalPfi(thePriceReportingFormat, theTickSize);
                if (theTmp != thePriceReportingFormat) {
                    thePriceReportingFormat = theTmp;
                }
            }
            this.underlyingField.setPriceCode(thePriceReportingFormat);
            this.underlyingField.setPriceValue(theTickSize);
            this.underlyingField.setValue(theUnderlyingValue);
        } catch (Throwable ignore) {
            this.underlyingField.setValue(theUnderlyingValue);
        }
        // Setup option
        double theOptionValue = 0.0d;
        // The option price comes from the matched series, using the same key fallback and decimal
        // conversion as in loadSeries.
        try {
            theOptionValue = iSeries.getValueFor("ls");
            if (Double.isNaN(theOptionValue)) {
                theOptionValue = iSeries.getValueFor("st");
            }
            if (Double.isNaN(theOptionValue)) {
                theOptionValue = iSeries.getValueFor("ps");
            }
            char thePriceReportingFormat = iSeries.getUnderlying().getPriceSymbol();
            double theTickSize = iSeries.getUnderlying().getTickSize();
            if (PriceConverter.isDecimal()) {
                char theTmp = PriceConverter.getDecimalPfi(thePriceReportingFormat, theTickSize);
                if (theTmp != thePriceReportingFormat) {
                    thePriceReportingFormat = theTmp;
                }
            }
            this.optionPriceField.setPriceCode(thePriceReportingFormat);
            this.optionPriceField.setPriceValue(theTickSize);
            this.optionPriceField.setValue(theOptionValue);
        } catch (Throwable ignore) {
            this.optionPriceField.setValue(theOptionValue);
        }

        // Setup volatility 
        try {
            // Unlike loadSeries, the option price passed here is the one read just above, and the
            // strike format is the matched prefix. The rounding below matches loadSeries.
            double dteI = this.dteField.getValue();
            this.pricingCalculator.setModel((PricingModel) this.modelCombo.getSelectedItem());
            char optionFormatter = PriceConverter.getPriceFormatChar(iSeries.getUnderlying());
            this.pricingCalculator.setInputs(thePutFlag, tmpV.doubleValue(), theOptionValue, theUnderlyingValue, optionFormatter, strikeRep, dteI, this.dividendYield);
            double tmpValue = this.pricingCalculator.getVolatility();
            tmpValue *= 100.0d;
            if (!Double.isNaN(tmpValue)) {
                long factor = 1;
                for (int i = 0; i < this.pricingCalculator.getDecimals(); i++) {
                    factor *= 10;
                }
                tmpValue = (double) Math.round(tmpValue * factor) / factor;
                this.volatilityField.setValue(tmpValue);
            }
        } catch (Throwable ignore) {
            this.volatilityField.setValue(0.0d);
        }
    }

    /**
     * Gathers type, strike, volatility, underlying price, day count and rate from the inputs,
     * prices them with the selected model, and shows the fair value and Greeks. A failure while
     * gathering or pricing blanks the outputs instead.
     */
    private void calculateOptionValue() {
        try {
            PricingModel theModel = (PricingModel) this.modelCombo.getSelectedItem();
            boolean thePutFlag;
            if (this.putButton.isSelected()) {
                thePutFlag = true;
            } else {
                thePutFlag = false;
            }
            double iStrikeF = this.strikeField.getValue();
            // The field holds a percentage, so 25 becomes 0.25 here.
            double iVolatilityF = this.volatilityField.getValue() / 100.0d;
            double futureF = this.underlyingField.getValue();
            double dteI;
            // With DTE selected the day count is typed directly; otherwise it is derived from the
            // explicit date below.
            if (this.dteButton.isSelected()) {
                dteI = this.dteField.getValue();
            } else
            // use explicit field: days between today and that date, across year boundaries
            {
                DateTime tmpDate = this.explicitDateField.getDate();
                DateTime today = new DateTime();

                // A calendar is obtained from CalendarClock and handed back with recycle after
                // both day-of-year readings have been taken.
                CalendarClock aCal = CalendarClock.obtain();
                aCal.setDate(tmpDate.getYear(), tmpDate.getMonth() - 1, tmpDate.getDay());
                // Starts from the target's day of year. The branches below add or subtract year
                // lengths, so that subtracting today's day of year gives the span across year
                // boundaries.
                int preYearVal = aCal.get(Calendar.DAY_OF_YEAR);
                if (tmpDate.getYear() < today.getYear()) {
                    for (int j = tmpDate.getYear(); j < today.getYear(); j++) {
                        aCal.setField(Calendar.YEAR, j);
                        // Each intermediate year adds that year's length in days to the
                        // target's day count, so the final subtraction spans the year boundary.
                        // For a target next year the count is the target's day-of-year, plus the
                        // length of the current year, minus today's day-of-year.
                        preYearVal -= aCal.getMaximum(Calendar.DAY_OF_YEAR);
                    }
                } else if (tmpDate.getYear() > today.getYear()) {
                    // Example: a target on day 2 of next year, with today on day 364 of a 365-day
                    // year, gives 2 + 365 − 364 = 3 days.
                    for (int j = today.getYear(); j < tmpDate.getYear(); j++) {
                        aCal.setField(Calendar.YEAR, j);
                        preYearVal += daysInYear(j);
                    }
                }
                // Month values are passed minus one, because the DateTime month is converted to
                // the zero-based month that Calendar uses.
                aCal.setDate(today.getYear(), today.getMonth() - 1, today.getDay());
                int postYearVal = aCal.get(Calendar.DAY_OF_YEAR);
                CalendarClock.recycle(aCal);

                // Can come out negative for a past date; it is passed to the calculator unchanged.
                dteI = preYearVal - postYearVal;
            }
            double theDividendYield = this.roiField.getValue();
            this.pricingCalculator.setModel(theModel);

            Double optionCostF = null;
            char optionFormatter = ' ';
            char strikeFormatter = ' ';

            // With an underlying present, the strike format is its raw price symbol and the option
            // format is the decimal variant for its tick size. Without one, both stay blank.
            if (this.futureSeries != null) {
                // Strikes are quoted in the underlying's price format.
                Contract sec = this.futureSeries.getUnderlying();
                char theCurrencyCode = sec.getPriceSymbol();
                strikeFormatter = sec.getPriceSymbol();
                optionFormatter = PriceConverter.getDecimalPfi(theCurrencyCode, sec.getTickSize());
            }

            // recalculate computes the fair value and Greeks that are read after the try block.
            this.pricingCalculator.recalculate(thePutFlag, iStrikeF, iVolatilityF, futureF, optionFormatter, strikeFormatter, dteI, theDividendYield);

        } catch (Throwable tw) {
            // Prints the stack trace and clears the result and Greek fields, so stale numbers from
            // an earlier run are not left on screen.
            tw.printStackTrace();
            this.optionValueCaption.setText(Messages.getMessage("Options", "id_option_value"));
            this.optionValueLabel.setText("");
            this.deltaField.setText("");
            this.gammaField.setText("");
            this.thetaField.setText("");
            this.rhoField.setText("");
            this.vegaField.setText("");
            return;
        }

        // The display format for the fair value defaults to blank. It is replaced by the selected
        // side's price symbol, converted to its decimal variant in decimal mode.
        char theDecimalCount = ' ';

        ContractDetails cd = null;
        // Uses the series matching the current radio selection; with no series for that side, the
        // blank format is kept.
        if (this.putButton.isSelected()) {
            if (this.putSeries != null) {
                cd = (ContractDetails) this.putSeries.getUnderlying();
            }
        } else {
            if (this.callSeries != null) {
                cd = (ContractDetails) this.callSeries.getUnderlying();
            }
        }

        if (cd != null) {
            theDecimalCount = ((Contract) cd).getPriceSymbol();
            double theTickSize = ((Contract) cd).getTickSize();
            if (PriceConverter.isDecimal()) {
                char margin = PriceConverter.getDecimalPfi(theDecimalCount, theTickSize);
                if (margin != theDecimalCount) {
                    theDecimalCount = margin;
                }
            }
        }

        // Read after the try block, so it reflects the recalculate call that just succeeded.
        double dop = this.pricingCalculator.getFairValue();
        this.optionValueCaption.setText(Messages.getMessage("Options", "id_option_value"));
        this.optionValueLabel.setText(PriceConverter.formatValue(dop, theDecimalCount));
        this.deltaField.setText(this.pricingCalculator.getDeltaText());
        this.gammaField.setText(this.pricingCalculator.getGammaText());
        this.thetaField.setText(this.pricingCalculator.getThetaText());
        this.rhoField.setText(this.pricingCalculator.getRhoText());
        this.vegaField.setText(this.pricingCalculator.getVegaText());
    }

    /**
     * Sets the calculator's decimal count, which loadSeries and recalculateFromStrike use as the
     * rounding factor for implied volatility.
     */
    public void setDecimalCount(int theDecimalCount) {
        this.pricingCalculator.setDecimals(theDecimalCount);
    }

    /**
     * Backs an implied volatility out of the typed option price and shows it in the result label.
     * It clears the Greeks, because this path does not compute them.
     */
    private void calculateImpliedVolatility() {
        // Tracks failure so that the caption still switches to implied volatility while the value
        // is left blank.
        boolean failed = false;
        try {
            PricingModel theModel = (PricingModel) this.modelCombo.getSelectedItem();
            boolean thePutFlag;
            if (this.putButton.isSelected()) {
                thePutFlag = true;
            } else {
                thePutFlag = false;
            }
            double iStrikeF = this.strikeField.getValue();
            // The typed option price is the input here, where calculateOptionValue uses the typed
            // volatility.
            double optionCostF = this.optionPriceField.getValue();
            double futureF = this.underlyingField.getValue();
            double dteI;
            // The day count is derived exactly as in calculateOptionValue: typed DTE, or the
            // explicit date converted across year boundaries.
            if (this.dteButton.isSelected()) {
                dteI = this.dteField.getValue();
            } else
            // use explicit field: days between today and that date, across year boundaries
            {
                DateTime tmpDate = this.explicitDateField.getDate();
                DateTime today = new DateTime();

                CalendarClock aCal = CalendarClock.obtain();
                aCal.setDate(tmpDate.getYear(), tmpDate.getMonth() - 1, tmpDate.getDay());
                int preYearVal = aCal.get(Calendar.DAY_OF_YEAR);
                if (tmpDate.getYear() < today.getYear()) {
                    for (int j = tmpDate.getYear(); j < today.getYear(); j++) {
                        aCal.setField(Calendar.YEAR, j);
                        preYearVal -= aCal.getMaximum(Calendar.DAY_OF_YEAR);
                    }
                } else if (tmpDate.getYear() > today.getYear()) {
                    for (int j = today.getYear(); j < tmpDate.getYear(); j++) {
                        aCal.setField(Calendar.YEAR, j);
                        preYearVal += daysInYear(j);
                    }
                }
                aCal.setDate(today.getYear(), today.getMonth() - 1, today.getDay());
                int postYearVal = aCal.get(Calendar.DAY_OF_YEAR);
                CalendarClock.recycle(aCal);

                dteI = preYearVal - postYearVal;
            }
            double theDividendYield = this.roiField.getValue();
            this.pricingCalculator.setModel(theModel);

            Double optionFormatter = null;
            char strikeFormatter = ' ';
            char volatilityFormatter = ' ';
            // The format characters follow the same rule as calculateOptionValue: raw symbol for
            // the strike, decimal variant for the price, blank without an underlying.
            if (this.futureSeries != null) {
                Contract sec = this.futureSeries.getUnderlying();
                char theCurrencyCode = sec.getPriceSymbol();
                strikeFormatter = sec.getPriceSymbol();
                volatilityFormatter = PriceConverter.getDecimalPfi(theCurrencyCode, sec.getTickSize());
            }

            // setInputs drives the volatility solve whose text is read below, unless this block
            // failed.
            this.pricingCalculator.setInputs(thePutFlag, iStrikeF, optionCostF, futureF, volatilityFormatter, strikeFormatter, dteI, theDividendYield);

        } catch (Throwable tw) {
            tw.printStackTrace();
            failed = true;
        }

        // The caption is switched even on failure, so the user sees which calculation produced the
        // blank.
        this.optionValueCaption.setText(Messages.getMessage("Options", "id_implied_volatility"));
        this.optionValueLabel.setText(failed ? "" : this.pricingCalculator.getVolatilityText());

        // The Greeks are blanked, so values from an earlier option-value run do not appear next to
        // an implied volatility.
        this.deltaField.setText("");
        this.gammaField.setText("");
        this.thetaField.setText("");
        this.rhoField.setText("");
        this.vegaField.setText("");
    }

    /**
     * Lays the window out again after loadSeries changed its labels and fields.
     */
    private void refresh() {
        // Re-runs the layout before repainting, so resized label text is measured before it is
        // drawn.
        this.revalidate();
        this.repaint();
    }

    /**
     * Reloads the currently selected side from its series, or the defaults when that side has
     * none, then zeroes the Greeks and restores the option-value caption and the "0.0" label.
     */
    private void resetFields() {
        if (this.putButton.isSelected()) {
            this.loadSeries(true);
        } else {
            this.loadSeries(false);
        }
        this.deltaField.setValue(0.0);
        this.gammaField.setValue(0.0);
        this.thetaField.setValue(0.0);
        this.rhoField.setValue(0.0);
        this.vegaField.setValue(0.0);
        this.optionValueCaption.setText(Messages.getMessage("Options", "id_option_value"));
        this.optionValueLabel.setText("0.0");
    }

    /**
     * Dispatches on the same strings passed as the first constructor argument to each button, plus
     * "Close" from the Escape key binding. Unknown commands go to the superclass.
     */
    @Override
    protected void onCommand(String command) {
        // The put and call branches reload only when their button is actually selected, so a
        // command for a deselected radio does nothing.
        if (command.equals("Call")) {
            if (this.callButton.isSelected()) {
                this.loadSeries(false);
                this.refresh();
            }
        } else if (command.equals("Put")) {
            if (this.putButton.isSelected()) {
                this.loadSeries(true);
                this.refresh();
            }
        } else if (command.equals("DTE/TDTE")) {
            // The DTE and explicit-date commands each enable their own input from their radio's
            // selection state. Switching radios fires both commands, keeping exactly the selected
            // input enabled.
            this.dteField.setEnabled(this.dteButton.isSelected());
        } else if (command.equals("Explicit Date")) {
            this.explicitDateField.setEnabled(this.explicitDateButton.isSelected());
        } else if (command.equals("Calculate Option Value")) {
            // Commits the pending strike, option and underlying edits first. A failed commit
            // aborts the calculation, so prices are never computed from half-entered text.
            if (!this.fieldGroup.commitChanges()) {
                return;
            }
            this.calculateOptionValue();
        } else if (command.equals("Calculate Implied Volatility")) {
            this.calculateImpliedVolatility();
        } else if (command.equals("Reset")) {
            this.resetFields();
        } else if (command.equals("Close")) {
            // Hides the window before cleaning up. cleanUp itself returns early when canClose()
            // reports true.
            this.setVisible(false);
            this.cleanUp();
        } else {
            // Commands not listed here, for example ones registered by the superclass, are handled
            // there.
            super.onCommand(command);
        }
    }

    /**
     * Formats the date as month name, day and year, or returns an empty string if
     * the parameter is null.
     * 
     * @param date the input date
     * @return a non-null string
     */
    private static String formatDate(DateTime date) {
        // Null yields an empty string, so callers can concatenate the result without a check.
        if (date == null) {
            return "";
        }
        return date.getMonthName() + " " + date.getDay() + ", " + date.getYear();
    }

    /**
     * For example, year 2000 is a leap year (366 days) and 1900 is not (365), following
     * GregorianCalendar's leap-year rule.
     */
    private static int daysInYear(int year) {
        return new GregorianCalendar().isLeapYear(year) ? 366 : 365;
    }

    /**
     * The three flag setters take effect on the next loadSeries, through a type command, Reset or
     * setOptionContext; they do not recompute the DTE field themselves.
     */
    public void setUseForward(boolean useForward) {
        this.useForward = useForward;
    }

    private boolean useForward() {
        return this.useForward;
    }

    public void setUseSpot(boolean useSpot) {
        this.useSpot = useSpot;
    }

    private boolean useSpot() {
        return this.useSpot;
    }

    public void setUseExpiry(boolean useExpiry) {
        this.useExpiry = useExpiry;
    }

    private boolean useExpiry() {
        return this.useExpiry;
    }

    /**
     * The three enable methods choose which of option price and volatility can be typed. The first
     * makes volatility the only input, the next makes option price the only input, and the third
     * enables both.
     */
    final void enableVolatilityEntry() {
        this.optionPriceField.setEnabled(false);
        this.volatilityField.setEnabled(true);
    }

    final void enableOptionEntry() {
        this.optionPriceField.setEnabled(true);
        this.volatilityField.setEnabled(false);
    }

    final void enableBothEntry() {
        this.optionPriceField.setEnabled(true);
        this.volatilityField.setEnabled(true);
    }

    /**
     * OptionType.P selects put; any other value, including null, selects call. Only the radio
     * state is set here.
     */
    public void selectOptionType(OptionType theType) {
        if (theType == OptionType.P) {
            this.putButton.setSelected(true);
        } else {
            this.callButton.setSelected(true);
        }
    }
}
