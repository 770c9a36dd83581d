package CVS.deviation;

/**
 * One cached deviation result with the prices it was calculated from. The expiry field holds the
 * time the entry was last stored or returned.
 */
class CacheEntry {
    DeviationResult contracts;
    PricingSource pricing;
    long expiry;
}
