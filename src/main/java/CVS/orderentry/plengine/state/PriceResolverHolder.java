/*
 * Supplies the PriceResolver behind PriceResolver.getInstance. create builds a new resolver, and
 * dispose releases that resolver's PriceCache, which cancels its cleanup task and drops cached
 * prices.
 */
package CVS.orderentry.plengine.state;

import CVS.resource.CachedValue;

final class PriceResolverHolder extends CachedValue {

    @Override
    protected PriceResolver create() {
        return new PriceResolver();
    }

    protected void disposeResolver(PriceResolver resolver) {
        if (resolver != null) {
            resolver.releaseCache();
            resolver = null;
        }
    }

    @Override
    protected void dispose(Object value) {
        this.disposeResolver((PriceResolver) value);
    }
}
