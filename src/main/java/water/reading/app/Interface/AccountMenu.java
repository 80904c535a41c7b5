/*
 * Callback taking an action name, such as view-bill, and an account number.
 */
package water.reading.app.Interface;

public interface AccountMenu {
    void ActionMenu(String action, String accountno);
}
