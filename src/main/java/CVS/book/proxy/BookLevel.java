/*
 * One side of one book level: a price plus direct and implied volume, with the volume's display
 * text built lazily and cached until a volume changes.
 */
package CVS.book.proxy;

public class BookLevel {

    private double price;

    private long volume;

    private String cachedText;

    private long impliedVolume;

    public BookLevel() {
        clear();
    }

    public void clear() {
        price = Double.NaN;
        volume = 0L;
        cachedText = null;
        impliedVolume = 0L;
    }

    public long getVolume() {
        return volume;
    }

    public long getImpliedVolume() {
        return impliedVolume;
    }

    public void setVolumes(long volume, long impliedVolume) {
        // Only a real change drops the cached text, so repeated identical updates keep it.
        if ((this.volume != volume) || (this.impliedVolume != impliedVolume)) {
            this.volume = volume;
            this.impliedVolume = impliedVolume;
            this.cachedText = null;
        }
    }

    public String getText() {
        if (cachedText == null)
            cachedText = formatVolume();
        return cachedText;
    }

    /**
     * The text shows the direct volume only; a subclass may override the format, and the cache
     * holds its result too.
     */
    protected String formatVolume() {
        return String.valueOf(volume);
    }

    public double getPrice() {
        return price;
    }

    /**
     * The price is not part of the cached text, so the cache is left as is.
     */
    public void setPrice(double price) {
        this.price = price;
    }
}
