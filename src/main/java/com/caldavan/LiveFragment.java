/*
 * Shows a ranked list of friends' live step scores with "Today" and "This Week" tabs, plus a fixed
 * row labelled "ME" drawn from the adapter's first item. Demo accounts get a fixed demo list.
 * Other accounts load the stored scoreboard on a background task, then run a start-live request
 * that sends the device location, stores server refresh rates and friend data, reloads scores and
 * starts a new watch scan. MODE_PAGE is shared by the tab listener, the row renderer, the pinned
 * row and the header, and decides whether daily or weekly rank and step fields are shown.
 * Pull-to-refresh repeats the start-live request, and a long press on a friend's row offers
 * unfriending.
 */
package com.caldavan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;
import com.caldavan.bluetooth.function.WLG_Bluetooth;
import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.bluetooth.live_ble.LiveFriend;
import com.caldavan.bluetooth.live_ble.ReturnStartLive;
import com.caldavan.bluetooth.live_ble.WLG_LIVE;
import com.caldavan.bluetooth.live_ble.WebserviceLIVE;
import com.caldavan.cache.SavePreference;
import com.caldavan.data.Caldavan_data;
import com.caldavan.fragment.LiveActivityFriendManager;
import com.caldavan.fragment.LiveActivityFriendProfile;
import com.caldavan.notification.NoficationWLGManager;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.uilib.PagerSlidingTabStrip;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.UtilityScreen;
import com.caldavan.util.WL_Location;
import com.caldavan.view.LiveRowFriend;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;

/**
 * Implements the swipe listener so a pull gesture reaches onRefresh, which reruns the start-live
 * request.
 */
public class LiveFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private ViewStub viewMeTop;

	private ImageButton menu, addfriend;
	private PagerSlidingTabStrip tabs;
	private SwipeRefreshLayout swipeLayout;
	private DidotTextView showDurationTime;
	private ListView RankLive;
	/**
	 * Views of the pinned row inflated from the view stub; null until onCreateView runs, which
	 * UpdateMeRow checks before drawing.
	 */
	private ViewRowRankLive holderMe;

	private AdapterLiveList adapter;

	private String username,token;
	private long user_id;
	private boolean isDeveloper = false,isDemo=false;
	/**
	 * MODE_PAGE holds SCORE_TODAY or SCORE_THIS_WEEK, which equal the tab indexes 0 and 1;
	 * row_height is computed once in onCreate and used for both the pinned row and every list row.
	 */
	private int MODE_PAGE = 0, row_height;
	private static final int SCORE_TODAY = 0, SCORE_THIS_WEEK = 1;
	/**
	 * Static so it can be set from outside this fragment; onResume reads it to highlight the
	 * add-friend button, and the add-friend click passes it to the friend manager.
	 */
	public static boolean isFriendRequest = false;

	/**
	 * Default weekly header text, replaced by the server's weekly title inside
	 * ProcessReadyStartLive on a background thread and shown when the week tab is picked.
	 */
	public static String title_weekly="2 Days to go";
	
	private final FactoryLiveFriend factoryLiveFriend = new FactoryLiveFriend();

	/**
	 * Row view holder; line_beforeMe is only looked up for list rows, so it stays null in the
	 * pinned row.
	 */
	static class ViewRowRankLive {
		DinLightTextView rank;
		LiveRowFriend graph;
		CircularImageView avatar;
		View line_beforeMe;
	}

	/**
	 * Picking the tab that is already active does nothing; switching sets MODE_PAGE, resets the
	 * header, reloads the list for the new mode, and redraws the pinned row.
	 */
	private PagerSlidingTabStrip.TabSelectListerner tabSelect = new PagerSlidingTabStrip.TabSelectListerner() {
		@Override
		public void OnTabSelect(final int pos) {
			tabs.UpdatePositionTab(pos, 0f);
			if (MODE_PAGE != pos) {
				switch (pos) {
				case 0:
					/******* Today *******/
					MODE_PAGE = SCORE_TODAY;
					UpdateHeader("");
					break;
				case 1:
					/******* This Week *******/
					MODE_PAGE = SCORE_THIS_WEEK;
					showDurationTime.setText(title_weekly);
					break;
				}
				// getActivity is null once the fragment is detached, and the factory lookup needs
				// its application context.
				if(getActivity()!=null){
					if(isDemo){
						if(adapter!=null){
							adapter.UpdateFriend(factoryLiveFriend.lookUpDemoListFriend(MODE_PAGE == SCORE_TODAY));
						}
					}else{
						final ArrayList<LiveFriend> list=factoryLiveFriend.lookUpLiveScoreboard(getActivity().getApplicationContext(), user_id, MODE_PAGE == SCORE_TODAY);
						if(adapter!=null){
							adapter.UpdateFriend(list);
						}
					}
					// Run after the list update so the pinned row reflects the first item of the
					// newly loaded list.
					UpdateMeRow();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	public static LiveFragment getInstance() {
		LiveFragment fragment = new LiveFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 18 a non-cancelable alert is shown whose OK button returns to the main menu;
		// setup below still continues.
		if(Build.VERSION.SDK_INT < 18){
			ShowAlertForExit("Live feature only supports Android 4.3 or above.");
		}
		// Account fields are read once here; later web calls use these cached username and token
		// values.
		final WLG_Account acc = WLG_Account.getInstance(getActivity().getApplicationContext());
		isDeveloper = acc.isDeveloper();
		isDemo = acc.isDemoAccount();
		username = acc.getUsername();
		token = acc.getToken();
		user_id = acc.getUserID();
		row_height = UtilityScreen.getHeightGraphList(getActivity(), 8);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.ui_live_fragment,
				container, false);

		menu = (ImageButton) view.findViewById(R.id.btn_live_menu);
		addfriend = (ImageButton) view.findViewById(R.id.btn_live_addfriend);
		menu.setOnClickListener(clickBtn);
		addfriend.setOnClickListener(clickBtn);

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.live_tab_mode);
		tabs.setIndicatorColor(getResources().getColor(android.R.color.black),
				getResources().getColor(android.R.color.secondary_text_dark));
		tabs.setTextTab(new String[] { "Today", "This Week" });
		tabs.setOnTabSelectListener(tabSelect);

		viewMeTop = (ViewStub) view.findViewById(R.id.live_row_me_viewstub);
		// Layout params are set before inflating because a ViewStub passes its own params on to
		// the view it inflates, giving the pinned row the same height as list rows.
		final FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,row_height);
		viewMeTop.setLayoutParams(param);
		final View inflatedView = viewMeTop.inflate();

		holderMe=new ViewRowRankLive();
		holderMe.graph=(LiveRowFriend)inflatedView.findViewById(R.id.row_live);
		holderMe.rank=(DinLightTextView) inflatedView.findViewById(R.id.live_list_friend_rank);
		holderMe.avatar=(CircularImageView)inflatedView.findViewById(R.id.row_live_avatar);
		holderMe.avatar.setBorderWidth(7);
		holderMe.avatar.setBorderColor(getActivity().getResources().getColor(R.color.live_color_row_me));
		
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container_live_scores);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.darker_gray);

		showDurationTime = (DidotTextView) view.findViewById(R.id.txt_live_duration_times);

		RankLive = (ListView) view.findViewById(R.id.live_scoreboards);
		RankLive.setOnItemClickListener(itemFriendMeClick);
		RankLive.setOnScrollListener(onScrollExpand);
		// Enables long-press menus on rows; onCreateContextMenu decides per row whether to show
		// one.
		registerForContextMenu(RankLive);
		
		// The demo path needs no network: it marks the live screen active, shows a fixed header
		// and builds the adapter straight away.
		if (isDemo) {
			NavigationActivity.setActiveLive(true,true);
			adapter = new AdapterLiveList(factoryLiveFriend.lookUpDemoListFriend(true));
			RankLive.setAdapter(adapter);
			showDurationTime.setText("Last update 2.0 sec");
			UpdateMeRow();
		} else {
			if(NavigationActivity.mScanning)
				UpdateHeader("Scanning...");
			// The adapter stays null until this task finishes, which is why the tab listener,
			// UpdateMeRow and UpdateLiveScores all check it.
			new InitListLivefriend().execute();
		}

		return view;
	}
	
	/**
	 * Reads today's scoreboard off the UI thread, then builds the adapter and only after that
	 * starts the start-live refresh.
	 */
	private class InitListLivefriend extends AsyncTask<Void, Void, ArrayList<LiveFriend>>{
		@Override
		protected ArrayList<LiveFriend> doInBackground(Void... params) {
			// Returns null when the fragment is already detached, which onPostExecute treats as
			// nothing to show.
			return (getActivity()!=null && getActivity().getApplicationContext()!=null)? factoryLiveFriend.lookUpLiveScoreboard(getActivity().getApplicationContext(), user_id, true) : null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<LiveFriend> result) {
			super.onPostExecute(result);
			if(result!=null && getActivity()!=null){
				adapter = new AdapterLiveList(result);
				RankLive.setAdapter(adapter);
				UpdateMeRow();
				RefreshLive();
			}
		}
	}

	/**
	 * Adapter over a list held by reference; UpdateFriend refills that same list object rather
	 * than replacing it.
	 */
	private class AdapterLiveList extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<LiveFriend> Listfriend;

		public AdapterLiveList(ArrayList<LiveFriend> list) {
			Listfriend = list;
		}

		@Override
		public int getCount() {
			return Listfriend.size();
		}

		@Override
		public LiveFriend getItem(int position) {
			return Listfriend.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions; no stable id comes from LiveFriend.
			return position;
		}

		/**
		 * Clears the current list and copies every element of the given list into it, then
		 * notifies the ListView so visible rows redraw.
		 */
		public void UpdateFriend(ArrayList<LiveFriend> friend) {
			Listfriend.clear();
			for (LiveFriend f : friend) {
				Listfriend.add(f);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewRowRankLive holder;

			// The inflater is fetched lazily from the activity on the first getView call and
			// reused afterwards.
			if (inflater == null)
				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

			// A new row view and holder are built only when there is no recycled view; otherwise
			// the holder stored in the tag is reused.
			if (vi == null) {
				vi = inflater.inflate(R.layout.ui_live_row_score, parent, false);
				holder = new ViewRowRankLive();
				
				holder.graph = (LiveRowFriend) vi.findViewById(R.id.row_live);
				holder.rank = (DinLightTextView) vi.findViewById(R.id.live_list_friend_rank);
				holder.avatar = (CircularImageView) vi.findViewById(R.id.row_live_avatar);
				holder.avatar.setBorderWidth(7);
				holder.line_beforeMe=vi.findViewById(R.id.line_before_me);

				// Every row gets the fixed height computed in onCreate.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,row_height);
				vi.setLayoutParams(param);

				vi.setTag(holder);
			} else
				holder = (ViewRowRankLive) vi.getTag();

			final LiveFriend friend = Listfriend.get(position);
			final boolean isDaily=(MODE_PAGE == SCORE_TODAY);
			
			holder.rank.setText(isDaily? ""+friend.rankDaily : ""+friend.rankWeekly);
			String show_steps;
			if(isDaily){
				// Daily steps show "-" only for an offline friend with zero steps; for example, 0
				// steps while online shows "0". Weekly mode always shows sum_steps.
				show_steps=(friend.steps >0 || friend.isOnline)?""+friend.steps:"-";
			}else{
				show_steps=""+friend.sum_steps;
			}
			
			// List rows pass false and the friend's online state for the two flags, whereas the
			// pinned row passes true for both.
			holder.graph.SetParameter(friend.firstname+" "+friend.lastname,show_steps,friend.heartrate,
					isDaily? friend.steps_progress_daily : friend.steps_progress_weekly 
					,false,friend.isOnline,isDeveloper,isDaily);
			// Shown only in daily mode on the row ranked directly above the user; for example,
			// with rankingMe 5 the row whose rankDaily is 4 shows the line.
			holder.line_beforeMe.setVisibility( (friend.rankDaily +1 == FactoryLiveFriend.rankingMe) && isDaily ? View.VISIBLE : View.GONE );
			holder.avatar.setBorderColor(friend.isOnline? getActivity().getResources().getColor(R.color.live_color_row_friend)
					: getActivity().getResources().getColor(R.color.offline_color));
			
			// A null, empty or literal "null" avatar uses the default image; otherwise spaces
			// become %20 (for example "a b.jpg" becomes "a%20b.jpg") and Picasso loads it with the
			// default image as a placeholder.
			if(friend.avatar!=null){
				if(friend.avatar.length()>0 && !friend.avatar.equals("null")){
					String fixURL=friend.avatar.replaceAll(" ", "%20");
					Picasso.with(getActivity()).load(fixURL).placeholder(R.drawable.default_display_small).into(holder.avatar);
				}else{
					holder.avatar.setImageResource(R.drawable.default_display_small);
				}
			}else{
				holder.avatar.setImageResource(R.drawable.default_display_small);
			}

			return vi;
		}
	}
	
	/**
	 * Opens the profile screen for the clicked row, passing its LiveFriend from the adapter as the
	 * "friend" extra.
	 */
	private AdapterView.OnItemClickListener itemFriendMeClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if(getActivity()!=null){
				final Intent i = new Intent(getActivity(), LiveActivityFriendProfile.class);
				i.putExtra("friend", (LiveFriend) adapter.getItem(position));
				getActivity().startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.slide_outleft);
			}
		}
	};
	
	/**
	 * Pull-to-refresh is allowed only while the first visible item is row 0, so scrolling up
	 * through the list does not trigger it; demo mode always disables it.
	 */
	private AbsListView.OnScrollListener onScrollExpand = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { 
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
			if(isDemo){
				swipeLayout.setEnabled(false);
			}else{
				if(firstVisibleItem==0)
					swipeLayout.setEnabled(true);
				else
					swipeLayout.setEnabled(false);
			}
		}
	};

	/**
	 * The menu button opens the navigation drawer; add-friend cancels the push notification first
	 * and then opens the friend manager, passing the request flag.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(getActivity()!=null)
				switch (v.getId()) {
				case R.id.btn_live_menu:
					final NavigationActivity act = (NavigationActivity) getActivity();
					act.SelectDrawer();
					break;
				case R.id.btn_live_addfriend:
					NoficationWLGManager.CancelPushNotification(getActivity());
					final Intent i = new Intent(getActivity(),LiveActivityFriendManager.class);
					i.putExtra("is_comming_friend_req",isFriendRequest);
					getActivity().startActivity(i);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.slide_outleft);
					break;
				}
		}
	};

	/**
	 * The menu is inflated only when the long-pressed row's user_id differs from the signed-in
	 * user's, so the user's own row gets no unfriend option.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final LiveFriend f=adapter.getItem(acmi.position);
		if(f.user_id!=user_id)
			getActivity().getMenuInflater().inflate(R.menu.context_menu_live, menu);
	}

	/**
	 * Unfriend takes the row at the menu's position and starts the unfriend task; other items go
	 * to the default handling.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isReturn = false;
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.unfriend_live:
			final LiveFriend f=adapter.getItem(acmi.position);
			UnfriendLive(f.user_id);
			isReturn = true;
			break;
		default:
			isReturn = super.onContextItemSelected(item);
			break;
		}
		return isReturn;
	}

	/**
	 * Refreshes the friend-request highlight each time the fragment becomes visible, since
	 * isFriendRequest can change while it is paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		UpdateFriendReq(isFriendRequest);
	}

	/**
	 * Stops any running start-live request so it does not finish after the fragment has left the
	 * screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		CancelStartLiveTask();
	}
	
	/**
	 * The live service is unbound only when no live device is connected, which keeps an active
	 * connection running.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(!WLG_LIVE.getInstance(getActivity().getApplicationContext()).isLIVEConnected()){
			final NavigationActivity activity = (NavigationActivity) getActivity();
			if(activity!=null){
				activity.UnbindLiveService();
			}
		}
	}
	
	/**
	 * cancel(true) interrupts the worker, and aborting the stored HttpPost breaks out of a
	 * blocking request; the field is then cleared, and the header and spinner are reset whether or
	 * not a task existed.
	 */
	private void CancelStartLiveTask(){
		if (taskStartLive != null) {
			if(taskStartLive.getStatus()!=AsyncTask.Status.FINISHED){
				taskStartLive.cancel(true);
				if (httpPostStartLive != null){
					httpPostStartLive.abort();
				}
			}
			taskStartLive=null;
		}
		UpdateHeader("");
		if(swipeLayout!=null)
			swipeLayout.setRefreshing(false);
	}
	
	/** ===================== Alert Mode ===================== **/
	public void ShowAlertForExit(final String message){
		// The dialog cannot be dismissed with back; its OK button is the only way out, and it
		// calls BackToMain.
		if(getActivity()!=null){
			new AlertDialog.Builder(getActivity())
			.setCancelable(false)
			.setMessage(message)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BackToMain();
				}
			}).show();
		}
	}
	
	/**
	 * Shows a custom layout inflated with no parent, which is why the lint warning is suppressed;
	 * OK only closes the dialog.
	 */
	@SuppressLint("InflateParams")
	public void AlertCSConnected(){
		if(getActivity()!=null){
			final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomDialogTheme));
			alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					
				}
			});
			final RelativeLayout change = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ui_alert_cs_bluetooth, null);
			alert.setView(change);
			alert.show();
		}
	}
	/** ===================== End Alert Mode ===================== **/
	
	public void BackToMain(){
		// Hands control back to the hosting NavigationActivity's menu dispatch; nothing happens if
		// the fragment is detached.
		final NavigationActivity act = (NavigationActivity) getActivity();
		if(act!=null){
			act.DispatchMenu();
		}
	}
	
	private void UpdateFriendReq(boolean isNewFriendReq){
		// Draws the circle background only when new friend requests are flagged; otherwise the
		// background is removed.
		addfriend.setBackground(isNewFriendReq? getResources().getDrawable(R.drawable.circlebgbutton) : null);
	}

	/**
	 * Runs the scoreboard lookup on the calling thread; its callers are UI-thread callbacks such
	 * as onPostExecute.
	 */
	public void UpdateLiveScores(){
		if(getActivity()!=null){
			final ArrayList<LiveFriend> list=factoryLiveFriend.lookUpLiveScoreboard(getActivity().getApplicationContext(), user_id, MODE_PAGE == SCORE_TODAY);
			if(adapter!=null){
				adapter.UpdateFriend(list);
			}
			UpdateMeRow();
		}
	}
	
	private void UpdateMeRow(){
		// Needs at least one item, since the pinned row always draws item 0 of the current list.
		if(holderMe!=null && adapter!=null && adapter.getCount() > 0){
			final LiveFriend friend=adapter.getItem(0);
			final boolean isDaily=(MODE_PAGE == SCORE_TODAY);
			
			holderMe.rank.setText(isDaily? ""+friend.rankDaily : ""+friend.rankWeekly);
			String show_steps;
			if(isDaily){
				show_steps=(friend.steps >0 || friend.isOnline)?""+friend.steps:"-";
			}else{
				show_steps=""+friend.sum_steps;
			}
			
			// The label is fixed to "ME" instead of the item's name, and both flags are forced to
			// true.
			holderMe.graph.SetParameter("ME",show_steps,friend.heartrate,
					isDaily? friend.steps_progress_daily : friend.steps_progress_weekly,
					true,true,isDeveloper,isDaily);
			
			if(friend.avatar!=null){
				if(friend.avatar.length()>0 && !friend.avatar.equals("null")){
					String fixURL=friend.avatar.replaceAll(" ", "%20");
					Picasso.with(getActivity()).load(fixURL).placeholder(R.drawable.default_display_small).into(holderMe.avatar);
				}else{
					holderMe.avatar.setImageResource(R.drawable.default_display_small);
				}
			}else{
				holderMe.avatar.setImageResource(R.drawable.default_display_small);
			}
		}
	}
	
	public void UpdateHeader(final String str){
		// Text is only written in daily mode, so status messages such as "Rank Updating..." never
		// overwrite the weekly title.
		if(MODE_PAGE == SCORE_TODAY){
			showDurationTime.setText(str);
		}
	}
	
	@Override
	public void onRefresh() {
		RefreshLive();
	}
	
	/**
	 * Each call makes a new task and overwrites the previous reference; the thread-pool executor
	 * lets it run alongside other AsyncTasks instead of waiting in the serial queue.
	 */
	public void RefreshLive(){
		taskStartLive = new RefreshStartLiveTask();
		taskStartLive.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Kept as fields so CancelStartLiveTask can cancel the task and abort its request from the UI
	 * thread.
	 */
	private RefreshStartLiveTask taskStartLive;
	private HttpPost httpPostStartLive;
	private class RefreshStartLiveTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UpdateHeader("Rank Updating...");
			swipeLayout.setRefreshing(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			 return ProcessReadyStartLive();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The result can arrive after the fragment has detached, and getString and the views
			// need it attached.
			if(isAdded()){
				UpdateHeader("");
				swipeLayout.setRefreshing(false);
				
				// On failure the header shows the timeout wording; this is visible only in daily
				// mode because of UpdateHeader.
				if(result){
					UpdateLiveScores();
				}else{
					UpdateHeader(getString(R.string.wording_timeout));
				}

				// The live service is bound after every finished refresh, whether it succeeded or
				// not.
				final NavigationActivity activity = (NavigationActivity) getActivity();
				if(activity!=null){
					activity.BindLiveService(false);
				}			
					
				// Scan for the watch again when Bluetooth is on
				if(WLG_LIVE.getInstance(getActivity().getApplicationContext()).isTurnOnBT()){
					RepeatScanLive();
				}	
			}
		}
	}
	
	/**
	 * If the sync Bluetooth link is up but the live link is not, an alert is shown instead of
	 * scanning; in every other case a new live scan starts.
	 */
	private void RepeatScanLive(){
		boolean isSyncConnected=WLG_Bluetooth.getInstance(getActivity().getApplicationContext()).isSyncConnected();
		boolean isLIVEConnected=WLG_LIVE.getInstance(getActivity().getApplicationContext()).isLIVEConnected();
		if(isSyncConnected && !isLIVEConnected){
			AlertCSConnected();
		}else{
			final NavigationActivity actParent = (NavigationActivity) getActivity();
			if(actParent!=null){
				actParent.StartScanLIVE(true);
			}
		}
	}
	
	/**
	 * Runs on the worker thread. It returns true only when the server reply contains a user list
	 * and the fragment is still attached; any exception is printed and gives false.
	 */
	private boolean ProcessReadyStartLive(){
		if(getActivity()!=null){
			try{
				final Context context=getActivity().getApplicationContext();
				final WL_Location location=new WL_Location(context);
				// Stored in a field before the call so that CancelStartLiveTask can abort it while
				// it blocks.
				httpPostStartLive=new HttpPost("https://live.example/start");

				final ReturnStartLive ret=WebserviceLIVE.StartLive(httpPostStartLive,username,token,location.getLatitude(),location.getLongtitude());
				if(ret!=null){
					// Server rates are used only when positive and are capped before saving; for
					// example 90000 ms becomes 60000, and a watch rate of 45000 ms becomes 30000.
					if(ret.mobile_to_server_refresh_rate_ms >0){
						Caldavan_data.mobile_server_refresh_rate_ms=ret.mobile_to_server_refresh_rate_ms;
						if(Caldavan_data.mobile_server_refresh_rate_ms > 60000)
							Caldavan_data.mobile_server_refresh_rate_ms=60000;
						SavePreference.SaveMobileToServerRate_MS(context, Caldavan_data.mobile_server_refresh_rate_ms); 
					}
					if(ret.mobile_to_watch_refresh_rate_ms >0){
						Caldavan_data.watch_mobile_refresh_rate_ms=ret.mobile_to_watch_refresh_rate_ms;
						if(Caldavan_data.watch_mobile_refresh_rate_ms > 30000)
							Caldavan_data.watch_mobile_refresh_rate_ms=30000;
						SavePreference.SaveWatchToMobileRate_MS(context, Caldavan_data.watch_mobile_refresh_rate_ms); 
					}
					if(ret.weekly_live_title!=null){
						title_weekly=ret.weekly_live_title;
					}
						
					// Stores the friend list together with today's step count and resting heart
					// rate; the early return means UpdateBuffer below runs only when no user list
					// came back.
					if(ret.listUser != null && getActivity()!=null){
						factoryLiveFriend.UpdateDataFriend(getActivity().getApplicationContext(), ret.listUser,
								FactoryLiveFriend.TYPE_INSERT_LIVEFRIEND.start_live,
								user_id,
								Caldavan_data.daily_summary_today.daily_step,
								Caldavan_data.daily_summary_today.heartrate_resting);
						return true;
					}
				}
				// UPDATE DATA
				if(NavigationActivity.mLiveService!=null){
					NavigationActivity.mLiveService.UpdateBuffer();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private void UnfriendLive(final long user_id){
		new UnfriendTask().execute(user_id);
	}
	
	/**
	 * Sends the unfriend request in the background, then removes the friend locally and reloads
	 * scores, whatever the server's result.
	 */
	private class UnfriendTask extends AsyncTask<Long, Void, Boolean> {
		ProgressDialog dialog;
		long user_id_un;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(getActivity()!=null){
				// The progress dialog exists only if the fragment was attached, which is why
				// onPostExecute null-checks it.
				dialog = ProgressDialog.show(getActivity(), "","Unfriending...");
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
			if(getActivity()!=null)
				factoryLiveFriend.RemoveFriend(getActivity(),user_id,user_id_un);
			// UpdateLiveScores checks for the activity itself, so it is safe to call even after
			// the fragment detaches.
			UpdateLiveScores();
		}
		
		@Override
		protected Boolean doInBackground(Long... params) {
			// Saved so onPostExecute knows which friend to remove from local data.
			user_id_un=params[0];
			final boolean res=WebserviceLIVE.UnFriendLive(username,token,params[0]);
			return res;
		}
	}
}
