/*
 * Decides whether an account row appears in the risk monitor. Rows with no fills, no positions or
 * working orders and no initial margin are hidden, unless the filter is inactive or set to include
 * every account. configure copies the show-empty setting, and activate and deactivate flip a
 * volatile flag that matches reads on each call. matches recurses into group rows and then asks
 * OrderEntryAPI for the account's book. That book decides between a margin-only check and a
 * positions-or-orders check. Any thrown error is reported and the row is treated as not matching.
 */
package CVS.account.risk.monitor;

class ArmAccountFilter extends CVS.LifecycleObject
{
	private boolean includeAll;
    private volatile boolean active = false;

	public ArmAccountFilter()
    {
		includeAll = false;
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;
        super.release();
	}

    public void configure(AccountFilterSettings filterSettings)
    {
        includeAll = filterSettings.getShowEmptyAccounts();
    }

	void activate() { active = true; }
	void deactivate() { active = false; }

    public boolean matches(AccountRiskData data)
    {
        try
        {
            if (data == null) return false;

            // While inactive, every non-null row passes, whatever the include-all setting or
            // account contents.
            if (!active) return true;

            if (includeAll) return true;
            if (data.getNoOfFills().getValue() > 0) return true;
            // A group passes as soon as one child passes; children are checked recursively with
            // the same rules, and an empty group is rejected.
            if (data instanceof GroupRow)
            {
                GroupRow g = (GroupRow)data;
                java.util.Iterator iter = g.getChildren().iterator();
				while(iter.hasNext())
                    if (this.matches((AccountRiskData)iter.next())) return true;
				return false;
			}

            CVS.orderentry.OrderEntryAPI api = CVS.orderentry.OrderEntryAPI.getInstance();
            CVS.orderentry2.AccountDescription adescr = data.getAccount();
			boolean positions = false;
				
            if (api != null && adescr != null && adescr.getDescriptor() != null)
            {
                CVS.orderentry2.Account a = api.getBookForMode(adescr.getDescriptor().getMode());
					
                if (a != null)
                    positions = a.containsAccount(adescr);
			}

			// Reached when the API, description or descriptor is missing, or the mode's book does
			// not hold the account. Then only initial margin decides: 0.0 or NaN hides the row,
			// any other amount such as 250.0 keeps it.
			if (!positions)
            {
                double im = data.getInitialMargin().getAmount();
                if (!Double.isNaN(im) && Double.compare(im, 0) != 0)
                    return true;
                else
                    return false;
            }

			CVS.collections.ObjectListView list 
                = api.getPositions(adescr.getDescriptor(), adescr.getDescriptor().getMode());

			// Open positions keep the row, and the working-orders query is skipped.
			if (list != null && list.size() > 0)
				return true;

            list = api.getWorkingOrders(adescr, adescr.getDescriptor().getMode());
				
            if (list != null && list.size() > 0)
                return true;
        }
        catch (Throwable e)
        {
            CVS.util.ErrorReporter.report(e, this.getClass(), "ARM - filter accounts with no orders or positions");
            return false;
        }

        return false;
    }
}
