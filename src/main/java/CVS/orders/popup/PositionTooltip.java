/*
 * Builds the profit-and-loss tooltip panel for one position. It shows a centred bold header line,
 * then a block of label = value rows, then, for some valuation states, one order-book details
 * table per quoted lot. The constructor runs the steps in order: appendPrice, appendMarketData and
 * appendProfit fill a shared TooltipRows buffer, and createColumnsPanel turns the buffer into
 * three aligned columns before it is released. hasMtmDetails decides from the position's valuation
 * whether createMtmDetails runs. The helpers catch any Throwable and report it through
 * ErrorReporter, so a failing value mostly leaves '-' in its row instead of losing the tooltip.
 */
package CVS.orders.popup;

import CVS.quotes.PriceConverter;
import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.Orientation;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.orderentry2.CurrencyConverter;
import CVS.orderentry2.OrderState;
import CVS.orderentry2.AggregatedPosition;
import CVS.order.entry3.ContractUtil;
import CVS.deviations.table.PositionItem;
import CVS.order.Side;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.CurrencyCode;
import CVS.order.text.OrderEntryUtilities;
import app.pricing.book.BookSide;
import app.pricing.book.QuoteData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

class PositionTooltip
   extends ComponentPanel
{
   /**
    * settings are read only by appendProfit, to pick the currency for the converted profit row.
    */
   public PositionTooltip
   (
      PositionItem                  position,
      OrdersAndPositionsMonitorSettings settings
   )
   {
      super();
	
      // An exception that escapes to this handler stops the remaining parts from being added, but
      // components added before it stay in the panel.
      try
	{
	   // Non-opaque so whatever is painted behind this panel shows through; every child panel
	   // built below is made non-opaque the same way.
	   setOpaque(false);
	   // Y_AXIS stacks the header, the 10-pixel strut, the columns block and the optional details
	   // vertically in the order they are added.
	   setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	   
	   add(createHeaderPanel(position));
	   add(Box.createVerticalStrut(10));
	   
	   // The append calls below fill this buffer, and their order fixes the row order: Price, the
	   // market-data row, then the Profit row and its one or two extra lines, four or five rows in
	   // all.
	   TooltipRows rows = new TooltipRows(this);

	   appendPrice(position, rows);
	   appendMarketData(position, rows);
	   appendProfit(position, settings, rows);
	   
	   // The columns panel copies each string into a label, so the buffer is no longer needed
	   // afterwards and is released right away.
	   add(createColumnsPanel(rows));
	   
	   rows.release();
	   
	   // Details are shown only when the valuation state is none of the named OrderState values
	   // and the position is not a single lot quoted at the top level of one book side.
	   if (hasMtmDetails(position))
	      add(createMtmDetails(position));
	}
      catch (Throwable throwable)
	{
	   ErrorReporter.report(throwable, getClass(), "OPM - create the PL tooltip for a position item");
	}
   }

   @Override
   public void dispose()
   {
      if (canClose())
	return;

      super.dispose();
   }
   
   /**
    * Returns text of the form '<Long|Short> <formatted absolute quantity> <contract>'; any side
    * other than BUY is written as Short.
    */
   private String buildHeaderText(PositionItem position)
   {
      // The builder comes from a shared pool and is recycled after the try block on every path,
      // including after an exception.
      StringBuilder builder = StringBuilderPool.borrow();

      try
	{
	   if (position.getSide() == Side.BUY)
	      builder.append("Long");
	   else
	      builder.append("Short");
	   
	   builder.append(' ');
	   
	   // The absolute quantity is used because the direction is already given by the Long or Short
	   // word.
	   builder.append
	   (
              OrderEntryUtilities.formatQty
              (
		 position.getContract(),
                 position.getAbsoluteQuantity()
	      )
	   );
	   
	   builder.append(' ');
	   
           Contract          contract = position.getContract();
           ContractFactory	 factory  = ContractFactory.getInstance();
           
           // Only an option whose settlement is null is passed to the resolver; if the resolver
           // returns null, the original contract is kept for the header.
           if (contract != null && factory.isOption(contract) && factory.asOption(contract).getSettlement() == null)
           {
              Contract         resolvedContract = ServiceLocator.getInstance().getContractsHandler().getResolver().resolve(contract);
              
              if (resolvedContract != null)  contract = resolvedContract;
           }           
           
	   // The contract is appended through its string form; a null contract appends the text
	   // 'null'.
	   builder.append(contract);
	}
      catch (Throwable throwable)
	{
	   ErrorReporter.report(throwable, getClass(), "OPM - header for the PL tooltip of a position item");
	}
      
      // Also reached after an exception, in which case the caller gets whatever text had been
      // appended before the failure.
      String string = builder.toString();
      
      StringBuilderPool.recycle(builder);
      
      return string;
   }
   
   /**
    * Glue on both sides of the bold label centres it horizontally across the tooltip width.
    */
   private Component createHeaderPanel(PositionItem position)
   {
      String                 string = buildHeaderText(position);
      
      AutoSizeLabel          label  = new AutoSizeLabel(string);
      label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

      ComponentPanel         panel  = new ComponentPanel();
      panel.setOpaque(false);
      panel .setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel .add(Box.createHorizontalGlue());
      panel. add(label);
      panel .add(Box.createHorizontalGlue());
      
      return panel;
   }
   
   /**
    * Builds three parallel GridLayout columns of one cell per row: labels on the left, '=' signs
    * in the middle and values on the right. All three grids share the same row count, so each
    * label, '=' and value stay on one line. For example, five buffered rows give three 5x1 grids.
    * Glue plus 10-pixel struts push the label column left and the value column right.
    */
   private Component createColumnsPanel(TooltipRows rows)
   {
      ComponentPanel leftColumn = new ComponentPanel();
      
      leftColumn.setOpaque(false);
      leftColumn.setLayout(new GridLayout(rows.getRowCount(), 1));
      
      for(int index = 0; index < rows.getRowCount(); index++)
      {
	String        string = rows.getLabel(index);

	AutoSizeLabel label  = new AutoSizeLabel(string);
	label.setHorizontalAlignment(SwingConstants.LEFT);
	
	leftColumn.add(label);
      }
      
      ComponentPanel middleColumn = new ComponentPanel();
      
      middleColumn.setOpaque(false);
      middleColumn.setLayout(new GridLayout(rows.getRowCount(), 1));
      
      // The middle column repeats a centred '=' once per row, so it lines up with the label and
      // value of the same index.
      for(int index = 0; index < rows.getRowCount(); index++)
      {
	String        string = "=";

	AutoSizeLabel label  = new AutoSizeLabel(string);
	label.setHorizontalAlignment(SwingConstants.CENTER);
	
	middleColumn.add(label);
      }
      
      ComponentPanel rightColumn = new ComponentPanel();
      
      rightColumn.setOpaque(false);
      rightColumn.setLayout(new GridLayout(rows.getRowCount(), 1));
      
      for(int index = 0; index < rows.getRowCount(); index++)
      {
	String        string = rows.getValue(index);

	AutoSizeLabel label  = new AutoSizeLabel(string);
	label.setHorizontalAlignment(SwingConstants.RIGHT);
	
	rightColumn.add(label);
      }
            
      ComponentPanel columns = new ComponentPanel();
      
      columns.setOpaque(false);
      columns.setLayout(new BoxLayout(columns, BoxLayout.X_AXIS));
      
      columns.add(leftColumn);
      columns.add(Box.createHorizontalGlue());
      columns.add(Box.createHorizontalStrut(10));
      columns.add(middleColumn);
      columns.add(Box.createHorizontalStrut(10));
      columns.add(Box.createHorizontalGlue());
      columns.add(rightColumn);
      
      return columns;
   }
    
   /**
    * Always adds exactly one 'Price' row; if reading the average price or formatting it throws,
    * the value stays '-'.
    */
   private void appendPrice(PositionItem position, TooltipRows rows)
   {
      String label = "Price";
      String value = "-";
	
      try
	{
	   double price = position.getAveragePrice();
	   
	   value = PriceConverter.formatPrice(position.getContract(), price);
	}
      catch (Throwable throwable)
	{
	   ErrorReporter.report(throwable, getClass(), "OPM - append price data to tooltip");
	}

      rows.addRow(label, value);
   }

   /**
    * Picks the caption for the market-data row, or '-' when there is no valuation. Each named
    * OrderState of the valuation maps to a fixed caption. Any other state falls through to 'MtM',
    * which the first lot's quote may refine into a book side and level caption.
    */
   private String getMarketDataLabel(PositionItem position)
   {
	String                 	label   = "-";
	QuoteData			data;
	
      AggregatedPosition     valuation = position.getValuation();
     
      if (valuation != null)
      {
      	  OrderState     secuirity = valuation.getSecurity();
      	  
      	  if (secuirity == OrderState.EXPIRED)
      		label = "Last";
      	  else if (secuirity == OrderState.ACTIVE)
      		label = "Settlement";
      	  else if (secuirity == OrderState.FILLED)
      		label = "Previous";
      	  else if (secuirity == OrderState.CANCELLED)
      		label = "Close";
      	  else if (secuirity == OrderState.REJECTED)
      		label = "Previous";
      	  else if (secuirity == OrderState.REPLACED)
      		label = "Bid";
      	  else if (secuirity == OrderState.PARTIAL)
      		label = "Ask";
      	  else if (secuirity == OrderState.UNKNOWN)	
      		label = "Zero";
      	  else
      	  {
      		// This stays the caption when there are no lots, or when the first lot's state or
      		// quote is null.
      		label = "MtM";
      	      
	      // Only the first lot (index 0) decides the caption, however many lots the valuation has.
	      if (valuation.getLotCount() > 0.0)
	      {
		   OrderState   	subset = valuation.getLotSecurity(0);
		     
		   if (subset != null)
		   {
		       data = subset.getStatusValue();
		       
		      if (data != null)
		      {
		      	if (data.getSide() == BookSide.BID)
		      	{
		        	// A quote with more than one level is captioned 'Bid[x]'. With a single level,
		        	// its level number decides: 0 gives plain 'Bid', a negative value gives
		        	// 'Bid[x]', and a positive value n is shown one-based, so level 2 gives
		        	// 'Bid[3]'.
		        	if (data.getLevelCount() > 1)
		        	    label = "Bid[x]";
		        	else
                     {
        		         int                level = data.getLevelCountAt(0);
                     
        		         if (level == 0)
        		            label = "Bid";
        		         else if (level < 0)
        		            label = "Bid[x]";
        		         else
        		            label = "Bid[" + (level + 1) + "]";
        		   }
		   	}
		   	else
		   	{
		        	// Any side other than BID takes the Ask captions, with the same level rules as
		        	// the bid branch.
		        	if (data.getLevelCount() > 1)
		        	    label = "Ask[x]";
		        	else
                     {
        		         int                level = data.getLevelCountAt(0);
                     
        		         if (level == 0)
        		            label = "Ask";
        		         else if (level < 0)
        		            label = "Ask[x]";
        		         else
        		            label = "Ask[" + (level + 1) + "]";
        		   }
            }
		   }
		   else
		   {
		      if (subset == OrderState.EXPIRED)
      		   label = "Last";
      	     else if (subset == OrderState.ACTIVE)
      		   label = "Settlement";
      	     else if (subset == OrderState.FILLED)
      		   label = "Previous";
      	     else if (subset == OrderState.CANCELLED)
      		   label = "Close";
      	     else if (subset == OrderState.REJECTED)
      		   label = "Previous";
      	     else if (subset == OrderState.REPLACED)
      		   label = "Bid";
      	     else if (subset == OrderState.PARTIAL)
      		   label = "Ask";
      	     else if (subset == OrderState.UNKNOWN)	
      		   label = "Zero";
		   }
            }
	   }
      	}
      }

      return label;
   }
    
   /**
    * Adds one row captioned by getMarketDataLabel. Its value is the valuation's average price
    * formatted for the contract, or '-' when there is no valuation or formatting throws.
    */
   private void appendMarketData(PositionItem position, TooltipRows rows)
   {
      String 	             label = getMarketDataLabel(position);
    	 
      String 	             value = "-";
	
      try
      {
         AggregatedPosition     valuation = position.getValuation();
        
         if (valuation != null)
            value = PriceConverter.formatPrice(position.getContract(), valuation.getAveragePrice());
      }
      catch (Throwable throwable)
      {
         ErrorReporter.report(throwable, getClass(), "OPM - append market data to tooltip");
      }
        
      rows.addRow(label, value);
   }

   /**
    * Adds the 'Profit' row with the valuation quantity formatted by the contract's price
    * formatter. It then adds an unlabelled row with the profit in the source currency, and a third
    * unlabelled row only when the display currency differs from the source currency.
    */
   private void appendProfit(PositionItem position, OrdersAndPositionsMonitorSettings settings, TooltipRows rows)
   {
      String  label   = "Profit";
      String	amount1 = "-";
      String  amount2 = "-";
      // Starts as null rather than '-' so that the third row appears only when a conversion
      // actually produced text.
      String	amount3 = null;
	
      try
      {
         AggregatedPosition valuation = position.getValuation();
	    
         if (valuation != null)
	 {
	    // Formatted with the price formatter of the position's contract, like the other values in
	    // this block.
	    amount1 = PriceConverter.formatPrice(position.getContract(), valuation.getQuantity());
		
	    Money      original = null;
		
	    if (position.getContract() != null)
            {
               original = position.getContract().getCurrency();

               // TAS contracts take the money of their underlying.
               if (ContractFactory.getInstance().isTasContract(position.getContract()))
        	   original = ContractUtil.getUnderlying(position.getContract());
            }
		
	    // Without a known source currency, the second row stays '-' and no converted row is added.
	    if (original != null)
	    {
		double profitLoss = ContractUtil.profitLossValue(position.getContract(), valuation.getQuantity());
		
               amount2 = original.format(profitLoss);
                   
		// Check conversion's currency.	    
 	       String       usedCurrency    = settings.getStringSetting("dc");
               // USD is the display currency when the 'dc' setting is absent.
               CurrencyCode usedCurrencyCode = CurrencyCode.USD;
                    
               if (usedCurrency != null)
                  usedCurrencyCode = CurrencyCode.findByCode(usedCurrency);
               
               // Only add profit/loss in a different currency if conversion is necessary.
               if (usedCurrencyCode != original.getCurrency())
               {
                   // The converter is chosen by the order's account descriptor, the source money
                   // and the target code. The converted amount is recomputed by
                   // profitValueForPosition in the target currency rather than derived from
                   // profitLoss above.
                   amount3 = CurrencyConverter.convert(position.getOrder().getAccount().getDescriptor(), original, usedCurrencyCode)
                      .format(ContractUtil.profitValueForPosition(position.getOrder(), valuation.getQuantity(), usedCurrencyCode));
               }               
	    }
	 }
      }
      catch (Throwable throwable)
      {
         ErrorReporter.report(throwable, getClass(), "OPM - append profit data to tooltip");
      }
      
      // Both rows are added even when everything above failed, so the block always has the Profit
      // row and its second line, each showing '-' at worst.
      rows.addRow(label, amount1);
      rows.addRow("", amount2);
      
      if (amount3 != null)
         rows.addRow("", amount3);
   }

   /**
    * Returns false for each of the eight named valuation states. It also returns false for a
    * one-lot valuation whose quote has exactly one level, at level 0, on the BID or ASK side.
    * Every other case returns true, including a missing valuation. Example: one lot quoted as a
    * single Bid level 0 returns false, while the same quote at level 1 returns true.
    */
   private boolean hasMtmDetails(PositionItem position)
   {
      AggregatedPosition	valuation = position.getValuation();

      if (valuation != null)
      {
          // No 'Details' portion for these states
          OrderState        secuirity = valuation.getSecurity();
          
          if (secuirity == OrderState.EXPIRED)
              return false;
          else if (secuirity == OrderState.ACTIVE)
              return false;
          else if (secuirity == OrderState.FILLED)
              return false;
          else if (secuirity == OrderState.CANCELLED) 
              return false;
          else if (secuirity == OrderState.REJECTED)
              return false;
          else if (secuirity == OrderState.REPLACED)
              return false;
          else if (secuirity == OrderState.PARTIAL)
              return false;
          else if (secuirity == OrderState.UNKNOWN) 
              return false;
          else
          {
              // Only a valuation whose lot count is exactly 1 can skip the details here; any other
              // count reaches the final return true.
              QuoteData       marketQuote;
              
              // A single lot at the top Ask or Bid level needs no details
              if (valuation.getLotCount() == 1.0)
              {
                   OrderState   subset = valuation.getLotSecurity(0);
           		     
       		   if (subset != null)
       		   {
        		       marketQuote = subset.getStatusValue();
        		       
        		      if (marketQuote != null)
        		      {
        		          BookSide    side = marketQuote.getSide();
        		      
        		      // A quote side that is neither BID nor ASK falls through to true.
        		      if (side == BookSide.BID)
        		      {
        	                 if (marketQuote.getLevelCount() == 1)
        	                 {
        	                    if (marketQuote.getLevelCountAt(0) == 0)
        		               return false;
        	                 }
        	              }
        	              else if (side == BookSide.ASK)
        	                 if (marketQuote.getLevelCount() == 1)
                               {
                                  if (marketQuote.getLevelCountAt(0) == 0)
        		                return false;
                               }
        		   }
        		}
        	    }
           } 
      }

      return true;
   }
    
   /**
    * Adds a 10-pixel gap and a 'Details:' table for each lot whose quote is not null; lots without
    * a quote add nothing. An exception stops the loop, but the tables already added stay in the
    * returned panel.
    */
   private Component createMtmDetails(PositionItem position)
   {
      ComponentPanel         panel = new ComponentPanel();
	
      panel.setOpaque(false);
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	
      try
      { 
         AggregatedPosition     valuation = position.getValuation();
	    
         if (valuation != null)
	 {
	    for(int fix = 0; fix < valuation.getLotCount(); fix++)
	    {
	       OrderState     secuirity = valuation.getLotSecurity(fix);
	       QuoteData	  data      = secuirity.getStatusValue();
		
	       if (data != null)
	       {
		  data.getInstrument().getPriceSymbol();
		   
		  ProfitLossGroup 
				     details = new ProfitLossGroup("Details:");
		  
		  // The summary row supplies the bold column captions Qty, Price and Value for
		  // createDetailsTable.
		  details.setSummary("Qty", "Price", "Value");
		  details.addBlankEntry();
	
		  // Adds one entry per book level, holding the level size, a level caption and the level
		  // price formatted for the quote's instrument.
		  for(int metric = 0; metric < data.getLevelCount(); metric++)
		  {
		     long   qty  = data.getLevelSize(metric);
		     int    mm   = data.getLevelCountAt(metric);
		     double cost = data.getLevelPrice(metric);
		     
		     String sQty   = String.valueOf(qty);
		     String sMm    = null;
		     
		     // Caption rules: a negative level gives 'EST'; level 0 in a single-level quote gives
		     // plain 'Ask' or 'Bid'; otherwise the level is shown one-based. For example, level 0
		     // in a two-level quote gives 'Bid[1]' and level 2 gives 'Bid[3]'. Any side other than
		     // ASK uses the Bid text.
		     if (mm < 0)
                        sMm = "EST";
                     else if (mm == 0 && data.getLevelCount() == 1)
                        if (data.getSide() == BookSide.ASK)
                           sMm = "Ask";
                        else
                           sMm = "Bid";
                     else 
                        if (data.getSide() == BookSide.ASK)
                           sMm = "Ask[" + (mm + 1) + "]";
                        else
                           sMm = "Bid[" + (mm + 1) + "]";

		     details.addEntry(sQty, sMm, PriceConverter.formatPrice(data.getInstrument(), cost));
		  }
		  
		  details.addBlankEntry();
		  
		  // The closing entry shows the quote's own size and price, captioned 'Ask[x]' or 'Bid[x]'
		  // by side, and 'MM' for any other side.
		  long   qty  = data.getSize();
		  double cost = data.getPrice();

		  String sQty = String.valueOf(qty);
		  String sMm  = "MM";
		  
		  if (data.getSide() == BookSide.ASK)
		     sMm = "Ask[x]";
		  else if (data.getSide() == BookSide.BID)
		     sMm = "Bid[x]";
		  
		  details.addEntry(sQty, sMm, PriceConverter.formatPrice(data.getInstrument(), cost));
	                           
		  Component table   = createDetailsTable(details);
		  
		  panel.add(Box.createVerticalStrut(10));
		  panel.add(table);
            
                  // Released once createDetailsTable has copied the entries' strings into labels.
                  details.release();
	       }
	    }
	 }
      }
      catch (Throwable throwable)
      {
	 ErrorReporter.report(throwable, getClass(), "OPM - append the MtM details to tooltip");
      }
      
      return panel;
   }

   /**
    * Lays out a ProfitLossGroup as a bold caption at the top with the rows below it. The rows are
    * an optional bold summary row, then one row per entry: a 20-pixel blank row, an orange
    * horizontal separator, or three right-aligned labels centred between glue.
    */
   private Component createDetailsTable(ProfitLossGroup model)
   {
      ComponentPanel         panel = new ComponentPanel();
	
      panel.setOpaque(false);
	
      try
      {
	 ComponentPanel captionPanel = new ComponentPanel();
	 
	 captionPanel.setOpaque(false);
	 captionPanel.setLayout(new BoxLayout(captionPanel, BoxLayout.X_AXIS));
	 
	 AutoSizeLabel  captionLabel = new AutoSizeLabel(model.getLabel());
	 
	 captionLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
	 
	 captionPanel.add(captionLabel);
	 captionPanel.add(Box.createHorizontalGlue());

	 ComponentPanel itemsPanel = new ComponentPanel();
	 
	 itemsPanel.setOpaque(false);
	 itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));

	 ProfitLossEntry    summary = model.getSummary();
         if (summary != null)
         {
            Font            font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            
            AutoSizeLabel   leftLabel = new AutoSizeLabel(summary.getLabel());
            
            leftLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            leftLabel.setFont(font);
            // The fixed widths 50, 50 and 70 match those of the entry rows below, so the summary
            // and the entries line up as columns even though each row is its own panel.
            leftLabel.setFixedWidth(50);
            
            AutoSizeLabel   middleLabel = new AutoSizeLabel(summary.getAmount());
            
            middleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            middleLabel.setFont(font);
            middleLabel.setFixedWidth(50);
            
            AutoSizeLabel   rightLabel = new AutoSizeLabel(summary.getDetail());
            
            rightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            rightLabel.setFont(font);
            rightLabel.setFixedWidth(70);
            
            ComponentPanel  summaryPanel = new ComponentPanel();
            
            summaryPanel.setOpaque(false);
            summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.X_AXIS));
            summaryPanel.add(Box.createHorizontalGlue());
            summaryPanel.add(leftLabel);
            summaryPanel.add(Box.createHorizontalStrut(5));
            summaryPanel.add(middleLabel);
            summaryPanel.add(Box.createHorizontalStrut(5));
            summaryPanel.add(rightLabel);
            summaryPanel.add(Box.createHorizontalGlue());

            itemsPanel.add(summaryPanel);
         }
                  
         for(int fix = 0; fix < model.getEntryCount(); fix++)
	 {
	    ProfitLossEntry entry = model.getEntry(fix);
	    
	    ComponentPanel  row   = new ComponentPanel();
            
            row.setOpaque(false);
	    
	    // isEmpty is tested before isBlank, so an entry that reports both becomes the 20-pixel
	    // blank row, not a separator.
	    if (entry.isEmpty())
            {
               row.setHeight2(20);
            }
	    else if (entry.isBlank())
            {
               ToolsBarSeparator separator = new ToolsBarSeparator(Orientation.HORIZONTAL);
               
               separator.setBackground(Color.ORANGE);
               
               row.setLayout(new BorderLayout());
               row.add(separator, BorderLayout.CENTER);
            }
	    else
	    {
	       AutoSizeLabel   leftLabel = new AutoSizeLabel(entry.getLabel());
		
	       leftLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	       leftLabel.setFixedWidth(50);
		
	       AutoSizeLabel   middleLabel = new AutoSizeLabel(entry.getAmount());
		
	       middleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	       middleLabel.setFixedWidth(50);
		
	       AutoSizeLabel   rightLabel = new AutoSizeLabel(entry.getDetail());
		
	       rightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	       rightLabel.setFixedWidth(70);
	       
	       row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
	       row.add(Box.createHorizontalGlue());
	       row.add(leftLabel);
	       row.add(Box.createHorizontalStrut(5));
	       row.add(middleLabel);
	       row.add(Box.createHorizontalStrut(5));
	       row.add(rightLabel);
	       row.add(Box.createHorizontalGlue());
            }
            
	    itemsPanel.add(row);
	 }
		 
	 // The layout and both parts are set only after everything is built, so an exception above
	 // returns an empty panel.
	 panel.setLayout(new BorderLayout(5, 10));
	 panel.add(captionPanel, BorderLayout.NORTH);
	 panel.add(itemsPanel,   BorderLayout.CENTER);
      }
      catch (Throwable throwable)
      {
	 ErrorReporter.report(throwable, getClass(), "OPM - build the content from the model");
      }
      
      return panel;
   }
}
