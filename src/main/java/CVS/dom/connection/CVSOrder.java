/*
 * Holds one order of one or more legs: order-wide fields such as price, type, duration, account
 * and contingency parameters, plus a list of OrderSnapshot objects, one per leg. Each leg is
 * reached by index, or through sequence, which marks the current leg. An order is filled either
 * from a MultiLegOrder entry ticket by copyFromLeg or from another CVSOrder by copyFromOrder, and
 * the copy constructors size the legs before calling these. Identity rests on a lazily built key
 * string and a cached hash, while matches compares trading content. Status text, the account
 * reference and the open/close array are computed on first use and cached; setTag and setState
 * mark the status text for recomputation.
 */
package CVS.dom.connection;

import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.OptionRoot;
import CVS.contract.PriceCodec;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.Timestamp2;
import app.order.text.OrderStatusHelper;
import CVS.order.entry3.OrderEntryUtil;
import CVS.order.entry3.OrderStatusText;
import CVS.order.columns.ContractTimeZone;
import CVS.r.order.AccountKey;
import CVS.r.order.AccountSettings;
import CVS.r.order.Market;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.order.ExecutionMode;
import CVS.order.FeedSource;
import CVS.order.OpenClose;
import CVS.order.OrderFeature;
import CVS.order.OrderLocation;
import CVS.order.OrderOrigin;
import CVS.order.OrderSource;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.SelectionMode;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.text.codec.BuySellCodec;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.DebugLogger;
import CVS.util.PatternDateFormat;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

public class CVSOrder extends LifecycleObject implements Serializable {
  /**
   * Cached identity string. getKey builds it when null, setKey sets it directly, and copyFromLeg
   * sets it to the ticket's security id.
   */
  private String key;
  /**
   * Hash cache, where -1 means not yet computed. A negative string hash is stored but fails the <
   * 0 test on the next call, so it is recomputed each time.
   */
  private int hashCache;
  /**
   * Link tags keyed by OrderLinkType. They are written only through setTag, which keeps the
   * THIS_ORDER entry mirrored in thisOrderId.
   */
  private NullSafeHashtable tags;
  /**
   * Copy of the THIS_ORDER tag, kept by setTag. It feeds getKey, hashCode and both text summaries.
   */
  private String thisOrderId;
  private String clientOrderId;
  private String firmId;
  /**
   * Volatile, so the double-checked build in getOpenCloseArray publishes a fully built array to
   * other threads.
   */
  private volatile OpenClose[] openCloseArray;
  /**
   * One OrderSnapshot per leg, each created with this order as owner. setLegCount keeps its size
   * in step with legCount. The per-leg side, quantity, contract, commodity text, open/close and
   * chain-type accessors all index into it.
   */
  private ObjectList legs;
  /**
   * Raw account message. getAccount exposes it only when it is a Security.
   */
  private MessageView account;
  /**
   * Account description resolved lazily by getAccountRef. setAccount does not clear it.
   */
  private AccountDescription accountRef;
  private ContingentOrderInfo status;
  private OrderLocation controlBroker;
  private Timestamp2 sourceTime;
  private Timestamp2 targetTime;
  private Timestamp2 expiryTime;
  private OrderStatus state;
  private String statusDetail;
  /**
   * True when statusDetail must be recomputed. The constructor, setTag and setState set it, and
   * getStatusDetail clears it.
   */
  private boolean statusStale;
  /**
   * markDirty sets this, while setState and the constructor clear it. copyFromOrder carries over
   * the source's value.
   */
  private boolean dirty;
  /**
   * Read through getExchangeType, getExchange and getOrderKind, which all return it. The text
   * summaries render it with describeOrderTypeCode.
   */
  private OrderType exchange;
  private TimeInForce duration;
  /**
   * Expiry in epoch milliseconds, defaulting to the construction time. matches compares it only
   * through computeGoodTill.
   */
  private long goodTill;
  private int minQuantity;
  private TradeType executionMode;
  /**
   * Number of legs. The constructor keeps it at 1 or more, and setLegCount keeps it at 0 or more.
   */
  private int legCount;
  /**
   * Index of the current leg. The no-index leg accessors, such as getBuySell() or getTotalQty(),
   * forward to the leg at this index.
   */
  private int sequence;
  /**
   * NaN means no price. The text summaries skip a NaN price or stop price.
   */
  private double price;
  private double stopPrice;
  private double auxPrice;
  private double trailAmount;
  private double modelPrice;
  private String orderType;
  private String referenceAccount;
  private boolean cancelled;
  private boolean pendingReplace = false;
  private boolean pendingCancel = false;
  private boolean accepted = false;
  private boolean enteredByFirm = false;
  private OrderSource platform;
  private ExecutionMode contingencyFlag;
  private CVS.contingency.OrderType routingPrimary;
  private CVS.contingency.OrderType routingSecondary;
  private CVS.contingency.OrderType routingTertiary;
  private String symbolOverride;
  /**
   * Ordered list of OrderFeature flags. addContingency keeps its entries unique; copyFromLeg
   * appends with add and does not.
   */
  private ObjectList contingencies;
  private OrderOrigin serverType;
  /**
   * Milliseconds for the timed contingency. formatGoodTill treats 0 as unset and returns an empty
   * string for it.
   */
  private long timedTime;
  private int trailingMin;
  private int trailingMax;
  private double percentage;
  private SelectionMode icebergType;
  private ObjectListView icebergPattern;
  private SelectionMode advIcebergType;
  private ObjectListView icebergSequence;
  private int qtsCount;
  private double vtiValue;
  private String contraFirm;
  private String contraAccount;
  private String efpContractNo;
  private String nltClientName;
  private SpreadInfo tradeInstructions;
  private String giveUpAccount;
  private String giveUpFirmId;
  private boolean reducible;
  private Market orderSource;
  private String specialInstructions;
  /**
   * The order's own comment; the care id stays in the CARE_ID tag.
   */
  private String comment;
  private String trigger;
  private String triggerCondition;
  private int displayQuantity;
  private String pegType;
  /**
   * NaN marks the peg, discretion, participation and volume values as unset until a ticket
   * supplies them.
   */
  private double pegOffset = Double.NaN;
  private double discretionAmount = Double.NaN;
  private String discretionMode;
  private double participationRate = Double.NaN;
  private double volumeLimit = Double.NaN;
  private boolean sfaFlag;
  private String settlement;
  private String clearing;
  private String executionInstruction;
  private String customerType;
  private int sideIndex;
  /**
   * Ratio per leg; null, or an index past its end, reads as NaN (unset).
   */
  private double[] legRatios;
  private boolean staged;

  /**
   * A default order has a single leg.
   */
  public CVSOrder() {
    this(1);
  }

  /**
   * Builds an empty order. The legs are created up front so the per-leg setters work at once.
   * Prices start as NaN (unset), statusStale forces the first getStatusDetail to compute, and
   * hashCache -1 marks the hash as not yet computed.
   */
  public CVSOrder(int legCount) {
    this.thisOrderId = null;
    this.goodTill = System.currentTimeMillis();
    // A count below 1 becomes 1, so new CVSOrder(0) still has one leg at index 0.
    if (legCount < 1) {
      legCount = 1;
    }
    this.legCount = legCount;
    this.legs = new ObjectList(legCount);
    for (int i = 0; i < legCount; i++) {
      this.legs.add(new OrderSnapshot(this));
    }
    this.contingencies = new ObjectList(1);
    this.serverType = OrderOrigin.SERVER;
    this.tags = new NullSafeHashtable();
    this.exchange = null;
    this.state = null;
    this.price = Double.NaN;
    this.stopPrice = Double.NaN;
    this.auxPrice = Double.NaN;
    this.sequence = 0;
    this.modelPrice = Double.NaN;
    this.trailAmount = Double.NaN;
    this.cancelled = false;
    this.hashCache = -1;
    this.statusStale = true;
    this.dirty = false;
    this.orderSource = Market.DEFAULT;
  }

  /**
   * Sizes the legs from the source first, so copyFromOrder's per-leg loop finds a snapshot at
   * every index.
   */
  public CVSOrder(CVSOrder order) {
    this(order.getLegCount());
    copyFromOrder(order);
  }

  /**
   * Sizes the legs to the ticket's leg count before copyFromLeg fills them.
   */
  public CVSOrder(MultiLegOrder order) {
    this(order.getLegCount());
    copyFromLeg(order);
  }

  @Override
  public void release() {
    // A second call returns at once, so the legs list is released only once. The legs are released
    // before the superclass.
    if (isReleased2()) {
      return;
    }
    this.legs.release();
    super.release();
  }

  /**
   * Loads this order from an entry ticket: the leg count first, then the order-wide fields, then
   * each leg, then state PENDING_ACCEPT, and last the contingency and extra parameters. Both time
   * stamps are built from the ticket's current-leg security, the key becomes the ticket's security
   * id, and every leg's fill count starts at 0.
   */
  public void copyFromLeg(MultiLegOrder order) {
    // Must run first so the leg loop below can address indices 0 to count-1.
    setLegCount(order.getLegCount());
    setDuration(order.getTimeInForce());
    setExecutionMode(OrderEntryUtilities.resolveSessionType(order.getCurrentLegSecurity()));
    setSourceTime(new Timestamp2(order.getCurrentLegSecurity()));
    setTargetTime(new Timestamp2(order.getCurrentLegSecurity()));
    setGoodTill(order.getExpireTime());
    setKey(order.getSecurityId());
    setStopPrice(order.getStopPrice());
    setPrice(order.getPrice());
    setSequence(order.getCurrentLeg());
    setQtsCount((int) order.getQuantity());
    setOrderType(order.getExchange());
    setExchange(order.getRouting());

    ContractFactory contractFactory = ContractFactory.getInstance();
    for (int i = 0; i < getLegCount(); i++) {
      setBuySell(i, order.getLegInstrument(i));
      setTotalQty(i, order.getLegQuantity(i));
      setFilledQty(i, 0);
      setContract(i, order.getLegSecurity(i));
      setOpenClose(i, order.getLegPrice(i));
      // Chain type is set only for option legs. Other legs keep whatever chain type their snapshot
      // already holds.
      if (contractFactory.isOption(order.getLegSecurity(i))) {
        setChainType(i, OrderEntryUtilities.getOptionSeries(order.getLegSecurity(i)));
      }
    }

    // setState also marks the status text stale and clears dirty.
    setState(OrderStatus.PENDING_ACCEPT);

    // The ticket's category, when it has one, is the platform (fromState copies it back).
    if (order.getCategory() != null) {
      this.platform = order.getCategory();
    }
    // With no category and no platform already set, DESKTOP is chosen when
    // AppVersion.isNotConsoleOnly() is true. Otherwise the platform stays null.
    if (this.platform == null) {
      this.platform = AppVersion.isNotConsoleOnly() ? OrderSource.DESKTOP : null;
    }

    // Features are appended with add rather than addContingency, and the list is not cleared
    // first. Loading a second ticket into the same order therefore adds to the earlier features,
    // duplicates included.
    for (OrderFeature o : (Iterable<OrderFeature>) order.getAccountList()) {
      this.contingencies.add(o);
    }
    this.serverType = order.getOrderOrigin();
    this.timedTime = order.getValidUntil();
    this.trailingMin = order.getPriority();
    this.trailingMax = order.getMultiplier();
    this.percentage = order.getNotional();
    this.icebergType = order.getExecutionStrategy();
    this.icebergPattern = order.getAllocations();
    this.advIcebergType = order.getTargetStrategy();
    this.icebergSequence = order.getTargetAllocations();
    this.qtsCount = order.getFillCount();
    this.vtiValue = order.getTickSize();
    this.minQuantity = order.getSequence();
    this.contraFirm = order.getReference();
    this.contraAccount = order.getMemo();
    this.efpContractNo = order.getRouteCode();
    // auxPrice takes the ticket's stop price, the same value setStopPrice received above.
    this.auxPrice = order.getStopPrice();
    this.nltClientName = order.getNote();
    this.giveUpAccount = order.getStagingId();
    this.giveUpFirmId = order.getExternalRef();
    this.specialInstructions = order.getSpecialInstructions();
    this.orderSource = order.getRoutingPolicy();
    this.trigger = order.getTrigger();
    this.triggerCondition = order.getTriggerCondition();
    this.displayQuantity = order.getDisplayQuantity();
    this.pegType = order.getPegType();
    this.pegOffset = order.getPegOffset();
    this.discretionAmount = order.getDiscretionAmount();
    this.discretionMode = order.getDiscretionMode();
    this.participationRate = order.getParticipationRate();
    this.volumeLimit = order.getVolumeLimit();
    this.sfaFlag = order.getSfaFlag();
    this.settlement = order.getSettlement();
    this.clearing = order.getClearing();
    this.executionInstruction = order.getExecutionInstruction();
    this.customerType = order.getCustomerType();
    this.sideIndex = order.getSideIndex();
    // Sized to the leg count set at the start, one ratio per leg index.
    this.legRatios = new double[getLegCount()];
    for (int i = 0; i < this.legRatios.length; i++) {
      this.legRatios[i] = order.getLegRatio(i);
    }
  }

  /**
   * Copies another order into this one, resizing the legs first. Tags go through setTag, so
   * thisOrderId follows THIS_ORDER, and the feature list is replaced rather than merged. Reference
   * fields such as the iceberg views, tradeInstructions and the leg contracts end up shared with
   * the source, while openCloseArray and legRatios get new arrays. key, hashCache and accountRef
   * are not copied, so this order derives them itself when first asked.
   */
  public void copyFromOrder(CVSOrder order) {
    setLegCount(order.getLegCount());

    // Every OrderLinkType is written with the source's value, even a null one, so no tag of this
    // order survives the copy unchanged.
    OrderLinkType[] types = OrderLinkType.values();
    for (int i = 0; i < types.length; i++) {
      OrderLinkType type = types[i];
      setTag(type, order.getTag(type));
    }
    setRoutingSecondary(order.getRoutingSecondary());
    setRoutingPrimary(order.getRoutingPrimary());

    // Clearing and then calling addAll replaces the feature list outright.
    this.contingencies.clear();
    this.contingencies.addAll(order.getContingencies());
    this.serverType = order.serverType;
    this.timedTime = order.timedTime;
    this.trailingMin = order.trailingMin;
    this.trailingMax = order.trailingMax;
    this.percentage = order.percentage;
    this.icebergType = order.icebergType;
    this.icebergPattern = order.icebergPattern;
    this.advIcebergType = order.advIcebergType;
    this.icebergSequence = order.icebergSequence;
    this.qtsCount = order.qtsCount;
    this.vtiValue = order.vtiValue;
    this.firmId = order.firmId;

    setClientOrderId(order.getClientOrderId());
    setAccount(order.getAccount());
    setStatus(order.getStatus());
    setControlBroker(order.getControlBroker());
    setSourceTime(order.getSourceTime());
    setTargetTime(order.getTargetTime());
    // setState clears dirty, which is why dirty is copied last, after this call.
    setState(order.getState());
    setExchange(order.getExchangeType());
    setDuration(order.getDuration());
    setGoodTill(order.getGoodTill());
    setExecutionMode(order.getExecutionMode());
    setStopPrice(order.getStopPrice());
    setPrice(order.getPrice());
    setSequence(order.getSequence());
    setTrailAmount(order.getTrailAmount());
    setModelPrice(order.getModelPrice());
    setExpiryTime(order.getExpiryTime());
    setOrderType(order.getOrderType());
    setContingencyFlag(order.getContingencyFlag());
    setReferenceAccount(order.getReferenceAccount());

    ContractFactory factory = ContractFactory.getInstance();
    for (int i = 0; i < getLegCount(); i++) {
      setBuySell(i, order.getBuySell(i));
      setTotalQty(i, order.getTotalQty(i));
      setFilledQty(i, order.getFilledQty(i));
      setContract(i, order.getContract(i));
      setOriginalCommodity(i, order.getOriginalCommodity(i));
      setOpenClose(i, order.getOpenClose(i));
      if (factory.isOption(order.getContract(i))) {
        setChainType(i, order.getChainType(i));
      }
    }
    // The copy is a fresh array with the same elements, so a write to one order's array does not
    // show in the other. A null source leaves this null, and getOpenCloseArray rebuilds it from
    // the legs.
    if (order.openCloseArray != null) {
      this.openCloseArray = new OpenClose[order.openCloseArray.length];
      for (int i = 0; i < order.openCloseArray.length; i++) {
        this.openCloseArray[i] = order.openCloseArray[i];
      }
    } else {
      this.openCloseArray = null;
    }

    this.pendingReplace = order.isPendingReplace();
    this.pendingCancel = order.pendingCancel;
    this.accepted = order.accepted;
    this.enteredByFirm = order.enteredByFirm;
    this.minQuantity = order.minQuantity;
    this.platform = order.getPlatform();
    this.contraFirm = order.contraFirm;
    this.contraAccount = order.contraAccount;
    this.efpContractNo = order.efpContractNo;
    this.auxPrice = order.auxPrice;
    this.nltClientName = order.nltClientName;
    this.tradeInstructions = order.tradeInstructions;
    this.giveUpAccount = order.giveUpAccount;
    this.giveUpFirmId = order.giveUpFirmId;
    this.reducible = order.reducible;
    this.specialInstructions = order.specialInstructions;
    this.orderSource = order.orderSource;
    this.comment = order.comment;
    this.trigger = order.trigger;
    this.triggerCondition = order.triggerCondition;
    this.displayQuantity = order.displayQuantity;
    this.pegType = order.pegType;
    this.pegOffset = order.pegOffset;
    this.discretionAmount = order.discretionAmount;
    this.discretionMode = order.discretionMode;
    this.participationRate = order.participationRate;
    this.volumeLimit = order.volumeLimit;
    this.sfaFlag = order.sfaFlag;
    this.settlement = order.settlement;
    this.clearing = order.clearing;
    this.executionInstruction = order.executionInstruction;
    this.customerType = order.customerType;
    this.sideIndex = order.sideIndex;
    // Cloned for the same reason. A null source stays null, which getLegRatio reads as NaN for
    // every leg.
    this.legRatios = order.legRatios != null ? order.legRatios.clone() : null;
    this.staged = order.staged;
    // Must stay after setState above, which would otherwise reset the copied flag to false.
    this.dirty = order.dirty;
  }

  /**
   * Puts the third argument first: joinKey("A", "B", "C") returns "C_A_B". A null part is appended
   * as the text "null" by StringBuffer.
   */
  public static String joinKey(String intermediateKey, String mdgKey, String position1_secondKey) {
    StringBuffer key = new StringBuffer();
    key.append(position1_secondKey);
    key.append("_");
    key.append(intermediateKey);
    key.append("_");
    key.append(mdgKey);
    return key.toString();
  }

  /**
   * Built once and cached. It joins the order id, the account's feed-source code and the account
   * description with underscores, writing "null" for any missing part. For id "123" and account
   * description "ACC1" it is "123_<code>_ACC1". An unplaced blank order also gets the superclass
   * hash code appended, so two such blanks do not share a key.
   */
  public String getKey() {
    if (this.key == null) {
      MessageView acc = getAccount();
      FeedSource fs = null;
      // getAccount also returns null when the stored message is not a Security, so that case is
      // reported here too, yet a key is still produced.
      if (acc == null) {
        ErrorReporter.report(new Exception("ENTIRE BOOK WARNING: Account is null for position " + this), getClass());
      } else {
        fs = acc.getAccount();
      }
      StringBuffer buf = new StringBuffer();
      buf.append(getThisOrderId());
      buf.append("_");
      buf.append((fs == null) ? "null" : BuySellCodec.toCode(fs));
      buf.append("_");
      buf.append((acc == null) ? "null" : acc.getDescription());
      if (OrderStatusHelper.isUnplacedBlank(this)) {
        buf.append(super.hashCode());
      }
      this.key = buf.toString();
    }
    return this.key;
  }

  /**
   * Passing null makes the next getKey rebuild the key from the current id and account.
   */
  public void setKey(String key) {
    this.key = key;
  }

  @Override
  public int hashCode() {
    if (this.hashCache < 0) {
      String keyID = this.thisOrderId;
      if (keyID != null) {
        this.hashCache = keyID.hashCode();
      } else {
        this.hashCache = getKey().hashCode();
      }
    }
    return this.hashCache;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    try {
      CVSOrder other = (CVSOrder) o;
      return getKey().equals(other.getKey());
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Compares trading content rather than identity. It checks each leg's side, remaining quantity,
   * contract and open/close, then order type, duration, expiry day, execution mode, price and
   * stop, the feature set with each feature's parameters, and the minimum quantity. Any exception
   * is reported and counts as no match.
   */
  public boolean matches(Object o) {
    try {
      CVSOrder other = (CVSOrder) o;
      if (other.getLegCount() != getLegCount()) {
        return false;
      }

      for (int i = 0; i < getLegCount(); i++) {
        if (other.getBuySell(i) != getBuySell(i)) {
          return false;
        }
        if (other.getRemainingQty(i) != getRemainingQty(i)) {
          return false;
        }
        if (!SwingUtils2.equalsNullSafe(other.getContract(i), getContract(i))) {
          return false;
        }
        if (other.getOpenClose(i) != getOpenClose(i)) {
          return false;
        }
      }
      if (other.getExchangeType() != getExchangeType()) {
        return false;
      }
      if (other.getDuration() != getDuration()) {
        return false;
      }
      // Expiries are compared as the values computeGoodTill returns, with time-of-day fields
      // cleared, not as raw goodTill milliseconds.
      if (other.computeGoodTill() != computeGoodTill()) {
        return false;
      }
      if (other.getExecutionMode() != getExecutionMode()) {
        return false;
      }
      // Prices are compared through the current leg's contract. With no contract there, the call
      // throws and the catch below returns false.
      Contract cont = getContract();
      if (cont.compareValues(other.getPrice(), getPrice()) != 0) {
        return false;
      }
      if (cont.compareValues(other.getStopPrice(), getStopPrice()) != 0) {
        return false;
      }
      // Equal sizes plus each of the other order's features being present here proves the sets
      // equal as long as neither list holds duplicates.
      if (this.contingencies.size() != other.contingencies.size()) {
        return false;
      }
      for (Iterator iterator = other.contingencies.iterator(); iterator.hasNext(); ) {
        OrderFeature contingency = (OrderFeature) iterator.next();

        if (this.contingencies.indexOf(contingency) < 0) {
          return false;
        }

        // For a plain iceberg only the first pattern element is compared.
        if (contingency == OrderFeature.ICEBERG &&
            !SwingUtils2.equalsNullSafe(this.icebergPattern.first(), other.icebergPattern.first())) {
          return false;
        }
        // An advanced iceberg compares both selection modes, then both lists element by element
        // after checking their sizes.
        if (contingency == OrderFeature.ADV_ICEBERG) {
          if (this.icebergType != other.icebergType) {
            return false;
          }
          if (this.advIcebergType != other.advIcebergType) {
            return false;
          }
          if (this.icebergPattern.size() != other.icebergPattern.size()) {
            return false;
          }
          if (this.icebergSequence.size() != other.icebergSequence.size()) {
            return false;
          }
          for (int j = 0; j < this.icebergPattern.size(); j++) {
            if (!SwingUtils2.equalsNullSafe(this.icebergPattern.get(j), other.icebergPattern.get(j))) {
              return false;
            }
          }
          for (int k = 0; k < this.icebergSequence.size(); k++) {
            if (!SwingUtils2.equalsNullSafe(this.icebergSequence.get(k), other.icebergSequence.get(k))) {
              return false;
            }
          }
        }
        // The percentage is compared with Double.compare, so two NaN values count as equal.
        if (contingency == OrderFeature.TRAILING) {
          if (this.trailingMin != other.trailingMin) {
            return false;
          }
          if (this.trailingMax != other.trailingMax) {
            return false;
          }
          if (Double.compare(this.percentage, other.percentage) != 0) {
            return false;
          }
        }

        if (contingency == OrderFeature.TIMED &&
            this.timedTime != other.timedTime) {
          return false;
        }
        if (contingency == OrderFeature.QTS &&
            this.qtsCount != other.qtsCount) {
          return false;
        }
        if (contingency == OrderFeature.VTI &&
            Double.compare(this.vtiValue, other.vtiValue) != 0) {
          return false;
        }
      }

      // The minimum quantity is compared for every order, whatever features it has.
      if (this.minQuantity != other.minQuantity) {
        return false;
      }

      return true;
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass());
      return false;
    }
  }

  @Override
  public String toString() {
    StringBuilder buf = StringBuilderPool.borrow();

    try {
      if (getThisOrderId() != null) {
        buf.append("#");
        buf.append(getThisOrderId());
      }

      if (getStatusDetail() != null) {
        buf.append(" ");
        buf.append(getStatusDetail().toLowerCase());
      }

      // The comma follows the id and status only when one of them was written.
      if (buf.length() > 0) {
        buf.append(",");
      }

      MessageView account = getAccount();
      if (account != null) {
        buf.append(" acc#");
        buf.append(account.getDescription());
        buf.append("; ");
      } else if (this instanceof OrderKey) {
        OrderKey efp = (OrderKey) this;
        String efpAccount = efp.getSuffix();
        buf.append(" efp_acc#");
        buf.append(efpAccount);
        buf.append("; ");
      }

      int nrContingencies = this.contingencies.size();
      if (0 < nrContingencies) {
        buf.append(" ");
        buf.append(OrderTextFormatter.describeExecutionLocation(this.serverType));
        buf.append(" Contingency (");
        for (int i = 0; i < nrContingencies; i++) {
          OrderFeature contingency = (OrderFeature) this.contingencies.get(i);
          if (i > 0) {
            buf.append(" ");
          }
          buf.append(OrderTextFormatter.describeOrderAttribute(contingency));
          if (contingency == OrderFeature.GIVE_UP) {
            if (this.giveUpFirmId != null) {
              buf.append(" giveupFirmID=").append(this.giveUpFirmId);
            }
            if (this.giveUpAccount != null) {
              buf.append(" giveupAccount=").append(this.giveUpAccount);
            }
          }
        }
        buf.append("), ");
      }

      // A fully filled leg shows its fill, a part-filled one "filled of total", and an untouched
      // one its total. With a total of 10, fills of 10, 4 and 0 give " B 10", " B 4 of 10" and " B
      // 10". Any side other than BUY, null included, prints S.
      for (int leg = 0; leg < getLegCount(); leg++) {
        if (0 != leg) {
          buf.append(",");
        }
        if (getTotalQty(leg) - getFilledQty(leg) == 0) {
          buf.append((getBuySell(leg) == Side.BUY) ? " B" : " S");
          buf.append(" ");
          buf.append(getFilledQty(leg));
        } else if (getFilledQty(leg) > 0) {
          buf.append((getBuySell(leg) == Side.BUY) ? " B" : " S");
          buf.append(" ");
          buf.append(getFilledQty(leg));
          buf.append(" of ");
          buf.append(getTotalQty(leg));
        } else {
          buf.append((getBuySell(leg) == Side.BUY) ? " B" : " S");
          buf.append(" ");
          buf.append(getTotalQty(leg));
        }
        // The iceberg and QTS values are order-wide, so they repeat after every leg.
        if (hasContingency(OrderFeature.ICEBERG)) {
          buf.append(" (");
          buf.append(getIcebergPattern().first());
          buf.append(") ");
        }
        if (hasContingency(OrderFeature.QTS)) {
          buf.append(" (");
          buf.append(getQtsCount());
          buf.append(") ");
        }
        buf.append(" ");
        // A leg without a contract shows its original commodity text instead.
        if (getContract(leg) != null) {
          buf.append(getContract(leg));
        } else {
          String showText = getOriginalCommodity(leg);
          buf.append("Unsupported (" + showText + ")");
        }
      }

      // The current leg's price symbol drives price formatting. Any failure, such as a missing
      // contract, leaves a blank symbol.
      char pfi = ' ';
      try {
        pfi = getContract().getPriceSymbol();
      } catch (Throwable t) {}

      // " @" is always written. A NaN price is skipped, leaving only the order-type text after it.
      buf.append(" @");
      if (!Double.isNaN(getPrice())) {
        buf.append(PriceCodec.formatValue(pfi, getPrice()));
        buf.append(" ");
      }

      buf.append(OrderTextFormatter.describeOrderTypeCode(this.exchange));

      if (!Double.isNaN(getStopPrice())) {
        buf.append(" ");
        buf.append(PriceCodec.formatValue(pfi, getStopPrice()));
      }

      String priceTextInParens = OrderEntryUtilities.describePriceInParens(this, true);
      if (priceTextInParens != null && priceTextInParens.length() > 0) {
        buf.append(" ").append(priceTextInParens);
      }

      // Only electronic, pit, EFP, EFR and eNLT modes get a marker. Any other mode leaves only the
      // space.
      if (getExecutionMode() != null) {
        buf.append(" ");
        if (this.executionMode == TradeType.ELECTRONIC) {
          buf.append("(e)");
        } else if (this.executionMode == TradeType.PIT_TRADED) {
          buf.append("(pit)");
        } else if (this.executionMode == TradeType.EFP || this.executionMode == TradeType.EFR || this.executionMode == TradeType.ENLT) {

          if (this.executionMode == TradeType.EFP) {
            buf.append("(efp");
          } else if (this.executionMode == TradeType.EFR) {
            buf.append("(efr");
          } else if (this.executionMode == TradeType.ENLT) {
            buf.append("(eNLT");
          }
          if (this.contraFirm != null) {
            buf.append(" contraFirm=").append(this.contraFirm);
          }
          if (this.contraAccount != null) {
            buf.append(" contraAccount=").append(this.contraAccount);
          }
          if (this.efpContractNo != null) {
            buf.append(" efpContractNo=").append(this.efpContractNo);
          }
          if (this.nltClientName != null) {
            buf.append(" eNLT_nameOrAccOfTPClient=").append(this.nltClientName);
          }
          // For an OrderKey, its getPrefix() value is printed as the contra trader when present.
          if (this instanceof OrderKey) {
            OrderKey efp = (OrderKey) this;
            String contraTrader = efp.getPrefix();
            if (contraTrader != null) {
              buf.append(" contraTrader=").append(contraTrader);
            }
          }
          buf.append(")");
        }
      }
      // The model price appears only when the exchange feature gate is on and the value is set.
      if (FeatureGate.isExchangeFeatureOn() &&
          !Double.isNaN(this.modelPrice)) {
        buf.append(" PTMMM=[");
        buf.append(this.modelPrice);
        buf.append("] ");
      }
      // GTD shows the good-till date, and DAY adds " order". FAK with a positive minimum shows it,
      // so minQuantity 5 gives "(5) ".
      if (this.duration == TimeInForce.GTD) {
        buf.append(" good till ");
        buf.append((new DateTime(this.goodTill)).getDateString());
      } else {
        buf.append(" ");
        buf.append(OrderTextFormatter.describeTimeInForceCode(this.duration));
        if (this.duration == TimeInForce.DAY) {
          buf.append(" order");
        } else if (this.duration == TimeInForce.FAK && this.minQuantity > 0) {
          buf.append("(").append(this.minQuantity).append(") ");
        }
      }

      buf.append(" on ");
      buf.append(getSourceTime());
      String retval = buf.toString();
      StringBuilderPool.recycle(buf);
      return retval;
    } catch (Throwable t) {
      StringBuilderPool.recycle(buf);
      if (getTag(OrderLinkType.THIS_ORDER) != null)
        return "order #" + getTag(OrderLinkType.THIS_ORDER) + " parsing error";
      return "error parsing order <unknown ID>";
    }
  }

  /**
   * A longer diagnostic form of toString. It starts with the superclass hash code, not the
   * key-based hashCode, and adds the group tag, status detail and state as labelled fields. It
   * ends with the care flag and care id. Unlike toString it shows no QTS count, FAK minimum or
   * contra trader.
   */
  public String describe() {
    StringBuilder buf = StringBuilderPool.borrow();
    buf.append("ID = ").append(super.hashCode());
    buf.append("; ");
    try {
      if (getThisOrderId() != null) {
        buf.append("OrderNo. = ");
        buf.append(getThisOrderId());
        buf.append("; ");
      }
      if (getTag(OrderLinkType.ORDER_GROUP) != null) {
        buf.append("Acc Group. = ");
        buf.append(getTag(OrderLinkType.ORDER_GROUP));
        buf.append("; ");
      }
      MessageView account = getAccount();
      if (account != null) {
        buf.append(" acc#");
        buf.append(account.getDescription());
        buf.append("; ");
      } else if (this instanceof OrderKey) {
        OrderKey efp = (OrderKey) this;
        String efpAccount = efp.getSuffix();
        buf.append(" efp_acc#");
        buf.append(efpAccount);
        buf.append("; ");
      }

      if (getStatusDetail() != null) {
        buf.append("Status Detail = ");
        buf.append(getStatusDetail());
        buf.append("; ");
      }
      if (getState() != null) {
        buf.append("Status = ");
        buf.append(getState());
        buf.append("; ");
      }

      if (this.contingencies.size() > 0) {
        buf.append("SS Contingency = (");
        for (Iterator iterator = this.contingencies.iterator(); iterator.hasNext(); ) {
          OrderFeature contingency = (OrderFeature) iterator.next();

          buf.append(OrderTextFormatter.describeOrderAttribute(contingency));
          if (contingency == OrderFeature.GIVE_UP) {
            if (this.giveUpFirmId != null) {
              buf.append(" giveupFirmID=").append(this.giveUpFirmId);
            }
            if (this.giveUpAccount != null) {
              buf.append(" giveupAccount=").append(this.giveUpAccount);
            }
          }
        }
        buf.append("); ");
      }

      for (int leg = 0; leg < getLegCount(); leg++) {
        if (0 != leg) {
          buf.append(",");
        }
        if (getTotalQty(leg) - getFilledQty(leg) == 0) {
          buf.append((getBuySell(leg) == Side.BUY) ? " B" : " S");
          buf.append(" ");
          buf.append(getFilledQty(leg));
        } else if (getFilledQty(leg) > 0) {
          buf.append((getBuySell(leg) == Side.BUY) ? " B" : " S");
          buf.append(" ");
          buf.append(getFilledQty(leg));
          buf.append(" of ");
          buf.append(getTotalQty(leg));
        } else {
          buf.append((getBuySell(leg) == Side.BUY) ? " B" : " S");
          buf.append(" ");
          buf.append(getTotalQty(leg));
        }
        if (hasContingency(OrderFeature.ICEBERG)) {
          buf.append(" (");
          buf.append(getIcebergPattern().first());
          buf.append(") ");
        }
        buf.append(" ");
        if (getContract(leg) != null) {
          buf.append(getContract(leg));
        } else {
          String showText = getOriginalCommodity(leg);
          buf.append("Unsupported (" + showText + ")");
        }
      }

      char pfi = ' ';
      try {
        pfi = getContract().getPriceSymbol();
      } catch (Throwable t) {}

      buf.append(" @");
      if (!Double.isNaN(getPrice())) {
        buf.append(PriceCodec.formatValue(pfi, getPrice()));
        buf.append(" ");
      }
      buf.append(OrderTextFormatter.describeOrderTypeCode(this.exchange));

      if (!Double.isNaN(getStopPrice())) {
        buf.append(" ");
        buf.append(PriceCodec.formatValue(pfi, getStopPrice()));
      }

      String priceTextInParens = OrderEntryUtilities.describePriceInParens(this, true);
      if (priceTextInParens != null && priceTextInParens.length() > 0) {
        buf.append(" ").append(priceTextInParens);
      }

      if (getExecutionMode() != null) {
        buf.append(" ");
        if (this.executionMode == TradeType.ELECTRONIC) {
          buf.append("(e)");
        } else if (this.executionMode == TradeType.PIT_TRADED) {
          buf.append("(pit)");
        } else if (this.executionMode == TradeType.EFP || this.executionMode == TradeType.EFR || this.executionMode == TradeType.ENLT) {

          if (this.executionMode == TradeType.EFP) {
            buf.append("(efp");
          } else if (this.executionMode == TradeType.EFR) {
            buf.append("(efr");
          } else if (this.executionMode == TradeType.ENLT) {
            buf.append("(eNLT");
          }
          if (this.contraFirm != null) {
            buf.append(" contraFirm=").append(this.contraFirm);
          }
          if (this.contraAccount != null) {
            buf.append(" contraAccount=").append(this.contraAccount);
          }
          if (this.efpContractNo != null) {
            buf.append(" efpContractNo=").append(this.efpContractNo);
          }
          if (this.nltClientName != null) {
            buf.append(" eNLT_nameOrAccOfTPClient=").append(this.nltClientName);
          }
          buf.append(")");
        }
      }
      if (FeatureGate.isExchangeFeatureOn() &&
          !Double.isNaN(this.modelPrice)) {
        buf.append(" PTMMM=[");
        buf.append(this.modelPrice);
        buf.append("] ");
      }
      if (this.duration == TimeInForce.GTD) {
        buf.append(" good till ");
        buf.append((new DateTime(this.goodTill)).getDateString());
      } else {
        buf.append(" ");
        buf.append(OrderTextFormatter.describeTimeInForceCode(this.duration));
        if (this.duration == TimeInForce.DAY) {
          buf.append(" order");
        }
      }

      buf.append(" on ");
      buf.append(getSourceTime());
      buf.append("; ");

      // isAccepted is printed as the care-order flag.
      if (isAccepted()) {
        buf.append(" isCareOrder=true; ");
      }

      if (getTag(OrderLinkType.CARE_ID) != null) {
        buf.append(" careID=");
        buf.append(getTag(OrderLinkType.CARE_ID));
        buf.append("; ");
      }

      String retval = buf.toString();
      StringBuilderPool.recycle(buf);
      return retval;
    } catch (Throwable t) {
      StringBuilderPool.recycle(buf);
      if (getTag(OrderLinkType.THIS_ORDER) != null)
        return "order #" + getTag(OrderLinkType.THIS_ORDER) + " parsing error";
      return "error parsing order <unknown ID>";
    }
  }

  /**
   * THIS_ORDER also updates thisOrderId, and every tag write marks the status text for
   * recomputation. The cached key and hash are not reset.
   */
  public void setTag(OrderLinkType type, String tag) {
    if (type == OrderLinkType.THIS_ORDER) {
      this.thisOrderId = tag;
    }
    this.tags.put(type, tag);
    this.statusStale = true;
  }

  public String getTag(OrderLinkType type) {
    return (String) this.tags.get(type);
  }

  public String getThisOrderId() {
    return this.thisOrderId;
  }

  public void setClientOrderId(String id) {
    this.clientOrderId = id;
  }

  public String getClientOrderId() {
    return this.clientOrderId;
  }

  public void setFirmId(String firmId) {
    this.firmId = firmId;
  }

  public String getFirmId() {
    return this.firmId;
  }

  /**
   * Stores only the descriptor as the account message. The accountRef cache is left as it was.
   */
  public void setAccountRef(AccountDescription account) {
    setAccount((account != null) ? account.getDescriptor() : null);
  }

  public void setAccount(MessageView account) {
    this.account = account;
  }

  /**
   * Resolved once from the current account through OrderEntryAPI and cached. With no API instance
   * it returns null and tries again on the next call. A later setAccount does not refresh the
   * cached value.
   */
  public AccountDescription getAccountRef() {
    if (this.accountRef == null) {
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      if (api == null) return null;
      this.accountRef = api.getAccountForRef(this.account);
    }
    return this.accountRef;
  }

  /**
   * Any MessageView other than a Security, whether set through setAccount or applyMessage, reads
   * back as null here.
   */
  public Security getAccount() {
    if (this.account instanceof Security) {
      return (Security) this.account;
    }
    return null;
  }

  public void setStatus(ContingentOrderInfo status) {
    this.status = status;
  }

  public ContingentOrderInfo getStatus() {
    return this.status;
  }

  /**
   * Null when no status is set; otherwise the status's account key is cast to AccountKey.
   */
  public AccountKey getStatusNode() {
    return (this.status != null) ? (AccountKey) this.status.getAccountKey() : null;
  }

  public void setSourceTime(Timestamp2 time) {
    this.sourceTime = time;
  }

  public Timestamp2 getSourceTime() {
    return this.sourceTime;
  }

  public void setTargetTime(Timestamp2 time) {
    this.targetTime = time;
  }

  public Timestamp2 getTargetTime() {
    return this.targetTime;
  }

  public void setGoodTill(long time) {
    this.goodTill = time;
  }

  public long getGoodTill() {
    return this.goodTill;
  }

  // goodTill truncated to the start of its day on the server calendar
  private long computeGoodTill() {
    long time = this.goodTill;
    // Borrows the shared server calendar and hands it back with setServerCalendar once the
    // truncated time has been read.
    CalendarClock cal = CalendarClock.getServerCalendar();
    cal.setTimeInMillis(time);
    cal.setField(Calendar.HOUR_OF_DAY, 0);
    cal.setField(Calendar.MINUTE, 0);
    cal.setField(Calendar.SECOND, 0);
    cal.setField(Calendar.MILLISECOND, 0);
    cal.setField(Calendar.AM_PM, 0);
    long retval = cal.getTimeInMillis();
    CalendarClock.setServerCalendar(cal);
    return retval;
  }

  public void setExpiryTime(Timestamp2 time) {
    this.expiryTime = time;
  }

  public Timestamp2 getExpiryTime() {
    return this.expiryTime;
  }

  public void setReferenceAccount(String ref) {
    this.referenceAccount = ref;
  }

  public String getReferenceAccount() {
    return this.referenceAccount;
  }

  public void setOrderType(String type) {
    this.orderType = type;
  }

  public String getOrderType() {
    return this.orderType;
  }

  /**
   * Clearing dirty here means a markDirty made before a state change does not survive it.
   */
  public void setState(OrderStatus status) {
    this.state = status;
    this.statusStale = true;
    this.dirty = false;
  }

  public OrderStatus getState() {
    return this.state;
  }

  /**
   * Recomputed through OrderStatusText only after construction, setTag or setState. Other setters,
   * such as setPrice, leave the cached text in place.
   */
  public String getStatusDetail() {
    if (this.statusStale) {
      this.statusStale = false;
      this.statusDetail = OrderStatusText.describeOrderStatus(this);
    }
    return this.statusDetail;
  }

  public void markDirty() {
    this.dirty = true;
  }

  public boolean isDirty() {
    return this.dirty;
  }

  public OrderType getExchangeType() {
    return this.exchange;
  }

  public void setExchange(OrderType type) {
    this.exchange = type;
  }

  /**
   * The order type; same as getExchangeType.
   */
  public OrderType getExchange() {
    return this.exchange;
  }

  public OrderType getOrderKind() {
    return this.exchange;
  }

  // Accessors under the names the order views and contingencies use.

  public String getOrderId() {
    return getThisOrderId();
  }

  public String getId() {
    return getThisOrderId();
  }

  public boolean hasFeature(OrderFeature feature) {
    return hasContingency(feature);
  }

  public ObjectListView getFeatures() {
    return getContingencies();
  }

  /**
   * These no-index forms act on the leg at getSequence().
   */
  public int getQuantity() {
    return getTotalQty();
  }

  public int getFilledQuantity() {
    return getFilledQty();
  }

  public int getRemainingQuantity() {
    return getRemainingQty();
  }

  public int getLegQuantity(int sequence) {
    return getTotalQty(sequence);
  }

  public Contract getLegContract(int sequence) {
    return getContract(sequence);
  }

  public Contract getInstrument() {
    return getContract();
  }

  public Side getSide() {
    return getBuySell();
  }

  public TradeType getTradeType() {
    return getExecutionMode();
  }

  public TimeInForce getTimeInForce() {
    return getDuration();
  }

  public void setTimeInForce(TimeInForce timeInForce) {
    setDuration(timeInForce);
  }

  /**
   * Returns goodTill, while formatGoodTill and toTimeStamp use timedTime instead.
   */
  public long getExpireTime() {
    return getGoodTill();
  }

  public String getStatusText() {
    return getStatusDetail();
  }

  public AccountDescription getAccountDescription() {
    return getAccountRef();
  }

  public void applyMessage(MessageView account) {
    setAccount(account);
  }

  public void setDuration(TimeInForce duration) {
    this.duration = duration;
  }

  public TimeInForce getDuration() {
    return this.duration;
  }

  public void setExecutionMode(TradeType executionMode) {
    this.executionMode = executionMode;
  }

  public TradeType getExecutionMode() {
    return this.executionMode;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public double getPrice() {
    return this.price;
  }

  /**
   * No range check is done here.
   */
  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public int getSequence() {
    return this.sequence;
  }

  public void onReset() {}

  public void setStopPrice(double price) {
    this.stopPrice = price;
  }

  public double getStopPrice() {
    return this.stopPrice;
  }

  public void setAuxPrice(double price) {
    this.auxPrice = price;
  }

  public double getAuxPrice() {
    return this.auxPrice;
  }

  public void setTrailAmount(double amount) {
    this.trailAmount = amount;
  }

  public double getTrailAmount() {
    return this.trailAmount;
  }

  /**
   * Negative counts become 0. The early return compares with the legCount field, not the list
   * size. Growing appends new snapshots, and shrinking drops the tail: going from 3 legs to 1
   * gives rem 2 and calls removeRange(1, 2). The list is locked during the change. legRatios and
   * openCloseArray are not resized.
   */
  public void setLegCount(int legCount) {
    if (legCount < 0) {
      legCount = 0;
    }
    if (this.legCount == legCount) {
      return;
    }
    synchronized (this.legs) {
      for (int i = this.legs.size(); i < legCount; i++) {
        this.legs.add(new OrderSnapshot(this));
      }
      if (this.legs.size() > legCount) {
        int rem = this.legs.size() - legCount;
        this.legs.removeRange(this.legs.size() - rem, rem);
      }
    }

    this.legCount = legCount;
  }

  public int getLegCount() {
    return this.legCount;
  }

  /**
   * When no snapshot is found at the index, the call is logged and the write is dropped rather
   * than thrown.
   */
  public void setBuySell(int sequence, Side side) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      position.side = side;
    } else {
      DebugLogger.log("CVSOrder: set buy / sell for index " + sequence + " while the nr of legs is " + this.legs.size());
    }
  }

  /**
   * When no snapshot is found, the call is logged and null is returned.
   */
  public Side getBuySell(int sequence) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      return position.side;
    }
    DebugLogger.log("CVSOrder: get buy / sell for index " + sequence + " while the nr of legs is " + this.legs.size());
    return null;
  }

  public void setBuySell(Side bs) {
    setBuySell(getSequence(), bs);
  }

  public Side getBuySell() {
    return getBuySell(getSequence());
  }

  /**
   * A FILLED order reports 0 on every leg whatever its counts. Otherwise the result is total minus
   * filled, so 10 and 7 give 3, and it goes negative if the filled count exceeds the total.
   */
  public int getRemainingQty(int sequence) {
    if (this.state == OrderStatus.FILLED) {
      return 0;
    }
    return getTotalQty(sequence) - getFilledQty(sequence);
  }

  public int getRemainingQty() {
    return getRemainingQty(getSequence());
  }

  public void setTotalQty(int sequence, int qty) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      position.quantity = qty;
    } else {
      DebugLogger.log("CVSOrder: set total quantity for index " + sequence + " while the nr of legs is " + this.legs.size());
    }
  }

  /**
   * Any Throwable is swallowed and 0 is returned, so quantity reads never throw, unlike the side,
   * contract and open/close getters.
   */
  public int getTotalQty(int sequence) {
    try {
      OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
      if (position != null) {
        return position.quantity;
      }
      DebugLogger.log("CVSOrder: get total quantity for index " + sequence + " while the nr of legs is " + this.legs.size());
    } catch (Throwable throwable) {}

    return 0;
  }

  public void setTotalQty(int qty) {
    setTotalQty(getSequence(), qty);
  }

  public int getTotalQty() {
    return getTotalQty(getSequence());
  }

  /**
   * The fill count is stored without being checked against the total.
   */
  public void setFilledQty(int sequence, int qty) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      position.fillCount = qty;
    } else {
      DebugLogger.log("CVSOrder: set filled quantity for index " + sequence + " while the nr of legs is " + this.legs.size());
    }
  }

  /**
   * Like getTotalQty, any failure yields 0.
   */
  public int getFilledQty(int sequence) {
    try {
      OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
      if (position != null) {
        return position.fillCount;
      }
      DebugLogger.log("CVSOrder: get filled quantity for index " + sequence + " while the nr of legs is " + this.legs.size());
    } catch (Throwable throwable) {}

    return 0;
  }

  public void setFilledQty(int qty) {
    setFilledQty(getSequence(), qty);
  }

  public int getFilledQty() {
    return getFilledQty(getSequence());
  }

  public boolean hasContingencies() {
    return (this.contingencies.size() > 0);
  }

  /**
   * Checks in order ICEBERG, VTI, then ADV_ICEBERG, and the first present feature decides the
   * text.
   */
  public String describeQuantity() {
    if (hasContingency(OrderFeature.ICEBERG)) {
      return String.valueOf(getIcebergPattern().first());
    }
    if (hasContingency(OrderFeature.VTI)) {
      // A VTI value of 0.125 formats as "12.5%", and 0.5 as "50%".
      DecimalFormat df = new DecimalFormat("#0.##%");
      return df.format(getVtiValue());
    }
    if (hasContingency(OrderFeature.ADV_ICEBERG)) {
      // The layout is picked by icebergType, not advIcebergType.
      SelectionMode icebergType = getIcebergType();
      if (icebergType == SelectionMode.FIXED)
        return String.valueOf(getIcebergPattern().first());
      // A pattern of [5, 20] gives "5-20".
      if (icebergType == SelectionMode.RANDOM) {
        StringBuilder buf = new StringBuilder();
        buf.append(getIcebergPattern().first());
        buf.append("-");
        buf.append(getIcebergPattern().last());
        return buf.toString();
      }
      // A pattern of [3, 5, 8] gives "3-5-8".
      if (icebergType == SelectionMode.SEQUENCE) {
        ObjectListView pattern = getIcebergPattern();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < pattern.size(); i++) {
          if (i > 0) {
            buf.append("-");
          }
          buf.append(pattern.get(i));
        }
        return buf.toString();
      }
    }
    // Any other mode, or no quantity feature at all, falls back to the current leg's remaining
    // quantity.
    return String.valueOf(getRemainingQty());
  }

  public CVS.contingency.OrderType getRoutingPrimary() {
    return this.routingPrimary;
  }

  public void setRoutingPrimary(CVS.contingency.OrderType routingPrimary) {
    this.routingPrimary = routingPrimary;
  }

  public void setRoutingSecondary(CVS.contingency.OrderType routingSecondary) {
    this.routingSecondary = routingSecondary;
  }

  public CVS.contingency.OrderType getRoutingSecondary() {
    return this.routingSecondary;
  }

  /**
   * True when OrderType.isOco judges the secondary routing type to be OCO.
   */
  public boolean isSecondaryRouteSpecial() {
    return CVS.contingency.OrderType.isOco(this.routingSecondary);
  }

  public void setRoutingTertiary(CVS.contingency.OrderType routingTertiary) {
    this.routingTertiary = routingTertiary;
  }

  public CVS.contingency.OrderType getRoutingTertiary() {
    return this.routingTertiary;
  }

  public void setSymbolOverride(String symbolOverride) {
    this.symbolOverride = symbolOverride;
  }

  public String getSymbolOverride() {
    return this.symbolOverride;
  }

  /**
   * The summaries print this raw text when the leg has no contract.
   */
  public void setOriginalCommodity(int sequence, String commodity) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      position.text = commodity;
    } else {
      DebugLogger.log("CVSOrder: set original commodity for index " + sequence + " while the nr of legs is " + this.legs.size());
    }
  }

  public String getOriginalCommodity(int sequence) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      return position.text;
    }
    DebugLogger.log("CVSOrder: get original commodity for index " + sequence + " while the nr of legs is " + this.legs.size());
    return null;
  }

  public void setOriginalCommodity(String commodity) {
    setOriginalCommodity(getSequence(), commodity);
  }

  public String getOriginalCommodity() {
    return getOriginalCommodity(getSequence());
  }

  /**
   * An Exception here is printed, not thrown.
   */
  public void setContract(int sequence, Contract contract) {
    try {
      OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
      if (position != null) {
        position.instrument = contract;
      } else {
        DebugLogger.log("CVSOrder: set contract for index " + sequence + " while the nr of legs is " + this.legs.size());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Contract getContract(int sequence) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      return position.instrument;
    }
    DebugLogger.log("CVSOrder: get contract for index " + sequence + " while the nr of legs is " + this.legs.size());
    return null;
  }

  public void setContract(Contract contract) {
    setContract(getSequence(), contract);
  }

  /**
   * Any Throwable while reading the current leg yields null.
   */
  public Contract getContract() {
    try {
      return getContract(getSequence());
    } catch (Throwable t) {
      return null;
    }
  }

  public char getPriceFormatChar() {
    return OrderEntryUtil.getOrderPfi(this);
  }

  public void setOpenClose(int sequence, OpenClose oc) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      position.accountType = oc;
    } else {
      DebugLogger.log("CVSOrder: set Open / Close for index " + sequence + " while the nr of legs is " + this.legs.size());
    }
  }

  public OpenClose getOpenClose(int sequence) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      return position.accountType;
    }
    DebugLogger.log("CVSOrder: get Open / Close for index " + sequence + " while the nr of legs is " + this.legs.size());
    return null;
  }

  public void setOpenClose(OpenClose oc) {
    setOpenClose(getSequence(), oc);
  }

  public OpenClose getOpenClose() {
    return getOpenClose(getSequence());
  }

  /**
   * Replaces the cached array directly. Passing null makes the next getOpenCloseArray rebuild it
   * from the legs.
   */
  public void setOpenCloseArray(OpenClose[] array) {
    this.openCloseArray = array;
  }

  /**
   * Built lazily under a double-checked lock on this order. It collects each leg's non-null
   * open/close in leg order, so legs [OPEN, null, CLOSE] give [OPEN, CLOSE]. Once built, it is
   * kept: setOpenClose and setLegCount do not rebuild it.
   */
  public OpenClose[] getOpenCloseArray() {
    if (this.openCloseArray == null) {
      synchronized (this) {
        if (this.openCloseArray == null) {
          ObjectList ocCollection = new ObjectList(this.legs.size());

          for (int i = 0; i < this.legs.size(); i++) {
            OrderSnapshot position = (OrderSnapshot) this.legs.get(i);
            if (position.accountType != null) {
              ocCollection.add(position.accountType);
            }
          }

          // If no leg has an open/close, the field stays null and the scan is repeated on every
          // call.
          if (ocCollection.size() > 0) {
            OpenClose[] array = new OpenClose[ocCollection.size()];
            for (int j = 0; j < ocCollection.size(); j++) {
              array[j] = (OpenClose) ocCollection.get(j);
            }
            this.openCloseArray = array;
          }
          ocCollection.release();
        }
      }
    }
    return this.openCloseArray;
  }

  public void setChainType(int sequence, OptionRoot chainType) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      position.orderType = chainType;
    } else {
      DebugLogger.log("CVSOrder: set chain type for index " + sequence + " while the nr of legs is " + this.legs.size());
    }
  }

  public OptionRoot getChainType(int sequence) {
    OrderSnapshot position = (OrderSnapshot) this.legs.get(sequence);
    if (position != null) {
      return position.orderType;
    }
    DebugLogger.log("CVSOrder: get chain type for index " + sequence + " while the nr of legs is " + this.legs.size());
    return null;
  }

  public void setControlBroker(OrderLocation controlBroker) {
    this.controlBroker = controlBroker;
  }

  public OrderLocation getControlBroker() {
    return this.controlBroker;
  }

  /**
   * True if either the control-broker group tag or the controlBroker field is set.
   */
  public boolean hasControlBroker() {
    return (getTag(OrderLinkType.CONTROL_BROKER_GROUP) != null ||
        getControlBroker() != null);
  }

  public boolean isPendingReplace() {
    return this.pendingReplace;
  }

  public boolean isPendingCancel() {
    return this.pendingCancel;
  }

  public void setPendingCancel(boolean pending) {
    this.pendingCancel = pending;
  }

  /**
   * Compares the ENTERED_BY tag with the account's username, ignoring case. Any failure along the
   * chain, such as a missing API, settings or username, returns false. A null tag also gives
   * false, since equalsIgnoreCase(null) is false. The enteredByFirm flag is not touched.
   */
  public boolean checkEnteredByFirm() {
    try {
      String thisUser = getTag(OrderLinkType.ENTERED_BY);
      if (!OrderEntryAPI.getInstance().getAccountSettings(this.account)
          .getString(AccountSettings.usernameKey)
          .equalsIgnoreCase(thisUser)) {
        return false;
      }
      return true;
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Formats timedTime, not goodTill, and returns an empty string for 0.
   */
  public String formatGoodTill() {
    long goodTill = getTimedTime();
    if (goodTill == 0L) {
      return "";
    }

    String explicitFormat = PatternDateFormat.forPattern("MM/dd/yy HH:mm:ss").getLocalPattern();

    // A missing or empty local pattern falls back to MM/dd/yy HH:mm:ss.
    if (explicitFormat == null || (explicitFormat != null && explicitFormat.length() == 0)) {
      explicitFormat = "MM/dd/yy HH:mm:ss";
    }

    SimpleDateFormat format = new SimpleDateFormat(explicitFormat);
    // The formatter works in GMT and the offset is added by hand, so the printed time is the
    // wall-clock time of the chosen basis. A timedTime at 14:00 GMT with an offset of -18,000,000
    // ms prints 09:00:00.
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    long transformedTime;

    // LOCAL mode adds the value returned by CalendarClock.setServerOffset. Otherwise it adds the
    // exchange offset from the current leg's contract time basis and calendar.
    if (ContractTimeZone.getTimeZoneMode() == TimeBasis.LOCAL) {
      transformedTime = goodTill + CalendarClock.setServerOffset(goodTill);
    } else {
      transformedTime = goodTill + TimeOffsets.exchangeToGmtOffset(goodTill,
          TimeOffsets.basisOf(getContract()), TimeOffsets.calendarOf(getContract()));
    }
    return format.format(Long.valueOf(transformedTime));
  }

  /**
   * Needs a contract on the current leg; when getContract() returns null, the dereference throws
   * NullPointerException.
   */
  public Timestamp2 toTimeStamp() {
    long ts = getTimedTime();
    String description = getContract().getInstrument().getShortCode();
    AssetClass exc = getContract().getExchange();

    return new Timestamp2(description, exc, ts);
  }

  public void addContingency(OrderFeature contingency) {
    // Adding is a no-op when indexOf already finds the feature.
    if (this.contingencies.indexOf(contingency) < 0) {
      this.contingencies.add(contingency);
    }
  }

  public void removeContingency(OrderFeature contingency) {
    // Removes by reference identity.
    this.contingencies.removeIdentity(contingency);
  }

  public boolean hasContingency(OrderFeature contingency) {
    return (this.contingencies.indexOf(contingency) >= 0);
  }

  public ObjectListView getContingencies() {
    return this.contingencies.getView();
  }

  public void setServerType(OrderOrigin type) {
    this.serverType = type;
  }

  public OrderOrigin getServerType() {
    return this.serverType;
  }

  public void setTimedTime(long time) {
    this.timedTime = time;
  }

  public long getTimedTime() {
    return this.timedTime;
  }

  public void setTrailingMin(int min) {
    this.trailingMin = min;
  }

  public int getTrailingMin() {
    return this.trailingMin;
  }

  public void setTrailingMax(int max) {
    this.trailingMax = max;
  }

  public int getTrailingMax() {
    return this.trailingMax;
  }

  public void setPercentage(double percent) {
    this.percentage = percent;
  }

  public double getPercentage() {
    return this.percentage;
  }

  public void setIcebergType(SelectionMode icebergType) {
    this.icebergType = icebergType;
  }

  public SelectionMode getIcebergType() {
    return this.icebergType;
  }

  public void setIcebergPattern(ObjectListView pattern) {
    this.icebergPattern = pattern;
  }

  public ObjectListView getIcebergPattern() {
    return this.icebergPattern;
  }

  public void setAdvIcebergType(SelectionMode advIcebergType) {
    this.advIcebergType = advIcebergType;
  }

  public SelectionMode getAdvIcebergType() {
    return this.advIcebergType;
  }

  public void setIcebergSequence(ObjectListView sequence) {
    this.icebergSequence = sequence;
  }

  public ObjectListView getIcebergSequence() {
    return this.icebergSequence;
  }

  public void setQtsCount(int qtsCount) {
    this.qtsCount = qtsCount;
  }

  public int getQtsCount() {
    return this.qtsCount;
  }

  public void setVtiValue(double vtiValue) {
    this.vtiValue = vtiValue;
  }

  public double getVtiValue() {
    return this.vtiValue;
  }

  public void setContingencyFlag(ExecutionMode contingencyFlag) {
    this.contingencyFlag = contingencyFlag;
  }

  public ExecutionMode getContingencyFlag() {
    return this.contingencyFlag;
  }

  public void setAccepted(boolean accepted) {
    this.accepted = accepted;
  }

  public boolean isAccepted() {
    return this.accepted;
  }

  public void setEnteredByFirm(boolean enteredByFirm) {
    this.enteredByFirm = enteredByFirm;
  }

  public boolean isEnteredByFirm() {
    return this.enteredByFirm;
  }

  public OrderSource getPlatform() {
    return this.platform;
  }

  public void setPlatform(OrderSource platform) {
    this.platform = platform;
  }

  public void setMinQuantity(int minQuantity) {
    this.minQuantity = minQuantity;
  }

  public int getMinQuantity() {
    return this.minQuantity;
  }

  public String getContraFirm() {
    return this.contraFirm;
  }

  public void setContraFirm(String contraFirm) {
    this.contraFirm = contraFirm;
  }

  public String getContraAccount() {
    return this.contraAccount;
  }

  public void setContraAccount(String contraAccount) {
    this.contraAccount = contraAccount;
  }

  public String getEfpContractNo() {
    return this.efpContractNo;
  }

  public void setEfpContractNo(String efpContractNo) {
    this.efpContractNo = efpContractNo;
  }

  public String getNltClientName() {
    return this.nltClientName;
  }

  public void setNltClientName(String nltClientName) {
    this.nltClientName = nltClientName;
  }

  public SpreadInfo getTradeInstructions() {
    return this.tradeInstructions;
  }

  public void setTradeInstructions(SpreadInfo tradeInstructions) {
    this.tradeInstructions = tradeInstructions;
  }

  public void setGiveUpAccount(String giveUpAccount) {
    this.giveUpAccount = giveUpAccount;
  }

  public String getGiveUpAccount() {
    return this.giveUpAccount;
  }

  public void setGiveUpFirmId(String giveUpFirmId) {
    this.giveUpFirmId = giveUpFirmId;
  }

  public String getGiveUpFirmId() {
    return this.giveUpFirmId;
  }

  public void setReducible(boolean reducible) {
    this.reducible = reducible;
  }

  public boolean isReducible() {
    return this.reducible;
  }

  /**
   * Defaults to Market.DEFAULT and is replaced only by copyFromLeg and copyFromOrder, since no
   * setter exists.
   */
  public Market getOrderSource() {
    return this.orderSource;
  }

  public void setModelPrice(double modelPrice) {
    this.modelPrice = modelPrice;
  }

  public double getModelPrice() {
    return this.modelPrice;
  }

  public void setSpecialInstructions(String specialInstructions) {
    this.specialInstructions = specialInstructions;
  }

  public String getSpecialInstructions() {
    return this.specialInstructions;
  }

  /**
   * Only copyFromOrder writes this field, copying it from another order.
   */
  public String getComment() {
    return this.comment;
  }

  /**
   * This getter and the ones through getSideIndex read ticket extras filled by copyFromLeg and
   * carried by copyFromOrder. The class has no setters for them.
   */
  public String getTrigger() {
    return this.trigger;
  }

  public String getTriggerCondition() {
    return this.triggerCondition;
  }

  public int getDisplayQuantity() {
    return this.displayQuantity;
  }

  public String getPegType() {
    return this.pegType;
  }

  public double getPegOffset() {
    return this.pegOffset;
  }

  public double getDiscretionAmount() {
    return this.discretionAmount;
  }

  public String getDiscretionMode() {
    return this.discretionMode;
  }

  public double getParticipationRate() {
    return this.participationRate;
  }

  public double getVolumeLimit() {
    return this.volumeLimit;
  }

  public boolean getSfaFlag() {
    return this.sfaFlag;
  }

  public String getSettlement() {
    return this.settlement;
  }

  public String getClearing() {
    return this.clearing;
  }

  public String getExecutionInstruction() {
    return this.executionInstruction;
  }

  public String getCustomerType() {
    return this.customerType;
  }

  public int getSideIndex() {
    return this.sideIndex;
  }

  /**
   * With two ratios stored, getLegRatio(2) and getLegRatio(-1) both give NaN.
   */
  public double getLegRatio(int sequence) {
    if (this.legRatios == null || sequence < 0 || sequence >= this.legRatios.length) {
      return Double.NaN;
    }
    return this.legRatios[sequence];
  }

  /**
   * Only copyFromOrder assigns staged.
   */
  public boolean isStaged() {
    return this.staged;
  }

  /**
   * The order tag is kept as the ENTERED_BY tag, the one a fill reads back as its order tag.
   */
  public void setOrderTag(String tag) {
    setTag(OrderLinkType.ENTERED_BY, tag);
  }

  // Nothing in this build sets it.
  private int ticketQuantity;

  // Nothing in this build sets it.
  private int[] legTicketQuantities;

  // Nothing in this build sets it.
  private boolean legCondition;

  // Nothing in this build sets it.
  private boolean virtualAdapterOrder;

  public int getTicketQuantity() {
    return this.ticketQuantity;
  }

  /**
   * A null array or an out-of-range index returns 0, so index 5 on a two-element array gives 0.
   */
  public int getLegTicketQuantity(int sequence) {
    if (this.legTicketQuantities == null || sequence < 0 || sequence >= this.legTicketQuantities.length) {
      return 0;
    }
    return this.legTicketQuantities[sequence];
  }

  public boolean isLegCondition() {
    return this.legCondition;
  }

  public boolean isVirtualAdapterOrder() {
    return this.virtualAdapterOrder;
  }
}
