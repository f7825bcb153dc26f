/*
 * Login watchdog: after a 20-second wait, if the owner's client is still logging in, it closes the
 * socket, marks the timeout, clears both flags and shows the disconnected message.
 */
package unnamed;

final class ConnectionCloser implements Runnable
{

    private ConnectTask owner;

    ConnectionCloser(ConnectTask owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        // An interrupt only ends the wait early; the check below still runs.
        try{
            Thread.sleep(20000L);
        } catch(InterruptedException ex){
        }
        if (this.owner.client.loggingIn){
            try{
                ServerConnection.getSocket(this.owner.client).close();
            } catch(Exception ex){
            }
            ServerConnection.loginTimedOut = true;
            this.owner.client.loggingIn = false;
            this.owner.client.connected = false;
            MessageReader.showDisconnected();
        }
    }
}
