/*
 * Tells the CachedValue base how to build an AlgoManager and how to tear one down;
 * AlgoManager.getInstance obtains its instance through this factory's getOrCreate.
 */
package CVS.algo.ui.manager;

import CVS.resource.CachedValue;

final class AlgoFactory extends CachedValue {

	@Override
	protected AlgoManager create(){
		return new AlgoManager();
	}

	protected void releaseAlgo(AlgoManager instance){
		if(instance != null){
			instance.dispose();
			instance = null;
		}
	}

	@Override
	protected void dispose(Object instance){
		releaseAlgo((AlgoManager)instance);
	}
}
