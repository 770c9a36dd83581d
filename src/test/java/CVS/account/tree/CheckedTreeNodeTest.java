package CVS.account.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The check states of the account picker's tree: ALL ACCOUNTS, one group per symbol, a leaf per
 * account.
 */
class CheckedTreeNodeTest {

    @Test
    void anAccountCheckedInOneOfTwoGroupsLeavesAllAccountsPartlyChecked() {
        AllAccountsNode root = new AllAccountsNode();
        CheckedTreeNode es = new CheckedTreeNode("ESH27");
        CheckedTreeNode checked = new CheckedTreeNode("AC: demo");
        es.add(checked);
        es.add(new CheckedTreeNode("AC: paper"));
        CheckedTreeNode cl = new CheckedTreeNode("CLG27");
        cl.add(new CheckedTreeNode("AC: demo"));
        root.add(es);
        root.add(cl);

        checked.setState(2);

        assertEquals(1, es.getState());
        assertEquals(1, root.getState());
    }
}
