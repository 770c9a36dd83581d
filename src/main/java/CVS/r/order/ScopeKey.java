/*
 * Identifies a scope of accounts by trading mode, account scope, feed source, venue, suffix and
 * name, and exposes these through MessageView. equals matches another ScopeKey or a Security with
 * the same feed source, suffix and name, checking the venue only in some cases. hashCode uses only
 * the name, which every match requires. toString gives the name with a scope prefix and, for
 * ENTIRE scope with a feed source, adds the venue and suffix.
 */
package CVS.r.order;

import CVS.order.AccountScope;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;

public class ScopeKey implements MessageView {

    private TradingMode market;
    private AccountScope scope;
    private FeedSource target;
    private String venue;
    private String suffix;
    private String name;

    public ScopeKey(TradingMode market, AccountScope scope, String name) {
        // The short form leaves feed source, venue and suffix null, so the ENTIRE-scope venue
        // check never applies to such keys.
        this(market, scope, null, null, null, name);
    }

    public ScopeKey(TradingMode market, AccountScope scope, FeedSource target, String venue, String suffix, String name) {
        this.market = market;
        this.scope = scope;
        this.target = target;
        this.venue = venue;
        this.suffix = suffix;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        return matchesObject(o);
    }

    private boolean matchesObject(Object o) {
        boolean result = false;
        if (o instanceof ScopeKey) {
            ScopeKey other = (ScopeKey) o;
            // With a target set and ENTIRE scope on either key, a differing venue rules out a match
            // before any other field is compared.
            if ((target != null && (scope == AccountScope.ENTIRE || other.scope == AccountScope.ENTIRE)) && !SwingUtils2.equalsNullSafe(venue, other.venue)) {
                result = false;
            } else if (!(SwingUtils2.equalsNullSafe(target, other.target) && SwingUtils2.equalsNullSafe(suffix, other.suffix) && SwingUtils2.equalsNullSafe(name, other.name))) {
                result = false;
            } else if (OrderEntryUtilities.isOnlinePlatform()) {
                result = SwingUtils2.equalsNullSafe(other.venue, venue);
            } else {
                result = true;
            }
        } else if (o instanceof Security) {
            Security h = (Security) o;
            // A Security matches when its account is the same FeedSource object (compared with ==)
            // and its title and description equal suffix and name; on the online platform its
            // summary must also equal venue.
            if (!(h.getAccount() == getAccount() && SwingUtils2.equalsNullSafe(h.getTitle(), getTitle()) && SwingUtils2.equalsNullSafe(h.getDescription(), getDescription()))) {
                result = false;
            } else if (OrderEntryUtilities.isOnlinePlatform()) {
                result = SwingUtils2.equalsNullSafe(h.getSummary(), venue);
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return (this.name != null ? this.name.hashCode() : 0);
    }

    @Override
    public TradingMode getOrder() {
        return market;
    }

    public AccountScope getScope() {
        return scope;
    }

    @Override
    public FeedSource getAccount() {
        return target;
    }

    @Override
    public String getTitle() {
        return suffix;
    }

    @Override
    public String getDescription() {
        return name;
    }

    @Override
    public String getSummary() {
        return venue;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilderPool.borrow();
        // A scope prefix is added only when name does not already start with it, so SALES with
        // name ABC gives SC:ABC, and SC:ABC stays as it is. For ENTIRE scope with a feed source,
        // the venue and any suffix follow in parentheses, as in N (V@S).
        if (scope == AccountScope.SALES && !name.startsWith("SC:")) {
            builder.append("SC:");
        } else if (scope == AccountScope.OFFICE && !name.startsWith("OC:")) {
            builder.append("OC:");
        } else if (scope == AccountScope.FIRM && !name.startsWith("FM:")) {
            builder.append("FM:");
        } else if (scope == AccountScope.CUSTOM && !name.startsWith("GR:")) {
            builder.append("GR:");
        } else if (scope == AccountScope.RISK && !name.startsWith("RG:")) {
            builder.append("RG:");
        }
        builder.append(name);
        if (scope == AccountScope.ENTIRE && target != null) {
            builder.append(" (");
            builder.append(venue);
            if (suffix != null) {
                builder.append('@');
                builder.append(suffix);
            }
            builder.append(')');
        }
        String result = builder.toString();
        StringBuilderPool.recycle(builder);
        return result;
    }

}
