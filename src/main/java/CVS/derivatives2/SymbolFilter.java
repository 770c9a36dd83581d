/*
 * Decides whether one security record is accepted; SymbolCache uses it to filter and search
 * symbols.
 */
package CVS.derivatives2;

import CVS.contract.SecurityRecord;

/*****************************************************************************
Allows to accept a symbol
*****************************************************************************/

public interface SymbolFilter
{
	public abstract boolean accepts(SecurityRecord sr);
}
