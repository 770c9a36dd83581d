/*
 * Keeps three marker lists fed by order-event callbacks and paints them over a chart. Position
 * callbacks add or remove OrderMarkerView items, orderAdded and orderRemoved manage
 * OrderArrowShape trade markers, and orderUpdated and orderCancelled manage BuySellMarker items;
 * removals match entries by identity. paint turns each item's time into X and a value into Y
 * through the SizeProvider. It skips items outside the horizontal range and pins items past the
 * top or bottom to that edge with a bar. setStyle recolors every item and decides whether the
 * layer paints at all.
 */
package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;
import CVS.chart.SizeProvider;
import CVS.collections.ObjectList;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;

class OrderMarkerLayer extends LifecycleObject implements OrderEventListener
{
	/**
	 * Supplies the plot bounds and the time-to-X and price-to-Y mapping; cleared on release.
	 */
	private SizeProvider scale;
	private ObjectList positionMarkers;
	private ObjectList orderMarkers;
	private ObjectList tradeMarkers;
	/**
	 * Last style from setStyle. New markers take its colors, and markers made before any setStyle
	 * keep their own colors until the next call.
	 */
	private OapSettings style;
	/**
	 * Starts true. After setStyle it is the inverse of isSourceReady, and paint draws nothing
	 * while it is false.
	 */
	private boolean visible;

	public OrderMarkerLayer(SizeProvider sizeProvider)
	{
		scale = sizeProvider;
		positionMarkers = new ObjectList(1);
		tradeMarkers = new ObjectList(1);
		orderMarkers = new ObjectList(1);
		visible = true;
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;

		// Each list is emptied under its own monitor, the same one removal holds, and every marker
		// is released before the list itself.
		synchronized (orderMarkers)
		{
			for (int i = 0; i < orderMarkers.size(); i++)
			{
				((BuySellMarker) orderMarkers.get(i)).release();
			}
			orderMarkers.release();
		}

		synchronized (tradeMarkers)
		{
			for (int i = 0; i < tradeMarkers.size(); i++)
			{
				((OrderArrowShape) tradeMarkers.get(i)).release();
			}
			tradeMarkers.release();
		}

		synchronized (positionMarkers)
		{
			for (int i = 0; i < positionMarkers.size(); i++)
			{
				((OrderMarkerView) positionMarkers.get(i)).release();
			}
			positionMarkers.release();
		}
		scale = null;
		super.release();
	}

	public void prepareStyle(OapSettings style)
	{
	}

	public void setStyle(OapSettings style)
	{
		this.style = style;

		for (int i = 0; i < positionMarkers.size(); i++)
		{
			((OrderMarkerView) positionMarkers.get(i)).updateColors(style);
		}

		for (int i = 0; i < tradeMarkers.size(); i++)
		{
			((OrderArrowShape) tradeMarkers.get(i)).updateColors(style);
		}

		for (int i = 0; i < orderMarkers.size(); i++)
		{
			((BuySellMarker) orderMarkers.get(i)).updateColors(style);
		}


		// Markers are recolored even when this turns painting off, so they have current colors
		// once painting resumes.
		visible = !style.isSourceReady();
	}

	@Override
	public void positionAdded(CVSOrder position)
	{
		OrderMarkerView markerView = new OrderMarkerView(position);
		// The style is applied only if one has been set; otherwise the marker keeps its own
		// colors.
		if (style != null) markerView.updateColors(style);
		positionMarkers.add(markerView);
	}

	@Override
	public void positionRemoved(CVSOrder position)
	{
		synchronized (positionMarkers)
		{
			for (int i = 0; i < positionMarkers.size(); i++)
			{
				// The match is by reference and the scan stops at the first hit, so an entry added
				// twice needs one call per copy.
				if (((OrderMarkerView) positionMarkers.get(i)).getOrder() == position)
				{
					OrderMarkerView markerView = (OrderMarkerView) positionMarkers.get(i);
					markerView.release();
					positionMarkers.removeRange(i, 1);
					break;
				}
			}
		}
	}

	@Override
	public void orderUpdated(OrderEntry position)
	{
		// Each call appends a new marker, so an entry reported twice gets two markers.
		BuySellMarker buySellMarker = new BuySellMarker(position);
		if (style != null) buySellMarker.updateColors(style);
		// Height is doubled from the marker's own size before it is stored; paintOrder uses this
		// height to place the marker above or below the point.
		buySellMarker.resize(buySellMarker.getWidth(), 2 * buySellMarker.getHeight());
		orderMarkers.add(buySellMarker);
	}

	@Override
	public void orderCancelled(OrderEntry position)
	{
		synchronized (orderMarkers)
		{
			for (int i = 0; i < orderMarkers.size(); i++)
			{
				if (((BuySellMarker) orderMarkers.get(i)).getPosition() == position)
				{
					((BuySellMarker) orderMarkers.get(i)).release();
					orderMarkers.removeRange(i, 1);
					break;
				}
			}
		}
	}

	@Override
	public void orderAdded(OrderEntry order)
	{
		OrderArrowShape tradeMarker = new OrderArrowShape(order);
		if (style != null) tradeMarker.updateColors(style);
		// Same height doubling as in orderUpdated, done here through setSize.
		tradeMarker.setSize(tradeMarker.getWidth(), 2 * tradeMarker.getHeight());
		tradeMarkers.add(tradeMarker);
	}

	@Override
	public void orderRemoved(OrderEntry order)
	{
		synchronized (tradeMarkers)
		{
			for (int i = 0; i < tradeMarkers.size(); i++)
			{
				if (((OrderArrowShape) tradeMarkers.get(i)).getOrder() == order)
				{
					((OrderArrowShape) tradeMarkers.get(i)).release();
					tradeMarkers.removeRange(i, 1);
					break;
				}
			}
		}
	}

	public void paint(Graphics g, InteractionMode mode)
	{
		// A throw from any marker is reported and ends the whole pass, so later markers are not
		// drawn in that frame.
		try
		{
			if (!visible) return;

			// Skips reading the scale bounds when there is nothing to draw.
			if (positionMarkers.size() == 0 &&
			    this.tradeMarkers.size() == 0 &&
			    this.orderMarkers.size() == 0) return;

			int minX = scale.getLeftX();
			int maxX = scale.getRightX();
			int minY = scale.getTopY();
			int maxY = scale.getBottomY();

			for (int i = 0; i < positionMarkers.size(); i++)
			{
				paintPosition(g, mode, (OrderMarkerView) positionMarkers.get(i), minX, maxX, minY, maxY);
			}

			for (int i = 0; i < this.tradeMarkers.size(); i++)
			{
				paintTrade(g, mode, (OrderArrowShape) this.tradeMarkers.get(i), minX, maxX, minY, maxY);
			}
			for (int i = 0; i < this.orderMarkers.size(); i++)
			{
				paintOrder(g, mode, (BuySellMarker) this.orderMarkers.get(i), minX, maxX, minY, maxY);
			}
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "OAP - on chart display paint");
		}
	}

	private void paintPosition(Graphics g, InteractionMode mode, OrderMarkerView marker, int minX, int maxX, int minY, int maxY)
	{
		CVSOrder order = marker.getOrder();
		long time = order.getSourceTime().toMillis();
		double value = order.getPrice();
		// A NaN price, or Integer.MIN_VALUE from the scale, means there is no drawable point, so
		// the marker is skipped.
		if (Double.isNaN(value)) return;

		int screenX = scale.timeToX(time);
		if (screenX == Integer.MIN_VALUE) return;

		// Only the horizontal range culls markers; vertical overflow is pinned further down
		// instead.
		if (screenX < minX) return;
		if (screenX > maxX) return;

		int screenY = scale.priceToY(value);
		if (screenY == Integer.MIN_VALUE) return;

		// Centers the marker on the point, e.g. width 12 gives x = screenX - 6.
		int x = screenX - (marker.getWidth() >> 1);
		int y = screenY - (marker.getHeight() >> 1);

		// markers beyond the visible price range are pinned to the edge with an indicator
		if (y < minY)
		{
			y = minY + 2;
			if (mode == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
			else g.setColor(Color.YELLOW);
			g.drawLine(x, minY, x + marker.getWidth(), minY);
			g.drawLine(x, minY + 1, x + marker.getWidth(), minY + 1);
			g.drawLine(x, minY + 2, x, minY + 2);
			g.drawLine(x + marker.getWidth(), minY + 2, x + marker.getWidth(), minY + 2);
		}
		else if (y > maxY - marker.getHeight())
		{
			y = maxY - marker.getHeight() - 2;
			if (mode == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
			else g.setColor(Color.YELLOW);
			g.drawLine(x, maxY, x + marker.getWidth(), maxY);
			g.drawLine(x, maxY - 1, x + marker.getWidth(), maxY - 1);
			g.drawLine(x, maxY - 2, x, maxY - 2);
			g.drawLine(x + marker.getWidth(), maxY - 2, x + marker.getWidth(), maxY - 2);
		}
		else if (x < maxX - 10)
		{
			if (mode == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
			else g.setColor(marker.getColor());
			g.drawLine(screenX, screenY, maxX, screenY);

			for (int i = 0; i < 6; i++)
			{
				g.drawLine(maxX - i, screenY - i, maxX - i, screenY + i);
			}
		}

		marker.setLocation(x, y);
		marker.paint(g, mode);
	}

	private void paintTrade(Graphics g, InteractionMode mode, OrderArrowShape marker, int minX, int maxX, int minY, int maxY)
	{
		OrderEntry order = marker.getOrder();
		long time = order.getLastTimestamp().toMillis();
		// The Y value here is the entry's quantity, passed through priceToY in the same way as a
		// price.
		double value = order.getQuantity();
		if (Double.isNaN(value)) return;

		int screenX = scale.timeToX(time);
		if (screenX == Integer.MIN_VALUE) return;
		if (screenX < minX) return;
		if (screenX > maxX) return;

		int screenY = scale.priceToY(value);
		if (screenY == Integer.MIN_VALUE) return;

		int x = screenX - (marker.getWidth() >> 1);
		// Sells sit above the point, with their bottom edge at screenY; other sides sit below it,
		// with their top edge at screenY.
		int y = order.getSide() == Side.SELL ? screenY - marker.getHeight() : screenY;

		// Same edge pinning as in paintPosition, but no guide line is drawn for trades.
		if (y < minY)
		{
			y = minY + 2;
			if (mode == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
			else g.setColor(Color.YELLOW);
			g.drawLine(x, minY, x + marker.getWidth(), minY);
			g.drawLine(x, minY + 1, x + marker.getWidth(), minY + 1);
			g.drawLine(x, minY + 2, x, minY + 2);
			g.drawLine(x + marker.getWidth(), minY + 2, x + marker.getWidth(), minY + 2);
		}
		else if (y > maxY - marker.getHeight())
		{
			y = maxY - marker.getHeight() - 2;
			if (mode == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
			else g.setColor(Color.YELLOW);
			g.drawLine(x, maxY, x + marker.getWidth(), maxY);
			g.drawLine(x, maxY - 1, x + marker.getWidth(), maxY - 1);
			g.drawLine(x, maxY - 2, x, maxY - 2);
			g.drawLine(x + marker.getWidth(), maxY - 2, x + marker.getWidth(), maxY - 2);
		}

		marker.setLocation(x, y);
		marker.paintMode(g, mode);
	}

	private void paintOrder(Graphics g, InteractionMode mode, BuySellMarker marker, int minX, int maxX, int minY, int maxY)
	{
		// Mirrors paintTrade, but places the marker through setPosition.
		OrderEntry order = marker.getPosition();
		long time = order.getLastTimestamp().toMillis();
		double value = order.getQuantity();
		if (Double.isNaN(value)) return;

		int screenX = scale.timeToX(time);
		if (screenX == Integer.MIN_VALUE) return;
		if (screenX < minX) return;
		if (screenX > maxX) return;

		int screenY = scale.priceToY(value);
		if (screenY == Integer.MIN_VALUE) return;

		int x = screenX - (marker.getWidth() >> 1);
		int y = order.getSide() == Side.SELL ? screenY - marker.getHeight() : screenY;

		if (y < minY)
		{
			y = minY + 2;
			if (mode == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
			else g.setColor(Color.YELLOW);
			g.drawLine(x, minY, x + marker.getWidth(), minY);
			g.drawLine(x, minY + 1, x + marker.getWidth(), minY + 1);
			g.drawLine(x, minY + 2, x, minY + 2);
			g.drawLine(x + marker.getWidth(), minY + 2, x + marker.getWidth(), minY + 2);
		}
		else if (y > maxY - marker.getHeight())
		{
			y = maxY - marker.getHeight() - 2;
			if (mode == InteractionMode.SELECTION) g.setColor(ChartColors.FOREGROUND);
			else g.setColor(Color.YELLOW);
			g.drawLine(x, maxY, x + marker.getWidth(), maxY);
			g.drawLine(x, maxY - 1, x + marker.getWidth(), maxY - 1);
			g.drawLine(x, maxY - 2, x, maxY - 2);
			g.drawLine(x + marker.getWidth(), maxY - 2, x + marker.getWidth(), maxY - 2);
		}

		marker.setPosition(x, y);
		marker.paint(g, mode);
	}
}
