/*
 * A chart drawing tool that uses two handled points, start and stop, to lay out a trend line,
 * three fan lines and a text label for each. While getMode() is 2 the tool is being placed. The
 * first click puts both points at the cursor. Mouse moves and drags then make the stop point
 * follow. A second click, or a release away from the start, fixes the stop point and switches the
 * mode to 1. updatePointLayout rebuilds every line and label from the two points. The "Up Price"
 * and "Down Price" properties mirror the start and stop Y values, and the syncing flag keeps that
 * mirroring from feeding back into the points.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.chart.CharMapper;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.ComponentsV2.FallbackFont;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.settings.TrendLineSettingsPanel;
import CVS.order.tooltip.TooltipSettings;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * FibonacciFan draws a trend line defined by 2 points -
 * start and stop (each of price and time).
 * 
 * Constructs Fibonacci fan lines from the trend line
 */
public class FibonacciFan
		extends MultiPointTool
{
	/**
	 * True only while syncPricesToPoints writes point values into the price properties;
	 * onPropertyChanged skips its price branches while it is set, so those writes do not move a
	 * point and lay everything out again.
	 */
	private boolean syncing = false;
	/**
	 * Together with stopSet this drives placement: neither set means waiting for the first click,
	 * start only means the stop point follows the cursor, and both set means the tool is placed.
	 */
	private boolean startSet;
	private boolean stopSet;

	/**
	 * Constructs the Fibonacci fan.
	 */
	public FibonacciFan( String group, ChartContainer scale )
	{
		super( group, scale );
	}

	/**
	 * Creates the trend line, the fan lines
	 * and their labels
	 */
	@Override
	protected void createPrimitives( )
	{
		// These names are the keys that layout and property code pass to getPrimitive and cast to
		// LineShape or TextLabel, so a rename here must be matched in every string that looks the
		// primitive up.
		addPrimitive( new LineShape( this, "Trend Line", getStickMode( ),
				getValueMode( ) ) );
		addPrimitive( new TextShape( this, "Trend Line Up Text",
				getStickMode( ),
				getValueMode( ) ) );
		addPrimitive( new TextShape( this, "Trend Line Down Text",
				getStickMode( ),
				getValueMode( ) ) );
		addPrimitive( new LineShape( this, "First Fibonacci Line",
				getStickMode( ),
				getValueMode( ) ) );
		addPrimitive( new TextShape( this, "First Fibonacci Line Text",
				getStickMode( ),
				getValueMode( ) ) );
		addPrimitive( new LineShape( this, "Second Fibonacci Line",
				getStickMode( ),
				getValueMode( ) ) );
		addPrimitive( new TextShape( this, "Second Fibonacci Line Text",
				getStickMode( ),
				getValueMode( ) ) );
		addPrimitive( new LineShape( this, "Third Fibonacci Line",
				getStickMode( ),
				getValueMode( ) ) );
		addPrimitive( new TextShape( this, "Third Fibonacci Line Text",
				getStickMode( ),
				getValueMode( ) ) );
	}

	/**
	 * Creates start and stop points
	 */
	@Override
	protected void createPoints( )
	{
		// "Start Point" and "Stop Point" are the lookup keys used by every layout, price and mouse
		// method below.
		addPoint( new HandledPoint( this,
				"Start Point",
				getStickMode( ),
				getValueMode( ) ) );
		addPoint( new HandledPoint( this,
				"Stop Point",
				getStickMode( ),
				getValueMode( ) ) );
	}

	/**
	 * Handles start of a mouse drag
	 */
	@Override
	public boolean handleMouseDragStart( int tx, int ty )
	{
		// Only while points are being placed
		if ( getMode( ) != 2 )
		{
			// Any mode other than 2 uses the inherited handling; mode 2 is the placement phase
			// handled below.
			return super.handleMouseDragStart( tx, ty );
		}

		// Set vertical position basing on grid
		ty = snapToGrid( ty );

		// Get mode
		String xmode = getStickMode( );
		String ymode = getValueMode( );

		// Convert start point
		Coordinates scale = getScale( );
		// X and Y are both converted to chart values, and Y is grid-snapped first, so the stored
		// positions are independent of pixels.
		double x = scale.toScaledValue( xmode, tx );
		double y = scale.toPercent( ymode, ty );

		// First click places both points
		if ( !startSet )
		{
			// The first click gives the trend line zero length, because both points share the
			// click position until the stop point starts to follow the cursor.
			SensitivePoint start = getPoint( "Start Point" );
			SensitivePoint stop = getPoint( "Stop Point" );

			// Move both points
			start.setX( x );
			start.setY( y );
			stop.setX( x );
			stop.setY( y );

			// Set bounds
			setBoundsFromCorners( tx, ty, tx, ty );

			// Set cursor type to cross
			setCursorType( Cursor.CROSSHAIR_CURSOR );

			// Start point placed
			startSet = true;
		}

		// Second click fixes the stop point
		else if ( !stopSet )
		{
			// Drag
			beginPointDrag( getPoint( "Stop Point" ), tx, ty );

			// Bounds
			invalidateBounds( );

			// Set mode
			setMode( (byte) 1 );

			// Set cursor type
			setCursorType( Cursor.DEFAULT_CURSOR );

			// Stop point placed
			stopSet = true;
		}

		// Placement clicks are always consumed, even when they change nothing.
		return true;
	}

	/**
	 * Handle mouse release
	 */
	@Override
	public boolean handleMouseDragEnd( int tx, int ty )
	{
		if ( getMode( ) != 2 )
		{
			return super.handleMouseDragEnd( tx, ty );
		}

		// Get mode
		String xmode = getStickMode( );
		String ymode = getValueMode( );

		// Convert finished point
		Coordinates scale = getScale( );
		double x = scale.toScaledValue( xmode, tx );
		double y = scale.toPercent( ymode, ty );

		SensitivePoint start = getPoint( "Start Point" );
		SensitivePoint stop = getPoint( "Stop Point" );

		// Ignore release near the start point
		if ( Math.abs( start.getX( ) - x ) < 5 && Math.abs( start.getY( ) - y ) < 5 )
		{
			return true;
		}

		// Fix the stop point
		if ( !stopSet )
		{
			// Same finishing steps as the second click in handleMouseDragStart.
			beginPointDrag( stop, tx, ty );
			invalidateBounds( );
			setMode( (byte) 1 );
			setCursorType( Cursor.DEFAULT_CURSOR );
			stopSet = true;
		}
		return true;
	}

	/**
	 * Handle mouse drag movement
	 */
	@Override
	public boolean handleMouseDragMove( int tx, int ty )
	{
		if ( getMode( ) != 2 )
		{
			return super.handleMouseDragMove( tx, ty );
		}

		// Follow the cursor with the stop point
		if ( startSet && !stopSet )
		{
			beginPointDrag( getPoint( "Stop Point" ), tx, ty );
			invalidateBounds( );
		}

		return true;
	}

	/**
	 * Handle mouse movement
	 */
	@Override
	public boolean handleMouseMoved( int x, int y )
	{
		if ( getMode( ) != 2 )
		{
			return super.handleMouseMoved( x, y );
		}

		// Follow the cursor with the stop point
		if ( startSet && !stopSet )
		{
			beginPointDrag( getPoint( "Stop Point" ), x, y );
			invalidateBounds( );
		}

		return true;
	}

	/**
	 * Begins drag point
	 */
	@Override
	protected void beginPointDrag( SensitivePoint point, int x, int y )
	{
		// Get mode
		String xmode = getStickMode( );
		String ymode = getValueMode( );

		// Snap price to tick size
		Coordinates scale = getScale( );
		// Y is rounded to the nearest multiple of the unit size. For example, with a unit of 0.25,
		// a Y of 10.37 gives 10.37 / 0.25 = 41.48, which rounds to 41 and yields 10.25.
		double xp = scale.toScaledValue( xmode, x );
		double yp = Math.round( scale.toPercent( ymode, y ) / getScale( ).getUnitSize( ) )
				* getScale( ).getUnitSize( );

		point.setX( xp );
		point.setY( yp );
		// Rebuilds the trend line, fan lines and labels from the moved point.
		updatePointLayout( );
	}

	/**
	 * Begin drag primitive
	 */
	@Override
	protected void beginPrimitiveDrag( ChartElement selected, int x, int y )
	{
		// Y is grid-snapped before delegating, matching the snapping used when points are placed;
		// the next two overrides do the same.
		super.beginPrimitiveDrag( selected, x, snapToGrid( y ) );
	}

	/**
	 * Clears drag origin
	 */
	@Override
	protected void clearDragOrigin( ChartElement selected, int x, int y )
	{
		super.clearDragOrigin( selected, x, snapToGrid( y ) );
	}

	/**
	 * Move primitive
	 */
	@Override
	protected void dragPrimitive( ChartElement selected, int x, int y )
	{
		super.dragPrimitive( selected, x, snapToGrid( y ) );
	}

	/**
	 * Create editor
	 */
	@Override
	public PrimitivePropertiesDialog createEditor( )
	{
		// The editor edits the same property container that visitProperties fills.
		return new TrendLineSettingsPanel( Messages.getMessage( "Charts",
				"Fibonacci Fan Properties" ),
				getProperties( ) );
	}

	/**
	 * Visits properties
	 */
	@Override
	protected void visitProperties( PropertyVisitor visitor )
	{
		// Add super's properties first
		super.visitProperties( visitor );

		// The inherited properties are visited first, so the ones added here come after them in
		// visiting order.
		PropertyListener handler = getPropertyHandler( );
		PropertyFactory factory = PropertyFactory.getInstance( );

		Property property;

		property = factory.colorProperty( "Trend Line Color", Color.WHITE );
		property.addChangeListener( getPropertyHandler( ) );
		visitor.visit( property );

		property = factory.intProperty( "Trend Line Weight", 1, 1, 5 );
		property.addChangeListener( getPropertyHandler( ) );
		visitor.visit( property );

		// One option list backs both style properties; each call to elements() gives a fresh
		// enumeration.
		Vector options = new Vector( 2 );
		options.addElement( Messages.getMessage( "Charts", "Continuous" ) );
		options.addElement( Messages.getMessage( "Charts", "Interrupted" ) );

		property = factory.stringProperty( "Trend Line Style",
				"Continuous",
				options.elements( ) );
		property.addChangeListener( getPropertyHandler( ) );
		visitor.visit( property );

		property = factory.colorProperty( "Fibonacci Line Color", Color.WHITE );
		property.addChangeListener( getPropertyHandler( ) );
		visitor.visit( property );

		property = factory.intProperty( "Fibonacci Line Weight", 1, 1, 5 );
		property.addChangeListener( getPropertyHandler( ) );
		visitor.visit( property );

		property = factory.stringProperty( "Fibonacci Line Style",
				"Interrupted",
				options.elements( ) );
		property.addChangeListener( getPropertyHandler( ) );
		visitor.visit( property );

		// The fan percentages default to 61.8, 50 and 38.2 and are limited to 0 to 1000.
		// updatePointLayout reads them on every layout pass.
		property = factory.doubleProperty( "First Line Percentage",
				61.8,
				0,
				1000 );
		property.addChangeListener( getPropertyHandler( ) );
		visitor.visit( property );

		property = factory.doubleProperty( "Second Line Percentage",
				50,
				0,
				1000 );
		property.addChangeListener( getPropertyHandler( ) );
		visitor.visit( property );

		property = factory.doubleProperty( "Third Line Percentage",
				38.2,
				0,
				1000 );
		property.addChangeListener( getPropertyHandler( ) );
		visitor.visit( property );

		// Prices
		PropertyFactory pf = PropertyFactory.getInstance( );
		Coordinates scale = getScale( );

		// Up Price mirrors the start point's Y and Down Price the stop point's Y, whichever is
		// higher. Both start at 0 and are formatted with the scale's unit and unit size.
		Property upPrice = pf.priceProperty( "Up Price",
				scale.getUnit( ),
				scale.getUnitSize( ),
				0 );
		upPrice.addChangeListener( handler );
		visitor.visit( upPrice );

		Property downPrice = pf.priceProperty( "Down Price",
				scale.getUnit( ),
				scale.getUnitSize( ),
				0 );
		downPrice.addChangeListener( handler );
		visitor.visit( downPrice );
	}

	/**
	 * Handles property changes
	 */
	@Override
	protected void onPropertyChanged( Property property )
	{
		String name = property.getName( );

		// A percentage change only invalidates bounds; updateBounds then calls updatePointLayout,
		// which rereads the percentages.
		if ( name.equals( "First Line Percentage" )
				|| name.equals( "Second Line Percentage" )
				|| name.equals( "Third Line Percentage" ) )
		{
			invalidateBounds( );
		}
		else if ( !syncing && name.equals( "Up Price" ) )
		{
			// A user edit of Up Price moves the start point vertically, and Down Price below moves
			// the stop point. Both branches are skipped while syncing is set.
			Double val = (Double) getProperties( ).getProperty( "Up Price" )
					.getValue( );

			getPoint( "Start Point" ).setY( val.doubleValue( ) );
			updatePointLayout( );
			invalidateBounds( );
		}
		else if ( !syncing && name.equals( "Down Price" ) )
		{
			Double val = (Double) getProperties( ).getProperty( "Down Price" )
					.getValue( );

			getPoint( "Stop Point" ).setY( val.doubleValue( ) );
			updatePointLayout( );
			invalidateBounds( );
		}

		else if ( name.equals( "Trend Line Color" )
				|| name.equals( "Trend Line Weight" )
				|| name.equals( "Trend Line Style" ))
		{
			( (LineShape) getPrimitive( "Trend Line" ) ).getProperties( )
					.setProperty( toLineProperty( name ), property );

			// The same property object is stored in the trend line under its generic name from
			// toLineProperty, and both trend labels then take its color or boldness. A style
			// change reaches only the line, because updateTextProperty does not act on the style
			// name.
			updateTextProperty( property,
					"Trend Line Up Text",
					"Trend Line Color",
					"Trend Line Weight",
					"Trend Line Style" );
			updateTextProperty( property,
					"Trend Line Down Text",
					"Trend Line Color",
					"Trend Line Weight",
					"Trend Line Style" );
		}
		else if ( name.equals( "Fibonacci Line Color" )
				|| name.equals( "Fibonacci Line Weight" )
				|| name.equals( "Fibonacci Line Style" ))
		{
			( (LineShape) getPrimitive( "First Fibonacci Line" ) ).getProperties( )
					.setProperty( toLineProperty( name ), property );
			// One fan setting is applied to all three fan lines and their labels.
			updateTextProperty( property,
					"First Fibonacci Line Text",
					"Fibonacci Line Color",
					"Fibonacci Line Weight",
					"Fibonacci Line Style" );

			( (LineShape) getPrimitive( "Second Fibonacci Line" ) ).getProperties( )
					.setProperty( toLineProperty( name ), property );
			updateTextProperty( property,
					"Second Fibonacci Line Text",
					"Fibonacci Line Color",
					"Fibonacci Line Weight",
					"Fibonacci Line Style" );

			( (LineShape) getPrimitive( "Third Fibonacci Line" ) ).getProperties( )
					.setProperty( toLineProperty( name ), property );
			updateTextProperty( property,
					"Third Fibonacci Line Text",
					"Fibonacci Line Color",
					"Fibonacci Line Weight",
					"Fibonacci Line Style" );
		}
		else
		{
			// Any other property is handled by the superclass.
			super.onPropertyChanged( property );
		}
	}

	/**
	 * Applies line color and weight to a label
	 */
	private void updateTextProperty( Property property,
			String item, String colorProperty, String widthProperty,
			String styleProperty )
	{
		String name = property.getName( );

		// A color change is copied into the label's "Text Color". A weight above 1 makes the label
		// bold, so weight 1 is normal and weights 2 to 5 are bold.
		if ( name.equals( colorProperty ) )
		{
			( (TextLabel) getPrimitive( item ) ).getProperties( )
					.getProperty( "Text Color" )
					.setValue( property.getValue( ) );
		}
		else if ( name.equals( widthProperty ) )
		{
			boolean bold = false;
			if ( ( (Integer) property.getValue( ) ).intValue( ) > 1 )
			{
				bold = true;
			}
			( (TextLabel) getPrimitive( item ) ).setBold( bold );
		}
	}

	/**
	 * Converts to line property
	 */
	private String toLineProperty( String name )
	{
		// Maps the prefixed names to the generic names that LineShape properties use; any other
		// name is returned unchanged.
		if ( name.equals( "Trend Line Color" ) || name.equals( "Fibonacci Line Color" ))
		{
			return "Line Color";
		}

		else if ( name.equals( "Trend Line Weight" ) || name.equals( "Fibonacci Line Weight" ))
		{
			return "Line Weight";
		}

		else if ( name.equals( "Trend Line Style" ) || name.equals( "Fibonacci Line Style" ))
		{
			return "Line Style";
		}

		return name;
	}

	/**
	 * Applying color
	 */
	@Override
	protected void applyColor( PropertyContainer properties, Color color )
	{
		// When the given color is dark, both colors stay white. Otherwise the trend line gets an
		// adjusted blue and the fan lines red.
		Color trendLine = Color.WHITE;
		Color fibonacciLine = Color.WHITE;

		if ( !ColorUtil.isDark( color ) )
		{
			trendLine = ColorUtil.chooseAdjustedColor( Color.BLUE );
			fibonacciLine = Color.RED;
		}

		properties.getProperty( "Trend Line Color" ).setValue( trendLine );
		properties.getProperty( "Fibonacci Line Color" )
				.setValue( fibonacciLine );
	}

	/**
	 * Applying properties
	 */
	@Override
	public void applyProperties( PropertyContainer properties )
	{
		// Keep the current prices across the update
		Object downPrice = getProperties( ).getProperty( "Down Price" )
				.getValue( );
		Object upPrice = getProperties( ).getProperty( "Up Price" )
				.getValue( );

		super.applyProperties( properties );

		getProperties( ).getProperty( "Down Price" ).setValue( downPrice );
		getProperties( ).getProperty( "Up Price" ).setValue( upPrice );
	}

	/**
	 * Updates bounds
	 */
	@Override
	public void updateBounds( Graphics g )
	{
		// The prices are refreshed from the points first, and then the lines and labels are
		// rebuilt from those points.
		super.updateBounds( g );

		syncPricesToPoints( );
		updatePointLayout( );
	}

	/**
	 * Updates primitive layout
	 */
	@Override
	public void updatePrimitiveLayout( )
	{
		// This works in the opposite direction to updatePointLayout: it reads the trend line's
		// endpoints back into the points and then mirrors them into the prices. The fan lines are
		// not rebuilt here.
		LineShape line = (LineShape) getPrimitive( "Trend Line" );

		SensitivePoint start = getPoint( "Start Point" );
		SensitivePoint end = getPoint( "Stop Point" );

		// Convert
		start.setX( toAxisX( line.getStartX( ), line.getStartXRatio( ) ) );
		start.setY( toAxisY( line.getStartY( ), line.getStartYRatio( ) ) );

		end.setX( toAxisX( line.getEndX( ), line.getEndXRatio( ) ) );
		end.setY( toAxisY( line.getEndY( ), line.getEndYRatio( ) ) );

		// Sync
		syncPricesToPoints( );
	}

	/**
	 * Updates point layout
	 */
	@Override
	public void updatePointLayout( )
	{
		SensitivePoint start = getPoint( "Start Point" );
		SensitivePoint end = getPoint( "Stop Point" );

		// Convert
		double startXRatio = toAxisX( start.getX( ), start.getXRatio( ) );
		double startYRatio = toAxisY( start.getY( ), start.getYRatio( ) );

		double endXRatio = toAxisX( end.getX( ), end.getXRatio( ) );
		double endYRatio = toAxisY( end.getY( ), end.getYRatio( ) );

		LineShape line = (LineShape) getPrimitive( "Trend Line" );
		line.setStartX( startXRatio );
		line.setStartY( startYRatio );

		line.setEndX( endXRatio );
		line.setEndY( endYRatio );

		// Additional lines
		double diff = endYRatio - startYRatio;
		LineShape shape;
		Double percentage;

		// First Fibonacci
		shape = (LineShape) getPrimitive( "First Fibonacci Line" );
		percentage = (Double) getProperties( ).getProperty( "First Line Percentage" )
				.getValue( );

		shape.setStartX( startXRatio );
		shape.setStartY( startYRatio );

		shape.setEndX( endXRatio );
		shape.setEndY( endYRatio - ( diff * percentage.doubleValue( ) / 100 ) );

		// Second Fibonacci
		shape = (LineShape) getPrimitive( "Second Fibonacci Line" );
		percentage = (Double) getProperties( ).getProperty( "Second Line Percentage" )
				.getValue( );

		shape.setStartX( startXRatio );
		shape.setStartY( startYRatio );

		shape.setEndX( endXRatio );
		shape.setEndY( endYRatio - ( diff * percentage.doubleValue( ) / 100 ) );

		// Third Fibonacci
		shape = (LineShape) getPrimitive( "Third Fibonacci Line" );
		percentage = (Double) getProperties( ).getProperty( "Third Line Percentage" )
				.getValue( );

		shape.setStartX( startXRatio );
		shape.setStartY( startYRatio );

		shape.setEndX( endXRatio );
		shape.setEndY( endYRatio - ( diff * percentage.doubleValue( ) / 100 ) );

		// Position labels
		ensurePointIndex( );
	}

	/**
	 * Places both labels of the trend line, the up text at its end and the down text at its start,
	 * and one label at the end of each fan line.
	 */
	private void ensurePointIndex( )
	{
		// Up Trend Line
		positionText( "Trend Line", "Trend Line Up Text", false );

		// Down Trend Line
		positionText( "Trend Line", "Trend Line Down Text", true );

		// First Fibonacci
		positionText( "First Fibonacci Line",
				"First Fibonacci Line Text",
				false );

		// Second Fibonacci Text
		positionText( "Second Fibonacci Line",
				"Second Fibonacci Line Text",
				false );

		// Third Fibonacci
		positionText( "Third Fibonacci Line",
				"Third Fibonacci Line Text",
				false );
	}

	/**
	 * Update text position
	 */
	private void positionText( String source, String target, boolean first )
	{
		// Any failure is reported and the label keeps its previous position, so one bad label does
		// not stop the layout.
		try
		{
			// retrieve
			LineShape line = (LineShape) getPrimitive( source );
			TextLabel text = (TextLabel) getPrimitive( target );

			// Modes
			String xmode, ymode;
			xmode = getStickMode( );
			ymode = getValueMode( );

			// Scale
			Coordinates scale = getScale( );

			Font f = getFont( );

			// Without a font, a 3 by 3 box stands in for the text size. With a font, the width
			// comes from the formatted start Y of the line and is used to offset labels at the
			// end.
			int w = 3, h = 3;
			if ( f != null )
			{
				// Metrics
				FontMetrics fm = FallbackFont.getMetrics( f );
				String label = scale.format( line.getStartY( ) );

				w = fm.stringWidth( label );
				h = fm.getHeight( );
			}

			// Calculate final numbers
			double xCoor, yCoor, xPrice, yPrice;
			double xRatio, yRatio;

			// A start label has its pixel Y reduced by 5 when the start value exceeds the end
			// value, and increased by the font height otherwise, so it sits on the side away from
			// the line.
			if ( first )
			{
				xRatio = toAxisX( line.getStartX( ), line.getStartXRatio( ) );
				yRatio = toAxisY( line.getStartY( ), line.getStartYRatio( ) );

				xCoor = scale.toPixelX( xmode, xRatio );
				if ( line.getStartY( ) > line.getEndY( ) )
				{
					yCoor = scale.toPixelY( ymode, yRatio ) - 5;
				}
				else
				{
					yCoor = scale.toPixelY( ymode, yRatio ) + h;
				}
			}
			else
			{
				xRatio = toAxisX( line.getEndX( ), line.getEndXRatio( ) );
				yRatio = toAxisY( line.getEndY( ), line.getEndYRatio( ) );

				// An end label has its pixel Y reduced by 3. When the line runs right to left, it
				// is shifted left by the text width so the text lies beyond the end.
				yCoor = scale.toPixelY( ymode, yRatio ) - 3;
				if ( line.getStartX( ) > line.getEndX( ) )
				{
					xCoor = scale.toPixelX( xmode, xRatio ) - w;
				}
				else
				{
					xCoor = scale.toPixelX( xmode, xRatio );
				}
			}

			// Prices
			xPrice = scale.toScaledValue( xmode, xCoor );
			yPrice = scale.toPercent( ymode, yCoor );

			// Update values
			text.setText( scale.format( yRatio ) );
			text.setX( xPrice );
			text.setY( yPrice );
		}
		catch ( Throwable t )
		{
			ErrorReporter.report( t, getClass( ), "Update text position" );
		}
	}

	/**
	 * Sync prices to points
	 */
	private void syncPricesToPoints( )
	{
		// sync
		syncing = true;

		// Points
		SensitivePoint start = getPoint( "Start Point" );
		SensitivePoint stop = getPoint( "Stop Point" );

		// Prices
		Property up = getProperties( ).getProperty( "Up Price" );
		Property down = getProperties( ).getProperty( "Down Price" );

		// to compare
		Double upValue = (Double) up.getValue( );
		Double downValue = (Double) down.getValue( );

		double upPoint = start.getY( );
		double downPoint = stop.getY( );

		// Applying
		if ( Double.compare( upValue.doubleValue( ), upPoint ) != 0 )
		{
			up.setValue( new Double( upPoint ) );
		}
		if ( Double.compare( downValue.doubleValue( ), downPoint ) != 0 )
		{
			down.setValue( new Double( downPoint ) );
		}

		// not sync
		syncing = false;
	}

	/**
	 * The tool reports itself as not interactive.
	 */
	@Override
	public boolean isInteractive( )
	{
		return false;
	}

	/**
	 * This tool does nothing on hover reset, indexed drag, tooltip rendering, layout refresh or
	 * selection.
	 */
	@Override
	public void resetHover( )
	{
	}

	@Override
	public void dragTo( int index, double x, double y )
	{
	}

	@Override
	public void render( TooltipSettings tooltip, CharMapper source )
	{
	}

	@Override
	public void refreshLayout( )
	{
	}

	@Override
	public void setSelected( boolean active )
	{
	}

	/**
	 * An added point triggers a full rebuild of the lines and labels, and then the bounds are
	 * invalidated.
	 */
	@Override
	public void onPointAdded( HandledPoint point )
	{
		// Update layout
		updatePointLayout( );

		// Notify
		invalidateBounds( );
	}

	/**
	 * Point removal is ignored.
	 */
	@Override
	public void onPointRemoved( HandledPoint removed )
	{
	}

}
