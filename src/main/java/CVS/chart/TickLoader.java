/*
 * Copies a contract's recorded last-trade and settlement ticks for a time range into bar data
 * records, through one shared instance. The quote comes from the server API's quote handler
 * without bid/ask. Its tick list is read once and released after copying. Settlement ticks are
 * marked flagged, last-trade ticks unflagged, and ticks for any other price field are dropped.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceData;
import CVS.quotes.PriceField;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;

class TickLoader {

    private static TickLoader instance = null;


    private TickLoader() {}


    public static TickLoader getInstance() {
        // Creates the instance on the first call and returns that same one afterwards; there is no
        // locking.
        if (instance == null) {
            instance = new TickLoader();
        }
        return instance;
    }


    public ObjectList loadTicks(Contract contract, long startTime, long endTime) {
        // An empty list is returned when no quote or no tick list is found.
        ObjectList localTicks = new ObjectList(0);
        QuoteModel quoteModel = ServerAPI.getInstance()
                .getQuoteHandler()
                .findQuote(contract, BidAskMode.NO_BID_ASK);

        if (quoteModel != null) {
            ObjectList tickList = quoteModel.createList(startTime, endTime);
            if (tickList != null) {
                // Reserves room for every tick, although only two price fields are kept.
                localTicks.ensureCapacity(tickList.size());
                for (int index = 0; index < tickList.size(); index++) {
                    PriceData tickModel = (PriceData) tickList.get(index);
                    if (tickModel.priceField == PriceField.LAST) {
                        // The mapping is value to price, timestamp to volume, trading day to time
                        // and session to tick count.
                        BarData barData = new BarData();
                        barData.price = tickModel.value;
                        barData.volume = tickModel.timestamp;
                        barData.flagged = false;
                        barData.time = tickModel.tradingDay;
                        barData.tickCount = tickModel.session;
                        localTicks.add(barData);
                    } else if (tickModel.priceField == PriceField.SETTLEMENT) {
                        BarData barData = new BarData();
                        barData.price = tickModel.value;
                        barData.volume = tickModel.timestamp;
                        barData.flagged = true;
                        barData.time = tickModel.tradingDay;
                        barData.tickCount = tickModel.session;
                        localTicks.add(barData);
                    }
                }
                // Released only after every kept tick has been copied out.
                tickList.release();
            }
        }
        return localTicks;
    }
}
