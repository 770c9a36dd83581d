/*
 * Pairs a SizeRendering choice with its display text, so the TradingSizePanel combo shows
 * translated labels while the listener reads the enum value.
 */
package CVS.timesales;

class RenderingItem {
    private final SizeRendering rendering;
    private final String label;
    
    public RenderingItem(SizeRendering rendering, String label) {
        this.rendering = rendering;
        this.label = label;
    }
    
    public SizeRendering getRendering() {
        return (this.rendering);
    }
    
    public String getLabel() {
        return (label);
    }
}
