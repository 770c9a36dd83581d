/*
 * Holds a found substring and its start offset (-1 until set).
 */
package CVS.quickentry;

import java.util.Objects;

class Fragment {
	String text;
	int offset;
	
	Fragment(QuickEntryDocument owner) {
		Objects.requireNonNull(owner);
		this.text = null;
		this.offset = -1;
	}
}
