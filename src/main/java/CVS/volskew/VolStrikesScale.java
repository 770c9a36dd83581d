/*
 * Draws the horizontal strike axis of a volatility skew chart and lets the user shift or narrow
 * the shown strike range by dragging, wheel scrolling or a limits dialog. Strike positions come
 * from the ChartScale mapping, and paint marks the first strike above the instrument's current
 * price with a pointer and a dashed guide. Range edits go through the dialog's min and max strike
 * indices, are copied into the shared VolSkewSettings and are then announced to registered
 * SimpleListeners. createPanel has to run before drag or wheel handling, which use the panel
 * without a null check, and startDrag has to come before handleDrag.
 */
package CVS.volskew;

import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.contract.ContractDetails;
import CVS.cache.ContractCode;
import CVS.util.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class VolStrikesScale
{
	private Component				component;
	private ObjectList				strikes;
	private Rectangle				bounds;
	private Color					lineColor;
	private Color					labelColor;
	private ChartScale				mapping;
	private Contract				instrument;
	private double					currentValue;
	private PointerMarker			marker;
	private ObjectList				listeners;
	/**
	 * Total number of strikes, set from outside, which handleWheel uses to stop narrowing the
	 * range.
	 */
	private int						strikeCount;
	private StrikesLimitsDialog 		panel;
	/**
	 * Strikes moved per wheel notch.
	 */
	private int						wheelStep;
	private VolSkewSettings 				model;
	/**
	 * Serves as both the menu text and the action command, since a JMenuItem with no explicit
	 * command reports its text, so onAction can match on it.
	 */
	private static String			adjustCommand = "Adjust Strikes Scale";
	private StrikesScaleActionListener 		scaleListener;
	private StrikesRefreshListener 		refreshListener;
	private StrikesDragAnchor 				dragAnchor;

	public VolStrikesScale(Component component, VolSkewSettings model)
	{
		this.model = model;
		listeners = new ObjectList(1);
		this.component = component;
		bounds = new Rectangle();
		mapping = new ChartScale();
		strikes = new ObjectList();
		marker = new PointerMarker();
		wheelStep = 1;
	}

	/**
	 * The refresh listener is removed from the panel before the panel is destroyed, so the
	 * destroyed dialog can't call back into this scale.
	 */
	public void dispose()
	{
		bounds = null;
		mapping.clearPoints();

		strikes.release();
		marker.clearBounds();
		component = null;

		listeners.release();

		if (panel != null)
		{
			panel.removeUpdateListener(refreshListener);
			panel.destroy();
			refreshListener = null;
		}
		model = null;
	}

	public void setBounds(int x, int y, int width, int height)
	{
		bounds.setBounds(x, y, width, height);
	}

	public int getX()
	{
		return bounds.x;
	}

	public int getY()
	{
		return bounds.y;
	}

	public int getWidth()
	{
		return bounds.width;
	}

	public void setMapping(ChartScale mapping)
	{
		this.mapping = mapping;
	}

	/**
	 * For an option contract, the quote is looked up on the contract the perpetual mapper
	 * resolves, but instrument keeps the contract that was passed in.
	 */
	public void setContract(Contract c)
	{
		this.instrument = c;
		if ( ContractFactory.getInstance().isOption( c ) )
		{
			c = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().resolveChainOption( c );
		}
		
		QuoteModel m = ServiceLocator.getInstance().getQuoteHandler().findQuote( c, BidAskMode.NO_BID_ASK );
		// fall back to other price fields while the value is unavailable
		currentValue = m.getValueFor( "ls" );
		// currentValue can stay NaN after all three lookups, and paint then draws no marker.
		if ( Double.isNaN( currentValue ) )
			currentValue = m.getValueFor( "st" );
		if ( Double.isNaN( currentValue ) )
			currentValue = m.getValueFor( "ps" );
	}

	public StrikesLimitsDialog getPanel()
	{
		return panel;
	}

	/**
	 * Only the first call builds the dialog, and the strikes passed to later calls are ignored.
	 */
	public void createPanel(ObjectListView strikes)
	{
		if ( panel == null )
		{
			refreshListener = new StrikesRefreshListener( this );

			panel = new StrikesLimitsDialog( component, strikes, model );

			panel.addUpdateListener( refreshListener );
		}
	}

	public void paint(Graphics g)
	{
		if ( instrument != null )
		{
			marker.setLabel( "" + currentValue );

			String maxString = PriceCodec.formatValue(instrument.getPriceSymbol(), mapping.getXMax());

			FontMetrics fontMetrics = g.getFontMetrics();
			int i = fontMetrics.stringWidth(maxString);

			// The strike list is replaced with the mapping's points on each paint, and handleDrag
			// searches this same list, so drags work on the strikes from the last paint.
			strikes = mapping.getPoints();
			int y = getY();
			int x = getX();

			g.setColor(Color.RED);

			g.drawLine(getX(), getY(), getX() + getWidth(), getY());

			// Number of labels that fit, each taking its text width plus 15 px. Example: width 600
			// and label width 45 give 600 / 60 = 10 labels, and 25 strikes then give labelSkips =
			// ceil(2.5) = 3, so every third strike is labelled.
			int labelsNumber = Math.round((float)getWidth() / (i + 15));

			int labelSkips = (int)Math.round(Math.ceil((double)strikes.size() / labelsNumber));

			// Zero occurs with an empty strike list. Resetting it to 1 keeps the modulo below from
			// dividing by zero.
			if ( labelSkips == 0 )
			{
				labelSkips = 1;
			}

			boolean selected = false;

			for(int j = 0; j < strikes.size(); j++)
			{          
				ContractCode point = (ContractCode)strikes.get(j);

				if ( point != null )
				{
					// mark the first strike above the current value
					if ((!Double.isNaN(currentValue)) && (Double.compare(currentValue, point.getPrice()) < 0) && (!selected))
					{
						// The marker sits on the axis at this strike, and a dashed guide runs 300
						// px up into the chart. The previous stroke is restored afterwards so the
						// later tick lines stay solid.
						int xi = mapping.xOfPoint(point);
						String selectedPoint = PriceCodec.formatValue(instrument.getPriceSymbol(), point.getPrice());

						marker.setPosition(xi, y);
						marker.paint(g);

						g.setColor(Color.LIGHT_GRAY);

						Graphics2D g2d = (Graphics2D)g;
						Stroke stroke = g2d.getStroke();
						float dash[] = {5.0F, 5.0F};

						g2d.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 5.0F, dash, 0.0F));
						g.drawLine(xi, y, xi, y - 300);

						g2d.setStroke(stroke);

						selected = true;
					}

					// Labelled strikes get a 5 px tick with text below the axis. Desktop rendering
					// hints are used only for the text and then put back.
					if ((j % labelSkips) == 0)
					{
						int xi = mapping.xOfPoint(point);
						String al = PriceCodec.formatValue(instrument.getPriceSymbol(), point.getPrice());

						g.setColor(labelColor);

						Graphics2D xi2d = (Graphics2D)g;

						RenderingHintsCache xi2dHints = RenderingHintsCache.getInstance();
						java.util.Map oldHints = xi2dHints.getHints(xi2d);
						java.util.Map hints = xi2dHints.getDesktopHints(); xi2dHints.setHints(xi2d, hints);

						g.drawString(al, xi + 2, y + fontMetrics.getAscent() + 6);

						xi2dHints.setHints(xi2d, oldHints);

						g.setColor(Color.RED);

						g.drawLine(xi, y, xi, y + 5);
					}
					else
					{
						int xi = mapping.xOfPoint((ContractCode)strikes.get(j));
						String ai = PriceCodec.formatValue(instrument.getPriceSymbol(), ((ContractCode)strikes.get(j)).getPrice());

						g.setColor(Color.RED);

						g.drawLine(xi, y, xi, y + 1);
					}
				}
			}

		}

		// Extends the axis 75 px past the right edge, drawn even without an instrument and in
		// whichever color was last set.
		g.drawLine(getX() + getWidth(), getY(), getX() + getWidth() + 75, getY());
	}

	public void setLineColor(Color color)
	{
		lineColor = color;
	}

	public void setLabelColor(Color labels)
	{
		labelColor = labels;
	}

	public Color getLineColor()
	{
		return lineColor;
	}

	/**
	 * Opens the editor only for a double click inside the scale's bounds, and returns whether the
	 * event was used.
	 */
	public boolean handleDoubleClick(MouseEvent me)
	{
		if ( !bounds.getBounds().contains(me.getX(), me.getY()) )
			return false;
		
		if (me.getClickCount() == 2)
		{
			showEditor();
			return true;
		}

		return false;
	}

	public boolean isOverMarker(int x, int y)
	{
		return marker.updateSelected(x, y);
	}

	public boolean isOverMarkerArea(int x, int y)
	{
		return marker.clearSelection(x, y);
	}

	public boolean showPopup(final MouseEvent me)
	{
		if ( !bounds.getBounds().contains(me.getX(), me.getY()) )
			return false;
		
		// The listener is created once and reused by every popup menu.
		if (scaleListener == null) {
			scaleListener = new StrikesScaleActionListener( this );
		}

		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(adjustCommand);
		item.addActionListener(scaleListener);

		item.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		menu.add(item);
		menu.show(me.getComponent(), me.getX(), me.getY());
		return true;
	}

	/**
	 * Maps the anchor x and the current x to strikes through pointAt and finds their indices in
	 * the strike list by equals. A strike that isn't found leaves its index at 0. The difference
	 * moves the min index up and the max index down by the same amount. Example: anchor on index 3
	 * and pointer on index 5 give move 2, so min goes up by 2 and max goes down by 2.
	 */
	public boolean handleDrag(MouseEvent me)
	{
		int x = me.getX();
		int y = me.getY();

		if ( !bounds.getBounds().contains(x, y) )
			return false;
		
		if ( dragAnchor == null )
			return false;

		int offset = dragAnchor.anchorX;
		ContractCode offsetPoint = mapping.pointAt( offset );

		ContractCode currentPoint = mapping.pointAt( x );

		int startIndex = 0, endIndex = 0;
		for ( int i = 0; i < strikes.size(); i++ )
		{
			if ( ((ContractCode)strikes.get( i )).equals( offsetPoint ) )
				startIndex = i;

			if ( ((ContractCode)strikes.get( i )).equals( currentPoint ) )
				endIndex = i;
		}

		int move = endIndex - startIndex;
		// When the shift would push an index below zero, that index is clamped to 0 and the anchor
		// is not moved, so the next drag event is measured from the same anchor again.
		if ( (	panel.getMinStrikeIndex()	+ move ) < 0 )
		{
			panel.setMinStrikeIndex( 0 );
			panel.getMinCombo().setSelectedIndex( panel.getMinStrikeIndex() );
			return false;
		}
		if ( (	panel.getMaxStrikeIndex()	-	move ) < 0 )
		{
			panel.setMaxStrikeIndex( 0 );
			panel.getMaxCombo().setSelectedIndex( panel.getMaxStrikeIndex() );
			return false;
		}

		shiftStrikes( move );

		// Moving the anchor makes each drag event shift only by the distance since the previous
		// event.
		dragAnchor.anchorX = x;
		return true;
	}

	private void shiftStrikes(int move)
	{
		// Zero movement returns early, so listeners are not notified when nothing changed.
		if ( Double.compare( move, 0.0 ) == 0 )
			return;

		int minStrike = panel.getMinStrikeIndex(),
		maxStrike = panel.getMaxStrikeIndex();

		panel.setMinStrikeIndex( minStrike + move );
		panel.setMaxStrikeIndex( maxStrike - move );
		// The combos are kept in step with the new indices before the dialog's settings are copied
		// into the shared model and listeners are notified.
		panel.getMinCombo().setSelectedIndex( panel.getMinStrikeIndex() );
		panel.getMaxCombo().setSelectedIndex( panel.getMaxStrikeIndex() );

		model.getSettings().copyFrom( panel.getSettings().getSettings() );

		notifyListeners();
	}

	/**
	 * A drag starts only when the press is inside the bounds, and each press creates a new anchor.
	 */
	public boolean startDrag(int x, int y)
	{
		if ( !bounds.getBounds().contains(x, y) )
			return false;
		
		dragAnchor = new StrikesDragAnchor( this );
		dragAnchor.anchorX = x;
		return true;
	}

	/**
	 * Returns true only if a drag was active.
	 */
	public boolean endDrag(int x, int y)
	{
		if ( dragAnchor != null )
		{
			dragAnchor = null;
			return true;
		}

		return false;
	}

	public boolean handleWheel(MouseWheelEvent wme)
	{
		if ( !bounds.getBounds().contains(wme.getX(), wme.getY()) )
			return false;
		
		// A negative rotation raises both indices and a positive one lowers them, each lowered
		// index being clamped at 0.
		final int move = wme.getWheelRotation() * wheelStep;

		int minStrike = panel.getMinStrikeIndex(),
		maxStrike = panel.getMaxStrikeIndex();

		// Stops narrowing once the min index plus 2 reaches strikeCount - 1 - maxStrike. Example:
		// strikeCount 20, min 5 and max 12 give 7 >= 7, so scrolling up is refused.
		if((minStrike + 2 >= strikeCount - 1 - maxStrike) && (wme.getWheelRotation() < 0))
			return false;

		if ( ( minStrike - move < 0 ) )
		{
			panel.setMinStrikeIndex( 0 );
			panel.getMinCombo().setSelectedIndex( panel.getMinStrikeIndex() );
		}
		else
		{
			panel.setMinStrikeIndex( minStrike - move );
			panel.getMinCombo().setSelectedIndex( panel.getMinStrikeIndex() );
		}
		if ( ( maxStrike - move < 0 ) )
		{
			panel.setMaxStrikeIndex( 0 );
			panel.getMaxCombo().setSelectedIndex( panel.getMaxStrikeIndex() );
		}
		else
		{
			panel.setMaxStrikeIndex( maxStrike - move );
			panel.getMaxCombo().setSelectedIndex( panel.getMaxStrikeIndex() );
		}
		// When both indices had to be clamped, the dialog keeps the zeroed indices, but the model
		// is not updated and listeners are not notified.
		if ( ( ( maxStrike - move < 0 ) && ( minStrike - move < 0 ) ) )
		{
			return false;
		}

		model.getSettings().copyFrom( panel.getSettings().getSettings() );
		notifyListeners();
		return true;
	}

	protected void onAction(String c)
	{
		if ( c.equals(adjustCommand) )
			showEditor();
	}

	/**
	 * Does nothing before createPanel. Otherwise it rebuilds the layout and passes the current
	 * mapping to the dialog on each opening.
	 */
	public void showEditor()
	{
		if ( panel != null )
		{
			panel.buildLayout();
			panel.setListener(mapping);
			panel.showWindow( component, false );
		}
	}

	/**
	 * The panel gets the new settings before the field is replaced.
	 */
	public void setModel(final VolSkewSettings m)
	{
		if ( panel != null )
			panel.setSettings( m );
		model = m;
	}

	public void addListener(SimpleListener l)
	{
		listeners.add(l);
	}

	public void removeListener(SimpleListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Each listener's exception is reported and does not stop the other listeners. The method is
	 * package-private so the refresh listener can call it.
	 */
	final void notifyListeners()
	{
		for (int i = 0; i < listeners.size(); i++) {
			SimpleListener l   = (SimpleListener)listeners.get(i);
			try {
				l.onEvent();
			} catch (Exception ex) {
				ErrorReporter.report(ex, this.getClass(), "Modules/Options/VolSkew/VolStrikesScale - updated");
			}
		}
	}

	public void setStrikeCount(int c)
	{
		strikeCount = c;
	}
}
