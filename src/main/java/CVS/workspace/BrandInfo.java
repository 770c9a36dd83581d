/*
 * Supplies fixed values through SizeProvider: a 940 by 400 size, a name string and a web address
 * as the description.
 */
package CVS.workspace;

class BrandInfo implements SizeProvider {

	BrandInfo(WorkspacesFrame frame) {
	}

	@Override
	public int getWidth() {
		return 940;
	}
	
	@Override
	public int getHeight() {
		return 400;
	}

	@Override
	public String getName() {
		return "DemoBrand";
	}

	@Override
	public String getDescription() {
		return "http://www.vendor.example/welcome_page/";
	}

}
