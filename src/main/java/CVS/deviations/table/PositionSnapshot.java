/*
 * Takes a one-time picture of a parent order table by grouping its fills and open orders per
 * contract and turning each group into a StaticNetPosition. The constructor runs three steps in a
 * fixed order: collectFilteredData builds temporary PositionBucket objects, buildStaticPositions
 * converts them, and releaseData frees the buckets' lists. Afterwards the snapshot keeps only the
 * resulting positions, read through getPositions and freed by release. Every step catches
 * Throwable and hands it to ErrorReporter, so a failure leaves partial or empty data instead of
 * propagating.
 */
package CVS.deviations.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.orderentry2.PriceSnapshot;
import CVS.orderentry2.StaticNetPosition;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.util.ErrorReporter;

import java.util.HashMap;

public class PositionSnapshot extends LifecycleObject {

    /**
     * Parent table, read only while collecting data; set to null on release.
     */
    private ScrollableOrderTable source;
    /**
     * One StaticNetPosition per contract that had at least one fill or open order, in order of
     * first appearance.
     */
    private ObjectList netPositions;

    public PositionSnapshot(ScrollableOrderTable parent) {
        this.source = parent;
        try {
            // The buckets are released only after buildStaticPositions has read their lists.
            ObjectList buckets = collectFilteredData();
            this.netPositions = buildStaticPositions(buckets.getView());
            releaseData(buckets);
        } catch (Throwable fault) {
            ErrorReporter.report(fault, getClass(), "OPM - Snapshot Data - init");
        }
    }

    @Override
    public void release() {
        // Guards against a second release, which would release the same positions again.
        if (isReleased2()) {
            return;
        }
        try {
            for (StaticNetPosition entry : (Iterable<StaticNetPosition>) netPositions) {
                entry.release();
            }
        } catch (Throwable fault) {
            ErrorReporter.report(fault, getClass(), "OPM - Snapshot Data - release");
        }
        source = null;
        super.release();
    }

    /**
     * Creates a TradesSummaryModel over the parent, then groups its fills and open orders by
     * contract. The map gives lookup by contract, and the list keeps first-seen order. Example:
     * fills on A, B, A and an open order on C give buckets [A with 2 fills, B with 1 fill, C with
     * null forwardData and 1 order].
     */
    private ObjectList collectFilteredData() {
        ObjectList buckets = new ObjectList();
        try {
            ScrollableOrderTable parent = source;
            // After release the parent is gone, so an empty list is returned.
            if (parent == null) {
                return buckets;
            }
            HashMap<Contract, PositionBucket> collected = new HashMap<>();
            TradesSummaryModel model = new TradesSummaryModel(parent, true);
            ObjectListView fills = model.getFills();
            ObjectListView openOrders = model.getSnapshot();

            if (fills != null) {
                for (FilledOrder fill : (Iterable<FilledOrder>) fills) {
                    Contract contract = fill.getPrice();
                    PositionBucket bucket = collected.get(contract);
                    if (bucket == null) {
                        bucket = new PositionBucket();
                        bucket.key = contract;
                        // The net position is taken from the model now, because the model is
                        // released before the buckets are converted.
                        bucket.position = model.detailFor(contract);
                        collected.put(contract, bucket);
                        buckets.add(bucket);
                    }
                    // Lists are created on first use, so a contract with only open orders keeps
                    // forwardData null.
                    if (bucket.forwardData == null) {
                        bucket.forwardData = new ObjectList(5);
                    }
                    bucket.forwardData.add(fill);
                }
            }

            if (openOrders != null) {
                for (OpenOrder openOrder : (Iterable<OpenOrder>) openOrders) {
                    Contract contract = openOrder.getPrice();
                    PositionBucket bucket = collected.get(contract);
                    if (bucket == null) {
                        bucket = new PositionBucket();
                        bucket.key = contract;
                        bucket.position = model.detailFor(contract);
                        collected.put(contract, bucket);
                        buckets.add(bucket);
                    }
                    if (bucket.backData == null) {
                        bucket.backData = new ObjectList(1);
                    }
                    bucket.backData.add(openOrder);
                }
            }

            // The model is no longer needed once every bucket holds its position.
            model.release();
            collected.clear();
        } catch (Throwable fault) {
            ErrorReporter.report(fault, getClass(), "OPM - Snapshot Data - extract the filtered data");
        }
        return buckets;
    }

    /**
     * For each bucket, reads the account descriptor and reference tick from its position and
     * passes views of its fills and orders, or null where a list was never created. A throw on one
     * bucket ends the loop, and the positions built so far are returned.
     */
    private ObjectList buildStaticPositions(ObjectListView buckets) {
        ObjectList result = new ObjectList(buckets.size());
        try {
            for (PositionBucket bucket : (Iterable<PositionBucket>) buckets) {
                MessageView account = bucket.position.getAccount().getDescriptor();
                Contract contract = bucket.key;
                ObjectListView fills = bucket.forwardData == null ? null : bucket.forwardData.getView();
                ObjectListView orders = bucket.backData == null ? null : bucket.backData.getView();
                PriceSnapshot price = bucket.position.getPosition().getReferenceTick();
                result.add(new StaticNetPosition(account, contract, fills, orders, price));
            }
        } catch (Throwable fault) {
            ErrorReporter.report(fault, getClass(), "OPM - Snapshot Data - build the static net positions");
        }
        return result;
    }

    /**
     * Releases and clears each bucket's two lists, then the bucket list itself.
     */
    private void releaseData(ObjectList buckets) {
        try {
            for (PositionBucket bucket : (Iterable<PositionBucket>) buckets) {
                if (bucket.forwardData != null) {
                    bucket.forwardData.release();
                    bucket.forwardData = null;
                }
                if (bucket.backData != null) {
                    bucket.backData.release();
                    bucket.backData = null;
                }
            }
            buckets.release();
        } catch (Throwable fault) {
            ErrorReporter.report(fault, getClass(), "OPM - Snapshot Data - release the data");
        }
    }

    public ObjectListView getPositions() {
        return netPositions.getView();
    }
}
