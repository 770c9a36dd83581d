/*
 * Settings key for a book proxy: the depth source, whether depth is capped, and the cap. equals
 * compares all three fields. hashCode is computed once and cached, which stays valid because no
 * field is reassigned after construction.
 */
package CVS.book.proxy;

import CVS.quotes.BookMode;

import java.util.Objects;

public class ProxyKey {

    private BookMode source;

    private boolean limited;

    private int maxDepth;

    private int cachedHash;

    private boolean hashComputed;

    public ProxyKey(BookMode source, boolean limited, int maxDepth) {
        this.source = source;
        this.limited = limited;
        this.maxDepth = maxDepth;
    }

    public BookMode getSource() {
        return source;
    }

    public boolean getLimited() {
        return limited;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    @Override
    public boolean equals(Object o) {
        try {
            if (o == null) return false;
            // An argument that is not a ProxyKey throws ClassCastException here, which is caught
            // and yields false.
            ProxyKey k = (ProxyKey) o;
            return (k.source == source) && (k.limited == limited) && (k.maxDepth == maxDepth);
        } catch (Throwable ignored) {

        }
        return false;
    }

    @Override
    public int hashCode() {
        if (!hashComputed) {
            final int prime = 31;
            int result = 1;

            // source may be null; Objects.hashCode maps it to 0.
            result = prime * result + Objects.hashCode(source);
            result = prime * result + Boolean.hashCode(limited);
            result = prime * result + Integer.hashCode(maxDepth);

            cachedHash = result;
            hashComputed = true;
        }
        return cachedHash;
    }
}
