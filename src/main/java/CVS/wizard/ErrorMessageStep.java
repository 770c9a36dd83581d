package CVS.wizard;

import CVS.util.RunnableTask;

/**
 * Helper class to show an error message on the order entry screen.
 */
class ErrorMessageStep
  extends RunnableTask
{
  final OrderEntryScreen owner ;

  ErrorMessageStep(OrderEntryScreen owner)
  {
    this.owner = owner;
  }

  @Override
  protected void execute()
  {
    // Fixed text under the "Error" key, not looked up through Messages like the other captions.
    this.owner.onComponentChanged("Error","Some of the fields have invalid values.");
  }
}
