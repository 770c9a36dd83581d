package CVS.orderentry;

/**
 * Task that calls hide4 (fit the window to the preview) on the panel given at construction. The target must not be null.
 */
class OrderPanelRefreshTask extends CVS.util.RunnableTask
{
		final OrderPreviewPanel target;
		OrderPanelRefreshTask (OrderPreviewPanel target) { if (target == null) throw new NullPointerException();
				
				this.target = target; }
		@Override
		protected void execute ()
				{ target.hide4(); }
}
