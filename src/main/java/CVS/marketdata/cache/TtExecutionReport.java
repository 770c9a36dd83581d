package CVS.marketdata.cache;

import CVS.r.order.AccountSettings;
import CVS.order.FeedSource;
import CVS.order.TradeType;
import CVS.contract.Contract;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.OpenOrder;
import CVS.fix.codes.FixDateParser;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.OpenClose;
import CVS.fix.codes.Side;
import CVS.util.StringBuilderPool;

/**
 * An open order built from a TT execution report.
 */
public class TtExecutionReport extends OpenOrder {

    /**
     * Only available constructor.
     * 
     * @param response Order confirmation from the server.
     * @param settings Account's login info.
     * @param preserveOrderId Not used.
     */
    public TtExecutionReport(AccountSettings settings, FixResponse response, boolean preserveOrderId) {
        super();

        //Get the security.
        String cvsSymbol = "";
        String securitySubType = "";
        String symbol = response.getString(FixTag.TAG_SYMBOL);

        // The raw FIX symbol is the venue unless no contract can be parsed and a security alt id
        // is present.
        setVenue(symbol);

        if (response.hasTag(FixTag.TAG_SECURITY_TYPE)) {
            securitySubType = response.getString(FixTag.TAG_SECURITY_TYPE);
        }

        cvsSymbol = symbol;

        //Get the conversion param used to scale the price.
        String priceScaleFactor = "1";
        // The futures column is searched only for FUT. The scale factor stays "1" unless a record
        // exists and the type is FUT or OPT, which selects that record's conversion param.
        TtSymbolRecord rec = OrderEntryConfig.lookupTtSymbol(symbol, "FUT".equals(securitySubType));
        if (rec != null){
            cvsSymbol = rec.cvsSymbol;
            
            if ("FUT".equals(securitySubType)){
                priceScaleFactor = rec.futuresConversionParam;
            } else if ("OPT".equals(securitySubType)){
                priceScaleFactor = rec.optionsConversionParam;
            }
        } else if (cvsSymbol!=null && Indicator2.stripTtSuffix && cvsSymbol.indexOf("-TT") > 0){
            cvsSymbol = cvsSymbol.substring(0,cvsSymbol.length()-3);
        }
        
        Contract contract = TTSecurityUtils.parseContract(response);
        setPrice(contract);
        if (contract == null && response.hasTag(FixTag.TAG_SECURITY_ALT_ID)) {
            setVenue(response.getString(FixTag.TAG_SECURITY_ALT_ID));
        }

        if (response.hasTag(FixTag.TAG_OPEN_CLOSE)) { 
            setSettlement(OpenClose.toFixValue(response.getString(FixTag.TAG_OPEN_CLOSE)));
        }

        // The last fill price is scaled by the config factor; a NaN result leaves the value unset.
        double scaledPrice = TTSecurityUtils.scalePrice(response.getDouble(FixTag.TAG_LAST_PX), priceScaleFactor);
        if (!Double.isNaN(scaledPrice)) {
            setQuantity(scaledPrice);
        }

        setOrderQuantity(response.getInt(FixTag.TAG_LAST_SHARES));
        setSide(Side.toFixSide(response.getString(FixTag.TAG_SIDE)));

        String timestamp = response.getString(FixTag.TAG_TRANSACT_TIME);
        // Transact time is optional, and a parse failure only leaves the timestamp unset instead
        // of failing the report.
        if (timestamp != null) {
            try {
                Timestamp2 xact = new Timestamp2(contract);
                xact.setMillis(FixDateParser.DateTimeParser.parse(timestamp).getTime());
                setTimestamp(xact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setStatus(TradeType.ELECTRONIC);

        /*
         * Build an id for this order from the message sequence number, the contract
         * name (or the symbol when there is no contract), the order quantity, the
         * quantity, the username and the feed source.
         */
        
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append(response.getString(FixTag.TAG_MSG_SEQ_NUM));
        sb.append("_");
        sb.append(contract != null ? contract.getName() : symbol);
        sb.append("_");
        sb.append(getOrderQuantity());
        sb.append("_");
        sb.append(getQuantity());
        sb.append("_");
        sb.append(settings.getString(AccountSettings.usernameKey));
        sb.append("_");
        sb.append(FeedSource.TT);
        setOrderId(sb.toString());
        // The builder is returned to the pool only after toString() has taken its contents.
        StringBuilderPool.recycle(sb);
    }
}
