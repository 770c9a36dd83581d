/*
 * Reports a DlDerivative through a maturity date and a long/short label, and refreshes both on
 * each market depth update after the base update runs. It registers no decimal value fields, so
 * its update never calls ValueReporter.applyValue.
 */
package CVS.reports.derivative;

import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.derivatives2.DlDerivative;
import CVS.quotes.ChartStudyBase;
import CVS.quotes.DataSetProvider;
import CVS.quotes.InstrumentReporter;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.StringPair;
import CVS.quotes.StringSet;
import CVS.quotes.TextValue;

public class LongShortReporter extends ValueReporter
{
    public LongShortReporter ( DlDerivative newInstrument )
    {
        super( newInstrument );

        addDateField( "mat" );

        addTextField( "lngsht" );

    } // end constructor

    @Override
    protected ChartStudyBase createInstance(Instrument2 contract)
    {
        InstrumentReporter instrumentReporter = null;

        // Throws ClassCastException when the instrument is not a DlDerivative.
        instrumentReporter = new LongShortReporter(( DlDerivative ) contract );

        return instrumentReporter;

    } // end createInstance

    @Override
    protected void update ( MarketDepthFeed source )
    {
        super.update ( source );

        applyDate( source, "mat", null );
        applyLongShort( source, "lngsht", null );

    } // end update

    /**
     * The second string of the integer pair decides the text: "C" in any case becomes "long", "P"
     * becomes "short", and any other value leaves the previous text. A missing source, pair or
     * registered text value ends the call with no change.
     */
    private void applyLongShort ( DataSetProvider p, String fieldName, StringSet changedFields )
    {
        if ( p == null )
            return;

        StringPair pair = p.getFields().getIntField( fieldName );
        if ( pair == null )
            return;

        TextValue stringValue = getTextValue( fieldName );
        if ( stringValue == null )
            return;

        if ( pair.getSecond().equalsIgnoreCase( "C") )
            stringValue.setValue( "long");
        else
            if ( pair.getSecond().equalsIgnoreCase( "P") )
                stringValue.setValue( "short");

        if ( changedFields == null )
            return;

        changedFields.addIfAbsent( fieldName );

    } // end applyLongShort

    @Override
    protected ChartStudyBase createInstance(Contract contract)
    {
        // Delegates after a cast that throws ClassCastException for a Contract that is not an
        // Instrument2.
        return createInstance(( CVS.contract.Instrument2)contract);

    }

} // end LongShortReporter
