package CVS.test;

import CVS.util.RunnableTask;

import com.teamdev.jxbrowser.browser.Browser;

import java.util.Objects;

/**
 * Runs on the browser context: creates the browser that the authentication test navigates with,
 * and hands it to the navigation test.
 */
class InvalidConditionsMessage extends RunnableTask
{
	final AuthTester owner;

	InvalidConditionsMessage(AuthTester owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute()
	{
		owner.runNavigationTest(new Browser());
	}
}
