/*
 * Holds one algorithm's blocks, parameters, data connections and signal connections, and rebuilds
 * the wiring between them on each revalidate. A new instance already contains a start block and a
 * stop block. loadConfig fills in the rest from XML, but only while the instance is otherwise
 * empty, and then calls revalidate. revalidate clears every port link and connection end, pairs
 * each connection with the ports of the blocks it names, binds block parameters to algorithm
 * parameters or input ports, checks that required ports and all connections are paired, sorts the
 * blocks and initializes them. Its outcome is kept in state and validation, which getConfig and
 * getRegistry return.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.K.algo.basic.BroadcastSource;
import CVS.K.algo.basic.InputAlgo;
import port.InputDataPort;
import port.InputPort;
import port.OutputPort;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Iterator;

class Algorithm2 extends LifecycleObject implements AlgoConfigurable
{
    private ParamStore parameters;
    private BlockSet blocks;
    private ConnectionSet dataConnections;
    private ConnectionSet signalConnections;
    /**
     * UNKNOWN until the first revalidate and VALIDATING while one runs. After that it is VALID or
     * INVALID, decided only by validation.isOk().
     */
    private ValidationStatus state;
    /**
     * Null until revalidate first runs. After that it holds the first failure validateStructure
     * found, or a successful Result when nothing failed.
     */
    private Result validation;

    /**
     * The same name is given to the block set and to both connection sets. The start and stop
     * blocks come from the block set's own algorithm and are added first, so a fresh instance
     * reports two blocks, which is what loadConfig's emptiness check allows for.
     */
    public Algorithm2(String name)
    {
        parameters = new ParamStore();
        blocks = new BlockSet(name);
        dataConnections = new ConnectionSet(name);
        signalConnections = new ConnectionSet(name);
        final BroadcastSource startBlock = blocks.getAlgorithm().newStartBlock();
        blocks.addBlock(startBlock);
        final InputAlgo stopBlock = blocks.getAlgorithm().newStopBlock();
        blocks.addBlock(stopBlock);
        state = ValidationStatus.UNKNOWN;
    }

    @Override
    public void release()
    {
        // Returns early when isReleased2 already reports true, leaving the owned collections
        // untouched.
        if (isReleased2())
        {
            return;
        }

        blocks.release();
        parameters.release();
        dataConnections.release();
        signalConnections.release();
        super.release();
    }

    public ExtendedBlockRegistry getBlocks()
    {
        return blocks;
    }

    public ExtendedBlockInputs getParameters()
    {
        return parameters;
    }

    /**
     * Any other kind, including null, yields null, so callers must check the result.
     */
    public ExtendedValueProvider getConnections(PortKind type)
    {
        if (type == PortKind.DATA)
        {
            return dataConnections;
        }
        else if (type == PortKind.SIGNAL)
        {
            return signalConnections;
        }

        return null;
    }

    @Override
    public void loadConfig(XmlNode config)
    {
        try
        {
            // Only load into an algorithm that holds nothing beyond its start and stop blocks
            if (blocks.getBlockCount() > 2 || parameters.size() > 0
                    || signalConnections.getConnectionCount() > 0 || dataConnections.getConnectionCount() > 0)
            {
                // Returning here also skips revalidate, so a rejected load leaves state and
                // validation as they were.
                return;
            }

            // Each section is optional, and a missing child leaves that part empty. Connections
            // are only read here; they are matched to ports later, in revalidate.
            XmlNode subNode = config.getChild("blocks");

            if (subNode != null)
            {
                blocks.loadBlocksFromXml(subNode);
            }

            subNode = config.getChild("parameters");

            if (subNode != null)
            {
                parameters.loadParams(subNode);
            }

            subNode = config.getChild("signals");

            if (subNode != null)
            {
                signalConnections.loadConnectionsFromXml(subNode);
            }

            subNode = config.getChild("data");

            if (subNode != null)
            {
                dataConnections.loadConnectionsFromXml(subNode);
            }
        }
        catch (Throwable e)
        {
            // A throw from any loader is reported and skips the sections after it, but revalidate
            // below still runs on whatever was loaded.
            ErrorReporter.report(e, getClass(), "ALGO - load algorithm from XML");
        }

        // Runs after both a completed and a failed load, so the connections read from XML are
        // paired and checked straight away.
        revalidate();
    }

    @Override
    public ValidationStatus getConfig()
    {
        return state;
    }

    public void revalidate()
    {
        // The state stays VALIDATING if an exception leaves revalidate. Only execute can throw
        // here, because every other step catches its own errors.
        state = ValidationStatus.VALIDATING;

        // Links and connection ends from an earlier pass are cleared first, so a removed block or
        // connection cannot leave a stale pairing behind.
        unpairConnections(blocks, dataConnections, signalConnections);
        pairDataConnections(blocks, dataConnections);
        pairSignalConnections(blocks, signalConnections);
        // The PORT branch of bindBlockParameters reads hasLinks on input ports, so this must
        // follow the clearing and pairing of this pass.
        bindParameters(blocks, parameters);
        // Sorting and initialization run whatever validation finds; only this result decides
        // between VALID and INVALID below.
        validation = validateStructure(blocks, dataConnections, signalConnections);
        // Sort the algorithm
        execute(blocks, dataConnections, signalConnections);
        // Initialize the blocks
        initializeBlocks(blocks);

        if (validation.isOk())
        {
            state = ValidationStatus.VALID;
        }
        else
        {
            state = ValidationStatus.INVALID;
        }
    }

    @Override
    public Result getRegistry()
    {
        // Null before the first revalidate.
        return validation;
    }

    /**
     * Reruns block initialization alone, without unpairing, pairing, validating or sorting again.
     */
    public void initialize()
    {
        initializeBlocks(blocks);
    }

    /**
     * One try surrounds the loop, so if one block's initialize throws, the error is reported and
     * the blocks after it are not initialized.
     */
    private void initializeBlocks(BlockRegistry blocks)
    {
        try
        {
            ObjectListView blockList = blocks.getProvider();

            for (AlgoBlock block : (Iterable<AlgoBlock>) blockList)
            {
                block.initialize();
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - initialize blocks");
        }
    }

    /**
     * bindBlockParameters catches its own failures, so a problem in one block does not stop the
     * other blocks from being bound.
     */
    private void bindParameters(BlockRegistry blocks, BlockInputs parameters)
    {
        try
        {
            ObjectListView blockList = blocks.getProvider();

            for (AlgoBlock block : (Iterable<AlgoBlock>) blockList)
            {
                bindBlockParameters(block, parameters);
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - bind the parameters to source");
        }
    }

    /**
     * Only links named ALGO or PORT are bound. Null links, NONE and any other name are skipped and
     * keep whatever data source they had.
     */
    private void bindBlockParameters(AlgoBlock block, BlockInputs parameters)
    {
        try
        {
            Param2 param;
            ParamLink link;

            for (Iterator<Param2> itr = ((Iterable<Param2>) block.getParameters().getPeriod()).iterator(); itr.hasNext();)
            {
                param = itr.next();
                link = param.getSourceLink();

                if (link == null || link == ParamLink.NONE)
                {
                    continue;
                }

                if ("ALGO".equals(link.getName()))
                {
                    // The link's path is used as the name to look up among the algorithm's own
                    // parameters.
                    link.setDataSource(parameters.getParameter(link.getPath()));
                }
                else if ("PORT".equals(link.getName()))
                {
                    // For a PORT link, the path names one of the block's data inputs. If that port
                    // is not an InputDataPort, the cast throws; the catch reports it and the
                    // block's remaining parameters are not bound.
                    String path = link.getPath();
                    InputDataPort port = (InputDataPort) block.getInputs().getOutput(path);

                    InputDataPort source = port;

                    // An optional port without links provides no value
                    if (port == null || (port.getConstraint() == PortMode.OPTIONAL && !port.hasLinks()))
                    {
                        source = null;
                    }

                    // A required input without links is still bound here; validatePorts reports it
                    // later in revalidate.
                    link.setDataSource(source);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - link the block parameters");
        }
    }

    private void unpairConnections(BlockRegistry blocks, ValueProvider dataConnections, ValueProvider signalConnections)
    {
        try
        {
            AlgoBlock block;
            ObjectListView blockList;
            blockList = blocks.getProvider();

            // Each list is iterated while holding the lock of its backing list.
            synchronized (blockList.getList())
            {
                for (Iterator<AlgoBlock> itr = blockList.iterator(); itr.hasNext();)
                {
                    block = itr.next();
                    // All four port stores of every block are cleared: data inputs, data outputs,
                    // input signals and output targets.
                    unpairPorts(block.getInputs());
                    unpairPorts(block.getOutputs());
                    unpairPorts(block.getInputSignals());
                    unpairPorts(block.getOutputTargets());
                }
            }

            ObjectListView connList;
            connList = dataConnections.getValue();
            Connection conn;

            synchronized (connList.getList())
            {
                for (Iterator<Connection> itr = connList.iterator(); itr.hasNext();)
                {
                    conn = itr.next();
                    // The casts select the InputPort and OutputPort overloads for a null argument.
                    // Both ends are nulled, so a connection that pairing cannot resolve again
                    // stays unpaired.
                    conn.bindSource((InputPort) null);
                    conn.bindTarget((OutputPort) null);
                }
            }

            connList = signalConnections.getValue();

            synchronized (connList.getList())
            {
                for (Iterator<Connection> itr = connList.iterator(); itr.hasNext();)
                {
                    conn = itr.next();
                    conn.bindSource((InputPort) null);
                    conn.bindTarget((OutputPort) null);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - unpair all the ports");
        }
    }

    private void unpairPorts(BlockOutputs store)
    {
        // This catch is per store, so one failing store does not stop the other stores of the same
        // block from being cleared.
        try
        {
            ObjectListView portList = store.getEnd();
            synchronized (portList.getList())
            {
                Port port;

                for (Iterator<Port> itr = portList.iterator(); itr.hasNext();)
                {
                    port = itr.next();
                    port.clearLinks();
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - unpair all the ports");
        }
    }

    private void pairDataConnections(BlockRegistry blocks, ValueProvider dataConnections)
    {
        try
        {
            Connection conn;
            OutputPort owner;
            InputPort target;
            AlgoBlock block;

            for (Iterator<Connection> itr = dataConnections.getValue().iterator(); itr.hasNext();)
            {
                conn = itr.next();
                // Each end starts as null and stays null when the block id is null, the block is
                // not found, or the block has no port with that id. It is then bound as null.
                owner = null;

                if (conn.getFromBlockId() != null)
                {
                    block = blocks.findBlock(conn.getFromBlockId());

                    if (block != null)
                    {
                        // Data connections start at a block's outputs and end at another block's
                        // inputs. The signal variant below uses output targets and input signals
                        // instead.
                        owner = (OutputPort) block.getOutputs().getOutput(conn.getFromPortId());
                    }
                }

                target = null;

                if (conn.getToBlockId() != null)
                {
                    block = blocks.findBlock(conn.getToBlockId());

                    if (block != null)
                    {
                        target = (InputPort) block.getInputs().getOutput(conn.getToPortId());
                    }
                }

                // The input port found on the to-side is passed to bindSource, and the output port
                // from the from-side is passed to bindTarget.
                conn.bindSource(target);
                conn.bindTarget(owner);
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - pair the algorithm data connections");
        }
    }

    /**
     * Resolves ends the same way as pairDataConnections, but looks ports up in getOutputTargets on
     * the from-side and getInputSignals on the to-side.
     */
    private void pairSignalConnections(BlockRegistry blocks, ValueProvider signalConnections)
    {
        try
        {
            Connection conn;
            OutputPort owner;
            InputPort target;
            AlgoBlock block;

            for (Iterator<Connection> itr = signalConnections.getValue().iterator(); itr.hasNext();)
            {
                conn = itr.next();
                owner = null;

                if (conn.getFromBlockId() != null)
                {
                    block = blocks.findBlock(conn.getFromBlockId());

                    if (block != null)
                    {
                        owner = (OutputPort) block.getOutputTargets().getOutput(conn.getFromPortId());
                    }
                }

                target = null;

                if (conn.getToBlockId() != null)
                {
                    block = blocks.findBlock(conn.getToBlockId());

                    if (block != null)
                    {
                        target = (InputPort) block.getInputSignals().getOutput(conn.getToPortId());
                    }
                }

                conn.bindSource(target);
                conn.bindTarget(owner);
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - pair the algorithm signal connections");
        }
    }

    private Result validateStructure(BlockRegistry blocks, ValueProvider dataConnections, ValueProvider signalConnections)
    {
        // The first failure wins. Blocks are checked store by store, then data connections, then
        // signal connections, and each later phase runs only while result is still ok.
        Result result = Result.SUCCESS;

        try
        {
            ObjectListView blockList;
            blockList = blocks.getProvider();

            synchronized (blockList.getList())
            {
                for (Iterator<AlgoBlock> itr = blockList.iterator(); itr.hasNext();)
                {
                    AlgoBlock block = itr.next();
                    result = validatePorts(block.getLabel(), block.getInputs());

                    if (!result.isOk())
                    {
                        // These breaks leave only the block loop; the isOk checks below then skip
                        // both connection phases.
                        break;
                    }
                    result = validatePorts(block.getLabel(), block.getOutputs());

                    if (!result.isOk())
                    {
                        break;
                    }
                    result = validatePorts(block.getLabel(), block.getInputSignals());

                    if (!result.isOk())
                    {
                        break;
                    }
                    result = validatePorts(block.getLabel(), block.getOutputTargets());

                    if (!result.isOk())
                    {
                        break;
                    }
                }
            }

            if (result.isOk())
            {
                ObjectListView connList = dataConnections.getValue();

                synchronized (connList.getList())
                {
                    for (Iterator<Connection> itr = connList.iterator(); itr.hasNext();)
                    {
                        Connection conn = itr.next();
                        result = validateConnection(conn);

                        if (!result.isOk())
                        {
                            break;
                        }
                    }
                }
            }

            if (result.isOk())
            {
                ObjectListView connList = signalConnections.getValue();

                synchronized (connList.getList())
                {
                    for (Iterator<Connection> itr = connList.iterator(); itr.hasNext();)
                    {
                        Connection conn = itr.next();
                        result = validateConnection(conn);

                        if (!result.isOk())
                        {
                            break;
                        }
                    }
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - validate algorithm");
            // An exception becomes a failed Result carrying its message, so revalidate sets
            // INVALID.
            result = new Result(e.getMessage());
        }

        return result;
    }

    private Result validateConnection(Connection conn)
    {
        Result result = Result.SUCCESS;

        try
        {
            if (!conn.isRunnable())
            {
                result = new Result("Connection " + conn.getId() + " from port " + conn.getFromBlockId() + "." + conn.getFromPortId() + " is not paired!");
            }

            // The identity check against Result.SUCCESS keeps the first message, so a connection
            // failing both checks reports only its from-side.
            if (!conn.isValid() && result == Result.SUCCESS)
            {
                result = new Result("Connection " + conn.getId() + " to port " + conn.getToBlockId() + "." + conn.getToPortId() + " is not paired!");
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - validate connection");
            result = new Result(e.getMessage());
        }

        return result;
    }

    private Result validatePorts(String label, BlockOutputs store)
    {
        Result result = Result.SUCCESS;

        try
        {
            ObjectListView portList = store.getEnd();
            synchronized (portList.getList())
            {
                Port port;

                for (Iterator<Port> itr = portList.iterator(); itr.hasNext();)
                {
                    port = itr.next();

                    // OPTIONAL and BROADCAST ports may stay unlinked. Any other port without links
                    // fails and ends the scan; for example, an unlinked required port in1 on block
                    // B gives "Port B.in1 not paired."
                    if (!port.hasLinks() && (port.getConstraint() != PortMode.OPTIONAL && port.getConstraint() != PortMode.BROADCAST))
                    {
                        result = new Result("Port " + label + "." + port.getName() + " not paired.");
                        break;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - unpair all the ports");
            result = new Result(e.getMessage());
        }

        return result;
    }

    /**
     * The sorter works on the blocks and both connection sets. It is released only after
     * sortBlocks returns normally, and an exception from either call leaves revalidate.
     */
    private void execute(BlockSet blocks, ValueProvider dataConnections, ValueProvider signalConnections)
    {
        final BlockSorter sorter = new BlockSorter(blocks, dataConnections, signalConnections);
        sorter.sortBlocks();
        sorter.release();
    }
}
