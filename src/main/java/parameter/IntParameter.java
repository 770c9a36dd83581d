/*
 * Integer parameter that clamps each accepted value into an optional minimum and maximum before
 * storing it. loadXml reads the value and bounds from node attributes and passes them together
 * through setRange.
 */
package parameter;

import CVS.K.algo.InputType;
import CVS.K.algo.Param2;
import CVS.K.algo.Value2;
import CVS.K.a.data.IntData;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class IntParameter extends Param2 {

	private IntData minimum;
	private IntData maximum;

	public IntParameter( String name ) {
		super( name,InputType.INT );
	}

	/**
	 * Bounds are stored before the value is set so the new value is clamped against these bounds
	 * rather than the previous ones.
	 */
	public void setRange( IntData value,IntData minimum,IntData maximum ) {
		this.minimum = minimum;
		this.maximum = maximum;
		setValue( value );
	}

	@Override
	public void setValue( Value2 value ) {
		// Null or non-INT values are ignored and the stored value stays as it was.
		if( value == null ) return;
		if( value.getType() != InputType.INT ) return;
		if( minimum != null ) {
			int i = ((Integer) value.getValue()).intValue();
			int i_minimum = ((Integer) minimum.getValue()).intValue();
			// A value below the minimum is replaced by a new IntData rather than modified, e.g.
			// with minimum 1, 0 becomes 1.
			if( i < i_minimum ) value = new IntData( i_minimum );
		}
		if( maximum != null ) {
			// The maximum check reads the possibly raised value, so with minimum 10 and maximum 5
			// an input of 3 becomes 10 and then 5.
			int increasing = ((Integer) value.getValue()).intValue();
			int i_maximum = ((Integer) maximum.getValue()).intValue();
			if( increasing > i_maximum ) value = new IntData( i_maximum );
		}
		super.setValue( value );
	}

	@Override
	public void loadXml( XmlNode node ) {
		try {
			String value = node.getAttribute( "value" );
			IntData i_value = new IntData( value );
			String minimum = node.getAttribute( "minimum" );
			IntData i_minimum = minimum == null ? null : new IntData( minimum );
			String maximum = node.getAttribute( "maximum" );
			IntData i_maximum = maximum == null ? null : new IntData( maximum );
			setRange( i_value,i_minimum,i_maximum );
		}
		catch( Throwable e ){ ErrorReporter.report( e,getClass(),"ALGO - load int parameter from xml"); }
	}

}
