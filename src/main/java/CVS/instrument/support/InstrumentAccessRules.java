/*
 * Answers state questions for one instrument field. The field is never open, editable or valid,
 * and is always the default. It reformats on focus only while the field has no contract, and
 * matches the XL product filter only when the feature gate allows market making for instruments.
 */
package CVS.instrument.support;

import CVS.FeatureGate;
import CVS.contract.ContractField;
import CVS.contract.ContractFieldFilter;
import CVS.contract.ProductFilter;
import CVS.contract2.FeatureType;

/**
 * Field rules for the instrument field.
 */
public class InstrumentAccessRules implements ContractFieldFilter
{
	private final ContractField instrument;

	
	public InstrumentAccessRules( ContractField instrument )
	{
		this.instrument = instrument;
	}
	
	@Override
	public boolean isReformatOnFocus()
	{
		return (instrument.getContract() == null);
	}
	
	@Override
	public boolean isOpen()
	{
		// Always return false.
		return false;
	}

	@Override
	public boolean isEditable()
	{
		return false;
	}
	
	@Override
	public boolean isValid()
	{
		return false;
	}

	@Override
	public boolean isDefault()
	{
		return true;
	}
	
	@Override
	public boolean matches( ProductFilter filter )
	{
		// Every filter other than XL matches unconditionally.
		if (filter == ProductFilter.XL)
			return FeatureGate.isMarketMakingAllowed( FeatureType.INSTRUMENT );
		else
			return true;
	}
}
