/*
 * Orders accounts first by a category rank and, within one rank, alphabetically by their toString
 * labels. SALES comes first, then OFFICE, FIRM, RISK, CUSTOM and ENTIRE_BOOK, and any other
 * category ranks 0 and goes before all of them.
 */
package CVS.orderentry;

import CVS.util.ErrorReporter;

import java.util.Objects;

class AccountCategoryComparator implements CVS.util.ObjectComparator {
	AccountCategoryComparator(AccountGroupDialog owner) {
		Objects.requireNonNull(owner);
		
	}

	public int compareAccounts(Account left, Account right) {
		try {
			int leftRank = categoryRank(left);
			int rightRank = categoryRank(right);
			if (leftRank == rightRank) {
				return left.toString().compareTo(right.toString());
			}
			// For example, OFFICE (2) against CUSTOM (6) gives -4, so OFFICE sorts first.
			return leftRank - rightRank;
		} catch (Throwable failure) {
			ErrorReporter.report(failure, getClass());
			// A failure is reported and the pair is treated as equal.
			return 0;
		}
	}

	private int categoryRank(Account account) {
		AccountType category = account.getCategory();
		if (category == AccountType.SALES) {
			return 1;
		} else if (category == AccountType.OFFICE) {
			return 2;
		} else if (category == AccountType.FIRM) {
			return 3;
		} else if (category == AccountType.RISK) {
			return 4;
		} else if (category == AccountType.CUSTOM) {
			return 6;
		} else if (category == AccountType.ENTIRE_BOOK) {
			// An ENTIRE_BOOK label containing "@" (account and office both set) ranks 7, ahead of
			// those without it at 8.
			if (account.toString().contains("@")) {
				return 7;
			}
			return 8;
		} else {
			return 0;
		}
	}

	@Override
	public int compare(Object leftObj, Object rightObj) {
		return compareAccounts((Account)leftObj, (Account)rightObj);
	}
}
