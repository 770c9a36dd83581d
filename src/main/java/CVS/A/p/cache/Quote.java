/*
 * Holds the cached market state for one symbol: bid and ask with their sizes, exchange names, a
 * four-character code set, an optional market-condition Marker and three Session2 objects
 * (combined, extended, previous) that keep per-session prices. A Quote is built either by
 * fromQuote from a QUOTE XML element, which then feeds each SESSION child to the matching
 * Session2, or filled in piece by piece through the protected setters. setSource derives the codes
 * and, in some cases, the ask from an Observation. The sessions read this Quote's base code when
 * they scale prices, so the base code must be set before any session is updated.
 */
package CVS.A.p.cache;

import CVS.A.p.report.Measurement;
import CVS.A.p.report.MessageParser;
import CVS.A.p.report.Observation;
import app.util.XmlNode;

import java.util.Iterator;
import java.util.LinkedList;

public class Quote implements java.io.Serializable, Cloneable {

    private float             ask                 = 0;
    private int               askSize             = 0;
    private char              baseCode            = (char)0;
    private float             bid                 = 0;
    private int               bidSize             = 0;
    /**
     * The sessions are created bound to this Quote, so their update calls scale prices with this
     * Quote's base code.
     */
    protected Session2        combinedSession     = new Session2(this);
    private String            ddfExchange         = "";
    protected Session2        extendedSession     = new Session2(this);
    private String            exchange            = "";
    private char              flag                = (char)0;
    private boolean           active              = false;
    /**
     * Four characters filled by setSource: the version, the subtype, then for a Measurement its
     * precipitation and age codes, otherwise two zero chars; isSpecialCode tests them.
     */
    private char []           codes               = new char[4];
    private Marker            marketCondition     = null;
    private Observation       source              = null;
    private String            name                = "";
    private char              mode                = (char)0;
    private float             pointValue = 0;
    public Session2           previousSession     = new Session2(this);
    private String            symbol              = "";

    public Quote(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Copies every field: the code array is copied element by element, and the Marker and all
     * three sessions are cloned, while the Observation source is shared with the original.
     */
    public Object clone() {
        Quote result = new Quote(this.symbol);
        result.baseCode = this.baseCode;
        result.active = this.active;
        result.ask = this.ask; 
        result.askSize = this.askSize;
        result.bid = this.bid;
        result.bidSize = this.bidSize;
        result.ddfExchange = this.ddfExchange;
        result.exchange = this.exchange;
        result.flag = this.flag;        
        for (int i = 0; i < this.codes.length; i++) {
            result.codes[i] = this.codes[i];
        }
        if ( this.marketCondition != null ) {
            result.marketCondition = (Marker)this.marketCondition.clone();
        }
        result.source = this.source;
        result.name = this.name;
        result.mode = this.mode;
        result.pointValue = this.pointValue;
        result.combinedSession = (Session2)this.combinedSession.clone();
        result.extendedSession = (Session2)this.extendedSession.clone();
        result.previousSession = (Session2)this.previousSession.clone();
        return result;
    }

    public float getAsk() {
        return this.ask;
    }

    public int getAskSize() {
        return this.askSize;
    }

    public char getBaseCode() {
        return this.baseCode;
    }

    public float getBid() {
        return this.bid;
    }

    public int getBidSize() {
        return this.bidSize;
    }

    /**
     * Difference between the newest combined-session last price and the newest previous-session
     * last price, or 0 when either is 0, which is how an empty history reads. Example: a combined
     * last of 101.5 and a previous last of 100 give 1.5; an empty combined session gives 0.
     */
    public float getChange() {
        float current =  this.combinedSession.getLast();
        if (current==0)
            return 0F;
        float previous = this.previousSession.getLast();
        return (previous==0) ? 0F : current-previous;
    }

    public Session2 getCombinedSession() {
        return this.combinedSession;
    }

    public Marker getMarketCondition() {
        return this.marketCondition;
    }

    public Observation getSource() {
        return this.source;
    }

    public Session2 getPreviousSession() {
        return this.previousSession;
    }

    public String getSymbol() {
        return this.symbol;
    }
    
    /**
     * True only when the first code is '2' and either the second is '6', '7' or 'A', or the second
     * is '0' with the last two being "00", "01", "02" or "D0". Example: codes 2,0,D,0 give true,
     * while 2,0,D,1 give false.
     */
    public boolean isSpecialCode() {
        if (codes[0]=='2') {
            if (codes[1]=='0') {
                if (codes[2]=='0' && (codes[3]=='0' || codes[3]=='1' || codes[3]=='2')) {
                    return true;
                } else if (codes[2]=='D' && codes[3]=='0') {
                    return true;
                }
            } else if (codes[1]=='6') {
                return true;
            } else if (codes[1]=='7') {
                return true;
            } else if (codes[1]=='A') {
                return true;
            }
        }
        return false;
    }
    
    protected void setAsk(float val) {
        this.ask = val;
    }

    protected void setAskSize(int val) {
        this.askSize = val;
    }

    /**
     * A '*' argument is ignored, so the earlier base code stays in place.
     */
    protected void setBaseCode(char val) {
        if (val!='*')
            this.baseCode = val;
    }

    protected void setBid(float val) {
        this.bid = val;
    }

    protected void setBidSize(int val) {
        this.bidSize = val;
    }

    protected void setFlag(char val) {
        this.flag = val;
    }

    protected void setActive(boolean val) {
        this.active = val;
    }

    protected void setMarketCondition(Marker val) {
        this.marketCondition = val;
    }

    /**
     * Stores the observation, fills ddfExchange from its kind only when no exchange has been set
     * yet, and rebuilds the codes. For a Measurement the ask is taken from the identifier only for
     * the precipitation and age combinations tested below; any other combination, such as '0' with
     * age '3', leaves the ask unchanged. Any Observation that is not a Measurement always sets the
     * ask.
     */
    protected void setSource(Observation val) {
        this.source = val;
        if (this.ddfExchange.length() < 1) {
            ddfExchange = "" + this.source.getKind();
        }
        this.codes[0] = val.getVersion();
        this.codes[1] = val.getSubtype();
        // Resetting slots 2 and 3 to char 0 keeps codes from an earlier Measurement from surviving
        // when the new source is not one.
        this.codes[3] = this.codes[2] = 0;
        if (val instanceof Measurement) {
            this.codes[2] = ((Measurement)val).getPrecipitationCode();
            this.codes[3] = ((Measurement)val).getAgeCode();
            if (this.codes[2]=='0' && (this.codes[3]=='0' || this.codes[3]=='1' || this.codes[3]=='2')) {
                this.setAsk(val.getIdentifier());
            } else if (this.codes[2]=='1') {
                this.setAsk(val.getIdentifier());
            } else if (this.codes[2]=='2') {
                this.setAsk(val.getIdentifier());
            } else if (this.codes[2]=='3') {
                this.setAsk(val.getIdentifier());
            } else if (this.codes[2]=='4') {
                this.setAsk(val.getIdentifier());
            } else if (this.codes[2]=='D' && this.codes[3]=='0') {
                this.setAsk(val.getIdentifier());
            } else if (this.codes[2]=='5') {
                this.setAsk(val.getIdentifier());
            } else if (this.codes[2]=='6') {
                this.setAsk(val.getIdentifier());
            } else if (this.codes[2]=='A') {
                this.setAsk(val.getIdentifier());
            } else if (this.codes[2]=='E') {
                this.setAsk(val.getIdentifier());
            }
        } else {
            this.setAsk(val.getIdentifier());
        }
    }

    /**
     * Returns null for any element other than QUOTE. The basecode attribute is read without a null
     * check, so it must be present and non-empty. Optional attributes that are absent keep the
     * field defaults, and an unparsable pointvalue is swallowed and leaves 0.
     */
    public static Quote fromQuote(XmlNode node) {
        if (!node.getTagName().equals("QUOTE"))
            return null;
        Quote result = new Quote(node.getAttribute("symbol"));
        // The base code is set first because the bid, the ask and the sessions scale their prices
        // with it.
        result.baseCode = node.getAttribute("basecode").charAt(0);
        if (node.getAttribute("exchange")!=null)
            result.exchange = node.getAttribute("exchange");
        if (node.getAttribute("ddfexchange")!=null)
            result.ddfExchange = node.getAttribute("ddfexchange");
        if (node.getAttribute("name")!=null)
            result.name = node.getAttribute("name");
        try {
            if (node.getAttribute("pointvalue")!=null)
                result.pointValue = Float.parseFloat(node.getAttribute("pointvalue"));
        } catch (Exception x) {
            ;
        }
        String tmp = node.getAttribute("flag");
        if (tmp!=null)
            result.flag = tmp.charAt(0);
        // A marketcondition attribute becomes a new Marker for this symbol whose flag is the
        // attribute's first character.
        if ((tmp=node.getAttribute("marketcondition"))!=null) {
            Marker marker = new Marker(result.getSymbol());
            marker.setFlag(tmp.charAt(0));
            result.marketCondition = marker;
        }
        if ((tmp=node.getAttribute("bid"))!=null)
            result.bid = MessageParser.parseScaled(tmp, result.baseCode);
        if ((tmp=node.getAttribute("bidsize"))!=null)
            result.bidSize = MessageParser.parseIntOrZero(tmp);
        if ((tmp=node.getAttribute("ask"))!=null)
            result.ask = MessageParser.parseScaled(tmp, result.baseCode);
        if ((tmp=node.getAttribute("asksize"))!=null)
            result.askSize = MessageParser.parseIntOrZero(tmp);
        if ((tmp=node.getAttribute("mode"))!=null)
            result.mode = tmp.charAt(0);
        // Only SESSION children with id "combined" or "previous" are applied; other ids are
        // skipped, and the extended session is not filled here.
        LinkedList children = node.findChildren("SESSION");
        XmlNode child;
        for (Iterator it=children.iterator(); it.hasNext(); ) {
            child = (XmlNode)it.next();
            if (child.getAttribute("id").equals("combined")) {
                result.combinedSession.update(child);
            } else if (child.getAttribute("id").equals("previous")) {
                result.previousSession.update(child);
            }
        }
        return result;
    }
}
