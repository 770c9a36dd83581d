package CVS.account.risk.monitor;

import CVS.G.f.c.expression.Operator;
import CVS.xml.XmlNode;

/**
 * An alert filter.
 */
class AlertFilter extends BaseRule {

	AlertFilter( String column, Operator operator, String value ) {
		super( column, operator, value );
	}

	/**
	 * Copy constructor.
	 */
	AlertFilter( AlertFilter source ) {
		super( source );
	}

	/**
	 * Create a new alert filter from the given XML.
	 * 
	 * @param elm
	 *            XML element
	 * @return AlertFilter or <b>null</b> if unable to parse filter.
	 */
	static AlertFilter fromXml( XmlNode elm ) {
		if ( elm == null )
			return null;
		String column = elm.getAttribute( "column" );
		String operator = elm.getAttribute( "operator" );
		String value = elm.getAttribute( "value" );

		// Should have all attributes needed
		if ( column == null || operator == null || value == null )
			return null;

		// Try to find operator by label.
		Operator op = Operator.fromLabel( operator );
		// Labels must match Operator.fromLabel. toXml writes operator.getLabel(), so a saved
		// filter reads back with the same operator.
		if ( op == null )
			return null;

		return new AlertFilter( column, op, value );
	}

	//
	// Object overrides
	//

	/**
	 * Overridden to return a nice String for this filter.
	 */
	@Override
	public String toString() {
		return "Filter [" + column + " " + operator + " " + value + "]";
	}

	/**
	 * Compares with specified object for equality.
	 */
	@Override
	public boolean equals( Object obj ) {
		// Two filters are equal when column, operator and value are all equal or all null in the
		// same places.
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( !( obj instanceof AlertFilter ) )
			return false;
		AlertFilter other = (AlertFilter) obj;
		if ( column == null ) {
			if ( other.column != null )
				return false;
		} else if ( !column.equals( other.column ) )
			return false;
		if ( operator == null ) {
			if ( other.operator != null )
				return false;
		} else if ( !operator.equals( other.operator ) )
			return false;
		if ( value == null ) {
			if ( other.value != null )
				return false;
		} else if ( !value.equals( other.value ) )
			return false;
		return true;
	}

	//
	// BaseRule overrides
	//

	@Override
	protected XmlNode toXml() {
		// An incomplete filter is not written, just as fromXml rejects one with a missing
		// attribute.
		if ( column == null || operator == null || value == null )
			return null;
		XmlNode elm = new XmlNode( "alertFilter" );
		elm.setAttribute( "column", column );
		elm.setAttribute( "operator", operator.getLabel() );
		elm.setAttribute( "value", value );
		return elm;
	}

	@Override
	protected boolean matches( Object arg ) {
		// A null argument matches every filter. A filter with no value matches nothing else.
		if ( arg == null )
			return true;
		if ( value == null )
			return false;

		if ( arg.toString() instanceof String ) {
			String str = arg.toString();
			// All comparisons ignore case, and operators other than these three never match. With
			// value "ab" and argument "xAbc", CONTAINS matches but STARTS_WITH does not.
			if ( operator == Operator.EQUALS ) {
				return str.equalsIgnoreCase( value );
			} else if ( operator == Operator.STARTS_WITH ) {
				return str.toUpperCase().startsWith( value.toUpperCase() );
			} else if ( operator == Operator.CONTAINS ) {
				return str.toUpperCase().contains( value.toUpperCase() );
			}
		}
		return false;
	}
}
