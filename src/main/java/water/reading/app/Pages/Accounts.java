/*
 * Fragment that lists the accounts stored on the device, with All, Pending and Done tabs, a
 * delayed search box and pull-to-refresh all feeding one loader. LoadAccounts queries the accounts
 * table using the current search text and tab, maps each row to ModelAccounts, rebuilds the
 * adapter, then lets SQLRecords.NoDataDisplay show either the list or the empty view. searchString
 * and filterSelected keep the current state, so ActionRefresh reloads with the same filter.
 * ActionMenu and row taps lead to the reading dialog, a bill preview or a reprint that stamps a
 * new print time.
 */
package water.reading.app.Pages;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

import water.reading.app.Adapter.AdapterAccounts;
import water.reading.app.Interface.AccountMenu;
import water.reading.app.Interface.RefreshAccount;
import water.reading.app.Libraries.Printer.EscPos;
import water.reading.app.Model.ModelAccounts;
import water.reading.app.Module.ControlFormating;
import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;
import water.reading.app.Module.SQLRecords;
import water.reading.app.Popup.DialogMenu;
import water.reading.app.Popup.DialogReading;
import water.reading.app.Popup.DialogSorting;
import water.reading.app.Popup.DialogWebclient;
import water.reading.app.R;

import static water.reading.app.Module.MainModule.globalEnablePrintPreview;
import static water.reading.app.Module.MainModule.globalTableAccounts;

public class Accounts extends Fragment implements RefreshAccount, AccountMenu {
    Button btn_all, btn_pending, btn_done;

    Context context;
    SweetAlertDialog pd;
    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;
    MainModule module;
    SQLRecords sql;

    LinearLayout nodata, result;
    ListView lvItems;
    AdapterAccounts adapterAccounts;
    ProgressBar progressbar;
    SwipeRefreshLayout pullRefresh;

    /**
     * Current search text and tab. An empty search builds LIKE '%%', which matches any non-null
     * column value, so every account with a non-null meter number, name or account number is
     * listed.
     */
    String searchString = "", filterSelected = "all";

    /**
     * Only keeps the context; the database, dialogs and views are all set up in onCreateView.
     */
    public Accounts(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        module = new MainModule(context);
        sql = new SQLRecords(context);

        nodata = view.findViewById(R.id.nodata);
        result = view.findViewById(R.id.result);
        lvItems = view.findViewById(R.id.lv_result);
        progressbar = view.findViewById(R.id.progressbar);
        btn_all = view.findViewById(R.id.btn_all);
        btn_pending = view.findViewById(R.id.btn_pending);
        btn_done = view.findViewById(R.id.btn_done);
        pullRefresh = view.findViewById(R.id.pullToRefresh);
        // LoadAccounts runs synchronously on the UI thread, so the refresh spinner is cleared
        // right after the list has been rebuilt.
        pullRefresh.setOnRefreshListener(() -> {
            LoadAccounts(searchString, filterSelected, lvItems, result, nodata, progressbar);
            pullRefresh.setRefreshing(false);
        });

        // Pull-to-refresh only when the list is scrolled to the top
        lvItems.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // A value of -1 asks about scrolling upward, and true means rows are hidden above the
            // top edge.
            if (lvItems.canScrollVertically(-1)) {
                pullRefresh.setEnabled(false);
            } else {
                pullRefresh.setEnabled(true);
            }
        });

        // A tap on a row opens the account menu, which dismisses pd as DialogReading does.
        lvItems.setOnItemClickListener((parent, row, position, id) -> {
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            // The adapter holds ModelAccounts items, so the tapped row's account number is read
            // from the item.
            new DialogMenu(context, pd).ShowMenu(((ModelAccounts) parent.getItemAtPosition(position)).accountno);
        });

        btn_all.setOnClickListener(v -> {
            MainModule.SoundFX(context, "tab_selected");
            // Each tab plays a sound, then goes through FilterSelection, which updates the
            // highlight, stores the filter and reloads.
            FilterSelection("all");
        });

        btn_pending.setOnClickListener(v -> {
            MainModule.SoundFX(context, "tab_selected");
            FilterSelection("pending");
        });

        btn_done.setOnClickListener(v -> {
            MainModule.SoundFX(context, "tab_selected");
            FilterSelection("done");
        });

        // Passes this fragment, as RefreshAccount and AccountMenu, to the static setListener of
        // each dialog and of the adapter.
        DialogReading.setListener(Accounts.this);
        DialogSorting.setListener(Accounts.this);
        AdapterAccounts.setListener(Accounts.this);

        // The first load uses "all" without touching the tab backgrounds, so the initial highlight
        // comes from the layout.
        LoadAccounts(searchString, "all", lvItems, result, nodata, progressbar);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * An unknown filter changes no tab background but is still stored; LoadAccounts then treats it
     * like "all".
     */
    private void FilterSelection(String filter) {
        switch (filter) {
            case "all":
                btn_all.setBackgroundResource(R.drawable.btn_tab_selection_selected);
                btn_pending.setBackgroundResource(R.drawable.btn_tab_selection);
                btn_done.setBackgroundResource(R.drawable.btn_tab_selection);
                break;
            case "pending":
                btn_all.setBackgroundResource(R.drawable.btn_tab_selection);
                btn_pending.setBackgroundResource(R.drawable.btn_tab_selection_selected);
                btn_done.setBackgroundResource(R.drawable.btn_tab_selection);
                break;
            case "done":
                btn_all.setBackgroundResource(R.drawable.btn_tab_selection);
                btn_pending.setBackgroundResource(R.drawable.btn_tab_selection);
                btn_done.setBackgroundResource(R.drawable.btn_tab_selection_selected);
                break;
        }
        filterSelected = filter;
        LoadAccounts(searchString, filterSelected, lvItems, result, nodata, progressbar);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clears items already in the menu before inflating the search menu, so it is not added
        // twice.
        menu.clear();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchPluggableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
        menuInflater.inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchPluggableInfo);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // happens only on text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Each text change schedules its own reload 500 ms later with the text it saw.
                // Typing "a" then "ab" therefore reloads twice, first with "a" and then with "ab".
                // Each reload also resets the tab to All.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    searchString = s;
                    FilterSelection("all");
                }, 500);
                return true;
            }
        });
    }

    /**
     * getColumnIndex can return -1, which the lint check flags. The columns read below are assumed
     * to exist in the accounts table.
     */
    @SuppressLint("Range")
    public void LoadAccounts(String searchString, String action, ListView lvItems, LinearLayout result, LinearLayout nodata, ProgressBar progressbar) {
        // Before the accounts table exists, the empty view is shown instead of running a query.
        if (module.isTableExists(globalTableAccounts)) {
            ArrayList<ModelAccounts> items = new ArrayList<>();
            Cursor curRead;

            String sorting;
            // reading_updated is compared as the text 'true' or 'false'. With action "pending",
            // the clause restricts rows to 'false' and ANDs that with the three-column LIKE match
            // on the processed search text, ordered by account name.
            if (action.equals("pending")) {
                sorting = " where reading_updated = 'false' and (meternumber like '%" + ControlFormating.rchar(searchString) + "%' or accountname like '%" + ControlFormating.rchar(searchString) + "%' or accountno like '%" + ControlFormating.rchar(searchString) + "%')" + " order by accountname asc ";
            } else if (action.equals("done")) {
                sorting = " where reading_updated = 'true' and (meternumber like '%" + ControlFormating.rchar(searchString) + "%' or accountname like '%" + ControlFormating.rchar(searchString) + "%' or accountno like '%" + ControlFormating.rchar(searchString) + "%')" + " order by accountname asc ";
            } else {
                // Every other action, including "all", keeps only the search match.
                sorting = " where (meternumber like '%" + ControlFormating.rchar(searchString) + "%' or accountname like '%" + ControlFormating.rchar(searchString) + "%' or accountno like '%" + ControlFormating.rchar(searchString) + "%')" + " order by accountname asc ";
            }

            curRead = db.rawQuery("select * from " + globalTableAccounts + sorting, null);
            if (curRead.moveToFirst()) {
                do {
                    ModelAccounts data = new ModelAccounts();
                    // Boolean.parseBoolean gives true only for "true" in any letter case; null or
                    // any other text counts as not yet read.
                    data.ViewAccounts(curRead.getString(curRead.getColumnIndex("accountno")),
                            curRead.getString(curRead.getColumnIndex("sortorder")),
                            curRead.getString(curRead.getColumnIndex("accountname")),
                            curRead.getString(curRead.getColumnIndex("areaname")),
                            curRead.getString(curRead.getColumnIndex("meternumber")),
                            Boolean.parseBoolean(curRead.getString(curRead.getColumnIndex("reading_updated"))));
                    items.add(data);
                }
                while (curRead.moveToNext());
            }
            curRead.close();

            // A new adapter is built on every load rather than the old one being updated.
            adapterAccounts = new AdapterAccounts(context, items);

            lvItems.setAdapter(adapterAccounts);

            // Scrolls the rebuilt list to the first position that was visible before the new
            // adapter was set.
            lvItems.setSelectionFromTop(lvItems.getFirstVisiblePosition(), 0);

            if (adapterAccounts.getCount() > 0) {
                sql.NoDataDisplay(false, nodata, result, progressbar, lvItems);
            } else {
                sql.NoDataDisplay(true, nodata, result, progressbar, lvItems);
            }
        } else {
            // A missing table is shown the same way as a query that returned no rows.
            sql.NoDataDisplay(true, nodata, result, progressbar, lvItems);
        }
    }

    @Override
    public void ActionRefresh() {
        LoadAccounts(searchString, filterSelected, lvItems, result, nodata, progressbar);
    }

    @Override
    public void ActionMenu(String action, String account_no) {
        MainModule.SoundFX(context, "btn_click");
        if (action.equals("reading")) {
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            Handler handler = new Handler();
            // Handler() binds to the calling thread's looper, so the reading dialog is built on
            // the UI thread 500 ms after the progress dialog appears.
            handler.postDelayed(() -> {
                MainModule.SoundFX(context, "btn_push");
                new DialogReading(context, pd).ShowReading(account_no);
            }, 500);

        } else if (action.equals("view-bill")) {
            // BillingGenerator can return an empty string on failure, and that is what gets
            // displayed.
            String htmlForWeb = sql.BillingGenerator(account_no);
            new DialogWebclient(context).PopupWebclient(htmlForWeb, "Billing Information", false);
        } else if (action.equals("re-print")) {
            MainModule.SoundFX(context, "btn_push");
            // SQLite DATE('now') and TIME('now') give UTC values. The stamp is written before the
            // bill is generated or printed, so anything reading these columns afterwards sees the
            // reprint time.
            db.execSQL("UPDATE " + globalTableAccounts + " set date_printed=DATE('now'),time_printed=TIME('now') where accountno=?", new Object[]{account_no});
            // The flag chooses between an HTML preview, which gets true where view-bill passes
            // false, and printing straight to the ESC/POS printer.
            if (globalEnablePrintPreview) {
                String htmlForWeb = sql.BillingGenerator(account_no);
                new DialogWebclient(context).PopupWebclient(htmlForWeb, "Billing Information", true);
            } else {
                EscPos pos = new EscPos(context);
                pos.PrintBill(account_no);
            }
        }
    }
}
