/*
 * Enumerates four pricing kinds by short code.
 */
package whatif;

public enum PricingKind {

    ST, BD, AK, LS
}
