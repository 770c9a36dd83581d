/*
 * Counts hits per integer price level in a list kept sorted by ascending price, with one
 * LevelEntry per distinct level. increment creates or bumps entries, decrement and getCount stop
 * scanning once they pass the requested level, and getBestLevel reports the highest level still
 * counted. The counting methods synchronize on the instance; the first and last level fields are
 * plain values that no other method here reads.
 */
package CVS.dom;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

public class LevelCounter extends LifecycleObject {

    private ObjectList levels = new ObjectList(1);
    private int        firstLevel = -1;
    private int        lastLevel = -1;


    public LevelCounter() {
    }

	public void release() {
            if (isReleased2()) return;

        this.levels.release();

		super.release();
    }

    /**
     * A new level is inserted before the first higher price. For example, increment(5),
     * increment(3), increment(5) leaves [3:1, 5:2].
     */
    public synchronized void increment(int level) {
        for (int i=0; i<this.levels.size(); i++) {
            LevelEntry l = (LevelEntry) this.levels.get(i);
            if (l.getPrice() == level) {
                l.increment();
                return;
            }
            else if (l.getPrice() > level) {
                l = new LevelEntry(this, level);
                l.increment();
                this.levels.insert(l, i);
                return;
            }
        }
        LevelEntry l = new LevelEntry(this, level);
        l.increment();
        this.levels.add(l);
    }

    /**
     * Entries are never removed, only brought down to zero. The count guard keeps them from going
     * negative, and an unknown level is ignored.
     */
    public synchronized void decrement(int level) {
        for (int i=0; i<this.levels.size(); i++) {
            LevelEntry l = (LevelEntry) this.levels.get(i);
            if ((l.getPrice() == level) && (l.getCount() > 0)) {
                l.decrement();
                break;
            }
            else if (l.getPrice() > level) {
                break;
            }
        }
    }

    public synchronized int getCount(int level) {
        for (int i=0; i<this.levels.size(); i++) {
            LevelEntry l = (LevelEntry) this.levels.get(i);
            if ((l.getPrice() == level) && (l.getCount() > 0)) {
                return l.getCount();
            }
            else if (l.getPrice() > level) {
                break;
            }
        }
        return 0;
    }

    public synchronized int getTotal() {
        int total = 0;
        for (int i=0; i<this.levels.size(); i++) {
            LevelEntry l = (LevelEntry) this.levels.get(i);
            total += l.getCount();
        }
        return total;
    }

    public synchronized int getBestLevel() {
        // When the lowest entry is level -1 and still counted, -1 is returned regardless of any
        // higher level.
        if ((this.levels.size() > 0) && (((LevelEntry)this.levels.first()).getCount() > 0) && (((LevelEntry)this.levels.first()).getPrice() == -1)) return -1;
        // Otherwise scans from the highest price down. With [3:1, 5:0] the answer is 3, and with
        // nothing counted it is -1.
        for (int i=this.levels.size()-1; i>=0; i--) {
            LevelEntry l = (LevelEntry) this.levels.get(i);
            if (l.getCount() > 0) return l.getPrice();
        }
        return -1;
    }

    public int getFirstLevel() {
        return this.firstLevel;
    }
    public void setFirstLevel(int lvl) {
        this.firstLevel = lvl;
    }
    public int getLastLevel() {
        return this.lastLevel;
    }
    public void setLastLevel(int lvl) {
        this.lastLevel = lvl;
    }
}
