/*
 * Collects formula, leg and volatility rows for a strategy and renders them as an HTML tooltip.
 * The add methods create their lists on first use and drop the cached HTML; describe builds the
 * HTML once and reuses it until the next add. buildHtml emits a formula table, then one
 * Leg/Volatility/Theoretical table shared by leg and volatility rows, skipping any section whose
 * list was never created.
 */
package CVS.pricing2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.FormulaInstrument;
import CVS.contract.PriceCodec;
import CVS.contract.Strategy;
import CVS.util.StringBuilderPool;

class StrategyTooltip extends LifecycleObject implements Describable
{
	/**
	 * Each list stays null until its first add, which is how buildHtml decides which tables to
	 * emit.
	 */
	private ObjectList formulas = null;
	private ObjectList legs = null;
	private ObjectList volatilities  = null;
	/**
	 * HTML from the last build; null means it must be rebuilt.
	 */
	private String cachedHtml = null;
	
	public StrategyTooltip()
	{
		super();
	}
	
	@Override
	public void release() 
	{
		// A second release does nothing.
		if(isReleased2())
		{
			return;
		}
		
		if(formulas != null)
		{
			formulas.release();
		}
		
		if(legs != null)
		{
			legs.release();
		}
		
		if(volatilities != null)
		{
			volatilities.release();
		}
			   
		super.release();
	}
	
	public void addFormula(Strategy name, FormulaInstrument formula, double theoretical)
   {
		if(formulas == null)
		{
			formulas = new ObjectList(1);
		}
		
		formulas.add(new FormulaEntry(this, name, formula, theoretical));
		cachedHtml = null;
   }
	
	public void addLeg(ContractDetails leg, double volatility, double theoretical)
   {
		if(legs == null)
		{
			legs = new ObjectList(2);
		}
		
		legs.add(new LegEntry(this, leg, volatility, theoretical));
		cachedHtml = null;
   }
	
	public void addVolatility(Contract instrument, double volatility)
   {
		if(volatilities == null)
		{
			volatilities = new ObjectList(1);
		}
		
		volatilities.add(new InstrumentValue(this, instrument, volatility));
		cachedHtml = null;
   }
	
	private String buildHtml()
	{
		FormulaEntry f;
		LegEntry l;
		InstrumentValue v;
		// Builders come from a shared pool and are cleared first; the text is copied out with
		// toString before the builder is recycled, so the returned string does not change
		// afterward.
		StringBuilder html = StringBuilderPool.borrow();
		html.setLength(0);
		
		html.append("<html><body style=\"margin:5; padding:0\">");
		
		if(formulas != null)
		{
			html.append("<table width=\"100%\">");
			
			for(int i = 0; i < formulas.size(); i++)
			{
				f = (FormulaEntry)formulas.get(i);
				
				html.append("<tr>");
				   html.append("<td style=\"text-align:left\">");
				      html.append("Formula: ");
				      html.append("<strong>").append(f.getFormulaText()).append("</strong>");
				   html.append("</td>");
				html.append("</tr>");
				
				html.append("<tr>");
				   html.append("<td style=\"text-align:left\">");
				   	  html.append("Theoretical: ");
				      html.append("<strong>");
				      // A NaN theoretical value leaves the cell empty instead of printing NaN.
				      if(!Double.isNaN(f.getTheoretical()) )
				      {
				    	  html.append(PriceCodec.formatValue(f.getSymbol(), f.getTheoretical()));
				      }
				      html.append("</strong>");
				   html.append("</td>");
				html.append("</tr>");
			}
			
			html.append("</table>");
		}
		
		// One header row serves both leg and volatility rows.
		if( (legs != null) || (volatilities != null) )
		{
			html.append("<table width=\"100%\" border=\"1\" rules=\"cols\">");
			   html.append("<tr>");
			      html.append("<th style=\"text-align:center\">Leg</th>");
			      html.append("<th style=\"text-align:center\">Volatility</th>");
			      html.append("<th style=\"text-align:center\">Theoretical</th>");
			   html.append("</tr>");

				if (legs != null) {
					for (int i = 0; i < legs.size(); i++) {
						l = (LegEntry)legs.get(i);
						html.append("<tr>");
						   html.append("<td style=\"text-align:center\">");
						      // The leg is appended through its toString.
						      html.append(l.getLeg());
						   html.append("</td>");
						   html.append("<td style=\"text-align:center\">");
						      if(!Double.isNaN(l.getVolatility()))
						      {
						    	  // Volatility uses the fixed '4' price symbol, while the
						    	  // theoretical uses the leg's own symbol, which requires the leg
						    	  // to be a Contract.
						    	  html.append(PriceCodec.formatValue('4', l.getVolatility()));
						      }
						   html.append("</td>");
						   html.append("<td style=\"text-align:center\">");
						      if(!Double.isNaN(l.getTheoretical()))
						      {
						    	  html.append(PriceCodec.formatValue(((Contract)l.getLeg()).getPriceSymbol(), l.getTheoretical()));
						      }
						   html.append("</td>");
						html.append("</tr>");
					}
				}

				if (volatilities != null) {
					for (int i = 0; i < volatilities.size(); i++) {
						v = (InstrumentValue)volatilities.get(i);
						html.append("<tr>");
						   html.append("<td style=\"text-align:center\">");
						      html.append( v.getInstrument() );
						   html.append("</td>");
						   // Volatility rows leave the middle column empty and put their value
						   // under Theoretical, formatted with the instrument's price symbol.
						   html.append("<td style=\"text-align:center\">");
						   html.append("</td>");
						   html.append("<td style=\"text-align:center\">");
							  if(!Double.isNaN(v.getValue()))
							  {
							      html.append(PriceCodec.formatValue(v.getInstrument().getPriceSymbol(), v.getValue()));
							  }
						   html.append("</td>");
						html.append("</tr>");
					}
				}
			html.append("</table>");
		}
		
		html.append("</body></html>");
		
		String result = html.toString();
		StringBuilderPool.recycle(html);
		return result;
	}
	
	@Override
	public String describe()
	{
		// Repeated calls with no add in between return the same string without rebuilding.
		if(cachedHtml == null)
		{
			cachedHtml = buildHtml();
		}
		
		return cachedHtml;
	}
}
