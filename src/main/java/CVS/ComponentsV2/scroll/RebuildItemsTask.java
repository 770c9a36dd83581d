/*
 * Deferred call to ScrollableList.rebuild, posted when rebuild runs off the event thread so that
 * the rebuild happens there instead.
 */
package CVS.ComponentsV2.scroll;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildItemsTask extends RunnableTask {
	
	final ScrollableList list;
	
	RebuildItemsTask(ScrollableList list) {
		super();
		
		Objects.requireNonNull(list);
		this.list = list;
	}
	
	@Override
	protected void execute() {
		//	Rebuild on the event thread
		this.list.rebuild();
	}

}
