/*
 * Holds one account entry for the accounts list; ViewAccounts sets every field at once.
 */
package water.reading.app.Model;

public class ModelAccounts {
    public String accountno;
    public String sortorder;
    public String accountname;
    public String areaname;
    public String meternumber;
    public boolean updated;

    /**
     * The Boolean argument is unboxed into updated, so passing null throws NullPointerException.
     */
    public void ViewAccounts(String accountno, String sortorder, String accountname, String areaname, String meternumber, Boolean updated) {
        this.accountno = accountno;
        this.sortorder = sortorder;
        this.accountname = accountname;
        this.areaname = areaname;
        this.meternumber = meternumber;
        this.updated = updated;
    }
}
