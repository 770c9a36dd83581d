/*
 * Per-contract cache of settlement prices fetched as one-off quote snapshots. getSettlementPrice
 * reuses a stored CachedPrice while isCacheValid accepts it, and otherwise fetches a new one and
 * replaces the entry. fetchPrice marks an entry complete when isQuoteFresh holds or no quote came
 * back. Otherwise it records when the next session opens and whether the schedule disagrees with
 * the quote's trading flag. The constructor flag chooses between the quote handler and the account
 * handler for snapshots.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.quotes.QuoteType;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SnapshotMode;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingState;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.TimeOffsets;
import CVS.util.DateTime;
import CVS.util.DebugLogger;

class SettlementPriceCache extends LifecycleObject {
    private PriceEntryMap cache;
    private boolean useSnapshot;

    public SettlementPriceCache(boolean snapshot) {
        this.useSnapshot = snapshot;
        this.cache = new PriceEntryMap(this);
    }

    @Override
    public void release() {
        if (!isReleased2()) {
            this.cache.release();
            super.release();
        }
    }

    public double getSettlementPrice(Contract sec) {
        CachedPrice price = this.cache.get(sec);
        // A missing entry and a rejected one both lead to a new fetch; fetchPrice never returns
        // null, so price.price is always readable.
        if (price == null || !isCacheValid(price, sec)) {
            price = fetchPrice(sec);
            this.cache.put(sec, price);
        }
        return price.price;
    }

    private CachedPrice fetchPrice(Contract security) {
        CachedPrice price = new CachedPrice(this);
        try {
            QuoteModel quote;
            if (this.useSnapshot) {
                quote = ServerAPI.getInstance().getQuoteHandler().snapshotQuote(security, BidAskMode.NO_BID_ASK);
            } else {
                quote = ServerAPI.getInstance().getAccountHandler().snapshot(security, SnapshotMode.OE_GENERIC, BidAskMode.NO_BID_ASK, new QuoteType[0]);
            }
            if (quote != null) {
                price.price = quote.getValueFor("ps");
                price.complete = isQuoteFresh(quote);
                if (!price.complete) {
                    TradingState session = getSessionState(security);
                    // A refresh is forced when the schedule and the quote disagree: a SETTLED
                    // schedule with a trading quote, or any other known state with a non-trading
                    // quote.
                    if (session != null && (session != TradingState.SETTLED) != quote.isTrading()) {
                        price.needsRefresh = true;
                    }
                    // nextOpenTime returns 0 when there is no schedule or the lookup throws, which
                    // lets the entry lapse once the 10 s window has passed.
                    price.validUntil = nextOpenTime(security);
                }
            } else {
                price.price = Double.NaN;
                price.complete = true;
            }
        } catch (Throwable t) {
            // After a throw, the entry keeps its defaults: price 0, not complete, no refresh flag
            // and validUntil 0.
            DebugLogger.logThrowable(t);
            DebugLogger.archiveLog("");
        }
        // Set on every path, failures included, so the reuse window starts from the fetch.
        price.fetchedAt = System.currentTimeMillis();
        return price;
    }

    private long nextOpenTime(Contract security) {
        try {
            SessionSchedule schedule = ExchangesData.getInstance().getIconFor(security.getInstrument());
            if (schedule == null) {
                return 0;
            }
            long millis = System.currentTimeMillis();
            long now = TimeOffsets.removeContractOffset(millis, security);
            long t = schedule.nextSessionTime(now, SessionEvent.OPEN);
            // In the fallback, the +60000 starts the next search one minute after that close.
            if (t < now) {
                // the found open lies in the past: take the open after the next close
                t = schedule.nextSessionTime(schedule.nextSessionTime(now, SessionEvent.CLOSE) + 60000, SessionEvent.OPEN);
            }
            return t;
        } catch (Throwable th) {
            return 0;
        }
    }

    private boolean isQuoteFresh(QuoteModel quote) {
        DateTime expiry = quote.getExpiry();
        if (expiry == null) {
            return false;
        }
        long dateTime = System.currentTimeMillis();
        long now = TimeOffsets.removeContractOffset(dateTime, quote.getUnderlying());
        long expTime = expiry.getMillis();
        // Not fresh without an expiry or before the expiry; fresh once more than 86400000 ms (one
        // day) have passed since it. Within that day, only a non-trading quote whose "dttd" value
        // equals the expiry year counts. For example, 6 h after expiry a trading quote gives
        // false, while 30 h after expiry any quote gives true.
        return now < expTime ? false : now - expTime < 86400000 ? quote.isTrading() ? false : quote.getInt("dttd") == expiry.getYear() : true;
    }

    private TradingState getSessionState(Contract security) {
        try {
            SessionSchedule schedule = ExchangesData.getInstance().getIconFor(security.getInstrument());
            if (schedule == null) {
                return null;
            }
            long serverTime = TimeOffsets.removeContractOffset(System.currentTimeMillis(), security);
            return schedule.stateAt(serverTime);
        } catch (Throwable th) {
            return null;
        }
    }

    private boolean isCacheValid(CachedPrice entry, Contract security) {
        long now = System.currentTimeMillis();
        // entries read within the last ten seconds are reused as they are
        if (now - entry.fetchedAt < 10000) {
            // Every branch that keeps the entry, and the refresh branch as well, resets fetchedAt,
            // so the 10 s window counts from the latest check rather than from the fetch.
            entry.fetchedAt = now;
            return true;
        } else if (entry.complete) {
            // Complete entries are reused until the cache is released.
            entry.fetchedAt = now;
            return true;
        } else if (entry.needsRefresh) {
            // Returning false makes getSettlementPrice fetch and store a new entry.
            entry.fetchedAt = now;
            return false;
        } else if (TimeOffsets.removeContractOffset(now, security) < entry.validUntil) {
            entry.fetchedAt = now;
            return true;
        } else {
            return false;
        }
    }
}
