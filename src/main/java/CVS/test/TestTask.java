/*
 * Timer task that, when it fires, runs the owning AuthTester's authentication test.
 */
package CVS.test;

import CVS.util.ScheduledTask;

import java.util.Objects;

class TestTask extends ScheduledTask
{
	final AuthTester owner;

	TestTask(AuthTester owner)
	{
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void execute()
	{
		owner.runAuthTest();
	}
}
