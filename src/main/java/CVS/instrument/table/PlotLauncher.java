/*
 * Opens a what-if plotter for the row under a click on the "Opt. Plotter" column. tryLaunchPlotter
 * resolves the row's instrument as ContractDetails, then gathers the row position, net position,
 * quote and price model from the PositionTableModel. launchPlotter picks its values from the price
 * quote, or failing that from the volatility quote. release drops the table, after which no
 * plotter opens.
 */
package CVS.instrument.table;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.whatif.plotter.WhatIfPlotter;
import CVS.options.pricing.DeviationCalculator;
import CVS.options.pricing.PriceQuote;
import CVS.options.pricing.VolatilityQuote;
import CVS.orderentry2.NetPosition;
import CVS.util.ErrorReporter;
import CVS.G.greeks.PricingModel;

/*
 * The class links table cells and what-if plotter.
*/
class PlotLauncher extends LifecycleObject
{	private InstrumentTable table;
	
	/**
	 * Built with this launcher and the table, and released with this launcher.
	 */
	private Calendar2 clickHandler;
	
	
	public PlotLauncher(InstrumentTable table)
	{	this.table = table;
		this.clickHandler = new Calendar2(this, table);
	}
	
	
	@Override
	public void release()
	{	if (isReleased2()) return;
		
		clickHandler.release();
		// With the table gone, getTableModel returns null and tryLaunchPlotter returns false.
		table = null;
		
		super.release();
	}

	/*
	 * Launch the what-if plotter if clicked on the optimum plotter cell
	*/
	boolean tryLaunchPlotter(int row, int column)
	{	boolean launched = false;
		try
		{	// Find the model and instrument
			PositionTableModel model = getTableModel();
			// Any other column returns false without looking at the row.
			if (model != null && model.getColumnId(column) == "Opt. Plotter")
			{	// Find the instrument
				ContractDetails instrument = findInstrument(model, row);
				if (instrument != null)
				{	launchPlotter(instrument, model.getRowPosition(row), model.getPositionFor(instrument),
										model.getQuoteFor(instrument), model.getPriceModel());
					launched = true;
				}
			}
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - mouse clicked on table");
		}
		// True once launchPlotter was called; errors inside it are reported there and do not
		// change this result.
		return launched;
	}
	
	
	/*
	 * Launch the plotter
	*/
	private void launchPlotter(ContractDetails instrument, NetPosition instrumentPosition, PriceQuote quote,
									VolatilityQuote iv, DeviationCalculator deviationCalculator)
	{	try
		{	// Find actual prices
			// NaN prices, zero quantity and no source are passed on when neither quote has a
			// numeric deviated value.
			double adjustedPrice = Double.NaN;
			double orginalPrice = Double.NaN;
			double deviatedPrice = Double.NaN;
			int deltaPrice = 0;
			double volatility = Double.NaN;
			PricingModel source = null;

			// The price quote wins whenever its deviated price is a number; only if it is null or
			// NaN does a volatility quote with a numeric deviated volatility fill the same slots
			// with volatility values.
			if (quote != null && !Double.isNaN(quote.getDeviatedPrice()))
			{	adjustedPrice = quote.getAdjustedPrice();
				orginalPrice = quote.getOriginalPrice();
				deviatedPrice = quote.getDeviatedPrice();
				deltaPrice = quote.getQuantity();
				volatility = quote.getVolatility();
				source = quote.getSource();
			}
			else
			{	if (iv != null && !Double.isNaN(iv.getDeviatedVolatility()))
				{	adjustedPrice = iv.getAdjustedVolatility();
					orginalPrice = iv.getOriginalVolatility();
					deviatedPrice = iv.getDeviatedVolatility();
					deltaPrice = iv.getQuantity();
					volatility = iv.getVolatility();
					source = iv.getSource();
				}
			}
			
			// Launch the plotter instance
			PriceAdjuster adjuster = new PriceAdjuster(this, deviationCalculator);
			WhatIfPlotter plotter = new WhatIfPlotter(instrument, instrumentPosition, adjustedPrice, orginalPrice,
													deviatedPrice, deltaPrice, volatility, source, adjuster);
			plotter.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
			// Called after showPopupOnTop returns; from then on the adjuster's evaluate passes
			// prices through unchanged.
			adjuster.release();
		}
		catch(Throwable x)
		{	ErrorReporter.report(x, getClass(), "WI - launch the plotter for " + instrument);
		}
	}
	
	
	private PositionTableModel getTableModel()
	{	PositionTableModel model = null;
		// A local copy keeps the null check and the model lookup on the same reference.
		InstrumentTable table = this.table;
		if (table != null)
		{	model = (PositionTableModel) table.getModel();
		}
		return model;
	}

	/*
	 * Find the instrument represented by a given row
	*/
	private ContractDetails findInstrument(PositionTableModel model, int row)
	{	PositionRow positionRow = model.getRow(row);
		Contract instrument = positionRow == null ? null : positionRow.getInstrument();
		// A missing row, a missing instrument or a plain Contract gives null, so no plotter opens.
		if (instrument == null || !(instrument instanceof ContractDetails)) return null;
		return (ContractDetails) instrument;
	}
}
