/*
 * A UDS request being built: an ordered list of entries plus symbol, venue, tag, callback,
 * strategy codes and status. It starts in CREATED with its creation time stamped. Entries are
 * added with addEntry and read through the view from getSnapshot. clone builds a fresh request and
 * then overwrites every field with this one's values, and toString renders the entries as a
 * bracketed list.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Strategy;
import zennevio.RejectReason;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class UdsRequest extends LifecycleObject {
    private UdsStatus state;
    private ObjectList entries;
    private String symbol;
    private String venue;
    String tag;
    private RejectReason callback;
    private long createdTime;
    Strategy contract;
    private Strategy lastContract;
    /**
     * Public, non-final message texts shared by every request.
     */
    public static String serviceUnavailableMsg = "Service not available";
    public static String requestTimeoutMsg = "Request timeout";
    public static String invalidEntryMsg = "Invalid UDS entry";

    public UdsRequest() {
        this.entries = new ObjectList(2);
        this.state = UdsStatus.CREATED;
        this.createdTime = System.currentTimeMillis();
    }

    @Override
    public void release() {
        if (!this.isReleased2()) {
            this.entries.release();
            super.release();
        }
    }

    public String getSymbol() {
        return this.symbol;
    }

    private void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getVenue() {
        return this.venue;
    }

    private void setVenue(String venue) {
        this.venue = venue;
    }

    public UdsStatus getState() {
        return this.state;
    }

    private void setState(UdsStatus state) {
        this.state = state;
    }

    final void setCallbackAndTag(RejectReason callback, String tag) {
        this.tag = tag;
        this.callback = callback;
    }

    public void setContract(Strategy code) {
        this.contract = code;
    }

    public Strategy getContract() {
        return this.contract;
    }

    public void setLastContract(Strategy code) {
        this.lastContract = code;
    }

    public Strategy getLastContract() {
        return this.lastContract;
    }

    public void addEntry(UdsEntry entry) {
        this.entries.add(entry);
    }

    public ObjectListView getSnapshot() {
        return this.entries.getView();
    }

    @Override
    public Object clone() {
        // The new request makes its own list and timestamp. The loop refills the list with the
        // same entries in order, and the timestamp is then overwritten, so only the list object
        // differs from this one.
        UdsRequest r = new UdsRequest();

        for (int i = 0; i < this.entries.size(); ++i) {
            r.addEntry((UdsEntry) this.entries.get(i));
        }

        r.symbol = this.symbol;
        r.venue = this.venue;
        r.tag = this.tag;
        r.state = this.state;
        r.createdTime = this.createdTime;
        r.contract = this.contract;
        r.lastContract = this.lastContract;
        r.callback = this.callback;
        return r;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilderPool.borrow();

        // A failure inside the loop is reported, and the text built so far is still returned,
        // possibly without its closing bracket.
        try {
            builder.append("UDS[");

            for (int i = 0; i < this.entries.size(); ++i) {
                UdsEntry e = (UdsEntry) this.entries.get(i);
                if (i > 0) {
                    builder.append(", ");
                }

                // A null side also prints as SELL. For example, a buy of 5 then a sell of 3 gives
                // UDS[BUY 5 X, SELL 3 Y], with each contract's text in place of X and Y.
                if (e.getSide() == Side2.BUY) {
                    builder.append("BUY ");
                } else {
                    builder.append("SELL ");
                }

                builder.append(e.getQuantity());
                builder.append(' ');
                builder.append(e.getInstrument());
            }

            builder.append(']');
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "UDS API - represent UDS");
        }

        String x = builder.toString();
        // The text is taken before the pooled builder goes back.
        StringBuilderPool.recycle(builder);
        return x;
    }
}
