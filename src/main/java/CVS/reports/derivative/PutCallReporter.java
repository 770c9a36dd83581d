/*
 * Reports a DwDerivative through a strike value, its formatted text, a call/put label and a
 * maturity date. Each market depth update runs the base update, then sets the label, then sets the
 * strike and its text through ValueReporter.applyValue, then applies the date. Each helper returns
 * quietly when its registered value is missing, so the names used in update must match the ones
 * registered in the constructor.
 */
package CVS.reports.derivative;

import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.derivatives2.DwDerivative;
import CVS.quotes.ChartStudyBase;
import CVS.quotes.DataSetProvider;
import CVS.quotes.InstrumentReporter;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.StringPair;
import CVS.quotes.StringSet;
import CVS.quotes.TextValue;

public class PutCallReporter extends ValueReporter
{
    public PutCallReporter ( DwDerivative newInstrument )
    {
        super( newInstrument );

        addValueField( "stk" );
        addTextField( "stkrep" );
        addTextField( "pc" );

        addDateField( "mat" );

    } // end constructor

    @Override
    protected ChartStudyBase createInstance(Instrument2 contract)
    {
        InstrumentReporter instrumentReporter = null;

        // Throws ClassCastException for any instrument other than a DwDerivative.
        instrumentReporter = new PutCallReporter(( DwDerivative ) contract );

        return instrumentReporter;

    } // end createInstance

    @Override
    protected void update ( MarketDepthFeed source )
    {
        super.update ( source );

        applyCallPut( source, "pc", null );

        applyValue ( source, "stk", "stkrep", null );
        applyDate( source, "mat", null );

    } // end update

    /**
     * Takes the second string of the integer field pair: "C" in any case becomes "call" and "P"
     * becomes "put". Any other code leaves the text unchanged, and a missing source, pair or text
     * value ends the call.
     */
    private void applyCallPut ( DataSetProvider p, String fieldName, StringSet changedFields )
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
            stringValue.setValue( "call");
        else
            if ( pair.getSecond().equalsIgnoreCase( "P") )
                stringValue.setValue( "put");

        if ( changedFields == null )
            return;

        changedFields.addIfAbsent( fieldName );

    } // end applyCallPut

    @Override
    protected ChartStudyBase createInstance(Contract contract)
    {
        // Casts to Instrument2 and delegates, so a Contract that is not an Instrument2 throws
        // ClassCastException.
        return createInstance(( CVS.contract.Instrument2)contract);

    }

} // end PutCallReporter
