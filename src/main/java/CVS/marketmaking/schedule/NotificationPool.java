/*
 * Supplies NotificationDispatcher instances to the CachedValue base: create builds a dispatcher,
 * which starts its worker thread, and dispose stops that worker.
 */
package CVS.marketmaking.schedule;

import CVS.resource.CachedValue;

class NotificationPool extends CachedValue {
	/** Create new dispatcher.
	 */
	@Override
	protected NotificationDispatcher create(){
		return new NotificationDispatcher() ;
	}

	/** Stop the dispatcher's worker.
	 */
	protected void disposeItem( NotificationDispatcher item ){
		item.stopWorker() ;
	}

	@Override
	protected void dispose( Object value ){
		disposeItem( (NotificationDispatcher) value ) ;
	}
}
