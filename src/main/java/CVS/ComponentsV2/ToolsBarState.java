package CVS.ComponentsV2;

/**
 * SHOULD_REBUILD lets scheduleRebuild skip queuing a second rebuild task.
 */
enum ToolsBarState
{
	IDLE, SHOULD_REBUILD, IS_REBUILDING;

}
