/*
 * Orders account-like objects. When the favorite-accounts manager is live and both sides are
 * account descriptions, grouped accounts and their grouped counterparts, found through
 * AssociatedAccounts, are ordered by their position in the favorites. If that step does not decide
 * or throws, objects are ranked by type and scope category, then by how well they match groupName,
 * then by a label comparison that reads numeric tails as numbers. Any other failure is reported
 * and gives 0.
 */
package CVS.accounts.combo;

import CVS.r.order.AccountKey;
import CVS.r.order.AccountSubscription;
import CVS.r.order.ConnectionEntry;
import CVS.r.order.MessageView;
import CVS.r.order.OrderRef;
import CVS.r.order.ScopeKey;
import CVS.r.order.Security;
import CVS.order.AccountScope;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntrySettings;
import CVS.favoriteaccounts.FavoriteAccountsManager;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.util.Iterator;

public class AccountComparator implements ObjectComparator {
	/**
	 * Nothing in this class changes this flag; it flips only the label and match-rank results, not
	 * category or favorite order.
	 */
	private boolean ascending = true;
	/**
	 * When true, higher category ranks sort first.
	 */
	private boolean groupsFirst;
	private AssociatedAccounts accountSource;
	/**
	 * When this is null or blank, match ranking is skipped and labels decide ties.
	 */
	private String groupName;

	public AccountComparator(AssociatedAccounts argAccountSource) {
		// The setting is negated, so "regular accounts followed by groups" being true gives
		// groupsFirst false.
		this(argAccountSource, !(Boolean) OrderEntrySettings.getInstance().getValue("Regular account followed by groups"));
	}

	public AccountComparator(AssociatedAccounts argAccountSource, boolean groupsFirst) {
		this.accountSource = argAccountSource;
		this.groupsFirst = groupsFirst;
	}

	public AccountComparator(AssociatedAccounts argAccountSource, boolean groupsFirst, String groupName) {
		this.accountSource = argAccountSource;
		this.groupsFirst = groupsFirst;
		this.groupName = groupName;
	}

	// / <summary>
	// / Compares two objects and returns a value indicating
	// / whether one is less than, equal to, or greater than the other.
	// / </summary>
	// / <param name="p1">The first object to compare.</param>
	// / <param name="p2">The second object to compare.</param>
	// / <returns>
	// / Signed integer indicating the relative values of <paramref name="p1"/> and <paramref name="p2"/>:
	// / <para>Less than zero: <paramref name="p1"/> is less than <paramref name="p2"/>.</para>
	// / <para>Zero: <paramref name="p1"/> equals <paramref name="p2"/>.</para>
	// / <para>Greater than zero: <paramref name="p1"/> is greater than <paramref name="p2"/>.</para>
	// </returns>
	@Override
	public int compare(Object p1, Object p2) {
		int result1;
		int result2;

		try {
			// Failures in favorite ordering are silently ignored, and the comparison falls through
			// to category ranking.
			try {
				FavoriteAccountsManager favoriteAccountsManager = FavoriteAccountsManager.getInstance();
				if (favoriteAccountsManager.isLive() && p1 instanceof AccountDescription && p2 instanceof AccountDescription) {
					AccountDescription ad1 = (AccountDescription) p1;
					AccountDescription ad2 = (AccountDescription) p2;

					if (isInGroup(ad1) && isInGroup(ad2)) {
						return compareOrder(ad1, ad2);
					} else if (isInGroup(ad1) && (!isInGroup(ad2))) {
						AccountDescription counterpart = findCounterpart(ad2);
						if (counterpart != null) {
							if (counterpart.equals(ad1)) {
								return -1;
							}
							return compareOrder(ad1, counterpart);
						}
						return -1;
					} else if (!isInGroup(p1) && isInGroup(p2)) {
						AccountDescription counterpart = findCounterpart(ad1);
						if (counterpart != null) {
							if (counterpart.equals(ad2)) {
								return 1;
							}
							return compareOrder(counterpart, ad2);
						}
						return 1;
					} else if (accountSource != null) {
						AccountDescription counterpart1 = findCounterpart(ad1);
						AccountDescription counterpart2 = findCounterpart(ad2);
						if (counterpart1 != null && counterpart2 != null) {
							return compareOrder(counterpart1, counterpart2);
						} else if (counterpart1 != null) {
							return -1;
						} else if (counterpart2 != null) {
							return 1;
						}
					}
				}
			} catch (Throwable th) {
				// not important in this case
			}

			result1 = getCategoryRank(p1);
			result2 = getCategoryRank(p2);

			if (result1 == result2) {
				// Without a group name, equal categories go straight to the label comparison.
				if (groupName == null || groupName.trim().length() == 0) {
					return compareLabels(p1, p2);
				}

				int groupResult = compareMatchRank(p1, p2);

				if (groupResult == 0) {
					return compareLabels(p1, p2);
				}

				return groupResult;
			}

			// Difference of ranks. For example, SALES (1) against FIRM (3) gives -2, so SALES
			// comes first; with groupsFirst the result is 2, so FIRM comes first.
			if (groupsFirst) {
				return result2 - result1;
			} else {
				return result1 - result2;
			}
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass());
			return 0;
		}
	}

	/**
	 * Provides selection of a related grouped account
	 * 
	 * @param accountDescription Account to be checked
	 */
	private AccountDescription findCounterpart(AccountDescription accountDescription) {

		// Walks the accounts associated with this account's id and returns the first other account
		// that counts as grouped. Errors and no hit give null.
		try {
			if (accountSource != null) {
				String key = getKey(accountDescription);

				Iterator i = accountSource.accountsIterator(key);
				if (i != null) {
					while (i.hasNext()) {
						AccountDescription possibleLink = (AccountDescription) i.next();

						// verify this_Account:Account Group relationship
						if (!accountDescription.equals(possibleLink)) {
							if (isInGroup(possibleLink)) {
								return possibleLink;
							}
						}
					}
				}
			}
		} catch (Throwable th) {
			// not important in this case
		}

		return null;
	}

	/**
	 * Uses the id for an account description and the description text for a MessageView; anything
	 * else goes through String.valueOf, so null becomes "null".
	 */
	private String getKey(Object obj) {
		if (obj instanceof AccountDescription) {
			AccountDescription accountDescription = (AccountDescription) obj;
			return accountDescription.getId();
		}
		if (obj instanceof MessageView) {
			MessageView mv = (MessageView) obj;
			return mv.getDescription();
		}
		return String.valueOf(obj);
	}

	/**
	 * Ranks OrderRef and Security as 0, SALES through RISK as 1 to 4, ConnectionEntry and
	 * AccountKey as 5, CUSTOM as 6, and ENTIRE as 7 when its text contains '@' and 8 otherwise. A
	 * subscription or key with any other scope falls through to the later checks and usually ends
	 * at 0.
	 */
	private int getCategoryRank(Object values) {
		if (values instanceof OrderRef) {
			return 0;
		}
		if (values instanceof AccountSubscription) {
			AccountSubscription as = (AccountSubscription) values;
			AccountScope owner = as.getOwner();
			if (owner == AccountScope.SALES) {
				return 1;
			}
			if (owner == AccountScope.OFFICE) {
				return 2;
			}
			if (owner == AccountScope.FIRM) {
				return 3;
			}
			if (owner == AccountScope.RISK) {
				return 4;
			}
			if (owner == AccountScope.CUSTOM) {
				return 6;
			}
			if (owner == AccountScope.ENTIRE) {
				if (values.toString().contains("@")) {
					return 7;
				}
				return 8;
			}
		}
		if (values instanceof ConnectionEntry) {
			return 5;
		}
		if (values instanceof Security) {
			return 0;
		}

		if (values instanceof ScopeKey) {
			ScopeKey fx = (ScopeKey) values;
			AccountScope owner = fx.getScope();
			if (owner == AccountScope.SALES) {
				return 1;
			}
			if (owner == AccountScope.OFFICE) {
				return 2;
			}
			if (owner == AccountScope.FIRM) {
				return 3;
			}
			if (owner == AccountScope.RISK) {
				return 4;
			}
			if (owner == AccountScope.CUSTOM) {
				return 6;
			}
			if (owner == AccountScope.ENTIRE) {
				if (values.toString().contains("@")) {
					return 7;
				}
				return 8;
			}
		}

		if (values instanceof AccountKey) {
			return 5;
		}

		if (values instanceof AccountDescription) {
			AccountDescription ad = (AccountDescription) values;
			// An account description takes the rank of its descriptor; a null descriptor matches
			// no type and ranks 0.
			return getCategoryRank(ad.getDescriptor());
		}
		return 0;
	}

	private int compareOrder(AccountDescription ad1, AccountDescription ad2) {
		FavoriteAccountsManager favoriteAccountsManager = FavoriteAccountsManager.getInstance();
		int index1 = favoriteAccountsManager.indexOfAccount(ad1);
		int index2 = favoriteAccountsManager.indexOfAccount(ad2);
		// Found favorites are shifted to Integer.MIN_VALUE plus their index so they sort before
		// unfound ones (-1). For example, indices 2 and -1 become MIN+2 against -1, so the
		// favorite comes first; two unfound accounts compare equal.
		if (index1 > -1) {
			index1 = Integer.MIN_VALUE + index1;
		}
		if (index2 > -1) {
			index2 = Integer.MIN_VALUE + index2;
		}

		return Integer.compare(index1, index2);
	}

	private boolean isInGroup(Object obj) {
		// True only for an account description that passes OrderEntryUtilities.isCancelOnlyOrder
		// and whose descriptor is a key in the live favorites.
		if (!FavoriteAccountsManager.getInstance().isLive()) {
			return false;
		}

		if (obj == null) {
			return false;
		}

		if (obj instanceof AccountDescription) {
			AccountDescription accountDescription = (AccountDescription) obj;
			if (OrderEntryUtilities.isCancelOnlyOrder(accountDescription)) {

				MessageView descriptor = accountDescription.getDescriptor();
				if (descriptor != null) {
					int value = FavoriteAccountsManager.getInstance().indexOfKey(descriptor);
					return value != -1;
				}
				return false;
			}
		}
		return false;
	}

	private int compareLabels(Object o1, Object o2) {

		int result = 0;
		String s1 = getKey(o1);
		String s2 = getKey(o2);

		try {
			// With equal keys, tradable accounts come before non-tradable ones, and then the full
			// string forms decide.
			if (s1.equals(s2)) {
				if (o1 instanceof AccountDescription && o2 instanceof AccountDescription) {
					try {
						AccountDescription ad1 = (AccountDescription) o1;
						AccountDescription ad2 = (AccountDescription) o2;

						// Sort as active first, then inactive
						if (ad1.canTrade() && !ad2.canTrade()) {
							result = -1;
						} else if (!ad1.canTrade() && ad2.canTrade()) {
							result = 1;
						}

						// Investigate the two account strings directly
						if (result == 0) {
							result = ad1.toString().compareTo(ad2.toString());
						}

					} catch (Throwable th) {
						ErrorReporter.report(th, getClass(), "Accounts - compare: " + o1 + " with " + o2);
					}
				}
			} else {
				// Smart compare to handle any alpha and numeric differences up front
				int matchEnd = 0;
				// First finds the length of the common prefix of the two keys.
				int commonLength = Math.min(s1.length(), s2.length());
				for (int i = 0; i < commonLength; i++) {
					if (s1.charAt(i) != s2.charAt(i)) {
						break;
					}
					matchEnd++;
				}

				// The keys differ inside the common length, so both have a tail. Example: "AB12"
				// against "AB9" gives the tails "12" and "9"; both are numeric and 12 > 9, so
				// "AB9" comes first. "AB1" against "ABX" puts the numeric tail first.
				if (matchEnd != commonLength) {
					// Since the strings here are not equal, they must actually differ in content. Keep that in mind while comparing them
					boolean s1Numeric = true;
					boolean s2Numeric = true;
					for (int i = matchEnd; i < s1.length(); i++) {
						if (!Character.isDigit(s1.charAt(i))) {
							s1Numeric = false;
							break;
						}
					}
					for (int i = matchEnd; i < s2.length(); i++) {
						if (!Character.isDigit(s2.charAt(i))) {
							s2Numeric = false;
							break;
						}
					}

					String v1 = s1.substring(matchEnd);
					String v2 = s2.substring(matchEnd);
					if (s1Numeric && s2Numeric) {
						// Both values need to be treated as numeric
						result = Long.compare(Long.parseLong(v1), Long.parseLong(v2));
						if (result == 0) {
							result = v1.compareTo(v2);
						}
					} else if (s1Numeric) {
						result = -1;
					} else if (s2Numeric) {
						result = 1;
					} else {
						result = v1.compareTo(v2);
					}
				} else {
					// Since common number of characters match perfectly, shorter string wins
					result = (s1.length() == commonLength) ? -1 : 1;
				}

			}
		} catch (Throwable th) {
			// A null key makes this fallback throw as well; compare then reports the error and
			// returns 0.
			result = s1.compareTo(s2);
		}

		return ascending ? result : -result;
	}

	/**
	 * A higher MatchType code against groupName sorts first. Null sorts last, and a value that is
	 * not an account description counts as NOT_FOUND.
	 */
	private int compareMatchRank(Object o1, Object o2) {
		int result = 0;

		try {
			if (o1 == o2) {
				result = 0;
			} else if (o1 == null) {
				result = 1;
			} else if (o2 == null) {
				result = -1;
			} else {
				MatchType mt1 = MatchType.NOT_FOUND;
				MatchType mt2 = MatchType.NOT_FOUND;

				if (o1 instanceof AccountDescription) {
					AccountDescription ad1 = (AccountDescription) o1;
					mt1 = MatchType.match(ad1, groupName);
				}
				if (o2 instanceof AccountDescription) {
					AccountDescription ad2 = (AccountDescription) o2;
					mt2 = MatchType.match(ad2, groupName);
				}

				if (mt1 == mt2) {
					result = 0;
				} else {
					int rank1 = mt1.getCode();
					int rank2 = mt2.getCode();

					if (rank1 == rank2) {
						result = 0;
					} else {
						if (rank1 > rank2) {
							result = -1;
						} else if (rank1 < rank2) {
							result = 1;
						}
					}

				}
			}

		} catch (Throwable th) {
			// Errors count as a tie, which leaves the decision to the label comparison.
			result = 0;
		}

		return ascending ? result : -result;
	}
}
