/*
 * Reports an IwDerivative through a maturity date and lower and upper strike values, each with its
 * own formatted text field. Each update runs the base update, then applies "lwstk" into "lwstkrep"
 * and "upstk" into "upstkrep" through ValueReporter.applyValue, then the date. The two strikes are
 * applied separately, so one can be refreshed while the other is missing from the source.
 */
package CVS.reports.derivative;

import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.derivatives2.IwDerivative;
import CVS.quotes.ChartStudyBase;
import CVS.quotes.InstrumentReporter;
import CVS.quotes.MarketDepthFeed;

public class RangeReporter extends ValueReporter
{
    public RangeReporter ( IwDerivative newInstrument )
    {
        super( newInstrument );

        addDateField( "mat" );

        addValueField( "lwstk" );
        addValueField( "upstk" );
        addTextField( "lwstkrep" );
        addTextField( "upstkrep" );

    } // end constructor

    @Override
    protected ChartStudyBase createInstance(Instrument2 contract)
    {
        InstrumentReporter instrumentReporter = null;

        instrumentReporter = new RangeReporter(( IwDerivative ) contract );

        return instrumentReporter;

    } // end createInstance

    @Override
    protected void update ( MarketDepthFeed source )
    {
        super.update ( source );

        applyValue ( source, "lwstk", "lwstkrep", null );
        applyValue ( source, "upstk", "upstkrep", null );
        applyDate( source, "mat", null );

    } // end update

    @Override
    protected ChartStudyBase createInstance(Contract contract)
    {
        return createInstance(( CVS.contract.Instrument2)contract);

    }

} // end RangeReporter
