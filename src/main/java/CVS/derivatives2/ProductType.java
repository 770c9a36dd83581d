/*
 * Lists the product types, each tagged with a kind, a short code, an English display name and a
 * resource key for its localized name. The static helpers filter the constants by kind and cache
 * one array per kind, built on first use. A feature gate decides whether each cached array holds
 * that kind's types or is empty. findByCode and findByName search only these cached arrays,
 * outright first, so types of a disabled kind are never found. The gate is read once per kind, so
 * a later gate change is not seen by these lookups.
 */
package CVS.derivatives2;

import CVS.FeatureGate;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

/*****************************************************************************
Identifies the type of a product; each product is either of the outright or
of the derivative kind.
*****************************************************************************/

public enum ProductType
{
	OUTRIGHT_B(ProductKind.OUTRIGHT, "B", "Bonds", "id_bonds"),
	OUTRIGHT_CB(ProductKind.OUTRIGHT, "CB", "Corporate Bonds", "id_corporate_bonds"),
	OUTRIGHT_D(ProductKind.OUTRIGHT, "D", "Depositary Receipts", "id_depositary_receipts"),
	OUTRIGHT_E(ProductKind.OUTRIGHT, "E", "ETF - Exchange Traded Funds", "id_etf_exchange_traded_funds"),
	OUTRIGHT_EC(ProductKind.OUTRIGHT, "EC", "Exchange Traded Commodities", "id_exchange_traded_commodities"),
	OUTRIGHT_ECD(ProductKind.OUTRIGHT, "ECD", "Euro Certificate Of Deposit", "id_euro_certificate_of_deposit"),
	OUTRIGHT_EM(ProductKind.OUTRIGHT, "EM", "Exchange Traded Managed Funds", "id_exchange_traded_managed_funds"),
	OUTRIGHT_EN(ProductKind.OUTRIGHT, "EN", "Exchange Traded Notes", "id_exchange_traded_notes"),
	OUTRIGHT_FS(ProductKind.OUTRIGHT, "FS", "Foreign Shares/Stock", "id_foreign_shares_stock"),
	OUTRIGHT_I(ProductKind.OUTRIGHT, "I", "Indexes", "id_indexes"),
	OUTRIGHT_M(ProductKind.OUTRIGHT, "M", "Mutual Funds", "id_mutual_funds"),
	OUTRIGHT_PHY(ProductKind.OUTRIGHT, "PHY", "Physical Products", "id_physical_products"),
	OUTRIGHT_PS(ProductKind.OUTRIGHT, "PS", "Preferred Stocks", "id_preferred_stocks"),
	OUTRIGHT_RE(ProductKind.OUTRIGHT, "RE", "REITs - Real Estate Investment Trusts", "id_reits_real_estate_investment_trusts"),
	OUTRIGHT_S(ProductKind.OUTRIGHT, "S", "Stocks", "id_stocks"),
	OUTRIGHT_U(ProductKind.OUTRIGHT, "U", "Unit Trusts", "id_unit_trusts"),
	OUTRIGHT_R(ProductKind.OUTRIGHT, "R", "Rights", "id_rights"),
	OUTRIGHT_SS(ProductKind.OUTRIGHT, "SS", "Stapled Securities", "id_stapled_securities"),
	OUTRIGHT_BT(ProductKind.OUTRIGHT, "BT", "Business Trusts", "id_business_trusts"),
	OUTRIGHT_CF(ProductKind.OUTRIGHT, "CF", "Closed End Funds", "id_closed_end_funds"),
	
	
	DERIVATIVE_CBB(ProductKind.DERIVATIVE, "CBB", "Callable Bull/Bear Contracts", "id_callable_bull_bear_contracts"),
	DERIVATIVE_CW(ProductKind.DERIVATIVE, "CW", "Company Warrants", "id_company_warrants"),
	DERIVATIVE_DL(ProductKind.DERIVATIVE, "DL", "Daily Leverage Certificates", "id_daily_leverage_certificates"),
	DERIVATIVE_DW(ProductKind.DERIVATIVE, "DW", "Derivative Warrants", "id_derivative_warrants"),
	DERIVATIVE_IW(ProductKind.DERIVATIVE, "IW", "Inline Warrants", "id_inline_warrants"),
	DERIVATIVE_SW(ProductKind.DERIVATIVE, "SW", "Structured Warrants", "id_structured_warrants");
	
	
	/**
	 * Volatile so the double-checked locking below publishes a fully built array; each cache stays
	 * null until its first successful build and then never changes.
	 */
	private static volatile ProductType[] outrightCache = null;
	private static volatile ProductType[] derivativeCache = null;
	
	//returns the products of a certain kind
	public static ProductType[] productsOfKind(ProductKind kind)
	{
		// Stays null if an error is reported below, and the callers then store that null, so the
		// next call tries to build the cache again.
		ProductType[] res = null;
		
		try
		{
			int i;
			
			//get all types
			ProductType[] types = ProductType.values();
						
			//count products of required kind
			int count = 0;
			// Two passes size the array exactly: counting first, then filling in declaration
			// order, gives 20 entries for OUTRIGHT and 6 for DERIVATIVE.
			for (i = 0; i < types.length; ++i)
			{
				if (types[i].getKind() == kind)
					++count;
			}
			
			//build list of products
			res = new ProductType[count];
			int j = 0;
			for (i = 0; i < types.length; ++i)
			{
				ProductType type = types[i];
				if (type.getKind() == kind)
				{
					res[j] = type;
					++j;
				}
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, ProductType.class, "EQT - determine the products of " + kind + " kind");
			//do not rethrow
		}
		
		return res;
	}
	
	//returns the list of enabled outright products
	public static ProductType[] outrightProducts()
	{
		if (outrightCache == null)
		{
			// The second null check inside the lock stops two threads that both saw null from
			// building the array twice.
			synchronized (ProductType.class)
			{
				if (outrightCache == null)
				{
					// When the gate is off, an empty array rather than null is cached, so callers
					// can loop over it without a null check.
					if (FeatureGate.isOutrightEnabled() == true)
						//fetch outright products
						outrightCache = productsOfKind(ProductKind.OUTRIGHT);
					else
						//fetch nothing
						outrightCache = new ProductType[0];
				}
			}
		}
		return outrightCache;
	}
	
	//returns the list of enabled derivative products
	public static ProductType[] derivativeProducts()
	{
		if (derivativeCache == null)
		{
			synchronized (ProductType.class)
			{
				if (derivativeCache == null)
				{
					if (FeatureGate.isDerivativesEnabled() == true)
						//fetch derivative products
						derivativeCache = productsOfKind(ProductKind.DERIVATIVE);
					else
						//fetch nothing
						derivativeCache = new ProductType[0];
				}
			}
		}
		return derivativeCache;
	}
	
	//find a product by code
	public static ProductType findByCode(String code)
	{
		//check input
		if (code == null || code.length() <= 0 || code.length() >= 4)
			return null;
		
		//search by code within valid products
		ProductType[] prods = outrightProducts();
		// Codes shorter than 1 or longer than 3 characters were already rejected; 3 is the longest
		// code, as in "PHY". The match is exact and case-sensitive.
		for (int i = 0; i < prods.length; ++i)
		{
			ProductType prod = prods[i];
			if (prod.getCode().equals(code))
				return prod;
		}
		
		// Reached only when no enabled outright code matched; all codes differ, so the search
		// order cannot change which type is found.
		prods = derivativeProducts();
		for (int i = 0; i < prods.length; ++i)
		{
			ProductType prod = prods[i];
			if (prod.getCode().equals(code))
				return prod;
		}
		
		return null;
	}
	
	//find a product by name
	public static ProductType findByName(String name)
	{
		//check input
		if (name == null || name.length() <= 0)
			return null;
		
		//search by name within valid products
		ProductType[] prods = outrightProducts();
		// Compares against the fixed English name, not getLocalizedName, so a translated name will
		// not match.
		for (int i = 0; i < prods.length; ++i)
		{
			ProductType prod = prods[i];
			if (prod.getName().equals(name))
				return prod;
		}
		
		prods = derivativeProducts();
		for (int i = 0; i < prods.length; ++i)
		{
			ProductType prod = prods[i];
			if (prod.getName().equals(name))
				return prod;
		}
		
		return null;
	}
	
	
	private ProductKind kind;
	private String code;
	private String name;
	private String resourceKey;
	
	/**
	 * Enum constructors are implicitly private; the four values are fixed per constant and never
	 * reassigned.
	 */
	private ProductType(ProductKind kind, String code, String name, String resourceKey)
	{
		this.kind = kind;
		this.code = code;
		this.name = name;
		this.resourceKey = resourceKey;
	}
	
	public ProductKind getKind() { return kind; } 
	public String getCode() { return code; }
	public String getName() { return name; }
	/**
	 * Looked up on every call from the "TableHeaders" messages by resourceKey, so the result
	 * follows the current message set.
	 */
	public String getLocalizedName() { return Messages.getMessage("TableHeaders", resourceKey); }
	
	/**
	 * Joins code and name, for example "S - Stocks".
	 */
	@Override
	public String toString() { return code + " - " + name; }
}
