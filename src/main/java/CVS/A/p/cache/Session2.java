/*
 * Keeps one trading session's figures for a Quote: open, high, low and close values, a short
 * history of last prices, sizes, volume, open interest and timestamps. update copies whatever
 * attributes a SESSION XML element carries, scaling prices with the owning Quote's base code, and
 * leaves the fields of absent attributes untouched. Last prices go through addLast into a list of
 * at most five entries, newest first, which getLast and getLastPrice read under the list's lock.
 */
package CVS.A.p.cache;

import CVS.A.p.report.MessageParser;
import app.util.DateTime;
import app.util.XmlNode;

import java.util.LinkedList;

public class Session2 implements java.io.Serializable, Cloneable {

    protected float                   close                 = 0;
    protected float                   close2                = 0;
    /**
     * Slot 6 of a surface report (the VWAP).
     */
    protected float                   auxPrice              = 0;
    protected char                    day                   = (char)0;
    protected float                   high                  = 0;
    /**
     * Up to five Float values, newest at index 0; every access synchronizes on the list itself.
     */
    protected LinkedList              lastPrices            = new LinkedList();
    protected float                   low                   = 0;
    protected float                   open                  = 0;
    protected float                   open2                 = 0;
    protected int                     openInterest          = 0;
    /**
     * Owning quote, consulted for the base code on every update.
     */
    private Quote                     quote                 = null;
    private float                     previous              = 0;
    protected char                    session               = (char)0;
    protected long                    timestamp             = 0;
    protected int                     tradeSize             = 0;
    protected long                    tradeTime             = 0;
    protected int                     volume                = 0;

    public Session2(Quote quote) {
        this.quote = quote;
    }

    /**
     * Copies all figures and the last-price entries into a fresh list; the copy keeps the same
     * owning Quote reference.
     */
    public Object clone() {
        Session2 result = new Session2(this.quote);
        result.close = this.close;
        result.close2 = this.close2;
        result.auxPrice = this.auxPrice;
        result.day = this.day;
        result.high = this.high;
        result.low = this.low;
        result.open = this.open;
        result.open2 = this.open2;
        result.openInterest = this.openInterest;
        result.previous = this.previous;
        result.session = this.session;
        result.timestamp = this.timestamp;
        result.tradeSize = this.tradeSize;
        result.tradeTime = this.tradeTime;
        result.volume = this.volume;
        for (int i = 0; i < this.lastPrices.size(); i++) {
            result.lastPrices.add(this.lastPrices.get(i));
        }
        return result;
    }

    public float getClose() {
        return this.close;
    }

    public float getClose2() {
        return this.close2;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public float getHigh() {
        return this.high;
    }

    public float getLast() {
        return getLastPrice(0);
    }

    /**
     * Returns the price at the given age, 0 being the newest, or 0 when the index is past the
     * stored entries, because the out-of-range exception is swallowed. Example: after adding 10,
     * 11 and 12, index 0 gives 12, index 2 gives 10 and index 3 gives 0.
     */
    public float getLastPrice(int index) {
        Float result = null;
        synchronized (this.lastPrices) {
            try {
                result = (Float)this.lastPrices.get(index);
            } catch (Exception x) {;}
        }
        if (result!=null)
            return result.floatValue();
        return 0;
    }

    public int getTradeSize() {
        return tradeSize;
    }

    public float getLow() {
        return this.low;
    }

    public float getOpen() {
        return this.open;
    }

    public float getOpen2() {
        return this.open2;
    }

    public int getOpenInterest() {
        return this.openInterest;
    }

    public float getPrevious() {
        return this.previous;
    }

    public long getTradeTime() {
        return this.tradeTime;
    }

    /**
     * Zero prices are dropped, so a 0 from getLastPrice always means no entry. Each new price is
     * pushed to the front and the list is trimmed to five. Example: adding 1 through 6 in order
     * leaves 6, 5, 4, 3, 2.
     */
    public void addLast(float val) {
        if (val==0)
            return;
        synchronized (lastPrices) {
            this.lastPrices.add(0, new Float(val));
            while (this.lastPrices.size() > 5) {
                this.lastPrices.remove(5);
            }
        }
    }
    
    public int getVolume() {
        return this.volume;
    }

    /**
     * Needs the quote's base code to be set, since every price attribute is scaled with it. The
     * day and session fields take only the first character of a non-empty value, and timestamp and
     * tradetime are stored as epoch milliseconds.
     */
    public void update(XmlNode node) {
        MessageParser.charToIndex(quote.getBaseCode());
        String          tmp         = node.getAttribute("day");
        if ((tmp!=null) && (tmp.length() > 0))
            this.day = tmp.charAt(0);
        tmp = node.getAttribute("session");
        if ((tmp!=null) && (tmp.length() > 0))
            this.session = tmp.charAt(0);
        if ((tmp=node.getAttribute("timestamp"))!=null)
            this.timestamp = DateTime.fromString(tmp).epochMillis();
        if ((tmp=node.getAttribute("tradetime"))!=null)
            this.tradeTime = DateTime.fromString(tmp).epochMillis();
        if ((tmp=node.getAttribute("open"))!=null)
            this.open = MessageParser.parseScaled(tmp, quote.getBaseCode());
        if ((tmp=node.getAttribute("open2"))!=null)
            this.open2 = MessageParser.parseScaled(tmp, quote.getBaseCode());
        if ((tmp=node.getAttribute("high"))!=null)
            this.high = MessageParser.parseScaled(tmp, quote.getBaseCode());
        if ((tmp=node.getAttribute("low"))!=null)
            this.low = MessageParser.parseScaled(tmp, quote.getBaseCode());
        // The last value is added to the history rather than replacing a field; a value of 0 is
        // dropped by addLast.
        if ((tmp=node.getAttribute("last"))!=null)
            this.addLast(MessageParser.parseScaled(tmp, quote.getBaseCode()));
        if ((tmp=node.getAttribute("close"))!=null)
            this.close = MessageParser.parseScaled(tmp, quote.getBaseCode());
        if ((tmp=node.getAttribute("close2"))!=null)
            this.close2 = MessageParser.parseScaled(tmp, quote.getBaseCode());
        if ((tmp=node.getAttribute("previous"))!=null)
            this.previous = MessageParser.parseScaled(tmp, quote.getBaseCode());
        if ((tmp=node.getAttribute("tradesize"))!=null)
            this.tradeSize = MessageParser.parseIntOrZero(tmp);
        if ((tmp=node.getAttribute("openinterest"))!=null)
            this.openInterest = MessageParser.parseIntOrZero(tmp);
        if ((tmp=node.getAttribute("volume"))!=null)
            this.volume = MessageParser.parseIntOrZero(tmp);
        
    }

    public void setPrevious(float val) {
        this.previous = val;
    }
}
