/*
 * Names the two trading modes. toString returns the code, PT or LT, not the constant name.
 */
package CVS.order.log;

/**
 * Trading modes
 */
public enum TradingMode {
    PAPER_TRADING("PT", "Paper Trading"),
    LIVE_TRADING("LT", "Live Trading");

    private String code;
    private String description;

    private TradingMode(String code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return code;
    }

}
