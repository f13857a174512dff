/*
 * Decodes status packets from the watch and builds the packets sent to it. ExtractData parses one
 * packet into a LiveFriend and stores its first byte in the command field, which getCommand
 * returns afterwards. EncryptionPacketSetRefreshRate and EncryptionPacket append frames to the
 * caller's ByteArrayBuffer. Each frame starts with LE_PREAMBLE and a command byte, and is padded
 * with zeros to LE_DATA_SIZE or LE_DATA_SIZE_ALL.
 */
package com.caldavan.bluetooth.live_ble;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class WGLiveProtocol {
	
	 private byte command;
	 private static final byte[] LE_PREAMBLE = { (byte)0xf8 , (byte)0xf8 ,(byte)0xf8 ,(byte)0xfa }; 
	 public static final byte LE_DATA_SIZE = 20;
	 public static final byte LE_DATA_SIZE_ALL = 60;
	 private static final byte LE_DATA_FRAME_SIZE = 17;
	 public static final byte LE_COMMAND_SET_REFRESH_RATE_MS = (byte)0xa6;
	 private static final byte LE_COMMAND_BROAD_DATA = (byte)0xa7;
	 public static final byte LE_COMMAND_REQ_DISCONNECT = (byte)0xa0;
	 private static final byte MAXIMUM_FRIEND_WATCH_SHOW = 4; 
	 private static final byte MAXIMUM_CHAR_NAME = 9;
	 
	 public byte getCommand(){
		 return command;
	 }
	 
	 /**
	  * Layout: byte 0 command, bytes 1 to 4 steps read little-endian, byte 5 heart rate, byte 6
	  * battery, bytes 7 to 12 a six-character ASCII serial number.
	  */
	 public LiveFriend ExtractData(byte[] data_raw){
		 LiveFriend livedata = new LiveFriend();
		 
		 command = data_raw[0];
		 livedata.steps = DEBUGLIVE.IntFromByte(Arrays.copyOfRange(data_raw,1,1+4),ByteOrder.LITTLE_ENDIAN);
		 // Masking with 0xff reads the byte as unsigned 0 to 255 instead of a negative value.
		 livedata.heartrate = (int)data_raw[5]&0xff;
		 livedata._Battery_level = (int)data_raw[6]&0xff;
		 if(livedata._Battery_level>100)
			 livedata._Battery_level = 100;
		 try {
			 	livedata.serialnumber = new String(Arrays.copyOfRange(data_raw,7,13),"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		 
		return livedata;
	 }
	 
	 /**
	  * Frame of 20 bytes: 4 preamble bytes, the command, the two low-order bytes of the rate, then
	  * 13 zeros.
	  */
	 public void EncryptionPacketSetRefreshRate(ByteArrayBuffer LEbufferReadySend , int refresh_rate_ms){
		 LEbufferReadySend.append(LE_PREAMBLE,0,LE_PREAMBLE.length);
		 LEbufferReadySend.append(LE_COMMAND_SET_REFRESH_RATE_MS);
		 byte[] byteRefreshRate = DEBUGLIVE.ByteFromIntLittle(refresh_rate_ms);
         LEbufferReadySend.append(Arrays.copyOfRange(byteRefreshRate, 0 , 2),0 , 2); 
         LEbufferReadySend.append(new byte[LE_DATA_SIZE-LE_PREAMBLE.length-1-2] , 0 , LE_DATA_SIZE-LE_PREAMBLE.length-1-2);      
	 }
	 
	 /**
	  * Four friend slots follow the 5 header bytes. Slot 0, the user, takes 2 bytes. Slots 1 to 3
	  * take 17 each: rank, progress, steps, heart rate, a 9-byte name and an online flag. Slots
	  * with no entry, including slot 0, get 17 zero bytes.
	  */
	 public void EncryptionPacket(ByteArrayBuffer LEbufferReadySend , ArrayList<LiveFriend> param , boolean isForeground ){
		 int buffSize = 0,rename;
		 LEbufferReadySend.append(LE_PREAMBLE,0,LE_PREAMBLE.length);
		 LEbufferReadySend.append(LE_COMMAND_BROAD_DATA);
		 
		 for(int count = 0 ; count<MAXIMUM_FRIEND_WATCH_SHOW ; count++){
			 
			 if( count < param.size() )
			 {
		         LiveFriend friend = param.get(count);
		         LEbufferReadySend.append((byte)friend.rankDaily);
		         LEbufferReadySend.append((byte)friend.steps_progress_daily);
		         

		         // The watch already has the user's own steps and details, so slot 0 sends only
		         // rank and progress.
		         if(count != 0){	// 0 = me
		        	 byte[] byteSteps4 = DEBUGLIVE.ByteFromIntLittle(friend.steps);
			         LEbufferReadySend.append(byteSteps4 , 0 , byteSteps4.length);
			         
			         LEbufferReadySend.append((byte)friend.heartrate);
				    
			         String shortName = friend.firstname;
				     if(friend.firstname.length() > MAXIMUM_CHAR_NAME){
				    	 shortName = shortName.substring(0,MAXIMUM_CHAR_NAME);
				     }
				
				     byte[] buff;
			          try {
			                    // Uppercasing can lengthen a string, for example ß becomes SS, so
			                    // the encoded bytes are clipped again to 9. Shorter names are
			                    // padded with zeros to 9 bytes.
			                    buff = shortName.toUpperCase( Locale.getDefault() ).getBytes( "US-ASCII" );
			                    if(buff.length >= MAXIMUM_CHAR_NAME ){
			                    LEbufferReadySend.append( buff , 0 , MAXIMUM_CHAR_NAME );
			                       }else{
			                    LEbufferReadySend.append( buff , 0 , buff.length );
			                    rename = MAXIMUM_CHAR_NAME - buff.length;
			                    for(int count2 = 0 ; count2 < rename ; count2++){
			                    LEbufferReadySend.append((byte)0x00);	
			                    }
			                 }
			          } catch (UnsupportedEncodingException e) {
			        	     LEbufferReadySend.append(new byte[MAXIMUM_CHAR_NAME] , 0 , MAXIMUM_CHAR_NAME);
			          }
		         
		         LEbufferReadySend.append(friend.isOnline ? (byte)0x01 : (byte)0x00);
		         }

			 }else{
				 /*byte 0 ranking, 1 progress*/
				 /*2-5 steps*/
				 /*6 heartrate*/
				 /*7-15 char name */
				 /*16 state*/
				 LEbufferReadySend.append(new byte[]{	(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00,(byte)0x00
				 														,(byte)0x00 ,(byte)0x00 ,(byte)0x00,(byte)0x00,(byte)0x00
				 														,(byte)0x00 ,(byte)0x00 ,(byte)0x00,(byte)0x00,(byte)0x00
				 														,(byte)0x00 ,(byte)0x00}
				 													, 0 
				 													,LE_DATA_FRAME_SIZE);			/*MAX frame = 17*/
			 }
			 
		 }
		 
		 // Trailing byte tells the watch whether the app is in the foreground (0xfa) or not
		 // (0xfb).
		 LEbufferReadySend.append( isForeground ? (byte)0xfa : (byte)0xfb );
		 
		 buffSize = LEbufferReadySend.length();
		 
		 // Padding counts the whole buffer, so the buffer must start empty to reach exactly 60
		 // bytes. An empty list gives 5 + 4×17 + 1 = 74 bytes, so no padding is added.
		 if(buffSize < LE_DATA_SIZE_ALL ){
			 rename = LE_DATA_SIZE_ALL - buffSize;
			 for(int count = 0 ; count<rename;count++){
				 LEbufferReadySend.append((byte)0x00);
			 }
		 }
		 
		 
	 }

}
