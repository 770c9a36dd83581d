/*
 * Yes/no check YearCode uses to put two-digit years in 2000s.
 */
package CVS.contract;

public interface CenturyRule {
	public boolean usesCurrentCentury();
}
