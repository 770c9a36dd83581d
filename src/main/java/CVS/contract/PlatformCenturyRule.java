/*
 * Puts two-digit years in the current century only for a non-null product whose short code is
 * exactly JFX or APEX.
 */
package CVS.contract;

public class PlatformCenturyRule implements CenturyRule {

	private Security product;

	public PlatformCenturyRule(Security product) {
		this.product = product;
	}

	public boolean usesCurrentCentury() {
		boolean usesCurrentCentury = false;
		if (null != product) {
			String shortCode = product.getShortCode();
			usesCurrentCentury = shortCode.equals("JFX") || shortCode.equals("APEX");
		}
		return usesCurrentCentury;
	}
}
