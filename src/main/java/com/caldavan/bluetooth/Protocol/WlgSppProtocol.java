package com.caldavan.bluetooth.Protocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.caldavan.bluetooth.function.Utilities;
import com.caldavan.bluetooth.function.WLG_Bluetooth_State;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Classic Bluetooth SPP (RFCOMM) transport to the watch, in the style of Android's BluetoothChatService.
 * Every event goes to the Handler given in the constructor (WLG_Bluetooth.handler_event):
 * MESSAGE_STATE_CHANGE (arg1 = STATE_*, STATE_CONNECTED when the link is up),
 * MESSAGE_TIMEOUT (no reply in time, or the connect failed),
 * MESSAGE_HASBYTEREAD (arg1 = count, obj = a copy of the bytes read).
 */
public class WlgSppProtocol {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Reply time-out armed by write(). WLG_Bluetooth re-sends a command itself after TIMEOUT_RESPONSE_TX (5 s)
	// and waits up to TIMEOUT_FIRMWARE_CLEAR (20 s) for the firmware clear; each re-send re-arms this timer,
	// so it must be longer than both, or a MESSAGE_TIMEOUT would abort a log or firmware transfer that is still retrying.
	private static final int TIMEOUT_RESPONSE_DEFAULT = 25000;
	private static final int SIZE_BUFFER_READ = 1024;
	private static final int SIZE_SLICE_FIRMWARE = 1024;

	public volatile boolean isRunTimeout = false;

	private final Handler mHandler;
	private final Handler mHandlerTimeout;
	private final BluetoothAdapter mAdapter;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int timeoutDynamic = TIMEOUT_RESPONSE_DEFAULT;
	private volatile boolean isTimeoutDynamicRunning = false;

	public WlgSppProtocol(Context context, Handler handler) {
		mHandler = handler;
		mHandlerTimeout = new Handler(handler.getLooper());
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	private void setState(int state) {
		mHandler.obtainMessage(WLG_Bluetooth_State.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/*
	 * CONNECTION
	 */
	public synchronized void connect(BluetoothDevice device) {
		Utilities.DEBUG("SPP connect to: " + device.getAddress());
		cancelConnect();
		cancelConnected();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(WLG_Bluetooth_State.STATE_CONNECTING);
	}

	public synchronized void cancelConnect() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}

	private synchronized void cancelConnected() {
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	public synchronized void disconnect() {
		CancelTimeOut();
		cancelConnect();
		cancelConnected();
		setState(WLG_Bluetooth_State.STATE_NONE);
	}

	private synchronized void connected(BluetoothSocket socket, ConnectThread from) {
		if (mConnectThread != from) {
			// cancelled (or replaced) while connecting: drop the link
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mConnectThread == null) mHandler.obtainMessage(WLG_Bluetooth_State.MESSAGE_TIMEOUT).sendToTarget();
			return;
		}
		mConnectThread = null;
		cancelConnected();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(WLG_Bluetooth_State.STATE_CONNECTED);
	}

	private void connectionFailed(ConnectThread from) {
		synchronized (this) {
			// a newer connect() is running: this result is stale
			if (mConnectThread != null && mConnectThread != from) return;
			mConnectThread = null;
		}
		Utilities.DEBUG("SPP connect failed");
		mHandler.obtainMessage(WLG_Bluetooth_State.MESSAGE_TIMEOUT).sendToTarget();
	}

	private void connectionLost(ConnectedThread from) {
		synchronized (this) {
			if (mConnectedThread != from) return;
			mConnectedThread = null;
		}
		Utilities.DEBUG("SPP connection lost");
		setState(WLG_Bluetooth_State.STATE_NONE);
	}

	/*
	 * WRITE
	 * isFirmwareFrame: a 4 KB firmware data frame, written in slices.
	 * isUseTimeoutDynamic: wait for the reply with the time-out given by SetTimeoutDynamic (long operations).
	 */
	public void write(byte[] out, boolean isFirmwareFrame, boolean isUseTimeoutDynamic) {
		ConnectedThread r;
		synchronized (this) {
			r = mConnectedThread;
		}
		// Armed even when not connected: the missing reply is then reported as MESSAGE_TIMEOUT.
		ArmTimeOut(isUseTimeoutDynamic);
		if (r != null) r.write(out, isFirmwareFrame);
	}

	/*
	 * TIME-OUT
	 */
	public void SetTimeoutDynamic(int ms) {
		synchronized (this) {
			timeoutDynamic = ms;
		}
		// WLG_Bluetooth may set the value just after the write that uses it (handlerSetTimeOutDynamic): re-arm then.
		if (isRunTimeout && isTimeoutDynamicRunning) ArmTimeOut(true);
	}

	public void CancelTimeOut() {
		mHandlerTimeout.removeCallbacks(runTimeout);
		isTimeoutDynamicRunning = false;
		isRunTimeout = false;
	}

	private void ArmTimeOut(boolean isUseTimeoutDynamic) {
		int ms;
		synchronized (this) {
			ms = isUseTimeoutDynamic ? timeoutDynamic : TIMEOUT_RESPONSE_DEFAULT;
		}
		mHandlerTimeout.removeCallbacks(runTimeout);
		isTimeoutDynamicRunning = isUseTimeoutDynamic;
		isRunTimeout = true;
		mHandlerTimeout.postDelayed(runTimeout, ms);
	}

	private final Runnable runTimeout = new Runnable() {
		@Override
		public void run() {
			isTimeoutDynamicRunning = false;
			isRunTimeout = false;
			Utilities.DEBUG("SPP reply time-out");
			mHandler.obtainMessage(WLG_Bluetooth_State.MESSAGE_TIMEOUT).sendToTarget();
		}
	};

	/*
	 * THREADS
	 */
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;

		public ConnectThread(BluetoothDevice device) {
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmSocket = tmp;
		}

		@Override
		public void run() {
			setName("SppConnectThread");
			if (mmSocket == null) {
				connectionFailed(this);
				return;
			}
			// discovery slows the connection down
			if (mAdapter != null) mAdapter.cancelDiscovery();
			try {
				mmSocket.connect();
			} catch (IOException e) {
				try {
					mmSocket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				connectionFailed(this);
				return;
			}
			connected(mmSocket, this);
		}

		public void cancel() {
			try {
				if (mmSocket != null) mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run() {
			setName("SppConnectedThread");
			byte[] buffer = new byte[SIZE_BUFFER_READ];
			int bytes;
			while (true) {
				try {
					bytes = mmInStream.read(buffer);
				} catch (IOException e) {
					connectionLost(this);
					break;
				} catch (NullPointerException e) {
					connectionLost(this);
					break;
				}
				if (bytes < 0) {
					connectionLost(this);
					break;
				}
				if (bytes > 0) {
					CancelTimeOut();
					// a fresh copy: the main looper may handle it after the next read
					mHandler.obtainMessage(WLG_Bluetooth_State.MESSAGE_HASBYTEREAD, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			}
		}

		public void write(byte[] buffer, boolean isFirmwareFrame) {
			try {
				synchronized (mmOutStream) {
					if (isFirmwareFrame) {
						for (int offset = 0; offset < buffer.length; offset += SIZE_SLICE_FIRMWARE) {
							mmOutStream.write(buffer, offset, Math.min(SIZE_SLICE_FIRMWARE, buffer.length - offset));
							mmOutStream.flush();
						}
					} else {
						mmOutStream.write(buffer);
						mmOutStream.flush();
					}
				}
			} catch (IOException e) {
				Utilities.DEBUG("SPP write failed: " + e.getMessage());
			} catch (NullPointerException e) {
				Utilities.DEBUG("SPP write failed: no stream");
			}
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
