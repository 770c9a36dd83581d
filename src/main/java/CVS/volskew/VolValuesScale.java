/*
 * Draws the vertical volatility axis of the skew chart, with labels shown as percentages, and lets
 * the user shift or resize the shown volatility range by dragging, wheel scrolling or a limits
 * dialog. The dialog is built in the constructor, so every handler can use it. The "Autoresize"
 * setting decides whether edits change the dialog's relative limits or its absolute limits. After
 * each edit the dialog's settings are copied into the shared VolSkewSettings and registered
 * SimpleListeners are notified. paint sets step and tickCount, which handleWheel reads, so wheel
 * amounts follow the tick spacing of the last paint.
 */
package CVS.volskew;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectList;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class VolValuesScale
{
	private Rectangle			bounds;
	private Component			component;
	private Color				labelColor;
	/**
	 * Package-private, as is scaleDialog, so ValuesRefreshListener can read both.
	 */
	VolSkewSettings		model;
	private ChartScale			mapping;
	VolValuesScaleDialog		scaleDialog;
	/**
	 * Volatility between ticks as computed by the last paint, 0.1 until then.
	 */
	private double				step;
	private int					tickCount;
	private ObjectList			listeners;
	private ValuesDragAnchor	dragAnchor;
	private ValuesScaleActionListener menuListener;
	private ValuesRefreshListener refreshListener;

	public VolValuesScale(Component component, VolSkewSettings model)
	{
		super();

		// component is used only to show the dialog window
		this.component = component;
		step = 0.1D;
		listeners = new ObjectList(1);
		refreshListener = new ValuesRefreshListener( this );

		this.model = model;
		bounds = new Rectangle();
		mapping = new ChartScale();
		scaleDialog = new VolValuesScaleDialog(mapping, model);

		scaleDialog.addModuleListener( refreshListener );
	}

	/**
	 * The refresh listener is removed before the dialog is destroyed.
	 */
	public void dispose()
	{
		bounds = null;
		mapping.clearPoints();
		model = null;
		menuListener = null;
		scaleDialog.removeModuleListener( refreshListener );
		scaleDialog.destroy();
		refreshListener = null;

		component = null;
		listeners.release();
	}

	public void setBounds(int x, int y, int w, int h)
	{
		bounds.setBounds(x, y, w, h);
	}

	public int getX()
	{
		return bounds.x;
	}

	public int getY()
	{
		return bounds.y;
	}

	public int getHeight()
	{
		return bounds.height;
	}

	public void setMapping(ChartScale mapping)
	{
		this.mapping = mapping;
	}

	public void paint(Graphics g)
	{
		g.setColor(labelColor);

		int xi = getX() + 2;

		g.setColor(Color.RED);
		g.drawLine(getX(), getY(), getX(), getY() + getHeight());

		double vMax = mapping.getYMax();
		double vMin = mapping.getYMin();

		int i = getHeight() - 5;

		FontMetrics f = g.getFontMetrics();

		// Labels that fit, each taking the font height plus 3 px. Example: height 205 with a 13 px
		// font gives 200 / 16 = 12, which becomes 9. A result of 7 becomes 4, exactly 4 or 9 stays
		// as it is, and 0 to 3 becomes 1.
		tickCount = i / (f.getHeight() + 3);

		// the number of intermediate labels is reduced to 9, 4 or 1
		if (tickCount > 9)
		{
			tickCount = 9;
		}
		else if ((tickCount < 9) && (tickCount > 4))
		{
			tickCount = 4;
		}
		else
		{
			if ((tickCount != 9) && (tickCount != 4))
			{
				tickCount = 1;
			}
		}

		// Labels use the range rounded outward to 0.01 and split evenly, while tick positions use
		// the unrounded range. Example: vMin 0.123, vMax 0.456 and 4 ticks give labels 12.0, 18.8,
		// 25.6, 32.4 and 39.2, placed every 0.0666, plus a separate top label of 46.0 at vMax.
		double d2 = Math.ceil(vMax * 100.0) / 100.0;
		double d3 = Math.floor(vMin * 100.0) / 100.0;
		double d = (d2 - d3) / (tickCount + 1);

		step = (vMax - vMin) / (tickCount + 1);

		// The stored value is cast to Integer and passed to formatDecimal as the digit setting.
		int presentation = (Integer)model.getSettings().getProperty( "Number of volatility digits representation" ).getValue();

		int wi = mapping.yToPixel(vMax);
		String s = DoubleStrings.formatDecimal(100.0D * d2, presentation);

		// The width of the top label is used to right-align the labels drawn in the loop.
		int ti = f.stringWidth(s);

		g.setColor(labelColor);

		// Labels longer than 10 characters are cut to their first 8 characters.
		if (s.length() > 10)
		{
			s = s.substring(0, 8);
		}

		g.drawLine(xi - 1, wi, xi + 2, wi);

		Graphics2D ir2d = (Graphics2D)g;
		RenderingHintsCache ir2dHints = RenderingHintsCache.getInstance();
		java.util.Map oldHints = ir2dHints.getHints(ir2d);

		java.util.Map hints = ir2dHints.getDesktopHints();
		ir2dHints.setHints(ir2d, hints);

		g.drawString(s, xi + 9, wi + f.getAscent() / 2);

		ir2dHints.setHints(ir2d, oldHints);

		g.setColor(Color.RED);

		g.drawLine(xi - 1, wi, xi + 2, wi);

		// The loop draws tickCount + 1 labels, from the bottom up, below the top label drawn
		// above.
		for (int amout = 0; amout <= tickCount; ++amout)
		{
			ir2dHints.setHints(ir2d, hints);

			double value = 100.0D * d3 + amout * d * 100.0D;

			wi = mapping.yToPixel(vMin + amout * step);

			s = DoubleStrings.formatDecimal(value, presentation);

			g.setColor(labelColor);

			int t = f.stringWidth(s);

			if (s.length() > 10)
			{
				g.drawString(s.substring(0, 8), xi + 9, wi - 1 + f.getAscent() / 2);

			}
			else
			{
				g.drawString(s, xi + 9 + ti - t, wi - 1 + f.getAscent() / 2);
			}

			ir2dHints.setHints(ir2d, oldHints);

			g.setColor(Color.RED);

			g.drawLine(xi - 1, wi, xi + 2, wi);
		}
	}

	public void setColor(Color color)
	{
	}

	public void setLabelColor(Color labels)
	{
		labelColor = labels;
	}

	/**
	 * The movement is the volatility difference times 100, that is, in percentage points. Example:
	 * an anchor at 0.30 and a pointer at 0.32 give a move of 2.0.
	 */
	public boolean handleDrag(MouseEvent me)
	{
		int x = me.getX();
		int y = me.getY();

		if ( !bounds.getBounds().contains(x, y) )
			return false;

		if ( dragAnchor == null )
			return false;
		

		int offset = dragAnchor.anchorY;
		double offsetAmount = mapping.yFromPixel( offset );

		double currentAmount = mapping.yFromPixel( y );
		double move = ((  currentAmount - offsetAmount ) * 100);

		shiftValues( move );

		dragAnchor.anchorY = y;
		return true;
	}

	private void shiftValues(double move)
	{
		if ( Double.compare( move, 0.0 ) == 0 )
			return;

		// With autoresize the relative min rises by move and the relative max falls by move.
		// Otherwise both absolute limits rise by move, which shifts the range.
		if ( ( Boolean )model.getSettings().getProperty("Autoresize").getValue() ) {

			double minRValue = scaleDialog.getRelativeMin(),
			maxRValue = scaleDialog.getRelativeMax();

			scaleDialog.setRelativeMin( ( minRValue + move ) );
			scaleDialog.setRelativeMax( ( maxRValue - move ) );
		} else {

			double minAValue = scaleDialog.getAbsoluteMin(),
			maxAValue = scaleDialog.getAbsoluteMax();

			scaleDialog.setAbsoluteMin( ( minAValue + move ) );
			scaleDialog.setAbsoluteMax( ( maxAValue + move ) );
		}

		model.getSettings().copyFrom( scaleDialog.getModel().getSettings() );

		notifyListeners();

		return;
	}

	public boolean startDrag(int x, int y)
	{
		if ( !bounds.getBounds().contains(x, y) )
			return false;
		
		dragAnchor = new ValuesDragAnchor( this );
		dragAnchor.anchorY = y;
		return true;
	}

	public boolean endDrag(int x, int y)
	{
		if ( dragAnchor != null )
		{
			dragAnchor = null;
			return true;
		}

		return false;
	}

	public boolean handleWheel(MouseWheelEvent pe)
	{
		if ( !bounds.getBounds().contains(pe.getX(), pe.getY()) )
			return false;
		
		// With only one tick the step is divided by 5 for finer scrolling. Example: step 0.05 and
		// one notch change each limit by 5.
		double s = step;
		if (tickCount == 1)
		{
			s = step / 5.0;
		}

		boolean autoresize = ( Boolean )model.getSettings().getProperty("Autoresize").getValue();

		// Relative limits both move by the same signed amount. The absolute min moves opposite to
		// the max, so a positive rotation widens the absolute range and a negative one narrows it.
		if ( autoresize ) {
			// A step of zero or less resets the relative limits to 0 here and the absolute limits
			// to -200 and 200 in the other branch.
			if (Double.compare(s, 0.0 ) <= 0)
			{
				scaleDialog.setRelativeMin( 0.0 );
				scaleDialog.setRelativeMax( 0.0 );
			}
			else
			{
				double minRValue = scaleDialog.getRelativeMin() + (pe.getWheelRotation() * s * 100.0);

				double maxRValue = scaleDialog.getRelativeMax() + (pe.getWheelRotation() * s * 100.0);

				scaleDialog.setRelativeMin( minRValue );
				scaleDialog.setRelativeMax( maxRValue );
			}
		} else {
			if (Double.compare(s, 0.0 ) <= 0)
			{
				scaleDialog.setAbsoluteMin( -200.0 );
				scaleDialog.setAbsoluteMax( 200.0 );
			}
			else
			{
				double minAValue = scaleDialog.getAbsoluteMin() - (pe.getWheelRotation() * s * 100.0);

				double maxAValue = scaleDialog.getAbsoluteMax() + (pe.getWheelRotation() * s * 100.0);

				scaleDialog.setAbsoluteMin( minAValue );
				scaleDialog.setAbsoluteMax( maxAValue );
			}
		}

		// Any wheel event inside the bounds updates the model, notifies listeners and returns
		// true.
		model.getSettings().copyFrom( scaleDialog.getModel().getSettings() );
		notifyListeners();

		return true;
	}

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

	public boolean showPopup(final MouseEvent me)
	{
		if ( !bounds.getBounds().contains(me.getX(), me.getY()) )
			return false;
		
		if (menuListener == null) {
			menuListener = new ValuesScaleActionListener( this );
		}

		JPopupMenu menu = new JPopupMenu();
		// The text is localized, but the action command is set to the fixed "Adjust Limits", so
		// onAction's match does not depend on the language.
		JMenuItem item = new JMenuItem(Messages.getMessage("Options", "Adjust Limits"));

		item.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		item.setActionCommand("Adjust Limits");
		item.addActionListener(menuListener);
		menu.add(item);

		menu.show(me.getComponent(), me.getX(), me.getY());
		return true;
	}

	public VolSkewSettings getModel()
	{
		return model;
	}

	/**
	 * The dialog gets the new settings before the field is replaced.
	 */
	public void setModel(final VolSkewSettings m)
	{
		scaleDialog.setModel(m);
		model = m;
	}

	protected void onAction(final String c)
	{
		if (c.equals("Adjust Limits"))
			showEditor();
	}

	/**
	 * Rebuilds the dialog's UI and passes the current mapping to it on each opening.
	 */
	public void showEditor()
	{
		if ( scaleDialog != null )
		{
			scaleDialog.buildUi();
			scaleDialog.setScale( mapping );
			scaleDialog.showWindow( component, false );
		}
	}

	public VolValuesScaleDialog getScale()
	{
		return scaleDialog;
	}

	public void addListener(final SimpleListener l)
	{
		listeners.add(l);
	}

	public void removeListener(final SimpleListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Each listener's exception is reported and does not stop the other listeners. The method is
	 * package-private so ValuesRefreshListener can call it.
	 */
	final void notifyListeners()
	{
		for (int i = 0; i < listeners.size(); i++) {
			SimpleListener l	  = (SimpleListener) listeners.get(i);
			try {
				l.onEvent();
			} catch (Exception ex) {
				ErrorReporter.report(ex, this.getClass(), "Modules/Options/VolSkew/VolValuesScale - updated");
			}
		}
	}
}
