/*
 * Link with no data source, used as ParamLink.NONE in place of null.
 */
package CVS.K.algo;

class NullParamLink extends ParamLink {

	@Override
	public SourceProvider getDataSource() {
		return null;
	}
}
