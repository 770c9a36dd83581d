/*
 * Carries a ticket to a DescriptionArea and calls its update, letting update run again on the
 * event thread.
 */
package order.description;

import CVS.r.order.MultiLegOrder;
import CVS.util.RunnableTask;

class UpdateTask
    extends RunnableTask
{
    final MultiLegOrder ticket;
    final DescriptionArea owner;

    UpdateTask(DescriptionArea descriptionAreaController, MultiLegOrder ticket)
    {
        this.ticket = ticket;
        this.owner = descriptionAreaController;
    }

    @Override
    protected void execute()
    {
        owner.update(ticket);
    }
}
