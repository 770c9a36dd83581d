/*
 * Read loop for one connection: it calls handleInput while the socket reports it is connected,
 * yielding between calls, and then closes the connection. Any Throwable ends the loop and is
 * printed.
 */
package CVS.oe.scenario;

class SimulatorIoThread extends Thread{
 
    SimulatorIoThread( SimulatorConnection _owner ) {
        super();
        owner = _owner;
    }
    
    @Override
    public void run() {
        try {
            while ( owner.socket.isConnected() ) {
                owner.handleInput(owner.input);
                Thread.yield();
            }
            owner.close();
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
    }
    
    final SimulatorConnection owner;
}
