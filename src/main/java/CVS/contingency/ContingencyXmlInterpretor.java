/*
 * Converts order contingencies to and from XmlNode trees, so that both their configuration and
 * their live progress (order ids, fills, positions, levels) can be saved and restored. getXml
 * builds one element named after the order type's lookup name. setXml reads a node of that shape
 * back into a contingency the caller has already built. In both methods, shared fields come first,
 * followed by a chain of independent instanceof blocks, each adding or reading its own type's
 * attributes and child elements. Compound and spread-legger contingencies recurse into the same
 * methods for their components and legs. Creation info and previous-order ids go through private
 * helper pairs. Both public methods catch every Throwable, report it to ErrorReporter and stop at
 * the failing step.
 */
package CVS.contingency;

import CVS.collections.IntList;
import CVS.collections.IntListView;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.Security;
import CVS.order.FeedSource;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.orderentry.SecurityCache;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.DelayMode;
import CVS.order.algo.RandomIcebergOrder;
import CVS.order.algo.TimeWeightedOrder;
import CVS.order.algo.VariableIcebergOrder;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.orderentry2.Timestamp2;
import CVS.util.BitFlags;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Holds only static methods and no fields, so calls for different contingencies share no state
 * through this class. The one contract between setXml and getXml is the attribute and element
 * names each side uses. Renaming or moving a value on one side without the other breaks restoring
 * XML written by the other side.
 */
public class ContingencyXmlInterpretor {

    /** Restores the state of the given contingency from its XML node. */
    public static void setXml(OrderContingency contingency, XmlNode root) {
        // Both guards return silently, so a null node or contingency changes nothing and reports
        // nothing. Every later step runs inside one try block. The first attribute that fails to
        // parse, for example Integer.parseInt on an absent required attribute, jumps to the catch
        // at the end. Steps already applied stay applied and all later steps, including the
        // remaining type blocks, are skipped.
        if (root == null) return;
        if (contingency == null) return;
        try {
            // The three preview flags are set every time, present or not, because
            // Boolean.parseBoolean returns false for null. getXml writes each flag only when it is
            // true, so an absent attribute restores false and the round trip keeps the value.
            contingency.setAttribute(OrderParameter.PREVIEW_WHEN_PLACING_ORDER_FLAG, Boolean.valueOf(Boolean.parseBoolean(root.getAttribute("previewWhenPlacing"))));
            contingency.setAttribute(OrderParameter.PREVIEW_WHEN_CXLR_ORDER_FLAG, Boolean.valueOf(Boolean.parseBoolean(root.getAttribute("previewWhenCxlr"))));
            contingency.setAttribute(OrderParameter.PREVIEW_WHEN_CXL_ORDER_FLAG, Boolean.valueOf(Boolean.parseBoolean(root.getAttribute("previewWhenCxl"))));

            // Group id, status and contract are applied only when their attribute exists, so a
            // node without them keeps whatever the contingency already holds. Status is decoded
            // with OrderState2.fromLabel and set with a fixed reason text for the change.
            if(root.getAttribute("contingency_group_id") != null) {
                contingency.setContingencyGroup(root.getAttribute("contingency_group_id"));
            }
            if(root.getAttribute("status") != null) {
                contingency.setStatus(OrderState2.fromLabel(root.getAttribute("status")), "load from XML");
            }
            if(root.getAttribute("contract") != null) {
                // The contract string is looked up in the shared SecurityCache, then passed
                // through ContractFactory.resolveWithFlags with a flag mask from BitFlags. The
                // resolved object, not the cached one, is stored both as the contingency's
                // contract and under the CONTRACT attribute, so readers of either see the same
                // instance.
                final Contract source = SecurityCache.getInstance().getSecurity(root.getAttribute("contract"));
                final Contract resolved = ContractFactory.getInstance().resolveWithFlags(source, BitFlags.clearFlags(31L, 2L));
                contingency.setContract(resolved);
                contingency.setAttribute(OrderParameter.CONTRACT, resolved);
            }
            // Creation info is read only inside the id check. A node with a creationInfo child but
            // no id attribute leaves creation info unset. A fresh OrderInfo is filled by
            // readCreationInfo and only then handed to the contingency. If readCreationInfo
            // throws, setCreationInfo is never called and the whole load stops.
            if(root.getAttribute("id") != null) {
                contingency.setContingencyId(root.getAttribute("id"));
                if(root.getChild("creationInfo") != null) {
                    final OrderInfo info = new OrderInfo();
                    readCreationInfo(info, root.getChild("creationInfo"));
                    contingency.setCreationInfo(info);
                }
            }

            XmlNode child = null;

            // The account element carries the three parts getXml writes: id from the description,
            // firmId from the title, and providerId from the provider. They are rebuilt into a new
            // Security, with the provider parsed first. The trader is attached for that same
            // Security object, and only when a traderId attribute exists.
            child = root.getChild("account");
            if(child != null) {
                final String accountNumber = child.getAttribute("id");
                final String firmId = child.getAttribute("firmId");
                final String providerId = child.getAttribute("providerId");
                final FeedSource provider = OeDefaults.plainRenderer.parseOrderCancel(providerId);
                final Security account = new Security(provider, firmId, accountNumber);
                contingency.setAccount(account);
                final String trader = child.getAttribute("traderId");
                if(trader != null) {
                    contingency.setEnteredBy(account, new LabeledQuote(trader, null));
                }
            }

            // The type blocks below are separate if statements, not an else chain. When a
            // contingency matches more than one checked type, every matching block runs in the
            // order written, and a later block that sets the same attribute or id overwrites the
            // earlier value.
            if(contingency instanceof SimpleContingency) {
                SimpleContingency simple = (SimpleContingency)contingency;
                // Here buySell is read without a presence check, so whatever parseOrderList
                // returns for a missing attribute is stored. The previous child is optional. When
                // present, loadPreviousOrders replaces the contingency's id list, but only if that
                // node has at least one child.
                simple.setAttribute(OrderParameter.BUY_SELL, OeDefaults.plainRenderer.parseOrderList(root.getAttribute("buySell")));
                child = root.getChild("previous");
                if(child != null) {
                    loadPreviousOrders(child, simple);
                }
            }

            if(contingency instanceof ContingencyOrder) {
                ContingencyOrder order = (ContingencyOrder)contingency;
                // source holds the code of the order's scope and is decoded with
                // OrderScope.fromCode. getXml writes it from getState().getCode(), so both sides
                // depend on the same code table. sourceOrderId is taken as a plain string.
                if(root.getAttribute("source") != null) {
                    order.setState(OrderScope.fromCode(root.getAttribute("source")));
                }
                if(root.getAttribute("sourceOrderId") != null) {
                    order.setOrderId(root.getAttribute("sourceOrderId"));
                }
                // A single sourcePosition element rebuilds one TrackedPosition from side, quantity
                // and price, with key restored as the tag. Once the element exists, quantity and
                // price are required. A missing quantity makes Integer.parseInt throw
                // NumberFormatException and a missing price makes Double.parseDouble throw; either
                // ends the whole load.
                child = root.getChild("sourcePosition");
                if(child != null) {
                    final Side p1_buySell = OeDefaults.plainRenderer.parseOrderList(child.getAttribute("buySell"));
                    final int p1_quantity = Integer.parseInt(child.getAttribute("quantity"));
                    final double p1_price = Double.parseDouble(child.getAttribute("price"));
                    final TrackedPosition pos = new TrackedPosition(p1_buySell, p1_quantity, p1_price);
                    pos.setTag(child.getAttribute("key"));
                    order.setEntryPosition(pos);
                }
                // sourcePositions holds any number of position elements. Every child is read
                // whatever its element name, each becomes a TrackedPosition added as a fill, and
                // the filled AggregatePosition replaces the order's position set only after the
                // loop finishes. A failing child therefore leaves the old set in place.
                child = root.getChild("sourcePositions");
                if(child != null) {
                    final AggregatePosition set = new AggregatePosition();
                    Vector children = child.getChildren();
                    for(int i=0; i<children.size(); i++) {
                        XmlNode position = (XmlNode)children.elementAt(i);
                        final Side p1_buySell = OeDefaults.plainRenderer.parseOrderList(position.getAttribute("buySell"));
                        final int p1_quantity = Integer.parseInt(position.getAttribute("quantity"));
                        final double p1_price = Double.parseDouble(position.getAttribute("price"));
                        final TrackedPosition pos = new TrackedPosition(p1_buySell, p1_quantity, p1_price);
                        pos.setTag(position.getAttribute("key"));
                        set.addFill(pos);
                    }
                    order.setPositionSet(set);
                }
                // The source element carries the reference price level plus three optional
                // counters, each defaulting to 0 when absent. Example: quantity=5,
                // attachedQuantity=3, filledQuantity=2 and totalQuantity=8 give
                // restoreQuantities(8, 2, 3). The argument order is total, filled, attached, which
                // differs from the order the values are read.
                child = root.getChild("source");
                if(child != null) {

                    final Side p1_buySell = OeDefaults.plainRenderer.parseOrderList(child.getAttribute("buySell"));
                    final int p1_quantity = Integer.parseInt(child.getAttribute("quantity"));
                    final double p1_price = Double.parseDouble(child.getAttribute("price"));
                    order.setReferencePrice(new PriceLevel(p1_buySell, p1_quantity, p1_price));
                    int restoredQuantity = 0;
                    final String restoredQuantityString = child.getAttribute("attachedQuantity");
                    if(restoredQuantityString != null) {
                        restoredQuantity = Integer.parseInt(restoredQuantityString);
                    }
                    int filledQuantity = 0;
                    final String filledQuantityString = child.getAttribute("filledQuantity");
                    if(filledQuantityString != null) {
                        filledQuantity = Integer.parseInt(filledQuantityString);
                    }
                    int totalQuantity = 0;
                    final String totalQuantityString = child.getAttribute("totalQuantity");
                    if(totalQuantityString != null) {
                        totalQuantity = Integer.parseInt(totalQuantityString);
                    }
                    order.restoreQuantities(totalQuantity, filledQuantity, restoredQuantity);
                }
                // The remaining top-level attributes are each optional. This totalQuantity goes to
                // setEntryQuantity and is separate from the totalQuantity inside the source
                // element. getXml writes this one only when the entry quantity is above zero, so
                // an absent value means the entry quantity is left untouched.
                if(root.getAttribute("sourceContingencyId") != null) {
                    order.setContingencyId2(root.getAttribute("sourceContingencyId"));
                }
                if(root.getAttribute("synthNP") != null) {
                    order.setOverridden(Boolean.parseBoolean(root.getAttribute("synthNP")));
                }
                if(root.getAttribute("quantity") != null) {
                    final int children = Integer.parseInt(root.getAttribute("quantity"));
                    contingency.setAttribute(OrderParameter.QUANTITY, Integer.valueOf(children));
                }
                if(root.getAttribute("totalQuantity") != null) {
                    order.setEntryQuantity(Integer.parseInt(root.getAttribute("totalQuantity")));
                }
                // buySell is read again for this type, this time only when present. For an object
                // that also passed the SimpleContingency block, the same string is parsed a second
                // time and stored under the same BUY_SELL parameter.
                if(root.getAttribute("buySell") != null) {
                    contingency.setAttribute(OrderParameter.BUY_SELL, OeDefaults.plainRenderer.parseOrderList(root.getAttribute("buySell")));
                }
                // Each exit element picks its ExitOrders through the required index attribute, so
                // the element order in the file does not matter. filledQuantity feeds setSequence
                // and quantityAdj feeds setRetryCount, the same pairing getXml uses when writing.
                // A missing index throws NumberFormatException and stops the load.
                child = root.getChild("exits");
                if(child != null) {
                    for(XmlNode child0 : (Vector<XmlNode>)child.getChildren()) {
                        final ExitOrders exits = order.getExit(Integer.parseInt(child0.getAttribute("index")));
                        if(child0.getAttribute("exitOrderId") != null) {
                            exits.setCurrentExitId(child0.getAttribute("exitOrderId"));
                        }
                        if(child0.getAttribute("filledQuantity") != null) {
                            exits.setSequence(Integer.parseInt(child0.getAttribute("filledQuantity")));
                        }
                        if(child0.getAttribute("quantityAdj") != null) {
                            exits.setRetryCount(Integer.parseInt(child0.getAttribute("quantityAdj")));
                        }
                        // Exit ids come from an orders child when one exists. Without one, the
                        // exit element's own children are taken as the id entries. In both layouts
                        // an empty list is skipped, so restoreExitIds is only called with at least
                        // one slot, sized to the number of children.
                        XmlNode child1 = child0.getChild("orders");
                        if(child1 != null) {
                            if(child1.getChildCount() > 0) {
                                String[] exitIds = new String[child1.getChildCount()];
                                final Vector children = child1.getChildren();
                                for(int i=0; i<children.size(); i++) {
                                    exitIds[i] = ((XmlNode)children.elementAt(i)).getAttribute("exitOrderId");
                                }
                                exits.restoreExitIds(exitIds);
                            }
                        } else {
                            if(child0.getChildCount() > 0) {
                                String[] exitIds = new String[child0.getChildCount()];
                                final Vector children = child0.getChildren();
                                for(int i=0; i<children.size(); i++) {
                                    exitIds[i] = ((XmlNode)children.elementAt(i)).getAttribute("exitOrderId");
                                }
                                exits.restoreExitIds(exitIds);
                            }
                        }
                        // The previous child holds earlier exit order ids. They are copied into an
                        // ObjectList sized to the child count, its view is handed to setOrders,
                        // and only then is the list released. An empty or missing previous child
                        // leaves the exit's earlier list as it was.
                        child1 = child0.getChild("previous");
                        if(child1 != null && child1.getChildCount() > 0) {
                            final ObjectList exitIds = new ObjectList(child1.getChildCount());
                            final Vector children = child1.getChildren();
                            for(int i=0; i<children.size(); i++) {
                                exitIds.add(((XmlNode)children.elementAt(i)).getAttribute("exitOrderId"));
                            }
                            exits.setOrders(exitIds.getView());
                            exitIds.release();
                        }
                    }
                }
                // child still refers to the exits element fetched above, so this runs only when
                // the node has no exits element at all. In that layout exit 0 takes its current id
                // and sequence from attributes on the root element itself, and no other exit is
                // touched.
                if(child == null) {
                    final ExitOrders exit0 = order.getExit(0);
                    if(root.getAttribute("exitOrderId") != null) {
                        exit0.setCurrentExitId(root.getAttribute("exitOrderId"));
                    }
                    if(root.getAttribute("filledQuantity") != null) {
                        exit0.setSequence(Integer.parseInt(root.getAttribute("filledQuantity")));
                    }
                }
            }

            if(contingency instanceof TimedExitOrder) {
                final TimedExitOrder exit = (TimedExitOrder)contingency;
                // Timed exits store activationTime as a long in DATE_AND_TIME. The timed entry
                // block below reads the same parameter from an attribute named activationTS, so
                // the two attribute names are not interchangeable between the two types.
                if(root.getAttribute("orderType") != null) {
                    final OrderType type = OeDefaults.plainRenderer.parseOrderCancelReplace(root.getAttribute("orderType"));
                    exit.setAttribute(OrderParameter.ORDER_TYPE, type);
                }
                if(root.getAttribute("activationTime") != null) {
                    final long ts = Long.parseLong(root.getAttribute("activationTime"));
                    exit.setAttribute(OrderParameter.DATE_AND_TIME, Long.valueOf(ts));
                }
                // The offset before loading is captured so that a change can be detected once both
                // offset sources are applied. The cast and unboxing require OFFSET to already hold
                // an Integer. A null here throws and the catch ends the load before any later
                // field of this type.
                final int oldOffset = (Integer)exit.getAttribute(OrderParameter.OFFSET);
                if(root.getAttribute("offset") != null) {
                    final int offset = Integer.parseInt(root.getAttribute("offset"));
                    exit.setAttribute(OrderParameter.OFFSET, Integer.valueOf(offset));
                }
                // A nrOfTicks child overrides the offset attribute because it is applied second.
                // Its value is parsed as a double and truncated toward zero by the int cast: 2.9
                // becomes 2 and -2.9 becomes -2.
                if(root.getChild("nrOfTicks") != null) {
                    final double offset = Double.parseDouble(root.getChild("nrOfTicks").getAttribute("value"));
                    exit.setAttribute(OrderParameter.OFFSET, Integer.valueOf((int)offset));
                }
                // Listeners are notified only when the offset really changed and the exit already
                // has an order book. Loading an unchanged offset, or loading before an order book
                // is attached, sends no notification. Example: old offset 3, nrOfTicks value 3.4
                // gives 3, so nothing is sent.
                if(oldOffset != ((Integer)exit.getAttribute(OrderParameter.OFFSET)).intValue()) {
                    if(exit.getOrderBook() != null) {
                        exit.notifyOrderChange();
                    }
                }
                if(root.getAttribute("specialInstructions") != null) {
                    final String text = root.getAttribute("specialInstructions");
                    exit.setAttribute(OrderParameter.SPECIAL_INSTRUCTIONS, text);
                }
            }

            // Every field of a timed entry is optional, and an absent one keeps the current value.
            // oID goes to setOrderId rather than to an attribute. activationTS sets the same
            // DATE_AND_TIME parameter that the timed exit fills from activationTime.
            if(contingency instanceof TimedEntryOrder) {
                final TimedEntryOrder order = (TimedEntryOrder)contingency;
                if(root.getAttribute("orderType") != null) {
                    final OrderType type = OeDefaults.plainRenderer.parseOrderCancelReplace(root.getAttribute("orderType"));
                    order.setAttribute(OrderParameter.ORDER_TYPE, type);
                }
                if(root.getAttribute("activationTS") != null) {
                    final long activationTS = Long.parseLong(root.getAttribute("activationTS"));
                    order.setAttribute(OrderParameter.DATE_AND_TIME, Long.valueOf(activationTS));
                }
                if(root.getAttribute("quantity") != null) {
                    final int quantity = Integer.parseInt(root.getAttribute("quantity"));
                    order.setAttribute(OrderParameter.QUANTITY, Integer.valueOf(quantity));
                }
                if(root.getAttribute("price") != null) {
                    final double price = Double.parseDouble(root.getAttribute("price"));
                    order.setAttribute(OrderParameter.PRICE, Double.valueOf(price));
                }
                if(root.getAttribute("offset") != null) {
                    final int offset = Integer.parseInt(root.getAttribute("offset"));
                    order.setAttribute(OrderParameter.OFFSET, Integer.valueOf(offset));
                }
                if(root.getAttribute("oID") != null) {
                    order.setOrderId(root.getAttribute("oID"));
                }
                if(root.getAttribute("specialInstructions") != null) {
                    final String text = root.getAttribute("specialInstructions");
                    order.setAttribute(OrderParameter.SPECIAL_INSTRUCTIONS, text);
                }
            }

            // gap_1 and gap_2 map to OFFSET_1 and OFFSET_2, and pQty_1 maps to PERCENT_QUANTITY.
            // oppositeExitIsAdjustedFlag is read without a presence check, so an absent attribute
            // parses as false and still calls setPendingExit(false).
            if(contingency instanceof SplitProfitableExitStrategy) {
                final SplitProfitableExitStrategy ps = (SplitProfitableExitStrategy)contingency;
                if(root.getAttribute("reverseFlag") != null) {
                    final Boolean reverseFlag = Boolean.valueOf(Boolean.parseBoolean(root.getAttribute("reverseFlag")));
                    ps.setAttribute(OrderParameter.REVERSE_FLAG, reverseFlag);
                }
                if(root.getAttribute("gap_1") != null) {
                    final int gap_1 = Integer.parseInt(root.getAttribute("gap_1"));
                    ps.setAttribute(OrderParameter.OFFSET_1, Integer.valueOf(gap_1));
                }
                if(root.getAttribute("gap_2") != null) {
                    final int gap_1 = Integer.parseInt(root.getAttribute("gap_2"));
                    ps.setAttribute(OrderParameter.OFFSET_2, Integer.valueOf(gap_1));
                }
                if(root.getAttribute("pQty_1") != null) {
                    final int pQty_1 = Integer.parseInt(root.getAttribute("pQty_1"));
                    ps.setAttribute(OrderParameter.PERCENT_QUANTITY, Integer.valueOf(pQty_1));
                }
                ps.setPendingExit(Boolean.parseBoolean(root.getAttribute("oppositeExitIsAdjustedFlag")));
            }

            // Each attribute present replaces the stored value; each absent one leaves it.
            // reverseFlag is parsed as a boolean, offset as an int and price as a double.
            if(contingency instanceof ProfitableExitStrategy) {
                final ProfitableExitStrategy ps = (ProfitableExitStrategy)contingency;
                if(root.getAttribute("reverseFlag") != null) {
                    final Boolean reverseFlag = Boolean.valueOf(Boolean.parseBoolean(root.getAttribute("reverseFlag")));
                    ps.setAttribute(OrderParameter.REVERSE_FLAG, reverseFlag);
                }
                if(root.getAttribute("offset") != null) {
                    final int offset = Integer.parseInt(root.getAttribute("offset"));
                    ps.setAttribute(OrderParameter.OFFSET, Integer.valueOf(offset));
                }
                if(root.getAttribute("price") != null) {
                    final double price = Double.parseDouble(root.getAttribute("price"));
                    ps.setAttribute(OrderParameter.PRICE, Double.valueOf(price));
                }
            }

            // oID becomes the order id, and offset, price and quantity fill their parameters only
            // when present. Parsing is done inline, so a malformed number still ends the whole
            // load.
            if(contingency instanceof ContingentEntryOrder) {
                final ContingentEntryOrder order = (ContingentEntryOrder)contingency;
                if(root.getAttribute("oID") != null) {
                    order.setOrderId(root.getAttribute("oID"));
                }
                if(root.getAttribute("offset") != null) {
                    order.setAttribute(OrderParameter.OFFSET, Integer.valueOf(Integer.parseInt(root.getAttribute("offset"))));
                }
                if(root.getAttribute("price") != null) {
                    order.setAttribute(OrderParameter.PRICE, Double.valueOf(Double.parseDouble(root.getAttribute("price"))));
                }
                if(root.getAttribute("quantity") != null) {
                    order.setAttribute(OrderParameter.QUANTITY, Integer.valueOf(Integer.parseInt(root.getAttribute("quantity"))));
                }
            }

            // offset is mandatory for this type. When it is absent, Integer.parseInt(null) throws
            // NumberFormatException and every later block is skipped.
            if(contingency instanceof ContingentOffsetOrder) {
                final ContingentOffsetOrder order = (ContingentOffsetOrder)contingency;
                final int offset = Integer.parseInt(root.getAttribute("offset"));
                order.setAttribute(OrderParameter.OFFSET, Integer.valueOf(offset));
            }

            // The orders child is required here; without it getChildren is called on null and the
            // load stops. Each child yields its id paired with a flag that is true only when the
            // element name is exactly contingent. This matches the names getXml picks from that
            // flag.
            if(contingency instanceof OcoContingency) {
                final OcoContingency order = (OcoContingency)contingency;
                XmlNode node = root.getChild("orders");
                ObjectList entries = new ObjectList();
                for(XmlNode child0 : (Vector<XmlNode>)node.getChildren()) {
                    final String id = child0.getAttribute("id");
                    final boolean flag = child0.getCode().equals("contingent");
                    entries.add(new Pair2(id, Boolean.valueOf(flag)));
                }
                order.setEntries(entries.getView());
            }

            // Same required orders child, but only the id of each child is kept and the element
            // name is ignored. getXml writes these children as o elements. The ids are installed
            // as one view after all are read.
            if(contingency instanceof OcaGroup) {
                final OcaGroup order = (OcaGroup)contingency;
                XmlNode node = root.getChild("orders");
                ObjectList entries = new ObjectList();
                for(XmlNode child0 : (Vector<XmlNode>)node.getChildren()) {
                    entries.add(child0.getAttribute("id"));
                }
                order.setOrders(entries.getView());
            }

            // Applied for any contingency type, outside the type blocks. A present value is parsed
            // as a double and stored under MKT_PRICE_TO_ACTIVATE_CHASE. getXml writes it for any
            // type whenever that attribute is set.
            if(root.getAttribute("marketPriceToActivateChase") != null) {
                final String marketPriceToActivateChase = root.getAttribute("marketPriceToActivateChase");
                contingency.setAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, Double.valueOf(Double.parseDouble(marketPriceToActivateChase)));
            }

            // limitOrderId becomes the order id. The two trigger attributes appear in the XML only
            // when getXml saw a non-negative value, so their absence leaves the current triggers
            // unchanged instead of resetting them.
            if(contingency instanceof TrailingLimitContingency) {
                final TrailingLimitContingency order = (TrailingLimitContingency)contingency;
                if(root.getAttribute("limitOrderId") != null) {
                    order.setOrderId(root.getAttribute("limitOrderId"));
                }
                if(root.getAttribute("chaseActivationTrigger") != null) {
                    final int chaseActivationTrigger = Integer.parseInt(root.getAttribute("chaseActivationTrigger"));
                    order.setAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER, Integer.valueOf(chaseActivationTrigger));
                }
                if(root.getAttribute("limitTrailingTrigger") != null) {
                    final int trailingTrigger = Integer.parseInt(root.getAttribute("limitTrailingTrigger"));
                    order.setAttribute(OrderParameter.TRAILING_TRIGGER, Integer.valueOf(trailingTrigger));
                }
                if(root.getAttribute("price") != null) {
                    final double price = Double.parseDouble(root.getAttribute("price"));
                    order.setAttribute(OrderParameter.PRICE, Double.valueOf(price));
                }
                if(root.getAttribute("offset") != null) {
                    final int gap = Integer.parseInt(root.getAttribute("offset"));
                    order.setAttribute(OrderParameter.OFFSET, Integer.valueOf(gap));
                }
                if(root.getAttribute("chaseActivated") != null) {
                    order.setChaseActive(Boolean.parseBoolean(root.getAttribute("chaseActivated")));
                }
                if(root.getAttribute("quantity") != null) {
                    final int qty = Integer.parseInt(root.getAttribute("quantity"));
                    order.setAttribute(OrderParameter.QUANTITY, Integer.valueOf(qty));
                }
            }

            // The best-bid block and the best-ask block below follow the same layout. limitOrderId
            // becomes the child or entry order id, and the min, max and tick-distance attributes
            // fill the bid-side or ask-side parameters. Every field is optional.
            if(contingency instanceof AutoBestBidOrder) {
                final AutoBestBidOrder ords = (AutoBestBidOrder)contingency;
                if(root.getAttribute("limitOrderId") != null) {
                    ords.setChildOrderId(root.getAttribute("limitOrderId"));
                }
                if(root.getAttribute("quantity") != null) {
                    final int qty = Integer.parseInt(root.getAttribute("quantity"));
                    ords.setAttribute(OrderParameter.QUANTITY, Integer.valueOf(qty));
                }
                if(root.getAttribute("price") != null) {
                    final double price = Double.parseDouble(root.getAttribute("price"));
                    ords.setAttribute(OrderParameter.PRICE, Double.valueOf(price));
                }
                if(root.getAttribute("minBidPrice") != null) {
                    final double minBid = Double.parseDouble(root.getAttribute("minBidPrice"));
                    ords.setAttribute(OrderParameter.MIN_BID_PRICE, Double.valueOf(minBid));
                }
                if(root.getAttribute("maxBidPrice") != null) {
                    final double maxBid = Double.parseDouble(root.getAttribute("maxBidPrice"));
                    ords.setAttribute(OrderParameter.MAX_BID_PRICE, Double.valueOf(maxBid));
                }
                if(root.getAttribute("ticksAboveBestBid") != null) {
                    final int tabb = Integer.parseInt(root.getAttribute("ticksAboveBestBid"));
                    ords.setAttribute(OrderParameter.TICKS_ABOVE_BEST_BID, Integer.valueOf(tabb));
                }
            }

            // Mirror of the best-bid block with ask-side names. minAskPrice and maxAskPrice are
            // doubles, and ticksBelowBestAsk is an int stored under TICKS_BELOW_BEST_ASK.
            if(contingency instanceof BestAskContingency) {
                final BestAskContingency ords = (BestAskContingency)contingency;
                if(root.getAttribute("limitOrderId") != null) {
                    ords.setEntryOrderId(root.getAttribute("limitOrderId"));
                }
                if(root.getAttribute("quantity") != null) {
                    final int qty = Integer.parseInt(root.getAttribute("quantity"));
                    ords.setAttribute(OrderParameter.QUANTITY, Integer.valueOf(qty));
                }
                if(root.getAttribute("price") != null) {
                    final double price = Double.parseDouble(root.getAttribute("price"));
                    ords.setAttribute(OrderParameter.PRICE, Double.valueOf(price));
                }
                if(root.getAttribute("minAskPrice") != null) {
                    final double minAsk = Double.parseDouble(root.getAttribute("minAskPrice"));
                    ords.setAttribute(OrderParameter.MIN_ASK_PRICE, Double.valueOf(minAsk));
                }
                if(root.getAttribute("maxAskPrice") != null) {
                    final double maxAsk = Double.parseDouble(root.getAttribute("maxAskPrice"));
                    ords.setAttribute(OrderParameter.MAX_ASK_PRICE, Double.valueOf(maxAsk));
                }
                if(root.getAttribute("ticksBelowBestAsk") != null) {
                    final int tabb = Integer.parseInt(root.getAttribute("ticksBelowBestAsk"));
                    ords.setAttribute(OrderParameter.TICKS_BELOW_BEST_ASK, Integer.valueOf(tabb));
                }
            }

            // Same attribute names as the trailing limit block, but limitOrderId goes to
            // setContingentOrderId and chaseActivated goes to setChaseActivated.
            if(contingency instanceof TrailingStopContingency) {
                final TrailingStopContingency ts = (TrailingStopContingency)contingency;
                if(root.getAttribute("limitOrderId") != null) {
                    ts.setContingentOrderId(root.getAttribute("limitOrderId"));
                }
                if(root.getAttribute("chaseActivationTrigger") != null) {
                    final int chaseActivationTrigger = Integer.parseInt(root.getAttribute("chaseActivationTrigger"));
                    ts.setAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER, Integer.valueOf(chaseActivationTrigger));
                }
                if(root.getAttribute("limitTrailingTrigger") != null) {
                    final int trailingTrigger = Integer.parseInt(root.getAttribute("limitTrailingTrigger"));
                    ts.setAttribute(OrderParameter.TRAILING_TRIGGER, Integer.valueOf(trailingTrigger));
                }
                if(root.getAttribute("price") != null) {
                    final double price = Double.parseDouble(root.getAttribute("price"));
                    ts.setAttribute(OrderParameter.PRICE, Double.valueOf(price));
                }
                if(root.getAttribute("offset") != null) {
                    final int gap = Integer.parseInt(root.getAttribute("offset"));
                    ts.setAttribute(OrderParameter.OFFSET, Integer.valueOf(gap));
                }
                if(root.getAttribute("chaseActivated") != null) {
                    ts.setChaseActivated(Boolean.parseBoolean(root.getAttribute("chaseActivated")));
                }
                if(root.getAttribute("quantity") != null) {
                    final int qty = Integer.parseInt(root.getAttribute("quantity"));
                    ts.setAttribute(OrderParameter.QUANTITY, Integer.valueOf(qty));
                }
            }

            // For this variant, stopActivationTrigger and stopTrailingTrigger feed the same
            // CHASE_ACTIVATION_TRIGGER and TRAILING_TRIGGER parameters the other trailing types
            // use. stopGap feeds OFFSET, while stopLimitGap feeds STOP_OFFSET.
            if(contingency instanceof TrailingStopContingency2) {
                final TrailingStopContingency2 order = (TrailingStopContingency2)contingency;
                if(root.getAttribute("stopOrderType") != null) {
                    final OrderType stop = OeDefaults.plainRenderer.parseOrderCancelReplace(root.getAttribute("stopOrderType"));
                    order.setAttribute(OrderParameter.ORDER_TYPE, stop);
                }
                if(root.getAttribute("reverseFlag") != null) {
                    final Boolean reverseFlag = Boolean.valueOf(Boolean.parseBoolean(root.getAttribute("reverseFlag")));
                    order.setAttribute(OrderParameter.REVERSE_FLAG, reverseFlag);
                }
                if(root.getAttribute("stopLimitGap") != null) {
                    final int stopLimitGap = Integer.parseInt(root.getAttribute("stopLimitGap"));
                    order.setAttribute(OrderParameter.STOP_OFFSET, Integer.valueOf(stopLimitGap));
                }
                if(root.getAttribute("stwlPrice") != null) {
                    final double price = Double.parseDouble(root.getAttribute("stwlPrice"));
                    order.setAttribute(OrderParameter.STWL_PRICE, Double.valueOf(price));
                }
                if(root.getAttribute("price") != null) {
                    final double price = Double.parseDouble(root.getAttribute("price"));
                    order.setAttribute(OrderParameter.PRICE, Double.valueOf(price));
                }
                if(root.getAttribute("stopGap") != null) {
                    final int stopGap = Integer.parseInt(root.getAttribute("stopGap"));
                    order.setAttribute(OrderParameter.OFFSET, Integer.valueOf(stopGap));
                }
                // The breakeven attributes and the chase flag are read only when
                // getEntryQuantityRaw returns true, the same condition under which getXml writes
                // them. When it is false, any such attributes present in the XML are ignored.
                if(order.getEntryQuantityRaw()) {
                    if(root.getAttribute("breakeven") != null) {
                        final boolean breakeven = Boolean.parseBoolean(root.getAttribute("breakeven"));
                        order.setAttribute(OrderParameter.BREAKEVEN_FLAG, Boolean.valueOf(breakeven));
                    }
                    if(root.getAttribute("breakevenValue") != null) {
                        final int breakevenValue = Integer.parseInt(root.getAttribute("breakevenValue"));
                        order.setAttribute(OrderParameter.BREAKEVEN_VALUE, Integer.valueOf(breakevenValue));
                    }
                    if(root.getAttribute("chaseActivated") != null) {
                        order.setChaseTriggered(Boolean.parseBoolean(root.getAttribute("chaseActivated")));
                    }
                }
                if(root.getAttribute("stopActivationTrigger") != null) {
                    final int stopActivationTrigger = Integer.parseInt(root.getAttribute("stopActivationTrigger"));
                    order.setAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER, Integer.valueOf(stopActivationTrigger));
                }
                if(root.getAttribute("stopTrailingTrigger") != null) {
                    final int stopTrailingTrigger = Integer.parseInt(root.getAttribute("stopTrailingTrigger"));
                    order.setAttribute(OrderParameter.TRAILING_TRIGGER, Integer.valueOf(stopTrailingTrigger));
                }
            }

            // The order id is set three times in sequence, so the last present source wins. The
            // first call stores oID, or null when it is absent. orderId, if present, then replaces
            // it, and oID replaces that again. Example: oID absent and orderId=A gives A; oID=B
            // and orderId=A gives B.
            if(contingency instanceof IcebergOrder) {
                final IcebergOrder io = (IcebergOrder)contingency;
                io.setContingencyOrderId(root.getAttribute("oID"));
                // Boolean.valueOf on a missing attribute yields false, so an absent activated
                // attribute clears the pending flag instead of leaving it.
                io.setInitialQuantityPending(Boolean.valueOf(root.getAttribute("activated")).booleanValue());

                if(root.getAttribute("orderType") != null) {
                    final OrderType type = OeDefaults.plainRenderer.parseOrderCancelReplace(root.getAttribute("orderType"));
                    io.setAttribute(OrderParameter.ORDER_TYPE, type);
                }
                // initialQty, incrementalQty and totalQty are required. Any one of them absent
                // throws NumberFormatException and stops the load before minimum quantity, price,
                // fills and the shouldPlaceNext flag are restored.
                io.setAttribute(OrderParameter.INITIAL_QUANTITY, Integer.valueOf(Integer.parseInt(root.getAttribute("initialQty"))));
                io.setAttribute(OrderParameter.INCREMENT_QUANTITY, Integer.valueOf(Integer.parseInt(root.getAttribute("incrementalQty"))));
                io.setAttribute(OrderParameter.TOTAL_QUANTITY, Integer.valueOf(Integer.parseInt(root.getAttribute("totalQty"))));
                if(root.getAttribute("minQuantity") != null) {
                    io.setAttribute(OrderParameter.MINIMUM_QUANTITY, Integer.valueOf(Integer.parseInt(root.getAttribute("minQuantity"))));
                }
                if(root.getAttribute("price") != null) {
                    io.setAttribute(OrderParameter.PRICE, Double.valueOf(Double.parseDouble(root.getAttribute("price"))));
                }
                if(root.getAttribute("offset") != null) {
                    io.setAttribute(OrderParameter.OFFSET, Integer.valueOf(Integer.parseInt(root.getAttribute("offset"))));
                }
                if(root.getAttribute("filledQty") != null) {
                    io.setFilledQuantity(Integer.parseInt(root.getAttribute("filledQty")));
                }
                io.setAssuring(Boolean.parseBoolean(root.getAttribute("shouldPlaceNext")));

                // Per-order filled quantities come from the filledOrders children, each with a key
                // and a required filledQty. They are passed to addQuantityIfAbsent one by one in
                // document order.
                final XmlNode filledOrdersNode = root.getChild("filledOrders");
                if(filledOrdersNode != null) {
                    for(XmlNode oNode : (Vector<XmlNode>)filledOrdersNode.getChildren()) {
                        final String key = oNode.getAttribute("key");
                        final int filledQty = Integer.parseInt(oNode.getAttribute("filledQty"));
                        io.addQuantityIfAbsent(key, filledQty);
                    }
                }
                if(root.getAttribute("orderId") != null) {
                    io.setContingencyOrderId(root.getAttribute("orderId"));
                }
                if(root.getAttribute("oID") != null) {
                    io.setContingencyOrderId(root.getAttribute("oID"));
                }
            }

            // The variable iceberg keeps its parameters on the VariableIcebergOrder returned by
            // getOrderInfo, and the cast requires exactly that type. maxRandomIncrement, totalQty,
            // price, currentStepQuantity and stepIndex are parsed without presence checks. The
            // incrementSequence child must exist, because its children are read without a null
            // check.
            if(contingency instanceof IcebergOrder2) {
                final IcebergOrder2 ico2 = (IcebergOrder2)contingency;
                final VariableIcebergOrder info = (VariableIcebergOrder)ico2.getOrderInfo();

                ico2.setCurrentOrderId(root.getAttribute("oID"));
                info.setOrderType(OeDefaults.plainRenderer.parseOrderCancelReplace(root.getAttribute("orderType")));
                info.setMaxRandomIncrement(Integer.parseInt(root.getAttribute("maxRandomIncrement")));
                info.setTotalQuantity(Integer.parseInt(root.getAttribute("totalQty")));
                info.setPrice(Double.parseDouble(root.getAttribute("price")));

                if(root.getAttribute("filledQty") != null) {
                    ico2.setTotalFilled(Integer.parseInt(root.getAttribute("filledQty")));
                }
                ico2.setDisplayQty(Integer.parseInt(root.getAttribute("currentStepQuantity")));
                ico2.setSliceIndex(Integer.parseInt(root.getAttribute("stepIndex")));

                // Increments are collected into a fresh IntList in element order and installed as
                // one view after the loop, so the sequence is replaced as a whole and not appended
                // to. Example: values 5, 3, 7 give the sequence [5, 3, 7].
                final IntList increments = new IntList();
                final XmlNode filledOrdersNode = root.getChild("filledOrders");
                if(filledOrdersNode != null) {
                    for(XmlNode oNode : (Vector<XmlNode>)filledOrdersNode.getChildren()) {
                        final String key = oNode.getAttribute("key");
                        final int filledQty = Integer.parseInt(oNode.getAttribute("filledQty"));
                        // Filled quantities go straight into the map returned by
                        // getFilledQuantities. That map is not cleared first, unlike the
                        // per-account map of the random strategy below.
                        ico2.getFilledQuantities().put(key, filledQty);
                    }
                }

                XmlNode sequence = root.getChild("incrementSequence");
                for(XmlNode increment : (Vector<XmlNode>)sequence.getChildren()) {
                    increments.add(Integer.parseInt(increment.getAttribute("value")));
                }
                info.setIncrementSequence(increments.getView());
            }

            // The accounts child is required. Each account element is parsed into an instrument
            // and a weight, appended to two lists at the same position, so index i of the order
            // book and index i of the levels describe the same account. Both lists are installed
            // only after every account is read.
            if(contingency instanceof RandomIcebergStrategy) {
                final RandomIcebergStrategy stra = (RandomIcebergStrategy)contingency;
                final RandomIcebergOrder info = (RandomIcebergOrder)stra.getOrderInfo();

                final XmlNode accounts = root.getChild("accounts");
                final ObjectList ins = new ObjectList();
                final IntList levels = new IntList();
                for(XmlNode accountNode : (Vector<XmlNode>)accounts.getChildren()) {
                    final MessageView instrument = OeDefaults.styles.parseAccount(accountNode);
                    ins.add(instrument);
                    final int levelQty = Integer.parseInt(accountNode.getAttribute("weight"));
                    levels.add(levelQty);

                    // setCurrentInstrument is called for every account marked isCurrentAccount, so
                    // with several marks the last one read stays current, and with none it is not
                    // called. The trader is attached to the parsed instrument object itself.
                    if(Boolean.parseBoolean(accountNode.getAttribute("isCurrentAccount"))) {
                        stra.setCurrentInstrument(instrument);
                    }

                    final String traderId = accountNode.getAttribute("traderId");
                    if(traderId != null) {
                        contingency.setEnteredBy(instrument, new LabeledQuote(traderId, null));
                    }
                }
                info.setOrderBook(ins.getView());
                info.setLevels(levels);

                stra.setCurrentOrderId(root.getAttribute("oID"));
                info.setMaxRandomIncrement(Integer.parseInt(root.getAttribute("maxRandomIncrement")));
                info.setTotalQuantity(Integer.parseInt(root.getAttribute("totalQty")));
                info.setPrice(Double.parseDouble(root.getAttribute("price")));

                // Delay Data
                boolean useDelay = Boolean.parseBoolean(root.getAttribute("useDelay"));
                // A missing useDelay parses as false, which disables the delay and skips every
                // other delay attribute; getXml writes them only when delay is enabled. With delay
                // on, isRandomDelay chooses RANDOM and requires minRandomDelay and maxRandomDelay,
                // or else FIXED, which requires delay.
                info.setEnableDelay(useDelay);
                if(useDelay) {
                    boolean isRandomDelay = Boolean.parseBoolean(root.getAttribute("isRandomDelay"));
                    info.setDelayMode(isRandomDelay ? DelayMode.RANDOM: DelayMode.FIXED);
                    if(isRandomDelay) {
                        info.setMinRandomDelay(Integer.parseInt(root.getAttribute("minRandomDelay")));
                        info.setMaxRandomDelay(Integer.parseInt(root.getAttribute("maxRandomDelay")));
                    } else {
                        info.setDelay(Integer.parseInt(root.getAttribute("delay")));
                    }
                }

                if(root.getAttribute("filledQty") != null) {
                    stra.setFilledQty(Integer.parseInt(root.getAttribute("filledQty")));
                }
                // currentStepQuantity is required while filledQty is optional. A missing
                // currentStepQuantity throws and skips both filled maps below.
                stra.setCurrentQty(Integer.parseInt(root.getAttribute("currentStepQuantity")));

                final XmlNode filledOrdersNode = root.getChild("filledOrders");
                if(filledOrdersNode != null) {
                    for(XmlNode oNode : (Vector<XmlNode>)filledOrdersNode.getChildren()) {
                        final String key = oNode.getAttribute("key");
                        final int filledQty = Integer.parseInt(oNode.getAttribute("filledQty"));
                        stra.getFilledByOrderId().put(key, filledQty);
                    }
                }

                // The per-account map is cleared before refilling, so accounts absent from the XML
                // are dropped. Each key is a new Security built from provider, firm and id, in the
                // same argument order as the account near the top. The map is left untouched when
                // the element is missing.
                final XmlNode filledPerAccount = root.getChild("filledQuantityPerAccount");
                if(filledPerAccount != null) {
                    final NullSafeHashtable map = stra.getFilledByInstrument();
                    map.clear();
                    for(XmlNode acc : (Vector<XmlNode>)filledPerAccount.getChildren()) {
                        final String accountId = acc.getAttribute("id");
                        final String firm = acc.getAttribute("firm");
                        final String provider = acc.getAttribute("provider");
                        map.put(new Security(OeDefaults.plainRenderer.parseOrderCancel(provider), firm, accountId), Integer.parseInt(acc.getAttribute("filledQty")));
                    }
                }
            }

            // Level order ids are accepted under two attribute spellings, limitOrderId_N and
            // limitOrderIdN, for N from 1 to 10. When both exist for the same N, the second check
            // runs later and wins. The oID of each level element below is applied afterwards and
            // overrides both for every level element present.
            if(contingency instanceof ScaleIn) {
                final ScaleIn ins = (ScaleIn)contingency;
                for(int i=0; i<10; i++) {
                    if(root.getAttribute("limitOrderId_" + (i+1)) != null) {
                        ins.setLevelOrderId(i+1, root.getAttribute("limitOrderId_" + (i+1)));
                    }
                    if(root.getAttribute("limitOrderId" + (i+1)) != null) {
                        ins.setLevelOrderId(i+1, root.getAttribute("limitOrderId" + (i+1)));
                    }
                }

                // the level attributes are read from the "levels" node
                final XmlNode element = root;
                // root is reassigned to the levels element and stays that way for the rest of
                // setXml. element keeps the contingency node, and each read after the loop uses
                // whichever of the two it names. A missing levels child throws on getChildren and
                // stops the load.
                root = root.getChild("levels");
                int index = 0;
                // Levels are numbered from 1 in element order. The third level element fills
                // QUANTITY and PRICE with index 3 and level order id 3. quantity and price are
                // required on each level element.
                for(XmlNode level : (Vector<XmlNode>)root.getChildren()) {
                    final int qty = Integer.parseInt(level.getAttribute("quantity"));
                    ins.setAttribute(OrderParameter.withIndex(OrderParameter.QUANTITY, (index + 1)), Integer.valueOf(qty));
                    final double px = Double.parseDouble(level.getAttribute("price"));
                    ins.setAttribute(OrderParameter.withIndex(OrderParameter.PRICE, (index + 1)), Double.valueOf(px));
                    ins.setLevelOrderId(index + 1, level.getAttribute("oID"));
                    index = index + 1;
                }
                // Both spellings of the total are checked on the levels element. totalQuantity is
                // checked second, so total_quantity=10 with totalQuantity=12 stores 12.
                if(root.getAttribute("total_quantity") != null) {
                    final int total_q = Integer.parseInt(root.getAttribute("total_quantity"));
                    ins.setAttribute(OrderParameter.TOTAL_QUANTITY, Integer.valueOf(total_q));
                }
                if(root.getAttribute("totalQuantity") != null) {
                    final int total_q = Integer.parseInt(root.getAttribute("totalQuantity"));
                    ins.setAttribute(OrderParameter.TOTAL_QUANTITY, Integer.valueOf(total_q));
                }
                // gapIncrement, initialQuantity, startingPrice and startingOffset sit on the
                // contingency element, not on levels, which is why they are read from element.
                // startingPrice sets the unindexed PRICE and startingOffset sets the unindexed
                // OFFSET.
                if(element.getAttribute("gapIncrement") != null) {
                    final int gap_increment = Integer.parseInt(element.getAttribute("gapIncrement"));
                    ins.setAttribute(OrderParameter.OFFSET_INCREMENT, Integer.valueOf(gap_increment));
                }
                if(element.getAttribute("initialQuantity") != null) {
                    final int gap_increment = Integer.parseInt(element.getAttribute("initialQuantity"));
                    ins.setAttribute(OrderParameter.INITIAL_QUANTITY, Integer.valueOf(gap_increment));
                }
                if(element.getAttribute("startingPrice") != null) {
                    final double gap_increment = Double.parseDouble(element.getAttribute("startingPrice"));
                    ins.setAttribute(OrderParameter.PRICE, Double.valueOf(gap_increment));
                }
                if(element.getAttribute("startingOffset") != null) {
                    final int gap_increment = Integer.parseInt(element.getAttribute("startingOffset"));
                    ins.setAttribute(OrderParameter.OFFSET, Integer.valueOf(gap_increment));
                }
            }

            // Scale-out levels carry an offset per level instead of a price. They use the same
            // 1-based numbering and the same reassignment of root to the levels child, and the
            // total is read only under the totalQuantity spelling.
            if(contingency instanceof ScaleOutStrategy) {
                final ScaleOutStrategy scale = (ScaleOutStrategy)contingency;
                // the level attributes are read from the "levels" node
                final XmlNode element = root;
                root = root.getChild("levels");
                int index = 0;
                for(XmlNode level : (Vector<XmlNode>)root.getChildren()) {
                    final int qty = Integer.parseInt(level.getAttribute("quantity"));
                    scale.setAttribute(OrderParameter.withIndex(OrderParameter.QUANTITY, (index + 1)), Integer.valueOf(qty));
                    final int offset = Integer.parseInt(level.getAttribute("offset"));
                    scale.setAttribute(OrderParameter.withIndex(OrderParameter.OFFSET, (index + 1)), Integer.valueOf(offset));
                    scale.setLevelOrderId(index + 1, level.getAttribute("oID"));
                    index = index + 1;
                }
                if(root.getAttribute("totalQuantity") != null) {
                    final int total_q = Integer.parseInt(root.getAttribute("totalQuantity"));
                    scale.setAttribute(OrderParameter.TOTAL_QUANTITY, Integer.valueOf(total_q));
                }
                if(element.getAttribute("gapIncrement") != null) {
                    final int gap_increment = Integer.parseInt(element.getAttribute("gapIncrement"));
                    scale.setAttribute(OrderParameter.OFFSET_INCREMENT, Integer.valueOf(gap_increment));
                }
                if(element.getAttribute("initialQuantity") != null) {
                    final int gap_increment = Integer.parseInt(element.getAttribute("initialQuantity"));
                    scale.setAttribute(OrderParameter.INITIAL_QUANTITY, Integer.valueOf(gap_increment));
                }
                if(element.getAttribute("startingOffset") != null) {
                    final int gap_increment = Integer.parseInt(element.getAttribute("startingOffset"));
                    scale.setAttribute(OrderParameter.OFFSET, Integer.valueOf(gap_increment));
                }
            }

            // activationTrigger is required and parsed as a double. A missing
            // activationTicksFromMarket stores Integer.MAX_VALUE rather than keeping the old
            // value. activated and icebergFlag parse to false when absent.
            if(contingency instanceof SpreadLeggerOrder) {
                final SpreadLeggerOrder order = (SpreadLeggerOrder)contingency;
                contingency.setAttribute(OrderParameter.ACTIVATION_TRIGGER, Double.valueOf(Double.parseDouble(root.getAttribute("activationTrigger"))));

                if(root.getAttribute("activationTicksFromMarket") == null) {
                    contingency.setAttribute(OrderParameter.ACTIVATION_TICKS_FROM_MARKET, Integer.valueOf(Integer.MAX_VALUE));
                } else {
                    contingency.setAttribute(OrderParameter.ACTIVATION_TICKS_FROM_MARKET, Integer.valueOf(Integer.parseInt(root.getAttribute("activationTicksFromMarket"))));
                }
                final boolean activated = Boolean.parseBoolean(root.getAttribute("activated"));
                order.setActivated(activated);

                contingency.setAttribute(OrderParameter.ICEBERG_FLAG, Boolean.valueOf(Boolean.parseBoolean(root.getAttribute("icebergFlag"))));

                if(root.getAttribute("specialInstructions") != null) {
                    final String text = root.getAttribute("specialInstructions");
                    contingency.setAttribute(OrderParameter.SPECIAL_INSTRUCTIONS, text);
                }

                // The legs child is required. Legs fill a fixed array of 12 slots, so a thirteenth
                // leg throws an index error and ends the load, and unused slots stay null. Each
                // leg is built by OrderFactory from its own element, must be an IcebergOrder, and
                // gets this contingency as its parent.
                final Vector children = root.getChild("legs").getChildren();
                final IcebergOrder[] versions = new IcebergOrder[12];

                for(int i=0; i<children.size(); i++) {
                    final XmlNode legNode = (XmlNode)children.elementAt(i);
                    int index = i+1;
                    IcebergOrder leg = (IcebergOrder)OrderFactory.create(legNode);
                    leg.setParent(contingency);
                    versions[i] = leg;

                    // Leg n (counting from 1) copies its contract, side, account and quantity
                    // settings into this contingency's attributes with index n, and the leg's
                    // TOTAL_QUANTITY becomes the parent's indexed QUANTITY. offset, orderType and
                    // bidAskLast come from the leg element, where getXml adds them, and offset is
                    // required.
                    contingency.setAttribute(OrderParameter.withIndex(OrderParameter.CONTRACT, index), leg.getAttribute(OrderParameter.CONTRACT));
                    contingency.setAttribute(OrderParameter.withIndex(OrderParameter.BUY_SELL, index), leg.getAttribute(OrderParameter.BUY_SELL));
                    contingency.setAttribute(OrderParameter.withIndex(OrderParameter.QUANTITY, index), leg.getAttribute(OrderParameter.TOTAL_QUANTITY));
                    contingency.setAttribute(OrderParameter.withIndex(OrderParameter.INCREMENT_QUANTITY, index), leg.getAttribute(OrderParameter.INCREMENT_QUANTITY));
                    contingency.setAttribute(OrderParameter.withIndex(OrderParameter.MINIMUM_QUANTITY, index), leg.getAttribute(OrderParameter.MINIMUM_QUANTITY));
                    contingency.setAttribute(OrderParameter.withIndex(OrderParameter.ACCOUNT, index), leg.getAttribute(OrderParameter.ACCOUNT));
                    contingency.setAttribute(OrderParameter.withIndex(OrderParameter.OFFSET, index), Integer.valueOf(Integer.parseInt(legNode.getAttribute("offset"))));
                    contingency.setAttribute(OrderParameter.withIndex(OrderParameter.ORDER_TYPE, index), OeDefaults.plainRenderer.parseOrderCancelReplace(legNode.getAttribute("orderType")));
                    contingency.setAttribute(OrderParameter.withIndex(OrderParameter.BID_ASK_LAST, index), legNode.getAttribute("bidAskLast"));
                }

                // The whole array, null slots included, is installed only after every leg is read,
                // so a failing leg leaves the previous levels in place.
                order.setLevels(versions);
            }

            // Components are matched to getEnabledPositions by position, not by id: the i-th
            // component element restores the i-th listed component through a recursive setXml
            // call. That call has its own catch, so a failing component is reported and the loop
            // still attaches it and sets its enable flag.
            if(contingency instanceof CompoundContingency) {
                final CompoundContingency compound = (CompoundContingency)contingency;
                XmlNode componentsNode = root.getChild("components");
                if(componentsNode != null) {
                    final Vector children = componentsNode.getChildren();
                    final ObjectListView components = compound.getEnabledPositions();
                    final AbstractOrder order = compound.getOrderInfo();

                    for(int i=0; i<children.size(); i++) {
                        final XmlNode child0 = (XmlNode)children.elementAt(i);
                        final ContingencyOrder sub = (ContingencyOrder)components.get(i);
                        setXml(sub, child0);
                        // The restored component's order info is attached to the compound's
                        // AbstractOrder under the component's own order type. The same type then
                        // keys its enable flag.
                        order.attach(sub.getOrderInfo().getOrderType(), sub.getOrderInfo());

                        // A component element without componentEnabled counts as enabled. A
                        // present value goes through parseBoolean, so any text other than true, in
                        // any letter case, disables it.
                        boolean enable = true;
                        if(child0.getAttribute("componentEnabled") != null) { // components are enabled when the attribute is missing
                            enable = Boolean.parseBoolean(child0.getAttribute("componentEnabled"));
                        }

                        compound.setAttribute(sub.getOrderInfo().getOrderType(), OrderParameter.ENABLE_COMPONENT, Boolean.valueOf(enable), false);
                    }
                }
            }

            // TWAP attributes are all optional. startTS, stopTS, delayMS and duration are parsed
            // as long, and placedQty goes to setPlacedQty. The placedOrders child is handed to the
            // strategy's own loadState.
            if(contingency instanceof TwapStrategy) {
                final TwapStrategy order = (TwapStrategy)contingency;
                if(root.getAttribute("totalQty") != null) {
                    final int value = Integer.parseInt(root.getAttribute("totalQty"));
                    order.setAttribute(OrderParameter.TOTAL_QUANTITY, Integer.valueOf(value));
                }
                if(root.getAttribute("noOfOrders") != null) {
                    final int value = Integer.parseInt(root.getAttribute("noOfOrders"));
                    order.setAttribute(OrderParameter.NO_OF_ORDERS, Integer.valueOf(value));
                }
                if(root.getAttribute("chunkQty") != null) {
                    final int value = Integer.parseInt(root.getAttribute("chunkQty"));
                    order.setAttribute(OrderParameter.CHUNK_QUANTITY, Integer.valueOf(value));
                }
                if(root.getAttribute("selectionNoOfOrders") != null) {
                    final boolean flag = Boolean.parseBoolean(root.getAttribute("selectionNoOfOrders"));
                    order.setAttribute(OrderParameter.NO_OF_ORDERS_SELECTED, Boolean.valueOf(flag));
                }
                if(root.getAttribute("startTS") != null) {
                    final long value = Long.parseLong(root.getAttribute("startTS"));
                    order.setAttribute(OrderParameter.START_TIMESTAMP, Long.valueOf(value));
                }
                if(root.getAttribute("stopTS") != null) {
                    final long value = Long.parseLong(root.getAttribute("stopTS"));
                    order.setAttribute(OrderParameter.STOP_TIMESTAMP, Long.valueOf(value));
                }
                if(root.getAttribute("delayMS") != null) {
                    final long value = Long.parseLong(root.getAttribute("delayMS"));
                    order.setAttribute(OrderParameter.DELAY_TIME, Long.valueOf(value));
                }
                if(root.getAttribute("duration") != null) {
                    final long value = Long.parseLong(root.getAttribute("duration"));
                    order.setAttribute(OrderParameter.DURATION, Long.valueOf(value));
                }
                if(root.getAttribute("timeSelectionType") != null) {
                    final TimeSelectionType value = TimeSelectionType.fromLabel(root.getAttribute("timeSelectionType"));
                    order.setAttribute(OrderParameter.TIME_SELECTION_TYPE, value);
                }
                if(root.getAttribute("placedQty") != null) {
                    final int value = Integer.parseInt(root.getAttribute("placedQty"));
                    order.setPlacedQty(value);
                }
                if(root.getChild("placedOrders") != null) {
                    order.loadState(root.getChild("placedOrders"));
                }
                // recalculate runs last, after every attribute and the placed-order state are in
                // place, so it works from the restored values. It is skipped when the order info
                // is not a TimeWeightedOrder.
                if(order.getOrderInfo() instanceof TimeWeightedOrder) {
                    ((TimeWeightedOrder)order.getOrderInfo()).recalculate();
                }
            }

            // Mirrors the TWAP block without noOfOrders, chunkQty or the selection flag. Placed
            // quantity goes to setPlacedQuantity and placed-order state goes through
            // fromXmlElement.
            if(contingency instanceof VwapAlgo) {
                final VwapAlgo order = (VwapAlgo)contingency;
                if(root.getAttribute("totalQty") != null) {
                    final int value = Integer.parseInt(root.getAttribute("totalQty"));
                    order.setAttribute(OrderParameter.TOTAL_QUANTITY, Integer.valueOf(value));
                }
                if(root.getAttribute("startTS") != null) {
                    final long value = Long.parseLong(root.getAttribute("startTS"));
                    order.setAttribute(OrderParameter.START_TIMESTAMP, Long.valueOf(value));
                }
                if(root.getAttribute("stopTS") != null) {
                    final long value = Long.parseLong(root.getAttribute("stopTS"));
                    order.setAttribute(OrderParameter.STOP_TIMESTAMP, Long.valueOf(value));
                }
                if(root.getAttribute("delayMS") != null) {
                    final long value = Long.parseLong(root.getAttribute("delayMS"));
                    order.setAttribute(OrderParameter.DELAY_TIME, Long.valueOf(value));
                }
                if(root.getAttribute("duration") != null) {
                    final long value = Long.parseLong(root.getAttribute("duration"));
                    order.setAttribute(OrderParameter.DURATION, Long.valueOf(value));
                }
                if(root.getAttribute("timeSelectionType") != null) {
                    final TimeSelectionType value = TimeSelectionType.fromLabel(root.getAttribute("timeSelectionType"));
                    order.setAttribute(OrderParameter.TIME_SELECTION_TYPE, value);
                }
                if(root.getAttribute("placedQty") != null) {
                    final int value = Integer.parseInt(root.getAttribute("placedQty"));
                    order.setPlacedQuantity(value);
                }
                if(root.getChild("placedOrders") != null) {
                    order.fromXmlElement(root.getChild("placedOrders"));
                }
                // Recalculation happens after the attributes and placed orders are restored and
                // before the vwap_result tickets are loaded, so the tickets are applied on top of
                // the recalculated order.
                if(order.getOrderInfo() instanceof VolumeWeightedOrder) {
                    ((VolumeWeightedOrder)order.getOrderInfo()).recalculate();
                }
                if(root.getChild("vwap_result") != null) {
                    order.setTicketsFromXml(root.getChild("vwap_result"));
                }
            }
        } catch(Throwable ignore) {
            // Any Throwable raised in the try block is reported with the contingency's string form
            // and then swallowed. Callers get no signal other than the report and cannot tell a
            // partial load from a full one.
            ErrorReporter.report(ignore, ContingencyXmlInterpretor.class, "CVSContingencyXMLInterpretor.setXML() exception for contingency " + contingency);
        }
    }

    /**
     * Builds the element named by the order type's lookup name. Shared fields come first, then
     * each matching type block adds its part in the same independent-if style as setXml. A
     * contingency matching several types gets every part, and for a repeated attribute name the
     * last block's value is kept. On any Throwable the error is reported and null is returned.
     */
    public static XmlNode getXml(OrderContingency contingency) {
        try {
            final XmlNode root = new XmlNode(contingency.getOrderInfo().getOrderType().getLookupName());
            // An absent flag counts as false, and only true flags are written. setXml restores
            // false for any missing flag, so a false flag survives the round trip without being
            // stored.
            final Object o1 = contingency.getAttribute(OrderParameter.PREVIEW_WHEN_PLACING_ORDER_FLAG);
            final Object o2 = contingency.getAttribute(OrderParameter.PREVIEW_WHEN_CXLR_ORDER_FLAG);
            final Object o3 = contingency.getAttribute(OrderParameter.PREVIEW_WHEN_CXL_ORDER_FLAG);
            final boolean previewWhenPlacingOrderFlag = o1!=null ? (Boolean)o1:false;
            final boolean previewWhenCXLROrderFlag = o2!=null ? (Boolean)o2:false;
            final boolean previewWhenCXLOrderFlag = o3!=null ? (Boolean)o3:false;
            if(previewWhenPlacingOrderFlag) {
                root.setAttribute("previewWhenPlacing", String.valueOf(previewWhenPlacingOrderFlag));
            }
            if(previewWhenCXLROrderFlag) {
                root.setAttribute("previewWhenCxlr", String.valueOf(previewWhenCXLROrderFlag));
            }
            if(previewWhenCXLOrderFlag) {
                root.setAttribute("previewWhenCxl", String.valueOf(previewWhenCXLOrderFlag));
            }
            // id, group id and status are written for every contingency. The contract is written
            // only when getOrder returns one, as its String.valueOf form, which setXml looks up in
            // SecurityCache.
            root.setAttribute("id", contingency.getContingencyId());
            root.setAttribute("contingency_group_id", contingency.getContingencyGroup());
            root.setAttribute("status", String.valueOf(contingency.getStatus()));
            final Contract contract = contingency.getOrder();
            if(contract != null) {
                root.setAttribute("contract", String.valueOf(contract));
            }
            // writeCreationInfo returns null only for null info. The guard here means a
            // creationInfo child exists only when there is info to write.
            if(contingency.getCreationInfo() != null) {
                root.addChild(writeCreationInfo(contingency.getCreationInfo(), "creationInfo"));
            }
            // The account is split into description, title and provider, written as id, firmId and
            // providerId. providerId is omitted when the account has none. The trader label is
            // looked up for this account object, matching how setXml attaches it.
            final MessageView account = contingency.getAccount();
            if(account != null) {
                XmlNode node = new XmlNode("account");
                node.setAttribute("id", account.getDescription());
                node.setAttribute("firmId", account.getTitle());
                if (account.getAccount() != null)
                    node.setAttribute("providerId", OeDefaults.plainRenderer.formatOrderCancel(account.getAccount()));

                final LabeledQuote trader = contingency.getEnteredBy(account);
                if(trader != null) {
                    node.setAttribute("traderId", trader.getLabel());
                }
                root.addChild(node);
            }
            // The previous element is always added, even when savePreviousOrders leaves it empty
            // because there are no ids. setXml then skips loading, since the node has no children.
            if(contingency instanceof SimpleContingency) {
                SimpleContingency simple = (SimpleContingency)contingency;
                root.setAttribute("buySell", OeDefaults.plainRenderer.formatOrderList(simple.getOrderType()));
                XmlNode node = new XmlNode("previous");
                savePreviousOrders(node, simple);
                root.addChild(node);
            }
            if(contingency instanceof ContingencyOrder) {
                ContingencyOrder order = (ContingencyOrder)contingency;
                root.setAttribute("source", order.getState().getCode());
                root.setAttribute("sourceOrderId", order.getOrderId());
                XmlNode node;
                // The source element is written only when a current reference price exists.
                // Counters of zero or below are omitted, and setXml reads an omitted counter as 0.
                // totalQuantity is derived: quantity 5 plus attached 3 writes 8. Quantity 0 with
                // nothing attached writes no totalQuantity.
                PriceLevel detail2 = order.getCurrentReferencePrice();
                if(detail2 != null) {
                    node = new XmlNode("source");
                    node.setAttribute("buySell", OeDefaults.plainRenderer.formatOrderList(detail2.getInstrument()));
                    node.setAttribute("quantity", String.valueOf(detail2.getQuantity()));
                    node.setAttribute("price", String.valueOf(detail2.getPrice()));
                    final int restored0 = order.getFilledQuantityAtAttach();
                    if(restored0 > 0) {
                        node.setAttribute("attachedQuantity", String.valueOf(restored0));
                    }
                    final int filled0 = order.getEntryFilledQuantity();
                    if(filled0 > 0) {
                        node.setAttribute("filledQuantity", String.valueOf(filled0));
                    }
                    final int total0 = detail2.getQuantity() + restored0;
                    if(total0 > 0) {
                        node.setAttribute("totalQuantity", String.valueOf(total0));
                    }
                    root.addChild(node);
                }
                // The single position and the position set are written independently. The set's
                // elements are all named sourcePosition, and setXml reads them from the
                // sourcePositions child by position without checking the name.
                TrackedPosition pos = order.getEntryPosition();
                if(pos != null) {
                    node = new XmlNode("sourcePosition");
                    node.setAttribute("buySell", OeDefaults.plainRenderer.formatOrderList(pos.getSide()));
                    node.setAttribute("quantity", String.valueOf(pos.getQuantity()));
                    node.setAttribute("price", String.valueOf(pos.getPrice()));
                    node.setAttribute("key", pos.getTag());
                    root.addChild(node);
                }
                AggregatePosition set = order.getPositionSet();
                if(set != null) {
                    node = new XmlNode("sourcePositions");
                    for(TrackedPosition fi : (Iterable<TrackedPosition>)set.toPosition()) {
                        XmlNode array = new XmlNode("sourcePosition");
                        array.setAttribute("buySell", OeDefaults.plainRenderer.formatOrderList(fi.getSide()));
                        array.setAttribute("quantity", String.valueOf(fi.getQuantity()));
                        array.setAttribute("price", String.valueOf(fi.getPrice()));
                        array.setAttribute("key", fi.getTag());
                        node.addChild(array);
                    }
                    root.addChild(node);
                }
                // synthNP and sourceContingencyId are always written. quantity is written only
                // when the QUANTITY attribute is set, and totalQuantity only when the entry
                // quantity is positive.
                root.setAttribute("synthNP", String.valueOf(order.isOverridden()));
                root.setAttribute("sourceContingencyId", order.getContingencyId2());
                {
                    Object x = contingency.getAttribute(OrderParameter.QUANTITY);
                    if(x != null) {
                        root.setAttribute("quantity", String.valueOf(x));
                    }
                }
                final int entryQuantity = order.getEntryQuantityValue();
                if(entryQuantity > 0) {
                    root.setAttribute("totalQuantity", String.valueOf(entryQuantity));
                }
                final Object side = contingency.getAttribute(OrderParameter.BUY_SELL);
                if(side != null) {
                    root.setAttribute("buySell", OeDefaults.plainRenderer.formatOrderList((Side)side));
                }
                // One exit element is written per exit. Each carries its index so setXml can match
                // it back through getExit whatever the element order. filledQuantity holds the
                // sequence and quantityAdj the retry count.
                node = new XmlNode("exits");
                for(int i=0; i<order.getExitCount(); i++) {
                    final ExitOrders exit = order.getExit(i);
                    XmlNode child = new XmlNode("exit");
                    child.setAttribute("exitOrderId", exit.getCurrentExitId());
                    child.setAttribute("filledQuantity", String.valueOf(exit.getSequence()));
                    child.setAttribute("index", String.valueOf(i));
                    child.setAttribute("quantityAdj", String.valueOf(exit.getRetryCount()));
                    // Both id lists are read while holding the exit's monitor, so they reflect one
                    // moment for any other code that locks the same exit. Null ids are skipped in
                    // both lists, and the orders and previous children are added even when empty.
                    synchronized(exit) {
                        XmlNode orders = new XmlNode("orders");
                        String[] idList = exit.getExitIds();
                        if(idList != null && idList.length > 0) {
                            for(int j=0; j<idList.length; j++) {
                                final String id = idList[j];
                                if(id != null) {
                                    XmlNode ord = new XmlNode("order");
                                    ord.setAttribute("exitOrderId", id);
                                    orders.addChild(ord);
                                }
                            }
                        }
                        child.addChild(orders);
                        orders = new XmlNode("previous");
                        final ObjectListView entries = exit.getOrders();
                        if(entries.size() > 0) {
                            for(int j=0; j<entries.size(); j++) {
                                final String id = (String)entries.get(j);
                                if(id != null) {
                                    XmlNode ord = new XmlNode("order");
                                    ord.setAttribute("exitOrderId", id);
                                    orders.addChild(ord);
                                }
                            }
                        }
                        child.addChild(orders);
                    }
                    node.addChild(child);
                }
                root.addChild(node);
            }
            // Special instructions default to an empty string when the stored value is not a
            // String, so the attribute is always present. setXml then stores that empty string.
            if(contingency instanceof TimedExitOrder) {
                TimedExitOrder order = (TimedExitOrder)contingency;
                root.setAttribute("orderType", OeDefaults.plainRenderer.formatOrderCancelReplace((OrderType)order.getAttribute(OrderParameter.ORDER_TYPE)));
                root.setAttribute("activationTime", String.valueOf(order.getAttribute(OrderParameter.DATE_AND_TIME)));
                root.setAttribute("offset", String.valueOf(order.getAttribute(OrderParameter.OFFSET)));
                final Object x = order.getAttribute(OrderParameter.SPECIAL_INSTRUCTIONS);
                root.setAttribute("specialInstructions", x instanceof String ? (String)x:"");
            }
            // Timed entry writes its activation time under activationTS and its order id as oID,
            // the names its setXml block reads.
            if(contingency instanceof TimedEntryOrder) {
                TimedEntryOrder order = (TimedEntryOrder)contingency;
                root.setAttribute("quantity", String.valueOf(order.getAttribute(OrderParameter.QUANTITY)));
                root.setAttribute("orderType", OeDefaults.plainRenderer.formatOrderCancelReplace((OrderType)order.getAttribute(OrderParameter.ORDER_TYPE)));
                root.setAttribute("price", String.valueOf(order.getAttribute(OrderParameter.PRICE)));
                root.setAttribute("activationTS", String.valueOf(order.getAttribute(OrderParameter.DATE_AND_TIME)));
                root.setAttribute("oID", order.getOrderId());
                final Object x = order.getAttribute(OrderParameter.SPECIAL_INSTRUCTIONS);
                root.setAttribute("specialInstructions", x instanceof String ? (String)x:"");
            }
            // oppositeExitIsAdjustedFlag is written from getEntryQuantityRaw. The
            // SplitProfitableExitStrategy block of setXml passes the same attribute to
            // setPendingExit.
            if(contingency instanceof SplitProfitableExitStrategy) {
                SplitProfitableExitStrategy ps = (SplitProfitableExitStrategy)contingency;
                root.setAttribute("reverseFlag", String.valueOf(ps.getAttribute(OrderParameter.REVERSE_FLAG)));
                root.setAttribute("gap_1", String.valueOf(ps.getAttribute(OrderParameter.OFFSET_1)));
                root.setAttribute("gap_2", String.valueOf(ps.getAttribute(OrderParameter.OFFSET_2)));
                root.setAttribute("pQty_1", String.valueOf(ps.getAttribute(OrderParameter.PERCENT_QUANTITY)));
                root.setAttribute("oppositeExitIsAdjustedFlag", String.valueOf(ps.getEntryQuantityRaw()));
            }
            // Writes reverseFlag, offset and price through String.valueOf. Each value is converted
            // as stored.
            if(contingency instanceof ProfitableExitStrategy) {
                ProfitableExitStrategy ps = (ProfitableExitStrategy)contingency;
                root.setAttribute("reverseFlag", String.valueOf(ps.getAttribute(OrderParameter.REVERSE_FLAG)));
                root.setAttribute("offset", String.valueOf(ps.getAttribute(OrderParameter.OFFSET)));
                root.setAttribute("price", String.valueOf(ps.getAttribute(OrderParameter.PRICE)));
            }
            // Writes the order id as oID plus price and quantity. No null checks are made at this
            // point.
            if(contingency instanceof ContingentEntryOrder) {
                ContingentEntryOrder order = (ContingentEntryOrder)contingency;
                root.setAttribute("oID", order.getOrderId());
                root.setAttribute("price", String.valueOf(order.getAttribute(OrderParameter.PRICE)));
                root.setAttribute("quantity", String.valueOf(order.getAttribute(OrderParameter.QUANTITY)));
            }
            // Writes the offset that setXml requires for this type.
            if(contingency instanceof ContingentOffsetOrder) {
                ContingentOffsetOrder order = (ContingentOffsetOrder)contingency;
                root.setAttribute("offset", String.valueOf(order.getAttribute(OrderParameter.OFFSET)));
            }
            // Each entry's flag picks the element name, contingent for true and order for false,
            // which is how setXml recovers the flag. Entries are written in iteration order.
            if(contingency instanceof OcoContingency) {
                OcoContingency order = (OcoContingency)contingency;
                XmlNode node = new XmlNode("orders");
                for(Pair2 entry : (Iterable<Pair2>)order.getEntries()) {
                    final String id = (String)entry.getKey();
                    final boolean flag = ((Boolean)entry.getValue()).booleanValue();
                    XmlNode ord = new XmlNode(flag ? "contingent":"order");
                    ord.setAttribute("id", id);
                    node.addChild(ord);
                }
                root.addChild(node);
            }
            // Each order id becomes an o element with an id attribute. setXml reads only that
            // attribute back and ignores the element name.
            if(contingency instanceof OcaGroup) {
                OcaGroup order = (OcaGroup)contingency;
                XmlNode node = new XmlNode("orders");
                for(String oid : (Iterable<String>)order.getOrders()) {
                    XmlNode ord = new XmlNode("o");
                    ord.setAttribute("id", oid);
                    node.addChild(ord);
                }
                root.addChild(node);
            }
            // Every TWAP parameter is written through String.valueOf, and placedQty comes from
            // getPlacedQty. The child element the strategy builds in saveState is appended as it
            // is.
            if(contingency instanceof TwapStrategy) {
                TwapStrategy order = (TwapStrategy)contingency;
                Object o = order.getAttribute(OrderParameter.TOTAL_QUANTITY);
                root.setAttribute("totalQty", String.valueOf(o));
                o = order.getAttribute(OrderParameter.NO_OF_ORDERS);
                root.setAttribute("noOfOrders", String.valueOf(o));
                o = order.getAttribute(OrderParameter.CHUNK_QUANTITY);
                root.setAttribute("chunkQty", String.valueOf(o));
                o = order.getAttribute(OrderParameter.NO_OF_ORDERS_SELECTED);
                root.setAttribute("selectionNoOfOrders", String.valueOf(o));
                o = order.getAttribute(OrderParameter.START_TIMESTAMP);
                root.setAttribute("startTS", String.valueOf(o));
                o = order.getAttribute(OrderParameter.STOP_TIMESTAMP);
                root.setAttribute("stopTS", String.valueOf(o));
                o = order.getAttribute(OrderParameter.DURATION);
                root.setAttribute("duration", String.valueOf(o));
                o = order.getAttribute(OrderParameter.DELAY_TIME);
                root.setAttribute("delayMS", String.valueOf(o));
                o = order.getAttribute(OrderParameter.TIME_SELECTION_TYPE);
                root.setAttribute("timeSelectionType", String.valueOf(o));
                root.setAttribute("placedQty", String.valueOf(order.getPlacedQty()));
                root.addChild(order.saveState());
            }
            // VWAP writes the same time and quantity fields as TWAP, then appends the strategy's
            // own toXmlElement output followed by its tickets element.
            if(contingency instanceof VwapAlgo) {
                VwapAlgo order = (VwapAlgo)contingency;
                Object o = order.getAttribute(OrderParameter.TOTAL_QUANTITY);
                root.setAttribute("totalQty", String.valueOf(o));
                o = order.getAttribute(OrderParameter.START_TIMESTAMP);
                root.setAttribute("startTS", String.valueOf(o));
                o = order.getAttribute(OrderParameter.STOP_TIMESTAMP);
                root.setAttribute("stopTS", String.valueOf(o));
                o = order.getAttribute(OrderParameter.DURATION);
                root.setAttribute("duration", String.valueOf(o));
                o = order.getAttribute(OrderParameter.DELAY_TIME);
                root.setAttribute("delayMS", String.valueOf(o));
                o = order.getAttribute(OrderParameter.TIME_SELECTION_TYPE);
                root.setAttribute("timeSelectionType", String.valueOf(o));
                root.setAttribute("placedQty", String.valueOf(order.getPlacedQuantity()));
                root.addChild(order.toXmlElement());
                root.addChild(order.getTicketsXml());
            }
            // Written for any type whenever the attribute is set, matching the read in setXml that
            // applies to every type.
            if(contingency.getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE) != null) {
                Object o = contingency.getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE);
                root.setAttribute("marketPriceToActivateChase", String.valueOf(o));
            }
            // A missing trigger is treated as -1, and negative triggers are left out, while 0 is
            // still written. Example: a null trigger gives -1 and no attribute; a trigger of 4
            // writes chaseActivationTrigger=4.
            if(contingency instanceof TrailingLimitContingency) {
                TrailingLimitContingency order = (TrailingLimitContingency)contingency;
                root.setAttribute("limitOrderId", order.getOrderId());
                final Object x0 = order.getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER);
                final int chaseActivationTrigger = x0 != null ? (Integer)x0:-1;
                if(chaseActivationTrigger >= 0) {
                    root.setAttribute("chaseActivationTrigger", String.valueOf(chaseActivationTrigger));
                }
                final Object x1 = order.getAttribute(OrderParameter.TRAILING_TRIGGER);
                final int trailingTrigger = x1 != null ? (Integer)x1:-1;
                if(trailingTrigger >= 0) {
                    root.setAttribute("limitTrailingTrigger", String.valueOf(trailingTrigger));
                }
                root.setAttribute("price", String.valueOf(order.getAttribute(OrderParameter.PRICE)));
                root.setAttribute("quantity", String.valueOf(order.getAttribute(OrderParameter.QUANTITY)));
                root.setAttribute("chaseActivated", String.valueOf(order.isChaseActive()));
            }
            // Same trigger handling as the trailing limit type, but the order id comes from
            // getContingentOrderId and the chase flag from isChaseActivated.
            if(contingency instanceof TrailingStopContingency) {
                TrailingStopContingency order = (TrailingStopContingency)contingency;
                root.setAttribute("limitOrderId", order.getContingentOrderId());
                final Object x0 = order.getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER);
                final int chaseActivationTrigger = x0 != null ? (Integer)x0:-1;
                if(chaseActivationTrigger >= 0) {
                    root.setAttribute("chaseActivationTrigger", String.valueOf(chaseActivationTrigger));
                }
                final Object x1 = order.getAttribute(OrderParameter.TRAILING_TRIGGER);
                final int trailingTrigger = x1 != null ? (Integer)x1:-1;
                if(trailingTrigger >= 0) {
                    root.setAttribute("limitTrailingTrigger", String.valueOf(trailingTrigger));
                }
                root.setAttribute("price", String.valueOf(order.getAttribute(OrderParameter.PRICE)));
                root.setAttribute("quantity", String.valueOf(order.getAttribute(OrderParameter.QUANTITY)));
                root.setAttribute("chaseActivated", String.valueOf(order.isChaseActivated()));
            }
            // This variant writes the two trigger parameters under stopActivationTrigger and
            // stopTrailingTrigger, still omitting negative or missing ones. The breakeven fields
            // and chase flag are written only when getEntryQuantityRaw is true.
            if(contingency instanceof TrailingStopContingency2) {
                TrailingStopContingency2 order = (TrailingStopContingency2)contingency;
                root.setAttribute("stopOrderType", OeDefaults.plainRenderer.formatOrderCancelReplace((OrderType)order.getAttribute(OrderParameter.ORDER_TYPE)));
                root.setAttribute("reverseFlag", String.valueOf(order.getAttribute(OrderParameter.REVERSE_FLAG)));
                final Object x0 = order.getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER);
                final int chaseActivationTrigger = x0 != null ? (Integer)x0:-1;
                if(chaseActivationTrigger >= 0) {
                    root.setAttribute("stopActivationTrigger", String.valueOf(chaseActivationTrigger));
                }
                final Object x1 = order.getAttribute(OrderParameter.TRAILING_TRIGGER);
                final int trailingTrigger = x1 != null ? (Integer)x1:-1;
                if(trailingTrigger >= 0) {
                    root.setAttribute("stopTrailingTrigger", String.valueOf(trailingTrigger));
                }
                root.setAttribute("stopLimitGap", String.valueOf(order.getAttribute(OrderParameter.STOP_OFFSET)));
                root.setAttribute("stwlPrice", String.valueOf(order.getAttribute(OrderParameter.STWL_PRICE)));
                root.setAttribute("stopGap", String.valueOf(order.getAttribute(OrderParameter.OFFSET)));
                root.setAttribute("price", String.valueOf(order.getAttribute(OrderParameter.PRICE)));
                if(order.getEntryQuantityRaw()) {
                    root.setAttribute("breakeven", String.valueOf(order.getAttribute(OrderParameter.BREAKEVEN_FLAG)));
                    root.setAttribute("breakevenValue", String.valueOf(order.getAttribute(OrderParameter.BREAKEVEN_VALUE)));
                    root.setAttribute("chaseActivated", String.valueOf(order.isChaseTriggered()));
                }
            }
            // The child order id is written as limitOrderId, the same name setXml passes to
            // setChildOrderId, along with the bid-side limits.
            if(contingency instanceof AutoBestBidOrder) {
                AutoBestBidOrder order = (AutoBestBidOrder)contingency;
                root.setAttribute("limitOrderId", order.getChildOrderId());
                root.setAttribute("quantity", String.valueOf(order.getAttribute(OrderParameter.QUANTITY)));
                root.setAttribute("price", String.valueOf(order.getAttribute(OrderParameter.PRICE)));
                root.setAttribute("minBidPrice", String.valueOf(order.getAttribute(OrderParameter.MIN_BID_PRICE)));
                root.setAttribute("maxBidPrice", String.valueOf(order.getAttribute(OrderParameter.MAX_BID_PRICE)));
                root.setAttribute("ticksAboveBestBid", String.valueOf(order.getAttribute(OrderParameter.TICKS_ABOVE_BEST_BID)));
            }
            // The entry order id is written as limitOrderId, next to the ask-side limits and tick
            // distance.
            if(contingency instanceof BestAskContingency) {
                BestAskContingency order = (BestAskContingency)contingency;
                root.setAttribute("limitOrderId", order.getEntryOrderId());
                root.setAttribute("quantity", String.valueOf(order.getAttribute(OrderParameter.QUANTITY)));
                root.setAttribute("price", String.valueOf(order.getAttribute(OrderParameter.PRICE)));
                root.setAttribute("minAskPrice", String.valueOf(order.getAttribute(OrderParameter.MIN_ASK_PRICE)));
                root.setAttribute("maxAskPrice", String.valueOf(order.getAttribute(OrderParameter.MAX_ASK_PRICE)));
                root.setAttribute("ticksBelowBestAsk", String.valueOf(order.getAttribute(OrderParameter.TICKS_BELOW_BEST_ASK)));
            }
            // Filled quantities are iterated from cloneQuantities rather than the live map. Keys
            // and values are cast to String and Integer, so an entry of any other type throws
            // ClassCastException and the catch turns the whole result into null.
            if(contingency instanceof IcebergOrder) {
                IcebergOrder iceberg = (IcebergOrder)contingency;
                root.setAttribute("oID", iceberg.getContingencyOrderId());
                root.setAttribute("activated", String.valueOf(iceberg.isInitialQuantityPending()));
                root.setAttribute("initialQty", String.valueOf(iceberg.getAttribute(OrderParameter.INITIAL_QUANTITY)));
                root.setAttribute("incrementalQty", String.valueOf(iceberg.getAttribute(OrderParameter.INCREMENT_QUANTITY)));
                root.setAttribute("totalQty", String.valueOf(iceberg.getAttribute(OrderParameter.TOTAL_QUANTITY)));
                root.setAttribute("minQuantity", String.valueOf(iceberg.getAttribute(OrderParameter.MINIMUM_QUANTITY)));
                root.setAttribute("price", String.valueOf(iceberg.getAttribute(OrderParameter.PRICE)));
                root.setAttribute("filledQty", String.valueOf(iceberg.getFilledQuantity()));
                final OrderType type = (OrderType)iceberg.getAttribute(OrderParameter.ORDER_TYPE);
                root.setAttribute("orderType", OeDefaults.plainRenderer.formatOrderCancelReplace(type));
                root.setAttribute("shouldPlaceNext", String.valueOf(iceberg.isAssuring()));
                XmlNode n = new XmlNode("filledOrders");
                for(Map.Entry entry : (Set<Map.Entry>)iceberg.cloneQuantities().entrySet()) {
                    final String key = (String)entry.getKey();
                    final int filledQty = ((Integer)entry.getValue()).intValue();
                    XmlNode oNode = new XmlNode("order");
                    oNode.setAttribute("key", key);
                    oNode.setAttribute("filledQty", String.valueOf(filledQty));
                    n.addChild(oNode);
                }
                root.addChild(n);
            }
            // The variable iceberg writes its order type from getIcebergOrderType on the order
            // info. The increment sequence is written as one increment element per value in list
            // order, which setXml reads back in the same order.
            if(contingency instanceof IcebergOrder2) {
                IcebergOrder2 iceberg2 = (IcebergOrder2)contingency;
                VariableIcebergOrder info = (VariableIcebergOrder)iceberg2.getOrderInfo();
                root.setAttribute("oID", iceberg2.getCurrentOrderId());
                root.setAttribute("maxRandomIncrement", String.valueOf(info.getMaxRandomIncrement()));
                root.setAttribute("totalQty", String.valueOf(info.getTotalQuantity()));
                root.setAttribute("price", String.valueOf(info.getPrice()));
                root.setAttribute("filledQty", String.valueOf(iceberg2.getTotalFilled()));
                root.setAttribute("currentStepQuantity", String.valueOf(iceberg2.getDisplayQty()));
                root.setAttribute("stepIndex", String.valueOf(iceberg2.getSliceIndex()));
                root.setAttribute("orderType", OeDefaults.plainRenderer.formatOrderCancelReplace(info.getIcebergOrderType()));
                XmlNode n = new XmlNode("filledOrders");
                for(Map.Entry entry : (Set<Map.Entry>)iceberg2.getFilledQuantities().entrySet()) {
                    final String key = (String)entry.getKey();
                    final int filledQty = ((Integer)entry.getValue()).intValue();
                    XmlNode oNode = new XmlNode("order");
                    oNode.setAttribute("key", key);
                    oNode.setAttribute("filledQty", String.valueOf(filledQty));
                    n.addChild(oNode);
                }
                root.addChild(n);

                n = new XmlNode("incrementSequence");
                IntListView sequence = info.getIncrementSequence();
                for(int i=0; i<sequence.size(); i++) {
                    XmlNode incr = new XmlNode("increment");
                    incr.setAttribute("value", String.valueOf(sequence.get(i)));
                    n.addChild(incr);
                }
                root.addChild(n);
            }
            // The weight for each account is read at the same index as the account. The current
            // account is found by identity comparison, so only the exact instance held as current
            // instrument gets isCurrentAccount.
            if(contingency instanceof RandomIcebergStrategy) {
                RandomIcebergStrategy strategy = (RandomIcebergStrategy)contingency;
                RandomIcebergOrder info = (RandomIcebergOrder)strategy.getOrderInfo();
                {
                    XmlNode node = new XmlNode("accounts");
                    ObjectListView accounts = info.getOrderBook();
                    IntList weights = info.getLevels();
                    for(int i=0; i<accounts.size(); i++) {
                        MessageView account0 = (MessageView)accounts.get(i);
                        int levelQty0 = weights.get(i);
                        XmlNode accountNode = OeDefaults.styles.toElement("account", account0);
                        accountNode.setAttribute("weight", String.valueOf(levelQty0));
                        if(account0 == strategy.getCurrentInstrument()) {
                            accountNode.setAttribute("isCurrentAccount", String.valueOf(Boolean.TRUE));
                        }
                        final LabeledQuote trader = contingency.getEnteredBy(account0);
                        if(trader != null) {
                            accountNode.setAttribute("traderId", trader.getLabel());
                        }
                        node.addChild(accountNode);
                    }
                    root.addChild(node);
                }
                root.setAttribute("oID", strategy.getCurrentOrderId());
                root.setAttribute("maxRandomIncrement", String.valueOf(info.getMaxRandomIncrement()));
                root.setAttribute("totalQty", String.valueOf(info.getTotalQuantity()));
                root.setAttribute("price", String.valueOf(info.getPrice()));
                root.setAttribute("filledQty", String.valueOf(strategy.getFilledQty()));
                root.setAttribute("currentStepQuantity", String.valueOf(strategy.getCurrentQty()));

                // Delay settings are written only when delay is enabled. setXml reads a missing
                // useDelay as false and then skips the other delay attributes.
                if(info.isEnableDelay()) {
                    root.setAttribute("useDelay", String.valueOf(info.isEnableDelay()));
                    boolean isRandomDelay = info.getDelayMode() == DelayMode.RANDOM;
                    root.setAttribute("isRandomDelay", String.valueOf(isRandomDelay));
                    if(isRandomDelay) {
                        root.setAttribute("minRandomDelay", String.valueOf(info.getMinRandomDelay()));
                        root.setAttribute("maxRandomDelay", String.valueOf(info.getMaxRandomDelay()));
                    } else {
                        root.setAttribute("delay", String.valueOf(info.getDelay()));
                    }
                }

                XmlNode n = new XmlNode("filledOrders");
                for(Map.Entry entry : (Set<Map.Entry>)strategy.getFilledByOrderId().entrySet()) {
                    final String key = (String)entry.getKey();
                    final int filledQty = ((Integer)entry.getValue()).intValue();
                    XmlNode oNode = new XmlNode("order");
                    oNode.setAttribute("key", key);
                    oNode.setAttribute("filledQty", String.valueOf(filledQty));
                    n.addChild(oNode);
                }
                root.addChild(n);

                // Per-account fills are keyed by account object and written as id, firm and
                // provider, the three parts setXml uses to rebuild a Security key.
                n = new XmlNode("filledQuantityPerAccount");
                for(Map.Entry entry : (Set<Map.Entry>)strategy.getFilledByInstrument().entrySet()) {
                    final MessageView account0 = (MessageView)entry.getKey();
                    final int filledQty = ((Integer)entry.getValue()).intValue();
                    XmlNode acc = new XmlNode("account");
                    acc.setAttribute("id", account0.getDescription());
                    acc.setAttribute("firm", account0.getTitle());
                    acc.setAttribute("provider", OeDefaults.plainRenderer.formatOrderCancel(account0.getAccount()));
                    acc.setAttribute("filledQty", String.valueOf(filledQty));
                    n.addChild(acc);
                }
                root.addChild(n);
            }
            // NUMBER_OF_LEVELS decides how many level elements are written. Every level from 1 to
            // that count must hold an Integer quantity and a Double price, or unboxing throws and
            // the result is null. The total is written on both the root and the levels element.
            if(contingency instanceof ScaleIn) {
                ScaleIn order = (ScaleIn)contingency;
                final int levelCount = ((Integer)order.getAttribute(OrderParameter.NUMBER_OF_LEVELS)).intValue();
                Object ob = order.getAttribute(OrderParameter.PRICE);
                if(ob != null) {
                    root.setAttribute("startingPrice", String.valueOf(ob));
                }
                ob = order.getAttribute(OrderParameter.OFFSET);
                if(ob != null) {
                    root.setAttribute("startingOffset", String.valueOf(ob));
                }
                ob = order.getAttribute(OrderParameter.OFFSET_INCREMENT);
                if(ob != null) {
                    root.setAttribute("gapIncrement", String.valueOf(ob));
                }
                ob = order.getAttribute(OrderParameter.INITIAL_QUANTITY);
                if(ob != null) {
                    root.setAttribute("initialQuantity", String.valueOf(ob));
                }
                ob = order.getAttribute(OrderParameter.TOTAL_QUANTITY);
                if(ob != null) {
                    root.setAttribute("totalQuantity", String.valueOf(ob));
                }
                XmlNode list = new XmlNode("levels");
                list.setAttribute("totalQuantity", String.valueOf(order.getAttribute(OrderParameter.TOTAL_QUANTITY)));
                for(int i=1; i<=levelCount; i++) {
                    int qty = ((Integer)order.getAttribute(OrderParameter.withIndex(OrderParameter.QUANTITY, i))).intValue();
                    double px = ((Double)order.getAttribute(OrderParameter.withIndex(OrderParameter.PRICE, i))).doubleValue();
                    XmlNode node = new XmlNode("level");
                    node.setAttribute("quantity", String.valueOf(qty));
                    node.setAttribute("price", String.valueOf(px));
                    node.setAttribute("oID", order.getLevelOrderId(i));
                    list.addChild(node);
                }
                root.addChild(list);
            }
            // Scale-out writes the same layout with an Integer offset per level in place of the
            // price. It has no startingPrice attribute.
            if(contingency instanceof ScaleOutStrategy) {
                ScaleOutStrategy strategy = (ScaleOutStrategy)contingency;
                final int levelCount = ((Integer)strategy.getAttribute(OrderParameter.NUMBER_OF_LEVELS)).intValue();
                Object ob = strategy.getAttribute(OrderParameter.OFFSET);
                if(ob != null) {
                    root.setAttribute("startingOffset", String.valueOf(ob));
                }
                ob = strategy.getAttribute(OrderParameter.OFFSET_INCREMENT);
                if(ob != null) {
                    root.setAttribute("gapIncrement", String.valueOf(ob));
                }
                ob = strategy.getAttribute(OrderParameter.INITIAL_QUANTITY);
                if(ob != null) {
                    root.setAttribute("initialQuantity", String.valueOf(ob));
                }
                ob = strategy.getAttribute(OrderParameter.TOTAL_QUANTITY);
                if(ob != null) {
                    root.setAttribute("totalQuantity", String.valueOf(ob));
                }
                XmlNode list = new XmlNode("levels");
                list.setAttribute("totalQuantity", String.valueOf(strategy.getAttribute(OrderParameter.TOTAL_QUANTITY)));
                for(int i=1; i<=levelCount; i++) {
                    int qty = ((Integer)strategy.getAttribute(OrderParameter.withIndex(OrderParameter.QUANTITY, i))).intValue();
                    int offset = ((Integer)strategy.getAttribute(OrderParameter.withIndex(OrderParameter.OFFSET, i))).intValue();
                    XmlNode node = new XmlNode("level");
                    node.setAttribute("quantity", String.valueOf(qty));
                    node.setAttribute("offset", String.valueOf(offset));
                    node.setAttribute("oID", strategy.getLevelOrderId(i));
                    list.addChild(node);
                }
                root.addChild(list);
            }
            // activationTicksFromMarket is written as stored, so a value restored as
            // Integer.MAX_VALUE is written out as 2147483647. Legs 1 to NUMBER_OF_LEVELS are
            // written by recursive getXml calls. Each leg element then gets the parent's indexed
            // offset, order type and bidAskLast.
            if(contingency instanceof SpreadLeggerOrder) {
                SpreadLeggerOrder order = (SpreadLeggerOrder)contingency;
                root.setAttribute("activationTrigger", String.valueOf(contingency.getAttribute(OrderParameter.ACTIVATION_TRIGGER)));

                root.setAttribute("activationTicksFromMarket", String.valueOf((contingency.getAttribute(OrderParameter.ACTIVATION_TICKS_FROM_MARKET))));

                root.setAttribute("activated", String.valueOf(order.isActivated()));

                root.setAttribute("icebergFlag", String.valueOf(contingency.getAttribute(OrderParameter.ICEBERG_FLAG)));

                {
                    final Object x = contingency.getAttribute(OrderParameter.SPECIAL_INSTRUCTIONS);
                    root.setAttribute("specialInstructions", x instanceof String ? (String)x:"");
                }

                XmlNode list = new XmlNode("legs");
                final int levelCount = ((Integer)contingency.getAttribute(OrderParameter.NUMBER_OF_LEVELS)).intValue();
                final IcebergOrder[] levels = order.getLevels();
                for(int i=0; i<levelCount; i++) {
                    // A failing recursive call returns null, and the next setAttribute on it
                    // throws into this method's catch, so the whole result becomes null.
                    XmlNode node = getXml(levels[i]);
                    int j = i+1;
                    node.setAttribute("offset", String.valueOf(((Integer)contingency.getAttribute(OrderParameter.withIndex(OrderParameter.OFFSET, j))).intValue()));
                    final OrderType type = (OrderType)contingency.getAttribute(OrderParameter.withIndex(OrderParameter.ORDER_TYPE, j));
                    node.setAttribute("orderType", OeDefaults.plainRenderer.formatOrderCancelReplace(type));
                    node.setAttribute("bidAskLast", (String)contingency.getAttribute(OrderParameter.withIndex(OrderParameter.BID_ASK_LAST, j)));
                    list.addChild(node);
                }
                root.addChild(list);
            }
            // Components are written in getEnabledPositions order, the same order setXml uses to
            // match them back by position. Each gets its componentEnabled flag from the compound's
            // per-type attribute.
            if(contingency instanceof CompoundContingency) {
                CompoundContingency compound = (CompoundContingency)contingency;
                XmlNode node = new XmlNode("components");
                for(ContingencyOrder sub : (Iterable<ContingencyOrder>)compound.getEnabledPositions()) {
                    XmlNode child = getXml(sub);
                    child.setAttribute("componentEnabled", String.valueOf(compound.getAttribute(sub.getOrderInfo().getOrderType(), OrderParameter.ENABLE_COMPONENT)));
                    node.addChild(child);
                }
                root.addChild(node);
            }
            return root;
        } catch(Throwable ignore) {
            ErrorReporter.report(ignore, ContingencyXmlInterpretor.class, "CVSContingencyXMLInterpretor.getXML() exception for contingency " + contingency);
            return null;
        }
    }

    // ------------------
    // serialize creation info
    // ------------------
    private static void readCreationInfo(OrderInfo info, XmlNode root) {
        // A null node is ignored. The timestamp comes from the millisecond attribute when present
        // and otherwise from exchangeDate parsed by DateTime; writeCreationInfo writes both, so
        // either path works. isSettled parses to false when absent.
        if(root == null) return;

        final String exchange = root.getAttribute("exchangeId");
        final AssetClass asset = AssetClass.fromCode(root.getAttribute("assetClass"));
        final Timestamp2 stamp = new Timestamp2(exchange, asset);

        final String millis = root.getAttribute("timestamp");
        if(millis != null) {
            stamp.setMillis(Long.parseLong(millis));
        } else {
            final String text = root.getAttribute("exchangeDate");
            stamp.setMillis(new DateTime(text).getMillis());
        }

        info.setTemplate(stamp);

        final String scope = root.getAttribute("isSettled");
        info.setSelected(Boolean.parseBoolean(scope));

        // tradingDay is required. A missing value throws NumberFormatException, which reaches
        // setXml's catch after the template and selection are already set on this info but before
        // the info is handed to the contingency. version is optional.
        final String index = root.getAttribute("tradingDay");
        info.setIndex(Integer.parseInt(index));

        if(root.getAttribute("version") != null) {
            final String version = root.getAttribute("version");
            info.setCount(Integer.parseInt(version));
        }
    }

    /**
     * Returns null for null info. The timestamp attributes are written only when a template
     * exists, and assetClass only when its calendar is set. exchangeDate repeats the same instant
     * as a DateTime string for the fallback read.
     */
    private static XmlNode writeCreationInfo(OrderInfo info, String name) {
        if(info == null) return null;

        XmlNode root = new XmlNode(name);

        root.setAttribute("isSettled", String.valueOf(info.isSelected()));

        root.setAttribute("tradingDay", String.valueOf(info.getIndex()));

        final Timestamp2 ts = info.getTemplate();
        if(ts != null) {
            root.setAttribute("exchangeId", ts.getSessionName());
            final AssetClass cal = ts.getCalendar();
            if(cal != null) {
                root.setAttribute("assetClass", cal.toString());
            }
            root.setAttribute("timestamp", String.valueOf(ts.getMillis()));
            root.setAttribute("exchangeDate", String.valueOf(new DateTime(ts.getMillis())));
        }

        root.setAttribute("version", String.valueOf(info.getCount()));

        return root;
    }

    /**
     * Writes each id from getContingencyIds as an order child with an id attribute, leaving the
     * node empty for a null or empty list. Failures are reported here and not rethrown, so getXml
     * continues with the other fields.
     */
    private static void savePreviousOrders(XmlNode node, SimpleContingency source) {
        try {
            if(node == null) {
                return;
            }
            final ObjectListView list = source.getContingencyIds();
            if(list == null || list.size() <= 0) {
                return;
            }
            for(int i=0; i<list.size(); i++) {
                final String id = (String)list.get(i);
                final XmlNode child = new XmlNode("order");
                child.setAttribute("id", id);
                node.addChild(child);
            }
        } catch(Throwable x) {
            ErrorReporter.report(x, ContingencyXmlInterpretor.class, "CONT - save previous orders to XML");
        }
    }

    /**
     * Reads the id of every child in document order and replaces the target's id list only when
     * the node has children. The list's view is passed on before the list is released. Failures
     * are reported and swallowed, so setXml continues with the remaining fields.
     */
    private static void loadPreviousOrders(XmlNode node, SimpleContingency target) {
        try {
            if (node == null || node.getChildCount() <= 0) {
                return;
            }
            final ObjectList list = new ObjectList(node.getChildCount());
            final Vector children = node.getChildren();
            for(int i=0; i<children.size(); i++) {
                final XmlNode child = (XmlNode)children.elementAt(i);
                final String id = child.getAttribute("id");
                list.add(id);
            }
            target.setContingencyIds(list.getView());
            list.release();
        } catch(Throwable x) {
            ErrorReporter.report(x, ContingencyXmlInterpretor.class, "CONT - load previous orders from XML");
        }
    }
}
