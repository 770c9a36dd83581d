/*
 * Marker type for the updates a ContractQuotePump queues; it declares no methods.
 */
package CVS.chart.provider;

interface QuoteUpdate {
}
