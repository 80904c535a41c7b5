// Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: error() only,
// shown as a plain Android toast without the library's colours and icon.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    /**
     * withIcon is ignored here, while Toasty draws its icon when it is true.
     */
    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
