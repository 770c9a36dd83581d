package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.alarms.EmailNotification;
import CVS.alarms.AlarmManager;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.cache.ContractCode;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.OptionType;
import CVS.contract.QuotePrices;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Messages;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ModuleTrigger;
import CVS.orderentry2.NetPosition;
import CVS.q.z.rfqdialog.PlaceRfqPanel;
import CVS.uds.ui.UdsBuilder;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.G.greeks.OptionGreeks;

/**
 * Handles the actions selected from the menu of the options table.
 *
 */
class StrikesActionHandler extends LifecycleObject implements ChangeHandler {
  /** The options table. */
  private StrikesTable strikes;
  /** The orders and alarms database. */
  private AlarmManager orders;

  /**
   * Constructs a new action handler for a specified options table and orders
   * and alarms database.
   *
   * @param table   the options table (required)
   * @param orders  the orders and alarms database (required)
   */
  public StrikesActionHandler(final StrikesTable table, final AlarmManager orders) {
    // Both references are borrowed; this handler never creates the table or the database and does
    // not own them.
    this.strikes = table;
    this.orders = orders;
  }

  /**
   * Release all used resources.
   */
  @Override
  public void release() {
    // Releasing twice is harmless; the second call returns here.
    if(isReleased2()) {
      return;
    }

    //! Do not release references since they are not owned.
    this.strikes = null;
    // Clearing the fields only drops this handler's hold on the table and database; neither object
    // is released here.
    this.orders = null;
    super.release();
  }

  /**
   * Handles the item selected from the menu for the specified quote.
   *
   * @param item   the item selected (required)
   * @param quote  the quote the item was selected for
   * @param kind   the relative column assigned
   */
  @Override
  public void onChange(final String item, final QuoteModel quote,
    final OptionColumn kind) {
    try {
      //! Handle copy to clipboard immediately
      if(item == "Copy to Clipboard") {
        // Copying works on the whole table and needs no quote, so it runs before the underlying
        // check and still works when quote is null.
        final ClipboardCopyAction action = new ClipboardCopyAction(strikes);
        action.copyToClipboard();
        action.release();
        return;
      }

      // Every remaining action needs the underlying contract; a null quote, or a quote with no
      // underlying, ends the handling without any message.
      final Contract c = (quote == null)? null : quote.getUnderlying();
      if(c == null) {
        return;
      }

      if(item == "Show Monetary Value") {
        final String price = QuotePrices.getLastPriceText(quote);
        final Money m = QuotePrices.getQuoteAmount(quote);
        // With no amount there is nothing to show, so no window opens even when a price text was
        // found.
        if(m == null) {
          return;
        }

        String name;
        // The normalized contract's name is preferred for display; the raw contract's name is used
        // when normalize returns null.
        final Contract cNorm = ContractFactory.getInstance().normalize(c);
        if(cNorm != null) {
          name = cNorm.getName();
        } else {
          name = c.getName();
        }

        final String msg = "The monetary value for " + name + " with price " + price + " is " + m.toString();
        final MessageWindow win = new MessageWindow(msg);
        final AbstractContentPane parent = SwingUtils2.getAncestorOfType(strikes);
        win.show(parent, "Monetary Value", false);
      } else if(item == "Contract Details") {
        final Contract cNorm = ContractFactory.getInstance().normalize(c);
        // The dialog is built from the raw contract; the normalized contract only supplies the
        // title, with a localized generic title as the fallback.
        final ContractDetailsDialog dlg = new ContractDetailsDialog(c);
        String title;
        if(cNorm != null) {
          title = cNorm.getName();
        } else {
          title = Messages.getMessage("MenuItems", "Contract details");
        }
        dlg.showDialog(strikes, title, true);
        // The dialog is destroyed once showDialog returns, so each menu click builds a fresh one.
        dlg.destroy();
      } else if(item == "Request Quote") {
        final Contract cNorm = ContractFactory.getInstance().normalize(c);
        // A quote request is only opened for contracts that normalize recognizes; otherwise the
        // item does nothing.
        if(cNorm != null) {
          final PlaceRfqPanel dlg = new PlaceRfqPanel(c);
          dlg.show(SwingUtils2.getAncestorOfType(strikes), cNorm.getName(), true);
          dlg.destroy();
        }
      } else if(item == "Strategy Builder") {
        // The order context is used without a null check; a failure here is caught and reported by
        // the handler below.
        final UdsBuilder udsBuilder = strikes.getOrderContext();
        udsBuilder.toggle();
        udsBuilder.buy(c);
      } else if(item == "Add Alarm") { //! Condition Alarm
        final AlarmDialog dlg = new AlarmDialog(AlarmType.PRICE_ALARM);
        dlg.applyChanges(c);
        dlg.show(strikes, true);
        //! Check if an alarm was added
        if(dlg.isAccepted()) {
          EmailNotification alarm = dlg.getAlarm();
          alarm.setSent(true);
          orders.storeAlarm(alarm);
        }
        // The dialog is destroyed whether or not an alarm was accepted and stored.
        dlg.destroy();
      } else if(item.equals("Options Calc")) {
        final AbstractContentPane context =
          SwingUtils2.getAncestorOfType(strikes);
        // The calculator is reached through the enclosing OptionsPanel, so the item does nothing
        // when the table sits in any other pane.
        if(!(context instanceof OptionsPanel)) {
          return;
        }

        final OptionsPanel panel = (OptionsPanel)context;
        final OptionCalculatorWindow dlg = panel.getContentPane().createOptionsCalculator();
        //! Auto-select the option type if it's a ContractDetails instance
        if(c instanceof ContractDetails) {
          final var t = ((ContractDetails)c).getOptionType();
          dlg.selectOptionType(t);
        }
        dlg.show(context, true);
        dlg.destroy();
      } else if(item.equals("What-If Charts")) {
        final AbstractContentPane context =
          SwingUtils2.getAncestorOfType(strikes);
        if(context instanceof OptionsPanel) {
          // The quote is passed rather than the contract because the What-If launch reads both the
          // quote and its underlying.
          launchWhatIfCharts((OptionsPanel)context, quote);
        }
      //! Check if this is an auto-opened chart
      } else if(isChartAction(item)) {
        // The menu item text itself is used as the trigger key, together with the underlying
        // contract.
        final ModuleTrigger mt = ModuleTrigger.getInstance();
        mt.triggerWithData(item, c);
      }
    } catch(Throwable t) {
      // Any failure, including errors thrown by the dialogs, is reported here instead of reaching
      // the menu caller; the message records the item, column and quote.
      final String msg = "AO - handle action: " + item + " on " + kind + " for " + quote;
      ErrorReporter.report(t, getClass(), msg);
    }
  }

  /**
   * Returns a flag to indicate if the specified item is associated to a chart
   * that can be auto-opened.
   *
   * @param item  the item clicked
   *
   * @return <code>true</code> if the item is associated to a chart; or
   *         <code>false</code> otherwise
   */
  private boolean isChartAction(final String item) {
    // Items outside this list fall through onChange with no effect.
    if(item == "Daily Chart" ||
       item == "Weekly Chart" ||
       item == "Monthly Chart" ||
       item == "Quarterly Chart" ||
       item == "Tick Chart" ||
       item == "Volume Chart" ||
       item == "Price Change Chart" ||
       item == "Price Range Chart" ||
       item == "1 Minute" ||
       item == "5 Minute" ||
       item == "15 Minute" ||
       item == "30 Minute" ||
       item == "60 Minute" ||
       item == "Depth Of Market" ||
       item == "Time & Sales" ||
       item == "Price Ladder") {
      return true;
    }

    //! Not a chart action
    return false;
  }

  /**
   * Launches the What-If charts for the option of the specified quote.
   *
   * @param panel   the current panel (required)
   * @param result  the quote the menu was evaluated on
   */
  private void launchWhatIfCharts(final OptionsPanel panel,
    final QuoteModel result) {
    final StrikesTable table = strikes;
    // After release the table field is null, so a late request does nothing.
    if(table == null) {
      return;
    }

    try {
      final Contract c = result.getUnderlying();
      // The underlying is expected to be a ContractDetails; any other contract fails this cast and
      // the failure is reported below.
      final ContractDetails cd = (ContractDetails)c;
      //! Grab the greeks for the contract
      final StrikesTableModel stm = (StrikesTableModel)table.getModel();
      // The row is found from the contract's timestamp, and the put test picks which side's greeks
      // are built for that row.
      final ContractCode pos = stm.findStrike(cd.getTimestamp());
      final OptionGreeks og = stm.getGreeks(pos, cd.getOptionType() == OptionType.PUT);
      //! Grab the current position
      final NetPosition np = stm.findPosition(result.getUnderlying());
      final DeviatedPriceCalculator calculator = new DeviatedPriceCalculator(panel);
      calculator.launch(cd, result, og, np);
      // The calculator is released right after launch; it is not kept by this handler.
      calculator.release();
    } catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "AO - launch the What-If Charts for " + result.getUnderlying());
    }
  }
}
