/*
 * Runs the named actions chosen on an options table cell for that cell's quote. onChange compares
 * the action name against a fixed set of names. Copying the table to the clipboard needs no quote;
 * every other action needs the quote's underlying contract and then shows a monetary value,
 * contract details or a quote request, toggles the UdsBuilder, stores a price alarm, opens the
 * option calculator or what-if charts, or passes a chart action to ModuleTrigger. A failure in any
 * branch is caught and reported with the action, column and quote. release drops the table and
 * alarm manager references.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.alarms.AlarmManager;
import CVS.alarms.EmailNotification;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.QuotePrices;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Translations;
import CVS.quotes.QuoteModel;
import CVS.orderentry2.NetPosition;
import CVS.q.z.rfqdialog.PlaceRfqPanel;
import CVS.uds.ui.UdsBuilder;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.G.greeks.OptionGreeks;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ModuleTrigger;

/**
 * The table serves as the dialog parent and as the source of the options model; the alarm manager
 * stores accepted alarms.
 */
class ModelActionHandler extends LifecycleObject implements ChangeHandler {

    private OptionsTable table;
    private AlarmManager alarmManager;

    public ModelActionHandler(OptionsTable table,
            AlarmManager alarmManager) {
        this.table = table;
        this.alarmManager = alarmManager;
    }

    @Override
    public void release() {
        // A second release returns early, so the references are cleared and the parent is released
        // only once.
        if (isReleased2()) {
            return;
        }
        this.table = null;
        this.alarmManager = null;
        super.release();

    }

    /**
     * Handles the action that occured on the given quote model instance and
     * column.
     * 
     * @param action --
     *            the name of the action intented to be taken
     * @param quoteModel --
     *            the affected quote model instance around which action will be
     *            performed
     * @param column --
     *            the column on which action is performed
     */
    @Override
    public void onChange(String action, QuoteModel quoteModel,
            OptionColumn column) {
        try {
            // copy to clipboard special action first
            if (action == "Copy to Clipboard") {
                // A copier is created for each call and released right after copying.
                ClipboardCopyAction copier = new ClipboardCopyAction(table);
                copier.copyToClipboard();
                copier.release();
                return; // done
            }

            // the other actions need the underlying contract of the quote
            Contract underlyingOfStrike = quoteModel == null ? null : quoteModel.getUnderlying();
            if (underlyingOfStrike == null)
                return;
            if (action == "Show Monetary Value") {
                String value = QuotePrices.getLastPriceText(quoteModel);
                Money money = QuotePrices.getQuoteAmount(quoteModel);
                // Without an amount there is nothing to show, so no window opens.
                if (money == null)
                    return;
                // The normalized contract supplies the display name when it exists; otherwise the
                // underlying's own name is used. For example, the message reads "The monetary
                // value for ABC with price 101.5 is " followed by the money text.
                ContractFactory factory = ContractFactory.getInstance();
                Contract normalized = factory.normalize(underlyingOfStrike);
                String message = "The monetary value for " + (normalized != null ? normalized.getName() : underlyingOfStrike.getName())
                + " with price " + value + " is " + money.toString();
                MessageWindow window = new MessageWindow(message);
                window.display(SwingUtils2
                        .getAncestorOfType(table), "Monetary Value",
                                        false);
            }
            else
                if (action == "Contract Details") {
                    ContractFactory factory = ContractFactory.getInstance();
                    Contract normalized = factory.normalize(underlyingOfStrike);
                    // When normalization yields nothing, the dialog title falls back to the
                    // translated "Contract details" text.
                    ContractDetailsDialog contractDetailsDialog = new ContractDetailsDialog(
                            underlyingOfStrike);
                    contractDetailsDialog.show(table,
                            normalized != null ? normalized.getName() : Translations
                                    .getMessage("MenuItems",
                                    "Contract details"), true);
                    contractDetailsDialog.dispose();
                }
                else
                    if (action == "Request Quote") {
                        ContractFactory factory = ContractFactory.getInstance();
                        Contract normalized = factory.normalize(underlyingOfStrike);
                        // A quote request is offered only when the contract normalizes; otherwise
                        // nothing happens.
                        if (normalized != null) {
                            PlaceRfqPanel placeRfqPanel = new PlaceRfqPanel(
                                    underlyingOfStrike);
                            placeRfqPanel.show(SwingUtils2
                                    .getAncestorOfType(table),
                                    normalized.getName(), true);
                            placeRfqPanel.dispose();
                        }
                    }
                    else
                        if (action == "Strategy Builder") {
                            // The builder is toggled before the underlying is bought into it.
                            UdsBuilder udsBuilder = table
                            .getQuoteConfig();
                            udsBuilder.toggle();
                            udsBuilder.buy(underlyingOfStrike);
                        }
                        else
                            if (action == "Add Alarm") {
                                // The dialog starts from the underlying's values. Only an accepted
                                // dialog produces an alarm, which is marked sent before the
                                // manager stores it.
                                AlarmDialog alarmDialog = new AlarmDialog(
                                        AlarmType.PRICE_ALARM);
                                alarmDialog.applyChanges(underlyingOfStrike);
                                alarmDialog.show(table, true);
                                if (alarmDialog.isAccepted()) {
                                    EmailNotification alarm = alarmDialog.getAlarm();
                                    alarm.setSent(true);
                                    alarmManager.storeAlarm(alarm);
                                }
                                alarmDialog.dispose();
                            }
                            else
                                if (action.equals("Options Calc")) {
                                    // The calculator needs the enclosing OptionsPanel; any other
                                    // ancestor skips the action.
                                    AbstractContentPane contentPane = SwingUtils2
                                    .getAncestorOfType(table);
                                    if (contentPane instanceof OptionsPanel) {
                                        OptionsPanel optionViewPane = (OptionsPanel) contentPane;
                                        OptionCalculatorWindow optionCalculatorWindow = optionViewPane
                                        .getContentPane()
                                        .createOptionsCalculator();

                                        // When the underlying carries contract details, the
                                        // calculator is preselected with its option type.
                                        if (underlyingOfStrike instanceof ContractDetails) {
                                            ContractDetails details = (ContractDetails) underlyingOfStrike;
                                            optionCalculatorWindow
                                            .selectOptionType(details.getOptionType());
                                        }

                                        optionCalculatorWindow.show(
                                                contentPane, true);
                                        optionCalculatorWindow.dispose();
                                    }
                                }
                                else
                                    if (action.equals("What-If Charts")) {
                                        // The what-if charts also need the enclosing OptionsPanel.
                                        AbstractContentPane contentPane = SwingUtils2
                                        .getAncestorOfType(table);
                                        if (contentPane instanceof OptionsPanel) {
                                            OptionsPanel optionViewPane = (OptionsPanel) contentPane;
                                            launchWhatIfCharts(optionViewPane,
                                                    quoteModel);
                                        }
                                    }
                                    else if (this.isChartAction(action)) {
                                        // launch the module that handles the action for the contract
                                        ModuleTrigger.getInstance().triggerWithData(action, underlyingOfStrike);
                                    }
        } catch (Throwable e1) {
            // The report names the action, column and quote, so a failure in any branch can be
            // traced back to its trigger.
            ErrorReporter
            .report(
                    e1,
                    this.getClass(),
                    ("AO - handle action: " + action
                            + " on " + column + " for " + quoteModel));
        }

    }

    /**
     * Returns true for the chart, minute interval, market depth, time and sales and price ladder
     * names; these actions are forwarded to ModuleTrigger with the underlying.
     */
    private boolean isChartAction(String action) {
        return action == "Daily Chart" 
        || action == "Weekly Chart" 
        || action == "Monthly Chart" 
        || action == "Quarterly Chart" 
        || action == "Tick Chart" 
        || action == "Volume Chart" 
        || action == "Price Change Chart" 
        || action == "Price Range Chart"
        || action == "1 Minute"
        || action == "5 Minute"
        || action == "15 Minute"
        || action == "30 Minute"
        || action == "60 Minute"
                || action == "Depth Of Market"
                || action == "Time & Sales"
                || action == "Price Ladder";
    }

    /**
     * Launches the what-if charts for the option of the given quote.
     * 
     * @param optionsPanel
     *            - the frame window panel
     * @param quote
     *            - the quote model that originated to trigger the action
     */
    private void launchWhatIfCharts(OptionsPanel optionsPanel, QuoteModel quote) {
        // Copying the field into a local lets a released handler, whose table is null, return
        // without doing anything.
        OptionsTable optionsTable = table;
        if (optionsTable == null) {
            return;
        }
        try {
            // obtain the option from the quote model together with its greeks and position
            ContractDetails option = (ContractDetails) quote.getUnderlying();
            OptionsTableModel strikeModel = (OptionsTableModel) optionsTable.getModel();
            // The greeks come from the strike looked up by the option's timestamp, and the net
            // position comes from the quote's underlying; both are passed to the calculator
            // together with the option and the quote.
            OptionGreeks optionData = strikeModel.getGreeksForSide(
                    strikeModel.getStrikeById(option.getTimestamp()));
            NetPosition position = strikeModel.deriveQuote(quote.getUnderlying());
            // create the price calculator instance
            DeviatedPriceCalculator priceCalculator = new DeviatedPriceCalculator (
                    optionsPanel);
            priceCalculator.launch(option, quote, optionData, position);
            // The calculator is released as soon as launch returns.
            priceCalculator.release();
        } catch (Throwable t) {
            ErrorReporter.report(
                    t,
                    this.getClass(),
                    ("AO - launch the What-If Charts for " + quote
                            .getUnderlying()));
        }
    }

}
