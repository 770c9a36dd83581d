package CVS.accountsummary.model;

import CVS.LifecycleObject;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.order.AccountField;
import CVS.order.text.codec.BuySellCodec;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Objects;

/**
 * A chart slice whose name, color, balance field and rule all live in one property container, so
 * XML, copying and equality all go through that container.
 */
public class Slice extends LifecycleObject implements Cloneable {

	/**
	 * Slice name, color, and the balance field from which the value is
	 * obtained.
	 */
	private PropertyContainer settings;
	
	@Override
	protected void release() {
		// Release runs only once; later calls return here.
		if ( isReleased2() ) return;
		super.release();
		settings = null;
	}
	
	/**
	 * Instantiate a new {@link Slice}.
	 */
	public Slice() {
		// The default slice reads the MTM ending balance.
		this( AccountField.MTM_ENDING_BALANCE, new Color( 173, 20, 87 ) );
	}
	
	/**
	 * Instantiate a new {@link Slice}.
	 * 
	 * @param balanceField 
	 *            The balance field to obtain the value for this slice.
	 * @param sliceColor
	 *            The Slice color.
	 */
	public Slice(
		final AccountField balanceField,
		final Color sliceColor)
	{
		settings = createSettings( balanceField, sliceColor );
	}
	
	/**
	 * The keys "Color", "Balance Field", "Name" and "Rule" must match the ones the getters and
	 * setters look up. The balance field is stored in encoded string form, and the rule is stored
	 * by its label.
	 */
	private PropertyContainer createSettings(
		final AccountField balanceField,
		final Color sliceColor )
	{
		final PropertyGroup group = new PropertyGroup();
		final PropertyVisitor visitor = group.getChangeListener();
		final PropertyFactory factory = PropertyFactory.getInstance();
		visitor.visit( factory.colorProperty( "Color", sliceColor ) );
		visitor.visit( factory.stringProperty( "Balance Field", 
			BuySellCodec.encode( balanceField ) ) );
		visitor.visit( factory.stringProperty( "Name", "" ) );
		// New slices add to the total. The rule is stored by label so that BalanceRule.fromLabel
		// can read it back.
		visitor.visit( factory.stringProperty( "Rule", BalanceRule.ADDITION.getLabel() ) );
		return group.getModel();
	}
	
	/**
	 * Access the slice name.
	 * 
	 * @return slice name.
	 */
	public String getName() {
		return (String) settings.getProperty( "Name" ).getValue();
	}
	
	/**
	 * Access the color of the slice.
	 * 
	 * @return Slice color.
	 */
	public Color getColor() {
		return (Color) settings.getProperty( "Color" ).getValue();
	}
	
	/**
	 * Set the color of the slice.
	 * 
	 * @param color
	 *            The new color of the slice.
	 */
	public void setColor(final Color color) {
		settings.getProperty( "Color" ).setValue( color );
	}
	
	/**
	 * Access the balance field associated with the slice.
	 * 
	 * @return Balance Field.
	 */
	public AccountField getBalanceField() {
		final String s = (String) settings.getProperty( "Balance Field" ).
			getValue();
		// Decodes the string that setBalanceField or createSettings stored with
		// BuySellCodec.encode.
		return BuySellCodec.decode( s );
	}
	
	/**
	 * Set the balance field associated with this slice.
	 * 
	 * @param balanceField
	 *            The balance field.
	 */
	public void setBalanceField(final AccountField balanceField) {
		final String s = BuySellCodec.encode( balanceField );
		settings.getProperty( "Balance Field" ).setValue( s );
	}
	
	/**
	 * Returns the Balance Rule associated to this {@link Slice}.
	 * @return The balance rule.
	 */
	public BalanceRule getRule() {
		final String s = (String) settings.getProperty( "Rule" ).getValue();
		// Returns null when the stored label matches no rule.
		return BalanceRule.fromLabel( s );
	}

	/**
	 * Set the balance rule
	 * @param rule New rule.
	 */
	public void setRule( final BalanceRule rule ) {
		settings.getProperty( "Rule" ).setValue( rule.getLabel() );
	}
	
	/**
	 * Convert from this model representation to a serializable , data only
	 * representation.
	 * 
	 * @return The data only representation.
	 */
	public ColorRule toSliceItem() {
		final ColorRule dst = new ColorRule();
		dst.setCategory( getBalanceField() );
		dst.setSentiment( getRule() );
		dst.setName( getName() );
		dst.setColor( getColor() );
		return dst;
	}
	
	/**
	 * Serialize to a xml node.
	 * 
	 * @return A xml node representation.
	 */
	public XmlNode toXml() {
		final XmlNode dst = new XmlNode( "slice" );
		// The settings go in as the only child of "slice"; fromXml reads them back from the first
		// child.
		dst.addChild( settings.getPropertyKind() );
		return dst;
	}
	
	/**
	 * Load data from a xml node representation.
	 * 
	 * @param src
	 *            The xml node.
	 */
	public void fromXml(final XmlNode src) {
		final XmlNode child = (XmlNode) src.getChildren().firstElement();
		if ( child != null )
			settings.setPropertyKind( child );
	}

	/**
	 * Copy the data from an existing instace
	 * @param rhs Data source.
	 */
	public void copyFrom( final Slice rhs ) {
		settings.copyFrom( rhs.settings );
	}
	
	/**
	 * Create a copy of this instance.
	 * @return A new instance with copied data.
	 */
	public Slice copy() {
		// Starts from a default slice, then overwrites every setting from this one.
		Slice dst = new Slice();
		dst.copyFrom( this );
		return dst;
	}
	
	@Override
	public boolean equals( final Object rhs ) {
		if (this == rhs)
			return true;
		if ( !(rhs instanceof Slice) )
			return false;
		final Slice o = (Slice) rhs;
		if ( getBalanceField() != o.getBalanceField() )
			return false;
		if ( !getName().equals( o.getName() ) )
			return false;
		// BalanceRule constants are compared by identity.
		if ( getRule() != o.getRule() ) 
			return false;
		if ( !getColor().equals( o.getColor() ) )
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same four values that equals compares, so equal slices hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result 
			+ Objects.hashCode( getBalanceField() );
		result = prime * result 
			+ Objects.hashCode( getName() );
		result = prime * result + Objects.hashCode( getRule() );
		result = prime * result 
			+ Objects.hashCode( getColor() );
		return result;
	}
	
	@Override
	public Object clone() {
		// Builds the result through copy(), so the clone gets its own settings container rather
		// than sharing this one.
		return copy();
	}

}
