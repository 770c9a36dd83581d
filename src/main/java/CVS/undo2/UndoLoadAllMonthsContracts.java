/*
 * Remembers a frame id and a contract code so that execute can load that contract again into an
 * all-months view among the open frames. execute finds the view through findPane, turns the code
 * into a chain descriptor and passes it to the panel. After release clears both fields, execute
 * returns at once.
 */
package CVS.undo2;

import CVS.contentpanes.CVSModulesFactory;
import CVS.ui.options.OptionChainDescriptor;
import CVS.options.allmonths.AllMonthsContentPane;
import CVS.options.allmonths.AllMonthsPanel;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.Undoable;

public class UndoLoadAllMonthsContracts implements Undoable
{
  //    Private part

  private String frameId;
  private String contractCode;

  //    Public part

  /**
   *
   * @param fId
   * @param cCode
   */

  public UndoLoadAllMonthsContracts(String fId, String cCode)
  {
    frameId = fId;
    contractCode = cCode;
  }

  /**
   * Releases the stored state.
   */

  @Override
  public void release()
  {
    frameId = null;
    contractCode = null;
  }

  /**
   * @see CVS.workspace.Undoable#execute()
   */

  @Override
  public void execute()
  {
    if (frameId == null)
    {
      return;
    }
    AllMonthsPanel panel = findPane(frameId);
    if (panel == null)
    {
      return;
    }

    // An empty code maps to the empty descriptor instead of being parsed; a parse result of null
    // is skipped below, leaving the panel unchanged.
    OptionChainDescriptor chain = contractCode.length() == 0
        ? OptionChainDescriptor.empty()
        : OptionChainDescriptor.parse(contractCode);
    if (chain != null)
    {
      panel.setInstrument(chain);
    }
  }

  /**
   *
   * @param frameId
   * @return
   */

  private AllMonthsPanel findPane(String frameId)
  {
    AbstractContentPane pane = CVSModulesFactory.getInstance().findOpenFrame(frameId);
    // instanceof is false for null, so a frame that is not open and a frame of another type both
    // give null.
    if (pane instanceof AllMonthsContentPane)
    {
      return ((AllMonthsContentPane) pane).getView();
    }

    return null;
  }

  /**
   * @return String that describes the action this command can undo.
   */

  @Override
  public String toString()
  {
    return ("Options All Months - Load contracts " + contractCode + " in frame " + frameId);
  }
}
