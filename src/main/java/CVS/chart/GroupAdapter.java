/*
 * Adapts a ResolutionHost to the TooltipHost2 interface, passing zoom reads and tooltip
 * registration on to that host until release drops it.
 */
package CVS.chart;

import java.util.Objects;
import CVS.LifecycleObject;

class GroupAdapter extends LifecycleObject implements TooltipHost2 {

        private ResolutionHost owner;

        /**
         * Construct new adapter.
         * @param group the group
         * @param host the host
         */
        public GroupAdapter(LayoutGroup group, ResolutionHost host) {
            // The group is only checked for null and is not kept.
            Objects.requireNonNull(group);
            owner = host;
        }

        /** {@inheritDoc} */
        @Override
        public void release() {
            // A repeated release returns here, so super.release runs once.
            if (isReleased()) return;
            owner = null;
            super.release();
        }

        /** {@inheritDoc} */
        @Override
        public float getZoom() {
            // Call only before release, since release sets owner to null.
            return owner.getScale();
        }

        /** {@inheritDoc} */
        @Override
        public void addTooltip(ChartTooltip2 tooltip) {
            owner.addListener(tooltip);
        }

        /** {@inheritDoc} */
        @Override
        public void removeTooltip(ChartTooltip2 tooltip) {
            owner.removeListener(tooltip);
        }
    }
