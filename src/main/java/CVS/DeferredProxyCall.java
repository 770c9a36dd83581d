package CVS;

import CVS.util.RunnableTask;

import java.lang.reflect.Method;

/**
 * Replays a proxy call on the event thread, where the thread check in invoke passes. Exceptions
 * from the replayed call are printed to the error stream.
 */
class DeferredProxyCall extends RunnableTask {

     final Object target;
     final Method method;
     final Object[] args;
     final MacAppleHandler handler;

     DeferredProxyCall(MacAppleHandler handler, Object proxy, Method method, Object[] args){
        this.target=proxy;
        this.method=method;
        this.args=args;
        this.handler=handler;
     }

     @Override
     protected void execute(){
          try
          {
             handler.invoke(target,method,args);
          }catch(Throwable ex)
          {
             ex.printStackTrace();

          }
     }
  }
