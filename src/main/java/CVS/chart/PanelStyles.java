/*
 * Groups a panel's display settings: a visibility flag, a title and three ChartFormValue slots,
 * all public fields. New instances start hidden, with an empty title and three fresh values bound
 * to the same owner dialog.
 */
package CVS.chart;

import java.util.Objects;

class PanelStyles {
        public boolean visible;
        public String title;
        public ChartFormValue primary;
        public ChartFormValue secondary;
        public ChartFormValue tertiary;

        PanelStyles(NewSpreadDialog owner) {
            this.owner = Objects.requireNonNull(owner);
            this.primary = new ChartFormValue(this.owner);
            this.secondary = new ChartFormValue(this.owner);
            this.tertiary = new ChartFormValue(this.owner);
            this.title = "";
            this.visible = false;
        }

        final NewSpreadDialog owner;
    }
