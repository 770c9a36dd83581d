/*
 * Carries one popup-menu choice to each MenuActionListener: the command string, the clicked column
 * identifier and the block trade on that row; it has no setters.
 */
package CVS.blocktrades;

import CVS.quotes.BlockTrade;

class ActionContext {

    private String command;
    private String column;
    private BlockTrade contract;

    public ActionContext(String command, String column, BlockTrade contract) {

        this.command = command;
        this.column = column;
        this.contract = contract;
    }

    public String getCommand() {
        return command;
    }

    public BlockTrade getContract() {
        return contract;
    }
}
