/*
 * Contract popup that expands a future code followed by D or d into one contract per day of that
 * future's month. isAccepted and buildItems both split the text at the D, look the code up through
 * ContractFactory and require a future. Days come from that month's option-set maturities when
 * there are any, otherwise from every calendar day of the month. The server calendar's current day
 * picks the preselected entry, and items are sorted by maturity.
 */
package CVS.contract;

import java.util.Calendar;

import javax.swing.text.JTextComponent;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.Alignment2;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.ServerAPI;
import CVS.util.CalendarClock;
import CVS.util.ObjectComparator;

public class ContractsPopup extends ContractPopupBase {
	public ContractsPopup(String name, ProductCategory product, JTextComponent textField, PopupSelectionMode selectionMode, Alignment2 alignment) {
		super(name, product, textField, selectionMode, alignment);
	}
	
	@Override
	protected ObjectComparator createComparator() {
		return new MaturityComparator(this);
	}
	
	@Override
	public boolean isAccepted(String s) {
		// An empty string is rejected before charAt, which would throw on it.
		if (s.length() == 0)
			return false;
		final char ch = s.charAt(s.length() - 1);
		// Only the final character is checked: for a future code X, the text XD is accepted but
		// XD5 is not.
		if (ch == 'D' || ch == 'd') {
			final String code = s.substring(0, s.length() - 1);
			final ContractFactory factory = ContractFactory.getInstance();
			final Contract contract = factory.findContract(code);
			return contract != null && factory.isFuture(contract);
		}
		return false;
	}
	
	@Override
	public boolean canSelect(String s) {
		return true;
	}
	
	@Override
	protected int compareContracts(Contract foo, Contract foo1) {
		// createComparator here returns MaturityComparator instead of ContractComparator2, so list
		// sorting does not go through this method.
		return foo.toString().compareTo(foo1.toString());
	}

	@Override
	protected ObjectList buildItems(String text) {
		// newly create empty list
		final ObjectList list = new ObjectList(1);

		// extract text token
		final int i = Math.max(text.lastIndexOf('D'), text.lastIndexOf('d'));
		// The last D of either case splits the text; -1 (no D) or 0 (no code before it) returns
		// the empty list. For XD12 the code is X, and the part after D is ignored.
		if (i <= 0)
			return list;

		// get calculated futures maturity 
		final String code = text.substring(0, i);
		final ContractFactory factory = ContractFactory.getInstance();
		final Contract future = factory.findContract(code);
		if (future == null || !factory.isFuture(future)) {
			return list;
		}
		
		// get month/year
		final BookedContract c = factory.asFuture(future);
		final FutureMonthCode month = c.getPricing();
		final YearCode year = c.getSettings();
		
		final ObjectListView contracts = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getOptionSet(future);
		// A null or empty option set falls through to the calendar fallback below.
		if (contracts != null && contracts.size() > 0) {
			final ObjectList maturities = new ObjectList(1);
			for (ContractDetails details : (Iterable<ContractDetails>)contracts) {
				final Maturity reference = ContractUtil.getSeries(details);
				// Keeps a maturity only when both its month number and its year match the
				// future's, and only once, since indexOfEqual finds earlier equal entries.
				if (reference != null)
					if (reference.getMonth().getMonthNumber() == month.getMonthNumber() && reference.getCalendar().getYear() == year.getYear())
						if (maturities.indexOfEqual(reference) < 0)
							maturities.add(reference);
			}
			
			for (Maturity series : (Iterable<Maturity>)maturities) {
				// Each distinct day becomes a contract looked up by code, D and day number: code X
				// with day 15 gives XD15.
				list.add(factory.findContract(code + "D" + series.getDay()));
			}
			maturities.release();
		}
		
		// With no option-set days, every day of the future's month is listed instead.
		if (list.size() == 0) {
			// get number of days for that month
			int first = 1;
			final CalendarClock calendar = CalendarClock.getServerCalendar();
			calendar.setField(Calendar.YEAR, year.getYear());
			// Month numbers are 1-based while Calendar.MONTH is 0-based, so month 3 becomes 2.
			calendar.setField(Calendar.MONTH, month.getMonthNumber() - 1);
			
			// Starting from the least maximum day, the loop steps forward one day while still in
			// the target month, so last ends on the month's final day: from 28 in a 30-day month,
			// last reads 28, 29, 30 and the loop stops on the next month's first day.
			int last = calendar.getLeastMaximum(Calendar.DAY_OF_MONTH);
			
			// set day of month
			calendar.setField(Calendar.DAY_OF_MONTH, last);
			
			// walk forward to the last day of that month
			while(calendar.getField(Calendar.MONTH) == month.getMonthNumber() - 1) {
				last = calendar.getField(Calendar.DAY_OF_MONTH);
				calendar.addToField(Calendar.DAY_OF_MONTH, 1);
			}
			
			// The calendar taken from getServerCalendar is handed back through setServerCalendar,
			// the same pairing findSelected uses.
			CalendarClock.setServerCalendar(calendar);
			
			for (int index = first; index <= last; index ++) {
				list.add(factory.findContract(code + "D" + index));
			}
		}

		return list;
	}

	@Override
	protected Contract findSelected(ObjectListView items) {
		// Preselects the first item whose maturity day equals the server calendar's current day of
		// month; month and year are not compared, and contracts that are not Referenceable or have
		// no maturity are skipped.
		CalendarClock calendar = CalendarClock.getServerCalendar();
		int day = calendar.getField(Calendar.DAY_OF_MONTH);
		CalendarClock.setServerCalendar(calendar);

		for (int index = 0; index < items.size(); index ++) {
			Contract contract = (Contract)items.get(index);
			if (contract instanceof Referenceable) {
				Maturity maturity = ((Referenceable) contract).getReference();
				if (maturity != null && maturity.getDay() == day) {
					return contract;
				}
			}
		}

		return null;
	}
	
	@Override
	protected ContractItem createItem(Contract contract, boolean selected) {
		// Items are ContractMaturityItem, which MaturityComparator's casts require.
		return new ContractMaturityItem(this, contract, selected);
	}
}
