/*
 * One side of a DomBook slot: a price (NaN when empty), a volume, an optional held volume and an
 * updated flag. Text for price and volume is built lazily, and setting a new value nulls the
 * cached text so the next text call rebuilds it.
 */
package CVS.quotes;

/**
 * Encapsulation of a DOM book entry.
 */
public class DomEntry implements EntryData {
	 private double price;
	 private String priceText;
	 private long volume;
	 private String volumeText;
	 private VolumeHolder heldVolume;
	 private boolean updated;
	 final DomBook book;
     
	 public DomEntry(DomBook book) {
		    this.book = book;

		    reset();
	 }

	 public void reset() {
		    this.price = Double.NaN;
		    priceText = "";
		    volume = 0;
		    volumeText = "";
		    heldVolume = null;
	 }

	 @Override
	 public long getVolume() {
		    return volume;
	 }
	 

	 public void setVolume(long newVolume) {
		    if (volume == newVolume)
		      return;
		    volume = newVolume;
		    volumeText = null;
	 }

	 public String getVolumeText() {
	 		    long v = volume;

		    if (volumeText == null) {
		      // A zero volume is shown as empty text.
		      volumeText = (v != 0) ? String.valueOf(v) : "";
		    }

		    return volumeText;
	 }

	 @Override
	 public double getPrice() {
	  
		    return price;
	 }

	 public void setPrice(double newPrice) {
		 
		    // Double.compare treats NaN as equal to NaN, so repeating an empty price keeps the
		    // cached text.
		    if (Double.compare(price, newPrice) == 0) {
		      return;
		    }
		    // NaN, or 0.0 on a book whose allowZero is false, leaves the entry empty.
		    if (Double.isNaN(newPrice) ||
		        (0.0 == Double.compare(newPrice, 0.0) &&
		         !book.allowZero)) {
		      price = Double.NaN;
		      
		    } else {
		      price = newPrice;
		    }

		    priceText = null;
	 }


	 public String getPriceText() {
		
		 if (priceText == null) {
		      if (Double.isNaN(price)) {
		        priceText = "";
		      } else {
		        char sym;
		        sym = book.contract.getPriceSymbol();
		        // In decimal mode the format character comes from PriceConverter instead of the
		        // contract's price symbol.
		        if (PriceConverter.isDecimal()) {
		          sym = PriceConverter.getPriceFormatChar(book.
		              contract);
		        }
		        priceText = PriceConverter.formatValue(price, sym);
		      }
		    }
		    return priceText;
	 	}

	 @Override
	 public long getHeldVolume() {
		    return (heldVolume != null) ? heldVolume.getVolume() : 0;
	 }

	 public void setHeldVolume(long newVolume) {	
		    // The holder is created on first set; until then getHeldVolume reports 0.
		    if (heldVolume == null)
		      heldVolume = new VolumeHolder(book);
		    heldVolume.setVolume(newVolume);
	 }

	 public boolean isUpdated() {
		    return updated;
	 }

	 public void setUpdated(boolean f) {
		    updated = f;
	 }
}
