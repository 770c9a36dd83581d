/*
 * Holds one sample's timestamp, price and volume for SampleCache; quantity() returns the timestamp
 * and timestamp() returns the volume. Price starts as NaN and volume as zero until their setters
 * run.
 */
package CVS.dom;

import java.util.Objects;

class SeriesSample implements DomLevel {
    double price;
    long volume;
    private int timestamp;

    public SeriesSample(DomBook2 context, int timestamp) {
        Objects.requireNonNull(context);
        this.timestamp = timestamp;
        this.price = Double.NaN;
        this.volume = 0;
    }

    @Override
    public int quantity() {
        return timestamp;
    }

    @Override
    public double price() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public long timestamp() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }
}
