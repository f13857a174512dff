/*
 * Pairs a ResponseService with a list of daily summaries and a list of ResultListDuplicateDaily
 * entries. toString prints the response, then each list on its own CRLF line, and writes NULL for
 * a list that is null.
 */
package com.caldavan.webservice.response;

import com.caldavan.bluetooth.data.WLG_Daily_summary;

import java.util.ArrayList;
import java.util.Arrays;

public class ReturnDownloadDailySummary {
    public ResponseService response;
    public ArrayList<WLG_Daily_summary> result_dailyList;
    public ArrayList<ResultListDuplicateDaily> listDup;

    public String toString(){
        return  response.toString()+"\r\n" +
                (result_dailyList != null ? Arrays.toString(result_dailyList.toArray()) : "NULL") + "\r\n" +
                (listDup != null ? Arrays.toString(listDup.toArray()) : "NULL") ;
    }
}
