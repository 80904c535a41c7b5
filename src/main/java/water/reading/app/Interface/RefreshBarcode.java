/*
 * Declares a no-argument ActionRefresh callback, a type distinct from RefreshAccount.
 */
package water.reading.app.Interface;

public interface RefreshBarcode {
    void ActionRefresh();
}
