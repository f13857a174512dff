/*
 * Static helpers for the Bluetooth code: packing ints, floats and longs into bytes and back, range
 * checks on six-field dates, whole-file reads, ASCII and hex conversion, and output to files or
 * the Android log. The methods do not call each other, and the only shared state is the public
 * DEBUG_FLAG that gates DEBUG.
 */
package com.caldavan.bluetooth.function;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class Utilities {
	public static boolean DEBUG_FLAG = false;
	private static final String TAG = "DEBUG_BL_WL";
	
    public static void generateNoteOnSD(String sFileName, String sBody) {
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "Notes");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            // FileWriter without the append flag replaces any earlier contents of a note with the
            // same name.
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch(IOException e) {
             e.printStackTrace();
        }

    }
//Conversion========================
//CheckFormatDate
    public static boolean CheckFormatDateFromInt(int year,int month,int date,int hour,int min,int sec){
    	// Upper bounds are loose: hour may be 24, and minute and second may be 60.
    	if( (year >= 0) && (month > 0 && month < 13) && (date>0 && date <32) && (hour<25)&&(min<=60)&&(sec<=60)) return true;
    	return false;
    }
    
    /**
     * Reads six bytes from index_start as unsigned 0-255 values, so the array needs index_start+6
     * bytes; the masked year is never negative, so its test always passes.
     */
    public static boolean CheckFormatDateFromByte(byte[] array_date,int index_start){
    	//year: (index_start+0)---month: (index_start+1)---date: (index_start+2)
    	//hour: (index_start+3)----min: (index_start+4)----sec: (index_start+5)
    	if(  (array_date[index_start+0]&0xFF) >= 0 && ((array_date[index_start+1]&0xFF)>0&&(array_date[index_start+1]&0xFF)<13)  && ((array_date[index_start+2]&0xFF)>0&& (array_date[index_start+2]&0xFF)<32) && ((array_date[index_start+3]&0xFF) < 25)&&((array_date[index_start+4]&0xFF)<61)&&((array_date[index_start+5]&0xFF)<61)) return true;
    	return false;
    }
    //SystemClock
    public static void Sleep(long ms){
    	SystemClock.sleep(ms);
    }
    //Read File
    public static byte[] ReadFileToByte(String name_file)
	{
		File file = new File(name_file);
		// newBytes stays null unless the read is reached, so callers get null after any caught
		// failure.
		FileInputStream fin = null; byte[] newBytes = null;
		try {
            fin = new FileInputStream(file);

            byte[] bytecontents = new byte[(int) file.length()];

            fin.read(bytecontents, 0, bytecontents.length);

            newBytes = bytecontents; // the image as read: a UTF-8 round trip would corrupt binary firmware
           
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 
		catch (NullPointerException e){
			Log.i(TAG,e.getMessage());
		}
		finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return newBytes;
	}

    /**
     * Packs f least significant byte first: 1.0f (bits 0x3F800000) becomes {0x00, 0x00, 0x80,
     * 0x3F}.
     */
    public static byte[] ByteFromFloat(float f){
    	ByteBuffer b = ByteBuffer.allocate(4);
    	b.order(ByteOrder.LITTLE_ENDIAN); // the initial order of a byte buffer is always BIG_ENDIAN.
    	b.putFloat(f);
    	byte[] expected = b.array();
    	return expected;
    }
    
    /**
     * Little-endian like ByteFromFloat: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] ByteFromInt(int value) {
    	byte[] array = new byte[]{
    			(byte)((value&0x000000FF) >> 0),
    			(byte)((value&0x0000FF00)>>8),
    			(byte)((value&0x00FF0000)>>16),
    			(byte)((value&0xFF000000)>>24)
    	};
    return array;
    }

    public static byte[] ByteFromLong(long value){
   	 //Long to Bytes
   	  byte[] result;
   	  // No order is set, so the buffer's default big-endian order applies, the reverse of
   	  // ByteFromInt: 1L becomes seven zero bytes followed by 0x01.
   	  ByteBuffer b = ByteBuffer.allocate(8);
   	  b.putLong(value);
   	  result = b.array();
   	  return result;
     }
    
    public static float FloatFromByte(byte[] array,int start){
      
    	// Rebuilds the bits little-endian from array[start] to array[start+3]; {0x00, 0x00, 0x80,
    	// 0x3F} gives 1.0f.
    	int result = (array[start]&0xFF) << 0;
    	result += (array[start+1]&0xFF) << 8;
    	result += (array[start+2]&0xFF) << 16;
    	result += (array[start+3]&0xFF) << 24;
    	float val = Float.intBitsToFloat(result);
    	// NaN and negative values become 0: {0x00, 0x00, 0x80, 0xBF} decodes to -1.0f and returns
    	// 0. A value of -0.0f passes the >= 0 test and is returned.
    	if (!Float.isNaN(val))
    	{
    		if (!(val >= 0))
    		{
    			val = 0;
    		}
    	}
    	else
    	{
    		val = 0;
    	}

    	return val;
    }

    public static int IntFromByte(byte[] array,ByteOrder endian){
      // Only the first four bytes count; copyOfRange pads a shorter array with zeros, and the
      // caller picks the byte order.
      ByteBuffer bb = ByteBuffer.wrap(Arrays.copyOfRange(array,0,4));
      bb.order(endian);
      return bb.getInt();
    }
    
    //Others====================
    public static int[] toIntArray( ArrayList<Integer> list){
		
		int[] ret = new int[list.size()];
		for(int i = 0;i < ret.length;i++)
			ret[i] = list.get(i);
		return ret;
    	 
      }
    
    //convert String to byte
    public static byte[] convertStringToByte(String text){
    	byte[] byte_device_name = null;
    	try {
    		byte_device_name = text.getBytes("US-ASCII");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	return byte_device_name;
    }
    
public static byte[] convertHexStringToByte(String hexStri){
	     int len = hexStri.length();
	     byte[] data = new byte[len / 2];
	     for (int i = 0; i < len; i += 2) {
	         // Each pair of hex digits makes one byte, high nibble first: "1A" gives 0x1A (26). An
	         // odd length makes charAt(i+1) throw StringIndexOutOfBoundsException.
	         data[i / 2] = (byte) ((Character.digit(hexStri.charAt(i), 16) << 4)
	                              + Character.digit(hexStri.charAt(i+1), 16));
	     }
	     return data;
	 }

    public static void DEBUG(String message){
    	// Messages are dropped unless DEBUG_FLAG is true.
    	if(DEBUG_FLAG) Log.d(TAG, message);
    }

    public static String TimeStamp(){
    	// A new formatter on each call means no SimpleDateFormat instance is shared between
    	// threads; the time uses the default zone.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Calendar c;
            c = Calendar.getInstance();
            return format.format(c.getTime());
    }
    
    // Joins the unsigned byte values with commas
    public static String StringHour24(byte[] data){
    	String result = "";
		// Bytes are read as unsigned: {7, (byte)200} gives "7,200", and an empty array gives "".
		for(int m=0;m<data.length;m++){
			result+=(data[m]&0xFF);
			if(m != data.length-1)result+=",";
			}
		return result;
    }
    
}
