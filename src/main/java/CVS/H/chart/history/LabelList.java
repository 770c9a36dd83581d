/*
 * Holds an ordered list of chart labels, filled by LabelCodec and read back by position.
 */
package CVS.H.chart.history;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * Description: labels array
 */

public class LabelList extends LifecycleObject {

    private ObjectList labels;

    public LabelList() {
        this.labels = new ObjectList(1);
    }

    /**
     * Releases only the list; the LabelInfo objects are plain data with nothing to release.
     */
    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        labels.release();
        super.release();
    }

    public void add(LabelInfo line) {
        labels.add(line);
    }

    public int size() {
        return labels.size();
    }

    public LabelInfo get(int index) {
        return (LabelInfo) labels.get(index);
    }
}
