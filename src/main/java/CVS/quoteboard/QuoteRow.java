/*
 * Holds one quote's display strings along with prices parsed from them using the row's price
 * format. Each price setter parses immediately, so the format must be fixed first, which the
 * constructor does. Symbol and net change are stored as text only. The view is only checked for
 * null and is not kept.
 */
package CVS.quoteboard;

import CVS.contract.PriceCodec;

import java.util.Objects;

class QuoteRow {
    private String symbol;
    private String openText;
    private double openPrice;
    private String highText;
    private double highPrice;
    private String lowText;
    private double lowPrice;
    private String lastText;
    private double lastPrice;
    private String netChangeText;
    /**
     * Passed to PriceCodec.parseValue for every price. It cannot change after construction.
     */
    private char priceFormat;

    public QuoteRow(QuoteBoardView view, char priceFormat) {
        Objects.requireNonNull(view);
        this.priceFormat = priceFormat;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setOpenText(String openText) {
        this.openText = openText;
        openPrice = PriceCodec.parseValue(priceFormat, openText);
    }

    public String getOpenText() {
        return openText;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setHighText(String highText) {
        this.highText = highText;
        highPrice = PriceCodec.parseValue(priceFormat, highText);
    }

    public String getHighText() {
        return highText;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public void setLowText(String lowText) {
        this.lowText = lowText;
        lowPrice = PriceCodec.parseValue(priceFormat, lowText);
    }

    public String getLowText() {
        return lowText;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    /**
     * The getter returns the full text. For "1228.70 S" the price is parsed from "1228.70" alone.
     * A null argument throws NullPointerException at indexOf.
     */
    public void setLastText(String lastText) {
        this.lastText = lastText;
        // Only the part before the first space is parsed as the price
        int spaceIndex = lastText.indexOf(" ");
        if (spaceIndex != -1) {
            lastText = lastText.substring(0, spaceIndex);
        }
        lastPrice = PriceCodec.parseValue(priceFormat, lastText);
    }

    public String getLastText() {
        return lastText;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public void setNetChangeText(String netChangeText) {
        this.netChangeText = netChangeText;
    }

    public String getNetChangeText() {
        return netChangeText;
    }
}
