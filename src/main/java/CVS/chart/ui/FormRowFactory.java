/*
 * Builds horizontal form rows as ComponentPanels laid out with BoxLayout along the X axis, each
 * with a 5 px empty border on every side. Every row method first sets the factory's one 12 pt
 * plain Arial font on each component it is given, replacing whatever font the caller set. The
 * create methods wrap a string in a new JLabel and delegate to the matching build method.
 * Alignment comes from where horizontal glue sits: glue before the component pushes it to the
 * right edge, and glue at the end packs everything to the left. Adding a caller's component to a
 * new row removes it from any container it was in, as Swing allows only one parent.
 */
package CVS.chart.ui;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * This class is responsible for the construction of form panel rows.
 * */
public class FormRowFactory
{
	/**
	 * Created once in the constructor and shared by every row and every label this factory builds.
	 */
	private Font font;
	
	public FormRowFactory()
	{
		this.font = FontFactory.getFontByFamily( FontFamily.FAMILY_ARIAL, 12f, FontStyle.STYLE_PLAIN );
	}	
	// ----------------------------------------------------------------------------------------------
	// Generate Row with Label
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel createLabelRow( String label )
	{
		return buildLabelRow( new JLabel( label ) );
	}
	// ----------------------------------------------------------------------------------------------
	// Build Row with Label Solo
	// ----------------------------------------------------------------------------------------------
	private ComponentPanel buildLabelRow( JLabel label )
	{
		// A label-only row has no glue, so the label stays at the left: 5 px of border plus a 3 px
		// strut put it 8 px from the edge.
		label.setFont( font );
		
		ComponentPanel row = new ComponentPanel();
			
		row.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		
		row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
				
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( label );
		
		row.add( Box.createHorizontalStrut( 3 ) );
		
		return row;
	}
	// ----------------------------------------------------------------------------------------------
	// Generate Row with Label and Component
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel createFieldRow( String label, JComponent component )
	{
		return buildFieldRow( new JLabel( label ), component );
	}	
	// ----------------------------------------------------------------------------------------------
	// Build Row with Label and Component
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel buildFieldRow( JLabel label, JComponent component )
	{
		// The field row keeps a 10 px minimum gap after the label; the glue that follows takes any
		// extra width, so the component sits against the right edge.
		label.setFont( font );
		
		component.setFont( font );
		
		ComponentPanel row = new ComponentPanel();
			
		row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
		
		row.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
				
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( label );
		
		row.add( Box.createHorizontalStrut( 10 ) );
		
		row.add( Box.createHorizontalGlue() );
		
		row.add( component );
		
		row.add( Box.createHorizontalStrut( 3 ) );
			
		return row;
	}
	// ----------------------------------------------------------------------------------------------
	// Generate Row with Left-Aligned Label and Component
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel createTrailingRow( String label, JComponent component )
	{
		return buildTrailingRow( new JLabel( label ), component );
	}	
	// ----------------------------------------------------------------------------------------------
	// Build Row with Left-Aligned Label and Component
	// ----------------------------------------------------------------------------------------------
	private ComponentPanel buildTrailingRow( JLabel label, JComponent component )
	{
		// Unlike the field row, the glue comes last, so the label and component pack to the left
		// with a 10 px gap between them.
		label.setFont( font );
		
		component.setFont( font );
		
		ComponentPanel row = new ComponentPanel();
			
		row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
		
		row.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
				
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( label );
		
		row.add( Box.createHorizontalStrut( 10 ) );
		
		row.add( component );
		
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( Box.createHorizontalGlue() );
				
		return row;
	}
	// ----------------------------------------------------------------------------------------------
	// Generate Row with Label and Right-Aligned field
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel createCompactRow( String label, JComponent component )
	{
		return buildCompactRow( new JLabel( label ), component );
	}
	// ----------------------------------------------------------------------------------------------
	// Build Row with Label and Right-Aligned field
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel buildCompactRow( JLabel label, JComponent component )
	{
		// Same layout as the field row but with a 6 px minimum gap, for tighter rows.
		label.setFont( font );
		
		component.setFont( font );
		
		ComponentPanel row = new ComponentPanel();
			
		row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
		
		row.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
				
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( label );
		
		row.add( Box.createHorizontalStrut( 6 ) );
		
		row.add( Box.createHorizontalGlue() );
		
		row.add( component );
		
		row.add( Box.createHorizontalStrut( 3 ) );		
			
		return row;
	}
	// ----------------------------------------------------------------------------------------------
	// Generate Row with Component and Ticks
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel createTicksRow( String label, JComponent component )
	{
		return buildTicksRow( new JLabel( label ), component );
	}
	// ----------------------------------------------------------------------------------------------
	// Build Row with Component and Ticks
	// ----------------------------------------------------------------------------------------------
	private ComponentPanel buildTicksRow( JLabel label, JComponent component )
	{
		// Right-aligns the component like the compact row, then adds a fixed "ticks" label 1 px
		// after it so the unit stays next to the value.
		label.setFont( font );
		
		component.setFont( font );
		
		ComponentPanel row = new ComponentPanel();
			
		row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
		
		row.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
				
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( label );
		
		row.add( Box.createHorizontalStrut( 6 ) );
		
		row.add( Box.createHorizontalGlue() );
		
		row.add( component );
		
		row.add( Box.createHorizontalStrut( 1 ) );
		
		JLabel ticksLabel = new JLabel( "ticks" );
		
		ticksLabel.setFont( font );
		
		row.add( ticksLabel );
		
		row.add( Box.createHorizontalStrut( 3 ) );		
			
		return row;
	}
	// ----------------------------------------------------------------------------------------------
	// Build Row with Component and Unit Type
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel buildUnitRow( JLabel label, JComponent component, JLabel unit )
	{
		// Like the ticks row, but the caller supplies the unit label, which also gets the factory
		// font.
		label.setFont( font );
		
		component.setFont( font );
		
		unit.setFont( font );
		
		ComponentPanel row = new ComponentPanel();
			
		row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
		
		row.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
				
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( label );
		
		row.add( Box.createHorizontalStrut( 6 ) );
		
		row.add( Box.createHorizontalGlue() );
		
		row.add( component );
		
		row.add( Box.createHorizontalStrut( 1 ) );
				
		row.add( unit );
		
		row.add( Box.createHorizontalStrut( 3 ) );		
			
		return row;
	}
	// ----------------------------------------------------------------------------------------------
	// Build Row with Two Radio Buttons
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel buildRadioRow( JRadioButton button1, JRadioButton button2 )
	{
		// No leading strut here, so the first button sits just inside the 5 px border; glue pushes
		// the second button to the right edge.
		button1.setFont( font );
		
		button2.setFont( font );
		
		ComponentPanel row = new ComponentPanel();
			
		row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
		
		row.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
						
		row.add( button1 );
				
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( Box.createHorizontalGlue() );
		
		row.add( button2 );
			
		return row;
	}
	// ----------------------------------------------------------------------------------------------
	// Build Row with Two Components and Ticks
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel buildPercentRow( JComponent quantity, JComponent ticksGap )
	{
		// No glue, so the whole sentence packs to the left in this order: "Percent quantity",
		// quantity, "%", "at limit gap", ticksGap, "ticks". The 1 px struts keep each unit next to
		// its value, and the 10 px strut separates the two halves.
		quantity.setFont( font );
		 
		ticksGap.setFont( font );
		
		ComponentPanel row = new ComponentPanel();
			
		row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
		
		row.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
						
		row.add( Box.createHorizontalStrut( 3 ) );
		
		JLabel percentQuantityLabel = new JLabel( "Percent quantity" );
		
		percentQuantityLabel.setFont( font );
		
		row.add( percentQuantityLabel );
				
		row.add( Box.createHorizontalStrut( 3 ) );
				
		row.add( quantity );
		
		row.add( Box.createHorizontalStrut( 1 ) );
		
		JLabel percent = new JLabel( "%" );
		
		percent.setFont( font );
		
		row.add( percent );
		
		row.add( Box.createHorizontalStrut( 10 ) );
		
		JLabel atLimitGap = new JLabel( "at limit gap" );
		
		atLimitGap.setFont( font );
		
		row.add( atLimitGap );
		
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( ticksGap );
		
		row.add( Box.createHorizontalStrut( 1 ) );
		
		JLabel ticksLabel = new JLabel( "ticks" );
		
		ticksLabel.setFont( font );
		
		row.add( ticksLabel );
		
		row.add( Box.createHorizontalStrut( 3 ) );
			
		return row;
	}
	// ----------------------------------------------------------------------------------------------
	// Build Row with Two Components and Message
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel buildGapRow( JComponent ticksGap, JComponent comparison, JLabel label )
	{
		// The ticks-gap field stays at the left; glue pushes the comparison component and its
		// message label together to the right edge.
		ticksGap.setFont( font );
		
		comparison.setFont( font );
		
		label.setFont( font );
		
		ComponentPanel row = new ComponentPanel();
			
		row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
		
		row.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
						
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( ticksGap );
						
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.add( Box.createHorizontalGlue() );
		
		row.add( comparison );
		
		row.add( Box.createHorizontalStrut( 1 ) );
		
		row.add( label );
		
		row.add( Box.createHorizontalStrut( 3 ) );		
			
		return row;
	}
	// ----------------------------------------------------------------------------------------------
	// Build Row with Single CheckBox
	// ----------------------------------------------------------------------------------------------
	public ComponentPanel buildSingleRow( CVSCheckBox check )
	{
		// The strut is added before the layout is set; BoxLayout lays out children in the order
		// they were added, so it still leads. The glue then pushes the trailing 10 px strut to the
		// right, leaving the check box at the left.
		check.setFont( font );
		
		ComponentPanel row = new ComponentPanel();
			
		row.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
				
		row.add( Box.createHorizontalStrut( 3 ) );
		
		row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
			
		row.add( check ); 
			
		row.add( Box.createHorizontalGlue() );
	
		row.add( Box.createHorizontalStrut( 10 ) );	
			
		return row;
	}
}
