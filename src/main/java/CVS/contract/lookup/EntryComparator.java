/*
 * Orders StrikeEntry objects by ascending strike, then by series: the same series object (or both
 * null) ties, a null series sorts first, otherwise series codes compare as strings. Any exception,
 * such as a non-StrikeEntry argument, gives 0.
 */
package CVS.contract.lookup;

import CVS.util.ObjectComparator;

class EntryComparator implements ObjectComparator {

	EntryComparator( EntryList owner ) {
		super();
	}

	@Override
	public int compare( Object obj1, Object obj2 ) {
		try {
			StrikeEntry o1 = (StrikeEntry) obj1;
			StrikeEntry o2 = (StrikeEntry) obj2;

			if ( o1.getStrike() < o2.getStrike() )
				return -1;
			else if ( o1.getStrike() > o2.getStrike() )
				return 1;

			if ( o1.getSeries() == o2.getSeries() )
				return 0;
			if ( o1.getSeries() == null )
				return -1;
			if ( o2.getSeries() == null )
				return 1;

			return o1.getSeries().getCode().compareTo( o2.getSeries().getCode() );
		} catch ( Throwable e ) {
			return 0;
		}
	}

}
