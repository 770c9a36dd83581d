package CVS.K.algo;

import java.util.Objects;

/**
 * Node for sorting algorithm blocks.
 * */
class SortNode {
    String name;
    /**
     * The smallest chain position of the block; 0 for start and for blocks on no chain.
     */
    int score;
    SortNode(BlockSorter owner){
    	Objects.requireNonNull(owner);
        score = 0;
    }
}
