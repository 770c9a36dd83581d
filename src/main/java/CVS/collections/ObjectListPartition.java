/*
 * Splits a view by a predicate in one pass, keeping order: elements failing the test go to head
 * and passing ones to tail. Copies are made only once both kinds appear; until then the source
 * view itself stands for whichever side holds everything. release releases the copies and drops
 * the source.
 */
package CVS.collections;

import CVS.LifecycleObject;

public class ObjectListPartition extends LifecycleObject {

    private ObjectListView source;
    private ObjectList head;
    private ObjectList tail;
    private boolean startsMatching;

    public ObjectListPartition(ObjectListView source, ObjectPredicate predicate) {

        this.source = source;

        if ((source == null) || (source.size() == 0) || (predicate == null)) {
            return;
        }

        // lists are only built once the predicate result differs from the first element's
        startsMatching = predicate.test(source.first());

        for (int i=1; i < source.size(); i++) {

            Object element = source.get(i);

            if (predicate.test(element)) {
                // A match after a leading run of failures: the first time, the failures seen so
                // far, indexes 0 to i - 1, are copied into head.
                if (!startsMatching) {

                    if (tail == null) {

                        if (head == null) {
                            head = new ObjectList(i);
                            for (int j=0; j < i; j++) {
                                head.add(source.get(j));
                            }
                        }

                        tail = new ObjectList(source.size() - i);
                    }

                    tail.add(element);
                }
            } else {
                // First failure after a leading run of matches: that prefix moves to tail, this
                // element starts head and later failures go to head.
                if (startsMatching) {

                    startsMatching = false;

                    if (tail == null) {
                        tail = new ObjectList(i);
                    }

                    for (int j=0; j < i; j++) {
                        tail.add(source.get(j));
                    }

                    if (head == null) {
                        head = new ObjectList(source.size() - i);
                    }

                    head.add(element);
                } else {

                    // While tail is null every element so far has failed, so nothing is copied
                    // yet.
                    if (tail != null) {

                        if (head == null) {
                            head = new ObjectList(source.size() - i);
                        }

                        head.add(element);
                    }
                }
            }
        }
    }

    @Override
    public void release() {

        if (isReleased2()) {
            return;
        }

        if (head != null) {
            head.release();
        }

        if (tail != null) {
            tail.release();
        }

        source = null;
        super.release();
    }

    /**
     * With source [M, M, N, M], head holds [N] and tail [M, M, M]; if every element matches, no
     * copy exists, head is null and tail is the source.
     */
    public ObjectListView getHead() {
        return head != null ? head.getView() : (startsMatching ? null : source);
    }

    /**
     * An empty or null source, or a null predicate, leaves startsMatching false, so tail is null
     * and head is the source.
     */
    public ObjectListView getTail() {
        return tail != null ? tail.getView() : (startsMatching ? source : null);
    }
}
