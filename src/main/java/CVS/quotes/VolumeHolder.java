/*
 * Holds a volume that starts at 0 or at nPos. setVolume ignores an unchanged value; otherwise it
 * stores the new value and nulls the text field.
 */
package CVS.quotes;

class VolumeHolder {

	    private long volume;
	    private String text;

	    public VolumeHolder(final DomBook book) {
		    this(book, 0);
	    }
	    public VolumeHolder(final DomBook book, long nPos) {
		        setVolume(nPos);
	    }

	    public long getVolume() {
		        return volume;
	    }

	    public void setVolume(long newValue) {
		        if (volume == newValue)
			          return;
		        volume = newValue;
		        text = null;
	    }
	}
