package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import javax.swing.JLabel;

/**
 * Last page of the chart import wizard: takes the previous step's selection, lets the user confirm
 * the contract and the import type, and builds the imported series from the spreadsheet it read.
 */
abstract class ChartImportBase extends ImportWizard {

    /**
     * Resolution types and the labels the page shows for them, in the order of the chart
     * resolution menus.
     */
    private static final String[][] RESOLUTIONS = {
        {"intraday", "Intraday"},
        {"day", "Daily"},
        {"week", "Weekly"},
        {"month", "Monthly"},
        {"quarterly", "Quarterly"},
        {"yearly", "Yearly"},
        {"tick", "Ticks"},
        {"volume", "Volume"},
        {"pchange", "Price Change"},
        {"prange", "Price Range"},
    };

    ChartImportBase(String id, String title) {
        // Mode 1 gives the Prev and Finish buttons of a last step.
        super(id, title, Messages.getMessage("Charts", "Import"), (byte) 1);
    }

    /** Shows what the previous step read from the spreadsheet. */
    abstract void applySelection(OverlaySettings selection);

    /** The series to import, built from the page's fields. */
    abstract SeriesDescriptor getDescriptor();

    /** Primary or overlay import; null where the page does not offer the choice. */
    abstract ImportType getType();

    /** Whether the overlay timestamps are synchronized with the chart. */
    abstract boolean isActive();

    /** The manual offset of the overlay data. */
    abstract int getOffset();

    /** The spreadsheet file the previous step read. */
    abstract String getSourceName();

    /** The column layout the previous step found in the spreadsheet. */
    abstract ObjectListView getSourceFormat();

    /**
     * A new spreadsheet data source for the file and column layout of the previous step.
     */
    DataSource2 getDataSource() {
        DataSource2 source = new DataSource2();
        source.setType(DataSourceType.XLS_FILE);
        source.getXlsSource().setFile(getSourceName());
        source.getXlsSource().setHeader(getSourceFormat());
        return source;
    }

    /**
     * Label of a resolution type, e.g. "Daily" for "day". An unknown type is shown as it is.
     */
    String formatSymbol(String type) {
        for (String[] resolution : RESOLUTIONS) {
            if (resolution[0].equals(type))
                return Messages.getMessage("Charts", resolution[1]);
        }
        return type;
    }

    /**
     * The resolution type of a label that formatSymbol gave, or of a bare type name; null for any
     * other text.
     */
    String parseResolution(String label) {
        if (label == null)
            return null;
        String text = label.trim();
        for (String[] resolution : RESOLUTIONS) {
            if (resolution[0].equals(text) || Messages.getMessage("Charts", resolution[1]).equals(text))
                return resolution[0];
        }
        return null;
    }

    /** A prompt label in the page's plain font. */
    JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        return label;
    }
}
