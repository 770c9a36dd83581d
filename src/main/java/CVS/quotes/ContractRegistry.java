/*
 * Keeps a list of requested contracts, where repeats are allowed, and one quote from the quote
 * handler for each distinct contract. A shared inner listener is attached to each of those quotes.
 * register and unregister change the list first, then compare its distinct set with the registered
 * table to decide which quotes to fetch or drop. Every event from a registered quote is passed to
 * the single ContractListener as a change of that quote's contract. After release, both methods
 * return at once.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This is a contract registry that handles the contracts registration and
 * unregistration with the quote handler.
 */
public class ContractRegistry extends LifecycleObject
{
    /**
     * Sequential counter that gives each registry its id; the id appears only in the log prefix.
     */
    private static int instanceCount = 0;

    private ContractListener listener;
    /**
     * Holds one entry per registration call, so a contract registered twice must be unregistered
     * twice before its quote is dropped.
     */
    private ObjectList contracts;
    /**
     * Maps each registered contract, taken from the quote's getUnderlying, to the QuoteModel that
     * carries the handler.
     */
    private Hashtable registered;
    /**
     * A single listener shared by every registered quote; it is nulled on release.
     */
    private BundleContract handler;
    private int id;

    public ContractRegistry(ContractListener listener)
    {
        super();

        this.id = instanceCount++;

        this.listener = listener;

        contracts = new ObjectList();
        registered = new Hashtable();
        // The handler keeps this registry so that quote events reach notifyListener.
        handler = new BundleContract(this);
    }

    /**
     * Release this object.
     */
    @Override
    public void release()
    {
        if (isReleased2()) {
            return;
        }

        synchronized(this) {
            if (contracts.size() > 0) {
                // unregister deletes from contracts while it walks its argument, so it is given a
                // copy instead of contracts' own view.
                ObjectList temp = new ObjectList(contracts.size());
                temp.addAll(contracts.getView());

                // Removing a copy of every entry empties the list, so every registered quote loses
                // the handler and is unregistered from the quote handler.
                unregister(temp.getView());

                temp.release();
            }

            registered.clear();

            contracts.release();
        }

        // Once nulled, quote events that arrive late are dropped in notifyListener.
        listener = null;
        handler = null;

        super.release();
    }

    /**
     * Add some contracts to the registration list, then register
     * newly added contracts with the handler.
     */
    public synchronized void register(ObjectListView contractToAdd)
    {
        if (isReleased2()) {
            return;
        }

        // Duplicates are kept on purpose; the list counts references.
        contracts.addAll(contractToAdd);

        HashSet set = toHashSet(contracts.getView());//contains all non-duplicates

        // Example: contracts [A, A, B] with registered {A} gives the set {A, B}, and 2 > 1, so
        // only B is fetched. Registering A again only grows the list.
        if(set.size() > registered.size()) { // we need to add some

            // Capacity is the expected number of newly needed contracts.
            final ObjectList newContracts = new ObjectList(set.size() - registered.size());
            final Iterator it = set.iterator();
            while(it.hasNext()) {
                Contract contract = (Contract)it.next();
                if(!registered.containsKey(contract)) { //not registered yet
                    newContracts.add(contract);
                }
            }

            //log it
            StringBuilder message = StringBuilderPool.borrow();
            message.append("[....]MON[");
            message.append(id);
            message.append("]: registering:");
            for (int i = 0; i < newContracts.size(); i++)
            {
                if (i > 0) {
                    message.append(", ");
                }
                message.append(newContracts.get(i));
            }
            ConsoleLogger.println(message.toString());
            StringBuilderPool.recycle(message);

            //register them
            final Iterable quotes = (Iterable) ServiceLocator.getInstance().getQuoteHandler().fetchQuotes(
                                newContracts.getView(), BidAskMode.NO_BID_ASK);
            // Each returned quote gets the handler and is stored under the contract the quote
            // itself reports.
            Iterator iterator = quotes.iterator();
            while(iterator.hasNext()) {
                QuoteModel quote = (QuoteModel)iterator.next();
                quote.addListener(handler);
                registered.put(quote.getUnderlying(), quote);
            }
            newContracts.release();
        }
    }

    /**
     * Remove some contracts from the registration list, then unregister
     * the dropped contracts from the handler.
     */
    public synchronized void unregister(ObjectListView contractToRemove)
    {
        if (isReleased2()) {
            return;
        }

        //remove them from contracts list
        for(int i = contractToRemove.size() - 1; i>=0; --i) {
            final Contract contract = (Contract)contractToRemove.get(i);
            // Removes one occurrence per requested entry, scanning from the end. Example: [A, B,
            // A] minus [A] gives [A, B], so A stays registered. Entries that are not in the list
            // are ignored.
            for(int j = contracts.size()-1; j>=0; --j) {
                if(((Contract)contracts.get(j)).equals(contract)) {
                    contracts.removeRange(j, 1);
                    break;
                }
            }
        }

        //calculate the difference
        final HashSet set = toHashSet(contracts.getView());
        // Example: registered {A, B} and remaining set {A}, so 1 < 2 and B is dropped.
        if(set.size() < registered.size())
        {//we need to remove some
            //create list of redundant contracts
            final ObjectList redundantContracts = new ObjectList(registered.size() - set.size());
            // Redundant keys are collected first and removed afterwards, so the table is not
            // changed during its own enumeration.
            Enumeration en = registered.keys();
            while(en.hasMoreElements()) {
                Contract contract = (Contract)en.nextElement();
                if(!set.contains(contract)) {
                    redundantContracts.add(contract);
                }
            }
            for (Contract contract : (Iterable<Contract>) redundantContracts) {
                // Detaches the handler before the quote handler is told to unregister the
                // contract.
                final QuoteModel quote = (QuoteModel)registered.remove(contract);
                if (quote != null) {
                    quote.removeListener(handler);
                }
            }

            //log it
            StringBuilder message = StringBuilderPool.borrow();
            message.append("[....]MON[");
            message.append(id);
            message.append("]: unregistering:");
            for(int i=0; i<redundantContracts.size(); ++i) {
                if(i > 0) {
                    message.append(", " );
                }
                message.append(redundantContracts.get(i));
            }
            ConsoleLogger.println(message.toString());
            StringBuilderPool.recycle(message);

            //remove them
            ServiceLocator.getInstance().getQuoteHandler().unregisterQuotes(
                                redundantContracts.getView(), BidAskMode.NO_BID_ASK);
            redundantContracts.release();
        }
    }

    /**
     * Create HashSet collection from ObjectListView collection.
     * @param collection the source contracts
     * @return the set of distinct contracts
     */
    private HashSet toHashSet(ObjectListView collection)
    {
        // Distinctness rests on the equals and hashCode of Contract.
        HashSet set = new HashSet();

        for (Object object : (Iterable) collection)
        {
            set.add(object);
        }

        return set;
    }

    private void notifyListener(Contract contract) {
        // The field is read once, so a release that nulls it between the check and the call cannot
        // cause a NullPointerException.
        ContractListener cl = listener;
        if (cl != null) {
            cl.onContractChanged(contract);
        }
    }

    /**
     * Listens to the registered quotes; any change of a quote is reported as a change of its
     * contract.
     */
    private static class BundleContract implements SyntheticQuoteListener
    {
        private final ContractRegistry owner;

        BundleContract(ContractRegistry owner)
        {
            this.owner = owner;
        }

        /**
         * Every callback ignores the field details and reports only the contract. A batch update
         * yields one notification, while each insert, replace or delete yields its own.
         */
        public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names)
        {
            owner.notifyListener(underlying.getUnderlying());
        }

        public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type)
        {
            owner.notifyListener(underlying.getUnderlying());
        }

        public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type)
        {
            owner.notifyListener(underlying.getUnderlying());
        }

        public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type)
        {
            owner.notifyListener(underlying.getUnderlying());
        }
    }
}
