/*
 * Fills one list row per account record with its number, name, area and meter. Updated rows get
 * the indicator color and a check icon, and pending rows get white and a pending icon. The three
 * row buttons send an action string and the row's account number to one static AccountMenu
 * listener shared by every adapter instance, so setListener must run before any button is pressed.
 * Viewing or reprinting a bill is refused with an error toast until the account is updated.
 */
package water.reading.app.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import water.reading.app.Interface.AccountMenu;
import water.reading.app.Model.ModelAccounts;
import water.reading.app.R;

public class AdapterAccounts extends ArrayAdapter {
    Context context;
    /**
     * Static, so the listener most recently passed to setListener serves every adapter instance
     * and every row.
     */
    static AccountMenu accountMenu;

    public AdapterAccounts(Context context, ArrayList<ModelAccounts> users) {
        // Resource id 0 is passed because getView inflates listview_accounts itself rather than
        // using a default row layout.
        super(context, 0, users);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelAccounts user = (ModelAccounts) getItem(position);

        // Rows are recycled, and a reused view still carries the previous account's text,
        // background, icon and click listeners. That is why each of them is reset below on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_accounts, parent, false);
        }

        LinearLayout lv = convertView.findViewById(R.id.lv);
        TextView accounno = convertView.findViewById(R.id.accountno);
        ImageView iv_status = convertView.findViewById(R.id.iv_status);

        TextView tv_accountno = convertView.findViewById(R.id.tv_accountno);
        TextView tv_accountname = convertView.findViewById(R.id.tv_accountname);
        TextView tv_areaname = convertView.findViewById(R.id.tv_areaname);
        TextView tv_meternumber = convertView.findViewById(R.id.tv_meternumber);

        Button btn_reading = convertView.findViewById(R.id.btn_reading);
        Button btn_viewbill = convertView.findViewById(R.id.btn_viewbill);
        Button btn_reprint = convertView.findViewById(R.id.btn_reprint);


        accounno.setText(user.accountno);
        tv_accountname.setText(user.accountname);
        tv_accountno.setText("ACCOUNT NO: " + user.accountno);
        tv_areaname.setText("AREA: "+ user.areaname );
        tv_meternumber.setText(user.meternumber);

        Drawable img;

        // Both branches set the background and the icon, so a recycled row never keeps the other
        // state's look.
        if(user.updated){
            lv.setBackgroundResource(R.color.colorIndicator);
            img = context.getResources().getDrawable(R.drawable.icon_check);
            iv_status.setImageDrawable(img);
        }else{
            lv.setBackgroundResource(R.color.colorWhite);
            img = context.getResources().getDrawable(R.drawable.icon_pending);
            iv_status.setImageDrawable(img);
        }

        // Each lambda captures this position's user, so the account number sent always matches the
        // tapped row even after recycling.
        btn_reading.setOnClickListener((View v) -> {
            accountMenu.ActionMenu("reading", user.accountno);
        });

        btn_viewbill.setOnClickListener((View v) -> {
            // The updated flag is checked at click time on the captured user object, not when the
            // row was drawn.
            if (user.updated){
                accountMenu.ActionMenu("view-bill", user.accountno);
            }else{
                Toasty.error(context, "View bill not available, reading not updated", Toast.LENGTH_SHORT, true).show();
            }
        });

        btn_reprint.setOnClickListener((View v) -> {
            if (user.updated){
                accountMenu.ActionMenu("re-print", user.accountno);
            }else{
                Toasty.error(context, "Re-print not available, reading not updated", Toast.LENGTH_SHORT, true).show();
            }
        });

        return convertView;
    }

    public static void setListener(AccountMenu listener) {
        accountMenu = listener;
    }
}
