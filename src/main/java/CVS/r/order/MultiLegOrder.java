/*
 * Mutable order ticket holding order-wide settings plus parallel per-leg arrays (side, quantity,
 * name, contract, side index, open/close, ratio) indexed by leg number. currentLeg selects the leg
 * that every un-indexed leg accessor reads and writes, so it must be set before those calls. Many
 * methods are alternate names for the same fields, such as the limit, offset, feature, give-up and
 * expiry accessors, so a change through one name shows through all its aliases. The copy
 * constructor gives a new ticket its own leg arrays and feature list, plus copies of the attached
 * contingencies.
 */
package CVS.r.order;

import CVS.FeatureGate;
import CVS.orderentry.OrderEntrySettings;

import java.util.ArrayList;

public class MultiLegOrder
{
    private String account;

    private String owner;

    private String comment;

    /**
     * Number of legs in use; the leg arrays are at least this long and can be longer after
     * setLegCount, and per-leg indexes are checked only against array length.
     */
    private int legCount;

    /**
     * Leg used by every un-indexed leg accessor. It is not range-checked when set, so an index at
     * or past the array length makes those accessors throw ArrayIndexOutOfBoundsException, except
     * getCurrentLegSecurity, which returns null.
     */
    private int currentLeg;

    /**
     * Buy or sell of each leg, also read and written under the Side names.
     */
    private CVS.order.Side[] legInstruments;

    private int[] legQuantities;

    private double[] legRatios;

    private String[] legNames;

    /**
     * Contract of each leg, reached under the Security, Contract, LegContract and Leg names.
     */
    private CVS.contract.Contract[] legSecurities;

    /**
     * Integer side index per leg, kept apart from legInstruments.
     */
    private int[] legSides;

    /**
     * Open/close flag per leg, reached under both the Price and the OpenClose names.
     */
    private CVS.order.OpenClose[] legPrices;

    /**
     * Null until setPricing; OrderGroup reads it to answer for a whole group.
     */
    private Security pricing;

    /**
     * NaN until set; also read and written as the limit price and read as the entry price.
     */
    private double price;

    /**
     * NaN until set; also read and written as the offset.
     */
    private double stopPrice;

    private double maxFloor;

    private long creationTime;

    private long lastUpdateTime;

    /**
     * Order-wide quantity, NaN until set, separate from the per-leg int quantities.
     */
    private double quantity;

    private CVS.order.TimeInForce timeInForce;

    /**
     * Defaults to the construction time; every expiry-named accessor uses this field.
     */
    private long expireTime;

    /**
     * Shared by the routing and the order-type accessors.
     */
    private CVS.order.OrderType routing;

    private String exchange;

    /**
     * Holds the execution mode, read and written by getExecutionMode and setExecutionMode.
     */
    private CVS.order.ExecutionMode orderType;

    private String securityId;

    /**
     * Order features, also exposed through the feature methods; addAccount skips one that is
     * already present.
     */
    private CVS.collections.ObjectList accounts;

    /**
     * Defaults to SERVER. This is the CVS.order type, kept apart from orderStatus.
     */
    private CVS.order.OrderOrigin orderOrigin;

    private long validUntil;

    private int priority;

    /**
     * Defaults to 1.
     */
    private int multiplier;

    private double notional;

    private CVS.order.SelectionMode executionStrategy;

    private CVS.collections.ObjectListView allocations;

    private CVS.order.SelectionMode targetStrategy;

    private CVS.collections.ObjectListView targetAllocations;

    private int fillCount;

    /**
     * Defaults to 0.0001.
     */
    private double tickSize;

    /**
     * Also read and written through the minimum-quantity names.
     */
    private int sequence = 0;

    private String reference = null;
    /**
     * Also read and written as the contra account.
     */
    private String memo = null;
    /**
     * Also written by setEfpContractNo.
     */
    private String routeCode = null;
    /**
     * Also read and written as the give-up firm id.
     */
    private String externalRef = null;
    /**
     * Also read and written as the give-up account.
     */
    private String stagingId = null;
    /**
     * Also written by setNltClientName, which skips the blank check that setNote applies.
     */
    private String note;

    /**
     * Neither list is carried over by the copy constructor, so a copy starts with no notes or
     * labels.
     */
    private ArrayList notes;
    private ArrayList labels;

    /**
     * Package-level OrderOrigin, set by setOrderStatus, setOrigin and the matching setOrderOrigin
     * overload; it starts at NONE.
     */
    private OrderOrigin orderStatus;

    private boolean routed = false;

    /**
     * Holds attached orders for this ticket, created in every constructor, so it is never null.
     */
    private AttachedContingencies attachedContingencies;

    /**
     * Starts at Market.DEFAULT and is never overwritten with null.
     */
    private Market routingPolicy;

    private AccountControl accountControl = null;

    private StrategyCombination strategyCombination = null;

    private String placement = null;

    private String specialInstructions = null;

    private String brokerId = null;

    private String contraTrader = null;

    private CVS.order.OrderSource category = null;

    private String trigger = null;

    private String triggerCondition = null;

    private int displayQuantity;

    private String pegType = null;

    /**
     * NaN marks the peg, discretion, participation and volume values as unset.
     */
    private double pegOffset = Double.NaN;

    private double discretionAmount = Double.NaN;

    private String discretionMode = null;

    private double participationRate = Double.NaN;

    private double volumeLimit = Double.NaN;

    private boolean sfaFlag = false;

    private String settlement = null;

    private String clearing = null;

    private String executionInstruction = null;

    private String customerType = null;

    public MultiLegOrder()
    {
        this(1);
    }

    /**
     * Zero legs is allowed and gives empty leg arrays. For example,
     * MultiLegOrder(0).getCurrentLegSecurity() compares length − 1 = −1 with currentLeg 0 and
     * returns null, while the other current-leg accessors throw. A negative count throws before
     * any field is set.
     */
    public MultiLegOrder(int legs_)
    {
        if (legs_ < 0)
            throw new RuntimeException("Invalid number of legs");

        legCount = legs_;
        legInstruments = new CVS.order.Side[legCount];
        legQuantities = new int[legCount];
        legNames = new String[legCount];
        legSecurities = new CVS.contract.Contract[legCount];
        legSides = new int[legCount];
        legPrices = new CVS.order.OpenClose[legCount];
        currentLeg = 0;
        price = Double.NaN;
        stopPrice = Double.NaN;
        quantity = Double.NaN;
        priority = 0;
        multiplier = 1;
        notional = Double.NaN;
        accounts = new CVS.collections.ObjectList(1);
        orderOrigin = CVS.order.OrderOrigin.SERVER;
        timeInForce = CVS.order.TimeInForce.DAY;
        routingPolicy = Market.DEFAULT;
        // The time in force stays DAY unless the order-entry settings exist and their default
        // lifetime is exactly "GTC".
        OrderEntrySettings aCredentials = OrderEntrySettings.getInstance();
        if (aCredentials != null)
        {
            String lifetime_ = (String)aCredentials.getValue("Default Order Lifetime");
            if (lifetime_.equals("GTC"))
                timeInForce = CVS.order.TimeInForce.GTC;
        }
        expireTime = System.currentTimeMillis();

        tickSize = 0.0001;

        labels = new ArrayList();
        notes = new ArrayList();
        orderStatus = OrderOrigin.NONE;
        attachedContingencies = new AttachedContingencies(this);

        // Ratios start as NaN to mark each leg's ratio as unset.
        legRatios = new double[legCount];
        for (int i = 0; i < legCount; i++)
        {
            legRatios[i] = Double.NaN;
        }
    }

    /**
     * Runs the normal constructor for legCount-sized arrays and defaults, then overwrites them.
     * Only the first legCount entries of each leg array are copied, so slots past legCount in the
     * source are dropped. Object fields such as contracts, pricing and allocation views refer to
     * the same objects as in the source.
     */
    public MultiLegOrder(final MultiLegOrder other_)
    {
        this(other_.legCount);

        for (int i = 0; i < other_.legCount; i++)
        {
            legInstruments[i] = other_.legInstruments[i];
            legQuantities[i] = other_.legQuantities[i];
            legNames[i] = other_.legNames[i];
            legSecurities[i] = other_.legSecurities[i];
            legSides[i] = other_.legSides[i];
            legPrices[i] = other_.legPrices[i];
            legRatios[i] = other_.legRatios[i];
        }
        account = other_.account;
        owner = other_.owner;
        comment = other_.comment;
        currentLeg = other_.currentLeg;
        pricing = other_.pricing;
        price = other_.price;
        stopPrice = other_.stopPrice;
        creationTime = other_.creationTime;
        lastUpdateTime = other_.lastUpdateTime;
        quantity = other_.quantity;
        timeInForce = other_.timeInForce;
        expireTime = other_.expireTime;
        routing = other_.routing;
        exchange = other_.exchange;
        orderType = other_.orderType;
        securityId = other_.securityId;
        orderStatus = other_.orderStatus;
        routingPolicy = other_.routingPolicy;
        // The entries go into this ticket's own list, so adding or removing features later on
        // either ticket leaves the other's list unchanged.
        accounts.addAll(other_.accounts.getView());
        orderOrigin = other_.orderOrigin;
        validUntil = other_.validUntil;
        priority = other_.priority;
        multiplier = other_.multiplier;
        notional = other_.notional;
        executionStrategy = other_.executionStrategy;
        allocations = other_.allocations;
        targetStrategy = other_.targetStrategy;
        targetAllocations = other_.targetAllocations;
        fillCount = other_.fillCount;
        tickSize = other_.tickSize;
        sequence = other_.sequence;
        reference = other_.reference;
        memo = other_.memo;
        routeCode = other_.routeCode;
        maxFloor = other_.maxFloor;
        note = other_.note;
        accountControl = other_.accountControl;
        strategyCombination = other_.strategyCombination;
        placement = other_.placement;
        routed = other_.routed;
        externalRef = other_.externalRef;
        stagingId = other_.stagingId;
        specialInstructions = other_.specialInstructions;
        brokerId = other_.brokerId;
        contraTrader = other_.contraTrader;
        category = other_.category;
        trigger = other_.trigger;
        triggerCondition = other_.triggerCondition;
        displayQuantity = other_.displayQuantity;
        pegType = other_.pegType;
        pegOffset = other_.pegOffset;
        discretionAmount = other_.discretionAmount;
        discretionMode = other_.discretionMode;
        participationRate = other_.participationRate;
        volumeLimit = other_.volumeLimit;
        sfaFlag = other_.sfaFlag;
        settlement = other_.settlement;
        clearing = other_.clearing;
        executionInstruction = other_.executionInstruction;
        customerType = other_.customerType;
        // A fresh holder is filled by copyFrom with copies from OrderFactory.copyOrder, so the two
        // tickets hold separate attached-order objects after the copy.
        attachedContingencies = new AttachedContingencies(this);
        attachedContingencies.copyFrom(other_.attachedContingencies);
    }

    /**
     * Reallocates only when the arrays are shorter than legs_, growing them to legs_ + 1 and
     * copying the first legCount entries. For example, going from 2 legs, setLegCount(3) gives
     * arrays of length 4 with legs 0–1 kept. The arrays never shrink, so after setLegCount(1) and
     * then back to 3, the old values of legs 1–2 reappear. New ratio slots hold 0.0, not NaN.
     */
    public void setLegCount(int legs_)
    {
        // the per-leg arrays are grown with one spare slot
        if (legInstruments.length < legs_)
        {
            int size_ = legs_ + 1;

            CVS.order.Side[] tempInstruments_ = new CVS.order.Side[size_];

            System.arraycopy(legInstruments, 0, tempInstruments_, 0, legCount);

            legInstruments = tempInstruments_;

            int[] tempQuantities_ = new int[size_];

            System.arraycopy(legQuantities, 0, tempQuantities_, 0, legCount);

            legQuantities = tempQuantities_;

            String[] tempNames_ = new String[size_];

            System.arraycopy(legNames, 0, tempNames_, 0, legCount);

            legNames = tempNames_;

            CVS.contract.Contract[] tempSecurities_ = new CVS.contract.Contract[size_];

            System.arraycopy(legSecurities, 0, tempSecurities_, 0, legCount);

            legSecurities = tempSecurities_;

            int[] tempSides_ = new int[size_];

            System.arraycopy(legSides, 0, tempSides_, 0, legCount);

            legSides = tempSides_;

            CVS.order.OpenClose[] tempPrices_ = new CVS.order.OpenClose[size_];

            System.arraycopy(legPrices, 0, tempPrices_, 0, legCount);

            legPrices = tempPrices_;

            double[] tempRatios_ = new double[size_];

            System.arraycopy(legRatios, 0, tempRatios_, 0, legCount);

            legRatios = tempRatios_;
        }

        // Assigned only after the copies, because they use the old count as their length.
        legCount = legs_;
    }

    public int getLegCount()
    {
        return legCount;
    }

    public void setAccount(String account_)
    {
        account = account_;
    }

    public String getAccount()
    {
        return account;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setComment(String comment_)
    {
        // The comment is stored only while the care-order feature gate is on; otherwise the call
        // does nothing and the old comment stays.
        if (FeatureGate.isCareOrderEnabled())
        {
            comment = comment_;
        }
    }

    public String getComment()
    {
        return comment;
    }

    public void setCurrentLeg(int currentLeg_)
    {
        currentLeg = currentLeg_;
    }

    public int getCurrentLeg()
    {
        return currentLeg;
    }

    /**
     * Indexed leg accessors check leg_ only against the array length, so an index between legCount
     * and that length is accepted without error.
     */
    public void setLegInstrument(int leg_, CVS.order.Side instrument_)
    {
        legInstruments[leg_] = instrument_;
    }

    public CVS.order.Side getLegInstrument(int leg_)
    {
        return legInstruments[leg_];
    }

    public void setCurrentLegInstrument(CVS.order.Side instrument_)
    {
        legInstruments[currentLeg] = instrument_;
    }

    public CVS.order.Side getCurrentLegInstrument()
    {
        return legInstruments[currentLeg];
    }

    public void setLegQuantity(int leg_, int quantity_)
    {
        legQuantities[leg_] = quantity_;
    }

    public int getLegQuantity(int leg_)
    {
        return legQuantities[leg_];
    }

    public void setCurrentLegQuantity(int quantity_)
    {
        legQuantities[currentLeg] = quantity_;
    }

    public int getCurrentLegQuantity()
    {
        return legQuantities[currentLeg];
    }

    public void setSequence(int sequence_)
    {
        sequence = sequence_;
    }

    public int getSequence()
    {
        return sequence;
    }

    public void setLegName(int leg_, String name_)
    {
        legNames[leg_] = name_;
    }

    public String getLegName(int leg_)
    {
        return legNames[leg_];
    }

    public void setCurrentLegName(String name_)
    {
        legNames[currentLeg] = name_;

    }

    public String getCurrentLegName()
    {
        return legNames[currentLeg];
    }

    public void setLegSecurity(int leg_, CVS.contract.Contract security_)
    {
        legSecurities[leg_] = security_;

    }

    public CVS.contract.Contract getLegSecurity(int leg_)
    {
        return legSecurities[leg_];
    }

    public void setCurrentLegSecurity(CVS.contract.Contract security_)
    {
        legSecurities[currentLeg] = security_;

    }

    public CVS.contract.Contract getCurrentLegSecurity()
    {
        // The only current-leg accessor with a bound check: a currentLeg at or past the array
        // length gives null, while a negative one still throws.
        if ((legSecurities.length - 1) < currentLeg)
            return null;

        return legSecurities[currentLeg];
    }

    /**
     * Buy or sell of a leg: the same value as getLegInstrument.
     */
    public void setLegSide(int leg_, CVS.order.Side side_)
    {
        legInstruments[leg_] = side_;
    }

    public CVS.order.Side getLegSide(int leg_)
    {
        return legInstruments[leg_];
    }

    public void setCurrentLegSide(CVS.order.Side side_)
    {
        legInstruments[currentLeg] = side_;
    }

    public CVS.order.Side getCurrentLegSide()
    {
        return legInstruments[currentLeg];
    }

    /**
     * The current leg's side as an index: 0 and 1 swap the side of the order.
     */
    public void setSideIndex(int side_)
    {
        legSides[currentLeg] = side_;
    }

    public int getSideIndex()
    {
        return legSides[currentLeg];
    }

    /**
     * Reads the same int array as getSideIndex, but for any leg instead of the current one.
     */
    public int getLegSideIndex(int leg_)
    {
        return legSides[leg_];
    }

    public void setLegPrice(int leg_, CVS.order.OpenClose price_)
    {

        legPrices[leg_] = price_;
    }

    public CVS.order.OpenClose getLegPrice(int leg_)
    {
        return legPrices[leg_];
    }

    public void setCurrentLegPrice(CVS.order.OpenClose price_)
    {
        legPrices[currentLeg] = price_;
    }

    public CVS.order.OpenClose getCurrentLegPrice()
    {
        return legPrices[currentLeg];
    }

    public void setPricing(Security pricing_)
    {
        pricing = pricing_;
    }

    public Security getPricing()
    {
        return pricing;
    }

    public void setPrice(double price_)
    {
        price = price_;
    }

    public double getPrice()
    {
        return price;
    }

    public void setStopPrice(double stopPrice_)
    {
        stopPrice = stopPrice_;
    }

    public double getStopPrice()
    {
        return stopPrice;
    }

    public long getCreationTime()
    {
        return creationTime;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public void setQuantity(double quantity_)
    {
        quantity = quantity_;
    }

    public double getQuantity()
    {
        return quantity;
    }

    public void setTimeInForce(CVS.order.TimeInForce timeInForce_)
    {
        timeInForce = timeInForce_;
    }

    public CVS.order.TimeInForce getTimeInForce()
    {
        return timeInForce;
    }

    public void setExpireTime(long expireTime_)
    {
        expireTime = expireTime_;
    }

    public long getExpireTime()
    {
        return expireTime;
    }

    public void setRouting(CVS.order.OrderType routing_)
    {
        routing = routing_;
    }

    public CVS.order.OrderType getRouting()
    {
        return routing;
    }

    public void setExchange(String exchange_)
    {
        exchange = exchange_;
    }

    public String getExchange()
    {
        return exchange;
    }

    /**
     * Same value as getRouting.
     */
    public void setOrderType(CVS.order.OrderType orderType_)
    {
        routing = orderType_;
    }

    public CVS.order.OrderType getOrderType()
    {
        return routing;
    }

    public void setExecutionMode(CVS.order.ExecutionMode executionMode_)
    {
        orderType = executionMode_;
    }

    public CVS.order.ExecutionMode getExecutionMode()
    {
        return orderType;
    }

    public void setSecurityId(String securityId_)
    {
        securityId = securityId_;
    }

    public String getSecurityId()
    {
        return securityId;
    }

    public void setOrderStatus(OrderOrigin orderStatus_)
    {
        orderStatus = orderStatus_;
    }

    public OrderOrigin getOrderStatus()
    {
        return orderStatus;
    }

    public void setReference(String reference_)
    {
        reference = reference_;
    }

    public String getReference()
    {
        return reference;
    }

    public String getMemo()
    {
        return memo;
    }

    public void setMemo(final String memo_)
    {
        memo = memo_;
    }

    public String getRouteCode()
    {
        return routeCode;
    }

    public void setRouteCode(String routeCode_)
    {
        routeCode = routeCode_;
    }

    public void setMaxFloor(double maxFloor_)
    {
        maxFloor = maxFloor_;
    }

    public double getMaxFloor()
    {
        return maxFloor;
    }

    public void setExternalRef(final String externalRef_)
    {
        externalRef = externalRef_;
    }

    public String getExternalRef()
    {
        return externalRef;
    }

    public void setStagingId(String stagingId_)
    {
        stagingId = stagingId_;
    }

    public String getStagingId()
    {
        return stagingId;
    }

    /**
     * The indexOf check keeps a single entry however often the same feature is added; removal goes
     * through removeIdentity.
     */
    public void addAccount(final CVS.order.OrderFeature account_)
    {
        if (accounts.indexOf(account_) < 0)
        {
            accounts.add(account_);
        }
    }

    public void removeAccount(final CVS.order.OrderFeature account_)
    {
        accounts.removeIdentity(account_);
    }

    public void clearAccounts()
    {
        accounts.clear();
    }

    public boolean hasAccount(final CVS.order.OrderFeature account_)
    {
        return accounts.indexOf(account_) >= 0;
    }

    /**
     * Returns the list's view rather than the list itself, and every feature-named getter returns
     * the same view.
     */
    public CVS.collections.ObjectListView getAccountList()
    {
        return accounts.getView();
    }

    /**
     * The two setOrderOrigin overloads write different fields, chosen by the argument's static
     * type. The CVS.order.OrderOrigin version sets orderOrigin, and the package OrderOrigin
     * version sets orderStatus. A bare null literal matches both, so such a call does not compile.
     */
    public void setOrderOrigin(CVS.order.OrderOrigin orderOrigin_)
    {
        orderOrigin = orderOrigin_;
    }

    /**
     * The user/contingency origin is the OrderOrigin kept by setOrderStatus.
     */
    public void setOrderOrigin(OrderOrigin orderOrigin_)
    {
        setOrderStatus(orderOrigin_);
    }

    public CVS.order.OrderOrigin getOrderOrigin()
    {
        return orderOrigin;
    }

    public void setValidUntil(long validUntil_)
    {
        validUntil = validUntil_;
    }

    public long getValidUntil()
    {
        return validUntil;
    }

    public void setPriority(int priority_)
    {
        priority = priority_;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setMultiplier(int multiplier_)
    {
        multiplier = multiplier_;
    }

    public int getMultiplier()
    {
        return multiplier;
    }

    public void setNotional(double notional_)
    {
        notional = notional_;
    }

    public double getNotional()
    {
        return notional;
    }

    public void setExecutionStrategy(CVS.order.SelectionMode executionStrategy_)
    {
        executionStrategy = executionStrategy_;
    }

    public CVS.order.SelectionMode getExecutionStrategy()
    {
        return executionStrategy;
    }

    public void setAllocations(CVS.collections.ObjectListView allocations_)
    {
        allocations = allocations_;
    }

    public CVS.collections.ObjectListView getAllocations()
    {
        return allocations;
    }

    public void setTargetStrategy(CVS.order.SelectionMode targetStrategy_)
    {
        targetStrategy = targetStrategy_;
    }

    public CVS.order.SelectionMode getTargetStrategy()
    {
        return targetStrategy;
    }

    public void setTargetAllocations(CVS.collections.ObjectListView targetAllocations_)
    {
        targetAllocations = targetAllocations_;
    }

    public CVS.collections.ObjectListView getTargetAllocations()
    {
        return targetAllocations;
    }

    public void setFillCount(int fillCount_)
    {
        fillCount = fillCount_;
    }

    public int getFillCount()
    {
        return fillCount;
    }

    public void setTickSize(final double tickSize_)
    {
        tickSize = tickSize_;
    }

    public double getTickSize()
    {
        return tickSize;
    }

    public boolean hasNotes()
    {
        return !notes.isEmpty();
    }

    public boolean hasLabels()
    {
        return !labels.isEmpty();
    }

    /**
     * Returns the live list, so labels added later show through a result obtained earlier;
     * getNotes behaves the same way.
     */
    public Iterable getLabels()
    {
        return labels;
    }

    public Iterable getNotes()
    {
        return notes;
    }

    public void addLabel(final String label_)
    {
        // Duplicates and null are kept as given.
        labels.add(label_);
    }

    public void addNote(final String note_)
    {
        notes.add(note_);
    }

    /**
     * The text comes from OrderTextFormatter's compact ticket description.
     */
    public String toString()
    {
        return CVS.order.text.OrderTextFormatter.describeTicketCompact(this);
    }

    /**
     * Returns the holder itself, so adds and removes through it change this ticket.
     */
    public AttachedContingencies getAttachedContingencies()
    {
        return attachedContingencies;
    }

    public Market getRoutingPolicy()
    {
        return routingPolicy;
    }

    public void setRoutingPolicy(Market policy_)
    {
        // A null policy is ignored and the previous one kept.
        if (policy_ != null)
            routingPolicy = policy_;
    }

    public void setNote(String note_)
    {
        // Blank or whitespace-only text is stored as null. For example, "   " becomes null, while
        // " a " is kept untrimmed.
        if (note_ != null && note_.trim().length() == 0)
        {
            note_ = null;
        }
        note = note_;
    }

    public String getNote()
    {
        return note;
    }

    public void setAccountControl(final AccountControl accountControl_)
    {
        accountControl = accountControl_;
    }

    public AccountControl getAccountControl()
    {
        return accountControl;
    }

    public void setStrategyCombination(final StrategyCombination strategyCombination_)
    {
        strategyCombination = strategyCombination_;
    }

    public StrategyCombination getStrategyCombination()
    {
        return strategyCombination;
    }

    /**
     * Legs never given a ratio read NaN, except slots added by setLegCount, which read 0.0.
     */
    public void setLegRatio(int leg_, double ratio_)
    {
        legRatios[leg_] = ratio_;
    }

    public double getLegRatio(int leg_)
    {
        return legRatios[leg_];
    }

    public void setPlacement(String placement_)
    {
        placement = placement_;
    }

    public String getPlacement()
    {
        return placement;
    }

    public void setRouted(boolean routed_)
    {
        routed = routed_;
    }

    public boolean isRouted()
    {
        return routed;
    }

    //
    // The same values under the names the order-entry windows use.
    //

    public CVS.contract.Contract getContract()
    {
        // The three un-indexed contract getters go through getCurrentLegSecurity, so they give
        // null instead of throwing for an out-of-range current leg.
        return getCurrentLegSecurity();
    }

    public void setContract(CVS.contract.Contract contract_)
    {
        setCurrentLegSecurity(contract_);
    }

    public CVS.contract.Contract getUnderlying()
    {
        return getCurrentLegSecurity();
    }

    public CVS.contract.Contract getUnderlyingContract()
    {
        return getCurrentLegSecurity();
    }

    /**
     * The indexed contract names read and write legSecurities directly, without that bound check.
     */
    public CVS.contract.Contract getContract(int leg_)
    {
        return legSecurities[leg_];
    }

    public void setContract(int leg_, CVS.contract.Contract contract_)
    {
        legSecurities[leg_] = contract_;
    }

    public CVS.contract.Contract getLegContract(int leg_)
    {
        return legSecurities[leg_];
    }

    public void setLegContract(int leg_, CVS.contract.Contract contract_)
    {
        legSecurities[leg_] = contract_;
    }

    public CVS.contract.Contract getLeg(int leg_)
    {
        return legSecurities[leg_];
    }

    public void setLeg(int leg_, CVS.contract.Contract contract_)
    {
        legSecurities[leg_] = contract_;
    }

    /**
     * These side names use legInstruments, the same storage as getCurrentLegSide and getLegSide.
     */
    public CVS.order.Side getSide()
    {
        return legInstruments[currentLeg];
    }

    public void setSide(CVS.order.Side side_)
    {
        legInstruments[currentLeg] = side_;
    }

    public CVS.order.Side getSide(int leg_)
    {
        return legInstruments[leg_];
    }

    /**
     * The open/close names use legPrices, the same storage as the LegPrice accessors.
     */
    public CVS.order.OpenClose getLegOpenClose(int leg_)
    {
        return legPrices[leg_];
    }

    public void setLegOpenClose(int leg_, CVS.order.OpenClose openClose_)
    {
        legPrices[leg_] = openClose_;
    }

    public void setOpenClose(int leg_, CVS.order.OpenClose openClose_)
    {
        legPrices[leg_] = openClose_;
    }

    public void setOpenClose(CVS.order.OpenClose openClose_)
    {
        legPrices[currentLeg] = openClose_;
    }

    /**
     * The overloads split by argument type. setQuantity(5) writes the current leg's int quantity
     * and getQuantity(0) reads leg 0's, while setQuantity(5.0) and getQuantity() use the
     * order-wide double.
     */
    public int getQuantity(int leg_)
    {
        return legQuantities[leg_];
    }

    /**
     * The current leg's quantity, as setCurrentLegQuantity (a whole number of contracts; the
     * double setQuantity keeps its own value).
     */
    public void setQuantity(int quantity_)
    {
        legQuantities[currentLeg] = quantity_;
    }

    public void setQuantity(int leg_, int quantity_)
    {
        legQuantities[leg_] = quantity_;
    }

    /**
     * Every leg-index name here returns currentLeg.
     */
    public int getPriceLegIndex()
    {
        return currentLeg;
    }

    public int getCurrentLegIndex()
    {
        return currentLeg;
    }

    public int getPrimaryLegIndex()
    {
        return currentLeg;
    }

    public int getActiveLeg()
    {
        return currentLeg;
    }

    public int getDefaultIndex()
    {
        return currentLeg;
    }

    /**
     * The limit and entry names share price; the offset names below share stopPrice.
     */
    public double getLimitPrice()
    {
        return price;
    }

    public void setLimitPrice(double price_)
    {
        price = price_;
    }

    public double getEntryPrice()
    {
        return price;
    }

    public double getOffset()
    {
        return stopPrice;
    }

    public double getOffsetPrice()
    {
        return stopPrice;
    }

    public void setOffset(double offset_)
    {
        stopPrice = offset_;
    }

    /**
     * The feature names work on the account list. setFeature and setOrderFeature add as addFeature
     * does, keeping any features already present.
     */
    public boolean hasFeature(final CVS.order.OrderFeature feature_)
    {
        return hasAccount(feature_);
    }

    public void addFeature(final CVS.order.OrderFeature feature_)
    {
        addAccount(feature_);
    }

    public void setFeature(final CVS.order.OrderFeature feature_)
    {
        addAccount(feature_);
    }

    public void removeFeature(final CVS.order.OrderFeature feature_)
    {
        removeAccount(feature_);
    }

    public CVS.collections.ObjectListView getFeatures()
    {
        return getAccountList();
    }

    /**
     * The origin names read and write orderStatus, as getOrderStatus does.
     */
    public OrderOrigin getOrigin()
    {
        return orderStatus;
    }

    public void setOrigin(OrderOrigin origin_)
    {
        orderStatus = origin_;
    }

    /**
     * Every minimum-quantity name reads or writes sequence, so setMinQty(10) makes getSequence()
     * return 10.
     */
    public int getMinQuantity()
    {
        return sequence;
    }

    public void setMinQuantity(int quantity_)
    {
        sequence = quantity_;
    }

    public int getMinimumQuantity()
    {
        return sequence;
    }

    public void setMinimumQuantity(int quantity_)
    {
        sequence = quantity_;
    }

    public String getContraAccount()
    {
        // The contra account is stored in memo, so getMemo returns it too.
        return memo;
    }

    public void setContraAccount(String account_)
    {
        memo = account_;
    }

    public String getGiveUpAccount()
    {
        // The give-up account is stored in stagingId, shared with getStagingId.
        return stagingId;
    }

    public void setGiveUpAccount(String account_)
    {
        stagingId = account_;
    }

    public String getGiveUpFirmId()
    {
        // The give-up firm id is stored in externalRef, shared with getExternalRef.
        return externalRef;
    }

    public void setGiveUpFirmId(String firmId_)
    {
        externalRef = firmId_;
    }

    public void setEfpContractNo(String contractNo_)
    {
        // The value is stored in routeCode, so getRouteCode returns it.
        routeCode = contractNo_;
    }

    public void setNltClientName(String name_)
    {
        // Writes note directly, so a blank name is kept rather than turned into null.
        note = name_;
    }

    public CVS.collections.ObjectListView getIcebergQuantities()
    {
        // The two iceberg names return the views stored by setAllocations and
        // setTargetAllocations.
        return allocations;
    }

    public CVS.collections.ObjectListView getIcebergSequence()
    {
        return targetAllocations;
    }

    public long getExpireDate()
    {
        // Every expiry-named getter returns expireTime, which setExpiration and setExpireTime both
        // write.
        return expireTime;
    }

    public long getExpiryDate()
    {
        return expireTime;
    }

    public long getExpirationDate()
    {
        return expireTime;
    }

    public long getExpiryTime()
    {
        return expireTime;
    }

    public void setExpiration(long expireTime_)
    {
        expireTime = expireTime_;
    }

    public void setMinQty(int quantity_)
    {
        sequence = quantity_;
    }

    public void setOrderFeature(final CVS.order.OrderFeature feature_)
    {
        addAccount(feature_);
    }

    /**
     * The pricing security, which describes the order's account.
     */
    public MessageView getDescriptor()
    {
        // Returns the pricing field through its MessageView type; it is null until setPricing is
        // called.
        return pricing;
    }

    public String getAccountId()
    {
        // The account-id names share the account field with getAccount and setAccount.
        return account;
    }

    public void setAccountId(String account_)
    {
        account = account_;
    }

    public void setSpecialInstructions(String instructions_)
    {
        specialInstructions = instructions_;
    }

    public String getSpecialInstructions()
    {
        return specialInstructions;
    }

    public void setBrokerId(String brokerId_)
    {
        brokerId = brokerId_;
    }

    public String getBrokerId()
    {
        return brokerId;
    }

    public void setContraTrader(String contraTrader_)
    {
        contraTrader = contraTrader_;
    }

    public String getContraTrader()
    {
        return contraTrader;
    }

    /**
     * Where the order comes from (desktop, excel, algo...): the platform of the order it was
     * built from.
     */
    public void setCategory(CVS.order.OrderSource category_)
    {
        category = category_;
    }

    public CVS.order.OrderSource getCategory()
    {
        return category;
    }

    public void setTrigger(String trigger_)
    {
        trigger = trigger_;
    }

    public String getTrigger()
    {
        return trigger;
    }

    public void setTriggerCondition(String triggerCondition_)
    {
        triggerCondition = triggerCondition_;
    }

    public String getTriggerCondition()
    {
        return triggerCondition;
    }

    public void setDisplayQuantity(int displayQuantity_)
    {
        // Starts at 0 and is carried over by the copy constructor.
        displayQuantity = displayQuantity_;
    }

    public int getDisplayQuantity()
    {
        return displayQuantity;
    }

    public void setPegType(String pegType_)
    {
        pegType = pegType_;
    }

    public String getPegType()
    {
        return pegType;
    }

    public void setPegOffset(double pegOffset_)
    {
        pegOffset = pegOffset_;
    }

    public double getPegOffset()
    {
        return pegOffset;
    }

    public void setDiscretionAmount(double discretionAmount_)
    {
        discretionAmount = discretionAmount_;
    }

    public double getDiscretionAmount()
    {
        return discretionAmount;
    }

    public void setDiscretionMode(String discretionMode_)
    {
        discretionMode = discretionMode_;
    }

    public String getDiscretionMode()
    {
        return discretionMode;
    }

    public void setParticipationRate(double participationRate_)
    {
        participationRate = participationRate_;
    }

    public double getParticipationRate()
    {
        return participationRate;
    }

    public void setVolumeLimit(double volumeLimit_)
    {
        volumeLimit = volumeLimit_;
    }

    public double getVolumeLimit()
    {
        return volumeLimit;
    }

    public void setSfaFlag(boolean sfaFlag_)
    {
        // False unless set.
        sfaFlag = sfaFlag_;
    }

    public boolean getSfaFlag()
    {
        return sfaFlag;
    }

    public void setSettlement(String settlement_)
    {
        settlement = settlement_;
    }

    public String getSettlement()
    {
        return settlement;
    }

    public void setClearing(String clearing_)
    {
        clearing = clearing_;
    }

    public String getClearing()
    {
        return clearing;
    }

    public void setExecutionInstruction(String executionInstruction_)
    {
        executionInstruction = executionInstruction_;
    }

    public String getExecutionInstruction()
    {
        return executionInstruction;
    }

    public void setCustomerType(String customerType_)
    {
        customerType = customerType_;
    }

    public String getCustomerType()
    {
        return customerType;
    }
}
