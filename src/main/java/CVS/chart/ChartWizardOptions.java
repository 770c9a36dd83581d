/*
 * Holds the settings for one import wizard run. The source name and index are kept only when
 * fromFile is set; otherwise they are null and -1.
 */
package CVS.chart;

import java.util.Objects;

class ChartWizardOptions {
    boolean fromFile;
    String sourceName;
    int sourceIndex;
    byte kind;

    ChartWizardOptions(ChartImportWizard chartImportWizard, boolean bl, String string, int n, byte by) {
        // The wizard reference is only null-checked, not stored.
        Objects.requireNonNull(chartImportWizard);
        this.fromFile = bl;
        if (bl) {
            this.sourceName = string;
            this.sourceIndex = n;
        } else {
            this.sourceName = null;
            this.sourceIndex = -1;
        }
        this.kind = by;
    }
}
