/*
 * Holds one record of 24 slots: ids, a type code, the slots as a string and as an int array, and
 * two timestamps. toString prints everything except the int array, over three CRLF-separated
 * lines.
 */
package com.caldavan.webservice.response;

public class Activity24 {
    public long id;
    public long pair_id;
    public int type;
    public String activity24_str;
    public String watch_created_at;
    public String server_created_at;
    /**
     * Allocated with 24 zeros, one per slot, independent of activity24_str.
     */
    public int[] activity24_value = new int[24];

    @Override
    public String toString(){
        String toString = "Activity 24:" +
                "id " +id+
                ", pairid " + pair_id +
                ", type " + type ;
        toString += "\r\n" +
                "arr " + activity24_str ;
        toString += "\r\n" +
                "watch created " + watch_created_at +
                "\r\n" +"server created " + server_created_at;

        return toString;
    }
}
