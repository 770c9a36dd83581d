package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Manage (load, create) blocks for collectively building algorithm.
 * */
public class BlockSet extends LifecycleObject
    implements ExtendedBlockRegistry {
    /**
     * Holds the labels of the blocks, in the same order as the blocks list.
     */
    private ObjectList blockSignals;
    private ObjectList blocks;
    /**
     * Provide methods to create block by XML node or natively
     * */
    private AlgorithmBuilder algorithm;

    /**
     * Construct object for given algorithm.
     * @param algorithmName one algorithm being accessed.
     * */
    public BlockSet(String algorithmName) {
        this.algorithm = new AlgorithmBuilder(algorithmName);
        blocks = new ObjectList();
        blockSignals = new ObjectList();
    }

    /**
     * Free memory
     * */
    @Override
    public void release() {
        if (isReleased2())return;
        blockSignals.release();
        // Blocks added here are owned by this set and are released along with the list.
        synchronized(blocks) {
            for(int i=0;i<blocks.size();i++)
                ((AlgoBlock)blocks.get(i)).release();
            blocks.release();
        }
        algorithm.release();
        super.release();
    }

    /**
     * Get AlgorithmBuilder capable of creating blocks capable of doing function.
     * */
    public AlgorithmBuilder getAlgorithm() {
        return algorithm;
    }

    public void addBlock(AlgoBlock block) {
       if (block == null)
           return;
       // Labels are unique. A block whose label is already present is ignored, so the first one
       // wins.
       if (findBlock(block.getLabel()) != null)
           return;
        blocks.add(block);
        blockSignals.add(block.getLabel());
    }

    /**
     * The blocks are not released here, so a caller can add them back in a new order.
     */
    public void clearBlocks() {
        blockSignals.clear();
        blocks.clear();
    }

    public int getBlockCount() {
        return blocks.size();
    }

    @Override
    public ObjectListView getProvider() {
        return blocks.getView();
    }

    @Override
    public AlgoBlock findBlock(String label) {
        // This is a linear scan under the list lock. It gives null when no label matches.
        synchronized(blocks) {
            AlgoBlock result = null;
            for (int i = 0; i < blocks.size(); i++) {
                AlgoBlock b = (AlgoBlock) blocks.get(i);
                if (b.getLabel().equals(label)) {
                    result = b;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Load algorithm node from XML.
     * <p>
     * Each XML child is a block which is created and added;
     * errors are reported.
     * </p>
     * */
    public void loadBlocksFromXml(XmlNode node) {
        try {
            // A null block is skipped by addBlock. An exception outside a single block build stops
            // the remaining children.
            for (XmlNode n : (Vector<XmlNode>) node.getChildren()) {
                AlgoBlock block = algorithm.buildBlockFromXml(n);
                addBlock(block);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - load blocks from XML");
        }
    }
}
