package CVS.K.algo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * An algorithm run through its controller on the scheduler's ticks, as Algorithm.start runs it.
 */
class AlgorithmControllerTest {

    @Test
    void anAlgorithmWithoutAStopBlockEndsInErrorAndItsListenersHearItStop() throws Exception {
        Algorithm algorithm = new Algorithm("no stop", null, null);
        // a model whose stop block was taken out: only the start block is left
        Algorithm2 model = (Algorithm2) algorithm.getModel();
        BlockSet blocks = (BlockSet) model.getBlocks();
        blocks.clearBlocks();
        blocks.addBlock(blocks.getAlgorithm().newStartBlock());
        model.revalidate();
        CountDownLatch stopped = new CountDownLatch(1);
        algorithm.addListener(new AlgorithmListener() {
            public void onParameterChanged(String paramName, String inputId, ExecutionState newValue, ExecutionState oldValue) {
            }
            // the stop notice
            public void onBlockUpdated(String linkId) {
                stopped.countDown();
            }
            public void onLinkChanged(String id, LifecycleState newState, LifecycleState oldState) {
            }
            public void onBlockRemoved(String linkId) {
            }
        });
        algorithm.start();

        assertTrue(stopped.await(10, TimeUnit.SECONDS), "no stop notice");
        AlgorithmController runner = (AlgorithmController) field(algorithm, "runner");
        assertEquals(LifecycleState.ERROR, runner.getState());
        assertEquals("error - No stop block found!", field(runner, "lastResult").toString());
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
