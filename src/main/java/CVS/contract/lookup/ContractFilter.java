/*
 * Decides if a Security is shown, using the PrintOptions from setContext, which must be called
 * before accepts: precision 1, 2 and 0 are dropped when titles, separators or headers are turned
 * off.
 */
package CVS.contract.lookup;

import CVS.contract.Security;

class ContractFilter {

	private PrintOptions context;

	ContractFilter( SymbolPrintable owner ) {
		super();
	}

	public void setContext( PrintOptions ctx ) {
		context = ctx;
	}

	public boolean accepts( Security contract ) {
		if ( !context.getShowTitles() && (contract.getPrecision() == 1) )
			return false;

		if ( !context.getShowSeparators() && (contract.getPrecision() == 2) )
			return false;

		if ( !context.getShowHeaders() && (contract.getPrecision() == 0) )
			return false;

		return true;
	}

}
