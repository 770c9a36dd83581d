/*
 * Builds the blocks of one algorithm, each created with the algorithm name passed to the
 * constructor and a per-block id. buildBlockFromXml reads an XML node's code, id and type
 * attributes, picks a builder by code, and maps the type text through AlgoEnumCodes to a concrete
 * class. Every builder catches any Throwable, reports it through ErrorReporter and returns null. A
 * null result, whether the code is known or unknown, is replaced by a mock block when the build is
 * a dev build. The finished block then loads the rest of its settings from the same node.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.K.algo.basic.BroadcastSource;
import CVS.K.algo.basic.InputAlgo;
import algo.datasource.ContractDataSource;
import algo.datasource.DataSourceBase;
import algo.datasource.IntDataSource;
import algo.datasource.NumericDataSource;
import algo.datasource.QuoteDataSource;
import algo.formula.FiveVarFormula;
import algo.formula.FourVarFormula;
import algo.formula.FormulaAlgorithm;
import algo.formula.OneVarFormula;
import algo.formula.ThreeVarFormula;
import algo.formula.TwoVarFormula;
import algo.formula.VariableFormula;
import algo.logic.AndAlgorithm;
import algo.logic.LogicAlgorithm;
import algo.logic.OrAlgorithm;
import algo.logic.OrDataAlgorithm;
import CVS.K.algo.triggers.CountdownAlgo;
import CVS.K.algo.triggers.CounterAlgo;
import CVS.K.algo.triggers.KindedAlgo;
import CVS.K.algo.triggers.PriceConditionAlgo;
import CVS.K.algo.triggers.QuoteUpdatedAlgo;
import algo.mock.MockAlgoBlock;
import algo.mock.MockAlgoBlockWithDialog;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Create blocks.
 * */
public class AlgorithmBuilder extends LifecycleObject {
    /**
     * Algorithm name owns these blocks
     * */
    private String algorithmName;
    /**
     * One IdGenerator per block kind; buildBlockFromXml hands each XML id of that kind to consume
     * before building, and release frees all five.
     */
    private IdGenerator dataSourceBlocks;
    private IdGenerator conditionalBlocks;
    private IdGenerator mockBlocks;
    /**
     * And/Or logical algorithms
     * */
    private IdGenerator logicalBlocks;
    /**
     * Numeric formula based on 1,2 and so on variables
     * */
    private IdGenerator operationBlocks;

    /**
     * Stores the owner name given to every block built here and creates the generators, each with
     * its own prefix text.
     */
    protected AlgorithmBuilder(String algorithmName) {
        this.algorithmName = algorithmName;
        dataSourceBlocks = new IdGenerator("data_source");
        conditionalBlocks = new IdGenerator("conditional");
        mockBlocks = new IdGenerator("mock");
        logicalBlocks = new IdGenerator("logical");
        operationBlocks = new IdGenerator("operation");
    }

    /**
     * Free memory.
     * */
    @Override
    protected void release() {
        // Returns at once on a repeat call so the generators are not released twice.
        if(isReleased2())return;
        operationBlocks.release();
        logicalBlocks.release();
        mockBlocks.release();
        dataSourceBlocks.release();
        conditionalBlocks.release();
        super.release();
    }

    /**
     * Create default start block.
     * @see #buildStartBlock(String)
     * */
    public BroadcastSource newStartBlock() {
        // Uses the fixed id "start"; unlike the XML path, no IdGenerator is told about this id.
        return buildStartBlock("start");
    }

    /**
     * Build BroadcastSource object based on specified id.
     * */
    private BroadcastSource buildStartBlock(String id) {
        BroadcastSource result = null;
        // Any Throwable from the constructor is reported and null is returned, so callers must
        // expect a null start block.
        try {
            result = new BroadcastSource(algorithmName, id);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),"ALGO - create start block");
        }
        return result;
    }

    /**
     * Create default stop block.
     * */
    public InputAlgo newStopBlock() {
        // Uses the fixed id "stop", again without telling any IdGenerator.
        return buildStopBlock("stop");
    }

    /**
     * Build <code>InputAlgo</code> stop block.
     * @param id instance local Id used for distinguishing instances.
     * */
    private InputAlgo buildStopBlock(String id) {
        InputAlgo result = null;
        try {
            result = new InputAlgo(algorithmName, id);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass()
            		,"ALGO - create stop block");
        }
        return result;
    }

    /**
     * Returns null outside dev builds, which leaves unknown XML blocks unbuilt there. An id
     * starting with "print" gets the dialog variant, so "print_1" yields a MockAlgoBlockWithDialog
     * and "mock_1" a plain MockAlgoBlock.
     */
    private MockAlgoBlock buildMockBlock(String id) {
        MockAlgoBlock result = null;
        try {
            if (BuildMode.isDevBuild()) {
                if (id.startsWith("print")) {
                    result = new MockAlgoBlockWithDialog(algorithmName, id);
                }
                else {
                    result = new MockAlgoBlock(algorithmName, id);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
	                "ALGO - create mock block");
        }
        return result;
    }

    private DataSourceBase buildDataSourceBlock(DataType type,String id) {
        DataSourceBase result = null;
        try {
            // A type matching none of the four branches leaves null, which buildBlockFromXml then
            // replaces with a mock block.
            if (type == DataType.INT) {
                result = new IntDataSource(algorithmName, id);
            } else if (type == DataType.NUMERIC) {
                result = new NumericDataSource(algorithmName, id);
            } else if (type == DataType.CONTRACT) {
                result = new ContractDataSource(algorithmName, id);
            } else if (type == DataType.QUOTE) {
                result = new QuoteDataSource(algorithmName, id);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(),
	                "ALGO - create data source block");
        }
        return result;
    }

    private KindedAlgo buildConditionalBlock(ConditionType type,String id) {
        KindedAlgo result = null;
        try {
            // Four condition kinds are recognised; any other value returns null and leads to the
            // mock fallback.
            if (type == ConditionType.COUNTDOWN) {
                result = new CountdownAlgo(algorithmName, id);
            } else if (type == ConditionType.COUNTER) {
                result = new CounterAlgo(algorithmName, id);
            } else if (type == ConditionType.QUOTE_UPDATED) {
                result = new QuoteUpdatedAlgo(algorithmName, id);
            } else if (type == ConditionType.PRICE_CONDITION) {
                result = new PriceConditionAlgo(algorithmName, id);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass()
                        ,"ALGO - create conditional block");
        }
        return result;
    }

    private LogicAlgorithm buildLogicalBlock(LogicalOperator operator,
        String id) {
        LogicAlgorithm result = null;
        try {
            // AND, OR and OR_DATA each map to one class; another operator returns null.
            if (operator == LogicalOperator.AND) {
                result = new AndAlgorithm(algorithmName, id);
            } else if (operator == LogicalOperator.OR) {
                result = new OrAlgorithm(algorithmName, id);
            } else if (operator == LogicalOperator.OR_DATA) {
                result = new OrDataAlgorithm(algorithmName, id);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(),
	                        "ALGO - create logical block");
        }
        return result;
    }

    private FormulaAlgorithm buildOperationBlock(FormulaArity arity
    		,String id) {
        // Built as a VariableFormula and returned as its FormulaAlgorithm type; arities one to
        // five map to the matching class, anything else gives null.
        VariableFormula result = null;
        try {
            if (arity == FormulaArity.FORMULA_1_VAR) {
                result = new OneVarFormula(algorithmName, id);
            } else if (arity == FormulaArity.FORMULA_2_VARS) {
                result = new TwoVarFormula(algorithmName, id);
            } else if (arity == FormulaArity.FORMULA_3_VARS) {
                result = new ThreeVarFormula(algorithmName, id);
            } else if (arity == FormulaArity.FORMULA_4_VARS) {
                result = new FourVarFormula(algorithmName, id);
            } else if (arity == FormulaArity.FORMULA_5_VARS) {
                result = new FiveVarFormula(algorithmName, id);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass()
                        ,"ALGO - create operation block");
        }
        return result;
    }

    AlgoBlock buildBlockFromXml(XmlNode node) {
        AlgoBlock result = null;
        try {
        	// A null node gives null with nothing reported.
        	if (node == null)return result;
            String code = node.getCode();
            String id = node.getAttribute("id");
            String type = node.getAttribute("type");
            // Without a code or an id the method returns null before the mock fallback, and no
            // generator sees anything.
            if (code == null || id == null)return result;
            // Start and stop blocks ignore the type attribute and, unlike the typed kinds, do not
            // pass their id to a generator.
            if (code.equals("startBlock")) {
                result = buildStartBlock(id);
            } else if (code.equals("stopBlock")) {
                result = buildStopBlock(id);
            } else if (code.equals("dataSourceBlock")) {
                // Typed kinds need a type attribute; when it is missing the id is not consumed
                // here and the block falls to the mock fallback below.
                if (type != null) {
                    dataSourceBlocks.consume(id);
                    result = buildDataSourceBlock(
                    		AlgoEnumCodes.valueTypeFromName(type), id);
                }
            } else if (code.equals("conditionalBlock")) {
                if (type != null) {
                    conditionalBlocks.consume(id);
                    result = buildConditionalBlock(
                    		AlgoEnumCodes.conditionTypeFromName(type), id);
                }
            } else if (code.equals("logicalBlock")) {
                if (type != null) {
                    logicalBlocks.consume(id);
                    result = buildLogicalBlock(
                    		AlgoEnumCodes.logicOperatorFromName(type), id);
                }
            } else if (code.equals("operationBlock")) {
                if (type != null) {
                    operationBlocks.consume(id);
                    result = buildOperationBlock(
                    		AlgoEnumCodes.formulaTypeFromName(type), id);
                }
            }
            // Unknown or failed blocks fall back to a mock block
            if (result == null) {
                // The id reaches the mock generator too, so a data source block with an
                // unrecognised type has its id consumed by both dataSourceBlocks and mockBlocks.
                mockBlocks.consume(id);
                MockAlgoBlock resultMock = buildMockBlock(id);
                if (resultMock != null) {
                    // defineFromXml runs before the general loadXml call below, so the mock is set
                    // up from the node first and then loaded from it like any other block.
                    resultMock.defineFromXml(node);
                    result = resultMock;
                }
            }
            // If loadXml throws, result already holds the block, so the catch below reports the
            // error and the partly loaded block is still returned.
            if(result != null) result.loadXml(node);
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass()
            		,"ALGO - create block from xml");
        }
        return result;
    }
}
