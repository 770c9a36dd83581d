/*
 * Orders Security instruments so that the most recently updated come first, falling back to symbol
 * order when update times are equal. compare casts both arguments to Security and delegates to
 * compareInstruments.
 */
package CVS.contract.lookup2;

import CVS.contract.Security;
import CVS.util.ObjectComparator;

import java.util.Objects;

class InstrumentComparator
    implements ObjectComparator {

    InstrumentComparator( StrategiesSearcher strategiesPane ) {
        super();

        Objects.requireNonNull( strategiesPane );
    }

    public int compareInstruments( Security o1, Security o2 ) {
        if( o1 == o2 ) {
            return 0;
        }

        long t1 = o1.getUpdateTime();
        long t2 = o2.getUpdateTime();

        // A larger update time sorts earlier, so an instrument updated at 200 comes before one
        // updated at 100.
        if( t1 > t2 ) {
            return -1;
        }

        if( t1 < t2 ) {
            return 1;
        }

        String sym1 = o1.getSymbol();
        String sym2 = o2.getSymbol();

        return sym1.compareTo( sym2 );
    }

    @Override
    public int compare( Object o1,
                        Object o2 ) {
        return compareInstruments( ( Security ) o1, ( Security ) o2 );
    }

}
