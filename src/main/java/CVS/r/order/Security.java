/*
 * Identifies a tradable security by feed source, symbol, currency and expiry, and serves as its
 * own MessageView. Equality matches another Security or a ScopeKey on feed source identity, symbol
 * and currency. The expiry is compared only when OrderEntryUtilities.isOnlinePlatform() is true,
 * and toString likewise prints it only then. hashCode uses the currency alone and caches it, so
 * objects that are equal in either mode hash alike.
 */
package CVS.r.order;

import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;

public class Security implements MessageView {

    public Security(FeedSource account, String title, String description,
            String summary) {
        // The parameters are stored in order as exchange, symbol, currency and expiry; the
        // three-argument form leaves expiry null.
        exchange = account;
        symbol = title;
        currency = description;
        expiry = summary;
        // Integer.MAX_VALUE marks the hash as not yet computed.
        hash = Integer.MAX_VALUE;
    }

    public Security(FeedSource account, String title, String description) {
        this(account, title, description, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        return matches(obj);
    }
    
    private boolean matches(Object obj) {
        boolean matched = false;
        if (obj instanceof Security) {
            Security other = (Security) obj;
            // The feed source is compared by identity, while symbol and currency are compared
            // null-safely.
            matched = (other.exchange == this.exchange &&
            		SwingUtils2.equalsNullSafe(other.symbol, this.symbol) &&
            		SwingUtils2.equalsNullSafe(other.currency, this.currency));
            if (!matched) {
                matched = false;
            } else if (OrderEntryUtilities.isOnlinePlatform()) {
                // On the online platform, the expiry must also match; elsewhere it is ignored.
                matched = SwingUtils2.equalsNullSafe(other.expiry, expiry);
            } else {
                matched = true;
            }
        } else if (obj instanceof ScopeKey) {
            ScopeKey scope = (ScopeKey) obj;
            // A ScopeKey is matched through its getters by the same rules, with its summary
            // standing in for the expiry.
            matched = (scope.getAccount() == this.getAccount() &&
            		SwingUtils2.equalsNullSafe(scope.getTitle(), this.getTitle()) &&
            		SwingUtils2.equalsNullSafe(scope.getDescription(), this.getDescription()));
            if (!matched) {
                matched = false;
            } else if (OrderEntryUtilities.isOnlinePlatform()) {
                matched = SwingUtils2.equalsNullSafe(scope.getSummary(), expiry);
            } else {
                matched = true;
            }
        }
        return matched;
    }

    @Override
    public int hashCode() {
        // computed lazily from the currency and cached
        if (hash == Integer.MAX_VALUE) {
            // A null currency hashes to 0. A currency whose hash is Integer.MAX_VALUE is
            // recomputed on each call, with the same result.
            hash = currency == null ? 0 : currency.hashCode();
        }
        return hash;
    }

    @Override
    public FeedSource getAccount() {
        return exchange;
    }

    @Override
    public String getTitle() {
        return symbol;
    }

    @Override
    public String getDescription() {
        return currency;
    }

    @Override
    public String getSummary() {
        return expiry;
    }

    @Override
    public String toString() {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append('[');
        sb.append(OeDefaults.plainRenderer.formatOrderCancel(exchange));
        sb.append(", ");
        sb.append(symbol);
        sb.append(", ");
        sb.append(currency);
        if (OrderEntryUtilities.isOnlinePlatform()) {
            sb.append(", ");
            sb.append(expiry);
        }
        sb.append(']');
        String retVal = sb.toString();
        StringBuilderPool.recycle(sb);
        return retVal;
    }

    private FeedSource exchange;
    private String symbol;
    private String currency;
    private String expiry;
    private int hash;

    @Override
    public TradingMode getOrder() {
        // The PTS feed source maps to paper trading, and every other source, including null, maps
        // to live trading.
        return exchange == FeedSource.PTS ? TradingMode.PAPER : TradingMode.LIVE;
    }
}
