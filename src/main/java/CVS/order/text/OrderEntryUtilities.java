/*
 * Static helpers for the order entry screens: they classify order types, statuses, session types
 * and accounts, format prices and quantities for display, compare a working order with a
 * replacement ticket, decide which automated notifications to suppress, and assemble the
 * connection settings for the PTS feed. Most methods are stateless and read singletons such as
 * OrderEntryAPI, OrderEntrySettings, ServerAPI and ContractFactory. The shared state is the daily
 * symbol cache used by lookupContract, the market-window lengths used by the open and close
 * checks, and two GMT timestamp formatters. Position-level variants turn a MessageView into its
 * account through findOrderFor, then apply the account-level rule. buildConnectionParams is the
 * only caller of saveConnectionConfig.
 */
package CVS.order.text;

import CVS.CVSApplication;
import CVS.PlatformType;
import CVS.ProductConfig;
import CVS.auth3.AuthConfig;
import CVS.auth3.Environment;
import CVS.auth3.LoginFlowController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.orderentry4.RedirectConfig;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderMessageInfo;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import app.order.text.OrderStatusHelper;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FxContract;
import CVS.contract.Instrument2;
import CVS.contract.OptionPosition;
import CVS.contract.OptionRoot;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.contract.StockInstrument;
import CVS.contract.Strategy;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.r.order.CashBalance;
import CVS.r.order.AdapterFeatures;
import CVS.orderentry2.PositionWrapper;
import CVS.r.order.MessageView;
import CVS.r.order.AccountSettings;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.MultiLegOrder2;
import CVS.r.order.OrderGroup;
import CVS.r.order.Order;
import CVS.r.order.OrderOrigin;
import CVS.r.order.OrderRecord;
import CVS.r.order.Blotter;
import CVS.r.order.ReplacementTicket;
import CVS.order.AccountScope;
import CVS.order.ActionType;
import CVS.order.EventType;
import CVS.order.FeedSource;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.ServerEventType;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServerAPI;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.util.Crypt;
import CVS.util.DateFormatter;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;
import CVS.util.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class OrderEntryUtilities {
   
   /**
    * Window lengths in milliseconds: isClosingSoon uses 30000 (30 s), isClosingVerySoon uses 1000
    * (1 s) and isOpenedRecently uses 30000 after the open.
    */
   private static long closeWindowMillis = 30000;
   private static long shortWindowMillis = 1000;
   private static long openWindowMillis = 30000;
   
   private static final Crypt cdataTerminators = new Crypt(new String[]{"]]>"});
   private static final DateFormatter compactTimestampFormat = new DateFormatter(new SimpleDateFormat("yyMMddHHmmss"));
   /**
    * Formats timestamps as year-month-day, a dash, then hours, minutes, seconds and milliseconds,
    * always in GMT because of the static block below.
    */
   public static final DateFormatter timestampFormat = new DateFormatter(new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS"));
   
   static {
      // SimpleDateFormat uses the JVM default zone unless told otherwise, so both formatters are
      // pinned to GMT and their output does not depend on the host's zone.
      TimeZone gmt = TimeZone.getTimeZone("GMT");
      compactTimestampFormat.setTimeZone(gmt);
      timestampFormat.setTimeZone(gmt);
   }
   
   /**
    * lookupContract uses these two fields together: the cache is cleared once the current time
    * passes nextCacheExpiry. The initial 0 makes the first call start a fresh 24-hour period.
    */
   private static long nextCacheExpiry = 0;
   private static NullSafeHashtable symbolCache = new NullSafeHashtable();
   
   private OrderEntryUtilities(){}
   
   /**
    * Only the four listed event types count as errors; null and every other type give false.
    */
   public static boolean isErrorStatus(EventType status){
      if(status == null) return false;
      switch(status){
         case PASSWORD_EXPIRED:
         case NEW_FILL_WITH_ERROR:
         case PARTIAL_FILL_WITH_ERROR:
         case ERROR:
            return true;
      }
      return false;
   }
   

   /**
    * A precision byte of 1 maps to PIT_TRADED and 2 to ELECTRONIC, the same mapping as
    * codeToSessionType. A null contract or instrument gives 0 and falls through to the user
    * setting.
    */
   public static TradeType resolveSessionType(Contract source){
      Security instr = (source != null ? source.getInstrument() : null);
      byte exchangeType = (instr != null ? instr.getPrecision() : 0); 
      switch(exchangeType){
         case 1:
            return TradeType.PIT_TRADED;
         case 2:
            return TradeType.ELECTRONIC;
      }
      // fall back to default
      String dser = (String) OrderEntrySettings.getInstance().getValue("Default session for composite symbols");
      // Only the exact setting text "Electronic" selects ELECTRONIC; any other value gives
      // PIT_TRADED.
      if(dser.equals("Electronic")) return TradeType.ELECTRONIC;
      else return TradeType.PIT_TRADED;
      
   }

   /**
    * Only BUY and SELL have an opposite; null and any other side give null.
    */
   public static Side getOppositeSide(Side s){
      if(s == null) return null;
      switch(s){
         case BUY: return Side.SELL;
         case SELL: return Side.BUY;
      }
      return null;
   }

   /** 
    * Whether the order type carries a limit price.
    * @param ot
    * @return */
   public static boolean isLimitType(OrderType ot){
      // The check works by exclusion, so any type not in this list counts as a limit type,
      // including null and stop types such as STOP. isSameOrder relies on this to decide whether
      // limit prices must match.
      return !  (ot == OrderType.MKT ||
				 ot == OrderType.CAB ||
				 ot == OrderType.EVEN ||
				 ot == OrderType.MOC ||
				 ot == OrderType.LOD ||
				 ot == OrderType.HOD ||
				 ot == OrderType.MOO ||
				 ot == OrderType.TAS ||
				 ot == OrderType.MKTLMT
				 );
   }

   /**
    * Only these two types carry a separate stop price that isSameOrder compares.
    */
   public static boolean isStopWithLimitType(OrderType ot) {
	   return ot == OrderType.SCOL || ot == OrderType.STWL;
   }
   
   /**
    * HOD and LOD always qualify, but MOC qualifies only when the account exists and its feed
    * source is QOR. Example: MOC with a CQG account gives false.
    */
   public static boolean isHodLodOrQorMoc(OrderType type, AccountDescription acct){
	   return type == OrderType.HOD ||
	          type == OrderType.LOD ||
		      (acct != null &&
			   type == OrderType.MOC &&
			   acct.getFeedSource() == FeedSource.QOR);
   }
   /**
    * The same rule as the account overload, except the feed source comes from the order info's
    * getAccount.
    */
   public static boolean isHodLodOrQorMoc(OrderType type, MessageView orderInfo){
	   return type == OrderType.HOD ||
           type == OrderType.LOD ||
	      (orderInfo != null &&
		   type == OrderType.MOC &&
		   orderInfo.getAccount() == FeedSource.QOR);
   }
   
   /**
    * Text is produced only for MOC, LOD and HOD: a localized label, a space, a sign and the price.
    * Any other type, or a NaN price, gives "".
    */
   public static String describeOrderPrice(OrderType type, Contract con, double orderPrice){
	   if(Double.isNaN(orderPrice)) return "";
	   // Zero counts as positive, so a price of 0 is shown with "+".
	   String charSign = (orderPrice >=0 ? "+" : "-");

	   String priceText = "";
	   
	   // The builder comes from a shared pool and is recycled on both exits below, the early
	   // return included, so it must not be used after recycle.
	   StringBuilder builder = StringBuilderPool.borrow();
	   
	   if(OrderType.MOC == type)       builder.append(CVS.i18n.Messages.getMessage("OrderEntry", "Close"));
	   else if(OrderType.LOD == type)  builder.append(CVS.i18n.Messages.getMessage("OrderEntry", "Low"));
	   else if(OrderType.HOD == type)  builder.append(CVS.i18n.Messages.getMessage("OrderEntry", "High"));
	   else {
		   StringBuilderPool.recycle(builder);
		   return "";
	   }
	   
	   builder.append(" ");
	   // Java's own double text is the fallback when the contract is null or has no price symbol
	   // (' '). Example: 0.5 becomes "0.5".
	   priceText += orderPrice;
	   if(con != null && con.getPriceSymbol() != ' '){
		  if(PriceConverter.isDecimal() || PriceConverter.isFractional()) 
		     priceText = PriceConverter.formatPrice(con, orderPrice);
		  else
		     priceText = PriceCodec.formatValue(con.getPriceSymbol(), orderPrice);
	   }
	   // A sign is added only when the formatted text lacks it. Example: MOC at -0.25 with no
	   // contract gives "-0.25", which already starts with "-", so the result is the Close label,
	   // a space and "-0.25"; at 0.5 the result ends in "+0.5".
	   if(!priceText.startsWith(charSign)) builder.append(charSign);
	   builder.append(priceText);
	   
	   priceText = builder.toString();
	   StringBuilderPool.recycle(builder);
	   return priceText;
   }
   
   /**
    * Describes the offset price only for orders with an EFP, EFR or ENLT feature and a non-NaN
    * offset. The order type still has to be MOC, LOD or HOD for describeOrderPrice to return text.
    */
   public static String describePrice(MultiLegOrder order){
	   if(order == null) return "";
	   if( (order.hasFeature(OrderFeature.EFP) ||
			order.hasFeature(OrderFeature.EFR) ||
		   order.hasFeature(OrderFeature.ENLT)) &&
		!Double.isNaN(order.getOffsetPrice()) ){
			return describeOrderPrice(order.getOrderType(), order.getContract(), order.getOffsetPrice());
	   }else{
		   return "";
	   }
   }
   /**
    * Like describePrice, but also requires isHodLodOrQorMoc for the order's account, so an MOC
    * order shows the offset only on a QOR account.
    */
   public static String describePriceIfVisible(MultiLegOrder order, AccountDescription acct){
	   if(order == null) return "";
	   if( (order.hasFeature(OrderFeature.EFP) ||
	        order.hasFeature(OrderFeature.EFR) ||
		   order.hasFeature(OrderFeature.ENLT)) &&
		!Double.isNaN(order.getOffsetPrice()) ){
			if(isHodLodOrQorMoc(order.getOrderType(), acct)){
				return describeOrderPrice(order.getOrderType(), order.getContract(), order.getOffsetPrice());
			}
			
	   }
	   return "";
   }
   
   /**
    * Reads the aux price and order kind of a CVSOrder. The parentheses are added only when the
    * text is non-empty and the flag is set, so "" is never wrapped.
    */
   public static String describePriceInParens(CVSOrder order, boolean parensIfNotEmpty){
	   if(order == null) return "";
	   if( (order.hasFeature(OrderFeature.EFP) ||
	        order.hasFeature(OrderFeature.EFR) ||
		   order.hasFeature(OrderFeature.ENLT)) &&
		!Double.isNaN(order.getAuxPrice()) ){
			if(isHodLodOrQorMoc(order.getOrderKind(), order.getAccountRef())){
				String s = describeOrderPrice(order.getOrderKind(), order.getContract(), order.getAuxPrice());
				if(s.length() > 0 && parensIfNotEmpty){
					return "("+s+")";
				}
				else return s;
			}
	   }
	   return "";
   }
   
   /**
    * Types that carry a stop trigger; both stop-with-limit types from isStopWithLimitType are
    * included.
    */
   public static boolean isStopType(OrderType ordType){
	   return  ordType == OrderType.STOP ||
	           ordType == OrderType.STL ||
	           ordType == OrderType.STWL ||
	           ordType == OrderType.SOO ||
	           ordType == OrderType.SOC ||
	           ordType == OrderType.SCO ||
	           ordType == OrderType.SLCO ||
	           ordType == OrderType.SCOL;
   }

   /**
    * MIT counts as a market type here, while isLimitType leaves it out of its exclusion list.
    */
   public static boolean isMarketType(OrderType ordType){
	   return  ordType == OrderType.MKT ||
	           ordType == OrderType.MIT ||
	           ordType == OrderType.MOO ||
	           ordType == OrderType.MOC;
   }
   
   /**
    * The states match isLiveOrder plus PENDING_ACCEPT, which only this check treats as open. A
    * null order is not open.
    */
   public static boolean isOpenOrderState(Order info){
	   if(info == null) return false;
	   OrderStatus status = info.getStatus();
	   
	   return (status == OrderStatus.PENDING_NEW ||
		  status == OrderStatus.NEW_ORDER ||
		  status == OrderStatus.REPLACING ||
		  status == OrderStatus.PENDING_REPLACING ||
		  status == OrderStatus.ACCEPTED_FOR_BIDDING ||
		  status == OrderStatus.PARTIALLY_FILLED ||
		  status == OrderStatus.PENDING_ACCEPT ||
		  status == OrderStatus.SUSPENDED ||
		  status == OrderStatus.UNPLACED);
   }

   /**
    * The same states as isOpenOrderState except PENDING_ACCEPT.
    */
   public static boolean isLiveOrder(Order info){
	   if(info == null) return false;
	   OrderStatus status = info.getStatus();
	   return (status == OrderStatus.PENDING_NEW ||
				  status == OrderStatus.NEW_ORDER ||
				  status == OrderStatus.REPLACING ||
				  status == OrderStatus.ACCEPTED_FOR_BIDDING ||
				  status == OrderStatus.PARTIALLY_FILLED ||
				  status == OrderStatus.PENDING_REPLACING ||
				  status == OrderStatus.SUSPENDED ||
				  status == OrderStatus.UNPLACED);
   }
   /**
    * The widest of the three state checks: it adds ADAPTER_ACCEPTED, STOPPED, RECEIVED, HELD and
    * HELD_RECALLED to the open states. isCancelable and isOrderDraftEligible both use it.
    */
   public static boolean isPendingOrder(Order info){
	   if(info == null) return false;
	   OrderStatus status = info.getStatus();
	   return (status == OrderStatus.PENDING_NEW ||
			   status == OrderStatus.PENDING_ACCEPT ||
			   status == OrderStatus.ADAPTER_ACCEPTED ||
			   status == OrderStatus.ACCEPTED_FOR_BIDDING ||
			   status == OrderStatus.STOPPED ||
			   status == OrderStatus.SUSPENDED ||
			   status == OrderStatus.NEW_ORDER ||
			   status == OrderStatus.PARTIALLY_FILLED ||
			   status == OrderStatus.REPLACING ||
			   status == OrderStatus.PENDING_REPLACING ||
			   status == OrderStatus.UNPLACED ||
			   status == OrderStatus.RECEIVED ||
			   status == OrderStatus.HELD ||
			   status == OrderStatus.HELD_RECALLED);
   }

   /**
    * An order can still be canceled while it is pending; a final state is too late.
    */
   public static boolean isCancelable(Order info){
	   // Uses the same state set as isPendingOrder, so a null order is not cancelable.
	   return isPendingOrder(info);
   }

   /**
    * A contingency draft takes its status from its street orders only while it is pending, so a
    * local cancel or a final state is not overwritten.
    */
   public static boolean isOrderDraftEligible(Order info){
	   return isPendingOrder(info);
   }

   /**
    * "Now" is the underlying contract's elapsed time, not the system clock. The close time comes
    * from the quote's "clsts" timestamp, or from the holiday schedule's next CLOSE when that
    * timestamp is 0.
    */
   public static boolean isCloseWithin(QuoteModel quote, long limitMillis){
      if(quote == null) return false;
      long now = quote.getUnderlying().getElapsed();
      long closeTime = quote.getTimestamp("clsts");
      if(closeTime == 0){
         SessionSchedule scheduleCache = quote.getHolidays();
         if(scheduleCache == null) return false;
         closeTime = scheduleCache.nextSessionTime(now, SessionEvent.CLOSE);
      }
      // A close time earlier than now is moved forward one day. Example: now 10:00:00, close
      // 09:59:50 gives roughly 23 h 59 m to go, which is outside a 30000 ms window. A close 20 s
      // ahead gives 20000, which is inside.
      if(closeTime < now) closeTime += 86400000L;
      long approachMillis = closeTime - now;
      // Both bounds are strict, so exactly at the close (0) or exactly at the limit gives false.
      return 0 < approachMillis && approachMillis < limitMillis;
   }

   /**
    * Measures the time since the open rather than until it: the "opsts" timestamp, or the
    * schedule's previous OPEN when that is 0. Example: opened 10 s ago gives 10000, which is
    * inside a 30000 ms window.
    */
   public static boolean isOpenWithin(QuoteModel quote, long limitMillis){
      if(quote == null) return false;
      long now = quote.getUnderlying().getElapsed();
      long openTime = quote.getTimestamp("opsts");
      if(openTime == 0){ // fall back to the session schedule
         SessionSchedule scheduleCache = quote.getHolidays();
         if(scheduleCache == null) return false;
         openTime = scheduleCache.previousSessionTime(now, SessionEvent.OPEN);
      }
      long approachMillis = now - openTime;
      return 0 < approachMillis && approachMillis < limitMillis;
   }
   
   public static boolean isOpenedRecently(QuoteModel quote){
      return isOpenWithin(quote, openWindowMillis);
   }
   
   public static boolean isClosingSoon(QuoteModel quote){
      return isCloseWithin(quote, closeWindowMillis);
   }
   public static boolean isClosingVerySoon(QuoteModel quote){
      return isCloseWithin(quote,shortWindowMillis);
   }

   /**
    * A null quote is stale. Without a snap time, simulated quotes and stock, FX and Instrument2
    * contracts count as current, strategies take their legs' earliest snap time, and any other
    * contract is stale.
    */
   public static boolean isStale(QuoteModel quote){
      if(quote == null) return true;
      DateTime snapTime = quote.getSnapTime();
      if(snapTime == null){
         if(quote.isSimulated()) return false;
         if(quote.getUnderlying() instanceof StockInstrument ||
            quote.getUnderlying() instanceof FxContract ||
            quote.getUnderlying() instanceof Instrument2){
            return false; // no snap time, but treated as realtime.
         }else if(quote.getUnderlying() instanceof Strategy){
            // for the purposes of determining staleness, use the leg quote
            // with the earliest snap time
            Strategy strategy = (Strategy)quote.getUnderlying();
            // Takes the leg quote with the smallest snap time. If no leg has one, foundQuote stays
            // null and the recursive call reports the strategy as stale.
            ObjectListView dataset = ServerAPI.getInstance().getQuoteHandler().getQuotesFor(strategy.getLegs(),BidAskMode.NO_BID_ASK);
            long snapTimeMillis = Long.MAX_VALUE;
            QuoteModel foundQuote = null;
            for(QuoteModel next : (Iterable<QuoteModel>) dataset){
               if(next == null) continue;
               DateTime nextTime = next.getSnapTime();
               if(nextTime == null) continue;
               if(nextTime.getTime() < snapTimeMillis){
                  snapTimeMillis = nextTime.getTime();
                  foundQuote = next;
               }
            }
            return isStale(foundQuote);
         }
         return true; // other contract type, no snap time = stale
      }
      long now = quote.getUnderlying().getElapsed();
      long snapMillis = snapTime.getTime();
      // A simulated quote gets one extra day (86400000 ms) before it counts as stale. A live quote
      // is stale as soon as now passes its snap time.
      if (quote.isSimulated()) return now > snapMillis+ 86400000L;
      return now > snapMillis; 
   }

   /**
    * Looks up through a cache that is emptied every 24 hours of system time. A null result from
    * the factory is not returned from the cache, so that symbol is looked up again on the next
    * call.
    */
   public static Contract lookupContract(String symbol){
      long now = System.currentTimeMillis();
      if(nextCacheExpiry < now){
         nextCacheExpiry = now + 86400000L;
         symbolCache.clear();
      }
      Contract cached = (Contract) symbolCache.get(symbol);
      if(cached != null) return cached;
      
      ContractFactory cf = ContractFactory.getInstance();
      Contract c = cf.findContract(symbol);
      symbolCache.put(symbol, c);
      return c;
   }
   
   /**
    * Used to determine whether the contract is traded, and if not figure
    * out a valid instrument that does trade.
    * @param c The contract to check on.
    * @return The renamed (if necessary) contract.
    */
   public static Contract resolveTradableContract(Contract c){
      ContractFactory cf = ContractFactory.getInstance();
   	  // Only options go through the server's resolver first; every contract, resolved or not, is
   	  // then passed through toStandard.
   	  if(cf.isOption(c)){
      	c = ServerAPI.getInstance().getContractsHandler().getResolver().resolve(c);
   	  }
      c = cf.toStandard(c);
      return c;   
   }
   
   /**
    * Bundles are returned untouched even if rolling; other rolling contracts are replaced by the
    * nearest expiry, and anything else comes back as passed in.
    */
   public static Contract normalizeContract(Contract c) {
	   ContractFactory cf = ContractFactory.getInstance();
	   if (cf.isBundle(c)) {
		   return c;
	   }
	   
	   // a rolling contract is replaced by the nearest expiry
	   if (cf.isRolling(c)) {
		   c = cf.toNearestExpiry(c);
	   }
	   
	   return c;
   }
   

   /**
    * The reverse of codeToSessionType: ELECTRONIC gives 2; PIT_TRADED, the EFP-family types, null
    * and any other type give 1. So an EFP session round-trips to PIT_TRADED.
    */
   public static byte sessionTypeToCode(TradeType tt){
      if(tt == null) return 1;
      
      switch(tt){
         case ELECTRONIC: return 2;
         case PIT_TRADED: return 1;
         
         case EFP:
         case EFR:
         case ENLT:
        	 return 1;
      }
      return 1;
   }
   /**
    * Any code other than 1 or 2, 0 included, gives PIT_TRADED.
    */
   public static TradeType codeToSessionType(byte exchangeType){
      switch(exchangeType){
         case 1: return TradeType.PIT_TRADED;
         case 2: return TradeType.ELECTRONIC;         
      }
      return TradeType.PIT_TRADED;
   }
   

   /**
    * Fills only the blank fields of the ticket from the order, changing and returning the same
    * ticket. A quantity below 1 counts as blank. Multi-leg orders fill each ticket leg from the
    * order leg with the same index.
    */
   public static ReplacementTicket fillOrderDefaults(Order info, ReplacementTicket replacement){
      
      if(info instanceof MultiLegOrder2){
	      MultiLegOrder2 group = (MultiLegOrder2) info;
	      for(int i=0; i<replacement.getLegCount(); i++){
	         if(replacement.getLegSide(i) == null) replacement.setLegSide(i, group.getLegSide(i));
	         if(replacement.getLegQuantity(i) < 1) replacement.setLegQuantity(i, group.getQuantity(i));
	         if(replacement.getLegContract(i) == null) replacement.setLegContract(i, group.getInstrument(i));
	         if(replacement.getLegTradeType(i) == null) replacement.setLegTradeType(i, group.getLegTradeType(i));
	      }
      }else{
	      if(replacement.getSide() == null) replacement.setSide(info.getSide());
	      if(replacement.getQuantity() < 1) replacement.setQuantity(info.getTotalSize());
	      if(replacement.getContract() == null) replacement.setContract(info.getContract());
	      if(replacement.getTradeType() == null) replacement.setTradeType(info.getTradeType());
      }
      
      if(replacement.getOrderType() == null) replacement.setOrderType(info.getOrderType());
      // Time in force and expire time are copied together only when the ticket has no time in
      // force, so a ticket with its own time in force keeps its own expire time.
      if(replacement.getTimeInForce() == null){
         replacement.setTimeInForce(info.getTimeInForce());
         replacement.setExpireTime(info.getExpirationDate());
      }
      
      return replacement;
   }
   
   /**
    * Each event type carries a different payload class, and the cast picks the account-bearing
    * object from it. Event types not listed give null, and a payload of the wrong class throws
    * ClassCastException.
    */
   public static CVS.r.order.Security extractAccountData(CVS.order.event.OrderEvent update){
      if(update.getType() == ServerEventType.ACCOUNT_MESSAGE){
         return ((PositionWrapper)update.getPayload()).getOrder();
      }else if(update.getType() == ServerEventType.ACCOUNT_DATA_UPDATED){
         return (CVS.r.order.Security)update.getPayload();
      }else if (update.getType() == ServerEventType.ACCOUNT_BALANCE_UPDATED){
    	 return ((CashBalance)update.getPayload()).getAccount();
      }else if(update.getType() == ServerEventType.ORDER_ADDED || 
               update.getType() == ServerEventType.ORDER_UPDATED ||
               update.getType() == ServerEventType.ORDER_REMOVED){
         return ((Order)update.getPayload()).getSecurity();
      }else if(update.getType() == ServerEventType.FILL_ADDED || 
              update.getType() == ServerEventType.FILL_UPDATED ||
              update.getType() == ServerEventType.FILL_REMOVED){
        return ((OrderRecord)update.getPayload()).getAccount();
      }
      return null;
   }

   /**
    * Builds description, then "@" and the title when one is present, then " - " and the account
    * name when it is not blank. Example: description X, title Y, account Z gives "X@Y - Z".
    */
   public static String describeOrder(MessageView info){

      StringBuilder b = StringBuilderPool.borrow();

      
      b.append(info.getDescription());
      String refMode = info.getTitle();
      
      if(refMode != null){
         b.append("@").append(refMode);
      }

      AccountDescription acct = findOrderFor(info);
      String name = (acct != null ? acct.getName() : null);
      
      if(name != null && name.trim().length() > 0){
         b.append(" - ").append(name);
      }
      
      String result = b.toString();
      StringBuilderPool.recycle(b);
      
      return result;
   }

   /**
    * True for a LIMIT order priced exactly 0 that has several legs, or one leg whose contract is a
    * Strategy. Double.compare treats -0.0 as below 0, so a price of -0.0 does not count.
    */
   public static boolean isZeroPriceLimit(MultiLegOrder ticket){
      int legCount = ticket.getLegCount();
      return (legCount > 1 || (legCount == 1 && ticket.getContract() instanceof Strategy)) &&
             ticket.getOrderType() == OrderType.LIMIT &&
             Double.compare(ticket.getLimitPrice(), 0) == 0;
   }

   /**
    * Stops at the first bad leg, checking quantity before contract. A ticket with no legs passes.
    */
   public static void validateOrderLegs(MultiLegOrder ticket) throws SessionException{
      for(int i=0; i<ticket.getLegCount(); i++){
         if(ticket.getLegQuantity(i) <= 0){
            throw new SessionException(ErrorCode.INVALID_QUANTITY, "Invalid quantity");
         }
         if(ticket.getLegContract(i) == null){
            throw new SessionException(ErrorCode.INVALID_CONTRACT, "Invalid contract");
         }
      }
   }

   /**
    * For a two-leg ticket whose legs both have exchange type 1 and whose
    * price is negative, flips the side and makes the price positive.
    * @param pileUp The ticket to normalize.
    */
   public static void flipSpreadLegs(MultiLegOrder pileUp){
      // Only two-leg tickets are considered; both leg instruments must have precision 1 and the
      // limit price must be negative. Example: side index 0 at -2.5 becomes side index 1 at 2.5.
      // Any other side index is left as it is.
      if(pileUp.getLegCount() != 2) return;
      try{
         boolean isSpread = pileUp.getLegContract(0).getInstrument().getPrecision() == 1 &&
               pileUp.getLegContract(1).getInstrument().getPrecision() == 1 &&
               Double.compare(pileUp.getLimitPrice(), 0) < 0;
           
         if(isSpread){
            // 0 -> 1, 1 -> 0
            if(pileUp.getSideIndex() == 0) pileUp.setSideIndex(1);
            else if(pileUp.getSideIndex() == 1) pileUp.setSideIndex(0);
            pileUp.setLimitPrice(Math.abs(pileUp.getLimitPrice()));
         }
      }catch(Exception e){
         // the ticket is left as it is
      }
   }

   /**
    * Checks that the order and the ticket have the same quantities.
    * @param pile The order
    * @param tkt The ticket
    * @return true | false
    */
   public static boolean hasSameQuantities(CVSOrder pile, MultiLegOrder tkt){
      // Returns false if either side is null, if any compared quantity differs, or if an exception
      // occurs. Leg counts are not compared here; isSameOrder checks them.
      if(pile == null || tkt == null) return false;
      
      try{
         boolean acceptsTicketQuantity = false;
         // For contingency tickets whose order comes from a PTS, QOR, CQG or RTH feed, the order's
         // ticket quantities are compared instead of its working quantities.
         if(tkt.getOrigin() == OrderOrigin.CONTINGENCY){
            MessageView origin = pile.getAccount();
            if(origin != null){
               FeedSource src = origin.getAccount();
               if( src == FeedSource.PTS ||
                   src == FeedSource.QOR ||
                   src == FeedSource.CQG ||
                   src == FeedSource.RTH )
               acceptsTicketQuantity = true;
            }
         }
         // Check if they have the same quantities
         if(pile.getLegCount() == 1 || tkt.getLegCount() == 1){    // single quantity
            if(acceptsTicketQuantity){
               if(pile.getTicketQuantity() != tkt.getQuantity()) return false;
            }else{
               if(pile.getQuantity() != tkt.getQuantity()) return false;
            }
         }else{    // per leg
            // Compares only up to the shorter leg count, so extra legs on either side are not
            // checked.
            for(int i=0; i < pile.getLegCount() && i < tkt.getLegCount(); i++){   // leg values start with base 0
               if(acceptsTicketQuantity){
                  if(pile.getLegTicketQuantity(i) != tkt.getLegQuantity(i)) return false;
               }else{
                  if(pile.getLegQuantity(i) != tkt.getLegQuantity(i)) return false;
               }
            }
         }
      }catch(Exception e){
         ErrorReporter.report(e, OrderEntryUtilities.class, "OE - check for the same quantities");
         return false;
      }
      return true;
   }
   
   /**
    * Quantities are checked first through hasSameQuantities. Then contracts, side index, order
    * type, prices, time in force, expiry, special instructions and features must all agree. Any
    * exception is reported and gives false.
    */
   public static boolean isSameOrder(CVSOrder pile, MultiLegOrder tkt){
	   if(!hasSameQuantities(pile, tkt)) return false;
      
      // Check if they have the same values
      try{
         if(pile.getLegCount() == 1 || tkt.getLegCount() == 1){    // single contract
            if(!pile.getContract().equals(tkt.getContract()))  return false;
         }else{    // per leg
            if(pile.getLegCount() != tkt.getLegCount())  return false;
            if(pile.getSideIndex() != tkt.getSideIndex())  return false;
            for(int i=0; i < pile.getLegCount(); i++){   // leg values start with base 0
               // Per-leg contracts are compared with != (the same object), while the
               // single-contract case above uses equals.
               if(pile.getLegContract(i) != tkt.getLegContract(i))  return false;
            }
         }
         OrderType ot = pile.getOrderKind();
         if(ot != tkt.getOrderType())  return false;
         // Limit prices are compared through the contract's own compareValues for every type
         // isLimitType accepts, and stop prices only for the two stop-with-limit types.
         if(     isLimitType(ot) && pile.getContract().compareValues(pile.getPrice(), tkt.getLimitPrice()) != 0  ) return false;
         if( isStopWithLimitType(ot) && pile.getContract().compareValues(pile.getStopPrice(), tkt.getStopPrice()) != 0  ) return false;
         TimeInForce pileTif = pile.getTimeInForce();
         if(pileTif != tkt.getTimeInForce())  return false;
         // Expire times matter only for GTD; for other time-in-force values they may differ.
         if(pileTif.equals(TimeInForce.GTD) && pile.getExpireTime() != tkt.getExpireTime()) return false;
         if(!SwingUtils2.equalsNullSafe(pile.getSpecialInstructions(), tkt.getSpecialInstructions()))  return false;
         // compare the order features; the conditional features are only checked when both sides have features
         if (pile.getFeatures().size() != 0 && tkt.getFeatures().size() != 0) {
            if(pile.getFeatures().size() != tkt.getFeatures().size())  return false;
            boolean found = false;
            for(OrderFeature pileElem : (Iterable<OrderFeature>) pile.getFeatures() ) {
               found = false;
               for(OrderFeature tktElem : (Iterable<OrderFeature>) tkt.getFeatures() ) {
                  if(!found && tktElem.equals(pileElem)) {
                     found = true;
                  }
               }
               if(!found)  return false;
            }
            // Start of conditional order features
            if (pile.hasFeature(OrderFeature.TIMED)) {
               if(pile.getTimedTime() != tkt.getValidUntil())  return false;
            }
            if( pile.hasFeature(OrderFeature.TRAILING)){
               if( pile.getTrailingMin() != tkt.getPriority())  return false;
               if( pile.getTrailingMax() != tkt.getMultiplier())  return false;
               if (Double.compare(pile.getPercentage(), tkt.getNotional()) != 0) return false;
            }
            if (pile.hasFeature(OrderFeature.ICEBERG) || pile.hasFeature( OrderFeature.ADV_ICEBERG)) {
               if (pile.getIcebergPattern().size() != tkt.getIcebergQuantities().size()) return false;
               java.util.Iterator<Integer> liceIt = ((Iterable<Integer>) tkt.getIcebergQuantities()).iterator();
               // Iceberg quantities must match position by position; the size check above keeps
               // the ticket iterator from running out.
               for (Integer mice : (Iterable<Integer>) pile.getIcebergPattern()) {
                  int miceValue = mice;
                  // the ticket value at the same position has to equal the order value
                  Integer lice = liceIt.next();
                  if (miceValue != lice.intValue()) return false;
               }
            }
            if (pile.hasFeature( OrderFeature.ADV_ICEBERG) ) {
               if (pile.getAdvIcebergType() != tkt.getTargetStrategy() ) return false;
               if (pile.getVtiValue() != tkt.getTickSize() ) return false;
               if (pile.getIcebergSequence().size() != tkt.getIcebergSequence().size()) return false;
               java.util.Iterator<Integer> lSeqIt = ((Iterable<Integer>) tkt.getIcebergSequence()).iterator();
               for (Integer mSeq: (Iterable<Integer>) pile.getIcebergSequence()) {
                  int mSeqValue = mSeq;
                  Integer lSeq = lSeqIt.next();
                  if (mSeqValue != lSeq.intValue()) return false;
               }
            }
            if (pile.hasFeature( OrderFeature.QTS) ){
               if (pile.getQtsCount() != tkt.getFillCount()) return false;
            }
            if (pile.hasFeature( OrderFeature.GIVE_UP )) {
               if (       !pile.getGiveUpFirmId().equals( tkt.getGiveUpFirmId() ) ||
                    !pile.getGiveUpAccount().equals( tkt.getGiveUpAccount()) ) {
                  return false;
               }
            }
            // End of conditional order features
         }
        
        return true;
      }catch(Exception e){
	      ErrorReporter.report(e, OrderEntryUtilities.class);
	      return false;
      }
   }
   
   /**
    * Only ContractDetails contracts have a series; any other contract gives null, as do the option
    * type and front expiry helpers below.
    */
   public static OptionRoot getOptionSeries(Contract inputOption){
      if(inputOption instanceof ContractDetails){
         ContractDetails c = (ContractDetails)inputOption;
         return c.getSettlement();
      }else{
         return null;
      }
   }
   
   public static OptionRight getOptionType(Contract inputOption){
      if(inputOption instanceof ContractDetails){
         ContractDetails c = (ContractDetails)inputOption;
         switch(c.getOptionType()){
            case P: return OptionRight.PUT;
            case C: return OptionRight.CALL;
            default: return null;
         }
      }else{
         return null;
      }
   }
   
   public static double getOptionStrike(Contract inputOption){
      if(inputOption instanceof ContractDetails){
         ContractDetails c = (ContractDetails)inputOption;
         // The strike is parsed from the contract's full name, and any other contract gives NaN.
         return PriceCodec.parsePrice(c.getFullName());
      }else{
         return Double.NaN;
      }
   }
   
   /**
    * Returns the underlying date in milliseconds for an OptionPosition, or 0 when the date is
    * missing or the contract is of another kind.
    */
   public static long getFrontExpiry(Contract inputOption){
      if(inputOption instanceof OptionPosition){
         OptionPosition p = (OptionPosition)inputOption;
         DateTime dt = p.getUnderlyingDate();
         return (dt != null ? dt.getTime() : 0);
      }else{
         return 0;
      }
   }
   
   /**
    * A blank (' ') for an order without a contract matches the "no price symbol" test in
    * describeOrderPrice.
    */
   public static char getPricePrecisionCode(Order info) {
	   Contract tradedContract = info.getContract();
	   if (tradedContract == null) {
		   return ' ';
	   }
	   return tradedContract.getPriceSymbol();
   }

   
   /**
    * Tries the quote keys "ls", "st" and "ps" in that order and formats the first that is not NaN.
    * Only "ls" gets the contract's trade quality appended, and only "ps" gets the " P" suffix.
    */
   public static String formatPriceSummary(QuoteModel q){
      if(q == null) return "N/A";
      
      Contract c = q.getUnderlying();
      
      if(! Double.isNaN(q.getValueFor("ls"))){
         String priceText = PriceConverter.formatQuotePrice("ls", q);
         String tradeQuality = c.getTradeQuality();
         if(tradeQuality != null && tradeQuality.length() > 0){
            priceText += " "+tradeQuality;
         }
         return priceText;
      }
      if(! Double.isNaN(q.getValueFor("st"))){
         return PriceConverter.formatQuotePrice("st", q);
      }   
      if(! Double.isNaN(q.getValueFor("ps"))){
         return PriceConverter.formatQuotePrice("ps", q) + " P";
      }
      return "N/A";
   }

   /**
    * The same as formatPriceSummary without the "ls" step.
    */
   public static String formatStopOrPrice(QuoteModel q){
	   if(q == null) return "N/A";

	   if(!Double.isNaN(q.getValueFor("st"))){
		   return PriceConverter.formatQuotePrice("st", q);
	   }   
	   if(! Double.isNaN(q.getValueFor("ps"))){
		   return PriceConverter.formatQuotePrice("ps", q) + " P";
	   }
	   return "N/A";
   }
   
   /**
    * Expands nested groups depth-first in place. Elements of other
    * types are dropped.
    */
   public static ObjectListView flattenOrderGroup(OrderGroup iGroup){
	   // Collects into a new list by recursion, so nested group members appear where their group
	   // stood. The group passed in is only read.
	   ObjectList mGroup = new ObjectList();
	   for(int i=0; i<iGroup.getItemCount(); i++){
		   Object o = iGroup.getItem(i);
		   if(o instanceof MultiLegOrder){
			   mGroup.add((MultiLegOrder)o);
		   }else if(o instanceof OrderGroup){
			   mGroup.addAll(flattenOrderGroup((OrderGroup)o));
		   }
	   }
	   return mGroup.getView();
   }

   /**
    * All the orders of a group and its nested groups, depth-first.
    */
   public static ObjectListView getOrders(OrderGroup group){
	   return flattenOrderGroup(group);
   }
   
   /**
    * The blotter counterpart of flattenOrderGroup: CVSOrder entries are kept, nested blotters are
    * expanded recursively, and other entries are dropped.
    */
   public static ObjectListView flattenPositionGroup(Blotter iGroup){
	   ObjectList mGroup = new ObjectList();
	   for(int i=0; i<iGroup.getEntryCount(); i++){
		   Object o = iGroup.getEntry(i);
		   if(o instanceof CVSOrder){
			   mGroup.add((CVSOrder)o);
		   }else if(o instanceof Blotter){
			   mGroup.addAll(flattenPositionGroup((Blotter)o));
		   }
	   }
	   return mGroup.getView();
   }
   
   /**
    * ENTIRE, null and any scope not listed give an empty prefix.
    */
   public static String getAccountPrefix(AccountScope scope) {
  	  if(scope == null) return "";
  	  switch(scope) {
  	     case SALES: return "SC:";
  	     case OFFICE: return "OC:";
  	     case FIRM: return "FM:";
  	     case CUSTOM: return "GR:";
  	     case RISK: return "RG:";
  	     case ENTIRE: return "";		  
  	  }
  	  return "";
   } 
   
   /**
    * Infinite and NaN values give null. A listed code rounds half-up to its scale. An unlisted
    * code returns BigDecimal.valueOf(d) without any scaling.
    */
   public static BigDecimal roundToPrecision(char c, double d){
      if(Double.isNaN(d) || Double.isInfinite(d)) return null;
      
      BigDecimal result = BigDecimal.valueOf(d);
      
      switch(c){
         // new BigDecimal(d) takes the exact binary value of the double, so rounding works on that
         // value. Example: code '2' with 1.005 gives 1.00, because the double is slightly below
         // 1.005.
         case 'A': result = new BigDecimal(d).setScale(10, RoundingMode.HALF_UP);break;
         case '0': result = new BigDecimal(d).setScale(0, RoundingMode.HALF_UP);break;
         case '1': result = new BigDecimal(d).setScale(1, RoundingMode.HALF_UP);break;
         case '2': result = new BigDecimal(d).setScale(2, RoundingMode.HALF_UP);break;
         case '3': result = new BigDecimal(d).setScale(3, RoundingMode.HALF_UP);break;
         case '4': result = new BigDecimal(d).setScale(4, RoundingMode.HALF_UP);break;
         case '5': result = new BigDecimal(d).setScale(5, RoundingMode.HALF_UP);break;
         case '6': result = new BigDecimal(d).setScale(6, RoundingMode.HALF_UP);break;
         case '7': result = new BigDecimal(d).setScale(7, RoundingMode.HALF_UP);break;
         case '8': result = new BigDecimal(d).setScale(8, RoundingMode.HALF_UP);break;
         case '9': result = new BigDecimal(d).setScale(9, RoundingMode.HALF_UP);break;
         
         case 'E': result = new BigDecimal(d).setScale(3, RoundingMode.HALF_UP);break;
         case 'Q': result = new BigDecimal(d).setScale(2, RoundingMode.HALF_UP);break;
         
         case 'J': result = new BigDecimal(d).setScale(4, RoundingMode.HALF_UP);break;
         case 'S': result = new BigDecimal(d).setScale(4, RoundingMode.HALF_UP);break;
         
         case 'C': result = new BigDecimal(d).setScale(5, RoundingMode.HALF_UP);break;
         case 'R': result = new BigDecimal(d).setScale(5, RoundingMode.HALF_UP);break;
         case 'T': result = new BigDecimal(d).setScale(5, RoundingMode.HALF_UP);break;
         case 'Z': result = new BigDecimal(d).setScale(5, RoundingMode.HALF_UP);break;
         
         case 'W': result = new BigDecimal(d).setScale(6, RoundingMode.HALF_UP);break;
         case 'U': result = new BigDecimal(d).setScale(6, RoundingMode.HALF_UP);break;
         case 'X': result = new BigDecimal(d).setScale(6, RoundingMode.HALF_UP); break;
         
         case 'V': result = new BigDecimal(d).setScale(7, RoundingMode.HALF_UP); break;
         case 'Y': result = new BigDecimal(d).setScale(7, RoundingMode.HALF_UP); break;
         case 'O': result = new BigDecimal(d).setScale(7, RoundingMode.HALF_UP); break;
         
         case 'G': result = new BigDecimal(d).setScale(8, RoundingMode.HALF_UP); break;
         case 'F': result = new BigDecimal(d).setScale(8, RoundingMode.HALF_UP); break;
         case 'M': result = new BigDecimal(d).setScale(8, RoundingMode.HALF_UP); break;
         
         case 'H': result = new BigDecimal(d).setScale(1, RoundingMode.HALF_UP); break;
      }
      return result;
   }
   

   /**
    * Passes the given string to OrderEntryAPI.getAccount and returns that account, the same call
    * findAccount makes.
    */
   public static AccountDescription findOrderById(String uniqueOrderNumber){
      return OrderEntryAPI.getInstance().getAccount(uniqueOrderNumber);
   }

   /**
    * The account is looked up by the order info together with its own mode; a null info gives
    * null. The position-level checks below all go through here.
    */
   public static AccountDescription findOrderFor(MessageView info){
      if(info == null) return null;
      return OrderEntryAPI.getInstance().getAccountForRefMode(info, info.getMode());
   }   
   
	 /**
	  * Settings are applied in layers: built-in defaults first, then either the AuthConfig host
	  * and port in UAT or the attributes of config_paper_trading.xml, and finally a loaded
	  * RedirectConfig, which wins over everything before it.
	  */
	 public static AccountSettings buildConnectionParams(){
	    AccountSettings params = new AccountSettings();
	    params.setString(AccountSettings.hostKey, "pts.trading-host.example");
	    // usesAlternatePorts always returns false, so the second port of each pair is used.
	    params.setInt(AccountSettings.portKey, (usesAlternatePorts() ? 9009 : 9008));
	    params.setInt(AccountSettings.adminPortKey, (usesAlternatePorts() ? 8766 : 8765));
	    params.setValue(AccountSettings.providerKey, FeedSource.PTS);
	
	    if(CVS.net.ServerDirectory.getInstance().getServer("primary") != null){
	       params.setString(AccountSettings.connectionPointKey, "primary");
	    }
	    ServerAPI sm = ServerAPI.getInstance();
	    params.setString(AccountSettings.usernameKey, sm.getUserName());
	    params.setString(AccountSettings.passwordKey, sm.getPassword());
	    params.setString(AccountSettings.sessionIdKey, sm.getSessionIdValue());
	    params.setBoolean(AccountSettings.useSslKey, false);
	    params.setBoolean(AccountSettings.useCompressionKey, false);
	    params.setBoolean(AccountSettings.connectAtStartupKey, true);
	    params.setBoolean(AccountSettings.connectThroughContingenciesAdapterKey, false); // don't assume contingencies
	    params.setBoolean(AccountSettings.alternatePortsKey, usesAlternatePorts());
	    // a login with the browser sign-in's token has no password: the paper sessions log in with that token (AdminSession)
	    if(sm.getUserName() != null && sm.getPassword() == null){
	       params.setString(AccountSettings.kcProviderKey, "primary");
	    }
	    
	    // Any failure while reading the configuration is printed and skipped; the settings built
	    // so far are still returned.
	    try{
	    	if(LoginFlowController.getInstance().getEnvironment() == Environment.UAT) {
	            params.setString(AccountSettings.hostKey, AuthConfig.getInstance().getPtsHost());
	            params.setString(AccountSettings.portKey, AuthConfig.getInstance().getPtsPort());
	          } else {
	    	
		       CVS.xml.XmlFile params_file = new CVS.xml.XmlFile(CVSApplication.getConfigDirectory()+"config_paper_trading.xml");
	                boolean newFile = !params_file.exists();
	                CVS.xml.XmlNode root = params_file.load();
	                CVS.xml.XmlNode conn = null;
	                if(root != null){
	                   conn = root.getChild("connection");
	                   if(root.getAttribute("host") != null) {
	                      params.setString(AccountSettings.hostKey, root.getAttribute("host"));
	                   }
	                   if(root.getAttribute("port") != null) {
	                      params.setString(AccountSettings.portKey, root.getAttribute("port"));
	                   }
	                   if(root.getAttribute("adminPort") != null) {
	                      params.setString(AccountSettings.adminPortKey, root.getAttribute("adminPort"));
	                   }
	                   if(root.getAttribute("contingencies") != null){
	                      params.setString(AccountSettings.connectThroughContingenciesAdapterKey, root.getAttribute("contingencies"));
	                   }
	                }
	                if(conn != null){
	                   if(conn.getAttribute("ssl") != null) {
	                      params.setString(AccountSettings.useSslKey, conn.getAttribute("ssl"));
	                   }
	                   if(conn.getAttribute("zip") != null) {
	                      params.setString(AccountSettings.useCompressionKey, conn.getAttribute("zip"));
	                   }                
	                }
	                // Defaults are written only for a file that did not exist, only when the
	                // product config is in use, and only when no connection node was read.
	                if(newFile){
	                   // store the defaults in the newly created file
	                   if(isPlatformReady() && conn == null){
	                      saveConnectionConfig(params_file, params);
	                   }
	                }
	 	  }
	    }catch(Throwable t){
	       t.printStackTrace();
	    }
	    // RedirectConfig
	    RedirectConfig config = RedirectConfig.getInstance();
	    if(config.isLoaded()){
	    	try {
		    	params.setString(AccountSettings.hostKey, config.getHost());
	            params.setString(AccountSettings.portKey, String.valueOf(config.getPort()));
	            params.setString(AccountSettings.useSslKey, config.isEncrypted() ? "true" : "false");
	            params.setString(AccountSettings.useCompressionKey, config.isCompressed() ? "true" : "false");
	    	} catch(Throwable t){
	    		ErrorReporter.report(t, OrderEntryUtilities.class, "OE - set the redirect info to PTS params");
	    	}
	    }
	    return params;
	 }
	 
	 /**
	  * Keeps any attribute already present and fills only the missing ones from params. It then
	  * adds the connection node and saves. Null arguments do nothing, and failures are reported
	  * rather than thrown.
	  */
	 private static void saveConnectionConfig(CVS.xml.XmlFile file, AccountSettings params){
        if(file == null || params == null) return;
        
	try{
         CVS.xml.XmlNode root = null;
         if(!file.exists()){
            root = file.load();
         }
         if(root == null){
            root = new CVS.xml.XmlNode("config_pts");
         }
         if(root.getAttribute("host") == null){
            root.setAttribute("host", params.findProperty(AccountSettings.hostKey));
         }
         if(root.getAttribute("port") == null){
            root.setAttribute("port", params.findProperty(AccountSettings.portKey));
         }
         if(root.getAttribute("adminPort") == null){
            root.setAttribute("adminPort", params.findProperty(AccountSettings.adminPortKey));
         }
         if(root.getAttribute("contingencies") == null) {
            root.setAttribute("contingencies", params.findProperty(AccountSettings.connectThroughContingenciesAdapterKey));
         }
         CVS.xml.XmlNode conn = null;

         conn = root.getChild("connection");
         if(conn == null) conn = new CVS.xml.XmlNode("connection");
         if(conn.getAttribute("ssl") == null){
            conn.setAttribute("ssl", params.findProperty(AccountSettings.useSslKey));
         }
         if(conn.getAttribute("zip") == null){
            conn.setAttribute("zip", params.findProperty(AccountSettings.useCompressionKey));
         }
         root.addChild(conn);
         file.save(root);

      }catch(Exception e){
      ErrorReporter.report(e,OrderEntryUtilities.class,"Saving PTS configuration");
      }
   }

   private static boolean isPlatformReady(){
      return ProductConfig.usesProductConfig();
   }
   
   public static boolean usesAlternatePorts(){
      return false;
   }

   public static boolean isSimulationMode() {
      return false;
   }

     public static boolean isEnabledByDefault() {
       return true;
     }
	 
	 /**
	  * Both the feature gate and the user setting must allow it. The setting is unboxed, so it
	  * must hold a Boolean.
	  */
	 public static boolean isHiddenQuantityAllowed(){
         if (!CVS.FeatureGate.isHiddenQuantityEnabled()){
            return false;
         }
         
         if (!(Boolean) OrderEntrySettings.getInstance().getValue( "Enable Hidden Quantity Order Placement" )){
         	return false;
         }
         
         return true;
      }
   /**
    * False when the product config has no platform type; true only when the type is exactly
    * PLATFORM_TYPE_ONLINE.
    */
   public static boolean isOnlinePlatform() {
	    if (ProductConfig.hasPlatformType()) {
		    	if (ProductConfig.getPlatformType() == PlatformType.PLATFORM_TYPE_ONLINE) {
		    		return true;
		    	} else {
		    		return false;
		    	}
		    } else {
		    	return false;
		    }
	  }
   
   /**
    * EFP and PNT eligibility both require PNT to be enabled. The EFP-destination flag decides
    * which of the two applies, so an account can never be both.
    */
   public static boolean isEfpEligible(AccountDescription acct) {
    if(acct == null) return false;
    	return acct.isEfpDestination() && acct.isPntEnabled();
   }

   public static boolean isEfpEligiblePosition(MessageView iInfo) {
    if(iInfo == null) return false;
    return isEfpEligible(findOrderFor(iInfo));
   }
   
   public static boolean isPntEligible(AccountDescription acct) {
	   if(acct == null) return false;
	   	return acct.isPntEnabled() && !acct.isEfpDestination();	   
   }

   public static boolean isPntEligiblePosition(MessageView iInfo) {
    if(iInfo == null) return false;
    return isPntEligible(findOrderFor(iInfo));
   }
   
   /**
    * For a fill on a strategy order, sets the fill quantity to the absolute value of its leg's
    * coefficient in the strategy's primary formula, truncated to int. Example: -2.0 gives 2 and
    * 0.5 gives 0. A missing formula or leg is reported, and the fill is left unchanged.
    */
   public static void computeStrategyLegRatio(FilledOrder fo, CVSOrder order){
      if(fo == null) return;
      if(order == null) return;
      
      try{
         Contract orderContract = order.getContract();
    	  if(orderContract instanceof Strategy){
             Strategy strategy = (Strategy) orderContract;
             ResolvedExpression formula = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().getPrimaryFormula(strategy);
             
             if(formula == null) throw new SessionException(ErrorCode.INTERNAL_ERROR, "OEUtilities: null when trying to get the formula for strategy contract " + strategy.getName());

             int index = strategy.getLegs().indexOfEqual(fo.getContract());
             if(index == -1) throw new SessionException(ErrorCode.INTERNAL_ERROR, "OEUtilities: computeStrategyLegRatio - index = -1 when trying to obtain the index of the fill's contract: " + fo.getContract() + " in the formula for strategy contract: " + strategy.getName());
             double fillRatio = formula.getCoef(index);
             if(!Double.isNaN(fillRatio)){
                fo.setQuantity(Math.abs((int)fillRatio));
             }
          }
      }catch(Exception e){
         ErrorReporter.report(e, OrderEntryUtilities.class, "Exception when trying to compute strategy leg ratio for fill: " + fo);
      }
   }
   
   public static boolean isQorOrQstFix(FeedSource type){
	   return (FeedSource.QOR == type) || (FeedSource.QST_FIX == type);
   }
   
   /**
    * Editing is blocked unless the account is a held, non-market-making QOR or QST_FIX account
    * with best-rest set. A null account is blocked.
    */
   public static boolean isEditBlocked(AccountDescription acct){
	   return ! (
			   acct != null &&
			   isQorOrQstFix(acct.getFeedSource()) &&
			   !acct.isNotHeld() &&
			   !acct.isMarketMaking() &&
			   acct.isBestRest()
		  			  );
   }

   /**
    * The same rule as isEditBlocked without the best-rest requirement, so some accounts can cancel
    * but not edit.
    */
   public static boolean isCancelBlocked(AccountDescription acct){
	   return ! (
			   acct != null &&
			   isQorOrQstFix(acct.getFeedSource()) &&
			   !acct.isNotHeld() &&
			   !acct.isMarketMaking()
	   				  );
   }
   

   public static boolean isEditBlockedForPosition(MessageView iInfo) {
    // A null info blocks; otherwise the result comes from isCancelBlocked for the info's account.
    if(iInfo == null) return true;
    return isCancelBlocked(findOrderFor(iInfo));
   }
	 

/**
 * A QOR or QST_FIX account with none of EFP destination, PNT, best-rest or market-making.
 */
public static boolean isSimpleQorOrder(AccountDescription acct){   
   if(acct == null) return false;
   if(!isQorOrQstFix(acct.getFeedSource())) return false;
   if(acct.isEfpDestination() || acct.isPntEnabled()) return false;
   if(acct.isBestRest() || acct.isMarketMaking()) return false;
   return true;
}

   /**
    * Null accounts, accounts without a feed source, non-QOR/QST_FIX accounts, not-held accounts
    * and simple QOR accounts are all cancel-only. Only the remaining QOR/QST_FIX accounts allow
    * more.
    */
   public static boolean isCancelOnlyOrder(AccountDescription acct){
	  if(acct == null) return true;
	  if(acct.getFeedSource() == null) return true;
	  if(!isQorOrQstFix(acct.getFeedSource())) return true;
	  if(acct.isNotHeld() || isSimpleQorOrder(acct))    return true;
      return false;
   }	 
   public static boolean isCancelOnlyPosition(MessageView iInfo){
      if(iInfo == null) return true;
      return isCancelOnlyOrder(findOrderFor(iInfo));
   }
   
   /**
    * Shown only when the feature gate is on and the setting holds Boolean true. A missing or
    * non-Boolean setting, or any exception, gives false.
    */
   public static boolean showRiskAccountsInMainCombo() {
    try {
     if (!CVS.FeatureGate.isRiskAccountsEnabled()) {
      return false;
    }
     
     OrderEntrySettings settings = OrderEntrySettings.getInstance();
     if (settings == null) {
      return false;
    }
     
     Object show = settings.getValue("show_risk_accounts");
     if (!(show instanceof Boolean)) {
      return false;
    }
     
     return (Boolean) show;
   } catch (Throwable t) {
     ErrorReporter.report(t, OrderEntryUtilities.class, "OEUtilities.showRiskAccountsInMainCombo()");
     return false;
   }
 }
 
 public static boolean showPNTAccountsInMainCombo() {
	 try {
		 // Either of the EFP or PNT gates is enough. The setting read is "show_efp_accounts" in
		 // both cases.
		 if (! CVS.FeatureGate.isEfpAccountsEnabled() &&
			 ! CVS.FeatureGate.isPntAccountsEnabled()) return false;
		 
		 OrderEntrySettings settings = OrderEntrySettings.getInstance();
		 if (settings == null) return false;
		 
		 Object show = settings.getValue("show_efp_accounts");
		 if (! (show instanceof Boolean)) return false;
		 return (Boolean) show;
	 } catch (Throwable t) {
		 ErrorReporter.report(t, OrderEntryUtilities.class, "OEUtilities.showPNTAccountsInMainCombo()");
		 return false;
	 } 
 }

 public static boolean isEfpSessionType(TradeType ot) {		
	 if (ot == TradeType.EFP || ot == TradeType.EFR || ot == TradeType.ENLT) return true;
	 return false;
 }
 
 public static boolean hasEfpLeg(MultiLegOrder order) {
	 if (order == null) return false;
	 
	 if (order.hasFeature(OrderFeature.EFP) || 
		 order.hasFeature(OrderFeature.EFR) || 
		 order.hasFeature(OrderFeature.ENLT)) return true;
	 
	 return false;
 }
 
 /**
  * Applies only to QOR or QST_FIX accounts. A held best-rest account without market making always
  * qualifies. A held market-making account qualifies unless the order behind the item is an EFP,
  * EFR or ENLT order. Every other case gives false.
  */
 public static boolean isEfpOrderWithPosition(AccountDescription acct, Object item){
	 if(item == null || acct == null) return false;
	 
	 // Only enable for QOR
	 if(!isQorOrQstFix(acct.getFeedSource())) return false;
	 
	 if(acct.isBestRest() && !acct.isNotHeld() && !acct.isMarketMaking()) return true;
	 	 
	 if(! acct.isNotHeld() && acct.isMarketMaking()) {
		 // resolve the order carried by an order result
		 Object objToCheck = item;
		 // Order results are unwrapped to their order. Each check tests the original item, so only
		 // the one that matches applies.
		 if(item instanceof OrderPlacedInfo) {
			 objToCheck = ((OrderPlacedInfo)item).getOrder();
		 } 
		 if(item instanceof OrderReplacedInfo) {
			 objToCheck = ((OrderReplacedInfo)item).getOrder();
		 } 
		 if(item instanceof OrderIdentity) {
			 objToCheck = ((OrderIdentity)item).getOrder();
		 } 
		 if(objToCheck instanceof CVSOrder){
			 CVSOrder cvsOrder = (CVSOrder)objToCheck;
			 
			 boolean isEfpOrder = cvsOrder.hasFeature(OrderFeature.EFP) || cvsOrder.getTradeType() == TradeType.EFP
						 || cvsOrder.hasFeature(OrderFeature.EFR) || cvsOrder.getTradeType() == TradeType.EFR
						 || cvsOrder.hasFeature(OrderFeature.ENLT) || cvsOrder.getTradeType() == TradeType.ENLT;					
			 if( isEfpOrder ) {
				 return false;					
			 }
			 
		 } else if(objToCheck instanceof FilledOrder) {
			 FilledOrder fo = (FilledOrder)objToCheck;
			 // A fill without an order id, or with the id "NONE", does not qualify. A fill whose
			 // order cannot be found does qualify.
			 if(fo.getOrderId() == null || (fo.getOrderId() != null && fo.getOrderId().equals("NONE"))) return false;
			 
			 CVSOrder cvsOrder = OrderEntryAPI.getInstance().getOrderEntry( acct.getAccountRef(), acct.getAccountRef().getMode(), fo.getOrderId());	
			 if(cvsOrder != null) {
				 boolean isEfpOrder = cvsOrder.hasFeature(OrderFeature.EFP) || cvsOrder.getTradeType() == TradeType.EFP
						 || cvsOrder.hasFeature(OrderFeature.EFR) || cvsOrder.getTradeType() == TradeType.EFR
						 || cvsOrder.hasFeature(OrderFeature.ENLT) || cvsOrder.getTradeType() == TradeType.ENLT;					
				 if(isEfpOrder) {
					 return false;
				 }
			 } else {
				 // no order found for the fill's order id
				 return true;
			 }
		 } else {
			 // Items that are neither an order nor a fill do not qualify.
			 return false;
		 }
		 return true;
	 }
	 
	 return false;
 }
 
 public static boolean isEfpCandidate(MessageView iInfo, Object item) {
	    if(iInfo == null) return false;
	    return isEfpOrderWithPosition(findOrderFor(iInfo),item);
 }
 
 
   /**
    * Leg-condition orders and rejected virtual-adapter orders are never suppressed. For the rest,
    * the action type is derived from the client-order tag and the firm flag, and the settings
    * decide for filled or unfilled notices. Any exception gives false, so the notice is shown.
    */
   public static boolean shouldIgnoreAutomatedOrder(CVSOrder order, boolean isFilled){
	 try{
        if(order == null) return false;
        
        if(order.isLegCondition()) return false;
        
        if( OrderStatusHelper.isRejected(order) && order.isVirtualAdapterOrder()) {
        	return false;
        }
        
        ActionType type = ActionType.fromClientOrderId(order.getTag(OrderLinkType.CLIENT_ORDER), order.isEnteredByFirm());
	    return OrderEntrySettings.getInstance().shouldSuppressAutomatedAlerts(type, isFilled);
	 }catch(Throwable t){
	    ErrorReporter.report(t, OrderEntryUtilities.class, "OEUtilities.shouldIgnoreAutomatedOrderNotification " + order + " " + isFilled);
	    return false;
	 }
   }
   
   /**
    * Only fills are considered. The fill's order is found through its account's order info and
    * mode, then judged as a filled automated order. A missing API or account gives false.
    */
   public static boolean shouldIgnorePositionNotice(OrderEntry vo){
	   try{
         if(!(vo instanceof FilledOrder)) return false;
	    	   
         FilledOrder fo = (FilledOrder)vo;

         if(fo == null) return false;
         String orderID = fo.getOrderId();
         
         AccountDescription fillAccount = fo.getAccount();
         MessageView oinfo = (fillAccount != null ? fillAccount.getAccountRef() : null);
         OrderEntryAPI api = OrderEntryAPI.getInstance();
         
         if(api == null || oinfo == null) return false;
         
         CVSOrder order = api.getOrderEntry(oinfo, oinfo.getMode(), orderID);
         
         return shouldIgnoreAutomatedOrder(order, true);
   	 }catch(Throwable t){
   	    ErrorReporter.report(t, OrderEntryUtilities.class, "OEUtilties.shouldIgnoreAutomatedOrderNotification(ACVSPosition)");
   	    return false;
   	 }
   }
   
   /**
    * Unwraps the order from the three known result types. Any other type leaves the order null,
    * which shouldIgnoreAutomatedOrder treats as not suppressed.
    */
   public static boolean shouldIgnoreOutputNotice(OrderMessageInfo vo){
	   try{
        CVSOrder order = null;
        if(vo instanceof OrderPlacedInfo){
        	order = ((OrderPlacedInfo)vo).getOrder();
        }else if(vo instanceof OrderReplacedInfo){
        	order = ((OrderReplacedInfo)vo).getOrder();
        }else if(vo instanceof OrderIdentity){
        	order = ((OrderIdentity) vo).getOrder();
        }
        return shouldIgnoreAutomatedOrder(order, false);
   	 }catch(Throwable t){
   	    ErrorReporter.report(t, OrderEntryUtilities.class, "OEUtilties.shouldIgnoreAutomatedOrderNotification(CVSOutputInfo)");
   	    return false;
   	 }
   }
   
   /**
    * Types are tested in this order, so a value matching several types takes the first branch.
    * Unknown types and exceptions give false.
    */
   public static boolean shouldIgnoreNotification(Object data){
	   try{
	      if(data instanceof CVSOrder){
	    	  return shouldIgnoreAutomatedOrder((CVSOrder)data, false);
	      }else if(data instanceof OrderEntry){
	         return shouldIgnorePositionNotice((OrderEntry)data);
	      }else if(data instanceof OrderMessageInfo){
	         return shouldIgnoreOutputNotice((OrderMessageInfo)data);
	      }else if(data instanceof OrderEvent){
	         ActionType type = ActionType.fromEventSource((OrderEvent)data);
		     return OrderEntrySettings.getInstance().shouldSuppressAutomatedAlerts(type, false);
		  }else{
	          return false;
	      }
	  }catch(Throwable t){
	     ErrorReporter.report(t, OrderEntryUtilities.class, "OEUtilties.shouldIgnoreAutomatedOrderNotification(Object)");
	     return false;
	  }
   }
   
   public static int getQuantityFactor(Contract c) {
	   return QuantityScaling.getInstance().getQuantity(c);
   }
   
   public static int getMarginQuantityFactor(Contract c) {
	   return QuantityScaling.getInstance().getScaledQuantity(c);
   }
   
   /**
    * Divides by the contract's quantity factor only when it is above 1. Example: 250 with factor
    * 100 gives 2.5. A null contract or a failure returns the quantity unchanged.
    */
   public static double scaleDownQuantity(Contract c, int quantity) {
	   try {
		   if ( c != null) {
			   double quantityFactor = getQuantityFactor(c);
			   if ( quantityFactor > 1.0 ) {
				   return quantity/quantityFactor;
			   } else {
				   return quantity;
			   }
		   }
	   } catch (Throwable t){
		  ErrorReporter.report(t,OrderEntryUtilities.class,"OEUtilities.scaleDownQuantity");
		  return quantity;
	   }
	   
	   return quantity;
   }
   
   /**
    * The same as scaleDownQuantity, but with the margin factor from getScaledQuantity.
    */
   public static double scaleDownQuantityForMargins(Contract c, int quantity){
      try{
         if(c != null){
            double quantityFactor = QuantityScaling.getInstance().getScaledQuantity(c);
            if(quantityFactor > 1.0){
               return quantity/quantityFactor;
            }else{
               return quantity;
            }
         }
      }catch(Throwable t){
         ErrorReporter.report(t,OrderEntryUtilities.class,"OEUtilities.scaleDownQuantityForMargins");
         return quantity;
      }
      return quantity;
   }
   
   /**
    * NaN or 0 gives 0. A factor above 1 multiplies and rounds, so 2.5 with factor 100 gives 250.
    * Otherwise the value is truncated toward zero, so 2.7 gives 2.
    */
   public static int scaleUpQuantity(Contract c, double displayedQuantity) {
	   try {
		   if (Double.isNaN(displayedQuantity) || Double.compare(displayedQuantity, 0) == 0) return 0;
		   if (c != null) {
			   int quantityFactor = getQuantityFactor(c);
			   if (quantityFactor > 1) {
				   return (int)Math.round(quantityFactor*displayedQuantity);
			   } else {
				   return (int)displayedQuantity;
			   }
		   }
	   } catch (Throwable t){
		  ErrorReporter.report(t, OrderEntryUtilities.class, "OEUtilities.scaleUpQuantity");
		  return (int)displayedQuantity;
	   }
	   
	   return (int)displayedQuantity;
   }

   /**
    * With a factor above 1 the scaled value is printed with two decimals, using String.format's
    * default locale. Example: 250 with factor 100 gives "2.50". Otherwise, or after a failure, the
    * plain integer text is returned.
    */
   public static String formatQty(Contract c, int q) {
	   try {
		   int quantityFactor = getQuantityFactor(c);
		   if (quantityFactor > 1) {
			   return String.format("%." +getQuantityDecimals(c) +"f", (float)q/(float)quantityFactor );
		   }
	   } catch(Throwable t) {
		   ErrorReporter.report(t, OrderEntryUtilities.class, "OEUtilities.formatQty()");
	   }
	   
	   switch(q) {
	   case 1: return "1";
	   case 2: return "2";
	   case 3: return "3";
	   case 4: return "4";
	   case 5: return "5";
	   case 6: return "6";
	   case 7: return "7";
	   case 8: return "8";
	   case 9: return "9";
	   case 10: return "10";
	   }
       return String.valueOf(q);
   }

   /**
    * Two decimals for scaled contracts and none otherwise; a failure is reported and gives 0.
    */
   public static int getQuantityDecimals(Contract c){
      int i = 0;
      try{
         int quantityFactor = getQuantityFactor(c);
         if(quantityFactor <= 1){
            return i;
         }else{
            i = 2;
         }
      }catch(Throwable t){
         ErrorReporter.report(t, OrderEntryUtilities.class, "OE - quantity decimals for: " + c);
      }
      return i;
   }

   /**
    * Picks 0, 1 or 2 decimals from the value rounded to hundredths. Examples: 3 gives 300 and code
    * '0'; 2.5 gives 250 and code '1'; 2.25 gives 225 and code '2'. NaN gives "0", and a formatting
    * failure leaves null.
    */
   public static String representQuantity(double q){
      String result = null;
      if(!Double.isNaN(q)){
         try{
            long hundreds = Math.round(q*100);
            if(hundreds % 100 == 0) result = PriceCodec.formatValue('0', q);
            else if(hundreds % 10 == 0) result = PriceCodec.formatValue('1', q);
            else result = PriceCodec.formatValue('2', q);
         }catch(Throwable t){
            ErrorReporter.report(t, OrderEntryUtilities.class, "OE - represent quantity: " + q);
         }
      }else{
         result = "0";
      }
      return result;
   }
   
   /**
    * Falls back to the contract passed in when it cannot be fully resolved.
    */
   public static Contract getPreferredContract(Contract target){
      ContractFactory cf = ContractFactory.getInstance();
      Contract resolved = cf.resolveFully(target);
      return (resolved == null ? target : resolved);
   }

   /**
    * Saturates instead of wrapping. Example: 3000000000L gives 2147483647, while a plain (int)
    * cast would give a negative number.
    */
   public static int clampToInt(long big){
      if(big > Integer.MAX_VALUE) return Integer.MAX_VALUE;
      else if(big < Integer.MIN_VALUE) return Integer.MIN_VALUE;
      else return (int)big;
   }

   	/**
   	 * Needs the iceberg gate, the hidden-quantity setting (the same one isHiddenQuantityAllowed
   	 * reads) and an adapter that supports ICEBERG for server-side orders.
   	 */
   	public static boolean isIcebergAllowed(AccountDescription acct) {
	   if (!CVS.FeatureGate.isIcebergEnabled()) return false;
		  
	   if (!(Boolean) OrderEntrySettings.getInstance().getValue("Enable Hidden Quantity Order Placement")) return false;
       OrderEntryAPI api = OrderEntryAPI.getInstance();

	   AdapterFeatures matcher = api.getAccountRecord(acct);
       if (matcher != null && matcher.supports(OrderFeature.ICEBERG, CVS.order.OrderOrigin.SERVER)) {
    	   return true;
       }
       return false;
   }
   
   /**
    * Checks if the account sends orders for a destination that has a max character count for Special Instructions.  
    * @param acct the account to use
    * @return max number of characters supported, -1 if neither the destination nor any account of a group has one
    */
   public static int getSpecialInstrMaxChar(AccountDescription acct) {
      try {
         if (acct == null) return -1;
         // A single QOR, PTS or QST_FIX account allows 100 characters. A group with no feed source
         // allows 100 when any member is of those types. Everything else, including failures,
         // gives -1.
         FeedSource type = acct.getFeedSource();  // null for a group of accounts
         if (type == FeedSource.QOR || type == FeedSource.PTS || type == FeedSource.QST_FIX) {
            return 100;
          } else if (type == null && (acct instanceof AccountGroup2) ) {
                  AccountGroup2 group = (AccountGroup2)acct;
                  if (group != null) {
                     ObjectListView groupAccounts = group.getAccountList();
                     if ( (groupAccounts != null) && (groupAccounts.size() > 0) ) {
                        for (int i=0;i<groupAccounts.size();i++) {
                            AccountDescription accountInGroup = (AccountDescription) groupAccounts.get(i);
                            if (accountInGroup != null) {
                                FeedSource accountType = accountInGroup.getFeedSource();
                                if (accountType == FeedSource.QOR || accountType == FeedSource.PTS || accountType == FeedSource.QST_FIX) {
                                   return 100;
                            }  
                        }
                    }
                 }
              }
           }
            return -1;
        }catch(Throwable t){
           ErrorReporter.report(t, OrderEntryUtilities.class, "OEUtilities.getSpecialInstrMaxCharFor()");
           return -1;
        }
     }

   /**
    * Checks if orders sent to the specified destination have a max character count for Special Instructions.  
    * @param type the destination used
    * @return max number of characters supported, -1 if the destination has none
    */
   public static int getSpecialInstrMaxCharForType(FeedSource type) {
      // The same per-type rule as getSpecialInstrMaxChar, without the group search.
      if (type == FeedSource.QOR || type == FeedSource.PTS || type == FeedSource.QST_FIX) {
         return 100;
       }
         return -1;
    }

   
    /**
     * Prepares strings for Special Instructions: trims, replaces control characters,
     * collapses double spaces and cuts to the destination's max character count.
     * @param destType the destination used
     * @param s the string to prepare
     * @return string prepared for Special Instructions
	 */
    public static String prepareSpecialInstr(FeedSource destType, String s){
      try{
       // Blank or null input gives null, so callers can send no instructions at all.
       if (s == null) return null;
       s = s.trim();
       if (s.length() == 0) return null;
       s = TextUtils.replaceControlChars(s);
       // A single left-to-right pass, so longer runs only shrink. Example: four spaces become two,
       // and three become two.
       s = s.replace("  ", " "); // replace double with single space
       int maxChars = getSpecialInstrMaxCharForType(destType);
       if (maxChars <= 0) return s;
       
       // The cut is made after cleanup, so the text stays within 100 characters for QOR, PTS or
       // QST_FIX.
       if (s.length() > maxChars)
        s= s.substring(0, maxChars);
       return s;
     
      } catch(Throwable t){
           ErrorReporter.report(t, OrderEntryUtilities.class, "OEUtilities.prepareSpecialInstrFor()");
           // On failure, the text is returned at whatever cleanup step it had reached.
           return s;
        }
    }

   /**
    * The open states of isOpenOrderState, for a caller that holds the status itself.
    */
   public static boolean isOpenOrderState(OrderStatus status){
	   // A null status matches none of the states and gives false.
	   return (status == OrderStatus.PENDING_NEW ||
		  status == OrderStatus.NEW_ORDER ||
		  status == OrderStatus.REPLACING ||
		  status == OrderStatus.PENDING_REPLACING ||
		  status == OrderStatus.ACCEPTED_FOR_BIDDING ||
		  status == OrderStatus.PARTIALLY_FILLED ||
		  status == OrderStatus.PENDING_ACCEPT ||
		  status == OrderStatus.SUSPENDED ||
		  status == OrderStatus.UNPLACED);
   }

   /**
    * A care account takes manual orders: its tickets go out with ExecutionMode.MANUAL_ORDER.
    */
   public static boolean isManualAccount(AccountDescription account){
	   return account != null && account.isCare();
   }

   /**
    * A standard account is a single regular account, not a sales, office, firm, risk, custom or
    * entire book grouping.
    */
   public static boolean isStandardAccount(AccountDescription account){
	   return account != null && account.getAccountType() == CVS.orderentry.AccountType.REGULAR;
   }

   /**
    * The account of this name in the book of the current trading mode, or null.
    */
   public static AccountDescription findAccount(String accountName){
      return OrderEntryAPI.getInstance().getAccount(accountName);
   }

   /**
    * A quote is valid when it exists and its contract kind is supported.
    */
   public static boolean isValidQuote(QuoteModel quote){
      return quote != null && quote.isQuoteValid();
   }

   /**
    * A quote is empty when there is none, or it holds no last, settlement, bid or ask price.
    */
   public static boolean isQuoteEmpty(QuoteModel quote){
      if(quote == null) return true;
      // Empty only when all four keys, "ls", "st", "bd" and "ak", are NaN; one price is enough to
      // make the quote non-empty.
      return Double.isNaN(quote.getValueFor("ls")) &&
             Double.isNaN(quote.getValueFor("st")) &&
             Double.isNaN(quote.getValueFor("bd")) &&
             Double.isNaN(quote.getValueFor("ak"));
   }

}
