package CVS.algo.table;

import CVS.LifecycleObject;

public class TestDataSource extends LifecycleObject {
	
	private boolean customValue;
	private String label;
	
	/**
	 * Create a test data source with a default value
	 */
	public TestDataSource() {
		// The default source answers every tag with "Testing Value ", including the trailing
		// space.
		customValue = false;
	}
	
	public TestDataSource(String label) {
		customValue = true;
		this.label = label;
	}

	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	protected void release() {
		if (isReleased2()) return;
		super.release();
	}
	
	/**
	 * @return <code>true</code> if the data source was built with a label, in which case <code>getTestValue(String tag)</code> returns null,
	 * or <code>false</code> if the data source is the default one and will return a default test value
	 */
	public boolean isCustomValue() {
		return customValue;
	}
	
	public Object getTestValue(String tag) {
		// A labelled source always returns null. The tag is never read in either case.
		if (customValue) return null;
		return "Testing Value ";
	}
}
