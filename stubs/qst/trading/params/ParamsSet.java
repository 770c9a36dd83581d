// Stand-in for the qst.trading parameter API, which no registry serves: written from this project's calls.
package qst.trading.params;

import java.util.ArrayList;
import java.util.List;

/** Parameters in the order they were added; a name is held once, a later add of it replaces the earlier. */
public class ParamsSet {
    private final List<Param> params = new ArrayList<>();

    public synchronized void add(Param param) {
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).name().equals(param.name())) {
                params.set(i, param);
                return;
            }
        }
        params.add(param);
    }

    public synchronized int size() {
        return params.size();
    }

    public synchronized Param paramAt(int index) {
        return params.get(index);
    }

    /** The parameter of that name, or null. */
    public synchronized Param param(String name) {
        for (Param p : params) {
            if (p.name().equals(name)) return p;
        }
        return null;
    }

    synchronized void clear() {
        params.clear();
    }
}
