/*
 * Range listener that ignores begin and progress events. On end it sets the owner's skewWindow to
 * null, so CloseTask later skips destroying that window.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.RangeListener;

import java.util.Objects;

class ProgressWatcher implements RangeListener {
    final OptionsContentPane owner;

        ProgressWatcher(OptionsContentPane owner) {
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        public void onBegin() {
        }

        @Override
        public void onMove(int index, int limit) {
        }

        @Override
        public void onEnd() {
            owner.skewWindow = null;
        }
    }
