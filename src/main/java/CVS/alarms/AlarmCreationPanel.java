/*
 * Builds a menu of alarm-creation entries for one contract. The price entry is always added, while
 * the chart and time entries depend on the two flags passed in. Choosing an entry opens an
 * AlarmDialog for the contract. An accepted price or time alarm is marked sent and stored through
 * AlarmManager. An accepted chart alarm is handed to a ChartAlarmTask that runs as a large
 * operation. The chart period starts from the contract's price-format character and, like the
 * chart name, can be replaced through the setters before the chart entry is chosen.
 */
package CVS.alarms;

import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.util.SwingUtils;

public class AlarmCreationPanel extends BaseMenuFactory {
    private boolean showChartAlarm;
    private boolean showTimeAlarm;

    private Contract instrument;

    /**
     * Starts as the contract's price-format character and is passed to the chart dialog, so
     * setChartPeriod only affects dialogs opened after it is called.
     */
    private char chartPeriod;
    private String chartName;

    public AlarmCreationPanel(String id, Contract contract, boolean showChartAlarm, boolean showTimeAlarm) {
        super(id);

        this.instrument = contract;
        this.showChartAlarm = showChartAlarm;
        this.showTimeAlarm = showTimeAlarm;
        chartPeriod = PriceConverter.getPriceFormatChar(contract);

        // The flags and the contract are assigned first because populateMenu reads both flags to
        // decide which entries exist.
        populateMenu();
    }

    @Override
    protected void populateMenu() {
        // Scrolling is opened before the items are added and closed by finishScrolling after them,
        // so the two calls must bracket the adds.
        initScrolling(false, 3);

        add( createMenuItem("id_add_quote_alarm", Messages.getMessage("General", "id_add_quote_alarm"), null, AlarmType.PRICE_ALARM));
        if (showChartAlarm) {
            add( createMenuItem("id_add_chart_alarm", Messages.getMessage("General", "id_add_chart_alarm"), null, AlarmType.CHART_ALARM));
        }
        if (showTimeAlarm) {
            add( createMenuItem("id_add_time_alarm", Messages.getMessage("General", "id_add_time_alarm"), null, AlarmType.TIME_ALARM));
        }

         finishScrolling();
    }

    @Override
    protected void handleAction(String id, EmailNotification alarm, AlarmType type){
        // Quote and time entries share one path; the type argument alone decides which kind of
        // dialog addQuoteAlarm opens.
        if( "id_add_quote_alarm".equals(id) || "id_add_time_alarm".equals(id) ){
            addQuoteAlarm(type);
        }else if("id_add_chart_alarm".equals(id)){
            addChartAlarm();
        }
    }

    /**
     * Normalizes the contract only when the factory can resolve it, otherwise uses the raw
     * instrument, then stores the alarm only if the dialog reports acceptance.
     */
    private void addQuoteAlarm(AlarmType type){
        Contract c = instrument;
        if (ContractFactory.getInstance().canResolve(c)) {
            c = ContractFactory.getInstance().normalize(c);
        }

        AlarmDialog builder = new AlarmDialog(type);
        builder.applyChanges(c);
        builder.showAtComponent(this, true);
        if (builder.isAccepted()) {
            EmailNotification n = builder.getAlarm();
            // The new alarm is flagged sent before it is handed to AlarmManager.
            n.setSent(true);
            AlarmManager.getInstance().storeAlarm(n);
        }
        // The dialog is destroyed whether or not it was accepted.
        builder.destroy();

    }

        private void addChartAlarm(){
        // Unlike the quote path, this passes the raw instrument along with the current chart
        // period and name.
        AlarmDialog builder = new AlarmDialog(null,AlarmType.CHART_ALARM, chartPeriod, chartName, null);
        builder.applyChanges(instrument);
        builder.showAtComponent(this, true);

         if( builder.isAccepted() ) {
             SwingUtils.runLargeOperation(new ChartAlarmTask(this, builder));
         }
         builder.destroy();
    }

     public void setChartPeriod(char chartPeriod) {
        this.chartPeriod = chartPeriod;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }
}
