/*
 * Shows a titled buy/sell selector: a buy and a sell radio in one RadioGroup, each beside a
 * coloured symbol icon. All four send commands to actionPerformed, where a symbol click selects
 * its radio and a radio command updates the stored side and tells the TradeTicketSideListener.
 * setLayoutMode rebuilds the pane in one row or two stacked rows, and updateFont keeps fonts and
 * fixed sizes in step.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

class ModePane extends ComponentPanel implements StringActionListener
{
	/**
	 * Receives sideChanged from actionPerformed; destroy sets it to null, and actionPerformed
	 * skips the call when it is null.
	 */
	private TradeTicketSideListener listener;
	
	/**
	 * Kept so updateFont can change the current border's title font; each rebuild replaces it.
	 */
	private TitledBorder modeBorder;
	
	/**
	 * Last side reported by a radio command; starts as BUY to match the preselected buy radio.
	 */
	private Side side;
	private RadioButton buyRadio;
	private RadioButton sellRadio;
	
	private OrderSymbolIcon buySymbol;
	private OrderSymbolIcon sellSymbol;
	
	/**
	 * Row panels created only by a TWO_COLUMNS build; they are null until the first such build, so
	 * updateComponentSizes reads them only in that mode.
	 */
	private ComponentPanel firstColumn;
	private ComponentPanel secondColumn;
	
	private LayoutStyle layoutMode;

		
	public ModePane(TradeTicketSideListener listener)
	{
		this.listener = listener;
		this.layoutMode = LayoutStyle.DEFAULT;		
		
		this.buyRadio = new RadioButton("buy_radio", Messages.getMessage("OrderEntry", "Buy"));
		this.sellRadio = new RadioButton("sell_radio", Messages.getMessage("OrderEntry", "Sell"));
		RadioGroup side = new RadioGroup();
		side.addRadio(this.buyRadio);
		side.addRadio(this.sellRadio);
		this.buyRadio.setSelected(true);
		this.side = Side.BUY;
		
		this.buySymbol = new OrderSymbolIcon("buy_symbol", TradeTicketColors.BLUE);
		this.sellSymbol = new OrderSymbolIcon("sell_symbol", TradeTicketColors.RED);
		
		this.buildModePane();
		this.updateComponentSizes(FontFactory.getInstance().resolveDefaultSize());
		
		this.buyRadio.addActionListener(this);
		this.sellRadio.addActionListener(this);
		this.buySymbol.addActionListener(this);
		this.sellSymbol.addActionListener(this);
	}
   
	@Override public void destroy()
	{
		if (this.canClose())
			return;
		
		this.buySymbol.removeActionListener(this);
		this.sellSymbol.removeActionListener(this);
		
		this.buyRadio.removeActionListener(this);
		this.sellRadio.removeActionListener(this);
		
		this.buyRadio.dispose();
		this.sellRadio.dispose();
		this.buySymbol.destroy();
		this.sellSymbol.destroy();
		
		this.listener = null;
		
		super.destroy();
	}
	
	
	/**
	 * Only adds components, so a rebuild needs removeAll first, as setLayoutMode does. Radio fonts
	 * and colours go back to defaults each time, and a failure is reported and leaves the pane as
	 * far as it got.
	 */
	private void buildModePane()
	{
		LayoutStyle mode = this.layoutMode;
		
		try
		{
			int fontSize = FontFactory.getInstance().resolveDefaultSize();
			
			Font font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize);
			Font boldFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), fontSize);
			
			this.buyRadio.setForeground(TradeTicketColors.BLUE);
			this.sellRadio.setForeground(TradeTicketColors.RED);
			this.buyRadio.setFont(boldFont);
			this.sellRadio.setFont(boldFont);
			this.buyRadio.setOpaque(false);
			this.sellRadio.setOpaque(false);
			
			// One row: buy radio, buy symbol, glue, sell radio, sell symbol, glue; the glue takes
			// up the spare width.
			if (mode == LayoutStyle.DEFAULT)
			{				
				this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
				this.add(this.buyRadio);
				this.add(this.buySymbol);
				this.add(Box.createHorizontalGlue());
				
				this.add(this.sellRadio);
				this.add(this.sellSymbol);
				this.add(Box.createHorizontalGlue());
			}
			else if (mode == LayoutStyle.TWO_COLUMNS)
			{
				// Each side gets its own row panel in the same radio, symbol, glue order;
				// GridLayout(2, 1) stacks the two with equal heights.
				this.firstColumn = new ComponentPanel();
				this.firstColumn.setLayout(new BoxLayout(this.firstColumn, BoxLayout.X_AXIS));
					
				this.firstColumn.add(this.buyRadio);
				this.firstColumn.add(this.buySymbol);
				this.firstColumn.add(Box.createHorizontalGlue());
				
				this.secondColumn = new ComponentPanel();
				this.secondColumn.setLayout(new BoxLayout(this.secondColumn, BoxLayout.X_AXIS));
		
				this.secondColumn.add(this.sellRadio);
				this.secondColumn.add(this.sellSymbol);
				this.secondColumn.add(Box.createHorizontalGlue());
				
				this.setLayout(new GridLayout(2, 1));
				this.add(this.firstColumn);
				this.add(this.secondColumn);
			}
			
			this.modeBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Mode"));
			this.modeBorder.setTitleFont(font);			
			this.setBorder(this.modeBorder);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Trades Ticket - build mode pane");
		}
	}
	
	/**
	 * Symbol commands select a radio; radio commands update the side and notify only when it
	 * differs, so clicking the already selected radio reports nothing. Failures are reported with
	 * the command text.
	 */
	@Override
	public void actionPerformed(String actionCommand)
	{
		try
		{
			// the symbols only select a radio; the radios report the side change
			if (actionCommand == "buy_symbol")
			{
				this.buyRadio.requestFocus();
				this.setSide(Side.BUY);
			}
			else if (actionCommand == "sell_symbol")
			{
				this.sellRadio.requestFocus();
				this.setSide(Side.SELL);
			}
			else
			{
				Side side = null;
			
				if (actionCommand == "buy_radio")
					side = Side.BUY;
				
				if (actionCommand == "sell_radio")
					side = Side.SELL;
				
				if (side != null && side != this.side)
				{
					this.side = side;
					
					// Local copy so the null check and the call see the same listener even if
					// destroy clears the field in between.
					TradeTicketSideListener listener = this.listener;
				
					if (listener != null)
						listener.sideChanged(this.side);
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Trades Ticket - action performed: " + actionCommand);
		}
	}
	
	public Side getSide()
	{
		return (this.side);
	}
	
	/**
	 * Selects a radio without touching the side field or the listener; those change only when a
	 * radio command reaches actionPerformed. Any value other than BUY, null included, selects
	 * sell.
	 */
	public void setSide(Side side)
	{
		if (this.side == side)
			return ;
		
		if (side == Side.BUY)
			this.buyRadio.setSelected(true);
		else
			this.sellRadio.setSelected(true);
	}
	
	/**
	 * Null or the current style is ignored; otherwise the pane is emptied, rebuilt, sized from the
	 * rebuilt radio font, then revalidated and repainted.
	 */
	public void setLayoutMode(LayoutStyle style)
	{
		if (this.layoutMode == style || style == null)
			return;
		
		this.layoutMode = style;
		
		try
		{
			this.removeAll();
			
			this.buildModePane();
			this.updateComponentSizes(this.buyRadio.getFont().getSize());
			this.revalidate();
			this.repaint();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Trade Ticket: set layout in mode pane to " + style);
		}
	}	
	
	public void copySideTo(TradeSettings settings)
	{
		settings.setOrderSide(this.getSide());
	}
	
	public void copySideFrom(TradeSettings settings)
	{
		this.setSide(settings.getOrderSide());
	}
	
	/**
	 * Returns early when size and family match the buy radio's font; otherwise the border title
	 * gets the plain variant, both radios the bold one, and sizes are recomputed.
	 */
	public void updateFont(Font font)
	{
		try
		{
			Font oldFont = this.buyRadio.getFont();
			
			if (oldFont.getSize() == font.getSize()
					&& FontFactory.isSameFamily(font, oldFont))
				return;
		
			Font plainFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
			Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
		
			this.modeBorder.setTitleFont(plainFont);
			
			this.buyRadio.setFont(boldFont);
			this.sellRadio.setFont(boldFont);
			
			this.updateComponentSizes(font.getSize());
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Trade Ticket - ModePane - update font size");
		}
	}
	
	/**
	 * Both radios get the buy label's width in the buy radio's font plus 40, and the font height;
	 * a 30-pixel label gives a width of 70.
	 */
	private void updateComponentSizes(int fontSize)
	{
		try
		{
			FontMetrics fm = FallbackFont.getMetrics(this.buyRadio.getFont());
			int width = fm.stringWidth(this.buyRadio.getText()) + 40;
			int height = fm.getHeight();
			
			this.buyRadio.setFixedSize(width, height);
			this.sellRadio.setFixedSize(width, height);
			
			// Two rows: each row gets the text height plus 4, and the pane gets both rows
			// combined. Height 16 gives rows of 20 and a pane of 40.
			if (this.layoutMode == LayoutStyle.TWO_COLUMNS)
			{
				this.firstColumn.setHeight2(height + 4);
				this.secondColumn.setHeight2(height + 4);
				this.setHeight2((height + 4) * 2);
			}
			else
				this.setHeight2(height + 4);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Trade Ticket - ModePane - update component sizes");
		}
	}
}
