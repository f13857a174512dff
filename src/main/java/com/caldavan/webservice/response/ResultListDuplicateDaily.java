/*
 * Holds a last id, a watch timestamp and a merge count. toString puts each on its own CRLF line.
 */
package com.caldavan.webservice.response;

public class ResultListDuplicateDaily {
    public long last_id;
    public String watch_created_at;
    public int merge_count;

    public String toString(){
        return "last id = " + last_id +
                "\r\nmerge_count = "+merge_count +
                "\r\nwatch created " + watch_created_at +
                "\r\n";
    }
}
