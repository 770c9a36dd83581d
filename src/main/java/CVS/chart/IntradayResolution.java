/*
 * A named item whose type is the given name and whose range is the minute count, both fixed at
 * construction.
 */
package CVS.chart;

class IntradayResolution implements NamedItem {
    private String name;
    private int minutes;

    public IntradayResolution(CustomResolutionDialog owner, String name, int minutes) {
        this.name = name;
        this.minutes = minutes;
    }

    @Override
    public String getType() {
        return name;
    }

    @Override
    public int getRange() {
        return minutes;
    }
}
