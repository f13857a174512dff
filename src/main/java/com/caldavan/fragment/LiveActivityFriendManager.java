/*
 * Shows the user's Live contacts in an expandable list with floating group headers, and lets the
 * user invite, add or accept people from row buttons. On start, demo accounts get demo lists;
 * other accounts run ReadFriendCaldavan, which fetches nearby users (only when location is
 * enabled), then friends, then friend requests (only when the intent extra asks for them). The
 * task swaps each result into the activity fields that AdapterLiveList reads. Pull-to-refresh
 * repeats the same steps with RefreshListContact. A search runs SearchUser and switches the
 * adapter to a mode with an extra result group first. Row actions call WLG_Account, whose
 * LiveFriendListener callbacks close the progress dialog.
 */
package com.caldavan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView.OnScrollFloatingGroupListener;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;
import com.caldavan.R;
import com.caldavan.WLG_Account;
import com.caldavan.WLG_Account.LiveFriendListener;
import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.bluetooth.live_ble.LiveFriend;
import com.caldavan.bluetooth.live_ble.ReturnStartLive;
import com.caldavan.bluetooth.live_ble.WebserviceLIVE;
import com.caldavan.cache.SavePreference;
import com.caldavan.uilib.DidotEdittext;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.util.Util;
import com.caldavan.util.UtilityNetwork;
import com.caldavan.util.WL_Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.methods.HttpPost;

/**
 * The activity registers itself as the account's LiveFriendListener and as the swipe layout's
 * refresh listener, so both kinds of callback arrive on this one instance.
 */
@SuppressLint("NewApi")
public class LiveActivityFriendManager extends Activity implements LiveFriendListener, OnRefreshListener  {

	/**
	 * Boolean intent extra read by both loading tasks: only when it is true are friend requests
	 * fetched from the web service. When it is false, the request list keeps its current contents.
	 */
	public static final String KEY_FRIEND_REQ = "is_comming_friend_req";
	/**
	 * Request code for the location settings screen, matched in onActivityResult to restart
	 * loading.
	 */
	private static final int REQ_ENABLE_LOCATION_SERVICE = 1;

	/**
	 * Progress dialog shown by actionFriend for add and accept. It is dismissed by the account
	 * callbacks onAddFriendDone, onAcceptFriendDone, onUnFriendDone and onTimeout.
	 */
	private ProgressDialog dialogOut;
	private boolean isDemo;
	private SwipeRefreshLayout swipeLayout;
	private WLG_Account account;
	private ReadFriendCaldavan taskLoadingFriend;
	/**
	 * Kept as a field so CancelStartLiveTask can abort the friend-request call that the loading
	 * tasks pass it to.
	 */
	private HttpPost postGetFriendReq;
	private final FactoryLiveFriend factoryLiveFriend = new FactoryLiveFriend();
	private DidotEdittext input_email;
	private FloatingGroupExpandableListView list_contact;
	private AdapterLiveList adapter;
	
	/**
	 * The adapter reads these four fields directly on every redraw. The loading tasks replace the
	 * references on the UI thread instead of filling the lists in place.
	 */
	private ArrayList<LiveFriend> friendWithCaldavan = new ArrayList<>();
	private ArrayList<LiveFriend> friendNearly = new ArrayList<>();
	private ArrayList<LiveFriend> friendRequestCaldavan = new ArrayList<>();
	private ArrayList<LiveFriend> friendResultFindCaldavan = new ArrayList<>();
	/**
	 * Indexed by group position in mode 1, with search results at index 0. The order must match
	 * the switch cases in AdapterLiveList.
	 */
	private final static String header_friend[] = new String[]{"Result Find Friends","Friend Requests","Add Friends with Caldavan","Other Caldavan Users"};
	/**
	 * Indexed by group position in mode 0, which is the same as header_friend without the search
	 * result group.
	 */
	private final static String header_friend_noresult[] = new String[]{"Friend Requests","Add Friends with Caldavan","Other Caldavan Users"};
	
	/**
	 * Read by doInBackground of both loading tasks. It is set just before each task starts, in
	 * StartReadingFriend or onRefresh.
	 */
	private boolean isUserProvideLocation= false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.ui_live_fragment_contact);

		// On API levels below 18, shows a non-cancelable notice whose button closes the activity.
		// The setup below still runs while the notice is on screen.
		if (Build.VERSION.SDK_INT < 18) {
			new AlertDialog.Builder(this).setCancelable(false)
			.setMessage("Live feature only supports Android 4.3 or above.")
			.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					onBackPressed();
				}
			}).show();
		} 
		
		// Registering here routes the results of add, accept and unfriend requests back to the
		// callbacks further down.
		account = WLG_Account.getInstance(getApplicationContext());
		account.setOnLiveFriendListener(this);
		
		isDemo = account.isDemoAccount();

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_live_contact);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.darker_gray);
		
		
		input_email = (DidotEdittext) findViewById(R.id.input_search_friend_wlg);
		// Search stays disabled until ReadFriendCaldavan finishes. Its onPostExecute is the only
		// place that enables the field.
		input_email.setEnabled(false);
		input_email.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isConsumed = false;
				// Only the keyboard's search action starts a search, and returning true consumes
				// that key event. Unlike the search button, this path does not check for empty
				// text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch(input_email.getText().toString());
				    isConsumed = true;
				}
				return isConsumed;
			}
		});
		
		ImageButton searchBtn = (ImageButton) findViewById(R.id.btn_search_friend);
		searchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (input_email.getText().toString().length() > 0) {
					performSearch(input_email.getText().toString());
				}
			}
		});
		
		list_contact = (FloatingGroupExpandableListView) findViewById(R.id.sample_live_listcontact);
		list_contact.setGroupIndicator(null);
		list_contact.setDividerHeight(0);
		// Consuming every group click stops groups from collapsing. Together with getGroupView
		// re-expanding each header, this keeps every group open.
		list_contact.setOnGroupClickListener(new OnGroupClickListener() { //Disable collapse
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		
		// Enables pull-to-refresh only while the first list item is visible; see onScrollExpand.
		list_contact.setOnScrollListener(onScrollExpand);
		
		// Created before any loading task starts, because both tasks pass this same object to
		// GetFriendRequeust.
		postGetFriendReq = new HttpPost("https://live.fitband.example/get/friendsrequest");
		
		// Demo accounts never touch the network. Both the friends group and the requests group are
		// filled from lookUpDemoListFriend(true), and the adapter starts in mode 0.
		if (account.isDemoAccount()) {
			friendWithCaldavan = factoryLiveFriend.lookUpDemoListFriend(true);
			friendRequestCaldavan = factoryLiveFriend.lookUpDemoListFriend(true);
			
			adapter = new AdapterLiveList(0);
			WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
			list_contact.setAdapter(wrapperAdapter);
			for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
				list_contact.expandGroup(i);
			}
			
			list_contact.setOnScrollFloatingGroupListener(onScrollFloat);
		} else {
			// With location on, loading includes the nearby lookup. With location off and the
			// warning not yet shown, the warning dialog decides. With location off and the warning
			// already shown once, loading runs without the nearby lookup.
			if (WL_Location.isLocationServiceEnable(getApplicationContext())) {
				StartReadingFriend(true);
			} else
				if (!SavePreference.GetIsCheckLocationService(getApplicationContext())) {
					ShowAlertWarningLocation();
				} else {
					StartReadingFriend(false);
				}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-checks the location service itself rather than the result code, so loading starts
		// either way once the settings screen returns.
		if (requestCode == REQ_ENABLE_LOCATION_SERVICE) {
			if (WL_Location.isLocationServiceEnable(getApplicationContext())) {
				StartReadingFriend(true);
			} else {
				StartReadingFriend(false);
			}
		}
	}

	private void StartReadingFriend(boolean isProvideLocation) {
		isUserProvideLocation = isProvideLocation;
		// When offline, only a toast is shown. No task runs, so no adapter is attached and the
		// search field stays disabled.
		if (UtilityNetwork.isNetworkOnline(getApplicationContext())) {
			taskLoadingFriend = new ReadFriendCaldavan();
			// Parameter order is user id (as text), username, token. doInBackground parses
			// params[0] back into a long.
			taskLoadingFriend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ""+account.getUserID(), account.getUsername(),account.getToken());
		} else {
			Util.DEBUG_TOAST(getApplicationContext(), getString(R.string.wording_no_internet));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CancelStartLiveTask();
	}

	private void CancelStartLiveTask() {
		if (taskLoadingFriend != null) {
			// Also aborts the shared friend-request HttpPost, so that call is stopped as well as
			// the task. The reference is cleared whether or not the task had finished.
			if (taskLoadingFriend.getStatus() != AsyncTask.Status.FINISHED) {
				taskLoadingFriend.cancel(true);
				if (postGetFriendReq != null) {
					postGetFriendReq.abort();
				}
			}
			taskLoadingFriend = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Every back path, including Back(View) and the API-level notice, uses this custom slide
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.slide_outright);
	}

	/**
	 * Takes a View so it fits an android:onClick handler. It delegates to onBackPressed so the
	 * same transition runs.
	 */
	public void Back(View view) {
		onBackPressed();
	}

	/**
	 * Its three list fields start as the activity's current lists. A lookup that fails or returns
	 * no list therefore leaves that group unchanged. doInBackground writes only these fields;
	 * onProgressUpdate and onPostExecute copy them into the activity on the UI thread.
	 */
	private class ReadFriendCaldavan extends AsyncTask<String, Void, Void> {
		// read off the UI thread, handed to the lists that the adapter draws in onProgressUpdate/onPostExecute
		private ArrayList<LiveFriend> nearly = friendNearly, withCaldavan = friendWithCaldavan, request = friendRequestCaldavan;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh adapter always starts in mode 0, so a search result group from before is
			// dropped when this task runs.
			adapter = new AdapterLiveList(0);
			WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
			list_contact.setAdapter(wrapperAdapter);
			for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
				list_contact.expandGroup(i);
			}
			
			list_contact.setOnScrollFloatingGroupListener(onScrollFloat);
			
			// The spinner is switched on 500 ms later through the layout's message queue, not at
			// once.
			swipeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(true);
				}
			}, 500);
		}

		@Override
		protected Void doInBackground(String... params) {
			
			// params[1] and params[2] are the username and token. The nearby list is sorted only
			// when a new list arrived.
			if (isUserProvideLocation) {
				WL_Location location = new WL_Location(getApplicationContext());
				ReturnStartLive retLookAround = WebserviceLIVE.LookAroundFriend(params[1], params[2], location.getLatitude(), location.getLongtitude());
				if (retLookAround != null && retLookAround.listUser != null) {
					nearly = retLookAround.listUser;
					SortContact(nearly);
				}
			}

			// The first update publishes the nearby list before the friend lookup runs. At that
			// point withCaldavan still holds the previous friends, so that group is redrawn
			// unchanged.
			publishProgress(new Void[] {});
			
			// Replaces the friends list with the factory's result for the parsed user id. The
			// second publishProgress then shows it.
			withCaldavan = factoryLiveFriend.lookUpLiveFriend(getApplicationContext(), Long.parseLong(params[0]), params[1], params[2]);
			SortContact(withCaldavan);
			
			publishProgress(new Void[] {});
			
			// The request list is sorted whether or not a new one was fetched. It reaches the
			// screen only in onPostExecute, not through a progress update.
			if (getIntent().getBooleanExtra(KEY_FRIEND_REQ, false)) {
				ReturnStartLive returnFriendReq = WebserviceLIVE.GetFriendRequeust(postGetFriendReq, account.getUsername(),account.getToken());
				if (returnFriendReq != null && returnFriendReq.listUser != null) {
					request = returnFriendReq.listUser;
				}
			}
			SortContact(request);
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread, so the field swap and the adapter redraw cannot interleave
			// with a layout pass.
			friendNearly = nearly;
			friendWithCaldavan = withCaldavan;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			swipeLayout.setRefreshing(false);
			// The first complete load is what unlocks search.
			input_email.setEnabled(true);
			friendRequestCaldavan = request;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} 
		}
	}

	/**
	 * Sorts the list in place by firstname using String.compareTo, which is case-sensitive. For
	 * example, "Zed" (Z is 90) sorts before "adam" (a is 97).
	 */
	private void SortContact(ArrayList<LiveFriend> list) {
		Collections.sort(list, new Comparator<LiveFriend>() {

			@Override
			public int compare(LiveFriend friend1, LiveFriend friend2) {
				return friend1.firstname.compareTo(friend2.firstname);
			}
		});
	}

	/**
	 * Hides the keyboard before searching. The parameters are username, token and the typed text;
	 * the user id is added inside doInBackground.
	 */
	private void performSearch(String email) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input_email.getWindowToken(), 0);
		new SearchUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, account.getUsername(),account.getToken(),email);
	}

	/**
	 * Returns the found users, or null when the call fails or has no list. The result is handled
	 * on the UI thread.
	 */
	private class SearchUser extends AsyncTask<String, Void, ArrayList<LiveFriend>> {

		ProgressDialog dialogIn;
		
		@Override
		protected ArrayList<LiveFriend> doInBackground(String... params) {
			ReturnStartLive ret = WebserviceLIVE.SearchUser(params[0], params[1], params[2], account.getUserID());
			if (ret != null && ret.listUser != null) {
				return ret.listUser;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogIn = ProgressDialog.show(LiveActivityFriendManager.this, "", "Finding Friends...");
		}

		@Override
		protected void onPostExecute(ArrayList<LiveFriend> result) {
			super.onPostExecute(result);
			// If the activity is finishing, it returns without touching any views or lists.
			if (isFinishing() || dialogIn == null) {
				return;
			} else if (dialogIn.isShowing()) {
				dialogIn.dismiss();
			}
			
			// A non-null result replaces the search list, even when it is empty. In that case "No
			// result." is shown and an empty result group still appears. A null result only shows
			// the toast and leaves the adapter's mode unchanged.
			if (result != null) {
				friendResultFindCaldavan = result;
				SortContact(friendResultFindCaldavan);
				if (result.size() == 0) {
					Util.DEBUG_TOAST(getApplicationContext(), "No result.");
				}
				if (adapter != null) {
					// Switches to mode 1, which puts the result group at index 0.
					// RefreshListContact keeps this adapter, so the mode survives a refresh. Only
					// a new ReadFriendCaldavan resets it.
					adapter.UpdateSearchUser();
				}
			} else {
				Util.DEBUG_TOAST(getApplicationContext(), "No result.");
			}
		}
	}

	/**
	 * Maps group positions to the activity's lists according to mode. Mode 0 has requests, friends
	 * and nearby users at groups 0 to 2. Mode 1 puts search results first, which shifts the others
	 * by one; for example, requests move from group 0 to group 1.
	 */
	private class AdapterLiveList extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		private int mode;
		
		public AdapterLiveList(int mode) {
			super();
			this.mode = mode;
			inflater = LayoutInflater.from(LiveActivityFriendManager.this);
		}
		
		public void UpdateSearchUser() {
			mode = 1;
			notifyDataSetChanged();
		}
		
		@Override
		public int getGroupCount() {
			// Three groups in mode 0 and four in mode 1, taken from the header arrays.
			return mode == 0 ? header_friend_noresult.length : header_friend.length ;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Unknown group positions report zero children.
			int length = 0;
			if (mode == 0) {
				switch (groupPosition) {
				case 0:
					length = friendRequestCaldavan.size();
					break;
				case 1:
					length = friendWithCaldavan.size();
					break;
				case 2:
					length = friendNearly.size();
					break;
				default:
					break;
				}	
			} else {
				switch (groupPosition) {
				case 0:
					length = friendResultFindCaldavan.size();
					break;
				case 1:
					length = friendRequestCaldavan.size();
					break;
				case 2:
					length = friendWithCaldavan.size();
					break;
				case 3:
					length = friendNearly.size();
					break;
				default:
					break;
				}
			}
			
			return length;
		}

		@Override
		public ArrayList<LiveFriend> getGroup(int groupPosition) {
			ArrayList<LiveFriend> list = null;
			if (mode == 0) {
				switch (groupPosition) {
				case 0:
					list = friendRequestCaldavan;
					break;
				case 1:
					list = friendWithCaldavan;
					break;
				case 2:
					list = friendNearly;
					break;
				default:
					break;
				}	
			} else {
				switch (groupPosition) {
				case 0:
					list = friendResultFindCaldavan;
					break;
				case 1:
					list = friendRequestCaldavan;
					break;
				case 2:
					list = friendWithCaldavan;
					break;
				case 3:
					list = friendNearly;
					break;
				default:
					break;
				}
			}
			return list;
		}

		@Override
		public LiveFriend getChild(int groupPosition, int childPosition) {
			LiveFriend obj = null;
			// Any exception from a lookup, such as an index past the end of a list, is swallowed
			// and null is returned instead.
			try {
				if (mode == 0) {
					switch (groupPosition) {
					case 0:
						obj = friendRequestCaldavan.get(childPosition);
						break;
					case 1:
						obj = friendWithCaldavan.get(childPosition);
						break;
					case 2:
						obj = friendNearly.get(childPosition);
						break;
					default:
						obj = null;
						break;
					}	
				} else {
					switch (groupPosition) {
					case 0:
						obj = friendResultFindCaldavan.get(childPosition);
						break;
					case 1:
						obj = friendRequestCaldavan.get(childPosition);
						break;
					case 2:
						obj = friendWithCaldavan.get(childPosition);
						break;
					case 3:
						obj = friendNearly.get(childPosition);
						break;
					default:
						obj = null;
						break;
					}
				}
			} catch (Exception e) {
			}
			return obj;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which change whenever the lists change. This matches
			// hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Walks backwards so that removing index i does not shift entries still to be visited, and
		 * every entry with the id goes. For ids [5, 7, 5] and user_id 5: i=2 is removed, i=1 is
		 * kept, i=0 is removed, leaving [7].
		 */
		private void RemoveFriendReq(long user_id) {
			for (int i = friendRequestCaldavan.size()-1 ; i >= 0 ; i--) {
				if (friendRequestCaldavan.get(i).user_id == user_id) {
					friendRequestCaldavan.remove(i);
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Same backward removal on the friends list, which the adapter shows as the add-friends
		 * group.
		 */
		private void RemovePendingAddFriend(long user_id) {
			for (int i = friendWithCaldavan.size()-1 ; i >= 0 ; i--) {
				if (friendWithCaldavan.get(i).user_id == user_id) {
					friendWithCaldavan.remove(i);
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Same backward removal on the search result list, so an added user disappears from the
		 * results too.
		 */
		private void RemoveResultSearchWhenAddFriend(long user_id) {
			for (int i = friendResultFindCaldavan.size()-1 ; i >= 0 ; i--) {
				if (friendResultFindCaldavan.get(i).user_id == user_id) {
					friendResultFindCaldavan.remove(i);
				}
			}
			notifyDataSetChanged();
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewRowHeader view_header;
			// Header views are inflated once and their text view is cached in the tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ui_live_header_listfriend, parent, false);
				view_header = new ViewRowHeader();
				view_header.header = (DidotTextView) convertView.findViewById(R.id.txtheader_live_list_friend);
				convertView.setTag(view_header);
			} else {
				view_header = (ViewRowHeader) convertView.getTag();
			}
			
			view_header.header.setText(mode == 0 ? header_friend_noresult[groupPosition] : header_friend[groupPosition]);
			ExpandableListView eLV = (ExpandableListView) parent;
			// Expands the group each time its header is drawn, so groups added later, such as the
			// mode 1 result group, open on their own.
			eLV.expandGroup(groupPosition);
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewRowContact holder;
			if (vi == null) {
				vi = inflater.inflate(R.layout.ui_live_row_contact, parent, false);
				holder = new ViewRowContact();
				holder.name = (DidotTextView) vi.findViewById(R.id.txt_contact_live_name);
				holder.avatar = (CircularImageView) vi.findViewById(R.id.contact_live_img);
				holder.action = (ImageButton) vi.findViewById(R.id.btn_action_friend);
				// The click listener is attached only when a row is first inflated, and never for
				// demo accounts. Recycled rows keep it, and it finds its item from the row's
				// position at click time.
				if (!isDemo) {
					holder.action.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// This relies on the button being a direct child of the row root, and
							// the row root being a direct child of the list.
							View parentRow = (View) v.getParent();
							ExpandableListView listView = (ExpandableListView) parentRow.getParent();
							final int flatPos = listView.getPositionForView(parentRow);
							// Converts the flat list position to a packed position, then unpacks
							// the group and child indices that getChild expects.
							final long packPos = listView.getExpandableListPosition(flatPos);
							final int group = ExpandableListView.getPackedPositionGroup(packPos);
							final int child = ExpandableListView.getPackedPositionChild(packPos);
							LiveFriend itemClick = getChild(group, child);
							// Status -1 sends an email invite and marks the row -2. Status 0 sends
							// a friend request, marks it 1, and removes the user from the friends
							// and result groups. Status 2 opens the accept dialog, marks it 3, and
							// removes the request. All these changes happen right away, before the
							// server answers or the dialog is answered.
							switch (itemClick.status) {
							case -1:
								account.InviteFriendLive(itemClick.email);
								itemClick.status = -2; //inviting
								break;
							case 0://add
								actionFriend(0,itemClick.user_id,itemClick.firstname + " " + itemClick.lastname);
								itemClick.status = 1;//ok
								RemovePendingAddFriend(itemClick.user_id);
								RemoveResultSearchWhenAddFriend(itemClick.user_id);
								break;
							case 2://accept
								actionFriend(1,itemClick.user_id,itemClick.firstname + " " + itemClick.lastname);
								itemClick.status = 3;//ok
								RemoveFriendReq(itemClick.user_id);
								break;
							default:
								break;
							}
							// Redraws so the new status applies the button visibility rules below.
							notifyDataSetChanged();
						}
					});
				}
				vi.setTag(holder);
			} else {
				holder = (ViewRowContact) vi.getTag();
			}

			LiveFriend itemClick = getChild(groupPosition, childPosition);
			
			// In mode 0, only the nearby group (group 2) hides the button when status is above 0.
			// In mode 1, the result and nearby groups (0 and 3) do so. For example, a search
			// result added with status 1 loses its button.
			if (mode == 0) {
				if (groupPosition == 2 && itemClick.status > 0) { // mode 0: "Other Caldavan Users" is group 2
					holder.action.setVisibility(View.GONE);
				} else {
					holder.action.setVisibility(View.VISIBLE);
				}
			} else {
				if ((groupPosition == 0 || groupPosition == 3) && itemClick.status > 0) { // result group & other caldavan users
					holder.action.setVisibility(View.GONE);
				} else {
					holder.action.setVisibility(View.VISIBLE);
				}
			}

			if (itemClick != null) {
				String showN = itemClick.firstname + " " + itemClick.lastname;
				holder.name.setText(showN);

				// A non-empty avatar string is loaded unless it is the text "null". The replace
				// call changes every occurrence of "https", not only the scheme, and spaces become
				// %20. An empty avatar falls back to the contact photo Uri, and then to the
				// default image.
				if (itemClick.avatar.length() > 0) {
					if (itemClick.avatar.length() > 0 && !itemClick.avatar.equals("null")) {
						String url = itemClick.avatar.replace("https", "http").replaceAll(" ", "%20");
						Picasso.with(LiveActivityFriendManager.this).load(url).placeholder(R.drawable.default_display_small).into(holder.avatar);
					} else {
						holder.avatar.setImageResource(R.drawable.default_display_small);
					}			
				}  else if (itemClick.UriphotoContact != null) {
					Picasso.with(LiveActivityFriendManager.this).load(itemClick.UriphotoContact).placeholder(R.drawable.default_display_small).into(holder.avatar); 
				} else {
					holder.avatar.setImageResource(R.drawable.default_display_small);
				}
			}

			return vi;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows cannot be selected; the only action is the button's own click listener.
			return false;
		}
	}

	/**
	 * View holder cached in each header view's tag.
	 */
	static class ViewRowHeader {
		DidotTextView header;
	}
	
	/**
	 * View holder cached in each contact row's tag, so getChildView skips the lookups when a row
	 * is recycled.
	 */
	static class ViewRowContact {
		DidotTextView name;
		CircularImageView avatar;
		ImageButton action;
	}

	/**
	 * The preference is set as soon as the dialog shows, so the warning appears once for as long
	 * as that preference stays set. Settings waits for the result in onActivityResult, and Cancel
	 * loads without the nearby lookup. Dismissing the dialog any other way starts no load.
	 */
	private void ShowAlertWarningLocation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("Change location settings?")
				.setMessage("To find friends around your location, please enable Location service on device settings.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, REQ_ENABLE_LOCATION_SERVICE);
					}
				}).setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StartReadingFriend(false);
					}
				});
		AlertDialog alert = builder.show();
		// The message view can only be found after show() has built the dialog.
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		SavePreference.SetIsCheckLocationService(getApplicationContext(), true);
	}
	
	/**
	 * Colors the background of the header text each time the floating group header is scrolled.
	 */
	private OnScrollFloatingGroupListener onScrollFloat = new OnScrollFloatingGroupListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onScrollFloatingGroupListener(View floatingGroupView, int scrollY) {
			int bg_color = getResources().getColor(R.color.bg2_all_light);
			
			DidotTextView txtHeader = (DidotTextView) floatingGroupView.findViewById(R.id.txtheader_live_list_friend);
			txtHeader.setBackgroundColor(bg_color);
		}
	};
	
	/**
	 * Enables the swipe layout only when the first visible item is item 0. A pull therefore
	 * refreshes only at the top of the list, and scrolling up elsewhere is left to the list.
	 */
	private OnScrollListener onScrollExpand  = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem == 0) {
				swipeLayout.setEnabled(true);
			} else {
				swipeLayout.setEnabled(false);
			}
		}
	};

	/**
	 * Only closes the progress dialog. The lists were already updated when the row was clicked.
	 */
	@Override
	public void onAddFriendDone(boolean isOk) {
		if (isFinishing()) {
			return;
		}
		if (dialogOut != null && dialogOut.isShowing()) {
			dialogOut.dismiss();
		}
	}

	@Override
	public void onInviFriendDone(boolean isOk) {}

	@Override
	public void onAcceptFriendDone(boolean isOk) {
		if (isFinishing()) {
			return;
		}
		if (dialogOut != null && dialogOut.isShowing()) {
			dialogOut.dismiss();
		}
	}

	@Override
	public void onGetAllUser(boolean isOk, ArrayList<LiveFriend> listFriend) {}

	/**
	 * Reached after Decline in actionFriend, which shows no progress dialog. It also asks
	 * factoryLiveFriend to remove that user for the current account.
	 */
	@Override
	public void onUnFriendDone(boolean isOk, long user_id_unfriend) {
		if (isFinishing()) {
			return;
		}
		if (dialogOut != null && dialogOut.isShowing()) {
			dialogOut.dismiss();
		}
		factoryLiveFriend.RemoveFriend(getApplicationContext(), account.getUserID(), user_id_unfriend);
	}

	@Override
	public void onGetFriendDone(boolean isOk, ArrayList<LiveFriend> listFriend) {}
	
	@Override
	public void onStartLiveDone(boolean isOk, ArrayList<LiveFriend> listFriend) {}
	
	
	/**
	 * Re-reads the location state on every pull. Unlike StartReadingFriend, it does not check the
	 * network before starting.
	 */
	@Override
	public void onRefresh() {
		isUserProvideLocation = WL_Location.isLocationServiceEnable(getApplicationContext());
		new RefreshListContact().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ""+account.getUserID(), account.getUsername(),account.getToken());
	}
	
	/**
	 * Works like ReadFriendCaldavan but keeps the existing adapter, and with it the current mode.
	 * It also sorts the nearby list even when the lookup returned nothing new.
	 */
	private class RefreshListContact extends AsyncTask<String, Void, Void>{
		// as in ReadFriendCaldavan
		private ArrayList<LiveFriend> nearly = friendNearly, withCaldavan = friendWithCaldavan, request = friendRequestCaldavan;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			swipeLayout.setRefreshing(true);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			//1 look around
			if (isUserProvideLocation) {
				WL_Location location = new WL_Location(getApplicationContext());
				ReturnStartLive retLookAround = WebserviceLIVE.LookAroundFriend(params[1], params[2], location.getLatitude(), location.getLongtitude());
				if (retLookAround != null && retLookAround.listUser != null) {
					nearly = retLookAround.listUser;
				}
			}
			SortContact(nearly);
			publishProgress(new Void[] {});
			
			
			//2 look up friend
			withCaldavan = factoryLiveFriend.lookUpLiveFriend(getApplicationContext(), Long.parseLong(params[0]), params[1], params[2]);
			SortContact(withCaldavan);
			
			publishProgress(new Void[] {});
			
			//3 look up friend req
			if (getIntent().getBooleanExtra(KEY_FRIEND_REQ, false)) {
				ReturnStartLive returnFriendReq = WebserviceLIVE.GetFriendRequeust(postGetFriendReq, account.getUsername(),account.getToken());
				if (returnFriendReq != null && returnFriendReq.listUser != null) {
					request = returnFriendReq.listUser;
				}
			}
			SortContact(request);
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			friendNearly = nearly;
			friendWithCaldavan = withCaldavan;
			if (adapter != null) {
				 adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Skips the view updates when the activity is finishing. The progress updates have no
			// such check.
			if (isFinishing()) {
				return;
			}
			
			swipeLayout.setRefreshing(false);
			friendRequestCaldavan = request;
			
			if (adapter != null) {
				 adapter.notifyDataSetChanged();
			} 
		}
	}
	
	@Override
	public void onTimeout() {
		if (isFinishing()) {
			return;
		}
		if (dialogOut != null && dialogOut.isShowing()) {
			dialogOut.dismiss();
		}
	}

	/**
	 * Action 0 shows the progress dialog and sends the friend request at once. Action 1 first asks
	 * for confirmation: Accept shows progress and accepts, while Decline calls UnfriendLive with
	 * no progress dialog. The name is used only in the message.
	 */
	private void actionFriend(int action,final long user_id,String name) {
		switch (action) {
		case 0: //ADD
			dialogOut = ProgressDialog.show(this, "", "Sending Friend Request...");
			account.AddfriendLive(user_id);
			break;
		case 1: //ACCEPT
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("Accept Friend Request?")
					.setMessage("Are you sure to accept friend request from "+name+" ?")
					.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialogOut = ProgressDialog.show(LiveActivityFriendManager.this, "", "Accepting Friend Request...");
									account.AcceptfriendLive(user_id);
								}
							}).setNegativeButton("Decline", new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									account.UnfriendLive(user_id);
								}
							});
			AlertDialog alert = builder.show();
			TextView messageText = (TextView) alert.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			break;
		default:
			break;
		}
	}
}
