/*
 * Keeps account values for a paper side and a live side, each held in an AccountBalance built for
 * the same feed source; every boolean flag named z picks the paper side when true and the live
 * side when false. Reads go by feed source and field, while totals and first errors scan every
 * FeedSource in declaration order. Writes either target one side or go to both. The container
 * currency defaults to USD and is replaced from any balance passed to update.
 */
package CVS.orderentry2;

import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.dom.connection.AccountBalance;

class ContingencyContainer implements AccountDataProvider {
    /**
     * Used whenever setCurrency gets null, including from update.
     */
    private static final CurrencyCode DEFAULT_CURRENCY = CurrencyCode.USD;
    private AccountBalance paperSide;
    private AccountBalance liveSide;
    private CurrencyCode currency;

    /**
     * The currency is set before the listeners, so a null argument has already become USD when it
     * is passed on.
     */
    public ContingencyContainer(FeedSource feedSource, CurrencyCode currencyCode) {
        this.paperSide = new AccountBalance(feedSource);
        this.liveSide = new AccountBalance(feedSource);
        setCurrency(currencyCode);
        this.paperSide.setListener(this.currency);
        this.liveSide.setListener(this.currency);
    }

    public void setCurrency(CurrencyCode currencyCode) {
        if (currencyCode != null) {
            this.currency = currencyCode;
        } else {
            this.currency = DEFAULT_CURRENCY;
        }
    }

    @Override // CVS.orderentry2.AccountDataProvider
    public CurrencyCode getCurrency() {
        return this.currency;
    }

    @Override // CVS.orderentry2.AccountDataProvider
    public AccountBalance getBalance(boolean z) {
        if (z) {
            return this.paperSide;
        }
        return this.liveSide;
    }

    @Override // CVS.orderentry2.AccountDataProvider
    public Money getTotalAmount(AccountField accountField, boolean z) {
        // Sums the field over every feed source. Null amounts are skipped, the first non-null one
        // seeds a new Money, and later ones are added into it. Returns null when no feed has a
        // value, so callers must not treat the result as zero.
        FeedSource[] values = FeedSource.values();
        Money money = null;
        for (int i = 0; i < values.length; i++) {
            Money amount = getAmount(values[i], accountField, z);
            if (amount != null) {
                if (money == null) {
                    money = new Money(amount);
                } else {
                    money.add(amount);
                }
            }
        }
        return money;
    }

    @Override // CVS.orderentry2.AccountDataProvider
    public Money getAmount(FeedSource feedSource, AccountField accountField, boolean z) {
        return z ? this.paperSide.getValue(feedSource, accountField) : this.liveSide.getValue(feedSource, accountField);
    }

    /**
     * Reads only the paper side; a missing value and any exception both come back as NaN, so test
     * with Double.isNaN rather than ==.
     */
    public double getPaperAmount(FeedSource feedSource, AccountField accountField) {
        try {
            Money amount = getAmount(feedSource, accountField, true);
            if (amount == null) {
                return Double.NaN;
            }
            return amount.getAmount();
        } catch (Throwable th) {
            return Double.NaN;
        }
    }

    public void setMoney(FeedSource feedSource, AccountField accountField, boolean z, Money money) {
        if (z) {
            this.paperSide.setValue(feedSource, accountField, money);
        } else {
            this.liveSide.setValue(feedSource, accountField, money);
        }
    }

    public void setAmountInCurrency(FeedSource feedSource, AccountField accountField, boolean z, CurrencyCode currencyCode, double d) {
        Money amount = getAmount(feedSource, accountField, z);
        // An existing Money is reused only when its currency is the requested one; otherwise a
        // fresh Money in that currency replaces it. For example, an EUR request over a stored USD
        // amount stores a new EUR Money holding the raw number, not a converted value.
        if (amount == null || amount.getCurrency() != currencyCode) {
            amount = new Money(currencyCode);
        }
        amount.setAmount(d);
        setMoney(feedSource, accountField, z, amount);
    }

    public void setAmountForBoth(FeedSource feedSource, AccountField accountField, double d) {
        // Both sides get the same number in the container's currency, paper side first.
        setAmountInCurrency(feedSource, accountField, true, this.currency, d);
        setAmountInCurrency(feedSource, accountField, false, this.currency, d);
    }

    public void setIntValue(FeedSource feedSource, AccountField accountField, int i) {
        this.paperSide.setIntValue(feedSource, accountField, i);
        this.liveSide.setIntValue(feedSource, accountField, i);
    }

    public Integer getIntValue(FeedSource feedSource, AccountField accountField, boolean z) {
        if (z) {
            return this.paperSide.getIntValue(feedSource, accountField);
        }
        return this.liveSide.getIntValue(feedSource, accountField);
    }

    @Override // CVS.orderentry2.AccountDataProvider
    public String getFirstError(AccountField accountField, boolean z) {
        // Returns the first non-null error in FeedSource declaration order, or null if no feed on
        // that side has one.
        FeedSource[] values = FeedSource.values();
        for (int i = 0; i < values.length; i++) {
            String error = getError(values[i], accountField, z);
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    @Override // CVS.orderentry2.AccountDataProvider
    public String getError(FeedSource feedSource, AccountField accountField, boolean z) {
        return z ? this.paperSide.getError(feedSource, accountField) : this.liveSide.getError(feedSource, accountField);
    }

    public void setError(FeedSource feedSource, AccountField accountField, boolean z, String str) {
        if (z) {
            this.paperSide.setError(feedSource, accountField, str);
        } else {
            this.liveSide.setError(feedSource, accountField, str);
        }
    }

    public void setErrorForBoth(FeedSource feedSource, AccountField accountField, String str) {
        setError(feedSource, accountField, true, str);
        setError(feedSource, accountField, false, str);
    }

    public void update(AccountBalance accountBalance) {
        if (accountBalance != null) {
            // A non-null balance sets the container currency from its getListener value before
            // both sides update from it; a null balance leaves the currency unchanged and is still
            // passed to both sides.
            setCurrency(accountBalance.getListener());
        }
        this.paperSide.update(accountBalance);
        this.liveSide.update(accountBalance);
    }

    @Override // CVS.orderentry2.AccountDataProvider
    public boolean containsFeed(FeedSource feedSource) {
        // containsFeed, isEmpty and hasContingencies consult only the paper side; live-side
        // contents do not affect them.
        return this.paperSide.containsProvider(feedSource);
    }

    public void clearAll() {
        this.paperSide.clear();
        this.liveSide.clear();
    }

    @Override // CVS.orderentry2.AccountDataProvider
    public boolean isEmpty() {
        return this.paperSide.isEmpty();
    }

    public boolean hasContingencies() {
        return this.paperSide.isAllEmpty();
    }

    /**
     * The value of the feed's field, NaN when missing (see getPaperAmount).
     */
    public double getValue(FeedSource feedSource, AccountField accountField) {
        return getPaperAmount(feedSource, accountField);
    }

    /**
     * Same as getValue: reads the paper side through getPaperAmount.
     */
    public double getAccountValue(FeedSource feedSource, AccountField accountField) {
        return getPaperAmount(feedSource, accountField);
    }

    /**
     * Sets the value on both sides in the container's currency (see setAmountForBoth).
     */
    public void setValue(FeedSource feedSource, AccountField accountField, double value) {
        setAmountForBoth(feedSource, accountField, value);
    }

    /**
     * Same as setValue: writes both sides in the container currency.
     */
    public void setAccountValue(FeedSource feedSource, AccountField accountField, double value) {
        setAmountForBoth(feedSource, accountField, value);
    }

    /**
     * Three-argument overload that sends the error to both sides, unlike the four-argument
     * setError, which picks one side.
     */
    public void setError(FeedSource feedSource, AccountField accountField, String error) {
        setErrorForBoth(feedSource, accountField, error);
    }
}
