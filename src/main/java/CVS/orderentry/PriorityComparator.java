/*
 * Orders account groups by type rank, ascending: non-groups and unranked types 0, firm 1, office
 * 2, sales 3, custom 4, entire book 5; equal ranks fall back to toString order.
 */
package CVS.orderentry;

import CVS.orderentry2.AccountGroup;
import CVS.util.ObjectComparator;

import java.util.Objects;

class PriorityComparator implements ObjectComparator {
	/**
	 * The panel is checked for null but not kept.
	 */
	PriorityComparator(AccountGroupsPanel accountGroupsPanel) {
		Objects.requireNonNull(accountGroupsPanel);
	}

	@Override
	public int compare(Object a, Object b) {
		int priorityA = priorityOf(a);
		int priorityB = priorityOf(b);
		if (priorityA == priorityB) {
			return a.toString().compareTo(b.toString());
		}
		// Ranks lie between 0 and 5, so the subtraction cannot overflow; office against firm gives
		// 2 minus 1, which is 1.
		return priorityA - priorityB;
	}

	private int priorityOf(Object obj) {
		if (obj instanceof AccountGroup) {
			AccountGroup group = (AccountGroup) obj;
			if (group.getType() == AccountType.ENTIRE_BOOK) {
				return 5;
			}
			else if (group.getType() == AccountType.CUSTOM) {
				return 4;
			}
			else if (group.getType() == AccountType.SALES) {
				return 3;
			}
			else if (group.getType() == AccountType.OFFICE) {
				return 2;
			}
			else if (group.getType() == AccountType.FIRM) {
				return 1;
			}
		}
		return 0;
	}
}
