/*
 * Orders feature items for the features dialog, either by their item index or by a column chosen
 * with setSort. A null key gives index order. A key equal to the dialog's feature header sorts by
 * item name, and one equal to its available header sorts by label, both ignoring case.
 */
package CVS;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * Compare features, optionally using a column for ordering.
 *

 */
class FeatureComparator implements ObjectComparator
{

	/**
	 * Key for sort, null for default sort.
	 */

	private String sortKey;
	 
		/**
		 * Sort order.
		 */
		
		private SortOrder3 sortOrder;
		
		final FeaturesDialog columns;
		

	/**
	 * Create a feature comparator
	 * @param columns supplies the column keys
	 */

	FeatureComparator( FeaturesDialog columns )
	{
		super();
		Objects.requireNonNull(columns);
		this.columns = columns;
		
	}



	/**
	 * Set sort options.
	 */

	public void setSort( String key, SortOrder3 sortOrder )
	{
		this.sortKey = key;
		this.sortOrder = sortOrder;
	}



	/**
	 * Compare features
	 */

	public int compareFeatures( LabeledItem f1, LabeledItem f2 )
	{
		if( sortKey == null )
		{
			try
			{
				// Index -1 sorts after every other index, so 3 and -1 give -1 and put 3 first; two
				// -1 items compare equal.
				if( f1.getItemIndex() == -1 ) return( f2.getItemIndex() == -1 ? 0 : 1 );
				if( f2.getItemIndex() == -1 ) return( -1 );
				return( f1.getItemIndex() - f2.getItemIndex() );
			} catch( Throwable x )
			{
				ErrorReporter.report( x, getClass(),
					"compare features"
				);
				return( 0 );
			}
		}

		try
		{
			// Only ASCENDING keeps the natural order; any other order, including null, flips the
			// sign.
			int pol = ( sortOrder == SortOrder3.ASCENDING ) ? +1 : -1;
			if( sortKey.equals( columns.featureHeader ) )
			{
				return( pol * f1.getItemName().compareToIgnoreCase( f2.getItemName() ) );
			} else if( sortKey.equals( columns.availableHeader ) )
			{
				return( pol * f1.getLabel().compareToIgnoreCase( f2.getLabel() ) );
			}
		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"compare features"
			);
			return( 0 );
		}

		return( 0 );

	}



	/**
	 * Compare
	 */

	@Override
	public int compare( Object o1, Object o2 )
	{
		return( compareFeatures( (LabeledItem)o1, (LabeledItem)o2 ) );
	}

}
