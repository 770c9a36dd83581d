/*
 * Computes three lines: PDI, MDI and WADX. recalculate builds the true range, the plus and minus
 * directional moves, one EmaIndicator and a simple average of the true range, all over the same
 * series. Each DI is a smoothed directional move divided by the averaged true range, which both
 * DIs share under "STR". DX is |plus - minus| / (plus + minus), and WADX smooths DX through
 * dxSource. The results are plain ratios, not scaled by 100, and every intermediate is stored per
 * point.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.DirectionalMove;
import CVS.candle.pattern.PlusDirectionalMovement;
import CVS.candle.pattern.TrueRangeIndicator;
import CVS.properties.PropertyFactory;

import java.awt.Color;

/**
 * Implementation of Welles Wilder's ADX.
 */
public class WildersAdx extends AbstractIndicator
{
	////////////////////////////////////////////////////////////
	////////////////  instance variables  //////////////////////
	////////////////////////////////////////////////////////////
	private TrueRangeIndicator	trueRange;
	private DirectionalMove		minusDm;
	private PlusDirectionalMovement	plusDm;
	private EmaIndicator			wilderSmoothing;
	private SimpleMovingAverage	trueRangeAverage;
	/**
	 * Lets the EmaIndicator pull dxValue as a ValueFunction.
	 */
	private DxValueSource	dxSource = new DxValueSource(this);

	////////////////////////////////////////////////////////////
	/////////////////  public constructor  /////////////////////
	////////////////////////////////////////////////////////////
	public	WildersAdx()
	{
		this.setCategory(IndicatorGroup.WAVES);
		this.setType("WADX");
		this.setDescription("Wilder's ADX");
		this.addComponent("MDI", "Lines");
		this.addComponent("PDI", "Lines");
		this.addComponent("WADX", "Lines");
		this.addPropertyListener
			(PropertyFactory.getInstance().intProperty("Length", 11, 1, 10000));
		this.addNamePart("Length");
		this.setComponentProperty("PDI", "Line Color", Color.CYAN);
		this.setComponentProperty("PDI", "Line Width", 1);
		this.setComponentProperty("PDI", "Line Style", "Continuous");
		this.setComponentProperty("MDI", "Line Color", Color.MAGENTA);
		this.setComponentProperty("MDI", "Line Width", 1);
		this.setComponentProperty("MDI", "Line Style", "Continuous");
		this.setComponentProperty("WADX", "Line Color", Color.BLUE);
		this.setComponentProperty("WADX", "Line Width", 1);
		this.setComponentProperty("WADX", "Line Style", "Continuous");
	}


	////////////////////////////////////////////////////////////
	//////////////////  protected methods  /////////////////////
	////////////////////////////////////////////////////////////
	@Override
	protected double computeComponentValue(String compName, Object screenPoint)
	{
		// Any name other than "PDI" or "MDI" is treated as WADX.
		double	double_return = 0.0;
		
		if (compName.equals("PDI"))
			double_return = this.plusDi(screenPoint);
		else if (compName.equals("MDI"))
			double_return = this.minusDi(screenPoint);
		else
		{
			//////////////////////////////////////////////
			// need to calculate the WilderSmoothing
			// average of the Dx value
			//////////////////////////////////////////////
			//
			Integer	period = (Integer)this.getProperty("Length").getValue();
			
			double_return = this.wilderSmoothing.compute
				(screenPoint, this.dxSource, period);
			// A smoothed DX of exactly 0, which dxValue also returns for missing inputs, is drawn
			// as NaN.
			if (Double.compare(double_return, 0) == 0)
				return Double.NaN;
		}
		return double_return;
	}
	
	@Override
	protected void recalculate()
	{
		AbstractChart	adapter = this.getDataSet();
		if (adapter == null)
			return;
		SeriesAccessor	priceAt = adapter.getStartTime();
		
		this.trueRange = new TrueRangeIndicator(priceAt);
		this.plusDm = new PlusDirectionalMovement(priceAt);
		this.minusDm = new DirectionalMove(priceAt);
		// The source is passed again on each compute call, so this one instance smooths +DM, -DM
		// and DX.
		this.wilderSmoothing = new EmaIndicator(this.dxSource, priceAt);
		this.trueRangeAverage = new SimpleMovingAverage(this.trueRange, priceAt);
	}


	////////////////////////////////////////////////////////////
	/////////////////  private methods  /////////////////////////
	////////////////////////////////////////////////////////////
	private double plusDi(Object screenPoint)
	{
		double	double_return = this.getValue(screenPoint, "+DI");
		if (Double.isNaN(double_return))
		{
			
			Integer	period = (Integer)this.getProperty("Length").getValue();
			double	numerator;
			
			//////////////////////////////////////////////
			// smooth the directional movement with the
			// WilderSmoothing average.  The smoothed true
			// range is cached in the point under "STR".
			//////////////////////////////////////////////
			//
			numerator = this.wilderSmoothing.compute
				(screenPoint, this.plusDm, period);
			// A missing numerator returns NaN without storing anything, so the point is computed
			// again on the next call.
			if (Double.isNaN(numerator))
				return double_return;
			
			// "STR" is filled by whichever DI runs first and then reused by the other.
			double	denominator = this.getValue(screenPoint, "STR");
			if (Double.isNaN(denominator))
			{
				denominator = this.trueRangeAverage.compute
					(screenPoint, this.trueRange, period);
				if (Double.isNaN(denominator))
					return double_return;
				this.putValue(screenPoint, "STR", denominator);
			}
			
			// A zero true range leaves the result NaN, which is not stored.
			if (Double.compare(denominator, 0) == 0)
				return double_return;
			
			// For example a smoothed +DM of 0.6 over an STR of 2.0 gives 0.3.
			double_return = numerator/denominator;
			
			this.putValue(screenPoint, "+DI", double_return);
		}
		
		return double_return;
	}
	
	private double minusDi(Object screenPoint)
	{
		// Same steps as plusDi, using the minus directional move and the key "-DI".
		double	double_return = this.getValue(screenPoint, "-DI");
		if (Double.isNaN(double_return))
		{
			Integer	period = (Integer)this.getProperty("Length").getValue();
			double	numerator;
			
			//////////////////////////////////////////////
			// smooth the directional movement with the
			// WilderSmoothing average.  The smoothed true
			// range is cached in the point under "STR".
			//////////////////////////////////////////////
			//
			numerator = this.wilderSmoothing.compute
				(screenPoint, this.minusDm, period);
			if (Double.isNaN(numerator))
				return double_return;
			
			double	denominator = this.getValue(screenPoint, "STR");
			if (Double.isNaN(denominator))
			{
				denominator = this.trueRangeAverage.compute
					(screenPoint, this.trueRange, period);
				if (Double.isNaN(denominator))
					return double_return;
				this.putValue(screenPoint, "STR", denominator);
			}
			
			if (Double.compare(denominator, 0) == 0)
				return double_return;
			
			double_return = numerator/denominator;
			this.putValue(screenPoint, "-DI", double_return);
		}
		
		return	double_return;
	}
	
	final double dxValue(Object screenPoint)
	{
		double	double_return = this.getValue(screenPoint, "DX");
		
		if (Double.isNaN(double_return))
		{
			// Missing DIs return 0 rather than NaN, without storing it, so the smoothing always
			// receives a number.
			double	minus = this.minusDi(screenPoint);
			if (Double.isNaN(minus))
				return 0;
			double	plus = this.plusDi(screenPoint);
			if (Double.isNaN(plus))
				return 0;
			// Despite the names, the sum is the divisor and the absolute difference the value
			// divided.
			double	numerator = plus + minus;
			double	dividend = Math.abs(plus-minus);
			
			if (Double.compare(numerator, 0) == 0)
				return 0;
			
			// For example plus 0.3 and minus 0.1 give 0.2 / 0.4 = 0.5.
			double_return = dividend/numerator;
			this.putValue(screenPoint, "DX", double_return);
		}
		return double_return;
	}

}
