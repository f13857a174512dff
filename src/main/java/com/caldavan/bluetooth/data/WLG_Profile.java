/*
 * Holds a user profile that mixes fields sent to the device with fields that only appear in
 * toStringFromServer, and packs the device fields into bytes. getByteProfile writes gender (1
 * byte), age (3 bytes), height, weight, step goal, then max heart rate (1 byte), in that order.
 * Utilities decides the byte widths of the float and int parts. The birthday is kept as years
 * since 1900, month and day; getBirthDay and setBirthday convert it to and from text.
 */
package com.caldavan.bluetooth.data;

import com.caldavan.bluetooth.function.Utilities;

import org.apache.http.util.ByteArrayBuffer;

public class WLG_Profile {
	public long id;
    public String name = "NOT SET";
    public int gender = 0;
    /**
     * The elements are signed bytes. getBirthDay masks them with 0xff, so year offsets up to 255
     * still read as positive.
     */
    public byte[] birthday = {89, 1, 1};// years since 1900, month, day

    public float weight = 60.5f;
    public float height = 1.75f;
    public int goal_step = 10000;
    public int max_hr = 185;
    public String avatar = "";

	public int age =35;
	public String last_name = "NOT SET";
	public String country = "NOT SET";
	public String nationality = "NOT SET";
	public String updated_at = "NOT SET";

	public String created_at = "";
	public boolean isDeveloper;

    public WLG_Profile(){

    }

    public byte[] getByteProfile(){
        ByteArrayBuffer buff = new ByteArrayBuffer(1);
        buff.append(getByteProfileGender());
        byte[] data_temp = getByteAge();
        buff.append(data_temp, 0, data_temp.length);
        data_temp = getByteProfileHeight();
        buff.append(data_temp, 0, data_temp.length);
        data_temp = getByteProfileWeight();
        buff.append(data_temp, 0, data_temp.length);
        data_temp = getByteProfileGoal();
        buff.append(data_temp, 0, data_temp.length);
        buff.append(getByteProfileMaxHr());
        return buff.toByteArray();
    }
    public byte[] getByteProfileName(){
        byte[] name_byte = Utilities.convertStringToByte(name);
        // The same 20-byte zero padding as the device name. Longer names pass through untruncated.
        if (name_byte.length < 20) {
            ByteArrayBuffer buff = new ByteArrayBuffer(1);
            buff.append(name_byte, 0, name_byte.length);
            for (int i = 0; i < 20 - name_byte.length; i++) {
                buff.append(0x00);
            }
            name_byte = buff.toByteArray();
        }
        return name_byte;
    }

	public byte[] getByteAge(){
		// Age becomes the first of three bytes, followed by two zeros. The cast keeps only the low
		// 8 bits of age.
		return new byte[]{(byte)age, 0, 0};
	}

    public byte getByteProfileGender(){
        return (byte)gender;
    }

    public byte[] getByteProfileWeight(){
        return Utilities.ByteFromFloat(weight);
    }

    public byte[] getByteProfileHeight(){
        return Utilities.ByteFromFloat(height);
    }

    public byte[] getByteProfileGoal(){
        return Utilities.ByteFromInt(goal_step);
    }

    public byte getByteProfileMaxHr(){
        return (byte)max_hr;
    }

    public String getBirthDay(){
        // {89, 1, 1} formats as "1989-01-01". Because of the masking, a stored byte of -128 reads
        // as year 2028.
        return String.format("%d-%02d-%02d",
                1900 + (int)(birthday[0]&0xff), (int)(birthday[1]&0xff),
                (int)(birthday[2]&0xff));
    }

	
	public void setBirthday(String birth)
	{
		// Expects "yyyy-MM-dd", optionally followed by a space and more text. "1990-05-20
		// 00:00:00" stores {90, 5, 20}. Years outside 1900–2155 wrap when cast. Missing or
		// non-numeric parts throw, and null throws before the length check.
		if (birth.length() > 0) {
			String date_only[] = birth.split(" ");
			String[] day = date_only[0].split("-");
			birthday[0] = (byte) (Integer.parseInt(day[0]) - 1900);
			birthday[1] = (byte) Integer.parseInt(day[1]);

			birthday[2] = (byte) Integer.parseInt(day[2]);
		}else{
			birthday[0] = 0x72;
			birthday[1] = 0x01;
			birthday[2] = 0x01;
		}
	}
    @Override
	public String toString(){
		String s = "";
		s += "\n name: " + name;
		s += "\n gender: " + gender;
		s += "\n age: " + age;
		s += "\n height: " + height;
		s += "\n weight: " + weight;
		s += "\n goal: " + goal_step;
		s += "\n max hr: " + max_hr;

		s += "\n Updated at: " + updated_at;
		return s;
	}

	/**
	 * Unlike toString, this includes id, last name, country, nationality, creation time, the
	 * developer flag and the formatted birth date, but not age, goal or max heart rate.
	 */
	public String toStringFromServer(){
		String s = "";
		s += "\n ID: " + id;
		s += "\n firstname: " + name;
		s += "\n lastname: " + last_name;
		s += "\n gender: " + gender;
		s += "\n height: " + height;
		s += "\n weight: " + weight;
		s += "\n birth: " + getBirthDay();
		s += "\n country: " + country;
		s += "\n nationality: " + nationality;
		s += "\n Created at: " + created_at;
		s += "\n Updated at: " + updated_at;
		s += "\n is Developer: " + isDeveloper;
		return s;
	}

}
