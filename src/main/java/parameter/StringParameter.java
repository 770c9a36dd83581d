/*
 * String parameter that can be restricted to a list of allowed values; a value outside the list is
 * rejected, not replaced. loadXml reads only the text of a "value" child element, and allowed
 * values are set through setAllowedValues.
 */
package parameter;

import CVS.K.algo.InputType;
import CVS.K.algo.Param2;
import CVS.K.algo.Value2;
import CVS.K.a.data.StringData;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class StringParameter extends Param2 {

	private ValueList allowedValues;

	public StringParameter( String name ) {
		super( name,InputType.STRING );
	}

	@Override
	public void release() {
		// Guards against releasing the allowed-value list twice.
		if( isReleased2() ) return;
		if( allowedValues != null ) {
			allowedValues.release();
			allowedValues = null;
		}
		super.release();
	}

	public void setAllowedValues( StringData value,StringData[] values ) {
		// The previous list is released before replacement; passing null values lifts the
		// restriction entirely.
		if( allowedValues != null ) {
			allowedValues.release();
			allowedValues = null;
		}
		if( values != null )
			allowedValues = new ValueList( values );
		// The value is checked against the new list, so a value not in it is dropped and the
		// earlier stored value remains.
		setValue( value );
	}

	@Override
	public void setValue( Value2 value ) {
		if( value == null ) return;
		if( value.getType() != InputType.STRING ) return;
		StringData s_value = (StringData) value;
		// Membership is tested by equals through ValueList.contains, not by identity.
		if( allowedValues != null && !allowedValues.contains( s_value ) ) return;
		super.setValue( value );
	}

	public ValueList getAllowedValues() { return allowedValues; }

	@Override
	public void loadXml( XmlNode node ) {
		try {
			StringData s_value = null;
			XmlNode node_value = node.getChild( "value" );
			if( node_value != null ) {
				String value = node_value.getValue();
				if( value != null ) setValue( new StringData( value ) );
			}
		}
		catch( Throwable e ){ ErrorReporter.report( e,getClass(),"ALGO - load string parameter from xml"); }
	}

}
