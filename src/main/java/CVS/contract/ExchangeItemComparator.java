package CVS.contract;

import java.util.Objects;

import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/** 
  Sorts items in the exchange popup, taking into account
  derivative validity and alphabet.
*/

class ExchangeItemComparator implements ObjectComparator
{
	/**
	 * The owner is only null-checked, not stored.
	 */
	ExchangeItemComparator(ExchangePopupModel owner)
	{
		Objects.requireNonNull(owner);
	}
	
    /**
     * Items with equal time-zone ids compare as 0. Otherwise an item whose instrument is
     * derivative-valid sorts before one whose instrument is not, and items of equal validity
     * compare their ids alphabetically. Any exception returns the diff reached so far, normally 0.
     */
    public int compareItems(PopupItem o1, PopupItem o2)
    {
        int diff = 0;

        try
        {
            PopupItem p1 = o1;
            PopupItem p2 = o2;

            if (p1 == p2) return 0; // optimization

            // Both items must be ContractItem.
            Contract f1 = ((ContractItem)p1).getContract();
            Contract f2 = ((ContractItem)p2).getContract();

            String key1 = f1.getTimeZoneId();
            String key2 = f2.getTimeZoneId();

            if(key1.equals(key2)) return 0;

            ExchangesData data = ExchangesData.getInstance();

            if (data.isDerivativeValid(f1.getInstrument()) && !data.isDerivativeValid(f2.getInstrument()))
            {
                diff = -1;
            }
            else if (data.isDerivativeValid(f2.getInstrument()) && !data.isDerivativeValid(f1.getInstrument()))
            {
                diff = 1;
            }
            else 
            {
                diff = key1.compareTo(key2);
            }
            
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "sort items in exchange popup");
        }

        return diff;
    }

	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((PopupItem)o1, (PopupItem)o2);
	}

}
