/*
 * Each run wraps the owning AutoPrinter's collected text into pages in the given font and prints
 * them in the owner's orientation. It then empties that buffer and cancels itself.
 */
package CVS.order.log;

import CVS.print.Printer;
import CVS.util.ScheduledTask;

import java.awt.Font;
import java.util.Objects;

class ArchiveFlushTask extends ScheduledTask
{
	final Font font;
	
	final AutoPrinter owner;

	ArchiveFlushTask(AutoPrinter owner, Font font)
	{
		this.font = font;

		this.owner = Objects.requireNonNull(owner);
	}
	
  @Override
	public void cancelSafely()
	{
		super.cancelSafely();
	}


	@Override
	public void execute()
	{		
		WrappedTextPager pager = new WrappedTextPager(owner.owner.toString(), font);
		
		Printer.getInstance().printWithOptions(pager, owner.orientation, false);
			
		owner.owner.delete(0, owner.owner.length());
		
		cancelSafely();
	}
}
