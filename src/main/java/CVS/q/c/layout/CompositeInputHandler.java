/*
 * Routes each hit test to a list of registered Layer objects, asking each layer's HitTester in the
 * order the layers were added and skipping layers whose tester is null. Most tests stop at the
 * first layer that reports a hit, so earlier-added layers take precedence and later ones never see
 * the event. hitG, hitC and hitJ instead call every layer and return whether any of them hit.
 * Every test runs while holding the monitor of the handler list. The Placement given to the
 * constructor is only stored and handed back by getModel.
 */
package CVS.q.c.layout;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class CompositeInputHandler extends LifecycleObject implements HitTester
{
    private Placement model;
    /**
     * Holds the layers in insertion order; each hit method casts the entries back to Layer, and
     * the list object itself is the lock those methods hold while iterating.
     */
    private ObjectList handlers;

    public CompositeInputHandler(final Placement model)
    {
        this.model = model;
        handlers = new ObjectList();
    }

    @Override
    public void release()
    {
        // The guard makes a second call return at once, so the list and the superclass are
        // released only once.
        if(isReleased()) {
            return;
        }
        handlers.release();
        super.release();
    }

    public Placement getModel()
    {
        return model;
    }

    public void addHandler(final Layer c)
    {
        handlers.add(c);
    }

    public void removeHandler(final Layer c)
    {
        handlers.removeIdentity(c);
    }

    @Override
    public boolean hitA(int x, int y)
    {
        // Starts false, so with no layers, or only layers whose tester is null, the result is
        // false.
        boolean hit = false;
        synchronized(handlers) {
            for(int i = 0; i < handlers.size(); i++) {
                HitTester h = ((Layer) handlers.get(i)).getHitTester();
                if(h != null) {
                    // Overwriting hit is enough here because the loop ends as soon as it becomes
                    // true.
                    hit = h.hitA(x, y);
                    if(hit) {
                        break;
                    }
                }
            }
        }
        return hit;
    }

    @Override
    public boolean hitI(int x, int y)
    {
        boolean hit = false;
        synchronized(handlers) {
            for(int i = 0; i < handlers.size(); i++) {
                HitTester h = ((Layer) handlers.get(i)).getHitTester();
                if(h != null) {
                    hit = h.hitI(x, y);
                    if(hit) {
                        break;
                    }
                }
            }
        }
        return hit;
    }

    @Override
    public boolean hitD(int x, int y)
    {
        boolean hit = false;
        synchronized(handlers) {
            for(int i = 0; i < handlers.size(); i++) {
                HitTester h = ((Layer) handlers.get(i)).getHitTester();
                if(h != null) {
                    hit = h.hitD(x, y);
                    if(hit) {
                        break;
                    }
                }
            }
        }
        return hit;
    }

    @Override
    public boolean hitG(int x, int y)
    {
        boolean hit = false;
        synchronized(handlers) {
            for(int i = 0; i < handlers.size(); i++) {
                HitTester h = ((Layer) handlers.get(i)).getHitTester();
                if(h != null) {
                    // The layer's test is the left operand, so it runs for every layer even after
                    // an earlier hit; with hit on the left, || would skip the remaining layers.
                    // Example: if the first of three layers hits, the other two are still called
                    // and the result stays true.
                    hit = h.hitG(x, y) || hit;
                }
            }
        }
        return hit;
    }

    @Override
    public boolean hitB(int x, int y)
    {
        boolean hit = false;
        synchronized(handlers) {
            for(int i = 0; i < handlers.size(); i++) {
                HitTester h = ((Layer) handlers.get(i)).getHitTester();
                if(h != null) {
                    // First-hit rule as in hitA: a true result ends the search.
                    hit = h.hitB(x, y);

                    if(hit) {
                        break;
                    }
                }
            }
        }
        return hit;
    }

    @Override
    public boolean hitF(int x, int y)
    {
        boolean hit = false;
        synchronized(handlers) {
            for(int i = 0; i < handlers.size(); i++) {
                HitTester h = ((Layer) handlers.get(i)).getHitTester();
                if(h != null) {
                    hit = h.hitF(x, y);
                    if(hit) {
                        break;
                    }
                }
            }
        }
        return hit;
    }

    @Override
    public boolean hitE(int x, int y)
    {
        boolean hit = false;
        synchronized(handlers) {
            for(int i = 0; i < handlers.size(); i++) {
                HitTester h = ((Layer) handlers.get(i)).getHitTester();
                if(h != null) {
                    hit = h.hitE(x, y);
                    if(hit) {
                        break;
                    }
                }
            }
        }
        return hit;
    }

    @Override
    public boolean hitC(int x, int y)
    {
        boolean hit = false;
        synchronized(handlers) {
            for(int i = 0; i < handlers.size(); i++) {
                final HitTester h = ((Layer) handlers.get(i)).getHitTester();
                if(h != null) {
                    // Same any-hit rule as hitG: every non-null tester is called, and one hit is
                    // enough to make the result true.
                    hit = (h.hitC(x, y)) || hit;
                }
            }
        }
        return hit;
    }

    @Override
    public boolean hitJ(int x, int y)
    {
        boolean hit = false;
        synchronized(handlers) {
            for(int i = 0; i < handlers.size(); i++) {
                final HitTester h = ((Layer) handlers.get(i)).getHitTester();
                if(h != null) {
                    // Computed before the OR so that every layer's tester runs even once hit is
                    // already true.
                    final boolean result = h.hitJ(x, y);
                    hit = hit || result;
                }
            }
        }
        return hit;
    }

    @Override
    public boolean hitRadius(int x, int y, int notches)
    {
        boolean hit = false;
        synchronized(handlers) {
            for(int i = 0; i < handlers.size(); i++) {
                HitTester h = ((Layer) handlers.get(i)).getHitTester();
                if(h != null) {
                    // notches reaches each layer unchanged; the first layer that reports a hit
                    // ends the search.
                    hit = h.hitRadius(x, y, notches);
                    if(hit) {
                        break;
                    }
                }
            }
        }
        return hit;
    }
}
