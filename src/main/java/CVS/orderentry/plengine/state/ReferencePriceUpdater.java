/*
 * Writes reference prices and price types onto the long and short positions that a PositionSource
 * exposes for one instrument, using a PriceSnapshot of that instrument. Long positions all get the
 * resolver's single reference price. Short positions are priced through the shared MmBookCache in
 * marked-to-market mode when the snapshot carries a book, and per side otherwise. Positions whose
 * contract passes isTasContract are set to 0 with UNKNOWN status instead. The cache reference
 * taken in the constructor is returned on release.
 */
package CVS.orderentry.plengine.state;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.Side;
import CVS.order.ValuationMethod;
import CVS.orderentry2.MarkSettings;
import CVS.orderentry2.OrderEntryItem;
import CVS.orderentry2.OrderState;
import CVS.orderentry2.PriceSnapshot;
import CVS.util.ErrorReporter;

/**
 * Performs the reference price updates for the positions of different orders
 */
public class ReferencePriceUpdater extends LifecycleObject {
    private Contract instrument;
    private PositionSource source;
    private MmBookCache mmBook;


    public ReferencePriceUpdater(Contract instrument, PositionSource source) {
        this.instrument = instrument;
        this.source = source;
        this.mmBook = MmBookCache.acquire();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        MmBookCache.releaseInstance(mmBook);
        mmBook = null;

        source = null;
        super.release();
    }

    /**
     * Performs the reference price update for the positions of the source.
     */
    public void updateReferencePrices(PriceSnapshot contract) {
        try {
            if (contract == null) {
                return;
            }
            // Fields are copied to locals so that a concurrent release, which nulls them, cannot
            // take effect halfway through the update.
            PositionSource source = this.source;
            MmBookCache mmBook = this.mmBook;
            if ((source == null) || (mmBook == null)) {
                return;
            }

            // Resolved once and reused for every long position and as the fallback for short ones.
            final double referencePrice = getReferencePrice(contract);
            final OrderState priceType = getPriceType(contract);

            ObjectListView longPositions = source.getLongPositions();
            if ((longPositions != null) && (longPositions.size() > 0)) {
                ContractFactory cf = ContractFactory.getInstance();
                // Iteration holds the backing list's lock, as MmBookCache.computePrices and
                // PlCalculator do for these lists.
                synchronized (longPositions.getList()) {
                    for (int i = 0; i < longPositions.size(); i++) {
                        OrderEntryItem position = (OrderEntryItem) longPositions.get(i);
                        // For long positions the isTasContract check uses each position's own
                        // order contract, whereas short positions below are checked against this
                        // updater's instrument.
                        if (cf.isTasContract(position.getOrder().getPrice())) {
                            position.setPriceAndStatus(0.0, OrderState.UNKNOWN);
                        } else {
                            position.setPriceAndStatus(referencePrice, priceType);
                        }
                    }
                }
            }
            ObjectListView shortPositions = source.getShortPositions();
            if ((shortPositions != null) && (shortPositions.size() > 0)) {
                if (ContractFactory.getInstance().isTasContract(instrument)) {
                    final double price = 0;
                    final OrderState status = OrderState.UNKNOWN;
                    synchronized (shortPositions.getList()) {
                        for (int i = 0; i < shortPositions.size(); i++) {
                            ((OrderEntryItem) shortPositions.get(i)).setPriceAndStatus(price, status);
                        }
                    }
                } else {
                    MarkSettings settings = MarkSettings.getInstance();
                    // Market-maker pricing needs both the mode and a book in the snapshot; without
                    // a book, the side prices below are used even in that mode.
                    if ((settings.getMarkMethod() == ValuationMethod.MARKED_TO_MARKET) && (contract.priceTier != null)) {
                        mmBook.computePrices(shortPositions, contract.priceTier, settings.getMmConstraints());
                    } else {

                        // Prices and types are computed once per side, then assigned according to
                        // each position's order side.
                        final double buyPrice = getSidePrice(Side.BUY, contract);
                        final OrderState buyType = getSidePriceType(Side.BUY, contract);

                        final double sellPrice = getSidePrice(Side.SELL, contract);
                        final OrderState sellType = getSidePriceType(Side.SELL, contract);

                        synchronized (shortPositions.getList()) {
                            for (int i = 0; i < shortPositions.size(); i++) {
                                OrderEntryItem position = (OrderEntryItem) shortPositions.get(i);
                                if (position.getOrder().getSide() == Side.BUY) {
                                    position.setPriceAndStatus(buyPrice, buyType);
                                } else {
                                    position.setPriceAndStatus(sellPrice, sellType);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - update reference price for all the positions");
        }
    }

    private double getReferencePrice(PriceSnapshot contract) {
        return PriceResolver.getInstance().getPrice(contract);
    }

    private OrderState getPriceType(PriceSnapshot contract) {
        return PriceResolver.getInstance().getPriceType(contract);
    }

    private double getSidePrice(Side side, PriceSnapshot contract) {
        double price = Double.NaN;
        // Only in BID_ASK mode does BUY take the bid and SELL the ask. A NaN there, or any other
        // mode, falls back to the reference price.
        if (MarkSettings.getInstance().getMarkMethod() == ValuationMethod.BID_ASK) {
            if (side == Side.BUY) {
                price = contract.bid;
            } else {
                price = contract.ask;
            }
        }
        if (Double.isNaN(price)) {
            price = getReferencePrice(contract);
        }
        return price;
    }

    private OrderState getSidePriceType(Side side, PriceSnapshot contract) {
        OrderState security = null;
        // The type depends on mode and side alone: in BID_ASK mode BUY gets REPLACED and SELL gets
        // PARTIAL whether or not the side price was NaN, and other modes use the resolver's type.
        if (MarkSettings.getInstance().getMarkMethod() == ValuationMethod.BID_ASK) {
            if (side == Side.BUY) {
                security = OrderState.REPLACED;
            } else {
                security = OrderState.PARTIAL;
            }
        }
        if (security == null) {
            security = getPriceType(contract);
        }
        return security;
    }
}
