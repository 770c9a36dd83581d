/*
 * One log row. The owning StrategyParams is fixed when the entry is made, while order id,
 * timestamp, action, side and extra text are set together by fill. Until fill is called those
 * fields are null or zero, and each later fill overwrites all five.
 */
package CVS.logs.view;

import CVS.order.Side;
import CVS.marketmaking.schedule.StrategyParams;

class LogEntry {
    private StrategyParams owner;

    private String orderId;

    private long timestamp;

    private String action;

    private Side side;

    private String extra;

    public LogEntry(StrategyParams session) {
        super();
        owner = session;
    }

    public void fill(String orderId, long timestamp, String action, Side side, String extra) {
        this.orderId = orderId;
        this.timestamp = timestamp;
        this.action = action;
        this.side = side;
        this.extra = extra;
    }

    public StrategyParams getSession() {
        return owner;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExtra() {
        return extra;
    }

    public String getAction() {
        return action;
    }

    public Side getSide() {
        return side;
    }
}
