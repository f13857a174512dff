/*
 * Bound service that keeps a live friend scoreboard in step with a server and mirrors it to a
 * connected watch over Bluetooth LE. onBind registers a listener on the account and builds the
 * watch buffer from the cached scoreboard. It then either starts a live session at once or
 * schedules the periodic sync runnable on a Handler, and onUnbind stops that loop and saves the
 * cache. Listener callbacks store friend data, rebuild buffer4FriendToWatch, push it to the watch
 * and broadcast actions for the UI. isReadySyncServer allows one outstanding sync request until a
 * reply or timeout resets it, and watch writes go out in 20-byte chunks on a single-thread
 * executor.
 */
package com.caldavan;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.caldavan.bluetooth.live_ble.FactoryLiveFriend;
import com.caldavan.bluetooth.live_ble.LiveFriend;
import com.caldavan.bluetooth.live_ble.UtilityLive;
import com.caldavan.bluetooth.live_ble.WGLiveProtocol;
import com.caldavan.bluetooth.live_ble.WLG_LIVE;
import com.caldavan.data.Caldavan_data;
import com.caldavan.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.util.ByteArrayBuffer;

public class LiveService extends Service {
	private WLG_Account account;
	public static final String KEY_IS_RUN_STARTLIVE = "is_run_startlive";
	/**
	 * Delay between successive 20-byte LE writes within one packet.
	 */
	private static final int PERIOD_SYNC_WATCH = 100; // ms
	/**
	 * One thread runs every transmission, so packets go out one after another and never interleave
	 * their chunks in the shared LE fields.
	 */
	private static final Executor LE_EXECUTOR = Executors.newSingleThreadExecutor();
	private long user_id;

	private final IBinder mBinder = new LocalBinder();
	private final FactoryLiveFriend factoryLiveFriend = new FactoryLiveFriend();
	private ArrayList<LiveFriend> buffer4FriendToWatch;
	// ---------------LE variable---------------------//
	private ByteArrayBuffer LEbufferReadySend; // ready to send buffer
	/**
	 * Position of the next byte to send in LEbufferReadySend; reset to 0 at the start of each
	 * packet.
	 */
	private int LEdataOffset = 0;
	private int LEDataByteRead;
	/**
	 * Loop flag for TranmissionLE; LE_TX clears it once the offset reaches the packet size.
	 */
	private boolean LEStatusThread = false;
	// ---------------LE variable---------------------//

	// DONT MODIFY THIS !!
	public static final String ACTION_UPDATE_RANKING = "com.caldavan.intent.action.UPDATERANKING_LIVE";
	public static final String ACTION_IS_REFRESHING = "com.caldavan.intent.action.REFRESHING_LIVE";
	public static final String ACTION_UPDATE_SCORE = "com.caldavan.intent.action.UPDATESCORE_LIVE";
	public static final String ACTION_ALERT_DISCONNECT_LIVE = "com.caldavan.intent.action.ALERT_DISCONNECT_LIVE";

	public class LocalBinder extends Binder {
		LiveService getService() {
			// Return this instance of LiveService so clients can call public
			// methods
			return LiveService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// While unbound, listener results are ignored
		isBinded = true;
		// Setup happens on bind rather than at creation, so each bind re-reads the account and
		// user id and re-registers the listener.
		account = WLG_Account.getInstance(getApplicationContext());
		account.setOnLiveListener(mLiveSyncListener);
		user_id = account.getUserID();
		// Prepare the friend buffer for the watch
		UpdateBuffer();
		LEbufferReadySend = new ByteArrayBuffer(0);
		loopSyncServer = new Handler();

		// ---------DIRECT START LIVE----------//
		boolean isRunStartLive = intent.getBooleanExtra(KEY_IS_RUN_STARTLIVE,
				true);
		if (isRunStartLive) {
			account.StartLive();

		} else {
			loopSyncServer.postDelayed(runnableOfSyncLive, Caldavan_data.mobile_server_refresh_rate_ms);
		}
		// Sends the scoreboard built from cache right away; nothing is sent if no watch is
		// connected or the buffer is empty.
		PushToWatch(false);
		return mBinder;
	}

	private Handler loopSyncServer;

	// SAVE CACHE
	@Override
	public boolean onUnbind(Intent intent) {
		// Removing the runnable stops the periodic loop; listener callbacks may still arrive, but
		// they are ignored once isBinded is false.
		if (loopSyncServer != null) {
			loopSyncServer.removeCallbacks(runnableOfSyncLive);
		}
		factoryLiveFriend.SaveCache(getApplicationContext(), user_id);
		isBinded = false;
		return super.onUnbind(intent);
	}

	public void UpdateBuffer() {
		// Rebuilds the watch buffer from the stored scoreboard plus the user's own step count.
		ArrayList<LiveFriend> friendAll = factoryLiveFriend.lookUpLiveScoreboard(getApplicationContext(),
				user_id, true);
		buffer4FriendToWatch = UtilityLive.PrepareBufferToWatch(friendAll, user_id,
				factoryLiveFriend.getStepMe(getApplicationContext(), user_id));
	}

	private Runnable runnableOfSyncLive = new Runnable() {

		@Override
		public void run() {
			// Skips sending while an earlier sync has had no reply, but the runnable reposts
			// itself every time, so it keeps checking at the server refresh rate.
			if (isReadySyncServer) {
				isReadySyncServer = false;
				if(account!=null){
					int step_me = factoryLiveFriend.getStepMe(
							getApplicationContext(), user_id);
					int heartrate = factoryLiveFriend.getHeartrateMe(getApplicationContext(),
							user_id);
					account.SyncTop7(step_me, heartrate,
							WLG_LIVE.getInstance(getApplicationContext())
									.isLIVEConnected(),
							factoryLiveFriend.getCountFriend(getApplicationContext(), user_id));
				}
			}
			loopSyncServer.postDelayed(this, Caldavan_data.mobile_server_refresh_rate_ms);
		}
	};
	/**
	 * Starts true so the first run sends; the runnable sets it false, and onTimeout or
	 * onAvailableData sets it back to true.
	 */
	private boolean isReadySyncServer =true;
	private boolean isBinded = false;


	// ----------Listener-------------//
	private WLG_Account.LiveListener mLiveSyncListener = new WLG_Account.LiveListener() {

		@Override
		public void onTimeout() {
			// A timeout frees the gate and, while bound, restarts the loop one full interval from
			// now; removeCallbacks first leaves only one runnable pending.
			isReadySyncServer = true;
			if (isBinded) {
				if (loopSyncServer != null) {
					loopSyncServer.removeCallbacks(runnableOfSyncLive);
					loopSyncServer.postDelayed(runnableOfSyncLive,
							Caldavan_data.mobile_server_refresh_rate_ms);
				}
			}
		}

		@Override
		public void onStartLiveDone(boolean isOk,
				ArrayList<LiveFriend> listFriend) {
			if (isBinded) {

				if (isOk) {
					if (listFriend != null) {
						factoryLiveFriend.UpdateDataFriend(getApplicationContext(), listFriend,
								FactoryLiveFriend.TYPE_INSERT_LIVEFRIEND.start_live, user_id,
								Caldavan_data.daily_summary_today.daily_step,
								Caldavan_data.daily_summary_today.heartrate_resting);
						UpdateBuffer();
					}
					// After a successful start the watch gets a refresh-rate packet rather than
					// scoreboard data.
					PushToWatch(true);
					if (loopSyncServer != null) {
						loopSyncServer.removeCallbacks(runnableOfSyncLive);
						loopSyncServer.postDelayed(runnableOfSyncLive,
								Caldavan_data.mobile_server_refresh_rate_ms);
					}
				} else {
					// A failed start is retried at once, with no delay.
					account.StartLive();
				}
			}
		}

		@Override
		public void onAvailableData(ArrayList<LiveFriend> listFriend,
				boolean isRefresh, boolean isFriendRequest, float ping) {
			if (isBinded) {

				// A refresh request restarts the live session and tells the UI it is refreshing;
				// the friend list from this reply is not stored.
				if (isRefresh) {
					account.StartLive();
					Intent broadcastIntent = new Intent();
					// Remember to place the intent in a package that is known
					// to the
					// system by listing its class in the manifest file
					// Dont modify this !!
					broadcastIntent.setAction(ACTION_IS_REFRESHING);
					broadcastIntent
							.addCategory(android.content.Intent.CATEGORY_DEFAULT);
					sendBroadcast(broadcastIntent);

				} else {
					// For a normal reply, the friends are stored, the watch buffer is rebuilt and
					// pushed, and then the new score is broadcast along with the ping value.
					Caldavan_data.currentCountFriendLive = listFriend.size();
					factoryLiveFriend.UpdateDataFriend(getApplicationContext(), listFriend,
							FactoryLiveFriend.TYPE_INSERT_LIVEFRIEND.sync_live, user_id,
							Caldavan_data.daily_summary_today.daily_step,
							Caldavan_data.daily_summary_today.heartrate_resting);
					ArrayList<LiveFriend> friendAll = factoryLiveFriend.lookUpLiveScoreboard(
							getApplicationContext(), user_id, true);
					buffer4FriendToWatch = UtilityLive.PrepareBufferToWatch(friendAll, user_id,
							factoryLiveFriend.getStepMe(getApplicationContext(), user_id));
					PushToWatch(false);

					// Remember to place the intent in a package that is known
					// to the
					// system by listing its class in the manifest file
					// Don't modify !!
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_UPDATE_SCORE);
					broadcastIntent
							.addCategory(android.content.Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("ping", ping);
					sendBroadcast(broadcastIntent);
					Util.DEBUG_LOG("From server " + ping);

				}
				// Static flags carry state to the UI: the friend-request flag is copied on every
				// bound reply, and the ranking flag is cleared here so the ranking broadcast fires
				// once per change.
				LiveFragment.isFriendRequest = isFriendRequest;
				if (FactoryLiveFriend.isRankingMeChange) {
					FactoryLiveFriend.isRankingMeChange = false;
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_UPDATE_RANKING);
					broadcastIntent
							.addCategory(android.content.Intent.CATEGORY_DEFAULT);
					sendBroadcast(broadcastIntent);

				}
			} // isBinded
			// Reset even when unbound, so any reply frees the sync gate.
			isReadySyncServer = true;

		}
	};

	// ---------LE TX---------------------//
	private void PushToWatch(boolean isSetRate) {

		boolean isConnected = WLG_LIVE.getInstance(getApplicationContext()).isLIVEConnected();

		// The buffer check covers both packet kinds, so the refresh-rate packet is also sent only
		// when the friend buffer is non-empty.
		if (buffer4FriendToWatch != null && buffer4FriendToWatch.size() > 0
				&& isConnected) {
			ByteArrayBuffer bufferToSend = new ByteArrayBuffer(0);
			WGLiveProtocol protocolTX = new WGLiveProtocol();
			if (!isSetRate) {

				protocolTX.EncryptionPacket(bufferToSend,
						buffer4FriendToWatch, NavigationActivity.isForeGround);
			} else {
				protocolTX.EncryptionPacketSetRefreshRate(bufferToSend,
						Caldavan_data.watch_mobile_refresh_rate_ms);
			}
			new TranmissionLE(bufferToSend).executeOnExecutor(
					LE_EXECUTOR, new Void[] {});

		}

	}

	// Writes the buffer to the watch in chunks of at most 20 bytes
	private void LE_TX() {
		// Example: a 45-byte packet goes out as 20, 20, then 5 bytes, because at offset 40, 40+20
		// is not below 45, so 45-40=5 is read; when offset+20 equals the size, the second branch
		// still yields 20.
		int size = LEbufferReadySend.length();
		if (LEdataOffset + 20 < size) {
			LEDataByteRead = 20;
		} else if (LEdataOffset < size) {
			LEDataByteRead = size - LEdataOffset;
		}
		try {
			byte[] data_send = Arrays.copyOfRange(
					LEbufferReadySend.toByteArray(), LEdataOffset, LEdataOffset
							+ LEDataByteRead);
			WLG_LIVE.getInstance(getApplicationContext()).WriteByteLE(data_send);
			LEdataOffset += LEDataByteRead;
		} catch (IndexOutOfBoundsException ex) {

		}
		// The flag is cleared after the chunk that reaches the end, so the loop in TranmissionLE
		// stops after its next sleep.
		if (LEdataOffset >= size) {
			LEStatusThread = false;
		}
	}

	/**
	 * Each task takes over the shared LE fields for its whole packet, and the single-thread
	 * executor keeps the next packet from starting until this loop ends.
	 */
	private class TranmissionLE extends AsyncTask<Void, Void, Void> {
		private final ByteArrayBuffer bufferToSend;

		TranmissionLE(ByteArrayBuffer bufferToSend) {
			this.bufferToSend = bufferToSend;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			LEbufferReadySend = bufferToSend;
			LEdataOffset = 0;
			LEDataByteRead = 0;
			LEStatusThread = true;
			while (LEStatusThread) {
				LE_TX();

				// With this pause between chunks, an n-byte packet takes about ceil(n/20) times
				// 100 ms to send.
				SystemClock.sleep(PERIOD_SYNC_WATCH);
			}
			return null;
		}

	}

}
