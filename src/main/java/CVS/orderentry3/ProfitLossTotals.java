package CVS.orderentry3;

import CVS.contract.Money;

import java.util.Objects;

/*
 * Profit and loss totals of one position table of the monitor, summed by PositionMonitor.computeTotals
 */
class ProfitLossTotals
{
	Money currency;
	double realized;
	double unrealized;
	double net;
	double futures;
	double options;
	double stocks;

	ProfitLossTotals(PositionMonitor monitor)
	{
		Objects.requireNonNull(monitor);
	}
}
