/*
 * Client-side RFQ service that places requests through a RebindTarget session and takes server XML
 * updates through a buffer. It matches those updates to placed requests, keeps received quotes per
 * feed type in a QuoteStore, and sends init, update, error and placement events to registered
 * listeners. Placing and buffering do nothing unless doOpen found the feature gate on. Each placed
 * Rfq is recorded in the process-wide RfqHistory. The origin, similarity and duplicate lookups
 * later search it by contract name, quantity, side and, for some, type.
 */
package CVS.quotes;

import app.reject.Rejection;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.PlatformType;
import CVS.ProductConfig;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.i18n.Messages;
import CVS.r.order.OrderLeg;
import CVS.order.TradeableStatus;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.util.Iterator;

public class RfqApi extends EventSourceBase {
    //Rfq listeners
    private ObjectList listeners;
    /**
     * Passed to the update buffer as its handler at construction; dropped on release.
     */
    private BufferListener updateHandler;
    /**
     * Attached to the session in the constructor and feeds rfqStore; it is detached before the
     * session is released.
     */
    private RfqUpdateListener rfqListener;

    //rfqs
    private RebindTarget session;
    /**
     * Received quotes kept per FeedType; snapshots are taken for one feed type at a time.
     */
    private QuoteStore rfqStore;
    /**
     * Searched by CVS id or by quote request id in processXmlUpdate; an entry is removed when its
     * rejection or its quote arrives.
     */
    private ObjectList placedRfqs;

    //update buffer
    private UpdateBuffer updateBuffer;
    /**
     * Whether listeners have had their onInited call; syncListenerState keeps it in step with
     * whether any listener is registered.
     */
    private boolean notified = false;
    /**
     * Set only in doOpen from the feature gate and false until then, so placeRfq rejects and
     * bufferUpdate drops input before the first open.
     */
    private boolean enabled;
    /**
     * Console tracing of lifecycle steps is on only in GUI mode.
     */
    private boolean debug = CVSApplication.isGuiMode();

    protected RfqApi() {
        super("RFQAPI");

        session = new RebindTarget();
        rfqStore = new QuoteStore();
        placedRfqs = new ObjectList(1);
        listeners = new ObjectList(1);

        updateHandler = new BufferListener(this);
        updateBuffer = new UpdateBuffer("RFQ Updates Buffer", updateHandler);
        rfqListener = new RfqUpdateListener(this, rfqStore);
        session.addListener(rfqListener);
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }

        session.removeListener(rfqListener); //cannot get updates when released
        rfqListener.release();

        session.release();
        updateBuffer.release();
        updateHandler = null;

        listeners.release();
        placedRfqs.release();
        rfqStore.release();
        // RfqHistory is a singleton, so releasing this API also empties the history that the
        // origin and similarity lookups read.
        RfqHistory.getInstance().clear();

        super.release();
    }

    //public access
    //get the current source of quotes
    public FeedType getSource() {
        // The feed type the session currently serves; getRfqs uses it to choose the snapshot.
        return session.getSource();
    }

    //get full snapshot of quotes
    public ObjectListView getRfqs() {
        return rfqStore.snapshotFor(getSource());
    }

    public ObjectListView getRfqsFor(FeedType fType) {
        return rfqStore.snapshotFor(fType);
    }

    /**
     * Adding the first listener, like removing the last one, registers a ShutdownAction with the
     * default context instead of notifying here. A listener added later, once the initial notice
     * has gone out, gets its own onInited with the current snapshot straight away.
     */
    public void addListener(RfqListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            ContextRegistry.getOrCreateInstance().getDefaultContext().register(new ShutdownAction(this));
        } else if (notified) {
            listener.onInited(getSource(), getRfqs());
        }
    }

    public void removeListener(RfqListener listener) {
        listeners.removeIdentity(listener);
        if (listeners.size() == 0) {
            ContextRegistry.getOrCreateInstance().getDefaultContext().register(new ShutdownAction(this));
        }
    }

    //private
    //notifications
    private void notifyInited(FeedType feedType, ObjectListView snapshot) {
        // Listeners are called in list order. An exception from one is reported and does not stop
        // the rest, and the update and error notifiers below work the same way.
        for (int i = 0; i < listeners.size(); i++) {
            RfqListener listener = (RfqListener) listeners.get(i);
            try {
                listener.onInited(feedType, snapshot);
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "RFQ[" + feedType + "]: notify listeners inited");
            }
        }
    }

    void notifyUpdated(FeedType feedType, Rfq item) {
        for (int i = 0; i < listeners.size(); i++) {
            RfqListener listener = (RfqListener) listeners.get(i);
            try {
                listener.onUpdated(feedType, item);
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "RFQ[" + feedType + "]: notify listeners updated");
            }
        }
    }

    void notifyError(FeedType feedType, String c, String s) {
        for (int i = 0; i < listeners.size(); i++) {
            RfqListener listener = (RfqListener) listeners.get(i);
            try {
                listener.onError(feedType, c, s);
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "RFQ[" + feedType + "]: notify listeners error received");
            }
        }
    }

    /**
     * Listeners are not called here; a PlacedNotifier carrying the result and source is registered
     * with the default context instead.
     */
    private void notifyPlaced(FeedType source, RfqResult result, Rfq rfq) {
        ContextRegistry.getOrCreateInstance().getDefaultContext().register(new PlacedNotifier(this, result, source));
    }

    //sync the inited notification with the listener count
    final void syncListenerState() {
        // Clears the flag once no listener is left, so a later set of listeners gets a fresh
        // onInited. It sends that notice exactly once when listeners exist but have not yet been
        // told.
        if (notified && listeners.size() == 0) {
            notified = false;
        } else if (!notified && listeners.size() > 0) {
            notifyInited(getSource(), getRfqs());
            notified = true;
        }
    }

    //exported methods
    public Rfq createRfq(Contract contract, RfqType type, Side side, int quantity, long timestamp) {
        // Any construction failure is reported and yields null, which placeRfq turns into an
        // invalid-RFQ rejection.
        Rfq rfq = null;
        try {
            rfq = new Rfq(this, type, contract, side, quantity, timestamp);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "RFQ - create RFQ for: " + contract);
        }
        return rfq;
    }

    public RfqResult placeRfq(Contract contract, RfqType type, Side side, int quantity, long timestamp) {
        RfqResult result = null;
        // A disabled API rejects at once, without touching the history or the session.
        if (!enabled) {
            return new RfqResult(this, false, Messages.getMessage("RFQ", "id_reject_api_disabled"));
        }

        Rfq rfq = createRfq(contract, type, side, quantity, timestamp);
        if (rfq == null) {
            return new RfqResult(this, false, Messages.getMessage("RFQ", "id_reject_invalid_rfq"));
        }

        FeedType fType = null;
        // The request enters the shared history before sending, so it stays there even when the
        // server rejects it or the send throws.
        RfqHistory.getInstance().add(rfq);

        try {
            fType = session.getSource();
            //send request
            DebugLogger.archiveLog("RFQ API: " + rfq + " PLACED");
            ConsoleLogger.println("Place RFQ [" + contract + ", " + type + ", " + side + ", " + quantity + "]");
            // A null response leaves result null, which becomes "Rejected" below. A response with
            // accepted true means accepted. The rejection text falls back to reason.toString()
            // when no message is given.
            Rejection rejection = session.sendRfq(toRemoteRfq(rfq));

            //remote response
            if (rejection != null) {
                if (!rejection.accepted) {
                    String s = rejection.message;
                    if (s == null) {
                        // If reason is null as well, the exception lands in the catch below and
                        // the placement ends as Rejected.
                        s = rejection.reason.toString();
                    }
                    result = new RfqResult(this, false, s);
                } else {
                    //accepted
                    if (rejection.rfq != null) {
                        // A leg echoed by the server replaces the local Rfq, so the accepted log
                        // line shows the server's version with its time shifted back by the
                        // contract age.
                        rfq = rfqFromMessage(rejection.rfq);
                        result = new RfqResult(this, true, "Accepted");
                    } else {
                        result = new RfqResult(this, true, "Accepted");
                    }
                }
            }
        } catch (Throwable t) {
            // A failure before any response leaves result null, which becomes Rejected below;
            // fType stays null if getSource itself failed.
            ErrorReporter.report(t, getClass(), "RFQ API: place RFQ for [" + contract + ", " + type + ", " + side + ", " + quantity + "]");
        }

        if (result == null) {
            result = new RfqResult(this, false, "Rejected");
        }

        if (result.accepted) {
            DebugLogger.archiveLog("RFQ API: " + rfq + " ACCEPTED");
        } else {
            DebugLogger.archiveLog("RFQ API: " + rfq + " REJECTED, reason: " + result.reason);
        }
        notifyPlaced(fType, result, rfq);
        return result;
    }

    /**
     * Only the exact, case-sensitive string RFQ matches, and a null type throws.
     */
    public boolean supportsType(String type) {
        if (type.equals("RFQ")) {
            return true;
        }
        return false;
    }

    public void bufferUpdate(XmlNode xml) {
        // Updates are dropped while disabled; otherwise they are queued in the buffer that doOpen
        // starts.
        if (!enabled) {
            return;
        }
        updateBuffer.push(xml);
    }

    void processXmlUpdate(XmlNode xml) {
        // Which branch runs depends on the ids the message carries. Any parse or lookup failure is
        // reported together with the XML, and the rest of that message is skipped.
        try {
            String cvsId = xml.getAttribute("CVSID");
            String reqId = xml.getAttribute("QuoteReqID");

            //this is a sorta prompt update, with rfq id and the CVS-id
            if (cvsId != null && reqId != null) {
                //find it in the list of placed
                boolean found = false;
                // The first match wins. The placed entry is kept here, so a later quote can still
                // be paired with it by request id.
                for (int i = 0; i < placedRfqs.size(); i++) {
                    Rfq rfq = (Rfq) placedRfqs.get(i);
                    if (rfq.getCvsId() != null && rfq.getCvsId().equals(cvsId)) {
                        found = true;
                        reqId = TextUtils.copyString(reqId);
                        rfq.setQuoteReqId(reqId);
                        break;
                    }
                }

                //has not found a placed rfq with the cvs id
                if (!found) {
                    // Without a placed match, the SRV quote carrying this request id gets the CVS
                    // id instead, scanning from the end of the snapshot so the newest entry wins.
                    ObjectListView list = rfqStore.snapshotFor(FeedType.SRV);
                    for (int i = list.size() - 1; i >= 0; i--) {
                        Rfq rfq = (Rfq) list.get(i);

                        //found in the store
                        if (rfq.getQuoteReqId() != null && rfq.getQuoteReqId().equals(reqId)) {
                            rfq.setCvsId(TextUtils.copyString(cvsId));
                            break;
                        }
                    }
                }
                //only CVS id means the rfq is rejected
            } else if (cvsId != null) {
                // The rejected request leaves the placed list; a rejection with no matching entry
                // still has its reason shown.
                for (int i = 0; i < placedRfqs.size(); i++) {
                    Rfq rfq = (Rfq) placedRfqs.get(i);
                    if (rfq.getCvsId() != null && rfq.getCvsId().equals(cvsId)) {
                        placedRfqs.removeIdentity(rfq);
                        break;
                    }
                }

                String errorText = xml.getAttribute("RejectReason");
                if (errorText != null) {
                    errorText = TextUtils.copyString(errorText);

                    // The reason is shown in an error window only on the desktop platform; on
                    // other platforms this method displays nothing.
                    if (ProductConfig.getPlatformType() == PlatformType.PLATFORM_TYPE_DESKTOP) {

                        MessageWindow mw = new MessageWindow(errorText, true, MessageWindow.errorLevel);
                        mw.buildContent(CVSApplication.getInstance().getActiveWindow2(), true);
                        mw.show();
                    }
                }

                //simply a new quote with the req id
            } else if (reqId != null) {
                reqId = TextUtils.copyString(reqId);
                //parse data....
                boolean exchangesLoaded = ExchangesData.getInstance().isLoaded();
                // Quotes arriving before exchange data is loaded are discarded, not kept for
                // later.
                if (!exchangesLoaded) {
                    return;
                }

                String cf = xml.getAttribute("contract");
                Contract contract = ContractFactory.getInstance().findContractByName(cf);
                // A contract name that is not found drops the quote without any report.
                if (contract != null) {
                    contract = ContractConverter.toGui(contract);

                    RfqType type = null;
                    String t = xml.getAttribute("type");
                    if (t != null) {
                        if (t.equals("I")) {
                            type = RfqType.INDICATIVE;
                        } else {
                            type = RfqType.TRADEABLE;
                        }
                    }

                    Side side = null;
                    t = xml.getAttribute("side");
                    if (t != null) {
                        if (t.equals("B")) {
                            side = Side.BUY;
                        } else {
                            side = Side.SELL;
                        }
                    }

                    int qty = 0;
                    t = xml.getAttribute("qty");
                    if (t != null) {
                        // A non-numeric qty, ts or ms throws, so the whole message is reported and
                        // skipped. A missing ts or ms counts as 0 before ServerTime combines them.
                        qty = Integer.parseInt(t);
                    }

                    long ts = 0;
                    t = xml.getAttribute("ts");
                    String ms = xml.getAttribute("ms");
                    if (t != null) {
                        ts = Long.parseLong(t);
                    }

                    int millis = 0;
                    if (ms != null) {
                        millis = Integer.parseInt(ms);
                    }
                    ts = ServerTime.getInstance().toGmtMillisWithSub(ts, millis);

                    //create the rfq
                    Rfq rfq = new Rfq(this, type, contract, side, qty, ts);
                    rfq.setQuoteReqId(reqId);

                    //now put in to the feed here
                    //copy the connection info
                    for (int i = 0; i < placedRfqs.size(); i++) {
                        Rfq rfqT = (Rfq) placedRfqs.get(i);
                        // A placed request with the same request id hands its CVS id to the new
                        // quote and leaves the placed list, completing the pairing begun by the
                        // two-id message.
                        if (rfqT.getQuoteReqId() != null && rfqT.getQuoteReqId().equals(reqId)) {
                            rfq.setCvsId(rfqT.getCvsId());
                            placedRfqs.removeIdentity(rfqT);
                            break;
                        }
                    }
                    // Each parsed quote goes into the SRV feed and is announced to listeners for
                    // SRV, whatever feed the session currently serves.
                    rfqStore.addEntry(FeedType.SRV, rfq);
                    notifyUpdated(FeedType.SRV, rfq);
                }
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "xml udpate received:" + xml);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    //FSM implementation
    @Override
    protected void doOpen() {
        // The gate is read on every open. When it is off, the buffer and session are not started,
        // and the start, stop and settings hooks also return early.
        enabled = FeatureGate.isDevOrEclipseFeatureFour();
        if (!enabled) {
            return;
        }
        if (debug) {
            ConsoleLogger.println("[.....]RFQ: init");
        }

        //open the buffer
        updateBuffer.start();

        //init the rebind target
        session.init();
    }

    @Override
    protected void doStart() {
        // Each start resets the session, then skips pending buffered updates, then empties the
        // stored quotes, in that order. RfqHistory is left alone.
        if (!enabled) {
            return;
        }
        if (debug) {
            ConsoleLogger.println("[.....]RFQ: clear");
        }
        //clear up
        session.clear();

        updateBuffer.skipUpdates();

        //clear up the local data, but not the history
        rfqStore.clearAll();
    }

    @Override
    protected void doStop() {
        if (!enabled) {
            return;
        }

        if (updateBuffer != null) {
            updateBuffer.stop(); //stop the buffered update handler
        }
    }

    @Override
    protected void applySettings(TimedFlag evt) {
        // Apart from the debug trace, neither settings hook changes any state.
        if (!enabled) {
            return;
        }
        if (debug) {
            ConsoleLogger.println("[.....]RFQ: reload");
        }
    }

    @Override
    protected void applyProperties(Completable evt) {
        if (!enabled) {
            return;
        }
        if (debug) {
            ConsoleLogger.println("[.....]RFQ: synch");
        }
    }

    /**
     * Builds a GUI Rfq from a server leg, subtracting the GUI contract's age from the leg
     * timestamp: a leg at 10,000 ms with age 3,000 gives an Rfq at 7,000. A status or pricing
     * other than the two known values leaves type or side null.
     */
    Rfq rfqFromMessage(OrderLeg leg) {
        Contract contract = ContractConverter.toGui(leg.getInstrument());

        //adjust time
        long tsz = contract.getAge();
        tsz = -tsz;

        RfqType type = null;
        if (leg.getReplacement() == TradeableStatus.INDICATIVE) {
            type = RfqType.INDICATIVE;
        } else if (leg.getReplacement() == TradeableStatus.TRADEABLE) {
            type = RfqType.TRADEABLE;
        }

        Side s = null;
        if (leg.getPricing() == CVS.order.Side.BUY) {
            s = Side.BUY;
        } else if (leg.getPricing() == CVS.order.Side.SELL) {
            s = Side.SELL;
        }

        //finally create
        return new Rfq(this, type, contract, s, leg.getQuantity(), leg.getTimestamp() + tsz);
    }

    /**
     * Builds the outgoing leg on the API form of the contract and adds that contract's age to the
     * timestamp: an Rfq at 7,000 ms with age 3,000 sends 10,000. A null type or side is sent as
     * null.
     */
    private OrderLeg toRemoteRfq(Rfq rfq) {
        Contract c = ContractConverter.toApi(rfq.getContract());

        //adjust the time
        long tsz = c.getAge();

        //pack the obj
        OrderLeg leg = new OrderLeg(c);
        leg.setReplacement(rfq.getType() == RfqType.INDICATIVE ? TradeableStatus.INDICATIVE
                : rfq.getType() == RfqType.TRADEABLE ? TradeableStatus.TRADEABLE : null);
        leg.setPricing(rfq.getSide() == Side.BUY ? CVS.order.Side.BUY : rfq.getSide() == Side.SELL ? CVS.order.Side.SELL : null);

        leg.setQuantity(rfq.getQuantity());
        leg.setTimestamp(rfq.getTimestamp() + tsz);

        return leg;
    }

    //check whether the rfq was placed by the current user
    public RfqOrigin checkRfqOrigin(Rfq rfq) {
        // A shared RFQ counts as anyone's. Otherwise any history entry with the same contract
        // name, quantity and side marks it as the current user's, ignoring type and time. No match
        // and any error both give ANYUSER.
        try {
            if (RfqHistory.getInstance().isShared(rfq)) {
                return RfqOrigin.ANYUSER;
            }

            //else search through the history
            String cfName = rfq.getContract().getName();
            ObjectListView list = RfqHistory.getInstance().getHistory();

            for (int i = 0; i < list.size(); i++) {
                Rfq rfqT = (Rfq) list.get(i);

                //comparable...contract name same, qty same, side same
                if (ContractConverter.toGui(rfqT.getContract()).getName().equals(cfName)
                        && rfqT.getQuantity() == rfq.getQuantity()
                        && rfqT.getSide() == rfq.getSide()) {

                    return RfqOrigin.CURRENTUSER;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "RFQ - check rfq history");
        }
        return RfqOrigin.ANYUSER; //all are anyuser
    }

    public void setRfqOrigin(Rfq rfq, RfqOrigin origin) {
        // CURRENTUSER adds to the history the same way placeRfq does; any other origin, null
        // included, goes through addAnonymous.
        try {
            if (origin == RfqOrigin.CURRENTUSER) {
                RfqHistory.getInstance().add(rfq);
            } else {
                RfqHistory.getInstance().addAnonymous(rfq);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "RFQ - set RFQ origin: " + rfq);
        }
    }

    //rfq history
    //compare contract, qty, side and type, then the time
    public Rfq findSimilarRfq(Rfq masterRfq, Rfq oldRfq) {
        if (masterRfq == null || oldRfq == null) {
            return null;
        }

        // oldRfq is the default answer, and its time gap to the master sets the bar. A history
        // entry wins only if it matches on all four fields and is strictly closer. Example: master
        // at 1,000 and oldRfq at 1,400 give a bar of 400; a matching entry at 1,100 (gap 100)
        // replaces it, while one at 600 (gap 400) does not.
        Rfq found = oldRfq;
        try {
            String masterCfName = ContractConverter.toGui(masterRfq.getContract()).getName();
            ObjectListView list = RfqHistory.getInstance().getHistory();

            long msMin = Math.abs(masterRfq.getTimestamp() - oldRfq.getTimestamp());
            long ms;
            Rfq rfqT;
            String cfName;
            for (Iterator i = list.iterator(); i.hasNext(); ) {
                rfqT = (Rfq) i.next();
                cfName = ContractConverter.toGui(rfqT.getContract()).getName();
                ms = Math.abs(masterRfq.getTimestamp() - rfqT.getTimestamp());

                //+ compare time
                if (cfName.equals(masterCfName) && rfqT.getQuantity() == masterRfq.getQuantity()
                        && rfqT.getSide() == masterRfq.getSide() && rfqT.getType() == masterRfq.getType()
                        && ms < msMin) {

                    found = rfqT;
                    msMin = ms;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "RFQ - get RFQ from placement history with a similar timestamp");
        }
        // An exception during the scan returns the best match found up to that point.
        return found;
    }

    public Rfq findDuplicate(Rfq masterRfq) {
        // Returns the first history entry matching on contract name, quantity, side and type, with
        // no time check. It returns null when nothing matches or the lookup fails, and a null
        // masterRfq is reported and gives null.
        Rfq superRfq = null;
        try {
            ObjectListView list = RfqHistory.getInstance().getHistory();
            String masterCfName = ContractConverter.toGui(masterRfq.getContract()).getName();

            for (Iterator i = list.iterator(); i.hasNext(); ) {
                Rfq rfqT = (Rfq) i.next();
                String cfName = ContractConverter.toGui(rfqT.getContract()).getName();

                if (cfName.equals(masterCfName) && rfqT.getQuantity() == masterRfq.getQuantity()
                        && rfqT.getSide() == masterRfq.getSide() && rfqT.getType() == masterRfq.getType()) {

                    superRfq = rfqT;
                    break;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "RFQ - Find first candidate for removing from placement history");
        }
        return superRfq;
    }

    public void removeFromHistory(Rfq rfq) {
        // The hash leaves out both id fields, so the key is the same before and after the server
        // ids are set.
        RfqHistory.getInstance().removeByHash(rfq.hashCode());
    }

}
