/*
 * Builds the profit-and-loss tooltip for a group of positions as a two-column table. It has a bold
 * 'Position'/'Profit' header, one row per PositionItem child with its trade and profit, an orange
 * separator, and a 'Total' row for the group. The constructor fills a TooltipModel, then
 * createContentPanel measures every text to size both columns and builds the rows. The model is
 * released once the labels exist. The helpers catch any Throwable, report it and fall back to '-'
 * or to partial text.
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
import CVS.orderentry2.AggregatedPosition;
import CVS.order.entry3.ContractUtil;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.PositionItem;
import CVS.order.text.OrderEntryUtilities;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.CurrencyCode;
import CVS.contract.PriceCodec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

class PositionsGroupTooltip
   extends ComponentPanel
{
   public PositionsGroupTooltip
   (
      PositionGroup                 group,
      OrdersAndPositionsMonitorSettings settings
   )
   {
      super();
	
      try
      {
	 setOpaque(false);

	 // Rows are collected in the model first so that createContentPanel can measure all texts
	 // before laying anything out.
	 TooltipModel model = new TooltipModel();
	 model.setHeader("Position", "Profit");

         // Children that are not PositionItem instances are skipped without a row.
         for(int fix = 0; fix < group.getChildCount(); fix++)
         {
            if (group.getChild(fix) instanceof PositionItem item)
            {
               model.addItem
               (
                  describePosition(item),
                  describePositionProfit(item, settings)
               );
            }
         }
	 
         model.addSeparator();
         model.addItem("Total", describeGroupProfit(group, settings));
	 
	 Component content = createContentPanel(model);
	 
	 setLayout(new BorderLayout());
	 add(content, BorderLayout.CENTER);

	 model.release();
      }
      catch (Throwable throwable)
	{
	   ErrorReporter.report(throwable, getClass(), "OPM - create the PL tooltip for a positions group");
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
    * Returns '<Long|Short> <absolute quantity> <contract> @<average price>'. As in the header of
    * the single-position tooltip, an option with a null settlement is replaced by the resolved
    * contract when the resolver returns one.
    */
   private String describePosition(PositionItem item)
   {
      StringBuilder builder = StringBuilderPool.borrow();
      
      try
      {
	 if (item.getSide() == CVS.order.Side.BUY)
	    builder.append("Long");
	 else
	    builder.append("Short");

	 builder.append(' ');
         builder.append(OrderEntryUtilities.formatQty
                        (
			   item.getContract(),
			   item.getAbsoluteQuantity()
                        ));
	 builder.append(' ');
	 
	 Contract contract = item.getContract();

         ContractFactory factory = ContractFactory.getInstance();
	 
	 if (contract != null && factory.isOption(contract) && factory.asOption(contract).getSettlement() == null)
	 {
        		   Contract         resolvedContract = ServiceLocator.getInstance().getContractsHandler().getResolver().resolve(contract);
        		   
	        		   if (resolvedContract != null)
	        		     contract = resolvedContract;
	 }	 
	 
	 builder.append(contract);
	 builder.append(" @");
	 
	 double price = item.getAveragePrice();
	 
	 builder.append(PriceConverter.formatPrice(item.getContract(), price));
      }
      catch (Throwable throwable)
      {
	 ErrorReporter.report(throwable, getClass(), "OPM - create the position representation in the group tooltip");
      }

      // Also reached after an exception, so partial text is returned and the builder always goes
      // back to the pool.
      String string = builder.toString();
      
      StringBuilderPool.recycle(builder);
      
      return string;
   }
   
   /**
    * Returns '-' when there is no valuation, no contract or no known currency. Otherwise it shows
    * one figure: the profit recomputed in the display currency when that differs from the source
    * currency, or else the profit formatted in the source currency.
    */
   private String describePositionProfit
   (
      PositionItem item,
      OrdersAndPositionsMonitorSettings settings
   )
   {
      String string = "-";

      try
      {
	 AggregatedPosition valuation = item.getValuation();
         if (valuation == null || item.getContract() == null)
            return string;
	 
         Money original = item.getContract().getCurrency();
	 
         // TAS contracts take the money of their underlying.
         if (ContractFactory.getInstance().isTasContract(item.getContract()))
            original = ContractUtil.getUnderlying(item.getContract());
	 
	 if (original != null)
	 {
	    // Check conversion's currency.
	    String       usedCurrency     = settings.getStringSetting("dc");
		
	    // USD applies when the 'dc' setting is absent.
	    CurrencyCode usedCurrencyCode = CurrencyCode.USD;
	    
	    if (usedCurrency != null)
	    {
		usedCurrencyCode = CurrencyCode.findByCode(usedCurrency);
            }
	    
	    // Only add profit/loss in a different currency if conversion is necessary.
	    if (usedCurrencyCode != original.getCurrency())
	    {
		string = CurrencyConverter.convert(item.getOrder().getAccount().getDescriptor(), original, usedCurrencyCode).format
                (
                    ContractUtil.profitValueForPosition
                    (
                        item.getOrder(),
                        valuation.getQuantity(),
                        usedCurrencyCode
                    )
                );
	    }
	    else
	    {
		double dProfitLoss = ContractUtil.profitLossValue(item.getContract(), valuation.getQuantity());
		
		string = original.format(dProfitLoss);
	    }
	 }
      }
      catch (Throwable throwable)
      {
	 ErrorReporter.report(throwable, getClass(), "OPM - create the profit representation in the group tooltip");
      }
      
      return string;
   }

   /**
    * Formats the sum of the group's futures and options profit. When the display currency differs
    * from the group contract's currency, the same number is formatted with the display currency's
    * Money and not converted. Example: 100 plus NaN gives a NaN total, which returns '-'.
    */
   private String describeGroupProfit
   (
      PositionGroup group,
      OrdersAndPositionsMonitorSettings settings
   )
   {
      String string = "-";

      try
      {
         // NaN in either part makes the total NaN, which the next check turns into '-'.
         double total = group.getFuturesProfitLoss() + group.getOptionsProfitLoss();

         if (Double.isNaN(total))
            return string;
	  
         Money original = null;
	  
         if (group.getContract() != null)
         {
            original = group.getContract().getCurrency();
           
            // TAS contracts take the money of their underlying.
            if (ContractFactory.getInstance().isTasContract(group.getContract()))
               original = ContractUtil.getUnderlying(group.getContract());
         }
	 
         if (original != null)
         {
            // Check conversion's currency.
           String       usedCurrency     = settings.getStringSetting("dc");
          
           CurrencyCode usedCurrencyCode = CurrencyCode.USD;
          
           if (usedCurrency != null)
              usedCurrencyCode = CurrencyCode.findByCode(usedCurrency);
          
           if (usedCurrencyCode != original.getCurrency())
              string = new Money(usedCurrencyCode).format(total);
           else
              string = original.format(total);
         }
         else
         {
            // No money known: plain formatting.
            string = PriceCodec.formatValue('2', total);
         }
      }
      catch (Throwable throwable)
      {
	 ErrorReporter.report(throwable, getClass(), "OPM - create the profit representation in the group tooltip");
      }
      
      return string;
   }
   
   /**
    * Each column's width is the widest text in that column. The header is measured in the bold
    * font and the text rows in the plain font; separators and empty rows are not measured.
    * Example: a header label 60 pixels wide and row labels of 80 and 120 give column1 = 120. Every
    * row then uses these fixed widths, so labels and values line up across rows.
    */
   private Component createContentPanel(TooltipModel model)
   {
      ComponentPanel panel = new ComponentPanel();
      panel.setOpaque(false);
      
      try
      {
	 int column1 = 0;
	 int column2 = 0;
	 
	 TooltipRow headerItem = model.getHeader();
	 
	 if (headerItem != null)
	 {
	    FontMetrics metrics = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
	    
	    column1 = metrics.stringWidth(headerItem.getLabel());
	    column2 = metrics.stringWidth(headerItem.getValue());
	 }
	
	 FontMetrics metrics = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
	 
	 for(int fix = 0; fix < model.getItemCount(); fix++)
	 {
	    TooltipRow item = model.getItem(fix);
	    
	    // Separators and empty rows carry no text to measure.
	    if (item.isSpacer() || item.isEmpty())
	       continue;
	 
	    int top    = metrics.stringWidth(item.getLabel());
	    int bottom = metrics.stringWidth(item.getValue());
	    
	    column1 = Math.max(column1, top   );
	    column2 = Math.max(column2, bottom);
	 }

	 ComponentPanel itemsPanel = new ComponentPanel();
	 itemsPanel.setOpaque(false);
	 itemsPanel.setLayout(new BoxLayout(itemsPanel, BoxLayout.Y_AXIS));

	 if (headerItem != null)
	 {
	    Font            font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
	    
	    AutoSizeLabel   leftLabel = new AutoSizeLabel(headerItem.getLabel());
	    leftLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    leftLabel.setFont(font);
	    leftLabel.setFixedWidth(column1);
	    
	    AutoSizeLabel rightLabel = new AutoSizeLabel(headerItem.getValue());
	    rightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    rightLabel.setFont(font);
	    rightLabel.setFixedWidth(column2);
	    
	    ComponentPanel headerPanel = new ComponentPanel();
	    headerPanel.setOpaque(false);
	    headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
	    headerPanel.add(Box.createHorizontalGlue());
	    headerPanel.add(leftLabel);
	    // Uses the same 20-pixel gap as the item rows, so the header lines up over the columns.
	    headerPanel.add(Box.createHorizontalStrut(20));
	    headerPanel.add(rightLabel);
	    headerPanel.add(Box.createHorizontalGlue());
	    
	    itemsPanel.add(headerPanel);
	 }

	 for(int fix = 0; fix < model.getItemCount(); fix++)
	 {
	    TooltipRow item = model.getItem(fix);
	    
	    ComponentPanel row = new ComponentPanel();
	    row.setOpaque(false);
	    
	    if (item.isEmpty())
	    {
	       row.setHeight2(20);
	    }
	    else if (item.isSpacer())
	    {
	       ToolsBarSeparator separator = new ToolsBarSeparator(Orientation.HORIZONTAL);
	       separator.setBackground(Color.ORANGE);
	       
	       row.setLayout(new BorderLayout());
	       row.add(separator, BorderLayout.CENTER);
	    }
	    else
	    {
	       AutoSizeLabel leftLabel = new AutoSizeLabel(item.getLabel());
	       leftLabel.setHorizontalAlignment(SwingConstants.LEFT);
	       leftLabel.setFixedWidth(column1);
	       
	       AutoSizeLabel rightLabel = new AutoSizeLabel(item.getValue());
	       rightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	       rightLabel.setFixedWidth(column2);
	       
	       row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
	       row.add(Box.createHorizontalGlue());
	       row.add(leftLabel);
	       row.add(Box.createHorizontalStrut(20));
	       row.add(rightLabel);
	       row.add(Box.createHorizontalGlue());
	    }
	    
	    itemsPanel.add(row);
         }
		 
	 panel.setLayout(new BorderLayout(5, 10));
	 panel.add(itemsPanel,   BorderLayout.CENTER);
      }
      catch (Throwable throwable)
      {
	 ErrorReporter.report(throwable, getClass(), "OPM - build the content from the model");
      }
      
      return panel;
   }
}
