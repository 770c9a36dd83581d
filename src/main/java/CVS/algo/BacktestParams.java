/*
 * Adds backtest values to the common setup parameters: start and stop dates, data feed mode,
 * updates per second, entry and exit commission, ticks to execute, slippage, initial capital, and
 * long and short percentages. Each value is defined with its constraint and its default. The
 * account descriptor is a fixed "Backtest" one. Date defaults and bounds come from the server
 * calendar when the object is built, so they shift with the day it is created.
 */
package CVS.algo;

import java.util.Calendar;
import java.util.Date;

import CVS.orderentry2.AccountDescription;
import CVS.util.CalendarClock;

import qst.trading.params.ConstrainsCurrency;
import qst.trading.params.ConstrainsDate;
import qst.trading.params.ConstrainsDouble;
import qst.trading.params.ConstrainsInt;
import qst.trading.params.ConstrainsText;
import qst.trading.params.ECurrencyType;
import qst.trading.params.ValueCurrency;
import qst.trading.params.ValueDate;
import qst.trading.params.ValueDouble;
import qst.trading.params.ValueInt;
import qst.trading.params.ValueText;

public class BacktestParams
	extends SetupParams {
	
	public BacktestParams() {
		setDescriptor(new AccountDescription("Backtest"));
		// The superclass constructor has already defined the shared setup values, so these are
		// added after them in the same store.
		getValues().define("Start Time",startTimeConstraint(),defaultStartTime());
		getValues().define("Stop Time",stopTimeConstraint(),defaultStopTime());
		getValues().define("Data Feed",dataFeedConstraint(),defaultDataFeed());
		getValues().define("Updates / Second",updatesPerSecondConstraint(),defaultUpdatesPerSecond());
		getValues().define("Entry Commission",entryCommissionConstraint(),defaultEntryCommission());
		getValues().define("Exit Commission",exitCommissionConstraint(),defaultExitCommission());
		getValues().define("Nr Ticks To Execute Order",ticksToExecuteConstraint(),defaultTicksToExecute());
		getValues().define("Max Slippage",maxSlippageConstraint(),defaultMaxSlippage());
		getValues().define("Initial Capital",initialCapitalConstraint(),defaultInitialCapital());
		getValues().define("% For Long Positions",longPercentConstraint(),defaultLongPercent());
		getValues().define("% For Short Positions",shortPercentConstraint(),defaultShortPercent());
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		super.release();
	}
	
	/**
	 * Start defaults to two days before the server calendar's time and stop to one day before. For
	 * example, if the server time is the 10th, start is the 8th and stop the 9th, so start comes
	 * before stop.
	 */
	private ValueDate defaultStartTime() {
		CalendarClock calendar=CalendarClock.getServerCalendar();
		calendar.addToField(Calendar.DAY_OF_MONTH,-2);
		Date value=new Date(calendar.getTimeInMillis());
		CalendarClock.setServerCalendar(calendar);
		return new ValueDate(value);
	}
	
	/**
	 * Both date values may range from one year before the server calendar's time up to new Date().
	 * That upper bound is the local machine's current time, not the server calendar's.
	 */
	private ConstrainsDate startTimeConstraint() {
		CalendarClock calendar=CalendarClock.getServerCalendar();
		calendar.addToField(Calendar.YEAR,-1);
		Date min=new Date(calendar.getTimeInMillis());
		CalendarClock.setServerCalendar(calendar);
		Date max=new Date();
		return new ConstrainsDate(
			new ValueDate(min),new ValueDate(max));
	}
	
	private ValueDate defaultStopTime() {
		CalendarClock calendar=CalendarClock.getServerCalendar();
		calendar.addToField(Calendar.DAY_OF_MONTH,-1);
		Date value=new Date(calendar.getTimeInMillis());
		CalendarClock.setServerCalendar(calendar);
		return new ValueDate(value);
	}
	
	private ConstrainsDate stopTimeConstraint() {
		CalendarClock calendar=CalendarClock.getServerCalendar();
		calendar.addToField(Calendar.YEAR,-1);
		Date min=new Date(calendar.getTimeInMillis());
		CalendarClock.setServerCalendar(calendar);
		Date max=new Date();
		return new ConstrainsDate(
			new ValueDate(min),new ValueDate(max));
	}
	
	private ValueText defaultDataFeed() {
		return new ValueText("Bar-By-Bar");
	}
	
	private ConstrainsText dataFeedConstraint() {
		return new ConstrainsText(
			new ValueText[] {
				new ValueText("Bar-By-Bar"),
				new ValueText("Tick-By-Tick")
			});
	}
	
	private ValueInt defaultUpdatesPerSecond() {
		return new ValueInt(1000);
	}
	
	/**
	 * Updates per second may run from 1 to 1000 and default to the maximum, 1000.
	 */
	private ConstrainsInt updatesPerSecondConstraint() {
		return new ConstrainsInt(
			new ValueInt(1),new ValueInt(1000));
	}
	
	private ValueCurrency defaultEntryCommission() {
		return new ValueCurrency(ECurrencyType.USD,0.0d);
	}
	
	/**
	 * Commission and capital constraints have a 0 USD lower bound and a null upper bound. Both
	 * commissions and the initial capital default to that 0 minimum.
	 */
	private ConstrainsCurrency entryCommissionConstraint() {
		return new ConstrainsCurrency(
			new ValueCurrency(ECurrencyType.USD,0.0),
			null);
	}
	
	private ValueCurrency defaultExitCommission() {
		return new ValueCurrency(ECurrencyType.USD,0.0d);
	}
	
	private ConstrainsCurrency exitCommissionConstraint() {
		return new ConstrainsCurrency(
			new ValueCurrency(ECurrencyType.USD,0.0),
			null);
	}
	
	private ValueInt defaultTicksToExecute() {
		return new ValueInt(1);
	}
	
	/**
	 * Ticks to execute may run from 0 to 100 and default to 1. Max slippage has the same 0 to 100
	 * range but defaults to 0.
	 */
	private ConstrainsInt ticksToExecuteConstraint() {
		return new ConstrainsInt(
			new ValueInt(0),new ValueInt(100));
	}
	
	private ValueInt defaultMaxSlippage() {
		return new ValueInt(0);
	}
	
	private ConstrainsInt maxSlippageConstraint() {
		return new ConstrainsInt(
			new ValueInt(0),new ValueInt(100));
	}
	
	private ValueCurrency defaultInitialCapital() {
		return new ValueCurrency(ECurrencyType.USD,0.0d);
	}
	
	private ConstrainsCurrency initialCapitalConstraint() {
		return new ConstrainsCurrency(
			new ValueCurrency(ECurrencyType.USD,0.0),
			null);
	}
	
	private ValueDouble defaultLongPercent() {
		return new ValueDouble(0.0);
	}
	
	/**
	 * The long and short percentages have only a 0.0 lower bound, with a null upper bound, and
	 * both default to 0.0.
	 */
	private ConstrainsDouble longPercentConstraint() {
		return new ConstrainsDouble(new ValueDouble(0.0),null);
	}
	
	private ValueDouble defaultShortPercent() {
		return new ValueDouble(0.0);
	}
	
	private ConstrainsDouble shortPercentConstraint() {
		return new ConstrainsDouble(new ValueDouble(0.0),null);
	}

}
