/*
 * Task that passes a fixed leg count to TicketEntryContentPane.requestLegsNumber, which posts it
 * through invokeAndWait when called off the event thread.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class LegsNumberChangeTask extends RunnableTask
{
  final LegCount legsNumber;
  final TicketEntryContentPane ticketPane;

  LegsNumberChangeTask(TicketEntryContentPane contentPane, LegCount legCount)
  {
    this.legsNumber = legCount;
    Objects.requireNonNull(contentPane); this.ticketPane = contentPane;
  }

  @Override
  protected void execute()
  {
    ticketPane.requestLegsNumber(legsNumber);
  }
}
