/*
 * Formats an algorithm's parameters, blocks and connections, plus status changes and free
 * messages, as text. Each message goes to an IdSequence sink when one was given, otherwise to
 * AlgoLogger. Every message starts with a header holding the algorithm's name in square brackets.
 * The list methods put one entry per line and indent each continuation line by the sink's
 * nextValue (or 22 without a sink) plus the header length, so later entries line up under the
 * first. Each public method borrows a StringBuilder from StringBuilderPool and recycles it after
 * its catch, so the builder goes back to the pool even when formatting fails.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.K.algo.basic.BroadcastSource;
import CVS.K.algo.basic.InputAlgo;
import algo.datasource.DataSourceBase;
import algo.formula.FormulaAlgorithm;
import algo.logic.LogicAlgorithm;
import CVS.K.algo.triggers.KindedAlgo;
import algo.mock.MockAlgoBlock;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class AlgorithmLogger extends LifecycleObject
{
    /**
     * Read only for its name in each header; it is null after release.
     */
    private Algorithm descriptor;
    /**
     * Optional. When it is null, the indent base is 22 and messages go to AlgoLogger.
     */
    private IdSequence logSink;

    public AlgorithmLogger(Algorithm impl)
    {
        descriptor = impl;
    }

    public AlgorithmLogger(Algorithm impl, IdSequence sink)
    {
        descriptor = impl;
        logSink = sink;
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        logSink = null;
        descriptor = null;

        super.release();
    }

    /**
     * A null descriptor, as after release, still produces the brackets and separator, with no name
     * between them.
     */
    private void appendHeader(StringBuilder sb)
    {
        try
        {
            Algorithm algo = descriptor;
            sb.append("[");

            if (algo != null)
            {
                sb.append(algo.getName());
            }

            sb.append("] - ");
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - log algorithm header");
        }
    }

    public void log(String msg)
    {
        StringBuilder sb = StringBuilderPool.borrow();

        try
        {
            appendHeader(sb);
            sb.append(msg);
            write(sb.toString());
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - log algortihm message: " + msg);
        }

        StringBuilderPool.recycle(sb);
    }

    public void logSeparator()
    {
        // The separator is written as an ordinary message, so it carries the header too.
        log("=====================================================");
    }

    /**
     * Builds a single line such as "[name] - STATUS: old -> new", using the string forms of the
     * two states.
     */
    public void logStatusChange(LifecycleState oldStatus, LifecycleState newStatus)
    {
        StringBuilder sb = StringBuilderPool.borrow();

        try
        {
            appendHeader(sb);
            sb.append("STATUS: ");
            sb.append(oldStatus);
            sb.append(" -> ");
            sb.append(newStatus);
            write(sb.toString());
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - log algorithm status changed to: " + newStatus);
        }

        StringBuilderPool.recycle(sb);
    }

    public void logParameters(BlockInputs store)
    {
        StringBuilder sb = StringBuilderPool.borrow();

        try
        {
            appendHeader(sb);
            sb.append("PARAMS: ");
            // Worked example: the header "[Algo1] - PARAMS: " is 18 characters, so without a sink
            // each continuation line starts with 22 + 18 = 40 spaces.
            int indent = getIndent() + sb.length();
            int i, indentIndx;
            Param2 param;
            ObjectListView processList;
            processList = store.getPeriod();

            for (i = 0; i < processList.size(); ++i)
            {
                param = (Param2) processList.get(i);

                // No newline comes before the first entry, so an empty list writes only the header
                // and the PARAMS label.
                if (i > 0)
                {
                    sb.append('\n');

                    for (indentIndx = 0; indentIndx < indent; ++indentIndx)
                    {
                        sb.append(' ');
                    }
                }

                appendParameter(param, sb);
            }

            write(sb.toString());
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - log algorithm parameters");
        }

        StringBuilderPool.recycle(sb);
    }

    /**
     * Produces "param(name): type = source", with the type named through AlgoEnumCodes. A throw is
     * reported here, so logParameters moves on to the next parameter.
     */
    private void appendParameter(Param2 param, StringBuilder sb)
    {
        try
        {
            String type = AlgoEnumCodes.parameterTypeName(param.getDataType());

            sb.append("param(");
            sb.append(param.getName());
            sb.append("): ");
            sb.append(type);
            sb.append(" = ");
            sb.append(param.getSource());
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - log parameter");
        }
    }

    public void logBlocks(BlockRegistry store)
    {
        StringBuilder sb = StringBuilderPool.borrow();

        try
        {
            appendHeader(sb);
            sb.append("BLOCKS: ");
            // The indent is computed the same way as in logParameters, with the BLOCKS label
            // included in the header length.
            int indent = getIndent() + sb.length();
            ObjectListView processList;
            int i, indentIndx;
            AlgoBlock item;
            processList = store.getProvider();

            for (i = 0; i < processList.size(); ++i)
            {
                item = (AlgoBlock) processList.get(i);

                if (i > 0)
                {
                    sb.append('\n');

                    for (indentIndx = 0; indentIndx < indent; ++indentIndx)
                    {
                        sb.append(' ');
                    }
                }

                appendBlock(item, sb);
            }

            write(sb.toString());
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - log algorithm blocks");
        }

        StringBuilderPool.recycle(sb);
    }

    private void appendBlock(AlgoBlock block, StringBuilder sb)
    {
        try
        {
            // The first matching instanceof decides the type label; a block that matches none
            // stays unknown.
            String type = "unknown";

            if (block instanceof BroadcastSource)
            {
                type = "start";
            }
            else if (block instanceof InputAlgo)
            {
                type = "stop";
            }
            else if (block instanceof MockAlgoBlock)
            {
                type = "mock";
            }
            else if (block instanceof DataSourceBase)
            {
                final DataSourceBase src = (DataSourceBase) block;
                type = AlgoEnumCodes.valueTypeName(src.getDataType());
            }
            else if (block instanceof KindedAlgo)
            {
                final KindedAlgo trigger = (KindedAlgo) block;
                type = AlgoEnumCodes.conditionTypeName(trigger.getKind());
            }
            else if (block instanceof LogicAlgorithm)
            {
                final LogicAlgorithm logic = (LogicAlgorithm) block;
                type = AlgoEnumCodes.logicOperatorName(logic.getType());
            }
            else if (block instanceof FormulaAlgorithm)
            {
                final FormulaAlgorithm formula = (FormulaAlgorithm) block;
                type = AlgoEnumCodes.formulaTypeName(formula.getType());
            }

            // The output has the shape "block(label): type[ in: ports | out: ports | params: list
            // ]". For example, a start block with one output named go gives "block(S): start[ in:
            // | out: go | params:  ]".
            sb.append("block(");
            sb.append(block.getLabel());
            sb.append("): ");
            sb.append(type);
            sb.append("[");
            sb.append(" in: ");
            BlockOutputs store = block.getInputs();
            BlockOutputs store2 = block.getInputSignals();

            // Data ports are listed before signal ports. When both stores are empty, the section
            // stays blank.
            if (store.size() > 0 || store2.size() > 0)
            {
                appendPorts(store.getEnd(), store2.getEnd(), sb);
            }

            sb.append(" |");
            sb.append(" out: ");
            store = block.getOutputs();
            store2 = block.getOutputTargets();

            if (store.size() > 0 || store2.size() > 0)
            {
                appendPorts(store.getEnd(), store2.getEnd(), sb);
            }

            sb.append(" |");
            sb.append(" params: ");
            BlockInputs prms = block.getParameters();

            if (prms.size() > 0)
            {
                appendBlockParameters(prms, sb);
            }

            sb.append(" ]");
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - log block");
        }
    }

    private void appendBlockParameters(BlockInputs prms, StringBuilder sb)
    {
        // The flag becomes true after the first item, so commas appear only between entries.
        boolean first = false;
        ParamLink link;

        for (Param2 item : (Iterable<Param2>) prms.getPeriod())
        {
            if (!first)
            {
                first = true;
            }
            else
            {
                sb.append(", ");
            }

            sb.append(item.getName());
            sb.append(" = ");

            // A parameter whose link is NONE shows its source value; any other shows its link as
            // name.path, for example ALGO.speed.
            if (item.getSourceLink() == ParamLink.NONE)
            {
                sb.append(item.getSource());
            }
            else
            {
                link = item.getSourceLink();
                sb.append(link.getName());
                sb.append(".");
                sb.append(link.getPath());
            }
        }
    }

    private void appendPorts(ObjectListView st1, ObjectListView st2, StringBuilder sb)
    {
        // Both lists share one flag, so the commas run across them. For example, inputs [a] and
        // signals [s, marked OPTIONAL] print "a, s(OPT)", and an empty first list adds no leading
        // comma.
        boolean first = false;
        int first_count = st1.size(), second_count = st2.size();
        int i;
        Port port;

        for (i = 0; i < first_count; ++i)
        {
            port = (Port) st1.get(i);

            if (!first)
            {
                first = true;
            }
            else
            {
                sb.append(", ");
            }

            sb.append(port.getName());

            if (port.getConstraint() == PortMode.OPTIONAL)
            {
                sb.append("(OPT)");
            }
            else if (port.getConstraint() == PortMode.BROADCAST)
            {
                sb.append("(BRC)");
            }
        }

        for (i = 0; i < second_count; ++i)
        {
            port = (Port) st2.get(i);

            if (!first)
            {
                first = true;
            }
            else
            {
                sb.append(", ");
            }

            sb.append(port.getName());

            if (port.getConstraint() == PortMode.OPTIONAL)
            {
                sb.append("(OPT)");
            }
            else if (port.getConstraint() == PortMode.BROADCAST)
            {
                sb.append("(BRC)");
            }
        }
    }

    public void logDataConnections(ValueProvider store)
    {
        StringBuilder sb = StringBuilderPool.borrow();

        try
        {
            appendHeader(sb);
            // The layout matches logBlocks, with one connection per line after the DTCONS label.
            sb.append("DTCONS: ");
            int indent = getIndent() + sb.length();
            ObjectListView processList;
            int i, indentIndx;
            Connection item;
            processList = store.getValue();

            for (i = 0; i < processList.size(); ++i)
            {
                item = (Connection) processList.get(i);

                if (i > 0)
                {
                    sb.append('\n');

                    for (indentIndx = 0; indentIndx < indent; ++indentIndx)
                    {
                        sb.append(' ');
                    }
                }

                appendConnection(item, sb);
            }

            write(sb.toString());
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - log algorithm data connections");
        }

        StringBuilderPool.recycle(sb);
    }

    private void appendConnection(Connection item, StringBuilder sb)
    {
        try
        {
            // Produces "connection(id): fromBlock.fromPort -> toBlock.toPort"; any null id is
            // appended as the text null.
            sb.append("connection(");
            sb.append(item.getId());
            sb.append("): ");
            sb.append(item.getFromBlockId());
            sb.append(".");
            sb.append(item.getFromPortId());
            sb.append(" -> ");
            sb.append(item.getToBlockId());
            sb.append(".");
            sb.append(item.getToPortId());
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - log connection");
        }
    }

    public void logSignalConnections(ValueProvider store)
    {
        StringBuilder sb = StringBuilderPool.borrow();

        try
        {
            appendHeader(sb);
            // The same layout as logDataConnections, under the SGCONS label.
            sb.append("SGCONS: ");
            int indent = getIndent() + sb.length();
            ObjectListView processList;
            int i, indentIndx;
            Connection item;
            processList = store.getValue();

            for (i = 0; i < processList.size(); ++i)
            {
                item = (Connection) processList.get(i);

                if (i > 0)
                {
                    sb.append('\n');

                    for (indentIndx = 0; indentIndx < indent; ++indentIndx)
                    {
                        sb.append(' ');
                    }
                }

                appendConnection(item, sb);
            }

            write(sb.toString());
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - log algorithm signal connections");
        }

        StringBuilderPool.recycle(sb);
    }

    private int getIndent()
    {
        // nextValue is called once for each list message, because each list method calls this
        // once.
        IdSequence sink = logSink;

        if (sink != null)
        {
            return sink.nextValue();
        }

        return 22;
    }

    private void write(String msg)
    {
        // The local copy means the null check and the call use the same sink, even if release
        // clears the field in between.
        IdSequence sink = logSink;

        if (sink != null)
        {
            sink.consume(msg);
        }
        else
        {
            AlgoLogger.log((Object) msg);
        }
    }
}
