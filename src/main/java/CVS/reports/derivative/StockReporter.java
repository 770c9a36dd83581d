/*
 * Reports a CwDerivative through a strike value, its formatted text and a maturity date, all
 * refreshed on each market depth update after the base update. The strike goes through
 * ValueReporter.applyValue, which writes both the number and its "stkrep" text.
 */
package CVS.reports.derivative;

import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.derivatives2.CwDerivative;
import CVS.quotes.ChartStudyBase;
import CVS.quotes.InstrumentReporter;
import CVS.quotes.MarketDepthFeed;

public class StockReporter extends ValueReporter
{
    public StockReporter ( CwDerivative newInstrument )
    {
        super( newInstrument );

        addValueField( "stk" );
        addTextField( "stkrep" );

        addDateField( "mat" );

    } // end constructor

    @Override
    protected ChartStudyBase createInstance( Instrument2 contract )
    {
        InstrumentReporter instrumentReporter = null;

        // Throws ClassCastException when the instrument is not a CwDerivative.
        instrumentReporter = new StockReporter(( CwDerivative ) contract );

        return instrumentReporter;

    } // end createInstance

    @Override
    protected void update ( MarketDepthFeed source )
    {
        super.update ( source );

        applyValue ( source, "stk", "stkrep", null );
        applyDate( source, "mat", null );

    } // end update

    @Override
    protected ChartStudyBase createInstance(Contract contract)
    {
        return createInstance(( CVS.contract.Instrument2)contract);

    }

} // end StockReporter
