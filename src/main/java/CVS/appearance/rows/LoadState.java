/*
 * Ordered load stages whose ranks, EMPTY 0 through HISTORY_LOADED 4, callers compare numerically.
 */
package CVS.appearance.rows;

public enum LoadState {
    EMPTY(0),
    LOADING(1),
    QUOTES_LOADED(2),
    LOGS_LOADED(3),
    HISTORY_LOADED(4);

    int rank;

    LoadState(int rank) {
        this.rank=rank;
    }

    public int getRank() {
        return rank;
    }
}
