/*
 * Pairs one of three descriptor kinds (chart, point-and-figure or spread) with the data source
 * that a series reads from. Each constructor fills one descriptor field, and getType and the
 * naming methods pick their branch by checking which field is set. Price code and point size are
 * copied from that descriptor at construction and re-read lazily while the price code is still a
 * space. The static toXml and fromXml convert to and from an XML node whose code names the kind,
 * with the data source as a child node. They report failures and return null rather than throw.
 */
package CVS.chart;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * class with series descriptor specifications
 */
public class SeriesDescriptor {
    private ChartDescriptor chartDescriptor;
    private PFChartSpec pfDescriptor;
    private SpreadDescriptor spreadDescriptor;
    /**
     * A space means unset, and resolveDefaults tries again to fill it from the descriptor.
     */
    private char priceCode;
    private double pointSize;
    private DataSource2 dataSource;

    public SeriesDescriptor(ChartDescriptor cDescriptor, DataSource2 dataSource) {
        this.chartDescriptor = cDescriptor;
        this.dataSource = dataSource;
        // The descriptor is dereferenced here, so a null cDescriptor throws NullPointerException.
        // The same holds for the other two constructors.
        this.priceCode =cDescriptor.getPriceCode();
        this.pointSize = cDescriptor.getValue();
    }

    public SeriesDescriptor(PFChartSpec pfChartSpec, DataSource2 dataSource2) {
        this.pfDescriptor = pfChartSpec;
        this.dataSource = dataSource2;
        this.priceCode = pfChartSpec.getPriceCode();
        this.pointSize = pfChartSpec.getBoxSize();
    }

    public SeriesDescriptor(SpreadDescriptor spreadDescriptor, DataSource2 dataSource2) {
        this.spreadDescriptor = spreadDescriptor;
        this.dataSource = dataSource2;
        this.priceCode = spreadDescriptor.getResolutionType();
        this.pointSize = spreadDescriptor.getTickSize();
    }

    public ChartDescriptor getChartDescriptor() {
        return chartDescriptor;
    }

    public PFChartSpec getPfDescriptor() {
        return pfDescriptor;
    }

    public SpreadDescriptor getSpreadDescriptor() {
        return spreadDescriptor;
    }

    public DataSource2 getDataSource() {
        return dataSource;
    }

    public SeriesType getType() {
        // Checks the fields in the order chart, point-and-figure, spread; with none set the type
        // is UNDEFINED.
        if (chartDescriptor != null) {
            return SeriesType.REGULAR;
        }
        if (pfDescriptor != null) {
            return SeriesType.PF;
        }
        if (spreadDescriptor != null) {
            return SeriesType.SPREAD;
        }
        return SeriesType.UNDEFINED;
    }
    @Override
    public String toString() {
        return getDisplayName();
    }

    public String getDisplayName() {
        if(chartDescriptor != null) {
            return chartDescriptor.getLabel(true);
        }
        if(pfDescriptor != null) {
            return pfDescriptor.getLabel(true);
        }
        if(spreadDescriptor != null) {
            return spreadDescriptor.getCachedLabel(true);
        }
        // Empty string when no descriptor is set.
        return "";
    }

    public String getShortName() {
        if(chartDescriptor != null) {
            return chartDescriptor.getLabel(false);
        }
        if(pfDescriptor != null) {
            return pfDescriptor.getLabel(false);
        }
        if(spreadDescriptor != null) {
            return spreadDescriptor.getCachedLabel(false);
        }
        return "";
    }

    public String getName(boolean includeDeliveryPeriod) {
        // Uses index 0 and always expands the period.
        return formatName(true, 0, includeDeliveryPeriod);
}
    public String getIndexedName(int index, boolean includeDeliveryPeriod) {
        return formatName(true, index, includeDeliveryPeriod);
    }

    public String getFormattedName(boolean expandPeriod, int title, boolean includeDeliveryPeriod) {
        // Lets callers choose period expansion; getName and getIndexedName fix it to true.
        return formatName(expandPeriod, title, includeDeliveryPeriod);
    }
    public String getIndexedShortName(int indexName, boolean appendDeliveryPeriod) {
        return getShortFormattedNameWithOptions(true, indexName, appendDeliveryPeriod);
    }
    public String getShortFormattedName(boolean appendDeliveryPeriod) {
        return getShortFormattedNameWithOptions(true, 0, appendDeliveryPeriod);
    }

    public String getSymbol() {
        // Same as getDisplayName for chart and point-and-figure, but spreads use the suffixed
        // label instead of the cached one.
        if(chartDescriptor != null) {
            return chartDescriptor.getLabel(true);
        }
        if(pfDescriptor != null) {
            return pfDescriptor.getLabel(true);
        }
        if(spreadDescriptor != null) {
            return spreadDescriptor.getSuffixedLabel(true);
        }
        return "";
    }

    public String getShortFormattedNameWithOptions(boolean expandPeriod, int indexName, boolean appendDeliveryPeriod) {
        // Spread series have no branch here and get an empty string.
        if(chartDescriptor != null) {
            return chartDescriptor.getLabel(expandPeriod, indexName, appendDeliveryPeriod, true);
        }
        if(pfDescriptor != null) {
            return pfDescriptor.getLabel(expandPeriod, indexName, appendDeliveryPeriod, true);
        }
        return "";
    }

    private String formatName(boolean expandPeriod, int title, boolean includeDeliveryPeriod) {
        if(chartDescriptor != null) {
            return chartDescriptor.getLabel(expandPeriod, title, includeDeliveryPeriod);
        }
        if(pfDescriptor != null) {
            return pfDescriptor.getLabel(expandPeriod, title, includeDeliveryPeriod);
        }
        if(spreadDescriptor != null) {
            return spreadDescriptor.getKeyedLabel(expandPeriod, title, includeDeliveryPeriod);
        }
        return "";
    }

    public NamedItem getInstrument() {
        // A point-and-figure descriptor is not returned here, so a series holding only one yields
        // null.
        if(chartDescriptor != null) {
            return chartDescriptor;
        }
        if(spreadDescriptor != null) {
            return spreadDescriptor;
        }
        return null;
    }

    public static XmlNode toXml(SeriesDescriptor d){
        // Picks the serializer by getType and appends the data source node when both exist. An
        // UNDEFINED type returns null. Any Throwable, such as d being null, is reported and turned
        // into null.
        try {
            XmlNode xmlNode = null;
            SeriesType t = d.getType();
            if(t == SeriesType.REGULAR) {
                xmlNode = ChartDescriptor.toXml(d.getChartDescriptor());
            }
            if(t == SeriesType.PF) {
                xmlNode = PFChartSpec.toConfig(d.getPfDescriptor());
            }
            if(t == SeriesType.SPREAD){
                xmlNode = SpreadDescriptor.toXml(d.getSpreadDescriptor());
            }
            DataSource2 source = d.getDataSource();
            if(xmlNode != null && source != null){
                xmlNode.addChild(source.toXml());
            }
            return xmlNode;
        }catch (Throwable thw) {
            ErrorReporter.report(thw, SeriesDescriptor.class,"from descriptor to xml");
            return null;
        }
    }

    public static SeriesDescriptor fromXml(XmlNode xm) {
        try {
            // A default DataSource2 is used when the node has no dataSource child, so every
            // descriptor returned has a non-null source.
            DataSource2 source = new DataSource2();
            XmlNode sourceNode = xm.getChild("dataSource");
            if(sourceNode != null) {
                source.loadFromXml(sourceNode);
            }
            // The node code selects the kind: chart, pfchart or spread. Any other code falls
            // through to null, and a null node is reported and also yields null.
            if(xm.getCode().equals("chart")) {
                ChartDescriptor descriptor = ChartDescriptor.fromXml(xm);
                return new SeriesDescriptor(descriptor, source);
            }
            if(xm.getCode().equals("pfchart")) {
                PFChartSpec descriptor = PFChartSpec.addChild(xm);
                return new SeriesDescriptor(descriptor, source);
            }
            if(xm.getCode().equals("spread")) {
                SpreadDescriptor descriptor = SpreadDescriptor.fromXml(xm);
                return new SeriesDescriptor(descriptor, source);
            }
        } catch (Throwable thw) {
            ErrorReporter.report(thw, SeriesDescriptor.class,"from xml to descriptor");
        }
        return null;
    }

    public char getPriceCode() {
        // Refreshes unset values first, so the spreadsheet check below sees the resolved price
        // code.
        resolveDefaults();
        // spreadsheet sources without an explicit price code use '4'
        if (dataSource.getType() == DataSourceType.XLS_FILE && priceCode == ' ') {
            return '4';
        } else {
            return priceCode;
        }
    }

    public double getPointSize() {
        resolveDefaults();
        return pointSize;
    }
    // fills in price code and point size from the descriptor when still unset
    private void resolveDefaults() {
        // Runs only while priceCode is a space. The first set descriptor, in the order chart,
        // spread, point-and-figure, supplies both values. If it again returns a space, the next
        // call tries once more.
        if (priceCode == ' ') {
            if (chartDescriptor != null) {
                priceCode = chartDescriptor.getPriceCode();
                pointSize = chartDescriptor.getValue();
            } else if (spreadDescriptor != null) {
                priceCode = spreadDescriptor.getResolutionType();
                pointSize = spreadDescriptor.getTickSize();
            } else if (pfDescriptor != null) {
                priceCode = pfDescriptor.getPriceCode();
                pointSize = pfDescriptor.getBoxSize();
            }
        }
    }

    public ContinuationSettings getPeriod() {
        // Point-and-figure series have no continuation settings and yield null.
        if (chartDescriptor != null) {
            return chartDescriptor.getContinuation();
        } else if (spreadDescriptor != null) {
            return spreadDescriptor.getRollSettings();
        }
        return null;
    }
    @Override
    public boolean equals(Object obj) {
        try {
            // A non-SeriesDescriptor argument fails the cast, and a null argument fails at
            // d.dataSource. Both are caught and return false.
            SeriesDescriptor d = (SeriesDescriptor)obj;
            // Data sources must be both null or equal before any descriptor is compared.
            if(dataSource != null && d.dataSource != null) {
                if(!dataSource.equals(d.dataSource)) {
                    return false;
                }
            } else if (dataSource != null || d.dataSource != null) {
                return false;
            }
            if(chartDescriptor != null && d.chartDescriptor != null) {
                // The first descriptor pair that is set on both sides decides the result, and the
                // fields after it are not compared. For example, two chart series with equal
                // sources compare only their chart descriptors.
                return chartDescriptor.equals(d.chartDescriptor);
            } else if (chartDescriptor != null || d.chartDescriptor != null) {
                return false;
            }
            if(spreadDescriptor != null && d.spreadDescriptor != null){
                return spreadDescriptor.equals(d.spreadDescriptor);
            } else if (spreadDescriptor != null || d.spreadDescriptor != null) {
                return false;
            }
            if(pfDescriptor != null && d.pfDescriptor != null){
                return pfDescriptor.equals(d.pfDescriptor);
            } else if (pfDescriptor != null || d.pfDescriptor != null) {
                return false;
            }

            // Reached only when both sides have equal sources and no descriptor at all.
            return true;
        } catch (Throwable thw) {
        }
        return false;
    }
    @Override
    public int hashCode() {
        // Combines all four fields with the usual multiplier of 31, with Objects.hashCode turning
        // null fields into 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + Objects.hashCode(dataSource);
        result = prime * result + Objects.hashCode(pfDescriptor);
        result = prime * result + Objects.hashCode(chartDescriptor);
        result = prime * result + Objects.hashCode(spreadDescriptor);
        return result;
    }
    public static String getDescriptorName(SeriesDescriptor seriesDescriptor) {
        // Uses the underlying name for chart and point-and-figure, the leg label for spreads, and
        // an empty string for UNDEFINED. A null argument throws NullPointerException.
        String name = "";
        if(seriesDescriptor.getType().equals(SeriesType.REGULAR)){
            name = seriesDescriptor.getChartDescriptor().getName();
        } else if(seriesDescriptor.getType().equals(SeriesType.PF) ) {
            name = seriesDescriptor.getPfDescriptor().getName();
        } else if(seriesDescriptor.getType().equals(SeriesType.SPREAD) ) {
            name = seriesDescriptor.getSpreadDescriptor().getLegLabel();
        }
        return name;
    }
}
