/*
 * Renders the order legs as a centred row of coloured 22-point bold labels. updatePreview picks
 * one of three layouts: the primary spread's labels, both spreads' labels with a Change To button
 * between them, or a plain list of leg labels joined by slashes; each rebuild removes all children
 * first. The legs view from the last update is kept so that the button, through
 * ChangeActionListener, can have rearrangeLegs build a MultiLegTicket over it. Errors in these
 * steps are reported through ErrorReporter and not rethrown.
 */
package CVS.orderentry5;

import CVS.quotes.PriceConverter;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Panel that shows a preview of the order legs
 */
class OrderPreviewPanel extends TransparentPanel {
	private Font plainFont;
	private Font boldFont;
	private LegStateView order;
	/**
	 * Legs from the last updatePreview call that got past its null checks; null until then, which
	 * makes rearrangeLegs do nothing.
	 */
	private ObjectListView legs;
	private ColoredButton changeButton;
	private ChangeActionListener changeListener;

	public OrderPreviewPanel(LegStateView order) {
		this.order = order;
		setMinimumSize(new Dimension(100, 40));
		setPreferredSize(new Dimension(100, 40));
		setSize(new Dimension(100, 40));

		plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		// size it up to make it stand out
		plainFont = FontFactory.deriveFontBySize(plainFont, 22.0F);
		boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

		// size it up to make it stand out
		boldFont = FontFactory.deriveFontBySize(boldFont, 22.0F);

		// The button is created once here and is only added to the panel by layoutTwoLegs.
		changeButton = new ColoredButton("id_change");
		changeButton.setCaption("Change To");
		changeButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		changeButton.moveBy(105, 35);
		changeButton.setColors(Color.WHITE, Color.BLACK);
		changeListener = new ChangeActionListener(this);
		changeButton.addActionListener(changeListener);
	}

	@Override
	public void destroy() {
		// Returns at once when canClose() reports true; otherwise the listener is detached before
		// the button is destroyed, and the order is dropped so later updates and rearranges return
		// early.
		if (canClose())
			return;

		changeButton.removeActionListener(changeListener);
		changeListener = null;

		changeButton.destroy();
		order = null;
		super.destroy();
	}

	public void updatePreview(ObjectListView legs, OrderType orderType, double price) {
		LegStateView order = this.order;
		if (order == null || legs == null)
			return;
		this.legs = legs;

		try {
			// The spread path needs a valid order and at least two legs; an invalid order or a
			// single leg falls through to the plain list layout.
			if (order.isValid() && legs.size() > 1) {
				MultiLegTicket ticket = new MultiLegTicket(order, legs);
				MultiLegResult result = ticket.validate();

				// lay out both legs when the result is ready as a spread
				if (result.isSpreadReady() && order.isEnabled()) {
					layoutTwoLegs(result.getPrimary(), result.getSecondary(), orderType, price);
				}
				else {
					layoutSingleLeg(result.getPrimary(), orderType, price);
				}

				// The ticket is created per update and released once its result has been laid out.
				ticket.release();
			}
			else {
				layoutLegs(legs, orderType, price);
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Order Ticket - update the preview");
		}
	}

	private void layoutSingleLeg(MultiLegOrder leg, OrderType orderType, double price) {
		try {
			// lay out the order
			ObjectList labels = buildLegLabel(leg, orderType, price);

			// do the layout
			removeAll();
			// Glue at both ends centres the row, and each label is preceded by a five-pixel strut.
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(Box.createHorizontalGlue());
			for (int i = 0; i < labels.size(); ++i) {
				add(Box.createHorizontalStrut(5));
				add((Component)labels.get(i));
			}
			add(Box.createHorizontalGlue());
			// The list is released once its labels have been added as components.
			labels.release();
			revalidate();
			repaint();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Order Ticket - update the preview");
		}
	}

	private void layoutTwoLegs(MultiLegOrder leg1, MultiLegOrder leg2, OrderType orderType, double price) {
		try {
			// lay out the order
			ObjectList labels1 = buildLegLabel(leg1, orderType, price);
			ObjectList labels2 = buildLegLabel(leg2, orderType, price);

			// do the layout
			removeAll();
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(Box.createHorizontalGlue());
			for (int i = 0; i < labels1.size(); ++i) {
				add(Box.createHorizontalStrut(5));
				add((Component)labels1.get(i));
			}
			add(Box.createHorizontalGlue());
			// The change button sits between the two legs, with glue on each side keeping it
			// centred in the gap.
			add(changeButton);
			add(Box.createHorizontalGlue());
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(Box.createHorizontalStrut(5));
			for (int i = 0; i < labels2.size(); ++i) {
				add(Box.createHorizontalStrut(5));
				add((Component)labels2.get(i));
			}
			add(Box.createHorizontalGlue());
			labels1.release();
			labels2.release();
			revalidate();
			repaint();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Order Ticket - update the preview");
		}
	}

	private void layoutLegs(ObjectListView legs, OrderType orderType, double price) {
		try {
			// lay out the legs
			ObjectList labels = buildLegLabels(legs, orderType, price);

			// do the layout
			removeAll();
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(Box.createHorizontalGlue());
			for (int i = 0; i < labels.size(); ++i) {
				add(Box.createHorizontalStrut(5));
				add((Component)labels.get(i));
			}
			add(Box.createHorizontalGlue());
			labels.release();
			revalidate();
			repaint();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Order Ticket - update the preview");
		}
	}

	private ObjectList buildLegLabels(ObjectListView legs, OrderType orderType, double price) {
		// Initial capacity is two per leg, room for each leg label and its separator; three legs
		// give five labels, plus up to two for the order type.
		ObjectList labels = new ObjectList(legs.size() << 1);
		try {
			// create the legs as labels
			char priceCode = '\0';
			Side side = null;
			for (int i = 0; i < legs.size(); ++i) {
				// add the separator (after the first element)
				if (i > 0) {
					AutoSizeLabel label = new AutoSizeLabel("/");
					label.setForeground(Color.BLACK);
					label.setFont(boldFont);
					labels.add(label);
				}

				// create the label
				LegConfig leg = (LegConfig)legs.get(i);
				StringBuilder builder = StringBuilderPool.borrow();

				char legPriceCode = leg.getInstrument().getPriceSymbol();

				// In decimal mode the price symbol PriceConverter gives for the instrument
				// replaces the leg's own symbol when they differ.
				if (PriceConverter.isDecimal())
				{
					char thirtySecondsPriceCode = PriceConverter.getPriceFormatChar(leg.getInstrument());
					if (thirtySecondsPriceCode != legPriceCode)
						legPriceCode = thirtySecondsPriceCode;
				}
				// Each leg reads as side, quantity, instrument and, when a price is set, " @"
				// followed by the formatted price.
				builder.append(OrderTextFormatter.describeSide(leg.getContract()));
				builder.append(" ");
				builder.append(leg.getQuantity());
				builder.append(" ").append(leg.getInstrument());

				// this will take the price mode for the last one.
				if (!Double.isNaN(leg.getPrice())) {
					// only do it if available
					builder.append(" @");
					builder.append(PriceConverter.formatValue(leg.getPrice(), legPriceCode));
					// Price code and side are overwritten by each priced leg, so the trailing
					// stop-limit label uses those of the last priced leg; with no priced leg they
					// keep their initial values.
					priceCode = legPriceCode;
					side = leg.getContract();
				}

				AutoSizeLabel label = new AutoSizeLabel(builder.toString());
				// Buy legs are steel blue, every other side soft red.
				label.setForeground(leg.getContract() == Side.BUY ? ThemeColors.STEEL_BLUE : ThemeColors.SOFT_RED);
				label.setFont(boldFont);
				labels.add(label);
				StringBuilderPool.recycle(builder);
			}

			// add the order type to the label if not something simple
			if (orderType != null && orderType != OrderType.LIMIT) {
				AutoSizeLabel label = new AutoSizeLabel(OrderTextFormatter.describeOrderType(orderType));
				label.setForeground(Color.BLACK);
				label.setFont(boldFont);
				labels.add(label);

				// add the price
				if (OrderEntryUtilities.isStopWithLimitType(orderType) && !Double.isNaN(price)) {
					StringBuilder builder = StringBuilderPool.borrow();
					builder.append(" ");
					builder.append(PriceConverter.formatValue(price, priceCode));

					AutoSizeLabel label2 = new AutoSizeLabel(builder.toString());
					// A null side, left when no leg had a price, is not BUY and so colours the
					// price soft red.
					label2.setForeground(side == Side.BUY ? ThemeColors.STEEL_BLUE : ThemeColors.SOFT_RED);
					label2.setFont(boldFont);
					labels.add(label2);

					StringBuilderPool.recycle(builder);
				}
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Order Ticket - create labels for preview");
		}
		// On an exception the labels built so far are returned, so a partial row can still be laid
		// out.
		return labels;
	}

	private ObjectList buildLegLabel(MultiLegOrder leg, OrderType orderType, double price) {
		// Same label scheme as buildLegLabels for one spread: no separators, and the price symbol
		// comes from the strategy.
		ObjectList labels = new ObjectList(leg.getLegCount() << 1);
		try {
			// create the leg
			StringBuilder builder = StringBuilderPool.borrow();
			builder.append(OrderTextFormatter.describeSide(leg.getInstrument()));
			builder.append(" ");
			builder.append(leg.getQuantity());
			builder.append(" ");
			builder.append(leg.getStrategy());
			if (!Double.isNaN(leg.getPrice())) {
				// only add if available
				builder.append(" @");
				builder.append(PriceConverter.formatValue(leg.getPrice(), leg.getStrategy().getPriceSymbol()));
			}

			AutoSizeLabel label = new AutoSizeLabel(builder.toString());
			// Colour follows the Side returned by getInstrument, as does the stop price label
			// below.
			label.setForeground(leg.getInstrument() == Side.BUY ? ThemeColors.STEEL_BLUE : ThemeColors.SOFT_RED);
			label.setFont(boldFont);
			labels.add(label);
			StringBuilderPool.recycle(builder);

			// add the order type to the label if not something simple
			if (orderType != null && orderType != OrderType.LIMIT) {
				AutoSizeLabel label2 = new AutoSizeLabel(OrderTextFormatter.describeOrderType(orderType));
				label2.setForeground(Color.BLACK);
				label2.setFont(boldFont);
				labels.add(label2);

				// add the price
				if (OrderEntryUtilities.isStopWithLimitType(orderType) && !Double.isNaN(price)) {
					StringBuilder builder2 = StringBuilderPool.borrow();
					builder2.append(" ");
					builder2.append(PriceConverter.formatValue(price, leg.getStrategy().getPriceSymbol()));

					AutoSizeLabel label3 = new AutoSizeLabel(builder2.toString());
					label3.setForeground(leg.getInstrument() == Side.BUY ? ThemeColors.STEEL_BLUE : ThemeColors.SOFT_RED);
					label3.setFont(boldFont);
					labels.add(label3);

					StringBuilderPool.recycle(builder2);
				}
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Order Ticket - create labels for preview");
		}
		return labels;
	}

	/**
	 * Called by ChangeActionListener when the Change To button fires; it asks a fresh
	 * MultiLegTicket over the stored order and legs to rearrange them and does not relayout the
	 * panel itself.
	 */
	final void rearrangeLegs() {
		ObjectListView legs = this.legs;
		LegStateView order = this.order;
		if (order == null || legs == null)
			return;

		try {
			MultiLegTicket ticket = new MultiLegTicket(order, legs);
			ticket.rearrange();
			ticket.release();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Order Ticket - rearrange the legs");
		}
	}
}
