package CVS.whatif.plotter;

//CrosshairPoint has both pixel and chart coordinates for the plotter's
//crosshair. It is a thread-safe structure, shared by all elements of the
//plotter.
class CrosshairPoint {
    //Crosshair point in pixel coordinates
    private int pixelX = 0;
    private int pixelY = 0;

    //Crosshair point in the coordinate system of the plotter
    private double valueX = Double.NaN;
    private double valueY = Double.NaN;

    public CrosshairPoint(int thePixelX, int thePixelY, double theValueX, double theValueY) {
        this.pixelX = thePixelX;
        this.pixelY = thePixelY;
        this.valueX = theValueX;
        this.valueY = theValueY;
    }

    /**
     * All four fields change under one lock, so a single getter never sees a half-written update.
     * Separate getter calls can still straddle a set().
     */
    public synchronized void set(int thePixelX, int thePixelY, double theValueX, double theValueY) {
        this.pixelX = thePixelX;
        this.pixelY = thePixelY;
        this.valueX = theValueX;
        this.valueY = theValueY;
    }

    public synchronized int getPixelX() {
        return pixelX;
    }

    public synchronized int getPixelY() {
        return pixelY;
    }

    public synchronized double getValueX() {
        return valueX;
    }

    public synchronized double getValueY() {
        return valueY;
    }
}
