/*
 * Collects finished scenario tests into success and error lists, each wrapped with its scenario
 * id, and notifies java.util.Observable observers after each change. Notification happens on the
 * event thread: when called from any other thread, a NotifyTask is queued that calls back into
 * notifyOutcomeObservers. As a property listener, it also receives a selection string, matches it
 * against each error outcome's label and forwards matches to the registered selection listeners.
 * release clears the lists, the observers and the listeners; once it has succeeded, later calls do
 * nothing.
 */
package CVS.contingencies;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.listener.PropertyListener;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Observable;

class TestOutcomeTracker extends Observable implements PropertyListener
{
  private ObjectList errorOutcomes;
  private ObjectList successOutcomes;

  private ObjectList selectedListeners;
  private boolean released;

  public void addScenarioTest(TestTask scenarioTest, int scenarioId)
  {
    try
    {
      // Tests in any other state are not stored, but observers are still notified.
      if (scenarioTest.getState() == TestState.SUCCESS)
      {
        successOutcomes.add(new IndexedOrder(scenarioTest, scenarioId));
      }
      else if (scenarioTest.getState() == TestState.ERROR)
      {
        errorOutcomes.add(new IndexedOrder(scenarioTest, scenarioId));
      }

      notifyOutcomeObservers();
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "TestOutcomeTracker.addScenarioTest() - ");
    }
  }

  public TestOutcomeTracker()
  {
    errorOutcomes = new ObjectList();
    successOutcomes = new ObjectList();
    selectedListeners = new ObjectList();
  }

  protected void release()
  {
    if (released)
    {
      return;
    }

    try
    {
      // release references
      errorOutcomes.clear();
      successOutcomes.clear();
      deleteObservers();
      selectedListeners.clear();

      released = true;
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "TestOutcomeTracker.release() - ");
    }
  }

  final void notifyOutcomeObservers()
  {
    // observers are notified on the event thread only
    if (!SwingUtils.isOnEventThread())
    {
      // The queued task re-enters this method on the event thread and takes the else branch.
      SwingUtils.invokeLater(new NotifyTask(this));
    }
    else
    {
      try
      {
        // Observable only delivers notifyObservers after setChanged, so skipping it would silently
        // drop the update.
        setChanged();
        notifyObservers();
      }
      catch (Throwable th)
      {
        ErrorReporter.report(th, getClass(), "ScenarioTracker.notifyTestOutcomeListeners() - ");
      }
    }
  }

  /**
   * Returns the live list, not a copy, so callers see later additions and the clearing done by
   * reset and release.
   */
  public ObjectList getErrorOutcomes()
  {
    return errorOutcomes;
  }

  public ObjectList getSuccessOutcomes()
  {
    return successOutcomes;
  }

// selection management

  private void notifySelectedTestListeners(IndexedOrder testOutcome)
  {
    try
    {
      // The try wraps the whole loop, so an exception from one listener stops the remaining
      // listeners from receiving this outcome.
      for (ScenarioTestListener listener : (Iterable<ScenarioTestListener>) selectedListeners)
      {
        listener.onOutcome(testOutcome);
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "TestOutcomeTracker.notifySelectedTestListeners() - ");
    }
  }

  public void addSelectedTestListener(ScenarioTestListener listener)
  {
    selectedListeners.add(listener);
  }

  public void removeSelectedTestListener(ScenarioTestListener listener)
  {
    selectedListeners.removeIdentity(listener);
  }

  @Override
  public void onPropertyChanged(String action, Object value)
  {
    try
    {
      // Non-string values, including null, are ignored.
      if (!(value instanceof String))
      {
        return;
      }

      String selection = (String) value;
      for (IndexedOrder testOutcome : (Iterable<IndexedOrder>) errorOutcomes.getView())
      {
        TestTask scenarioTest = testOutcome.getOrder();
        // The label is the instance, a literal " - ", then the disposePanel result; for example, 3
        // and "A" give "3 - A". Only error outcomes are searched, and every match is forwarded.
        if ((scenarioTest.getInstance() + " - " + scenarioTest.disposePanel()).equals(selection))
        {
          notifySelectedTestListeners(testOutcome);
        }
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "TestOutcomeTracker.selectionPerformed() - ");
    }
  }

  public void reset()
  {
    // Unlike release, this keeps the observers and selection listeners and tells the observers
    // that the lists are now empty.
    errorOutcomes.clear();
    successOutcomes.clear();
    notifyOutcomeObservers();
  }
}
