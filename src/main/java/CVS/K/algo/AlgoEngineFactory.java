/*
 * Supplies the cached AlgoEngine: create builds a new engine, and dispose casts the cached object
 * back and calls its shutdown.
 */
package CVS.K.algo;

import CVS.resource.CachedValue;

/**
 * Manage AlgoEngine object.
 * */
class AlgoEngineFactory extends CachedValue {

     @Override
     protected AlgoEngine create(){
         return new AlgoEngine();
     }

     protected void releaseInstance(AlgoEngine obj) {
         obj.shutdown();
     }

     @Override
     protected void dispose(Object obj) {
         releaseInstance((AlgoEngine)obj);
     }
}
