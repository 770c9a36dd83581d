/*
 * Holds the print choices, which are a sort key and flags for printing pit-traded, electronic and
 * composite contracts. The constructor rejects a null parent but does not keep it. The fields
 * start as null and false until set, and PrintPanel sets all four at construction.
 */
package CVS.contract;

class PrintSettings 
{
	private ItemField sortKey ;
	private boolean printPitTraded ;
	private boolean printElectronic ;
	private boolean printComposite ;
	
	PrintSettings(SymbolPrintable parent)
	{
		if(parent == null)
			throw new NullPointerException() ;
	}

	public ItemField getSortKey() {
		return sortKey;
	}

	public void setSortKey(ItemField sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isPrintPitTraded() {
		return printPitTraded;
	}

	public void setPrintPitTraded(boolean printPitTraded) {
		this.printPitTraded = printPitTraded;
	}

	public boolean isPrintElectronic() {
		return printElectronic;
	}

	public void setPrintElectronic(boolean printElectronic) {
		this.printElectronic = printElectronic;
	}

	public boolean isPrintComposite() {
		return printComposite;
	}

	public void setPrintComposite(boolean printComposite) {
		this.printComposite = printComposite;
	}
	
	
}
