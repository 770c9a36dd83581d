package CVS.chart;

/**
 * Stores the effective min and max values of a group of chart overlays
 */
class Range{
    double min;
    double max;
    
    Range(ChartHost2 parent,double min,double max){
        super();
        // Stores min and max as passed; nothing checks that min is not above max.
        this.min=min;
        this.max=max;
    }
    
    @Override
    public String toString(){
        return "min="+min+" max="+max;
    }
}
