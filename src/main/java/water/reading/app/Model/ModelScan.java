/*
 * Mutable holder for a scan record's company, user, date and time, each set through its own
 * setter.
 */
package water.reading.app.Model;

public class ModelScan {
    public String companyid;
    public String companyname;
    public String userid;
    public String datescan;
    public String timescan;

    /**
     * Setters only assign; the fields are public strings with no validation.
     */
    public void Setcompanyid(String companyid) {
        this.companyid = companyid;
    }

    public void Setcompanyname(String companyname) {
        this.companyname = companyname;
    }

    public void Setuserid(String userid) {
        this.userid = userid;
    }

    public void Setdatescan(String datescan) {
        this.datescan = datescan;
    }

    public void Settimescan(String timescan) {
        this.timescan = timescan;
    }
}
