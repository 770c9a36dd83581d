package CVS.derivatives2;

import CVS.contract.SecurityRecord;

/*****************************************************************************
Accepts the symbols whose extras carry the SHC flag
*****************************************************************************/

public class ShcFilter
implements SymbolFilter
{
	/**
	 * Accepts a record only when its extras carry the exact flag "SHC".
	 */
	@Override
	public boolean accepts(SecurityRecord symbol)
	{ return symbol.getExtras().hasFlag("SHC"); }
}
