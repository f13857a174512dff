/*
 * Lists the account's saved sessions grouped by month in a floating-header expandable list, with a
 * two-tab strip that switches between all sessions and favourites. When the view is created,
 * PrepareShowSession scans the session cache folder, builds month keys and fills parentSessions
 * with one GroupSession per month; it then installs the adapter and expands every group. The
 * adapter reads parentSessions directly on each call, so any code that edits or replaces that list
 * must call notifyDataSetChanged afterwards. Long-pressing a row offers favourite or delete
 * actions; a delete is confirmed in a dialog and then run by DeleteSessionTask, which removes the
 * row only if it succeeds. Tapping a row opens SessionDetailActivity with the looked-up session
 * and the unit mode.
 */
package com.caldavan.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.caldavan.NavigationActivity;
import com.caldavan.R;
import com.caldavan.WLG_Account;
import com.caldavan.cache.FactorySession;
import com.caldavan.data.ChildSessionRow;
import com.caldavan.data.GroupSession;
import com.caldavan.data.Sessions;
import com.caldavan.data.SessionsListKey;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.PagerSlidingTabStrip;
import com.caldavan.util.ConvertDateTime;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.StringTimeBuilder;
import com.caldavan.util.Util;
import com.caldavan.util.UtilityNetwork;
import com.caldavan.webservice.WebserviceToAzure1;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class Sessions_main_fragment extends Fragment {
    /**
     * One FactorySession shared by the adapter, the row click listener, the context actions and
     * the delete task, so favourite marks set here are seen by the next row bind.
     */
    private final FactorySession factory_workout = new FactorySession();
    private FloatingGroupExpandableListView listSessions;
    private MyExpandableListAdapter mAdapter;
    private ViewStub stub_loading;
    private PagerSlidingTabStrip tab;
    private WLG_Account acc;
    private long pair_id = 0;
    private long user_id;

    /**
     * One GroupSession per month key, in the order the keys were sorted; adapter positions,
     * context-menu positions and delete positions all index straight into this list.
     */
    private ArrayList<GroupSession> parentSessions = new ArrayList<>();
    /**
     * 0 for demo accounts, otherwise the stored "unit_device" preference (default 2); passed on to
     * the detail screen.
     */
    private int mode_unit;
    /**
     * 0 is the All tab and 1 the Favorite tab; it picks the context menu and lets a re-tap on the
     * current tab be ignored.
     */
    private int index_tab = 0;

    /**
     * Takes no arguments; all account state is read in onCreate.
     */
    public static Sessions_main_fragment getInstance() {
        Sessions_main_fragment fragment = new Sessions_main_fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Account ids are read here, before onCreateView starts the loading task that uses user_id
        // and pair_id.
        acc = WLG_Account.getInstance(getActivity().getApplicationContext());
        pair_id = acc.getPair_id();
        user_id = acc.getUserID();
        boolean is_demo = acc.isDemoAccount();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mode_unit = is_demo ? 0 : pref.getInt("unit_device", 2);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_session_main_layout, container, false);
        listSessions = (FloatingGroupExpandableListView) view.findViewById(R.id.expandableListView_sessions);
        stub_loading = (ViewStub) view.findViewById(R.id.stub_loading);
        ImageButton menu = (ImageButton) view.findViewById(R.id.btn_session_menu);
        menu.setOnClickListener(clickBtn);
        tab = (PagerSlidingTabStrip) view.findViewById(R.id.sessions_tab_favourite);
        tab.setIndicatorColor(getResources().getColor(android.R.color.black), getResources().getColor(android.R.color.secondary_text_dark));
        tab.setTextTab(new String[]{"All", "Favorite"});
        tab.setOnTabSelectListener(tabSelect);
        // The default arrow is hidden because getGroupView draws its own expand icon.
        listSessions.setGroupIndicator(null);
        listSessions.setDividerHeight(1);
        // Needed so that a long press on a row reaches onCreateContextMenu.
        registerForContextMenu(listSessions);

        listSessions.setOnChildClickListener(sessionClickListner);

        // Started only after every view field is assigned, since onPreExecute shows stub_loading
        // and onPostExecute sets the adapter on listSessions.
        new PrepareShowSession().execute();
        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        // Only child rows inflate menu items; a long press on a month header adds none.
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        switch (type) {
            case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                MenuInflater inflater = getActivity().getMenuInflater();
                if (acc.isDemoAccount()) {
                    // On the Favorite tab both account types get the same menu; on the All tab
                    // demo accounts get a menu of their own.
                    inflater.inflate(index_tab == 0 ? R.menu.context_menu_demo : R.menu.context_menu_fav, menu);
                } else {
                    inflater.inflate(index_tab == 0 ? R.menu.context_menu : R.menu.context_menu_fav, menu);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        // The packed position holds both group and child index; both are decoded because only
        // child rows were given menu items.
        long id = info.packedPosition;
        int group_id = ExpandableListView.getPackedPositionGroup(id);
        int child_id = ExpandableListView.getPackedPositionChild(id);
        // The filename is resolved once, before the switch, so every action works on the same
        // entry; this needs parentSessions to still match what the adapter showed.
        String filename = parentSessions.get(group_id).getSessionFilename().get(child_id);
        switch (item.getItemId()) {
            case R.id.fav: {
                // The file is copied into the favourite store for this user and pair, the cache
                // mark is set, and the rebind lets getChildView append "*" to rows whose
                // ChildSessionRow reports isFavourite.
                FileDataManager mDataManager = new FileDataManager(getActivity(), user_id, pair_id);
                mDataManager.CopySessionToFavourite(filename, true, acc.getUsername(), acc.getToken());
                factory_workout.SetMarkFavouriteSession(filename, true);
                mAdapter.notifyDataSetChanged();
                return true;
            }
            case R.id.demo_fav: {
                // The demo variant uses user and pair id 0, the same ids the demo sessions are
                // dumped under in PrepareShowSession.
                FileDataManager mDataManager = new FileDataManager(getActivity(), 0L, 0L);
                mDataManager.CopySessionToFavourite(filename, true, acc.getUsername(), acc.getToken());
                factory_workout.SetMarkFavouriteSession(filename, true);
                mAdapter.notifyDataSetChanged();
                return true;
            }
            case R.id.remove_fav: {
                FileDataManager mDataManager = new FileDataManager(getActivity(), user_id, pair_id);
                mDataManager.RemoveSessionFromFavourite(filename, acc.getUsername(), acc.getToken());
                // The row is removed from the shown list, and then the favourite list is rebuilt
                // from disk so the groups and counts match the remaining files.
                mAdapter.RemoveChild(group_id, child_id);
                factory_workout.SetMarkFavouriteSession(filename, false);
                RefreshToFavouriteListSession(true);
                return true;
            }
            case R.id.delete:
                // The confirmation dialog is asynchronous, so returning true only says the menu
                // item was handled; the actual deletion happens later.
                DeleteSession(group_id, child_id, filename);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Action delete
     */
    private void DeleteSession(int id_group, int id_child, String sessFilename) {
        // Any exception, such as a null row from the lookup when reading displayStartDateTime, is
        // caught, and then no dialog appears.
        try {
            ChildSessionRow child = factory_workout.lookUpSessionRowDisplay(getActivity().getApplicationContext(), user_id, sessFilename);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setTitle("Confirm to Delete Session")
                    .setMessage("Are you sure you want to delete session " + child.displayStartDateTime + " ?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The network is required here even though DeleteSessionTask may end
                            // up deleting only the local file.
                            if (UtilityNetwork.isNetworkOnline(getActivity().getApplicationContext())) {
                                // Positions and filename are bundled so the task can delete the
                                // file and later remove the same row from the adapter.
                                ParameterDeleteSession para = new ParameterDeleteSession();
                                para.filename = sessFilename;
                                para.child_id = id_child;
                                para.group_id = id_group;
                                new DeleteSessionTask().execute(para);
                            } else {
                                Util.ShowAlertDialog(getActivity(), Sessions_main_fragment.this.getString(R.string.wording_no_internet));
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
            AlertDialog ad = builder.show();
            // The message view exists only once the dialog is shown, which is why centring comes
            // after show().
            TextView messageText = (TextView) ad.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            // do nothing
        }
    }


    private final ExpandableListView.OnChildClickListener sessionClickListner = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            // The full Sessions is looked up by the filename at the tapped positions and sent as
            // an extra, so it has to be Serializable or Parcelable.
            Sessions workout_select = factory_workout.lookUpSession(getActivity().getApplicationContext(), parentSessions.get(groupPosition)
                    .getSessionFilename().get(childPosition), user_id);

            Intent i = new Intent(getActivity(), SessionDetailActivity.class);
            i.putExtra("unit", mode_unit);
            i.putExtra("session_select", workout_select);
            getActivity().startActivity(i);
            getActivity().overridePendingTransition(
                    R.anim.push_right_in, R.anim.slide_outleft);
            // Returning false means the click is not reported as consumed.
            return false;
        }
    };

    private PagerSlidingTabStrip.TabSelectListerner tabSelect = new PagerSlidingTabStrip.TabSelectListerner() {

        @Override
        public void OnTabSelect(int pos) {
            // A re-tap on the current tab does nothing; otherwise the indicator moves, the tab is
            // recorded and the list is rebuilt from the matching folder.
            if (index_tab != pos) {
                tab.UpdatePositionTab(pos, 0);
                index_tab = pos;
                switch (pos) {
                    case 0: // all sessions
                        RefreshToFavouriteListSession(false);
                        break;
                    case 1: // favourite sessions
                        RefreshToFavouriteListSession(true);
                        break;
                }
            }
        }
    };
    private View.OnClickListener clickBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards against a detached fragment; the cast requires the host to be
            // NavigationActivity.
            if (getActivity() != null) {
                NavigationActivity act = (NavigationActivity) getActivity();
                act.SelectDrawer();
            }
        }
    };

    /**
     * Execute workout list
     *
     * @param isFav
     */
    private void RefreshToFavouriteListSession(boolean isFav) {
        // Month keys come from the favourite folder or the full session folder. Each month becomes
        // a group whose filenames come from the matching list, and all groups are expanded.
        // Nothing happens when the keys are null (no activity) or before PrepareShowSession has
        // created mAdapter.
        SessionsListKey out = CalMonthYearHeadWorkout(isFav);
        if (out != null && listSessions != null && mAdapter != null) {
            FileDataManager cacheFile = new FileDataManager(getActivity().getApplicationContext(), user_id, 0);
            // The list is replaced rather than cleared, and the adapter sees the new list because
            // it reads the field on every call.
            parentSessions = new ArrayList<>();
            for (int i = 0; i < out.head_month_key.length; i++) {
                GroupSession parent = new GroupSession();
                ArrayList<String> tem;
                if (isFav) {
                    tem = cacheFile.getListSessionFavouriteFilename(out.head_month_key[i]);
                } else {
                    tem = cacheFile.getListSessionFilename(out.head_month_key[i]);
                }
                parent.setListfileSession(tem);
                parent.setDisplayMonth(out.head_month_display[i]);
                // The count text uses the size: 1 gives "1 Session", 2 gives "2 Sessions", 0 gives
                // "0 Session".
                parent.setSessionCount(tem.size() + " Session" + (tem.size() > 1 ? "s" : ""));
                parentSessions.add(parent);
                listSessions.expandGroup(i);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * calculate all month in workout period
     *
     * @param isfav
     * @return the month keys, newest first, with their display names; null without an activity
     */
    private SessionsListKey CalMonthYearHeadWorkout(boolean isfav) {
        SessionsListKey key = null;
        // Without an activity the method returns null, and callers treat that as nothing to show.
        if (getActivity() != null) {
            ArrayList<String> listKey = new ArrayList<>();
            FileDataManager mDataManager = new FileDataManager(getActivity().getApplicationContext(), user_id, pair_id);
            // The favourite and all-session folders are scanned the same way; only regular files
            // count.
            File folderCacheSess = new File(isfav ? mDataManager.getLinkUISessionFavourite() : mDataManager.getLinkUISession());
            File[] listFileSess = folderCacheSess.listFiles();
            for (final File file : listFileSess) {
                if (file.isFile()) {
                    // file names hold the start time with '_' in place of ':'
                    String startDateTime = file.getName().replace("_", ":");
                    // The start time parsed from the file name is converted to local time before
                    // being reduced to a month key, so a session near midnight can fall into the
                    // neighbouring month.
                    Calendar full_local_time_start_date = ConvertDateTime.getTimeZoneLocaleFromString(startDateTime);
                    String key_month = ConvertDateTime.ConvertDateToStringMonth(full_local_time_start_date.getTime());
                    // Duplicate month keys are skipped, so three files in two months give two
                    // keys.
                    if (!listKey.contains(key_month)) {
                        listKey.add(key_month);
                    }
                }
            }
            key = new SessionsListKey();
            key.head_month_key = listKey.toArray(new String[listKey.size()]);
            // The display array is filled after the sort, so display index i always belongs to
            // sorted key i.
            key.head_month_display = new String[key.head_month_key.length];
            // Keys are sorted in reverse string order; group order on screen follows this order.
            Arrays.sort(key.head_month_key, Collections.reverseOrder());
            // parentSessions is emptied here, so PrepareShowSession, which appends to it right
            // after this call, starts from an empty list.
            parentSessions = new ArrayList<>();
            for (int i = 0; i < key.head_month_key.length; i++) {
                Date month = ConvertDateTime.ParseStringToMonth(key.head_month_key[i]);
                Calendar cal = Calendar.getInstance();
                cal.setTime(month);
                // Display form is the English long month name, a comma and the year taken from the
                // parsed key.
                key.head_month_display[i] = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + ", " + cal.get(Calendar.YEAR);
            }
        }
        return key;
    }

    /**
     * Holds no data of its own; every method reads the fragment's parentSessions, so positions
     * stay valid only between list edits and notifyDataSetChanged.
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;

        public MyExpandableListAdapter() {
            // Create Layout Inflator
            if (getActivity() != null) {
                // When there is no activity, inflater stays null, and getGroupView then returns
                // the convertView it was given unchanged.
                inflater = LayoutInflater.from(getActivity().getApplicationContext());
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parentView) {
            ViewHolder_row view_row;
            // The filename is taken from the current list, and its display row is resolved below
            // on every bind, so cache changes show after a notify.
            GroupSession parent = parentSessions.get(groupPosition);
            String filename = parent.getSessionFilename().get(childPosition);
            // A newly inflated row stores its text views in a ViewHolder_row tag; a recycled row
            // reuses them without further findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ui_session_row_data,
                        parentView, false);
                view_row = new ViewHolder_row();
                view_row.row_day = (DidotTextView) convertView.findViewById(R.id.txt_workoutlist_day);
                view_row.row_time = (DinLightTextView) convertView.findViewById(R.id.txt_workoutlist_time);
                convertView.setTag(view_row);
            } else {
                view_row = (ViewHolder_row) convertView.getTag();
            }
            // Bind the data efficiently with the holder.
            ChildSessionRow child = factory_workout.lookUpSessionRowDisplay(getActivity().getApplicationContext(), user_id, filename);

            // If no ChildSessionRow is found, the recycled row keeps whatever text it last showed.
            if (child != null) {
                view_row.row_day.setText(child.displayStartDateTime + (child.isFavourite ? "*" : ""));
                view_row.row_time.setText(StringTimeBuilder.getDurationFromString(getActivity(), child.duration, child.minute_du));
            }
            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parentView) {
            ViewHolder_header view_header;
            if (inflater != null) {
                GroupSession parent = parentSessions.get(groupPosition);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.ui_session_row_header,
                            parentView, false);
                    view_header = new ViewHolder_header();

                    view_header.header_day = (DidotTextView) convertView.findViewById(R.id.txt_header_day);
                    view_header.header_workout_detail = (DinLightTextView) convertView.findViewById(R.id.txt_header_workout_detail);
                    view_header.expandIcon = (ImageView) convertView.findViewById(R.id.icon_session_expand);
                    convertView.setTag(view_header);
                } else {
                    view_header = (ViewHolder_header) convertView.getTag();
                }
                view_header.header_day.setText(parent.getDisplayMonth());
                // The header detail is built from the stored count text and the current number of
                // filenames in the group.
                view_header.header_workout_detail.setText(StringTimeBuilder.getHeaderSessionMonth(getActivity(), parent.getSessionCount(), parent
                        .getSessionFilename().size()));
                // An expanded group shows ic_down and a collapsed group shows ic_up.
                view_header.expandIcon.setImageResource(isExpanded ? R.drawable.ic_down : R.drawable.ic_up);
            }
            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return parentSessions.get(groupPosition).getSessionFilename().get(childPosition);
        }

        /**
         * Removes one filename and recomputes the count text after the removal, so 3 entries
         * become "2 Sessions" and 2 become "1 Session". A group left empty is removed, which
         * shifts every later group position down by one.
         */
        public void DeleteSession(int groupPosition, int childPosition) {
            parentSessions.get(groupPosition).getSessionFilename().remove(childPosition);
            parentSessions.get(groupPosition).setSessionCount(getChildrenCount(groupPosition) + " Session" + (getChildrenCount(groupPosition) > 1 ? "s" : ""));
            if (parentSessions.get(groupPosition).getSessionFilename().isEmpty()) {
                parentSessions.remove(groupPosition);
            }
            notifyDataSetChanged();
        }

        /**
         * Works like DeleteSession but leaves the count text unchanged; in the remove_fav path the
         * full rebuild that follows refreshes the counts.
         */
        public void RemoveChild(int group_id, int child_id) {
            parentSessions.get(group_id).getSessionFilename().remove(child_id);
            if (parentSessions.get(group_id).getSessionFilename().size() == 0) {
                parentSessions.remove(group_id);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions, so they change whenever a row above is removed.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int size = 0;
            // Returns 0 while the list is empty or the group has no filename list.
            if (parentSessions.size() > 0 && parentSessions.get(groupPosition) != null
                    && parentSessions.get(groupPosition).getSessionFilename() != null) {
                size = parentSessions.get(groupPosition).getSessionFilename().size();
            }
            return size;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parentSessions.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return parentSessions.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public void notifyDataSetChanged() {
            // Refresh List rows
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            return ((parentSessions == null) || parentSessions.isEmpty());
        }

    }

    /**
     * Shows the loading stub and, in the background, writes the demo sessions to files once and
     * builds the month groups. On the main thread it installs the adapter inside a
     * WrapperExpandableListAdapter for floating headers, expands each group and swaps the stub for
     * the list.
     */
    private class PrepareShowSession extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stub_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // With no activity an empty array is returned rather than null, so onPostExecute still
            // installs an empty adapter.
            if (getActivity() != null) {
                SharedPreferences sha = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

                // dump session demo to file
                if (acc.isDemoAccount() && !sha.getBoolean("dump_session_demo_to_file", false)) {
                    FileDataManager fC = new FileDataManager(getActivity().getApplicationContext(), 0L, 0L);
                    fC.DumpSessionDemoToFile();
                    // The flag is written synchronously, so the demo dump runs only while the flag
                    // is unset.
                    sha.edit().putBoolean("dump_session_demo_to_file", true).commit();
                }

                SessionsListKey out = CalMonthYearHeadWorkout(false);
                if (out != null) {
                    FileDataManager cacheFile = new FileDataManager(getActivity().getApplicationContext(), user_id, 0);
                    for (int i = 0; i < out.head_month_key.length; i++) {
                        GroupSession parent = new GroupSession();
                        ArrayList<String> tem = cacheFile.getListSessionFilename(out.head_month_key[i]);
                        parent.setListfileSession(tem);
                        parent.setDisplayMonth(out.head_month_display[i]);
                        parent.setSessionCount(tem.size() + " Session" + (tem.size() > 1 ? "s" : ""));
                        // Groups are appended on the worker thread; the adapter that reads them is
                        // created only afterwards, in onPostExecute.
                        parentSessions.add(parent);
                    }
                    return out.head_month_key;
                }
            }
            return new String[0];
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // doInBackground never returns null, so the adapter is always installed.
            if (result != null) {
                mAdapter = new MyExpandableListAdapter();
                WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
                listSessions.setAdapter(wrapperAdapter);
                // The result holds one key per group added, so this expands every group.
                for (int i = 0; i < result.length; i++) {
                    listSessions.expandGroup(i);
                }
                stub_loading.setVisibility(View.INVISIBLE);
                listSessions.setVisibility(View.VISIBLE);
            }
        }
    }

    static class ViewHolder_header {
        ImageView expandIcon;
        DidotTextView header_day;
        DinLightTextView header_workout_detail;
    }

    static class ViewHolder_row {
        DidotTextView row_day;
        DinLightTextView row_time;
    }

    /**
     * Group and child positions are copied into fields in doInBackground so that onPostExecute can
     * remove the same row.
     */
    private class DeleteSessionTask extends AsyncTask<ParameterDeleteSession, Void, Boolean> {
        ProgressDialog pro;
        int group_id, child_id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pro = ProgressDialog.show(getActivity(), "", "Deleting...");
        }

        @Override
        protected Boolean doInBackground(ParameterDeleteSession... params) {
            boolean b = false;
            try {
                group_id = params[0].group_id;
                child_id = params[0].child_id;
                Sessions sess = factory_workout.lookUpSession(getActivity().getApplicationContext(), params[0].filename, user_id);
                FileDataManager mFile = new FileDataManager(getActivity().getApplicationContext(), user_id, pair_id);
                // If isFileSessionUploadExist reports true, only the local file is deleted and the
                // result counts as success. Otherwise the web service must first confirm deletion
                // by start_datetime, and the local file is removed only then.
                if (!mFile.isFileSessionUploadExist(params[0].filename)) {
                    b = WebserviceToAzure1.DeleteSession(acc.getUsername(), acc.getToken(), sess.start_datetime);
                    if (b) {
                        mFile.DeleteSessionFile(params[0].filename);
                    }
                } else {
                    mFile.DeleteSessionFile(params[0].filename);
                    b = true;
                }
            } catch (Exception e) {
                // Any failure leaves b false, so the row stays in the list.
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed whatever the outcome.
            if (pro != null && pro.isShowing()) {
                pro.dismiss();
            }
            if (result) {
                // On success the row is removed by its stored positions, and the FactorySession
                // conclusion cache is cleared.
                mAdapter.DeleteSession(group_id, child_id);
                FactorySession.ClearCacheConclusion();
            }
        }
    }

    /**
     * Carries the filename and list positions from the confirmation dialog to DeleteSessionTask.
     */
    static class ParameterDeleteSession {
        String filename;
        int group_id, child_id;
    }
}
