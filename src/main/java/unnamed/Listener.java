/*
 * Callback interface whose handle method receives an int code and an event object.
 */
package unnamed;

public interface Listener
{

    public abstract void handle(int code, Object event);
}
