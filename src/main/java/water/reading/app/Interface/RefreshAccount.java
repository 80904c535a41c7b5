/*
 * Declares a no-argument ActionRefresh callback for implementers to define.
 */
package water.reading.app.Interface;

public interface RefreshAccount {
    void ActionRefresh();
}
