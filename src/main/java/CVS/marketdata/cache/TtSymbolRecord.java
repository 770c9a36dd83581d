package CVS.marketdata.cache;

/**
 * One row of the TT commodity table: the TT futures and options symbols of a CVS symbol and the
 * parameters that convert TT prices and strikes. Built by OrderEntryConfig.
 */
public class TtSymbolRecord {
    public String futuresSymbol;
    public String optionsSymbol;
    public String ttExchange;
    public String cvsSymbol;
    public String cvsExchange;
    public String futuresConversionParam;
    public boolean futuresAllowed;
    public boolean optionsAllowed;
    public String optionsConversionParam;
    public String strikeConversionParam;
}
