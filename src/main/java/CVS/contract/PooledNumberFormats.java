/*
 * Pool of up to five NumberFormats for one currency, with a borrow count per slot. Slot 0 starts
 * with the currency's own format; other slots get a new format from CurrencyFormatFactory the
 * first time they are chosen. acquire lends the least-borrowed slot and returnFormat lowers its
 * count, so with more than five borrowers at once, slots are shared. After release, acquire
 * returns null and returns are ignored.
 */
package CVS.contract;

import CVS.LifecycleObject;

import java.text.NumberFormat;

class PooledNumberFormats extends LifecycleObject {

    private CurrencyCode currency;

    private NumberFormat[] formats;
    private int[] useCounts;

    public PooledNumberFormats(NumberFormatCache cache, CurrencyCode currency) {
        this.currency = currency;
        // Initialize Number Format buffer
        this.formats = new NumberFormat[5];
        this.formats[0] = currency.getNumberFormat();
        for (int i = 1; i < this.formats.length; i++) {
            this.formats[i] = null;
        }
        this.useCounts = new int[5];
        for (int i = 0; i < this.useCounts.length; i++) {
            this.useCounts[i] = 0;
        }
    }

    @Override
    public synchronized void release() {
        if (this.isReleased2()) {
            return;
        }
        for (int i = 0; i < this.formats.length; i++) {
            this.formats[i] = null;
        }
        for (int i = 0; i < this.useCounts.length; i++) {
            this.useCounts[i] = 0;
        }
        super.release();
    }

    public synchronized NumberFormat acquire() {
        if (this.isReleased2()) {
            return null;
        }
        // Find least used format
        int pos = 0;
        int min = this.useCounts[pos];
        // Slot 0 is used while it is free. Otherwise the scan picks the first slot with the lowest
        // count, stopping at a zero: counts [1,1,0,2,0] choose slot 2, and [2,1,1,3,1] choose slot
        // 1.
        if (min > 0) {
            for (int i = 1; i < this.useCounts.length; i++) {
                if (this.useCounts[i] < min) {
                    pos = i;
                    min = this.useCounts[i];
                    if (min == 0) {
                        break;
                    }
                }
            }
        }
        if (this.formats[pos] == null) {
            this.formats[pos] = CurrencyFormatFactory.getInstance().createFormat(this.currency);
        }
        this.useCounts[pos]++;
        return this.formats[pos];
    }

    public synchronized void returnFormat(NumberFormat paramNumberFormat) {
        if (this.isReleased2()) {
            return;
        }
        // Find matching format slot
        for (int i = 0; i < this.formats.length; i++) {
            if (this.formats[i] == paramNumberFormat) {
                // The slot is matched by identity, and the count never drops below zero, so a
                // second return of the same format leaves it at zero.
                this.useCounts[i] = Math.max(0, this.useCounts[i] - 1);
                break;
            }
        }
    }
}
