/*
 * Result of ContractQuotePump.pump; LIMITED means updates were applied and more remain queued.
 */
package CVS.chart.provider;

public enum PumpStatus {
    DISABLED, COMPLETED, LIMITED
}
