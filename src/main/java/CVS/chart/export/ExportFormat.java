/*
 * Lists the supported export formats, each carrying its file extension with the leading dot.
 */
package CVS.chart.export;

/**
 * Export format and extension
 */
public enum ExportFormat {

    XLS(".xls"), XLSX(".xlsx"), CSV(".csv");

    private final String extension;

    ExportFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

}
