/*
 * Read-only price, volume and held volume of one book entry; DomEntry implements it.
 */
package CVS.quotes;

public interface EntryData {

	 public long getVolume();
	 public double getPrice();
	 public long getHeldVolume();

}
