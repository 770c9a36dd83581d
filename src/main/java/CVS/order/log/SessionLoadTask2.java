/*
 * Carries a loaded session and its SessionLoadListener into ThreadSupport.invokeLater, so that
 * onSessionLoaded runs again from the queue.
 */
package CVS.order.log;

import CVS.util.RunnableTask;

import java.util.Objects;

class SessionLoadTask2 extends RunnableTask {
    final Session2 session;
    final SessionLoadListener handler;
    SessionLoadTask2(SessionLoadListener handler, Session2 session) {
        super();
        this.session = session;
        Objects.requireNonNull(handler);
        this.handler = handler;
    }

    @Override
    public void execute() {
        handler.onSessionLoaded(session);
    }

}
