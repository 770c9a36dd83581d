package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.NamedCurrency;
import CVS.q.k.session.SessionAwareItem;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.util.Iterator;

/**
 * The class contains the market data and the strikes for an instrument.
 *
 * The instruments contain market data, and provide events to listeners about the instrument session state.
 */
public class InstrumentData extends LifecycleObject implements OptionListener, SessionListener {

    /**
     * The instrument whose price is monitored.
     */
    private Contract instrument;

    /**
     * The listener used to send the instrument data events.
     */
    private InstrumentListener listener;

    /**
     * The list with the bellow-above strike pair data models.
     */
    private ObjectList strikes;

    /**
     * The session monitor for the instrument.
     */
    private SessionMonitor monitor;

    /**
     * The quote monitor for the instrument.
     */
    private QuoteMonitor quoteMonitor;

    /**
     * The initialization is posted to the context of the instrument.
     *
     * @param instrument the instrument to monitor.
     * @param listener   the listener for the instrument data events.
     */
    public InstrumentData(final Contract instrument, final InstrumentListener listener) {
        super();
        this.instrument = instrument;
        this.listener = listener;
        strikes = new ObjectList();
        // Initialization runs later on the context named after the instrument. monitor,
        // quoteMonitor and the strikes stay unset until that task runs.
        ContextRegistry.getOrCreateInstance().getContext("EB-" + instrument).post(new InitTask(this));
    }

    @Override
    public void release() {
        if (isReleased2()) return;

        // Disposal goes to the same named context as initialization. The name is built here,
        // before dispose clears instrument.
        ContextRegistry.getOrCreateInstance().getContext("EB-" + instrument).post(new DisposeTask(this));

        // The listener is cleared at once, so no notifications are sent after release, even from
        // tasks still queued.
        listener = null;
        super.release();
    }

    /**
     * @return the instrument being monitored.
     */
    public Contract getInstrument() {
        return instrument;
    }

    /**
     * Determine the underlying instrument for the specified instrument used for trading and display.
     * The instrument could be an instrument with the maturity.
     *
     * @param instrument the instrument with or without maturity for which the underlying is sought.
     * @return the corresponding future instrument, or the instrument itself if none is found.
     */
    private Contract underlyingOf(final Contract instrument) {
        Contract und = null;
        try {
            // The detail's name is used as the product id for the lookup.
            final NamedCurrency underlying = instrument.getInstrument().getDetail();
            if (underlying != null) {
                final Security contract = ExchangesData.getInstance().getProductById(underlying.getName());
                if (contract != null) {
                    und = ContractFactory.getInstance().createFuture(contract, instrument.getPricing(),
                            instrument.getSettings());

                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - determine the underlying for: " + instrument);
        }

        // If there is no detail, no product, or an error, the instrument itself is used.
        if (und == null) und = instrument;

        return und;
    }

    /**
     * Set the data for the instrument and prefetch trading opportunities.
     */
    final void initialize() {
        ConsoleLogger.println("[..]EB: init for: " + instrument);
        monitor = new SessionAwareItem(instrument, this);
        // Quotes are monitored for the underlying, not for the instrument itself.
        quoteMonitor = new QuoteMonitor(underlyingOf(instrument));

        // build the strikes for the instrument
        final StrikeDataBuilder builder = new StrikeDataBuilder(instrument, monitor.getSession());
        final ObjectList strikesList = builder.buildStrikes();
        // The items are copied into strikes, and only the temporary list is released.
        strikes.addAll(strikesList.getView());
        strikesList.release();
        builder.release();
        // The listener hears about initialization before observers are attached, so option events
        // from before this point are not forwarded.
        notifyInitialized();

        // listen to changes in options market and order changes for strikes
        synchronized (strikes) {
            for (final Iterator it = strikes.iterator(); it.hasNext(); ) {
                final StrikeData strike = (StrikeData) it.next();
                strike.getAboveStrike().addObserver(this);
                strike.getBellowStrike().addObserver(this);
            }
        }
    }

    /**
     * Release all the data and dispose the instrument for the object.
     */
    final void dispose() {
        ConsoleLogger.println("[..]EB: dispose for: " + instrument);

        // The quote and session monitors are released before the strikes are detached and
        // released.
        quoteMonitor.release();
        monitor.release();

        synchronized (strikes) {
            for (final Iterator it = strikes.iterator(); it.hasNext(); ) {
                final StrikeData strike = (StrikeData) it.next();
                strike.getAboveStrike().removeObserver(this);
                strike.getBellowStrike().removeObserver(this);
            }
        }

        // Observers are removed from every strike before any strike is released.
        synchronized (strikes) {
            for (final Iterator it = strikes.iterator(); it.hasNext(); ) {
                final StrikeData strike = (StrikeData) it.next();
                strike.release();
            }
        }
        strikes.release();
        // instrument is cleared last, because the log line and the loops above still use it.
        instrument = null;
    }

    /**
     * @return the list of available strikes for all the options that can be traded for this instrument.
     */
    public ObjectListView getStrikes() {
        return strikes.getView();
    }

    /**
     * @return the session monitor for the instrument.
     */
    public SessionMonitor getMonitor() {
        return monitor;
    }

    /**
     * @return the quote monitor for the instrument.
     */
    public QuoteMonitor getQuoteMonitor() {
        return quoteMonitor;
    }

    //====================================
    // OptionListener interface
    //====================================

    @Override
    public void onAskChanged(final OptionData data) {
        notifyOptionAskChanged(data);
    }

    @Override
    public void onStateChanged(final OptionData data) {
        notifyOptionReleased(data);
    }

    //====================================
    // SessionListener interface
    //====================================

    @Override
    public void onSessionOpened(final SessionData session) {
        try {
            ConsoleLogger.println("[..]EB: session started for: " + instrument);

            // A new session rebuilds every strike. Each one is detached, released and cleared,
            // then strikes are rebuilt and observers attached again.
            synchronized (strikes) {
                for (final Iterator it = strikes.iterator(); it.hasNext(); ) {
                    final StrikeData strike = (StrikeData) it.next();
                    strike.getAboveStrike().removeObserver(this);
                    strike.getBellowStrike().removeObserver(this);
                }
            }

            synchronized (strikes) {
                for (final Iterator it = strikes.iterator(); it.hasNext(); ) {
                    final StrikeData strike = (StrikeData) it.next();
                    strike.release();
                }
                strikes.clear();
            }

            final StrikeDataBuilder builder = new StrikeDataBuilder(instrument, monitor.getSession());
            final ObjectList newStrikes = builder.buildStrikes();

            // The new strikes are added outside the strikes lock.
            strikes.addAll(newStrikes.getView());
            newStrikes.release();
            builder.release();

            notifyInitialized();

            synchronized (strikes) {
                for (final Iterator it = strikes.iterator(); it.hasNext(); ) {
                    final StrikeData strike = (StrikeData) it.next();
                    strike.getAboveStrike().addObserver(this);
                    strike.getBellowStrike().addObserver(this);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - session started");
        }
        // Listeners hear of the session start even if the rebuild above failed.
        notifySessionStarted(session);
    }

    @Override
    public void onSessionClosed(final SessionData session) {
        ConsoleLogger.println("[..]EB: session stopped for: " + instrument);
        notifySessionStopped(session);
    }

    //====================================
    // OptionListener interface
    //====================================

    @Override
    public void onReleased(final OptionData data) {
        notifyOptionStateChanged(data);
    }

    //====================================
    // Notification methods
    //====================================

    /**
     * Notify the creation of the instrument data.
     */
    private void notifyInitialized() {
        // The listener is copied to a local, so a concurrent release that nulls it cannot cause a
        // NullPointerException. The same applies to each notify method below.
        InstrumentListener list = listener;
        if (list == null) return;
        list.onInitialized(this);
    }

    /**
     * Notification of the price changed event for an option.
     *
     * @param option the option for which the price changed.
     */
    private void notifyOptionAskChanged(final OptionData option) {
        InstrumentListener list = listener;
        if (list == null) return;
        list.onOptionAskChanged(this, option);
    }

    /**
     * Notification of the option release event.
     *
     * @param option the option that was released.
     */
    private void notifyOptionReleased(final OptionData option) {
        InstrumentListener list = listener;
        if (list == null) return;
        list.onOptionReleased(this, option);
    }

    /**
     * Notification of the option state change, such as Unopened, Opened, Closed.
     *
     * @param option the option for which the state changed.
     */
    private void notifyOptionStateChanged(final OptionData option) {
        InstrumentListener list = listener;
        if (list == null) return;
        list.onOptionStateChanged(this, option);
    }

    /**
     * Notification of the session started event.
     *
     * @param session the instrument session that was opened.
     */
    private void notifySessionStarted(final SessionData session) {
        InstrumentListener list = listener;
        if (list == null) return;
        list.onSessionStarted(this, session);
    }

    /**
     * Notification of the session stopped event.
     *
     * @param session the instrument session that was closed.
     */
    private void notifySessionStopped(final SessionData session) {
        InstrumentListener list = listener;
        if (list == null) return;
        list.onSessionStopped(this, session);
    }

    @Override
    public String toString() {
        return "EBInstrumentData{" +
                "instrument=" + instrument +
                ", strikes=" + strikes +
                ", monitor=" + monitor +
                '}';
    }
}
