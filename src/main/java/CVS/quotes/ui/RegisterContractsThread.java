/*
 * Worker thread that registers quotes for a batch of ItemStore entries. doWork splits them with
 * BidAskSnapshot, gathers the contract names of each group and passes them to the owner's
 * routeContracts. Top entries use TOP_BID_ASK under FORE priority and NO_BID_ASK under BACK, with
 * the priority read when the thread runs; no-bid-ask entries always use NO_BID_ASK.
 */
package CVS.quotes.ui;

import CVS.quotes.BidAskMode;
import CVS.util.WorkerThread;
import CVS.collections.ObjectList;

import java.util.Enumeration;
import java.util.Objects;

class RegisterContractsThread extends WorkerThread {

   final ObjectList contracts;
   final FrontQuoteProvider owner;

    RegisterContractsThread(FrontQuoteProvider owner, String name, ObjectList contracts) {
        super(name);
        this.contracts = contracts;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void doWork() {

        BidAskSnapshot snapshot = new BidAskSnapshot(contracts.getView());

        if (snapshot.getTopContracts() != null) {

            ObjectList items = new ObjectList();

            for (ItemStore item : (Iterable<ItemStore>) snapshot.getTopContracts()) {
                // Here contracts is the local Enumeration of one entry's names, shadowing the
                // field of the same name.
                for (Enumeration contracts = item.elements(); contracts.hasMoreElements(); ) {
                    items.add((String)contracts.nextElement());
                }
            }

            owner.routeContracts(snapshot.getTopContracts(),
                    items.getView(),
                    owner.getPriority() ==DrawerListener.FORE
                            ? BidAskMode.TOP_BID_ASK
                            : BidAskMode.NO_BID_ASK );

        }

        if (snapshot.getNoBidAskContracts() != null) {

            ObjectList items = new ObjectList();

            for (ItemStore item : (Iterable<ItemStore>) snapshot.getNoBidAskContracts()) {
                for (Enumeration contracts = item.elements(); contracts.hasMoreElements(); ) {
                    items.add((String)contracts.nextElement());
                }
            }

            owner.routeContracts(snapshot.getNoBidAskContracts(), items.getView(),
                    BidAskMode.NO_BID_ASK);

        }

        // Frees the partition after both routeContracts calls, which read its views.
        snapshot.release();

    }

}
