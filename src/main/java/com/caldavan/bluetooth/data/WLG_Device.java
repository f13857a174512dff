/*
 * Holds one device's identity, version numbers and display settings, and turns them into byte
 * arrays or display strings. getByteDevice joins six one-byte settings in a fixed order, and
 * getByteDeviceName pads the name to at least 20 bytes. The version getters either return the
 * backing arrays themselves or format them as dotted strings, showing "N/A" when the leading bytes
 * are all zero. The setters parse dotted strings back into those same arrays. A setter given "N/A"
 * keeps the previous version rather than zeroing it.
 */
package com.caldavan.bluetooth.data;

import com.caldavan.bluetooth.function.Utilities;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class WLG_Device implements Serializable{
	private static final long serialVersionUID = 3544941170851143333L;
	
	public String deviceName = "Caldavan";
    public String serailNumber = "N/A";
    public String model = "N/A";
    /**
     * These three arrays are returned as they are by the getByteDevice*_Version getters and are
     * written in place by the setters, so every holder of a returned array sees later changes.
     */
    public byte[] HWVersion = {2, 0};
    public byte[] BLVersion = {2, 5};
    public byte[] FWVersion = {1, 7,1};
    public String Timestamp = "N/A";

    public boolean AUTOMODE = false;
    public int TIMEFORMAT = 0;
    public int TIMEDISPLAY = 0;
    public int DEVICE_UNIT = 2;
    public int STARTDAYOFWEEK = 1;
    public int SESSIONINDICATOR = 2;
    public boolean status_handshake = false;

    public WLG_Device() {
    	
    }
    
    /**
     * The buffer starts at capacity 1 and grows on append. With the defaults the result is the 6
     * bytes {0, 0, 0, 2, 1, 2}: auto mode, time format, time display, unit, start day, session
     * indicator.
     */
    public byte[] getByteDevice(){
        ByteArrayBuffer buff = new ByteArrayBuffer(1);
        buff.append(getByteDeviceAutoMode());
        buff.append(getByteDeviceTimeFormat());
        buff.append(getByteDeviceTimeDisplay());
        buff.append(getByteDeviceUnit());
        buff.append(getByteDeviceStartDayWeek());
        buff.append(getByteDeviceSessionIndicator());
        return buff.toByteArray();
    }

    public String getHW_Version(){
        return String.format(Locale.getDefault(), "%d.%d",
                HWVersion[0], HWVersion[1]);
    }

    public String getBL_Version(){
        // "N/A" is shown only when both major and minor are zero: {0,0} gives "N/A", while {2,5}
        // gives "2.5" and {0,3} gives "0.3".
        if (BLVersion[0] == 0x00 && BLVersion[1] == 0x00) {
            return "N/A";
        } else {
            return String.format(Locale.getDefault(), "%d.%d",
                    BLVersion[0], BLVersion[1]);
        }
    }

    public String getFW_Version(){
        // All three parts must be zero for "N/A". {1,0,0} still formats as "1.0.0".
        if (FWVersion[0] == 0x00 && FWVersion[1] == 0x00 && FWVersion[2] == 0x00) {
            return "N/A";
        }else {
            return String.format(Locale.getDefault(), "%d.%d.%d",
                    FWVersion[0], FWVersion[1], FWVersion[2]);
        }
    }

    public byte[] getByteDeviceName(){
        byte[] name_byte = Utilities.convertStringToByte(deviceName);
        // Shorter names are right-padded with zero bytes to exactly 20. A name that converts to 8
        // bytes gets 12 zeros. Names of 20 bytes or more are returned unpadded and untruncated.
        if (name_byte.length < 20) {
            ByteArrayBuffer buff = new ByteArrayBuffer(1);
            buff.append(name_byte, 0, name_byte.length);
            for (int i = 0; i < 20 - name_byte.length; i++) {
                buff.append(0x00);
            }
            Utilities.DEBUG(deviceName + "//" + Arrays.toString(buff.toByteArray()));
			name_byte = buff.toByteArray();
        }else{
			Utilities.DEBUG(deviceName + "//" + Arrays.toString(name_byte));
		}
        return name_byte;
    }

    public byte[] getByteDeviceSerial(){
        return Utilities.convertStringToByte(serailNumber);
    }

    public byte[] getByteDeviceModel(){
        return Utilities.convertStringToByte(model);
    }

    /**
     * This returns the live array, not a copy.
     */
    public byte[] getByteDeviceHW_Version(){
        return HWVersion;
    }

    public byte[] getByteDeviceBL_Version(){
        return BLVersion;
    }

    public byte[] getByteDeviceFW_Version(){
        return FWVersion;
    }

    public byte getByteDeviceAutoMode(){
        return (byte) (AUTOMODE ? 0x01 : 0x00);
    }

    public byte getByteDeviceTimeFormat(){
        // The int settings are cast, so only the low 8 bits survive. A TIMEFORMAT of 300 is sent
        // as 44.
        return (byte) (TIMEFORMAT);
    }

    public byte getByteDeviceTimeDisplay(){
        return (byte) (TIMEDISPLAY);
    }

    public byte getByteDeviceUnit(){ return (byte) (DEVICE_UNIT); }

    public byte getByteDeviceStartDayWeek(){
        return (byte) (STARTDAYOFWEEK);
    }

    public byte getByteDeviceSessionIndicator(){
        return (byte) (SESSIONINDICATOR);
    }
    /**
     * Expects at least two dot-separated integers. "2.5" stores {2,5}. Fewer parts throw
     * ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException, and null
     * throws NullPointerException.
     */
    public void setBL_Version(String bl_ver){
        if(!bl_ver.equals("N/A")){
        String[] ver = bl_ver.split("\\.");
            BLVersion[0] = (byte)Integer.parseInt(ver[0]);
            BLVersion[1] = (byte)Integer.parseInt(ver[1]);
    }
	}
    public void setFW_Version(String fw_ver){
        if(!fw_ver.equals("N/A")){
            String[] ver = fw_ver.split("\\.");
            // "1.7.1" stores {1,7,1}. Values above 127 wrap to negative bytes, so getFW_Version
            // would then print them as negative.
            FWVersion[0] = (byte)Integer.parseInt(ver[0]);
            FWVersion[1] = (byte)Integer.parseInt(ver[1]);
            FWVersion[2] = (byte)Integer.parseInt(ver[2]);
        }
	}
    @Override
	public String toString(){
		String s = "";
		s += "\n name: " + deviceName ;
		s += "\n serial: " + serailNumber;
		s += "\n model: " + model;
		// Unlike the version getters, this prints the raw bytes and never substitutes "N/A".
		s += "\n hw version: " + HWVersion[0] + "." + HWVersion[1];
		s += "\n bl version: " + BLVersion[0] + "." + BLVersion[1];
		s += "\n fw version: " + FWVersion[0] + "." + FWVersion[1] + "." + FWVersion[2];
		s += "\n timestamp: " + Timestamp;
		s += "\n automode: " + AUTOMODE;
		s += "\n timeformat: " + TIMEFORMAT;
		s += "\n timedisplay: " + TIMEDISPLAY;
		s += "\n unit: " + DEVICE_UNIT;
		s += "\n start day week: " + STARTDAYOFWEEK;
		s += "\n session indicator: " + SESSIONINDICATOR;

		return s;
	}

}
