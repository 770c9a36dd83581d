/*
 * One formula row of a strategy tooltip: the strategy, the formula instrument and a theoretical
 * value.
 */
package CVS.pricing2;

import CVS.contract.FormulaInstrument;
import CVS.contract.Strategy;

import java.util.Objects;

class FormulaEntry
{
	private Strategy source;
	private FormulaInstrument formula;
	private double theoretical;
	
	public FormulaEntry(StrategyTooltip tooltip, Strategy source, FormulaInstrument formula, double theoretical)
	{
		super();
		
		Objects.requireNonNull(tooltip);
		this.source = source;
		this.formula = formula;
		this.theoretical = theoretical;
	}
	
	/**
	 * Prefers the strategy's price symbol, then the formula's, and falls back to a space.
	 */
	public char getSymbol()
	{
		char result = ' ';
		
		if(source != null)
		{
			result = source.getPriceSymbol();
		}
		else if(formula != null)
		{
			result = formula.getPriceSymbol();
		}
		
		return result;
	}
	
	public String getFormulaText()
	{
		String result = formula.getName();
		
		final int maxLength = 100;
		// Names over 100 characters keep 97 and gain "...", so a 150-character name becomes
		// exactly 100; formula must be non-null here.
		if(result.length() > maxLength)
		{
			result = result.substring(0, (maxLength - 3)) + "...";
		}
		
		return result;
	}
	
	public double getTheoretical()
	{
		return this.theoretical;
	}
}
