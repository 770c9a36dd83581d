/*
 * Serializable holder for one security: symbol and names, rate, yield and spread code and value
 * pairs, quote and trade feed modes, status flags, price and fee, and optional currency detail and
 * adjustment schedule. The constructor fills defaults and raises each value to at least the
 * PriceCodec unit of its code; the later setters store values as given. Equality uses symbol,
 * category and exchangeCode, while hashCode uses the symbol alone and is cached. Several getters
 * return a field with a different name, as noted at each, and many aliases below return the
 * symbol.
 */
package CVS.contract;

import java.io.Serializable;

public class Security implements Serializable {

    private String symbol, description, pricingName,
            exchangeCode, shortCode, industry, nameShort, nameLong, nameDefault, category;
    private char rateCode, yieldCode, spreadCode;
    private double rateValue, yieldValue, spreadValue;
    private long timestamp;
    private boolean halted, active;
    private BookTypeSet source;
    private byte  precision;
    private Money price, fee;
    private long updateTime;
    private String note;
    private QuoteMode quoteFeed, tradeFeed;
    /**
     * Zero means not yet computed; copyFrom resets it because the symbol may change.
     */
    private int cachedHash;

    private NamedCurrency detail;
    private CVS.quotes.Adjustment schedule;

    protected Security(String symbol, String description, String pricingName,
            String exchangeCode, String shortCode, String industry, String nameShort, String nameLong, String nameDefault,
            char rateCode, char yieldCode, char spreadCode, double rateValue, double yieldValue, double spreadValue,
            QuoteMode quoteFeed, QuoteMode tradeFeed, long timestamp, boolean active, boolean halted, BookTypeSet source,
            byte precision, String category, Money price, Money fee, long updateTime, String note,
            NamedCurrency detail, CVS.quotes.Adjustment schedule) {
        this.symbol = symbol;
        this.description = description;
        this.pricingName = pricingName;

        this.exchangeCode = exchangeCode;
        this.shortCode = shortCode;
        this.nameShort = nameShort;
        this.nameLong = nameLong;
        this.nameDefault = nameDefault;

        this.industry = industry;
        this.category = category;

        this.rateCode = rateCode;
        this.yieldCode = yieldCode;
        this.spreadCode = spreadCode;
        
        this.quoteFeed = quoteFeed;
        // A null trade feed falls back to the quote feed.
        this.tradeFeed = (tradeFeed != null) ? tradeFeed : quoteFeed;

        this.timestamp = timestamp;
        this.active = active;
        this.halted = halted;
        this.source = source;

        this.precision = precision;
        // Clamping applies only here, so the setters below can store a value under the unit.
        this.rateValue = clampToFloor(rateCode, rateValue);
        this.yieldValue = clampToFloor(yieldCode, yieldValue);
        this.spreadValue = clampToFloor(spreadCode, spreadValue);

        // Null price or fee becomes a USD 1.0 Money, so getPrice and getFee never return null for
        // constructed objects.
        this.price = (price != null) ? price : new Money(CurrencyCode.USD, 1.0);
        this.fee = (fee != null) ? fee : new Money(CurrencyCode.USD, 1.0);
        this.updateTime = updateTime;
        this.note = note;
        this.detail = detail;
        this.schedule = schedule;
        cachedHash = 0;
    }

    @Override
    public Object clone() {
        // Each getter here returns the field of the matching constructor slot, so every field is
        // carried over, with Money, detail and schedule shared by reference. The dirty flag is not
        // carried, and values set under their unit are raised again by clampToFloor.
        return new Security(this.getSymbol(), 
                this.getNameFor(OptionType.C), this.getNameFor(OptionType.P),
                this.getNameDefault(), this.getNameShort(), 
                this.getExchangeCode(), this.getNameOfType((byte) 1), this.getNameOfType((byte) 2), this.getNameOfType((byte) 0), 
                this.getRateCode(), this.getYieldCode(), this.getSpreadCode(),
                this.getRateValue(), this.getYieldValue(), this.getSpreadValue(),
                this.getQuoteFeed(), this.getTradeFeed(), this.getTimestamp(), this.isActive(), this.isHalted(), this.getSource(), this.getPrecision(),
                this.getShortCode(), this.getPrice(), this.getFee(), this.getUpdateTime(), this.getNote(), this.getDetail(), this.getSchedule());
    }

    /**
     * NaN or anything under PriceCodec.getUnit(code) becomes that unit; larger values pass
     * through.
     */
    private double clampToFloor(char code, double value) {
        double unit = PriceCodec.getUnit(code);
        if (Double.isNaN(value) || value < unit) {
            value = unit;
        }
        return value;
    }

    /**
     * 0 gives nameDefault, 1 nameShort, 2 nameLong, and any other byte null.
     */
    public String getNameOfType(byte type) {
        switch (type) {
            case 0:
                return nameDefault;
            case 1:
                return nameShort;
            case 2:
                return nameLong;
            default:
                return null;
        }
    }

    public String getSymbol() {
        return symbol;
    }

    public String getNameFor(OptionType type) {
        // Null or any type other than C and P gives the symbol.
        if (type == null) return symbol;
        if (type == CVS.contract.OptionType.C) {
            return description;
        } else if (type == CVS.contract.OptionType.P) {
            return pricingName;
        } else {
            return symbol;
        }
    }

    public String getNameShort() {
        // Returns the shortCode field, not nameShort.
        return shortCode;
    }

    public String getNameDefault() {
        // Returns the exchangeCode field, not nameDefault.
        return exchangeCode;
    }

    public String getExchangeCode() {
        // Returns the industry field, not exchangeCode.
        return industry;
    }

    public String getShortCode() {
        // Returns the category field, which SymbolField checks against its allowed types.
        return category;
    }

    public char getYieldCode() {
        return yieldCode;
    }

    public char getSpreadCode() {
        return spreadCode;
    }

    public char getRateCode() {
        return rateCode;
    }

    public void setRate(char code, double value) {
        rateCode = code;
        rateValue = value;
    }

    public void setYield(char code, double value) {
        yieldCode = code;
        yieldValue = value;
    }

    public void setSpread(char code, double value) {
        spreadCode = code;
        spreadValue = value;
    }

    @Override
    public String toString(){
        // Uses the shortCode field, the one getNameShort returns.
        return symbol +" - "+ shortCode;
    }

    public double getRateValue() {
        return rateValue;
    }

    public double getYieldValue() {
        return yieldValue;
    }

    public double getSpreadValue() {
        return spreadValue;
    }

    /**
     * An active real-time security is live only if ContractValidator enables it; otherwise only
     * the DELAYED feed counts as live, so an inactive real-time one is not.
     */
    public boolean isLive() {
        if (active && quoteFeed == QuoteMode.REALTIME) {
            return CVS.quotes.ContractValidator.getInstance().isEnabledFor(this);
        }
        return (quoteFeed == QuoteMode.DELAYED);
    }

    public QuoteMode getQuoteFeed() {
        return quoteFeed;
    }

    public QuoteMode getTradeFeed() {
        return tradeFeed;
    }

    protected void setQuoteFeed(QuoteMode quoteFeed) {
        this.quoteFeed = quoteFeed;
    }

    public boolean isActive() {
        return active;
    }

    public NamedCurrency getDetail() {
        return detail;
    }

    public boolean isHalted() {
        return halted;
    }

    public BookTypeSet getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte getPrecision() {
        return precision;
    }

    public Money getPrice() {
        return price;
    }

    public Money getFee() {
        return fee;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getNote() {
        return note;
    }

    @Override
    public boolean equals(Object o) {
        try {
            // A null argument, a non-Security, or a null field on either side throws inside the
            // try and yields false.
            Security other = (Security) o;
            if (!this.symbol.equals(other.symbol)) return false;
            if (!this.category.equals(other.category)) return false;
            if (!this.exchangeCode.equals(other.exchangeCode)) return false;
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        if (symbol != null) {
            // A symbol whose hash is 0 is recomputed on each call, with the same result.
            if (cachedHash == 0) cachedHash = symbol.hashCode();
            return cachedHash;
        } else {
            return super.hashCode();
        }
    }

    private boolean dirty = false;

    /**
     * Only sets the flag; nothing in this class reads it except isDirty, and clone and copyFrom do
     * not carry it.
     */
    protected void markDirty() {
        dirty = true;
    }

    protected void clearDirty() {
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }

    public CVS.quotes.Adjustment getSchedule() {
        return schedule;
    }

    protected void copyFrom(Security that) {
        // Null or the same object leaves every field unchanged.
        if (that == null || that == this) return;
        symbol = that.symbol;
        description = that.description;
        pricingName = that.pricingName;
        exchangeCode = that.exchangeCode;
        shortCode = that.shortCode;
        nameShort = that.nameShort;
        nameLong = that.nameLong;
        nameDefault = that.nameDefault;
        industry = that.industry;
        category = that.category;
        rateCode = that.rateCode;
        yieldCode = that.yieldCode;
        spreadCode = that.spreadCode;
        quoteFeed = that.quoteFeed;
        tradeFeed = that.tradeFeed;
        timestamp = that.timestamp;
        active = that.active;
        halted = that.halted;
        source = that.source;
        precision = that.precision;
        rateValue = that.rateValue;
        yieldValue = that.yieldValue;
        spreadValue = that.spreadValue;
        price = that.price;
        fee = that.fee;
        updateTime = that.updateTime;
        note = that.note;
        detail = that.detail;
        schedule = that.schedule;
        // Objects are shared, not copied; age, dataSourceCode, trend and the dirty flag stay as
        // they were.
        cachedHash = 0;
    }

    protected void setSchedule(CVS.quotes.Adjustment schedule) {
        this.schedule = schedule;
    }

    // Callers name the symbol and the description in several ways; these read the same fields.

    public String getName() {
        return symbol;
    }

    public String getKey() {
        return symbol;
    }

    public String getId() {
        return symbol;
    }

    public String getCode() {
        return symbol;
    }

    public String getSymbolName() {
        return symbol;
    }

    public String getSymbolCode() {
        return symbol;
    }

    public String getRootCode() {
        return symbol;
    }

    public String getUnderlyingCode() {
        return symbol;
    }

    public String getCodeName() {
        return symbol;
    }

    public String getBaseName() {
        return symbol;
    }

    public String getNameBase() {
        return symbol;
    }

    public String getSortName() {
        return symbol;
    }

    public String getDescription() {
        // Returns the exchangeCode field through getNameDefault, not the description field that
        // getNameFor(OptionType.C) returns.
        return getNameDefault();
    }

    public String getShortName() {
        return getNameShort();
    }

    public String getNameLong() {
        return nameLong;
    }

    public String getExchangeName() {
        // Returns the industry field through getExchangeCode.
        return getExchangeCode();
    }

    /**
     * The price code and value are the rate pair.
     */
    public char getPriceCode() {
        return rateCode;
    }

    public double getPriceValue() {
        return rateValue;
    }

    // What the quote and chart code reads of an instrument beyond the fields above.

    // Nothing in this build sets it. True when the description names the instrument's data source.
    private boolean age;

    // Nothing in this build sets it.
    private String dataSourceCode;

    // Nothing in this build sets it.
    private byte trend;

    public boolean getAge() {
        return age;
    }

    public boolean hasDataSource() {
        // dataSourceCode is never assigned in this class, so this reflects only a value restored
        // by deserialization.
        return dataSourceCode != null;
    }

    public String getDataSourceCode() {
        return dataSourceCode;
    }

    public byte getTrend() {
        return trend;
    }
}
