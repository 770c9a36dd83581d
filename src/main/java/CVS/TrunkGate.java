package CVS;

/**
 * Gate of the stock contract formats ("S." strings), as FeatureGate gates the FX ("FX.") and CFD
 * ("CFD.") formats.
 */
public final class TrunkGate {

	private TrunkGate() {
	}

	/**
	 * Whether stock contracts are read and written in their "S." formats; the stock popup follows
	 * the same gate.
	 */
	public static boolean disconnected4() {
		return FeatureGate.isStockPopupEnabled();
	}
}
