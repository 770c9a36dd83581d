package CVS.G.greeks;

/**
 * The greeks a pricing model computes. The id keys the per-greek price caches; ids start at 1 so
 * that calls and puts never share a key.
 */
public enum Greek {
	DELTA(1), GAMMA(2), VEGA(3), THETA(4), RHO(5);

	private final int id;

	Greek(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
