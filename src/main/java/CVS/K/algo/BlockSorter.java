/*
 * Reorders the blocks of a BlockSet in two passes. orderBySignal walks the connections from
 * dataGraph outward from the block labelled "start", scores each block by its earliest position on
 * any chain, and sorts by score then name, with start first and stop last. orderByData keeps the
 * reached blocks in that order and places each unreached block next to a block it is connected
 * with in signalGraph. sortBlocksModel finally rebuilds the set in the new order.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

/**
 * A Local class to sort blocks of one algorithm.
 * */
class BlockSorter extends LifecycleObject {
    private BlockSet blockSet;
    private ValueProvider signalGraph;
    private ValueProvider dataGraph;

    /**
     * Keeps references only; release clears them but does not release the set or the providers,
     * which stay with the caller.
     */
    public BlockSorter(BlockSet blockSet, ValueProvider signalGraph,
            ValueProvider dataGraph) {
        this.blockSet = blockSet;
        this.signalGraph = signalGraph;
        this.dataGraph = dataGraph;
    }

    /**
     * Free memory.
     * */
    @Override
    public void release() {
        if(isReleased2())return;
        blockSet = null;
        signalGraph = null;
        dataGraph = null;
        super.release();
    }

    /**
     * Sort blocks in block set.
     * */
    public void sortBlocks() {
        // Copies the fields into locals so a concurrent release that nulls them after the check
        // cannot cause a NullPointerException partway through.
        BlockSet blockSet = this.blockSet;
        ValueProvider signalGraph = this.signalGraph;
        ValueProvider dataGraph = this.dataGraph;
        if (blockSet == null || signalGraph == null || dataGraph == null)
            return;
        try {
            // The first pass is given dataGraph and the second signalGraph; both results are lists
            // built here and released after the set has been rebuilt.
            ObjectList orderedBlocks = orderBySignal(blockSet.getProvider(),
                    dataGraph);
            ObjectList sortedBlocks = orderByData(orderedBlocks,
                    signalGraph);
            sortBlocksModel(blockSet, sortedBlocks.getView());
            orderedBlocks.release();
            sortedBlocks.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - sort the blocks");
        }
    }

    /**
     * Follow connections from the start block and collect the chains of
     * block names; chains that reach an already visited block are kept apart
     * and appended at the end.
     * */
    private ObjectList buildChains(ObjectListView connections) {
        // Worked example: with start->A, start->B and A->stop, the first pass extends [start] to
        // [start,A] and forks [start,B]; the second extends [start,A] to [start,A,stop]; the third
        // finds no new targets, and the loop ends with two chains.
        ObjectList result = new ObjectList(2);
        try {
            String name = "start";
            Chain startChain = new Chain(this);
            startChain.addName(name);
            result.add(startChain);
            ObjectList buffer = new ObjectList(2);
            ObjectList newChains = null;
            ObjectList retiredChains = null;
            boolean changed = true;
            while(changed) {
                changed = false;
                // Forks made during this pass go to newChains and are only added after it, so they
                // are first extended in the next pass.
                for (int i = 0; i < result.size(); i++) {
                    Chain chain = (Chain) result.get(i);
                    String lastName = (String) chain.getNames().last();
                    buffer.clear();
                    collectByName(lastName, connections, buffer);
                    boolean retire = false;
                    for (int j = 0; j < buffer.size(); j++) {
                        String id = ((Connection) buffer.get(j))
                                .getToBlockId();
                        // A target already on the chain closes a loop: it is removed from the
                        // buffer and recorded as a copy of the chain ending in that repeated name.
                        if (chain.containsName(id)) {
                            buffer.removeRange(j, 1);
                            j--;
                            Chain newChain = new Chain(this,
                             chain.getNames());
                            newChain.addName(id);
                            if (retiredChains == null) {
                                retiredChains = new ObjectList(2);
                            }
                            retiredChains.add(newChain);
                            retire = true;
                        }
                    }
                    // When every target looped back, the chain cannot grow and is dropped from
                    // result, leaving only its retired copies.
                    if (retire && buffer.size() == 0) {
                        result.removeRange(i, 1);
                        i--;
                        chain.release();
                    }
                    // Every target after the first starts a fork that copies the chain and appends
                    // that target; the first target extends the chain itself below.
                    for (int j = 1; j < buffer.size(); j++) {
                        String id = ((Connection) buffer.get(j))
                                .getToBlockId();
                        Chain newChain = new Chain(
                                this, chain.getNames());
                        newChain.addName(id);
                        if (newChains == null) {
                            newChains = new ObjectList(2);
                        }
                        newChains.add(newChain);
                    }
                    if (buffer.size() > 0) {
                        chain.addName(
                        ((Connection) buffer.first()).getToBlockId());
                        // Any growth keeps the outer loop running; it ends after a whole pass adds
                        // no name to any chain.
                        changed = true;
                    }
                }
                if (newChains != null) {
                    result.addAll(newChains.getView());
                    newChains.clear();
                }
            }
            buffer.release();
            if (newChains != null)
                newChains.release();
            // Retired chains go after all live chains, so they still count in computeScore even
            // though they are never extended.
            if (retiredChains != null) {
                result.addAll(retiredChains.getView());
                retiredChains.release();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - create chains");
        }
        return result;
    }

    /**
     * Appends every connection whose source id equals name, holding the underlying list's lock
     * while iterating; the caller clears result first.
     */
    private void collectByName(String name, ObjectListView connections,
            ObjectList result) {
        synchronized(connections.getList()) {
            for (Connection c : (Iterable<Connection>) connections) {
                if (c.getFromBlockId().equals(name)) {
                    result.add(c);
                }
            }
        }
    }

    /**
     * Returns the lowest index of name over all chains; for example, positions 3 and 1 give 1. A
     * name found on no chain scores 0, the same as start at position 0.
     */
    private int computeScore(String name, ObjectListView connections) {
        int result = 0;
        try {
            int index = Integer.MAX_VALUE;
            for (int i = 0; i < connections.size(); i++) {
                Chain chain = (Chain) connections.get(i);
                int position = chain.getNames().indexOfEqual(name);
                if(position < 0)continue;
                index = Math.min(index, position);
            }
            if (index != Integer.MAX_VALUE) {
                result = index;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - compute score");
        }
        return result;
    }

    private ObjectList orderBySignal(ObjectListView blocks,
            ValueProvider connections) {
        ObjectList result = new ObjectList(blocks.size());
        try {
            ObjectList chains = buildChains(connections.getValue());
            SortNode start = null;
            SortNode stop = null;
            for (AlgoBlock b : (Iterable<AlgoBlock>) blocks) {
                String label = b.getLabel();
                int score = computeScore(label, chains.getView());
                SortNode n = new SortNode(this);
                n.name = label;
                n.score = score;
                // Start and stop are held apart so the sort cannot move them; a missing one is
                // simply not added.
                if (label.equals("start")) {
                    start = n;
                } else if (label.equals("stop")) {
                    stop = n;
                } else {
                    result.add(n);
                }
            }
            for (Chain c : (Iterable<Chain>) chains) {
                c.release();
            }
            chains.release();
            // Orders by score ascending, so unreached blocks with score 0 come first, then by
            // name.
            Sorter.sort(result, (lhs, rhs) -> {
                SortNode sn1 = (SortNode) lhs;
                SortNode sn2 = (SortNode) rhs;
                int n = sn1.score - sn2.score;
                if (n == 0 && lhs != rhs) {
                    n = sn1.name.compareTo(sn2.name);
                }
                return n;
            });
            if (start != null)
                result.insert(start, 0);
            if (stop != null)
                result.add(stop);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - order blocks by signal connection");
        }
        return result;
    }

    private ObjectList orderByData(ObjectList blocks,
            ValueProvider connections) {
        ObjectList result = new ObjectList(blocks.size());
        try {
            ObjectList buffer = new ObjectList(blocks.size() - 2);
            // result begins with the first node, which is start when present, followed by every
            // node with a positive score in sorted order.
            result.add(((SortNode) blocks.first()).name);
            for (int i = 1; i < blocks.size(); i++) {
                SortNode n = (SortNode) blocks.get(i);
                if (n.score > 0) {
                    result.add(n.name);
                }
            }
            // Collects the leading run of score-0 nodes after the first, which are the unreached
            // blocks. A stop node with score 0 sits last, so it lands in neither list unless every
            // other node scored 0.
            for (int i = 1; i < blocks.size(); i++) {
                SortNode n = (SortNode) blocks.get(i);
                if (n.score != 0)
                    break;
                buffer.add(n.name);
            }
            boolean changed = true;
            // Reversing and then walking from the end visits the names in their sorted order while
            // still letting removal by index work inside the loop.
            buffer.reverse();
            while (buffer.size() > 0) {
                // Passes repeat while at least one name was placed, since a block placed in one
                // pass can anchor another in the next.
                if (!changed)
                    break;
                changed = false;
                for (int i = buffer.size() - 1; i >= 0; i--) {
                    String name = (String) buffer.get(i);
                    int index = determineBlockIndex(name, result.getView()
                            , connections.getValue());
                    if(index < 0)continue;
                    result.insert(name, index);
                    buffer.removeRange(i, 1);
                    changed = true;
                }
            }
            // Names with no connection to any placed block go in one group right after the first
            // entry.
            if (buffer.size() > 0) {
                result.insertAll(buffer.getView(), 1);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - order blocks by data connection");
        }
        return result;
    }

    /**
     * Returns where name should be inserted: just after a placed source that feeds it, or at the
     * position of a placed target it feeds, taking the smallest such index, or -1. Example: with
     * results [start,A,stop], A->X gives 2 and X->stop gives 2, so X goes in to make
     * [start,A,X,stop].
     */
    private int determineBlockIndex(String name, ObjectListView results,
            ObjectListView connections) {
        int result = -1;
        try {
            for (int i = 0; i < connections.size(); i++) {
                Connection c = (Connection) connections.get(i);
                String toBlockId = c.getToBlockId();
                if(toBlockId==null)continue;
                String fromBlockId = c.getFromBlockId();
                if(fromBlockId==null)continue;
                int index = -1;
                if (toBlockId.equals(name)) {
                	int position = results.indexOfEqual(fromBlockId);
                	index = (position<0)?-1:position+1;
                } else if (fromBlockId.equals(name)) {
                	int position = results.indexOfEqual(toBlockId);
                	index = (position<0)?-1:position;
                }
                if(index < 0)continue;
                if(result <0) result = index;
                else{
                	result = Math.min(result, index);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - determine block index");
        }
        return result;
    }

    /**
     * Rebuilds the set in the given order by looking up each name through findBlock, which matches
     * block labels.
     */
    private void sortBlocksModel(BlockSet model,
     ObjectListView ordering) {
        try {
            ObjectList blocks = new ObjectList(ordering.size());
            for (int i = 0; i < ordering.size(); i++) {
                blocks.add(model.findBlock((String) ordering.get(i)));
            }
            // When the counts differ, the last entry is taken as stop and moved back to the end
            // after appending every block of the set not yet listed, in the set's own order.
            if (blocks.size() != model.getBlockCount()) {
                AlgoBlock stop = (AlgoBlock) blocks.last();
                if (stop != null) {
                    blocks.removeRange(blocks.size() - 1, 1);
                }
                for (AlgoBlock b : (Iterable<AlgoBlock>) model.getProvider()) {
                    if (blocks.indexOf(b) < 0) {
                        blocks.add(b);
                    }
                }
                blocks.add(stop);
            }

            // The set is cleared and refilled through addBlock, which skips null entries and
            // labels already added.
            model.clearBlocks();

            for (AlgoBlock b : (Iterable<AlgoBlock>) blocks) {
                model.addBlock(b);
            }
            blocks.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - sort blocks model");
        }
    }
}
