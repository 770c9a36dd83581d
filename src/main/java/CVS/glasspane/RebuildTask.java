package CVS.glasspane;

import CVS.util.RunnableTask;

// Rebuilds the glass pane to match the current logo
class RebuildTask extends RunnableTask
{
	// The object to rebuild
	final LogoGlassPane pane;


	//
	// >> PACKAGE
	//

	// Creates a new RebuildTask
	RebuildTask( LogoGlassPane pane )
	{
		this.pane = pane;
	}


	//
	// >> OVERRIDEN
	//

	// Task execution method
	@Override
	protected void execute()
	{
		// Runs on the event dispatch thread, so rebuild goes straight to building.
		pane.rebuild();
	}
}
