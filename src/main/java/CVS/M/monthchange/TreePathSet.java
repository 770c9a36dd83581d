/*
 * Stores tree paths encoded as strings joined with "->" from a fixed root name, and answers
 * whether a given path is stored or is a prefix of a stored one. Callers build keys with joinPath
 * and then add, remove or match them; the methods that touch the set are synchronized on the
 * instance.
 */
package CVS.M.monthchange;

import CVS.LifecycleObject;

import java.util.HashSet;
import java.util.Iterator;

public class TreePathSet extends LifecycleObject {
    private HashSet paths = new HashSet();

    @Override
    public synchronized void release() {
        if (isReleased2()) {
            return;
        }
        paths.clear();
        super.release();
    }

    public String getRootName() {
        return "root";
    }

    /**
     * A null parent starts from the root, e.g. joinPath(null, "A") gives "root->A" and
     * joinPath("root->A", "B") gives "root->A->B".
     */
    public String joinPath(String path, String node) {
        if (path == null) {
            path = getRootName();
        }
        return path + "->" + node;
    }

    public synchronized void addPath(String path) {
        paths.add(path);
    }

    public synchronized void removePath(String path) {
        paths.remove(path);
    }

    public synchronized boolean matchesPath(String path) {
        if (paths.contains(path)) {
            return true;
        }
        // A path also matches when some stored path starts with it as text, so storing
        // "root->A->B" makes "root->A" match as well.
        Iterator iterator = paths.iterator();
        while (iterator.hasNext()) {
            String p = (String) iterator.next();
            if (p.startsWith(path)) {
                return true;
            }
        }
        return false;
    }
}
