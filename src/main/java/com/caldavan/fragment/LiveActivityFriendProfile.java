/*
 * Shows one LIVE friend's profile, passed in the launching Intent under KEY_FRIENDINFO, and lists
 * that friend's own friends with an action button on each row. A demo account gets a local demo
 * list. Any other account fetches the list in an AsyncTask through WebserviceLIVE, using one
 * HttpPost held in a field so CancelTask can abort the request when the user leaves through Back.
 * Row actions call invite, add, accept or unfriend on the shared WLG_Account and change the row's
 * status at once. The activity registers itself as the account's LiveFriendListener, but of those
 * callbacks only onUnFriendDone has a body.
 */
package com.caldavan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;
import com.caldavan.R;
import com.caldavan.WLG_Account;
import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.bluetooth.live_ble.LiveFriend;
import com.caldavan.bluetooth.live_ble.ReturnStartLive;
import com.caldavan.bluetooth.live_ble.WebserviceLIVE;
import com.caldavan.uilib.DidotTextView;
import com.caldavan.util.DinLightTextView;
import com.caldavan.util.StringTimeBuilder;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;

public class LiveActivityFriendProfile extends Activity implements WLG_Account.LiveFriendListener {

	/**
	 * Intent extra key under which the caller puts a Serializable LiveFriend.
	 */
	public static final String KEY_FRIENDINFO ="friend";
	
	private LiveFriend friend;
	private AdapterLiveList adapter;
	private WLG_Account account;
	/**
	 * Created per activity; supplies the demo list and handles removal of unfriended users.
	 */
	private final FactoryLiveFriend factoryLiveFriend = new FactoryLiveFriend();
	private boolean isDemo;
	private ListView listFriend;
	/**
	 * Held in a field so CancelTask can abort the request running inside the task.
	 */
	private HttpPost httpPostGetFriendOfFriend;
	private ReadFriendOfFriendCaldavan task;
	private ViewStub loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_live_fragment_friend_detail);
		
		account = WLG_Account.getInstance(getApplicationContext());
		// Registers this activity for account callbacks; onUnFriendDone is only reached through
		// this.
		account.setOnLiveFriendListener(this);
		
	     isDemo = account.isDemoAccount();
	     httpPostGetFriendOfFriend = new HttpPost("https://live.fitness-service.example/get/friendsoffriend");

		loading = (ViewStub)findViewById(R.id.live_view_detail_friend_loading);
		CircularImageView avatar = (CircularImageView)findViewById(R.id.live_friend_detail_Avatar);
		DidotTextView name = (DidotTextView)findViewById(R.id.live_friend_detail_name);
		DinLightTextView steps_week = (DinLightTextView)findViewById(R.id.live_detail_friend_stespweek);
		DinLightTextView steps_now = (DinLightTextView)findViewById(R.id.live_detail_friend_stesaday);
		listFriend = (ListView)findViewById(R.id.live_friend_detail_listfriend);
		
		// Without this extra, the name, steps and avatar views keep their layout defaults.
		friend = (LiveFriend)getIntent().getSerializableExtra(KEY_FRIENDINFO);
		
		if(friend!=null){
			
			String display_name = friend.firstname+" "+friend.lastname;
			
			DidotTextView header_txt = (DidotTextView)findViewById(R.id.txt_live_header_list_friend);
			header_txt.setText(display_name+"'s Friends");
			
		name.setText(display_name);
		steps_week.setText(""+friend.weekly_steps);
		steps_now.setText(""+friend.steps);

		// An avatar string of "null" counts as missing. Spaces are escaped as %20 so the URL
		// loads, and the placeholder shows until the image arrives.
		if (friend.avatar != null
				&& friend.avatar.length() > 0
				&& !friend.avatar.equals("null")) {
			
			String url = friend.avatar.replaceAll(" ", "%20");

			Picasso.with(this)
					.load(url)
					.placeholder(R.drawable.default_display_small)
					.into(avatar);
		}
		

		}
		
		if(account.isDemoAccount()){
		adapter = new AdapterLiveList(factoryLiveFriend.lookUpDemoListFriend(true));
		   listFriend.setAdapter(adapter);
		   listFriend.setVisibility(View.VISIBLE);
		}
		else{
			
			task = new ReadFriendOfFriendCaldavan();
			task.execute();
		}

	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(
				R.anim.push_left_in, R.anim.slide_outright);
	}

	/**
	 * Public and takes a View, in the shape of a layout click handler. It cancels the pending load
	 * before the normal back handling and its slide transition.
	 */
	public void Back(View view)
	{
		CancelTask();
		onBackPressed();
		
	}
	
	private void CancelTask(){
		
		 // Only an unfinished task is cancelled. cancel(true) interrupts the worker, and abort()
		 // ends the HTTP request itself. The field is cleared either way, so a second call does
		 // nothing.
		 if (task != null){
			 
        	 if(task.getStatus()!=AsyncTask.Status.FINISHED){
        		 task.cancel(true); 
        		 if(httpPostGetFriendOfFriend!=null){
        			 httpPostGetFriendOfFriend.abort();
        		 }
        		
        	 }
        	 task = null;
         }
	}
	private class ReadFriendOfFriendCaldavan extends AsyncTask<Void,Void,ArrayList<LiveFriend>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the loading stub is inflated and
			// shown before the request starts.
			loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected ArrayList<LiveFriend> doInBackground(Void... params) {
			ReturnStartLive ret = 
					WebserviceLIVE.GetFriendOfFriend( 
					httpPostGetFriendOfFriend, account.getUsername(), account.getToken(),friend.user_id);
			
			// Gives null both when the call returns nothing and when it carries no user list, so
			// onPostExecute treats both cases alike.
			return ret!=null? ret.listUser!=null? ret.listUser:null:null;
		}
		@Override
		protected void onPostExecute(ArrayList<LiveFriend> result) {
			
			super.onPostExecute(result);
			
			// UI work is skipped once the activity is finishing. On a null result the loading view
			// is hidden but no adapter is set.
			if(!isFinishing()){
				 loading.setVisibility(View.INVISIBLE);
				 if(result!=null){
				 adapter = new AdapterLiveList(result);
				   listFriend.setAdapter(adapter);
				   listFriend.setVisibility(View.VISIBLE);
				 }
			}
			
		}
	}		
	
	private class AdapterLiveList extends BaseAdapter{
	    private LayoutInflater inflater;
	    private ArrayList<LiveFriend> ListContact;
	      
	    /**
	     * Keeps a reference to the given list; status changes from row actions are written into
	     * its LiveFriend objects.
	     */
	    public AdapterLiveList(ArrayList<LiveFriend> l){
	    	ListContact = l;
	    }
	    @Override
	    public int getCount() {
	        return ListContact.size();
	    }
	 
	    @Override
	    public LiveFriend getItem(int position) {
	        return ListContact.get(position);
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	     
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        
	        // The inflater is fetched on the first getView call and then reused.
	        if(inflater==null)
	            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         
	        ViewRowFriendMe holder;
	         
	        if(vi==null){
	            vi=inflater.inflate(R.layout.ui_live_row_friend_of_friend, parent,false);
	            holder = new ViewRowFriendMe();
	             
	            holder.name = (DidotTextView)vi.findViewById(R.id.friend_me_live_name);
	            holder.steps_aday = (DinLightTextView)vi.findViewById(R.id.friend_me_live_steps);
	            holder.avatar =(CircularImageView)vi.findViewById(R.id.friend_me_live_img);
	            
	            holder.action = (DidotTextView)vi.findViewById(R.id.friend_me_live_action);

	            // The listener is attached only when a row view is first inflated, and demo rows
	            // get none, so tapping their action does nothing.
	            if(!isDemo)
				holder.action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is looked up at click time, because a recycled row can show
						// a different item than when the listener was attached. This needs the
						// action view's parent to be the row and the row's parent to be the
						// ListView.
						View parentRow = (View) v.getParent();
						ListView listView = (ListView) parentRow.getParent();
						final int positionReal = listView.getPositionForView(parentRow);
						final LiveFriend item = ListContact.get(positionReal);
						
						// status: -1 invite, 0 add, 1 waiting, 2 accept, 3 friended
						switch (item.status) {
						// Invite sets status -2, which the label switch below does not list, so
						// the row then shows the default "Add".
						case -1:
							account.InviteFriendLive(item.email);
							item.status = -2;
							break;
						case 0:
							account.AddfriendLive(item.user_id);
							item.status = 1;
							break;
						case 2:
							account.AcceptfriendLive(item.user_id);
							item.status = 3;
							break;
						// Friended (3) and waiting (1) rows both ask for confirmation first; their
						// status only changes inside the dialog.
						case 3:
							WariningUnfriend(item, positionReal);
							break;
						case 1:
							WariningUnfriend(item, positionReal);
							break;
		
						default:
							break;
						}
						
						// Redraws the rows so the new status label shows without waiting for any
						// server callback.
						AdapterLiveList.this.notifyDataSetChanged(); 
					}
					
					
				});
	            
	            
	            
	           
	            vi.setTag(holder);
	        }
	        else
	            holder=(ViewRowFriendMe)vi.getTag();
	         
	        LiveFriend f = ListContact.get(position);
	        
	        holder.name.setText(f.firstname +" "+ f.lastname);
	        
	        // The second argument passes whether the step count is above 1000.
	        holder.steps_aday.setText(
	        StringTimeBuilder.getStepsDayFriendLive(getApplicationContext(),f.steps,f.steps>1000));
	        
	        // Status 0 and any value not listed below fall back to "Add".
	        String action_show = "Add";
	        
	        switch (f.status) {
			case 1:
				action_show = "Waiting";
				break;
			case 3:
				action_show = "Friended";
				break;
			case -1:
				action_show = "Invite";
				break;
			case 2:
				action_show = "Accept";
				break;
	
			default:
				break;
			}
	        
	        holder.action.setText(action_show);
	        
	        // Every branch sets an image, so a recycled row never keeps the previous friend's
	        // avatar.
	        if(f.avatar != null ){
	        	
	        if(f.avatar.length() > 0 && !f.avatar.equals("null")){
	        	
	        	String url = f.avatar.replaceAll(" ", "%20");
	        	
	  		  Picasso.with(LiveActivityFriendProfile.this)
				.load(url)
				.placeholder(R.drawable.default_display_small)
				.into(holder.avatar) 
	  		  ;
	        }
	        else{
	        	
	        	holder.avatar.setImageResource(R.drawable.default_display_small);
	        }
	        
	        }
	        else{
	        	
	        	holder.avatar.setImageResource(R.drawable.default_display_small);
	        }
	        
	        return vi;
	    }
	}
	
	/**
	 * View holder stored in each row's tag so the child views are looked up once per inflated row.
	 */
	static class ViewRowFriendMe{
        
		  DidotTextView name;
		  DinLightTextView steps_aday;
		  CircularImageView avatar;
		  DidotTextView action;
    }
	/**
	 * Required by LiveFriendListener but with no body; rows already change their status when the
	 * action is tapped.
	 */
	@Override
	public void onGetFriendDone(boolean isOk, ArrayList<LiveFriend> listFriend) {
		
	}
	@Override
	public void onGetAllUser(boolean isOk, ArrayList<LiveFriend> listFriend) {
		
	}
	@Override
	public void onAddFriendDone(boolean isOk) {
		
	}
	@Override
	public void onAcceptFriendDone(boolean isOk) {
		
	}
	@Override
	public void onInviFriendDone(boolean isOk) {
		
	}
	
	@Override
	public void onStartLiveDone(boolean isOk, ArrayList<LiveFriend> listFriend) {
		
	}
	
	/**
	 * Ok sends the unfriend request and sets the row at pos back to 0, so it shows "Add" again.
	 * Cancel leaves the row unchanged.
	 */
	private void WariningUnfriend(final LiveFriend friend,final int pos){
		new AlertDialog.Builder(this)
	     .setMessage("Are your sure unfriend "+ friend.firstname+" ?")
	     .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 
				 account.UnfriendLive(friend.user_id);
				 adapter.getItem(pos).status = 0;
				 adapter.notifyDataSetChanged();
			}
		}).setNegativeButton("Cancel", null).show();
		
	}
	@Override
	public void onUnFriendDone(boolean isOk, long user_id_unfriend) {
		// Removes the user through FactoryLiveFriend for the current account's user id, whatever
		// isOk is.
		factoryLiveFriend.RemoveFriend(getApplicationContext(), account.getUserID(), user_id_unfriend);
		
	}


	@Override
	public void onTimeout() {
		
	}
}
