/*
 * A value pair of a recentering flag and an offset. The copy constructor takes snapshots, and
 * equals and hashCode compare both fields, so two snapshots are equal exactly when the flag and
 * the offset match.
 */
package CVS.ladder.view2;

public class RecenterSettings {

    boolean recentering;
    int offset;

    public RecenterSettings( boolean recentering, int offset) {
        this.recentering = recentering;
        this.offset = offset;
    }

    /**
     * Copies both fields; a null snapshot throws NullPointerException.
     */
    public RecenterSettings( RecenterSettings snapshot) {
        this.recentering = snapshot.recentering;
        this.offset = snapshot.offset;
    }

    public boolean getRecentering() {
        return recentering;
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RecenterSettings)) return false;
        RecenterSettings other = (RecenterSettings) obj;
        if (other.recentering != recentering) return false;
        if (other.offset != offset) return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields that equals compares, so equal settings hash alike.
        result = prime * result + Boolean.hashCode(recentering);
        result = prime * result + Integer.hashCode(offset);
        return result;
    }

    @Override
    public String toString() {
        return "Recentering " + (recentering ? "ON" : "OFF") + ", offset=" + offset;
    }


}
