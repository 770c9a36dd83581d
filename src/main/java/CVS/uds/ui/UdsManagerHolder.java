package CVS.uds.ui;

/**
 * A wrapper class which holds an instance of UDS manager.
 */
class UdsManagerHolder extends CVS.resource.CachedValue {
	
    @Override
    protected UdsManager create() {
    	return new UdsManager();
    }
	
    
    protected void resetInstance(UdsManager value) {
    	value.reset();
    }
    

    @Override
    protected void dispose(Object value) {
    	resetInstance ((UdsManager)value);
    }
}
