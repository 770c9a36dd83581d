package CVS.account.risk.monitor;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/**
 * Sorts risk monitor rows by up to three columns.
 */
class RiskMonitorRowComparator implements ObjectComparator {
	/**
	 * The primary column to sort by.
	 */
	private String primaryColumn = null;

	/**
	 * The secondary column to sort by.
	 */
	private String secondaryColumn = null;

	/**
	 * The tertiary column to sort by.
	 */
	private String tertiaryColumn = null;

	/**
	 * The primary column's sort order.
	 */
	private SortOrder3 primarySortOrder = SortOrder3.UNSORTED;

	/**
	 * The secondary column's sort order.
	 */
	private SortOrder3 secondarySortOrder = SortOrder3.UNSORTED;

	/**
	 * The tertiary column's sort order.
	 */
	private SortOrder3 tertiarySortOrder = SortOrder3.UNSORTED;

	/**
	 * The provider that extracts data from accounts.
	 */
	private ArmValueAccessor valueProvider;

	/**
	 * Tells which kind of values a column holds.
	 */
	private AccountColumnModel columnTypes;

	/**
	 * Creates a new instance.
	 *
	 * @param primaryColumn  The primary column to sort by.
	 * @param secondaryColumn  The secondary column to sort by.
	 * @param tertiaryColumn  The tertiary column to sort by.
	 * @param primarySortOrder  The primary column's sort order.
	 * @param secondarySortOrder  The secondary column's sort order.
	 * @param tertiarySortOrder  The tertiary column's sort order.
	 * @param columnTypes  Tells which kind of values a column holds.
	 */
	public RiskMonitorRowComparator(String primaryColumn, String secondaryColumn, String tertiaryColumn, SortOrder3 primarySortOrder, SortOrder3 secondarySortOrder, SortOrder3 tertiarySortOrder, AccountColumnModel columnTypes) {
		this.columnTypes = columnTypes;
		this.primarySortOrder = primarySortOrder;
		this.secondarySortOrder = secondarySortOrder;
		this.tertiarySortOrder = tertiarySortOrder;
		this.primaryColumn = primaryColumn;
		this.secondaryColumn = secondaryColumn;
		this.tertiaryColumn = tertiaryColumn;
		// Values are always read through a new AccountDataExtractor, never through the rows' own
		// accessors.
		this.valueProvider = new AccountDataExtractor();
	}

	/**
	 * Compares 2 rows.
	 *
	 * @param object1 The first row to compare.
	 * @param object2 The second row to compare.
	 * @return A negative number, if object1 is "before" object2, 0, if they're
	 * equal and a positive number, if object1 is "after" object2.
	 */
	public int compareRows(DataRow object1, DataRow object2) {
		try {
			// With no primary column, all rows compare equal.
			if (this.primaryColumn == null) {
				return 0;
			}

			// flag is true when no further sort level is active. The account-name tiebreak then
			// runs at this level, so it applies only at the last active level.
			boolean flag = this.secondaryColumn == null
				|| this.secondarySortOrder.equals(SortOrder3.UNSORTED);

			int primary = compareByColumn(object1, object2, this.primaryColumn,
				this.primarySortOrder, flag);

			if (primary == 0 && !flag) {
				flag = this.tertiaryColumn == null
					|| this.tertiarySortOrder.equals(SortOrder3.UNSORTED);

				int secondary = compareByColumn(object1, object2, this.secondaryColumn,
					this.secondarySortOrder, flag);

				if (secondary == 0 && !flag) {
					// The tertiary level is always the last one, so it always breaks ties by
					// account name.
					return compareByColumn(object1, object2, this.tertiaryColumn,
						this.tertiarySortOrder, true);
				}

				return secondary;
			}

			return primary;
		} catch (Throwable t) {
			// Any failure is reported and the two rows compare as equal.
			ErrorReporter.report(t, this.getClass(),
				"Exception in Account Risk Monitor's sorting strategy");
		}

		return 0;
	}

	/**
	 * Compares 2 rows on a single column.
	 *
	 * @param provider1  The first row to compare.
	 * @param provider2  The row to compare to provider1.
	 * @param columnName  The name of the column with the values.
	 * @param sortOrder  The sort order.
	 * @param compareAlphabetical  True if 2 equal values should be ordered
	 *                             by account, false otherwise.
	 *
	 * @return A negative number, if provider1 is "before" provider2, 0, if they're
	 * equal and a positive number, if provider1 is "after" provider2.
	 */
	private int compareByColumn(DataRow provider1, DataRow provider2, String columnName, SortOrder3 sortOrder, boolean compareAlphabetical) {
		try {
			// A holding always sorts right after its own account, in either sort order, because
			// this returns before the descending flip. This keeps positions grouped under their
			// account.
			if (isHolding(provider1) && isAccount(provider2)
					&& getHoldingAccount(provider1) == asAccount(provider2)) {
				return 1;
			} else if (isAccount(provider1) && isHolding(provider2)
					&& asAccount(provider1) == getHoldingAccount(provider2)) {
				return -1;
			}

			// Identifier columns use a string comparison with its own empty-value and row-kind
			// rules.
			if (this.isIdentifierColumn(columnName)) {
				return compareStrings(provider1, provider2, columnName, sortOrder);
			}

			boolean object1IsAccount = this.isAccount(provider1);
			boolean object2IsAccount = this.isAccount(provider2);

			boolean object1IsHolding = this.isHolding(provider1);
			boolean object2IsHolding = this.isHolding(provider2);

			boolean object1IsOther = (!object1IsAccount && !object1IsHolding);
			boolean object2IsOther = (!object2IsAccount && !object2IsHolding);

			int result = 0;

			DataRow compareObject1 = null;
			DataRow compareObject2 = null;

			// A holding is compared through its parent account unless both rows share that
			// account. All positions of an account therefore move as one block with it.
			if (object1IsAccount && object2IsAccount) {
				compareObject1 = asAccount(provider1);
				compareObject2 = asAccount(provider2);
			} else if (object1IsAccount && object2IsHolding) {
				compareObject1 = asAccount(provider1);
				compareObject2 = getHoldingAccount(provider2);
			} else if (object2IsAccount && object1IsHolding) {
				compareObject1 = getHoldingAccount(provider1);
				compareObject2 = asAccount(provider2);
			} else if (object1IsAccount && object2IsOther) {
				compareObject1 = asAccount(provider1);
				compareObject2 = provider2;
			} else if (object2IsAccount && object1IsOther) {
				compareObject1 = provider1;
				compareObject2 = asAccount(provider2);
			} else if (object1IsHolding && object2IsHolding) {
				GroupAttributes account1 = getHoldingAccount(provider1);
				GroupAttributes account2 = getHoldingAccount(provider2);

				if (account1 == account2) {
					compareObject1 = provider1;
					compareObject2 = provider2;
				} else {
					compareObject1 = account1;
					compareObject2 = account2;
				}
			} else if (object1IsHolding && object2IsOther) {
				compareObject1 = getHoldingAccount(provider1);
				compareObject2 = provider2;
			} else if (object2IsHolding && object1IsOther) {
				compareObject1 = provider1;
				compareObject2 = getHoldingAccount(provider2);
			} else {
				compareObject1 = provider1;
				compareObject2 = provider2;
			}

			// Integer columns first, then percentage columns; every other column, known to the
			// model or not, uses the double comparison.
			if (this.isAccountLevelColumn(columnName)) {
				result = compareIntegerColumn(compareObject1, compareObject2, columnName);
			} else if (this.isGroupLevelColumn(columnName)) {
				result = compareDoubleColumn(compareObject1, compareObject2, columnName);
			} else if (this.isMoneyColumn(columnName)) {
				result = compareNumericColumn(compareObject1, compareObject2, columnName);
			} else if (this.isRatioColumn(columnName)) {
				result = compareNumericColumn(compareObject1, compareObject2, columnName);
			} else {
				result = compareNumericColumn(compareObject1, compareObject2, columnName);
			}

			// The account-name tiebreak runs before the descending flip, so names reverse too in
			// descending order.
			if (result == 0 && compareAlphabetical) {
			    
				String name1 = getStringValue(compareObject1, "Account");
				String name2 = getStringValue(compareObject2, "Account");
				result = name1.compareTo(name2);
			}

			// Negation is safe because every comparison above yields only -1, 0 or 1, or a
			// String.compareTo result.
			if (sortOrder.equals(SortOrder3.DESCENDING)) {
				result = -1 * result;
			}

			return result;
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "ARM - compare on column: " + columnName);
		}

		return 0;
	}

	/**
	 * Returns a row's string value for a column, or an empty string if it has none.
	 */
	private String getStringValue(DataRow provider, String column) {
		// null becomes "", so the equals() and compareTo() calls on the result never see null.
		String value = this.valueProvider.getStringValue(provider, column);
		
		if (value == null) {
			value = "";
		}
		
		return value;
	}
	
	/**
	 * Compares 2 string row values.
	 *
	 * @param object1  The first object to compare.
	 * @param object2  The object to compare to object1.
	 * @param columnName  The column that contains the values.
	 * @param sortOrder  The order to use for sorting.
	 *
	 * @return A negative number, if object1 is "before" object2, 0, if they're
	 * equal and a positive number, if object1 is "after" object2.
	 */
	private int compareStrings(DataRow object1, DataRow object2, String columnName, SortOrder3 sortOrder) {
		try {
			// Accounts and holdings always come before other rows, in either sort order. Summary
			// rows do not count as other, so this rule skips them.
			if ((this.isAccount(object1) || this.isHolding(object1)) && this.isOther(object2)) {
				return -1;
			} else if ((this.isAccount(object2) || this.isHolding(object2)) && this.isOther(object1)) {
				return 1;
			}

			String compareValue1 = "";
			String compareValue2 = "";
            
			// A holding and an account are compared through the holding's parent account. Equal
			// column values fall back to the account name.
			if (this.isHolding(object1) && this.isAccount(object2)) {
			    GroupAttributes account1 = getHoldingAccount(object1);
			    GroupAttributes account2 = asAccount(object2);
			    
			    compareValue1 = getStringValue(account1, columnName);
			    compareValue2 = getStringValue(account2, columnName);
			    
			    if (compareValue1.equals(compareValue2)) {
			        compareValue1 = getStringValue(account1, "Account");
			        compareValue2 = getStringValue(account2, "Account");
			    }
			} else if (this.isAccount(object1) && this.isHolding(object2)) {
			    GroupAttributes account1 = asAccount(object1);
			    GroupAttributes account2 = getHoldingAccount(object2);
			    
                compareValue1 = getStringValue(account1, columnName);
                compareValue2 = getStringValue(account2, columnName);
                
                if (compareValue1.equals(compareValue2)) {
                    compareValue1 = getStringValue(account1, "Account");
                    compareValue2 = getStringValue(account2, "Account");
                }
			} else if (this.isHolding(object1) && this.isHolding(object2)) {
			    GroupAttributes account1 = getHoldingAccount(object1);
			    GroupAttributes account2 = getHoldingAccount(object2);
			    
			    // Holdings of different accounts compare by their accounts; holdings of the same
			    // account compare by their own values.
			    if (account1 != account2) {
			        compareValue1 = getStringValue(account1, columnName);
	                compareValue2 = getStringValue(account2, columnName);
	                
	                if (compareValue1.equals(compareValue2)) {
	                    compareValue1 = getStringValue(account1, "Account");
	                    compareValue2 = getStringValue(account2, "Account");
	                }
			    } else {
			        compareValue1 = getStringValue(object1, columnName);
			        compareValue2 = getStringValue(object2, columnName);
                    
                    if (compareValue1.equals(compareValue2)) {
                        compareValue1 = getStringValue(object1, "Account");
                        compareValue2 = getStringValue(object2, "Account");
                    }
			    }
			} else {
			    compareValue1 = getStringValue(object1, columnName);
                compareValue2 = getStringValue(object2, columnName);
                
                if (compareValue1.equals(compareValue2)) {
                    compareValue1 = getStringValue(object1, "Account");
                    compareValue2 = getStringValue(object2, "Account");
                }
			}

			// Empty values go last when ascending and first when descending.
			if (compareValue1.equals("") && !compareValue2.equals("")) {
				if (sortOrder.equals(SortOrder3.DESCENDING)) {
					return -1;
				}

				return 1;
			} else if (!compareValue1.equals("") && compareValue2.equals("")) {
				if (sortOrder.equals(SortOrder3.DESCENDING)) {
					return 1;
				}

				return -1;
			}

			// The raw compareTo result is reduced to -1, 0 or 1 before the descending flip.
			int result = compareValue1.compareTo(compareValue2);

			if (result > 0) {
				if (sortOrder.equals(SortOrder3.DESCENDING)) {
					return -1;
				}

				return 1;
			} else if (result < 0) {
				if (sortOrder.equals(SortOrder3.DESCENDING)) {
					return 1;
				}

				return -1;
			}

			return result;
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass());
		}

		return 0;
	}

	/**
	 * Compares 2 numeric risk values.
	 *
	 * @param object1  The first object to compare.
	 * @param object2  The object to compare to object1.
	 * @param columnName  The column that contains the values.
	 *
	 * @return A negative number, if object1 is "before" object2, 0, if they're
	 * equal and a positive number, if object1 is "after" object2.
	 */
	private int compareNumericColumn(DataRow object1, DataRow object2, String columnName) {
		double value1 = this.valueProvider.getDoubleValue(object1, columnName);
		double value2 = this.valueProvider.getDoubleValue(object2, columnName);

		// Double.compare also orders -0.0 before 0.0. A missing value (NaN) sorts before any
		// number.
		if (!Double.isNaN(value1) && !Double.isNaN(value2)) {
			int comparison = Double.compare(value1, value2);

			if (comparison < 0) {
				return -1;
			} else if (comparison > 0) {
				return 1;
			}
		} else if (Double.isNaN(value1) && Double.isNaN(value2)) {
			return 0;
		} else if (Double.isNaN(value1)) {
			return -1;
		} else if (Double.isNaN(value2)) {
			return 1;
		}

		return 0;
	}

	/**
	 * Compares 2 integer risk values.
	 *
	 * @param object1  The first object to compare.
	 * @param object2  The object to compare to object1.
	 * @param columnName  The column that contains the values.
	 *
	 * @return A negative number, if object1 is "before" object2, 0, if they're
	 * equal and a positive number, if object1 is "after" object2.
	 */
	private int compareIntegerColumn(DataRow object1, DataRow object2, String columnName) {
		// A missing integer value sorts after present ones, unlike the double comparison, where
		// NaN sorts first.
		IntegerValue value1 = (object1 == null) ? null : object1.getNumericalValue(columnName);
		IntegerValue value2 = (object2 == null) ? null : object2.getNumericalValue(columnName);

		if (value1 != null && value2 != null) {
			int int1 = value1.getValue();
			int int2 = value2.getValue();

			if (int1 < int2) {
				return -1;
			} else if (int1 > int2) {
				return 1;
			}
		} else if (value1 != null) {
			return -1;
		} else if (value2 != null) {
			return 1;
		}

		return 0;
	}

	/**
	 * Compares 2 percentage values.
	 *
	 * @param object1  The first object to compare.
	 * @param object2  The object to compare to object1.
	 * @param columnName  The column that contains the values.
	 *
	 * @return A negative number, if object1 is "before" object2, 0, if they're
	 * equal and a positive number, if object1 is "after" object2.
	 */
	private int compareDoubleColumn(DataRow object1, DataRow object2, String columnName) {
		Percentage value1 = (object1 == null) ? null : object1.getPercentageValue(columnName);
		Percentage value2 = (object2 == null) ? null : object2.getPercentageValue(columnName);

		// A null percentage is treated as NaN and sorts after any number.
		double double1 = (value1 == null) ? Double.NaN : value1.getValue();
		double double2 = (value2 == null) ? Double.NaN : value2.getValue();

		if (!Double.isNaN(double1) && !Double.isNaN(double2)) {
			int comparison = Double.compare(double1, double2);

			if (comparison < 0) {
				return -1;
			} else if (comparison > 0) {
				return 1;
			}
		} else if (!Double.isNaN(double1)) {
			return -1;
		} else if (!Double.isNaN(double2)) {
			return 1;
		}

		return 0;
	}

	/**
	 * Determines whether the column is an identifier column.
	 *
	 * @param columnName  The column to check.
	 *
	 * @return True, if the specified column is an identifier column and
	 * false otherwise.
	 */
	private boolean isIdentifierColumn(String columnName) {
		// The match is exact and case-sensitive.
		return (columnName.equals("Account") || columnName.equals("Account Name")
			|| columnName.equals("FirmCode") || columnName.equals("OfficeCode")
			|| columnName.equals("SalesCode"));
	}

	/**
	 * Checks whether the specified column holds integer values.
	 *
	 * @param columnName  The column to check.
	 *
	 * @return True, if the column model reports a numerical column.
	 */
	private boolean isAccountLevelColumn(String columnName) {
		if (this.columnTypes != null) {
			return this.columnTypes.isNumericalColumn(columnName);
		}

		return false;
	}

	/**
	 * Checks whether the specified column holds percentage values.
	 *
	 * @param columnName  The column to check.
	 *
	 * @return True, if the column model reports a percentage column.
	 */
	private boolean isGroupLevelColumn(String columnName) {
		if (this.columnTypes != null) {
			return this.columnTypes.isPercentageColumn(columnName);
		}

		return false;
	}

	/**
	 * Checks whether the column model knows the specified column.
	 *
	 * @param columnName  The column to check.
	 *
	 * @return  True, if the column model has the column.
	 */
	private boolean isMoneyColumn(String columnName) {
		if (this.columnTypes != null) {
			return this.columnTypes.hasColumn(columnName);
		}

		return false;
	}

	/**
	 * Checks whether the specified column is a deviation column.
	 *
	 * @param columnName  The column to check.
	 *
	 * @return  True, if the column model reports a deviation column.
	 */
	private boolean isRatioColumn(String columnName) {
		if (this.columnTypes != null) {
			return this.columnTypes.isDeviationColumn(columnName);
		}

		return false;
	}

	/**
	 * Checks whether the row is an account.
	 *
	 * @param object  The row to check.
	 *
	 * @return True, if the row is an account.
	 */
	private boolean isAccount(DataRow object) {
		if (object instanceof GroupAttributes) {
			return true;
		}

		return false;
	}

	/**
	 * Returns a safe reference to an account when it is cast.
	 *
	 * @param object  The object to which the cast is made.
	 *
	 * @return A reference to the account, if the cast is successful
	 * and null otherwise.
	 */
	private GroupAttributes asAccount(DataRow object) {
		if (object instanceof GroupAttributes) {
			return (GroupAttributes) object;
		}

		return null;
	}

	/**
	 * Checks whether the row is an account position.
	 *
	 * @param object  The row to check.
	 *
	 * @return True, if the row is an account position.
	 */
	private boolean isHolding(DataRow object) {
		if (object instanceof AccountGroupRecord) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the account associated with a position.
	 *
	 * @param object  The position to find the account of.
	 *
	 * @return The position's account, if the cast is successful and the
	 * function returns null otherwise.
	 */
	private GroupAttributes getHoldingAccount(DataRow object) {
		if (object instanceof AccountGroupRecord) {
			AccountGroupRecord position = (AccountGroupRecord) object;
			return position.getParentGroup();
		}

		return null;
	}

	/**
	 * Checks whether the row is neither an account, a position nor a summary.
	 *
	 * @param object  The row to check.
	 *
	 * @return True, if the row is of none of those kinds.
	 */
	private boolean isOther(DataRow object) {
		// Summary rows are neither account, holding nor other.
		return (!this.isAccount(object) && !this.isHolding(object) && !this.isSummary(object));
	}

	/**
	 * Checks whether the row is a summary row.
	 *
	 * @param object  The row to check.
	 *
	 * @return True, if the row is a summary row.
	 */
	private boolean isSummary(DataRow object) {
		if (object instanceof AccountSummaryValues) {
			return true;
		}

		return false;
	}

	/**
	 * Compares 2 objects for order.
	 *
	 * @param o1 The first object.
	 * @param o2 The second object to compare to the first.
	 * @return A negative number, if o1 is less than o2, 0 if they're equal
	 * and a positive number, if o1 is greater than o2.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		// A non-row argument throws ClassCastException here, outside the try in compareRows, so it
		// reaches the caller.
		return this.compareRows((DataRow) o1, (DataRow) o2);
	}
}
