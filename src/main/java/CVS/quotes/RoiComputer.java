package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.contract.YearCode;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.Sorter;

/**
 * Holds the ROI curve of one symbol, built from expiry quotes where each point's ROI is 100 minus
 * its price, and interpolates it by day.
 */
public class RoiComputer
{
	private boolean		disposed = false;
	private String		symbol;
	private ObjectList	series;
	private RoiMemo		cursor;
	
	
	RoiComputer(String symbol)
	{
		this.symbol = symbol;
		this.cursor = new RoiMemo(this);
		this.series = buildSeries();
	}
	
	void dispose()
	{
		if (disposed)
			return;
		
		this.cursor = null;
		
		if (this.series != null)
		{
			this.series.release();
			this.series = null;
		}
		
		this.disposed = true;
	}
	
	/*
	 * Determine the ROI for the day of the given timestamp by linear interpolation
	 * between the surrounding points of the series. The last computed value is
	 * memoized per day.
	 */
	public synchronized float roiAt(long timestamp)
	{
		if (this.series == null || this.series.size() == 0)
			return Float.NaN;
		
		// Whole days since the epoch by integer division, e.g. 172800000 ms gives day 2.
		long currentDay = timestamp / 86400000L;

		// Repeated calls for the same day return the memoized value without scanning the series.
		if (this.cursor.day == currentDay)
			return this.cursor.roi;

		RoiPoint previousPoint = null;
		RoiPoint nextPoint = null;
		
		// The series is sorted by ascending day, so the scan stops at the first later point; an
		// exact day match sets both ends to that point.
		for (int i = 0; i < this.series.size(); i++)
		{
			RoiPoint point = (RoiPoint)this.series.get(i);
			
			if (point.day < currentDay)
			{
				previousPoint = point;
				continue;
			}
			
			if (point.day == currentDay)
			{
				previousPoint = point;
				nextPoint = point;
				continue;
			}
			
			nextPoint = point;
			break;
		}
	
		// That cursor is used to return the interpolated value.
		this.cursor.day = currentDay;
		
		// Both ends are the same point only on an exact day match; the series is non-empty here,
		// so at least one end is set.
		if (previousPoint == nextPoint)
		{
			// If the current interval contains only one point then take the ROI from it.
			this.cursor.roi = previousPoint.roi;
		}
		else if (previousPoint == null)
		{
			// If the target is before the first point then take the ROI of the first point.
			RoiPoint firstPoint = (RoiPoint)this.series.first();
			
			this.cursor.roi = firstPoint.roi;
		}
		else if (nextPoint == null)
		{
			// If the target is after the last point then repeat the ROI of the last point.
			this.cursor.roi = previousPoint.roi;
		}
		else
		{
			// E.g. day 10 with ROI 2.0 and day 20 with ROI 3.0 give 2.5 for day 15.
			float roi = previousPoint.roi + (nextPoint.roi - previousPoint.roi) * (currentDay - previousPoint.day) / (nextPoint.day - previousPoint.day);
			
			this.cursor.roi = roi;
		}
		
		return this.cursor.roi;
	}
	
	/*
	 * Force the re-request of the snapshot and re-calculation of all ROI info.
	 */
	public synchronized void refresh()
	{
		this.cursor.day = 0;
		this.cursor.roi = Float.NaN;
		
		// The memo is cleared first; the new series is built before the old one is released, so a
		// failed build keeps the previous series.
		ObjectList newSeries = this.buildSeries();
		
		if (newSeries == null)
			return;
		
		// Release the previously buffered series of the symbols.
		if (this.series != null)
			this.series.release();
		
		// Assign the new collected series of the symbol for further ROI calculations.
		this.series = newSeries;
	}
	
	/**
	 * Returns null after reporting when the symbol, its contracts or the snapshot cannot be
	 * obtained, or when anything throws.
	 */
	private ObjectList buildSeries()
	{
		try
		{
			Security security = ExchangesData.getInstance().getProductById(this.symbol); 
			
			if (security == null)
			{
				EventReporter.report("ROI: failed to obtain the " + this.symbol + " symbol", this.getClass()); 
				
				return null;
			}
	
			ServiceLocator appLocator = ServiceLocator.getInstance();
			
			ObjectListView contracts = appLocator.getContractsHandler().getTradingMonths(security, false);
			
			if (contracts == null)
			{
				EventReporter.report("ROI: failed to obtain the " + this.symbol + " trading contracts", this.getClass()); 
				
				return null;
			}
			
			Contract nearestContract = this.pickNearestExpiry(contracts);
			
			BookedContract nearestBook = null;
			
			// When the nearest contract is not booked, no earlier month is added.
			if (nearestContract instanceof BookedContract)
				// Add the month before the nearest booked contract.
				nearestBook = this.previousMonth((BookedContract)nearestContract); 
	
			// Capacity has one extra slot for the optional earlier month, which goes first.
			ObjectList allContracts = new ObjectList(contracts.size() + 1);
			
			if (nearestBook != null)
	    		allContracts.add(nearestBook);
				
			allContracts.addAll(contracts);
	
			// Obtain the combined snapshot.
	        ObjectListView baseSnapshot = appLocator.getQuoteHandler().snapshotQuotes(allContracts.getView(), BidAskMode.NO_BID_ASK);
			
			allContracts.release();
			
			if (baseSnapshot == null)
			{
				EventReporter.report("ROI: failed to obtain the GE snapshots", this.getClass()); 
				
				return null;
			}
			
			ObjectList buffer = new ObjectList(baseSnapshot.size());
			
			for (int i = 0; i < baseSnapshot.size(); i++)
			{
				QuoteModel qModel = (QuoteModel)baseSnapshot.get(i);
				
				// Trading quotes are read from "ps", others from "st".
				double price = qModel.isTrading() ? qModel.getValueFor("ps") : qModel.getValueFor("st");
				
				// Quotes with no price, a zero price or no expiry are skipped, so the built series
				// can be empty.
				if (Double.isNaN(price) ||
					Double.compare(price, 0.0) == 0 ||
					qModel.getExpiry() == null)
					continue;
				
				RoiPoint point = new RoiPoint(this);
				
				point.symbol = qModel.getExpiry();
				point.day = point.symbol.getMillis() / 86400000L;			
				point.price = price;
				
				// E.g. a price of 95.25 gives an ROI of 4.75.
				point.roi = (float)(100.0 - point.price);
				
				buffer.add(point);
			}
			
			// Sort ascending all points.
			Sorter.sort(buffer, new RoiPointComparator(this));
			
			return buffer;
			
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "ROIComputer: update");
		}
		
		return null;
	}
	
	/*
	 * Pick the contract with the smallest rank from the list. If the minimum rank
	 * is for more than one contract then the one with the smaller (or later equal)
	 * pricing priority is taken.
	 */
	private Contract pickNearestExpiry(ObjectListView contracts)
	{
		// Pick the first contract to compare with.
		Contract nearestContract = (Contract)contracts.first();
		
		// Element 0 seeds the search; on equal rank the "<=" lets a later contract with equal
		// priority win.
		for (int i = 1; i < contracts.size(); i++)
		{
			Contract contract = (Contract)contracts.get(i);
			
			if (contract.getSettings().getYear() > nearestContract.getSettings().getYear())
			{
				// Contract with smaller rank has priority.
				continue;
			}

			if (contract.getSettings().getYear() < nearestContract.getSettings().getYear())
			{
				// Contract with smaller rank has priority - set the new contract
				// as the nearest one.
				nearestContract = contract;
				continue;
			}

			// Contracts with equal rank are resolved by the pricing priority.
			
			if (contract.getPricing().getMonthNumber() <= nearestContract.getPricing().getMonthNumber())
			{
				nearestContract = contract;
			}
		}
		
		return nearestContract;
	}
	
	/**
	 * January wraps to month 12 of the previous year; any other month steps back one within the
	 * same year.
	 */
	private BookedContract previousMonth(BookedContract contract)
	{
		FutureMonthCode month = contract.getMonthCode();									
		YearCode year = contract.getYearCode();
		
		FutureMonthCode previousMonth;
		YearCode previousYear;
		
		if (month.getMonthNumber() == 1)
		{
			previousMonth = new FutureMonthCode(12);
			previousYear =new YearCode(year.getYear() - 1);
		}
		else
		{
			previousMonth = new FutureMonthCode(month.getMonthNumber() - 1);
			previousYear = year;
		}
						    
		return new BookedContract(contract.getInstrument(), previousMonth, previousYear);
	}
}
