/*
 * Prices a user's positions in one instrument against a book snapshot. computePrices walks buy
 * positions against the bid side and sell positions against the ask side. For each side,
 * fillLevels consumes book depth in position order, collects the consumed levels in a PriceLadder
 * and averages them. Size the book cannot cover is priced according to the policy's consumed-price
 * type: either the size-weighted average of the whole side or an estimate from PricingEngine; an
 * empty book always uses the estimate. Each position then receives its average price through
 * applyPricing. MMComputationMonitor events are added and removed around each stage.
 */
package app.pricing.book;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.test.MMComputationMonitor;
import CVS.volatility.PriceSide;
import CVS.volatility.PricingEngine;
import CVS.volatility.PricingModel;
import CVS.volatility.TestOptions;
import CVS.order.Side;
import CVS.util.ErrorReporter;

/**
 * calculator of prices for user positions, 
 * based on the book levels or on an estimated price. 
 **/
class BookPriceCalculator extends LifecycleObject {

    /**
     * Supplies the buy and sell positions and the instrument named in error reports; it is cleared
     * on release.
     */
    private InstrumentPositions marketData;
    /**
     * Decides, per instrument, how size the book cannot cover is priced.
     */
    private PriceSourcePolicy estimationPolicy;

    public BookPriceCalculator(InstrumentPositions useInstrumentPositions, PriceSourcePolicy useEstimationPolicy) {
        marketData = useInstrumentPositions;
        // A null policy is replaced by a default one, so fillLevels always receives a policy.
        if (useEstimationPolicy == null) { 
            useEstimationPolicy = new PriceSourcePolicy(); // create default policy
        }
        estimationPolicy = useEstimationPolicy;
    }

    @Override
    public void release() {
        if (isReleased2()) { return; }
        // After release, computePrices throws inside its try block and reports a null instrument.
        marketData = null;
        super.release();
    }

    /**
     * weight levels from the book with sizes of the user positions, 
     * and calculate average price for each position. 
     **/
    public void computePrices(BookSnapshot useBookSnapshot) {
        try { 
            MMComputationMonitor.getInstance().addEvent(useBookSnapshot); 

            // A side with no position list is skipped; the other side is still priced.
            ObjectListView positions = marketData.getPositions(Side.BUY);
            if (positions != null) { 
                fillLevels(positions, BookSide.BID, useBookSnapshot, estimationPolicy); 
            }

            positions = marketData.getPositions(Side.SELL);
            if (positions != null) { 
                fillLevels(positions, BookSide.ASK, useBookSnapshot, estimationPolicy); 
            }

            MMComputationMonitor.getInstance().removeEvent(useBookSnapshot); 
        } catch (Throwable useThrow) { 
            Contract instrument = marketData == null ? null : marketData.getInstrument();
            ErrorReporter.report(useThrow, this.getClass(), "MM - compute prices for instrument: "+instrument); 
        }
    }

    private void fillLevels(ObjectListView useUserPositions, BookSide useTargetSide, 
                            BookSnapshot useBookSnapshot, PriceSourcePolicy useEstimationPolicy) {
        try { 
            // An empty position list returns before the snapshot is read.
            if (useUserPositions == null || useUserPositions.size() == 0) { return; }

            // Declared outside the position loop, so the book is consumed cumulatively: each
            // position starts where the previous one stopped. levelIdx is the current book level
            // and entryIdx is how much of it is already taken.
            int levelIdx = 0;
            int entryIdx = 0;
            // A single ladder is reused; it is cleared for each position and released after the
            // loop.
            PriceLadder tmpPrices = new PriceLadder();

            for (int positionIdx = 0; positionIdx < useUserPositions.size(); positionIdx++) { 
                Position2 userPosition = (Position2) useUserPositions.get(positionIdx); 
                int remainingSize = userPosition.getQuantity();
                Contract instrument = userPosition.getInstrument();
                // reuse temporary structure 
                tmpPrices.clear(); 
                // fill the levels needed to cover the full position 
                int totalLevels = useBookSnapshot.getLevelCount();
                
                // Stops when the position is covered, when the levels run out, or when a level has
                // a NaN price.
                while (remainingSize > 0 && levelIdx < totalLevels) { 
                    double bookPrice = useBookSnapshot.getPrice(useTargetSide, levelIdx);
                    if (Double.isNaN(bookPrice)) { break; }
                    long bookSize = useBookSnapshot.getSize(useTargetSide, levelIdx);
                    // Size still available at this level after earlier fills.
                    bookSize -= entryIdx;
                    // find the number of levels participating in the weighting
                    if (bookSize >= remainingSize) { // size found 
                        tmpPrices.addLevel(levelIdx, bookPrice, remainingSize);
                        entryIdx += remainingSize;
                        remainingSize = 0; 
                    } else { 
                        if (bookSize > 0) { 
                            tmpPrices.addLevel(levelIdx, bookPrice, bookSize);
                            entryIdx += bookSize;
                            remainingSize -= bookSize;
                        } else { 
                            // A level with nothing left moves on and resets the offset. After a
                            // partial fill, the next iteration always arrives here.
                            levelIdx++; // no size - check next lvl
                            entryIdx = 0;
                        }
                    }
                }
                // check if total size was found
                if (remainingSize > 0) { 
                    // totalLevels can be positive even when every level was exhausted or NaN, so
                    // the policy still decides.
                    if (totalLevels > 0) { 
                        // find the 'consumed' price for the uncovered size 
                        ConsumedPriceType consumedPriceType = 
                            useEstimationPolicy.consumedPriceFor(useBookSnapshot.getInstrument());
                        // 'weighted average' or 'estimated'
                        MMComputationMonitor.getInstance().addWeightedEvent(instrument, useTargetSide, consumedPriceType); 
                        if (consumedPriceType == ConsumedPriceType.ESTIMATED) { 
                            estimatePrice(instrument, useTargetSide, remainingSize, tmpPrices); 
                        } else if (consumedPriceType == ConsumedPriceType.WEIGHTED_AVERAGE) { 
                            double weightedAverage = weightedAverage(useBookSnapshot, useTargetSide); 
                            // The weighted average is NaN when the side has no level with both a
                            // price and a positive size; the estimate is then used instead.
                            if (!Double.isNaN(weightedAverage)) { 
                                // The whole uncovered size is recorded at the level where
                                // consumption stopped.
                                tmpPrices.addLevel(levelIdx, weightedAverage, remainingSize);
                            } else { 
                                // fall back to 'estimated'
                                MMComputationMonitor.getInstance().addEstimatedEvent(instrument, useTargetSide, useBookSnapshot);
                                estimatePrice(instrument, useTargetSide, remainingSize, tmpPrices);                                
                            }
                        } 
                        MMComputationMonitor.getInstance().removeWeightedEvent(instrument, useTargetSide, consumedPriceType); 
                    } else { // empty book - 'estimated'
                        MMComputationMonitor.getInstance().addBookEvent(instrument, useTargetSide); 
                        estimatePrice(instrument, useTargetSide, remainingSize, tmpPrices);                    
                        MMComputationMonitor.getInstance().removeBookEvent(instrument, useTargetSide);                         
                    }
                }
                double totalPrice = 0;
                int totalLvlSize = 0;
                // calculate average price for the levels
                for (int idx = 0; idx < tmpPrices.count(); idx++) { 
                    double bookPrice = tmpPrices.getPrice(idx);
                    long bookSize = tmpPrices.getSize(idx);
                    totalPrice += (bookPrice * bookSize);
                    totalLvlSize += bookSize;
                }
                // In example position B this is (2·100 + 4·101)/6 = 604/6 ≈ 100.67. If no level
                // was collected, 0.0/0.0 yields NaN.
                double averagePrice = ((totalPrice / (double)totalLvlSize)); 
                // assign the prices to bid / ask of the position
                QuoteSnapshot quotedPrices = null;
                // Only active positions get a QuoteSnapshot; inactive positions still receive the
                // average, with a null snapshot.
                if (userPosition.isActive()) { 
                    quotedPrices = new QuoteSnapshot(instrument, useTargetSide, averagePrice, totalLvlSize, tmpPrices); 
                }
                // Called for every position, including those whose average is NaN.
                userPosition.applyPricing(averagePrice, useBookSnapshot, quotedPrices); 
            }
            tmpPrices.release();
        } catch (Throwable useThrow) { 
            Contract instrument = marketData == null ? null : marketData.getInstrument();
            ErrorReporter.report(useThrow, this.getClass(), "MM - compute prices for instrument: "+instrument); 
        }
    }
    
    private void estimatePrice(Contract useInstrument, BookSide useTargetSide, 
                               int useSize, PriceLadder useTmpPrices) { 
        try { 
            PriceSide priceSide = null;
            // BID maps to PriceSide.BID and any other side to ASK.
            if (useTargetSide == BookSide.BID) { priceSide = PriceSide.BID; } else { priceSide = PriceSide.ASK; } 
            PricingEngine _pricingEngine = PricingEngine.getInstance();
            /**
             * price the instrument with the pricing engine: 
             * contract details with test options, other instruments with the differential model 
             **/
            if (useInstrument instanceof ContractDetails) { 
                TestOptions options = new TestOptions(false, true);
                double price = _pricingEngine.computePrice((ContractDetails) useInstrument, 
                                                    priceSide, options, null);
                // Index -1 marks a price that did not come from a book level.
                useTmpPrices.addLevel(-1, price, useSize);
            } else {
                TestOptions options = new TestOptions(PricingModel.DIFFERENTIAL);
                // Passes a null debug context, as the ContractDetails branch does.
                double price = _pricingEngine.computeQuotePrice(useInstrument, 
                                                    priceSide, options, null);
                useTmpPrices.addLevel(-1, price, useSize);
            }
            
        } catch (Throwable useThrow) { 
            // On failure nothing is added, so the uncovered size is left out of the position's
            // average.
            ErrorReporter.report(useThrow, this.getClass(), 
                                          "MM - estimate price for instrument: "+useInstrument); 
        }
    }

    private double weightedAverage(BookSnapshot useBookSnapshot, BookSide useSide) { 
        double weightedPrice = Double.NaN;
        try { 
            double totalPrice = 0.0;
            int totalSize = 0;
            // Uses every level on the side, including levels already consumed by positions.
            // Example: 100×5 and 101×10 give 1505/15 ≈ 100.33.
            for (int levelIdx = 0; levelIdx < useBookSnapshot.getLevelCount(); levelIdx++) { 
                double bookPrice = useBookSnapshot.getPrice(useSide, levelIdx);
                if (Double.isNaN(bookPrice)) { continue; } // skip empty levels
                long bookSize = useBookSnapshot.getSize(useSide, levelIdx);
                if (bookSize < 1) { continue; } // skip empty levels
                totalPrice += (bookSize*bookPrice);
                totalSize +=  bookSize;
            }
            // Remains NaN when no level qualified or when an error was reported.
            if (totalSize > 0) { 
                weightedPrice = ((totalPrice / (double)totalSize)); 
            }
        } catch (Throwable useThrow) { 
            ErrorReporter.report(useThrow, this.getClass(), "MM - weight average the book"); 
        }
        return weightedPrice;
    }

} // end of BookPriceCalculator
