/*
 * Static helpers that turn numeric strings into display text, read EditText contents, escape
 * quotes and strip commas in strings, and build a Date from a DatePicker.
 */
package water.reading.app.Module;

import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class ControlFormating {
    /**
     * iVal 0 gives a whole number without grouping; otherwise grouping with iVal decimals, so
     * "1234.5" with 2 gives "1,234.50" in an English locale. Non-numeric input throws
     * NumberFormatException.
     */
    public static String FormatNumber(String strData, int iVal) {
        String strValue;
        if (iVal==0) {
            strValue = String.format("%.0f", Double.parseDouble(strData));
        } else {
            strValue = String.format("%,."+iVal+"f", Double.parseDouble(strData));
        }
        return strValue;
    }
    /**
     * DecimalFormat "#0" rounds half-even, so "1234.5" becomes "1234" and then "1,234". CC removes
     * any commas before parseInt, and values beyond int range throw NumberFormatException.
     */
    public static String FormatNumber(String strData) {
        String strValue = "";
        if (strData.length()>0) {
            DecimalFormat df = new DecimalFormat("#0");
            strValue = df.format(Float.parseFloat(strData));
            strValue = String.format("%,d", Integer.parseInt(CC(strValue)));
        }
        return strValue;
    }

    public static boolean isStringEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static String TextFormat(EditText txtSql) {
        String strValue = "";
        if (txtSql.getText()==null) {
            strValue = "";
        } else {
            strValue = txtSql.getText().toString();
        }
        return strValue;
    }

    /**
     * Doubles single quotes for use inside SQL literals, so "O'Neil" becomes "O''Neil".
     */
    public static String rchar(String cStr) {
        return cStr.replace("'", "''");
    }
    public static String CC(String cStr) {
        return cStr.replace(",", "");
    }

    /**
     * DatePicker months are 0-based like Calendar's, and the time of day stays at the current
     * time.
     */
    public static Date getDateFromDatePicker(DatePicker datepicker){
        int day = datepicker.getDayOfMonth();
        int month = datepicker.getMonth();
        int year =  datepicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }
}
