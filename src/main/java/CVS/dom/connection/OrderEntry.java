package CVS.dom.connection;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.OptionRoot;
import CVS.i18n.Messages;
import CVS.order.FeedSource;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.Side;
import CVS.order.TradeType;
import CVS.order.text.OeDefaults;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderTextFormatter;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.Security;
import CVS.orderentry.OrderEntryAPI;
import CVS.order.entry3.ContractUtil;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.Timestamp2;
import app.order.text.OrderText;
import CVS.util.Crypt;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Data structure object that contains all of the information about an order on
 * a feed.
 * 
 */
public abstract class OrderEntry
  extends LifecycleObject
{
  /** the reported order id */
  private String orderId;
  
  /** cached hash code */
  private int hashCodeCache;

  /** account or product descriptor */
  private MessageView contract;
  
  /** Cached instance of account interface to share. */
  private AccountDescription account;    
  
  private String accountName;
  
  /** optional client order reference */
  private String orderRef;

  /**
   * owner id of the order
   */
  private String ownerId;

  /**
   * original side of the order
   */
  private Side side;
  /**
   * instrument of the order this obj represents
   */
  private Contract price;
  /**
   * instrument of the order this obj represents, resolved through the contract factory
   */
  private Contract convertedPrice;
  /**
   * primary exchange where the trade is taking place
   */
  private String venue;
  /**
   * internal tag used to filter order that originate from multiple users
   */
  private String orderTag;
  
  /**
   * Original quantity.
   */
  private double quantity;

  /**
   * The original highlight type. Normally not set and thus SPACE char.
   */
  private char typeCode = ' ';
  
  /** 
   * If order has expired or not. Pre-populated to false as default.      
   */
  private boolean expired = false;
  /**
   * status of the order
   */
  private TradeType status;
  /**
   * amount of the order, may be null if not available
   */
  private Money amount;
  /**
   * signifies if we had a severe problem parsing this file from an feed
   */
  private boolean parseFailed = false;
  /**
   * time the order occurred.
   */
  private Timestamp2 timestamp; 
  /**
   * time the fill occurred.
   */
  private Timestamp2 lastTimestamp;
  /**
   * quantity as mentioned by the origin.
   */
  private int orderQuantity;
  /**
   * quantity of the last fill.  
   */
  private int lastQuantity;
  
  /**
   * quantity of shares that was filled or executed.  
   */
  private int filledQuantity;
  /**
   * the avege price of the fills for the entire order
   */
  private double averagePrice;
  /** internal option exercise quantity value. */
  private int exercisedQuantity;
  /** flag set when a position fill results in exercising the position. */
  private boolean exercised;
  /** flag set when a position fill results from being offset by exercised option. */
  private boolean offsetByExercise;
  /** settlement info of the order */
  private OpenClose settlement;
  /** symbol interface used to identify the option root symbol */
  private OptionRoot route;


  /**
   * Constructs an order entry with default values.
   */
  public OrderEntry()
  {
    // Unset markers: NaN for the two doubles and -1 for the two int quantities mean "not
    // reported". NaN never compares equal, so test those with Double.isNaN. A hashCodeCache of -1
    // means the hash has not been computed yet.
    this.quantity = Double.NaN;
    this.parseFailed = false;
    this.orderQuantity = -1;
    this.lastQuantity = -1;
    this.hashCodeCache = -1;
    this.exercised = false;
    this.offsetByExercise = false;
    this.averagePrice = Double.NaN;
    this.expired = false;
  }
  /**
   * Constructs a copy of the given order entry.
   */
  public OrderEntry(OrderEntry orderSub)
  {
    // Runs the default constructor first, so a null source leaves an entry with only the default
    // markers.
    this();
    
    if(orderSub == null)
    {
      return;
    }
    
    this.setExercisedQuantity(orderSub.getExercisedQuantity());    
    this.setOrderId(orderSub.getOrderId());

    // The contract is shared by reference. The cached account is not copied, so getAccount
    // resolves it again from this contract.
    this.setContract(orderSub.getContract());
    this.setAccountName(orderSub.getAccountName());
    this.setOrderRef(orderSub.getOrderRef());
    this.setSide(orderSub.getSide());
    // Goes through setPrice, so the converted price is resolved again through the contract factory
    // rather than copied.
    this.setPrice(orderSub.getPrice());
    this.setVenue(orderSub.getVenue());
    this.setSettlement(orderSub.getSettlement());
    this.setRoute(orderSub.getRoute());
    this.setQuantity(orderSub.getQuantity());
    this.setStatus(orderSub.getStatus());
    this.setAmount(orderSub.getAmount());
    // Assigned directly so both true and false carry over. recordParseError can only set the flag.
    this.parseFailed = orderSub.parseFailed;
    // The new entry has no last timestamp yet, so setTimestamp defaults lastTimestamp, which is
    // then replaced with the source's last timestamp.
    this.setTimestamp(orderSub.getTimestamp());
    this.setLastTimestamp(orderSub.getLastTimestamp());
    this.setOrderQuantity(orderSub.getOrderQuantity());
    this.setFilledQuantity(orderSub.getFilledQuantity());
    this.setLastQuantity(orderSub.getLastQuantity());
    this.setOrderTag(orderSub.getOrderTag());
    this.exercised = orderSub.exercised;
    this.offsetByExercise = orderSub.offsetByExercise;
    this.setOwnerId(orderSub.getOwnerId());
    this.typeCode = orderSub.typeCode;
    this.setAveragePrice(orderSub.getAveragePrice());
    this.setExpired(orderSub.isExpired());
  }

  @Override
  public void release()
  {
  }

  /**
   * Sets globally unique order id for a fill order. 
   */
  public void setOrderId(String orderId)
  {
    this.orderId = orderId;
  }
  /**
   * 
   * @return globally unique order id for a fill order. 
   */
  public String getOrderId()
  {
    return this.orderId;
  }
  /**
   * Used to get the order id value. This may be overridden inside the concrete 
   * class implementations if the order id value needs to be retrieved
   * elsewhere than assigned to this order id data member.
   * 
   * @return the order id of this object.
   */
  public String getOrderIdValue()
  {
    return this.getOrderId();
  }
  /**
   * Gets the escaped form of the order Id of the object.
   * 
   * @return escaped order Id, or an empty string if there is none.
   */
  public String getEscapedOrderId()
  {
    String escapedOrderId = "";
    final String orderIdVal = this.getOrderIdValue();
    if(orderIdVal != null)
    {
      // Built from getOrderIdValue rather than the field, so a subclass that overrides that method
      // also changes the escaped form. A null id gives an empty string, never null.
      escapedOrderId = Crypt.md5Hex(orderIdVal);
    }
    return escapedOrderId;
  }
  /**
   * Description of order source and product.                                        
   */
  public String getDescription()
  {
    final MessageView o = this.getContract();
    final FeedSource af = o != null ? o.getAccount() : null;
    // Each missing piece is passed as the text "null". The account name is passed through as is
    // and may be null.
    return DescriptionFormat.format(
      af != null ? OeDefaults.plainRenderer.formatOrderCancel(af) : "null",
      o != null ? o.getDescription() : "null",
      this.getAccountName());
  }
  /**
   * Test for equality based on their order id data members.
   * 
   * If both objects have account names and these differ, a value of false is returned.
   * If both of the objects contain order ids then a value of true is returned
   * when they are equal. 
   * 
   * If either of the two objects does not have an order id then a value of false is returned.
   *     
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean equals = false;
    // try for super fast match on instance
    if(obj == this)
    {
      equals = true;
    }
    else if(obj instanceof OrderEntry)
    {
      final OrderEntry display = (OrderEntry)obj;
      // Account names only rule out a match when both are present and differ. A missing name on
      // either side is treated as matching. Two distinct entries without order ids are never
      // equal.
      if(this.accountName == null || display.accountName == null || this.accountName.equals(display.accountName)) 
      {
        final String o1 = this.orderId;
        final String o2 = display.orderId;
        if(o1 != null && o2 != null)
        {
          equals = o1.equals(o2); 
        }
      }
    }
    return equals;
  }
  /**
   * Returns the hash code for this order entry. This is cached so there is only
   * a call to get the order id the first time it is called in order to
   * determine the cached value.
   * 
   * If there is no order id assigned to this object then the default
   * implementation of hash code is called on this object.
   */
  @Override
  public int hashCode()
  {
    // Computed once from getOrderId and then reused. An id set after the first call does not
    // change the cached value, so set the id before putting the entry in a hashed collection.
    if(this.hashCodeCache < 0)
    {
      // override hash to be based on something always the same like the OrderId
      final String s = this.getOrderId();
      if(s == null)
      {
        this.hashCodeCache = super.hashCode();
      }
      else
      {
        this.hashCodeCache = s.hashCode();
      }
    }
    return this.hashCodeCache;
  }
  /**
   * 
   * @return description of object
   */
  @Override
  public String toString()
  {
    return OrderText.describeOrderByMode(this);
  }
  /**
   * Returns the object hash code and the description of the object.
   */
  public String toDebugString()
  {
    StringBuilder sb = StringBuilderPool.borrow();
    sb.append("ID = ");
    // Uses the identity hash, not the id-based one, so two equal entries still print different
    // IDs.
    sb.append(super.hashCode());
    sb.append(" ");
    sb.append(this.toString());
    final String text = sb.toString();
    // Recycled only after toString has copied the text out, so the pooled builder is not read
    // again after being returned.
    StringBuilderPool.recycle(sb);
    return text;
  }
  /**
   * 
   * @return values of the order entry are described with a standard long-text format
   * according to the orders' type, Fill vs Open etc.
   */
  public String describe()
  {
    return OrderText.describeOrderByMode(this);
  }
  
  @Override
  public abstract Object clone();
  /**
   * 
   * @return the kind of the order, fill, open, or net.
   */
  public abstract OrderKind getOrderKind();
  /**
   * 
   * @param acct set the account described by the descriptor, or null to clear.
   */
  public void setAccount(AccountDescription acct)
  {
    // Only the descriptor is stored. setContract drops any account already cached by getAccount.
    setContract(acct != null ? acct.getDescriptor() : null);
  }

  public void setContract(MessageView desc)
  {
    this.contract = desc;
    this.account = null;
  }  
  /**
   * 
   * @return the cached account for the descriptor, or null if the order entry API is not available.
   */
  public AccountDescription getAccount()
  {
    // Resolved lazily from the contract and kept once found. A missing API or a null lookup result
    // is not cached, so the lookup is retried on the next call.
    if (account == null) {
      OrderEntryAPI o = OrderEntryAPI.getInstance();
      if (o == null) return null;
      account = o.getAccountForRef(contract);
    }
    return account;
  }
  /**
   * 
   * @return the account or product descriptor of the order.
   */
  public MessageView getContract()
  {
    return this.contract;
  }  
  /**
   * Shorthand for getting a Security. Null if the contract is not a Security.
   */
  public Security getSecurity() {
    return (this.contract instanceof Security) ? (Security) this.contract : null;
  } 
  /**
   * 
   * @param acctName optional account name
   */
  public void setAccountName(String acctName)
  {
    this.accountName = acctName;
  }
  /**
   * 
   * @return the account alias or name
   */
  public String getAccountName()
  {
    return this.accountName;
  }
  /**
   * Optional tag or reference which the client set when sending the order.
   */
  public void setOrderRef(String orderRef)
  {
    this.orderRef = orderRef;
  }
  /**
   * Optional tag or reference which the client set when sending the order.
   * 
   * @return order ref, or null.
   */
  public String getOrderRef()
  {
    return this.orderRef;
  }  
  
  public String getOwnerId()
  {
    return ownerId;
  }
  public void setOwnerId(String ownerId)
  {
    this.ownerId = ownerId;
  }

  public void setSide(Side side)
  {
    this.side = side;
  }
  /**
   * 
   * @return original buy / sell side.
   */
  public Side getSide()
  {
    return this.side;
  }
  /**
   * 
   * @return buy / sell (or net long / short) label, annotated when exercised or offset by exercise.
   */
  public String getBuySellDescription()
  {
    String s = null;

    try
    {
      // Fills use the past-tense side label and open orders the long label. A net position with
      // order quantity 0 is just "Net" whatever its side. Any side other than BUY, including null,
      // gives "Net Short".
      if(this.getOrderKind() == OrderKind.FILL) 
      {
        // 'Buy/Sell' representation for a fill
        s = OrderTextFormatter.describeSideLabelPast(this.getSide());
      }
      else if(this.getOrderKind() == OrderKind.OPEN) 
      {
        // 'Buy/Sell' representation for an open
        s = OrderTextFormatter.describeSideLabelLong(this.getSide());
      }
      else if(this.getOrderKind() == OrderKind.NET)
      {
        if(this.getOrderQuantity() == 0)
        {
          s = Messages.getMessage("OrderEntry", "Net");
        }
        else
        {
          // 'Long/Short' representation for a net position
          s = 
            this.getSide() == Side.BUY
              ? Messages.getMessage("OrderEntry", "Net Long")
              : Messages.getMessage("OrderEntry", "Net Short");
        }
      }
      // The Exercised suffix needs the price to be ContractDetails, while offset-by-exercise needs
      // only its flag. When both hold, only Exercised is shown, for example "<label> (Exercised)".
      boolean exercised = this.getPrice() instanceof ContractDetails && this.isExercised();
      boolean offsetbyExercise = this.isOffsetByExercise();
      if(exercised || offsetbyExercise)
      {
        StringBuilder sb = StringBuilderPool.borrow();
        if(s != null)
        {
          sb.append(s);  
        }
        if(exercised)
        {
          sb.append(" (");
          sb.append(Messages.getMessage("OrderEntry", "Exercised"));
          sb.append(")");
        }
        else if(offsetbyExercise)
        {
          sb.append(" (");
          sb.append(Messages.getMessage("OrderEntry", "Offset by Exercise"));
          sb.append(")");
        }
        s = sb.toString();
        StringBuilderPool.recycle(sb);
      }            
    }
    catch(Throwable ee) {
      // Any failure is reported, and the label built so far is returned, possibly null.
      ErrorReporter.report(ee, this.getClass(), "OE - get buy / sell representation");
    } 

    return s;
  }
  /**
   * Sets the order quantity.
   */
  public void setOrderQuantity(int orderQuantity)
  {
    this.orderQuantity = orderQuantity;
  }
  /**
   * 
   * @return original order quantity
   */
  public int getOrderQuantity()
  {
    return this.orderQuantity;
  }

  public void setLastQuantity(int lastQuantity)
  {
    this.lastQuantity = lastQuantity;
  }
  /**
   * 
   * @return for fills, the quantity of the shares filled
   */
  public int getLastQuantity()
  {
    return this.lastQuantity;
  }

  public void setFilledQuantity(int filledQuantity)
  {
    this.filledQuantity = filledQuantity;
  }
  /**
   * 
   * @return the quantity of shares filled.
   */
  public int getFilledQuantity()
  {
    return this.filledQuantity;
  }
  /**
   * @return true once the entry was released, i.e. removed from its book.
   */
  public boolean isRemoved()
  {
    return isReleased2();
  }

  /**
   * 
   * @return true if the order reported as filled.
   */
  public boolean isFilled()
  {
    // Exact match only. The defaults (-1 ordered, 0 filled) give -1, so a new entry is not filled.
    // 100 ordered with 100 filled gives true; 100 ordered with 120 filled gives false.
    final int q = this.getOrderQuantity() - this.getFilledQuantity();
    return q == 0;
  }
  /**
   * 
   * @return the number of shares/contracts exercised.
   */
  public int getExercisedQuantity()
  {
    return exercisedQuantity;
  }

  public void setExercisedQuantity(int exerciseAmount)
  {
    this.exercisedQuantity = exerciseAmount;
  }
  /**
   * 
   * @return true of a quantity greater than zero was reported as exercised.
   */
  public boolean hasExercisedQuantity()
  {
    // Zero and negative quantities both count as no exercise.
    return this.exercisedQuantity > 0;
  }

  public void setPrice(Contract contract)
  {
    // convertedPrice is resolved on every set so the two prices stay in step. A null contract is
    // also passed to the factory.
    this.price = contract;

    // set the contract details version of price.
    this.convertedPrice = 
      ContractFactory.getInstance().resolve(contract);
  }
  /**
   * 
   * @return the instrument for the m essage
   */
  public Contract getPrice()
  {
    return this.price;
  }
  /**
   * 
   * @return get contract details version of price.
   */
  public Contract getConvertedPrice()
  {
    return this.convertedPrice;
  }  
  /**
   * set primary listing exchange abbreviation.
   */
  public void setVenue(String venue)
  {
    this.venue = venue;
  }
  /**
   * primary listing exchange abbreviation.
   * 
   * @return venue
   */
  public String getVenue()
  {
    return this.venue;
  }

  public void setSettlement(OpenClose settlement)
  {
    this.settlement = settlement;
  }
  /**
   * 
   * @return settlement instruction for trade
   */
  public OpenClose getSettlement()
  {
    return this.settlement;
  }

  public void setRoute(OptionRoot route)
  {
    this.route = route;
  }
  /**
   * 
   * @return symbol interface for the option base
   */
  public OptionRoot getRoute()
  {
    return this.route;
  }
  /**
   * Sets the original quantity.
   */
  public void setQuantity(double quantity)
  {
    this.quantity = quantity;
  }
  /**
   * 
   * @return returns the original open order quantity value.
   */
  public double getQuantity()
  {
    return this.quantity;
  }

  public void setAveragePrice(double aveprice)
  {
    this.averagePrice = aveprice;
  }
  /**
   * 
   * @return average price of the fills.
   */
  public double getAveragePrice()
  {
    return this.averagePrice;
  }
  /**
   * Hook for resetting values; does nothing here.
   */
  public void reset()
  {
  }
  /**
   * Sets the explicit type code; a space means it is not set.
   */
  public void setTypeCode(final char typeCode)
  {
    this.typeCode = typeCode;
  }
  /**
   * Getter for original highlight code
   */
  public char getTypeCode()
  {
    /*
     * We look first at any setting typeCode that may have come from
     * a message's type-code field. Then we use the price's internal
     * PriceSymbol value.
     */
    final char retVal;
    // An explicit code wins over the price's symbol. A space is the unset marker, so a space can
    // never be kept as an explicit code.
    if(this.typeCode != ' ')
    {
      retVal = this.typeCode;
    }
    else
      if(this.price != null)
      {
        retVal = this.price.getPriceSymbol();
      }
      else
      {
        retVal = ' ';
      }

    return retVal;
  }
  /**
   * 
   * @return true if this entry has expired.
   */
   public boolean isExpired()
   {
     return expired;
   }
   /**
    * Is the order Expired?
    */
   public void setExpired(boolean expired)
   {
     this.expired = expired;
   }

  public void setStatus(TradeType status)
  {
    this.status = status;
  }
  /**
   * current, actual status of the trade.
   * 
   * @return status of trade
   */
  public TradeType getStatus()
  {
    return this.status;
  }
  /**
   * 
   * @param amt set the amount of the trade
   */
  public void setAmount(Money amt)
  {
    this.amount = amt;
  }
  /**
   * Amount of the order.
   * 
   * @return amount of the trade
   */
  public Money getAmount()
  {
    return this.amount;
  }
  /**
   * sets original time of order
   */
  public void setTimestamp(Timestamp2 timestamp)
  {
    this.timestamp = timestamp;

    // The last timestamp is defaulted only while it is null, so later calls leave it alone. For
    // fills, call setLastTimestamp after setTimestamp.
    if(this.lastTimestamp == null)
    {
      // default the last timestamp to the order timestamp
      this.setLastTimestamp(timestamp);
    }
  }
  /**
   * orginal time of order
   * 
   * @return timestamp of order
   */
  public Timestamp2 getTimestamp()
  {
    return this.timestamp;
  }
  /**
   * sets timestamp of last fill
   */
  public void setLastTimestamp(Timestamp2 lastTimestamp)
  {
    this.lastTimestamp = lastTimestamp;
  }
  /**
   * timestamp of last fill
   */
  public Timestamp2 getLastTimestamp()
  {
    return this.lastTimestamp;
  }
  
  
  public void clearParseError() 
  { 
    this.parseFailed = false;
  }
  /**
   * signifies if we had a severe problem parsing this file from an feed
   * 
   * @param t
   */
  public void recordParseError(Throwable t)
  {
    // The flag is set even when no throwable is given.
    this.parseFailed = true;

    if(t == null)
    {
      return;
    }

    try
    {
      // The stack trace is logged as text. Any failure while logging is swallowed, so recording an
      // error never throws.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      PrintStream bos_ps = new PrintStream(bos);
      t.printStackTrace(bos_ps);
      bos_ps.flush();
      OeLogger.logger.log("Error parsing order: \n" + bos.toString() + ".\n");
    }
    catch(Exception e)
    {
    }
  }
  /**
   * 
   * @return true if we had a severe problem parsing this file from an feed
   */
  public boolean hasParseFailed()
  {
    return this.parseFailed;
  }
  /**
   * 
   * @return true if there is a price feed and the order is not exercised.
   */
  public boolean isLiveAndNotExercised()
  {
    // True only when the factory reports the price as an option and the exercised flag is clear.
    return this.hasPriceFeed() && !this.isExercised();
  }
  /**
   * 
   * @return true if the contract factory reports the price as an option.
   */
  public boolean hasPriceFeed()
  {
    return ContractFactory.getInstance().isOption(this.price);
  }
  /**
   * 
   * @return CALL or PUT only if order is an option
   */
  public OptionRight getQuoteInfo()
  {
    return ContractUtil.getOptionType(this.price);
  }
  /**
   * 
   * @return the strike price of the option
   */
  public double getQuantityValue()
  {
    // Returns the strike of the price, not any quantity field.
    return ContractUtil.getStrike(this.getPrice());
  }
  public String getPriceSymbol()
  {
    try
    {
      // A null price or instrument, or any other failure, yields null instead of throwing.
      return this.getPrice().getInstrument().getDescription();
    }
    catch(Throwable t)
    {
      return null;
    }
  }
  /**
   * sets the internal tag the identifies the order as belonging to a user.
   * @param tag
   */
  public void setOrderTag(String tag)
  {
    this.orderTag = tag;
  }

  public String getOrderTag()
  {
    return this.orderTag;
  }  
  /**
   * 
   * @return true if the local order tag is the same as the tag
   */
  public boolean isOrderTagMatch()
  {
    try
    {
      OrderEntryAPI o = OrderEntryAPI.getInstance();
      // A missing API, listener or username all end in the catch and give false. The match ignores
      // case, and a null order tag never matches.
      String s = o.getAccountSettings(this.contract).getString(AccountSettings.usernameKey);
  
      return s.equalsIgnoreCase(this.orderTag);    
    }
    catch(Throwable ee) {}
    
    return false;
  }
  
  /**
   * flags the object as probably exercised
   */
  public void setExercised(boolean exercised)
  {
    this.exercised = exercised;
  }
  /**
   * 
   * @return true if the order is flagged as exercised.
   */
  public boolean isExercised()
  {
    return this.exercised;
  }
  /**
   * sets flag indicating position offset by execise
   * @param offsetByExercise
   */
  public void setOffsetByExercise(final boolean offsetByExercise)
  {
    this.offsetByExercise = offsetByExercise;
  }
  /**
   * 
   * @return true if position was for an option and offset by exercise
   */
  public boolean isOffsetByExercise()
  {
    return this.offsetByExercise;
  }
}
