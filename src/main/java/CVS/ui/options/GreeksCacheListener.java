/*
 * Relays every event it receives from the greeks it is registered on to its owning cache's
 * fireUpdated.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class GreeksCacheListener implements SimpleListener{

    final GreeksCache cache;

    GreeksCacheListener(GreeksCache owner){
        Objects.requireNonNull(owner);
        this.cache = owner;
    }

    public void onEvent(){
        cache.fireUpdated();
    }

}
