package CVS.undo2;

import CVS.ui.options.OptionChainDescriptor;
import CVS.ui.options.OptionsContentPane;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.Undoable;

/**
 * UndoLoadOptionsContract supports the undo of loading a contract
 * (by an OptionsContentPane).
 *
 */
public class UndoLoadOptionsContract implements Undoable
{

    // the id of the frame the contract was loaded in
    private String frameId;

    // the contract code of the contract to reload
    private String contractCode;

    // whether the contract was part of an all-months and needs to be part
    private boolean allMonths;

    // property of revert
    private boolean revert;

    /**
     * Constructs a UndoLoadOptionsContract object.
     *
     * @param fId      frame id
     * @param newChain the new contract
     * @param locked   whether the contract needs to be in the
     *                 all-months panel
     * @param flag     the value of the revert property
     */
    public UndoLoadOptionsContract(String fId, OptionChainDescriptor newChain, boolean locked,
                                   boolean flag)
    {
        // With a null frame id or chain, every field keeps its default value, so undo returns at
        // once.
        if (fId == null || newChain == null)
        {
            return;
        }

        try
        {
            frameId = fId;
            // The contract is stored as a string and rebuilt with parse in undo, so toString and
            // parse must round-trip; an empty string maps to the empty descriptor.
            contractCode = newChain.toString();
            allMonths = locked;
            revert = flag;
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(),
                    "UNDO - Load contract constructor.");
        }
    }

    /**
     * Constructs a UndoLoadOptionsContract object.
     *
     * @param fId      frame id
     * @param cCode    the new contract code
     * @param locked   whether the contract needs to be in the
     *                 all-months panel
     * @param flag     the value of the revert property
     */
    public UndoLoadOptionsContract(String fId, String cCode, boolean locked, boolean flag)
    {
        if (fId == null || cCode == null)
        {
            return;
        }

        try
        {
            frameId = fId;
            contractCode = cCode;
            allMonths = locked;
            revert = flag;
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(),
                    "UNDO - Load contract constructor.");
        }
    }

    /**
     * Undoes the loading of the contract.
     */
    @Override
    public void execute()
    {
        // need frameId for lookup
        if (frameId == null || contractCode == null)
        {
            return;
        }

        try
        {
            // the options content pane in the mdi with frameId
            OptionsContentPane optionsChain = OptionsPaneLookup.getPane(frameId);

            if (optionsChain != null)
            {
                OptionChainDescriptor contract = null;
                // Empty text is not passed to parse; it selects the empty descriptor instead.
                if (contractCode.length() == 0)
                {
                    contract = OptionChainDescriptor.empty();
                }
                else
                {
                    contract = OptionChainDescriptor.parse(contractCode);
                }
                // The two calls differ only in the third argument: false on the Swing event
                // thread, true on any other thread.
                if (SwingUtils.isOnEventThread())
                {
                    optionsChain.loadContractInternal(contract, allMonths, false, revert, true);
                }
                else
                {
                    optionsChain.loadContractInternal(contract, allMonths, true, revert, true);
                }
            }
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(), "UNDO - Load contract");
        }
    }

    /**
     * @see CVS.workspace.Undoable#release()
     */
    @Override
    public void release()
    {
        // Clearing both strings makes any later undo return at the first check.
        frameId = null;
        contractCode = null;
    }

    /**
     * @return String describing this undo object
     */
    @Override
    public String toString()
    {
        return "AO - Load contract = " + contractCode +
                " in frame id = " + frameId;
    }

}
