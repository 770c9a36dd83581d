/*
 * Per-contract states: the three pump results plus PAUSED, which skips pumping.
 */
package CVS.chart.provider;

enum ContractState {
    DISABLED, COMPLETED, LIMITED, PAUSED
}
