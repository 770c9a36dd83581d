/*
 * Wraps one NamedItem resolution as an entry of a ResolutionList, which creates, sorts and
 * releases these items.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

class ResolutionItem extends LifecycleObject {

    //data
    private NamedItem resolution;

    /**
     * The owner is only checked for null; it is not stored.
     */
    public ResolutionItem(ResolutionList owner) {
        super();
        Objects.requireNonNull(owner);
    }

    /**
     * A repeated call returns at once; otherwise the resolution reference is dropped before the
     * base release.
     */
    @Override
    public void release() {
        if(isReleased2())
            { return; }
        //clear references
        resolution = null;
        //call super.release()
        super.release();
    }

    public NamedItem getResolution() {
        return resolution;
    }

    public void setResolution(NamedItem value) {
        this.resolution = value;
    }
}
