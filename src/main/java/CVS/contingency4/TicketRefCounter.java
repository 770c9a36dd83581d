package CVS.contingency4;

import CVS.collections.NullSafeHashtable;
import CVS.order.event.OrderEvent;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.Security;
import CVS.util.ObjectFilter;

/*
 * Maps an account <-> ticket counter. This only allows one ticket for each account to go to OE
 */
final class TicketRefCounter implements ObjectFilter {
    // maps a Security to an Integer count of number of acquire() calls
    private NullSafeHashtable counts = new NullSafeHashtable();

    /**
     * An event with no account data is always let through. Otherwise the account is free only when
     * it has no entry or a count of zero.
     */
    public boolean isFree(OrderEvent event){
        Security account = OrderEntryUtilities.extractAccountData(event);
        if (account == null)
            return true;

        Integer count = (Integer)counts.get(account);
        return count==null || count.intValue() == 0;
    }
    
    /**
     * Each call adds one to the account's count, starting from zero, so two calls leave a count of
     * 2.
     */
    public synchronized void acquire(Security account){
        Integer acct = (Integer)counts.get(account);
        if (acct == null)
            acct = new Integer(0);
        Integer acct2 = new Integer(acct.intValue() + 1);
        counts.put(account, acct2);
    }
    
    /**
     * Releasing an account that holds no count does nothing. At zero the entry is removed, so
     * isFree then sees no entry.
     */
    public synchronized void release(Security account){
        Integer acct = (Integer)counts.get(account);
        if (acct == null)
            return; // should this be an error?
        Integer acct2 = new Integer(acct.intValue() - 1);
        if (acct2.intValue() == 0)
            counts.remove(account);
        else
            counts.put(account, acct2);
    }

    @Override
    public boolean accept(Object o) {
        return isFree((OrderEvent) o);
    }
}
