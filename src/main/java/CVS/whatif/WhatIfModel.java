/*
 * Keeps one scenario per what-if page, all derived from the single page whose config was last
 * changed. Each setter stores the page list, the trades, or the changed page and its config, then
 * marks the model dirty. getScenario rebuilds all scenarios lazily on its first call after any
 * setter. The changed page keeps its config, while every other page gets a copy whose underlying
 * price, ROI and DTE shift are recomputed for its own security, with the trades' net direction
 * choosing the price source.
 */
package CVS.whatif;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.order.Side;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

class WhatIfModel extends LifecycleObject {
    /**
     * Pages in list order; scenarios is a parallel array of the same length.
     */
    private WhatIfPage[] positions;
    private WhatIfConfig[] scenarios;
    /**
     * WhatIfPosition entries whose signed quantities choose the underlying price source; released
     * with the model.
     */
    private ObjectList trades;

    private WhatIfPage changedPosition;
    private WhatIfConfig changedConfig;

    /**
     * Set by every setter and cleared by getScenario just before recalculating.
     */
    private boolean dirty;

    public WhatIfModel() {
        this.positions = new WhatIfPage[0];
        this.scenarios = new WhatIfConfig[0];
        this.trades = new ObjectList(1);
    }

    @Override
    public void release() {
        if(isReleased2())
            return;

        trades.release();
        super.release();
    }

    public void setPositions(ObjectListView list) {
        // Locking the backing list keeps the size and the elements consistent during the copy,
        // against writers that lock the same list.
        synchronized(list.getList()) {
            positions = new WhatIfPage[list.size()];
            // Every scenario becomes null until the next recalculation, because old ones no longer
            // match the page order.
            scenarios = new WhatIfConfig[list.size()];

            for(int i = 0; i < list.size(); ++i)
                positions[i] = (WhatIfPage)list.get(i);
        }

        dirty = true;
    }

    public void setTrades(ObjectListView list) {
        trades.clear();
        trades.addAll(list);

        dirty = true;
    }

    /**
     * Only the latest page and config pair is kept; scenarios are derived from it on the next
     * getScenario.
     */
    public void setChangedConfig(WhatIfPage changedPosition, WhatIfConfig changedConfig) {
        this.changedPosition = changedPosition;
        this.changedConfig = changedConfig;

        dirty = true;
    }

    public WhatIfConfig getScenario(WhatIfPage position) {
        // dirty is cleared first, so if recalculation throws, the exception reaches the caller and
        // is not retried until a setter runs again.
        if(dirty) {
            dirty = false;
            recalculateScenarios();
        }

        // Pages match by identity, and the result is null until a changed page in the list has
        // been set.
        int index = indexOfPosition(position);
        if(index >= 0)
            return scenarios[index];
        else
            return null;
    }

    // the changed position keeps its config; every other position gets a copy adapted to it
    private void recalculateScenarios() {
        // The fields are read into locals so that the loop uses the same page and config even if
        // setChangedConfig runs meanwhile.
        WhatIfPage changedPosition = this.changedPosition;
        WhatIfConfig changedConfig = this.changedConfig;
        if(changedPosition == null || changedConfig == null)
            return;

        // If the changed page is not in the list, scenarios stay as they were, which is all null
        // after setPositions.
        int index = indexOfPosition(changedPosition);
        if(index >= 0) {
            scenarios[index] = changedConfig;

            for(int i = 0; i < positions.length; ++i) {
                if(i != index)
                    scenarios[i] = copyScenario(positions[i], changedPosition, changedConfig);
            }
        }
    }

    private int indexOfPosition(WhatIfPage position) {
        for(int i = 0; i < positions.length; ++i)
            if(positions[i] == position)
                return i;

        return -1;
    }

    /**
     * Copies every setting of config except underlying value, ROI and DTE shift, which are
     * recomputed for position.
     */
    private WhatIfConfig copyScenario(WhatIfPage position, WhatIfPage changedPosition, WhatIfConfig config) {
        return new WhatIfConfig(config.isEnabled(), config.getUnderlyingType(), calculateUnderlyingPrice(position, changedPosition, config),
                                config.getUnderlyingShift(), config.getOptionsType(), config.getVolatilityType(), config.getVolatilityShift(),
                                config.getRoiType(), calculateRoi(position, changedPosition, config), config.getRoiShift(),
                                calculateDteShift(position, changedPosition, config), config.getModel(), config.isShowDifferences());
    }

    /**
     * A page on the changed page's security reuses that config's underlying value. Any other page
     * prices its own security, using PriceSource.ST for settlement configs and otherwise a source
     * chosen from trade direction. A positive shift then adds that many ticks: shift 4 with a tick
     * size of 0.25 adds 1.0.
     */
    private double calculateUnderlyingPrice(WhatIfPage p1, WhatIfPage p2, WhatIfConfig config) {
        PageKey pageKey = p1.getPageKey();
        Contract contract = pageKey.getSecurity();
        if(contract.equals(p2.getPageKey().getSecurity()))
            return config.getUnderlyingValue();

        WhatIfUnderlying underlying = new WhatIfUnderlying(contract, pageKey.getQuoteSource(), pageKey.getDataFeed(), pageKey.getPriceFeed(), null);
        underlying.updatePrice((config.getUnderlyingType() == UnderlyingType.SETTLEMENT)
                               ? PriceSource.ST
                               : determineUnderlyingPriceType(contract));
        double price = underlying.getPrice();

        if(config.getUnderlyingShift() > 0) {
            double tickSize = contract.getTickSize();
            price += config.getUnderlyingShift() * tickSize;
        }

        return price;
    }

    /**
     * Sums the signed quantities of trades on contract itself or on options whose underlying is
     * contract: BUY adds and any other side subtracts. A net above zero gives AK, below zero gives
     * BD, and zero or no matching trades gives LS. For example, buying 5 options and selling 2 of
     * the underlying gives 3, so AK. Any failure is reported and gives LS.
     */
    private PriceSource determineUnderlyingPriceType(Contract contract) {
        try {
            int net = 0;
            ContractFactory factory = ContractFactory.getInstance();

            if(trades != null && trades.size() > 0) {
                for(int i = 0; i < trades.size(); ++i) {
                    WhatIfPosition position = (WhatIfPosition)trades.get(i);
                    Contract security = position.getSecurity();
                    if(factory.isOption(security)) {
                        if(factory.asOption(security).getUnderlying().equals(contract)) {
                            if(position.getAccount() == Side.BUY)
                                net += position.getQuantity();
                            else
                                net -= position.getQuantity();
                        }
                    } else if(security.equals(contract)) {
                        if(position.getAccount() == Side.BUY)
                            net += position.getQuantity();
                        else
                            net -= position.getQuantity();
                    }
                }
            }

            PriceSource result = PriceSource.LS;
            if(net > 0)
                result = PriceSource.AK;
            else if(net < 0)
                result = PriceSource.BD;
            return result;
        } catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "What-If - determine underlying price for " + contract);
            return PriceSource.LS;
        }
    }

    /**
     * FUNCTION_OF_EXPIRATION_DATE takes the quote price of p1's first snapshot security.
     * FIXED_VALUE returns the config's roi when p1 and p2 are the same page, and otherwise that
     * quote price plus roi_shift: 2.5 plus 0.5 gives 3.0. A null ROI type gives 0. Nothing here is
     * caught, so a failure propagates out of getScenario.
     */
    private double calculateRoi(WhatIfPage p1, WhatIfPage p2, WhatIfConfig config) {
        double roi = 0;
        if(config.getRoiType() == RoiType.FUNCTION_OF_EXPIRATION_DATE) {
            ContractDetails details = (ContractDetails)p1.snapshotSecurities().first();
            roi = QuotePriceCalculator.getInstance().getPrice(details);
        } else if(config.getRoiType() == RoiType.FIXED_VALUE) {
            if(p1 == p2)
                roi = config.getRoi();
            else {
                ContractDetails details = (ContractDetails)p1.snapshotSecurities().first();
                roi = QuotePriceCalculator.getInstance().getPrice(details) + config.getRoiShift();
            }
        }
        return roi;
    }

    /**
     * Starts from the config's DTE shift and caps it at the whole days between the first
     * security's getElapsed time and its tick table time: shift 10 with 7 days gives 7, and shift
     * 3 stays 3. With no security or no tick table the shift is kept. On failure the error is
     * reported and the value set so far is returned.
     */
    private int calculateDteShift(WhatIfPage p1, WhatIfPage p2, WhatIfConfig config) {
        int shift = 0;
        try {
            shift = config.getDteShift();

            ContractDetails details = (ContractDetails)p1.snapshotSecurities().first();
            if(details != null) {
                DateTime tickTable = ((Contract)details).getTickTable();
                if(tickTable != null) {
                    // Rounding the quotient rather than truncating it means a 23- or 25-hour gap
                    // still counts as one day.
                    int days =(int)Math.round((DateUtil2.truncateToDay(tickTable.getMillis())
                                     - DateUtil2.truncateToDay(((Contract)details).getElapsed())) / 86400000.0);
                    if(shift > days)
                        shift = days;
                }
            }
        } catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "What-If - determine DTE shift");
        }
        return shift;
    }
}
