/*
 * Stores the what-if state for the instruments of one pricing session. Baseline prices and option
 * volatilities are fetched lazily from the PriceChangeController and cached. Adjusted values and
 * their edit records sit in parallel maps keyed by instrument. It offers percent, deviation and
 * direct edits, and resets that drop them. Edit flags come from the records, and the table reads
 * them per column. It implements OriginalQuotes, so its own DeviationCalculator reads baselines
 * back through it. All maps are Hashtables, so a null instrument throws inside the methods that
 * catch errors and is reported.
 */
package CVS.options.pricing;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.quotes.QuoteModel;
import CVS.orderentry2.NetPosition;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

public class PriceStore extends LifecycleObject implements OriginalQuotes {
    /**
     * A shared empty list whose view is returned when no engine positions are available.
     */
    private static ObjectList emptySet =new ObjectList(0);
    private NetPositionsMonitor2 pricingModel;
    private PriceChangeController pricingEngine;
    private Hashtable originalPrices; // Contract -> Double, original prices
    private Hashtable adjustedPrices; // Contract -> Double, what-if prices
    private Hashtable itemEdits; // Contract -> PriceInput, source of what-if prices
    private Hashtable volatilityResults; // option -> VolatilityQuote, original volatilities
    private Hashtable deviationResults; // option -> PriceQuote, computed option prices
    private Hashtable adjustedVolatilities; // option -> Double, what-if volatilities
    private Hashtable volatilityEdits; // option -> EditRecord, source of what-if volatilities
    /**
     * Built with this store as its OriginalQuotes, so deviated prices start from the same cached
     * baselines.
     */
    private DeviationCalculator deviationCalculator;

    public PriceStore(NetPositionsMonitor2 monitor,PriceChangeController engine) {
        pricingModel = monitor;
        pricingEngine = engine;
        originalPrices = new Hashtable();
        adjustedPrices = new Hashtable();
        itemEdits = new Hashtable();
        volatilityResults = new Hashtable();
        deviationResults = new Hashtable();
        adjustedVolatilities = new Hashtable();
        volatilityEdits = new Hashtable();
        deviationCalculator = new DeviationCalculator(this, engine);
    }

    @Override
    public void release() {
        if(isReleased2())
            return;
        // The calculator is released and every map is cleared. With the engine and model nulled,
        // later lookups return NaN, null or the empty view instead of reaching them.
        deviationCalculator.release();
        itemEdits.clear();
        adjustedPrices.clear();
        originalPrices.clear();
        adjustedVolatilities.clear();
        volatilityResults.clear();
        deviationResults.clear();
        volatilityEdits.clear();
        pricingEngine = null;
        pricingModel = null;
        super.release();
    }

    public ObjectListView getInstruments() {
        // Either a missing engine or a null result from it falls back to the empty view.
        ObjectListView pricingItems = pricingEngine != null ? pricingEngine.getPositions() : null;
        return pricingItems != null ? pricingItems : emptySet.getView();
    }

    public NetPosition getNetPosition(Contract instrument) {
        NetPosition position = null;
        NetPositionsMonitor2 tempPricingModel = pricingModel;
        // Null when the store has been released or the monitor has no position for the instrument.
        if(tempPricingModel != null)
            position = tempPricingModel.getPosition(instrument);
        return position;
    }

    @Override
    public double getOriginalPrice(Contract instrument) {
        Double currentPrice = null;
        try {
            currentPrice = (Double)originalPrices.get(instrument);
            if(currentPrice == null) {
                PriceChangeController tempPricingEngine = pricingEngine;
                if(tempPricingEngine != null) {
                    double price = tempPricingEngine.getPrice(instrument);
                    currentPrice = new Double(price);
                    originalPrices.put(instrument, currentPrice);
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - original price for: " + instrument);
        }
        return currentPrice != null ? currentPrice.doubleValue() : Double.NaN;
    }

    public double getAdjustedPrice(Contract instrument) {
        // NaN means the instrument has no what-if price and shows its original.
        Double adjustedPrice = (Double)adjustedPrices.get(instrument);
        return adjustedPrice != null ? adjustedPrice.doubleValue() : Double.NaN;
    }

    public double getEditedValue(Contract instrument) {
        double value = Double.NaN;
        PriceInput changePrice = (PriceInput)itemEdits.get(instrument);
        // This returns the recorded percent from the instrument's PriceInput, and NaN when there
        // is no record.
        if(changePrice != null)
            value = changePrice.getPercent();
        return value;
    }

    public PriceQuote getPriceQuote(ContractDetails option) {
        return (PriceQuote)deviationResults.get(option);
    }

    /**
     * A null quote removes any stale cached quote. The price, even NaN, is still recorded as a
     * computed what-if value. Without an engine nothing is stored and NaN is returned.
     */
    public double computeOptionPrice(ContractDetails option,double sigma,double futurePrice) {
        double price = Double.NaN;
        PriceChangeController tempPricingEngine = pricingEngine;
        if(tempPricingEngine != null) {
            PriceQuote quote = tempPricingEngine.computePrice(option, sigma, futurePrice);
            if(quote != null) {
                price = quote.getDeviatedPrice();
                deviationResults.put(option, quote);
            } else
                deviationResults.remove(option);
            setPrice((Contract)option, price, EditState2.COMPUTED);
        }
        return price;
    }

    /**
     * Overwrites the what-if price and creates the PriceInput on first use. The input is marked
     * computed only for EditState2.COMPUTED; every other state counts as edited.
     */
    public void setPrice(Contract instrument,double price,EditState2 state) {
        adjustedPrices.put(instrument, new Double(price));
        PriceInput changePrice = (PriceInput)itemEdits.get(instrument);
        if(changePrice == null) {
            changePrice = new PriceInput();
            itemEdits.put(instrument, changePrice);
        }
        changePrice.setValue(price, state == EditState2.COMPUTED);
    }

    /**
     * Instruments without a baseline are skipped. A NaN or zero percent still records the original
     * price, rounded to the tick. The catch sits outside the loop, so one failure stops the
     * remaining instruments.
     */
    public void adjustPricesByPercent(ObjectListView instruments,double percent) {
        try {
            Iterator iterator = instruments.iterator();
            while(iterator.hasNext()) {
                Contract instrument = (Contract)iterator.next();
                double originalPrice = getOriginalPrice(instrument);
                if(Double.isNaN(originalPrice))
                    continue;
                double price = originalPrice;
                if(!Double.isNaN(percent) && Double.compare(percent, 0.0) != 0) {
                    // Example: original 100 and percent 2.5 give 102.5.
                    price += (originalPrice * percent) / 100.0;
                }
                double priceLevel = instrument.getTickSize();
                double roundedPrice = price;
                // The price is rounded to the nearest tick when a tick size is set. Example: 102.5
                // with tick 0.2 is 512.5 ticks, rounded to 513, giving 102.6. With tick 0.25 it
                // stays at 102.5.
                if(!Double.isNaN(priceLevel) && priceLevel != 0.0)
                    roundedPrice = Math.round(price / priceLevel) * priceLevel;
                adjustedPrices.put(instrument, new Double(roundedPrice));
                PriceInput changePrice = (PriceInput)itemEdits.get(instrument);
                if(changePrice == null) {
                    changePrice = new PriceInput();
                    itemEdits.put(instrument, changePrice);
                }
                changePrice.setPercent(percent);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - update prices with " + percent + "% for: " + instruments);
        }
    }

    /**
     * Zero when the instrument has no edit, which is the same as "not deviated".
     */
    public int getDeviations(Contract instrument) {
        int deviations = 0;
        PriceInput changePrice = (PriceInput)itemEdits.get(instrument);
        if(changePrice != null)
            deviations = changePrice.getDeviations();
        return deviations;
    }

    public DeviationCalculator getDeviationCalculator() {
        return deviationCalculator;
    }

    public void deviatePrice(Contract instrument,int deviations) {
        try {
            // Zero deviations removes the edit and the what-if price entirely rather than storing
            // a zero step, so the instrument shows its original again.
            if(deviations == 0) {
                itemEdits.remove(instrument);
                adjustedPrices.remove(instrument);
            } else {
                PriceInput changePrice = (PriceInput)itemEdits.get(instrument);
                if(changePrice == null) {
                    changePrice = new PriceInput();
                    itemEdits.put(instrument, changePrice);
                }
                changePrice.setDeviations(deviations);
                // Without a baseline the deviation count is still recorded, but any earlier
                // what-if price is left in place.
                double originalPrice = getOriginalPrice(instrument);
                if(!Double.isNaN(originalPrice)) {
                    double deviatedPrice = deviationCalculator.computeDeviatedPrice(instrument, originalPrice, deviations);
                    adjustedPrices.put(instrument, new Double(deviatedPrice));
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - deviate price for " + instrument + " with " + deviations);
        }
    }

    public void deviatePrices(ObjectListView instruments,int deviations) {
        try {
            Iterator iterator = instruments.iterator();
            while(iterator.hasNext()) {
                Contract instrument = (Contract)iterator.next();
                // deviatePrice catches its own errors, so a failing instrument does not stop the
                // rest of the loop.
                deviatePrice(instrument, deviations);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - deviate prices with " + deviations + " for: " + instruments);
        }
    }

    /**
     * Only the what-if state is dropped. The cached original price stays, and for options the
     * computed quote is removed as well.
     */
    public void resetPrice(Contract instrument) {
        try {
            adjustedPrices.remove(instrument);
            itemEdits.remove(instrument);
            if(instrument instanceof ContractDetails) {
                deviationResults.remove(instrument);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - reset price for: " + instrument);
        }
    }

    /**
     * This does the same per item as resetPrice, but the single outer catch means a failure stops
     * the remaining instruments.
     */
    public void resetPrices(ObjectListView instruments) {
        try {
            Iterator iterator = instruments.iterator();
            while(iterator.hasNext()) {
                Contract instrument = (Contract)iterator.next();
                adjustedPrices.remove(instrument);
                itemEdits.remove(instrument);
                if(instrument instanceof ContractDetails) {
                    deviationResults.remove(instrument);
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - reset prices for: " + instruments);
        }
    }

    public QuoteModel getPriceTableRow(Contract instrument) {
        QuoteModel quoteEntry = null;
        PriceChangeController tempPricingEngine = pricingEngine;
        // Null once the store is released.
        if(tempPricingEngine != null)
            quoteEntry = tempPricingEngine.getQuote(instrument);
        return quoteEntry;
    }

    @Override
    public double getOriginalVolatility(ContractDetails option) {
        VolatilityQuote quote = null;
        try {
            quote = (VolatilityQuote)volatilityResults.get(option);
            if(quote == null) {
                PriceChangeController tempPricingEngine = pricingEngine;
                NetPositionsMonitor2 tempPricingModel = pricingModel;
                if(tempPricingEngine != null && tempPricingModel != null) {
                    quote = tempPricingEngine.computeVolatility(option, tempPricingModel.getPosition((Contract)option));
                    if(quote != null)
                        volatilityResults.put(option, quote);
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - original volatility for: " + option);
        }
        return quote != null ? quote.getDeviatedVolatility() : Double.NaN;
    }

    /**
     * This returns only the cached quote and never triggers a computation.
     */
    public VolatilityQuote getVolatilityResult(ContractDetails option) {
        return (VolatilityQuote)volatilityResults.get(option);
    }

    public double getAdjustedVolatility(ContractDetails option) {
        Double edit = (Double)adjustedVolatilities.get(option);
        return edit != null ? edit.doubleValue() : Double.NaN;
    }

    /**
     * NaN for value edits, because setting an edited value clears the percent.
     */
    public double getEditedVolatility(ContractDetails option) {
        double value = Double.NaN;
        EditRecord changeRecord = (EditRecord)volatilityEdits.get(option);
        if(changeRecord != null)
            value = changeRecord.getEditedPercent();
        return value;
    }

    /**
     * Same pattern as setPrice, using an EditRecord for the option's volatility.
     */
    public void setVolatility(ContractDetails instrument,double volatility,EditState2 state) {
        adjustedVolatilities.put(instrument, new Double(volatility));
        EditRecord cle = (EditRecord)volatilityEdits.get(instrument);
        if(cle == null) {
            cle = new EditRecord();
            volatilityEdits.put(instrument, cle);
        }
        cle.setEditedValue(volatility, state == EditState2.COMPUTED);
    }

    public void adjustVolatilitiesByPercent(ObjectListView options,double percent) {
        try {
            Iterator iterator = options.iterator();
            while(iterator.hasNext()) {
                ContractDetails option = (ContractDetails)iterator.next();
                double originalVolatility = getOriginalVolatility(option);
                if(Double.isNaN(originalVolatility))
                    continue;
                double volatility = originalVolatility;
                if(!Double.isNaN(percent) && Double.compare(percent, 0.0) != 0) {
                    volatility += (originalVolatility * percent) / 100.0;
                }
                // setVolatility first marks the value as computed, then setEditedPercent switches
                // the record to EDITED_PERCENT and sets its value to NaN. The percent is what
                // isEdited reports. Volatilities are not rounded. Example: 20 with 10 percent
                // gives 22.
                setVolatility(option, volatility, EditState2.COMPUTED);
                EditRecord cle = (EditRecord)volatilityEdits.get(option);
                if(cle == null) {
                    cle = new EditRecord();
                    volatilityEdits.put(option, cle);
                }
                cle.setEditedPercent(percent);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - update volatilities with " + percent + "% for: " + options);
        }
    }

    /**
     * Cached original volatilities stay; clearVolatilityResults is the way to force them to be
     * recomputed.
     */
    public void resetVolatilities(ObjectListView options) {
        try {
            Iterator iterator = options.iterator();
            while(iterator.hasNext()) {
                ContractDetails option = (ContractDetails)iterator.next();
                adjustedVolatilities.remove(option);
                volatilityEdits.remove(option);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - reset volatilities for: " + options);
        }
    }

    public void clearVolatilityResults() {
        volatilityResults.clear();
    }

    /**
     * A pure helper with the same percent and tick rules as adjustPricesByPercent. A NaN price
     * stays NaN. Example: price 50, tick 0.5, percent 3 gives 51.5 and stays at 103 ticks.
     */
    public double adjustPrice(double price,double priceLevel,double percent) {
        double adjustedPrice = price;
        if(!Double.isNaN(percent) && Double.compare(percent, 0.0) != 0) {
            adjustedPrice += (price * percent) / 100.0;
        }
        if(!Double.isNaN(adjustedPrice) && !Double.isNaN(priceLevel) && Double.compare(priceLevel, 0.0) != 0)
            adjustedPrice = Math.round(adjustedPrice / priceLevel) * priceLevel;
        return adjustedPrice;
    }

    /**
     * Returns NaN when either input is NaN or the two are equal. A zero original always gives 100,
     * whatever the edit is. Example: 50 to 55 gives 10, and 50 to 45 gives −10.
     */
    public double computeChangePercent(double original,double edit) {
        double percent = Double.NaN;
        if(!Double.isNaN(original) && !Double.isNaN(edit) && Double.compare(edit, original) != 0) {
            if(Double.compare(original, 0.0) == 0)
                percent = 100.0;
            else
                percent = (100 * (edit - original)) / original;
        }
        return percent;
    }

    /**
     * Price cases check the PriceInput mode. Volatility cases apply only to ContractDetails
     * instruments and check the EditRecord state. Ordinals 0 and 4 are never edited, a null
     * instrument gives false, and a null field throws.
     */
    public boolean isEdited(Contract instrument,ChangeField field) {
        boolean rc = false;
        if(instrument != null) {
            // cases follow the declaration order of ChangeField
            switch (field.ordinal()) {
                case 0:
                    rc = false;
                    
                    break;
                case 1:
                    PriceInput changePrice = (PriceInput)itemEdits.get(instrument);
                    if(changePrice != null)
                        rc = changePrice.getMode() == PriceInputMode.EDITED_VALUE;
                    
                    break;
                case 2:
                    changePrice = (PriceInput)itemEdits.get(instrument);
                    if(changePrice != null)
                        rc = changePrice.getMode() == PriceInputMode.EDITED_PERCENT;
                    
                    break;
                case 3:
                    changePrice = (PriceInput)itemEdits.get(instrument);
                    if(changePrice != null)
                        rc = changePrice.getMode() == PriceInputMode.EDITED_DEVIATIONS;
                    
                    break;
                case 4:
                    rc = false;
                    
                    break;
                case 5:
                    if(instrument instanceof ContractDetails) {
                        EditRecord changeRecord = (EditRecord)volatilityEdits.get(instrument);
                        if(changeRecord != null)
                            rc = changeRecord.getState() == EditState.EDITED_VALUE;
                    }
                    
                    break;
                case 6:
                    if(instrument instanceof ContractDetails) {
                        EditRecord changeRecord = (EditRecord)volatilityEdits.get(instrument);
                        if(changeRecord != null)
                            rc = changeRecord.getState() == EditState.EDITED_PERCENT;
                    }
                    
                    break;
                default:
                    break;
            }
        }
        return rc;
    }

    /**
     * Only ordinal 1, a computed price, and ordinal 5, a computed volatility, can return true;
     * every other ordinal is false.
     */
    public boolean isComputed(Contract instrument,ChangeField field) {
        boolean rc = false;
        if(instrument != null) {
            // cases follow the declaration order of ChangeField
            switch (field.ordinal()) {
                case 0:
                    rc = false;
                    
                    break;
                case 1:
                    PriceInput changePrice = (PriceInput)itemEdits.get(instrument);
                    if(changePrice != null)
                        rc = changePrice.getMode() == PriceInputMode.COMPUTED_VALUE;
                    
                    break;
                case 2:
                    rc = false;
                    
                    break;
                case 3:
                    rc = false;
                    
                    break;
                case 4:
                    rc = false;
                    
                    break;
                case 5:
                    if(instrument instanceof ContractDetails) {
                        EditRecord changeRecord = (EditRecord)volatilityEdits.get(instrument);
                        if(changeRecord != null)
                            rc = changeRecord.getState() == EditState.COMPUTED_VALUE;
                    }
                    
                    break;
                case 6:
                    rc = false;
                    
                    break;
                default:
                    break;
            }
        }
        return rc;
    }
}
