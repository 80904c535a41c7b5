/*
 * Declares a one-method callback with no arguments or result.
 */
package water.reading.app.Interface;

public interface ReconnectServer {
    void ActionConnect();
}
