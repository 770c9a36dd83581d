package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractType;
import CVS.contract.FutureMonthCode;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.contract.StockInstrument;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.i18n.Messages;

/**
* Keeps a symbol name together with its price code and tick value,
* resolved from the contract factory when needed.
*/
public class ChartSeries
{
	/**
	 * Resolves the contract once. A synthetic price whose pricing type is not NC is simplified,
	 * and a strategy is converted to its typed form. A null result of either step keeps the
	 * previous contract.
	 */
	public ChartSeries(String name)
	{
		ContractFactory factory = ContractFactory.getInstance();
		
		Contract contract = factory.findContract(name);
		if (contract == null)
		{
			// ' ' marks the entry as unresolved, and value is the PriceCodec unit for ' ' until
			// resolve succeeds.
			code = ' ';
			value = PriceCodec.getUnit(code);
		}
		else
		{
			if (factory.isSynthPrice(contract) && factory.asSynthPrice(contract).getType() != ContractType.NC)
			{
				Contract simplified = factory.simplifyFormula(contract);
				if (simplified != null)
					contract = simplified;
			}
            
            if (factory.isStrategy(contract))
            {
                Contract stripped = factory.toTypedStrategy(factory.asStrategy(contract));
                if (stripped != null)
                    contract = stripped;
            }
			
			name = contract.toString();
			code = contract.getPriceSymbol();
			value = contract.getTickSize();
		}
		
		// name is the parameter unless a contract was found, in which case it is the contract's
		// string.
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}

	/** The symbol of the charted contract: the name this series was created with. */
	public String getSymbol()
	{
		return name;
	}
	
	public char getPriceCode()
	{
		resolve();
		
		return code;
	}
	
	public double getValue()
	{
		resolve();
		
		return value;
	}
	
	/**
	 * The lookup is retried only while code is ' '. If a contract's price symbol is itself ' ',
	 * every getter looks it up again.
	 */
	private void resolve()
	{
		if (code == ' ')
		{
			Contract contract = ContractFactory.getInstance().findContract(name);
			if (contract != null)
			{
				name = contract.toString();
				code = contract.getPriceSymbol();
				value = contract.getTickSize();
			}
		}
	}
	
	/**
	 * A null contract gives the localized N/A text, and an unformatted request gives the raw name.
	 * Formatted output depends on the contract kind.
	 */
	public static String describe(Contract contract, boolean displayFormatted)
	{
		if (contract == null)
            return Messages.getMessage("General", "N/A");
        
        if (!displayFormatted)
            return contract.getName();
		
		Security security = contract.getInstrument();
        YearCode settings = contract.getSettings();
		
		StringBuilder displayName = new StringBuilder();
		
		if (contract instanceof Strategy)
		{
			String name = contract.getName();
			// Long strategy names are cut to 57 characters plus "...", 60 in all.
			if (name.length() > 60)
				name = name.substring(0, 57) + "...";

			displayName.append(name);
		}
		else if (contract instanceof StockInstrument)
		{
			String name = ContractFactory.describe(contract);
            if (name == null)
                name = stripElectronicTag(security);
            
			displayName.append(name);
		}
		else 
		{
			FutureMonthCode month = contract.getPricing();
			displayName.append(stripElectronicTag(security));
            
            // The month is shown unless its code is "Y". The year follows when settings exist.
            if (month != null && !month.getCode().equals("Y"))
			{
				displayName.append(' ');
				displayName.append(month.getMonthName());
			}
            
			if (settings != null)
			{
        		displayName.append(' ');
				displayName.append(settings.getYear());
			}
		}
        
        return displayName.toString();
	}

    /**
    * Removes the localized "(Electronic)" tag from the short name of the security.
    */
    private static String stripElectronicTag(Security security)
    {
        // The short name may be null, and null is then returned unchanged.
        String stripped = security.getNameShort();
        
        String localizedTag = Messages.getMessage("General", "Electronic");
        if (stripped != null && stripped.contains("(" + localizedTag + ")"))
            stripped = stripped.replace("(" + localizedTag + ")", "");
     
        return stripped;
    }

	private String name;
	private char code;
	private double value;
}
