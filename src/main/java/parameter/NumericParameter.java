/*
 * Floating-point parameter that clamps each accepted value into an optional minimum and maximum
 * before storing it. loadXml parses the value and bounds from node attributes and applies them
 * together through setRange.
 */
package parameter;

import CVS.K.algo.InputType;
import CVS.K.algo.Param2;
import CVS.K.algo.Value2;
import CVS.K.a.data.NumericData;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class NumericParameter extends Param2 {

	private NumericData minimum;
	private NumericData maximum;

	public NumericParameter( String name ) {
		super( name,InputType.NUMERIC );
	}

	/**
	 * Bounds are stored first so the value is clamped against the new range.
	 */
	public void setRange( NumericData value,NumericData minimum,NumericData maximum ) {
		this.minimum = minimum;
		this.maximum = maximum;
		setValue( value );
	}

	@Override
	public void setValue( Value2 value ) {
		if( value == null ) return;
		if( value.getType() != InputType.NUMERIC ) return;
		// Double.compare orders NaN above every number and -0.0 below 0.0, so NaN is never raised
		// by a minimum but is lowered to a maximum when one is set.
		if( minimum != null ) {
			double d = ((NumericData) value).getDoubleValue();
			double d_minimum = minimum.getDoubleValue();
			// Example: with minimum 0.5, an input of 0.2 is replaced by a new NumericData of 0.5.
			if( Double.compare( d,d_minimum ) < 0 ) value = new NumericData( d_minimum );
		}
		if( maximum != null ) {
			double increasing = ((NumericData) value).getDoubleValue();
			double d_maximum = maximum.getDoubleValue();
			// Example: with maximum 2.0, an input of 3.7 becomes 2.0; values inside the range are
			// stored as given.
			if( Double.compare( increasing,d_maximum ) > 0 ) value = new NumericData( d_maximum );
		}
		super.setValue( value );
	}

	@Override
	public void loadXml( XmlNode node ) {
		try {
			String value = node.getAttribute( "value" );
			NumericData i_value = new NumericData( value );
			String minimum = node.getAttribute( "minimum" );
			NumericData i_minimum = minimum == null ? null : new NumericData( minimum );
			String maximum = node.getAttribute( "maximum" );
			NumericData i_maximum = maximum == null ? null : new NumericData( maximum );
			setRange( i_value,i_minimum,i_maximum );
		}
		catch( Throwable e ){ ErrorReporter.report( e,getClass(),"ALGO - load numeric parameter from xml"); }
	}

}
