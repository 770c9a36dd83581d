package CVS.chart;

/**
 * Kinds of chart items, identified by their labels.
 */
public enum ChartKind{
    /**
     * Perpetual quote items.
     */
    PVP("PVP");

    /**
     * Label.
     */
    private String label;

    /**
     * Constructs a new instance with the specified label.
     */
    ChartKind(String label){
        // Compared with Indicator.getTypeName() in ChartItemManager.onItemAdded.
        this.label = label;
    }

    /**
     * Returns the specified label.
     */
    final String getLabel(){
        return label;
    }
}
