package CVS.ui.options;

import java.util.Objects;

import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;

/** Provides a way to access the details of a given instrument selected in the Options View. */
class SelectionInfoProvider implements Position2
	{
	/** Underlying for the selected instrument. */
	private Contract contract;
	
	/** Expiration month for the selected instrument. */
	private FutureMonthCode settings;
	
	/** Expiration year for the selected instrument. */
	private YearCode rules;
	
	/** Create selection information provider.
	 * @param model Strikes model.
	 * @param key Option identifier. */
	public SelectionInfoProvider(StrikesTableModel model, OptionKey key)
		{ 
		// The model is only checked for null and is not kept.
		Objects.requireNonNull(model);
		
		// The key is used directly, so a null key throws. Month and year are wrapped once here,
		// and the getters return the same instances every time.
		contract = key.getUnderlying(); 
		settings = new FutureMonthCode(key.getMonth()); 
		rules = new YearCode(key.getYear());
		}

	//---------------------------------------------------------------------------------------------
	// Position2 Implementation
	
	/** {@inheritDoc} */
	@Override
	public Contract getInstrument() { return contract; }

	/** {@inheritDoc} */
	@Override
	public FutureMonthCode getSettings() { return settings; }

	/** {@inheritDoc} */
	@Override
	public YearCode getMarketData() { return rules; }
	}
