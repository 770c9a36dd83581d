/*
 * Background task that changes contract months for a set of selected instruments while showing a
 * progress message. The constructor turns the selection into one ExtendedMonthChange per security,
 * logs them, and builds the message from the four month and year strings. doWork hands that list
 * to the session, with this object as the SettingChangeListener, and each onSettingChanged
 * callback advances the percentage shown.
 */
package CVS.workspace;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.test.InstanceMonitor;
import CVS.i18n.Messages;
import CVS.M.monthchange.ContractExclusionSet;
import CVS.M.monthchange.ExtendedMonthChange;
import CVS.M.monthchange.InstrumentMonthChangeLogger;
import CVS.M.monthchange.SymbolSetBuilder;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

class ProgressWorker
        extends WaitingThread
        implements SettingChangeListener {

    private ObjectList lines;
    private final String message;
    private int progress;
    private final int total;
    final ChangeContractWindow monthPanel;

    public ProgressWorker(ChangeContractWindow monthPanel,
                          Component target,
                          ContractExclusionSet selectedInstruments,
                          String oldMonth,
                          String oldYear,
                          String newMonth,
                          String newYear) {

        super(target);
        Objects.requireNonNull(monthPanel);
        this.lines = new ObjectList();
        this.monthPanel = monthPanel;

        SymbolSetBuilder selectedSymbolsBuilder = new SymbolSetBuilder();
        selectedSymbolsBuilder.rebuild(selectedInstruments);
        ObjectListView securities = selectedSymbolsBuilder.getResult();
        lines.ensureCapacity(securities.size());

        Iterator iter = securities.iterator();
        while (iter.hasNext()) {
            Security security = (Security) iter.next();
            ExtendedMonthChange monthChange = new ExtendedMonthChange(
                    security.getSymbol(),
                    security.getShortCode(),
                    security.getExchangeCode(),
                    security.getSymbol(),
                    oldMonth, oldYear,
                    newMonth, newYear);

            lines.add(monthChange);
        }
        // The builder is released only after the loop, because the iterator walks its result view.
        selectedSymbolsBuilder.release();

        InstrumentMonthChangeLogger logger = new InstrumentMonthChangeLogger();
        logger.logChanges(selectedInstruments, oldMonth, oldYear, newMonth, newYear, lines.getView());
        logger.release();

        final HashMap<String, String> parameters = new HashMap<>(4);
        parameters.put("oldMonthStr", oldMonth);
        parameters.put("oldYearStr", oldYear);
        parameters.put("newMonthStr", newMonth);
        parameters.put("newYearStr", newYear);

        String message = Messages.getMessage("General", "id_changing_month_message", parameters);
        this.message = message + " ... ";

        this.enableLogo();
        this.progress = 0;
        // The percentage base is the number of workspace entries, not the number of securities in
        // lines.
        this.total = monthPanel.contractSource.getWorkspaceInfo().size();
        super.setMessage(this.message);

        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
    }

    @Override
    protected void finalize() throws Throwable {
        InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
        super.finalize();
    }

    @Override
    public void release() {
        // This guard makes release idempotent, so lines is released at most once even if release
        // is called again.
        if (this.isReleased()) {
            return;
        }
        this.lines.release();
        super.release();
    }

    @Override
    protected void doWork() {
        this.monthPanel.session.changeContractMonth(lines, this);
    }

    private void disposeWindow() {
        // The percentage uses the count from before the increment, with integer division. With
        // total 4, successive callbacks show 0%, 25%, 50% and 75%.
        super.setMessage(this.message + " " + progress * 100 / total + "%");
        progress++;
    }

    /**
     * Both arguments are ignored; each call counts as one step of progress.
     */
    @Override
    public void onSettingChanged(int totalLength, String key) {
        disposeWindow();
    }

}
