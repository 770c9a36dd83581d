/*
 * Validates one scenario's input legs and records the outcome in the tester. doWork builds a
 * MultiLegTicket from the legs and stores the validation result; complete then picks the order to
 * compare, logs it with a separator and counts a failure when it differs from the scenario's
 * expectation.
 */
package CVS.multileg.tester;

import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.orderentry5.MultiLegOrder;
import CVS.orderentry5.MultiLegTicket;
import CVS.orderentry5.MultiLegResult;

import java.util.Objects;

class ValidationTask extends LargeOperation
{
	private MultiLegResult result;
	private MultiLegScenario scenario;
	final MultiLegOrdersTester owner;

	ValidationTask(MultiLegOrdersTester ownerIn, MultiLegScenario scenarioIn)
	{
		super(true);
		owner = Objects.requireNonNull(ownerIn);
		scenario = scenarioIn;
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public void doWork()
	{
		try
		{
			MultiLegTicket ticket = new MultiLegTicket(owner, scenario.getLegs().getView());
			result = ticket.validate();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegOrdersTester.runLargeOp() - ");
		}
	}

	@Override
	public void complete()
	{
		try
		{
			// A spread-ready result is judged by its secondary order, otherwise by its primary; if
			// doWork reported a failure, result is still null and the exception here is reported
			// by the catch.
			MultiLegOrder o = result.isSpreadReady() ? result.getSecondary() : result.getPrimary();
			boolean sameOrderValues = OrderTextFormatter.matchesOrder(scenario, o);
			owner.resultPane.logTest(result, scenario);
			owner.resultPane.appendSeparator();
			if (!sameOrderValues)
			{
				owner.testPanel.recordFailure();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegOrdersTester.runInEventsThreadAfterLargeOp() - ");
		}

	}
}
