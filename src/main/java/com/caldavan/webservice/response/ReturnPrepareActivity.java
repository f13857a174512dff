/*
 * Pairs a ResponseService with a list of date strings. toString adds the list on a new line, or
 * NULL when the list is null.
 */
package com.caldavan.webservice.response;

import java.util.ArrayList;
import java.util.Arrays;

public class ReturnPrepareActivity {
    public ResponseService response;
    public ArrayList<String> listDateNotUptoDate;

    public String toString(){
        return  response.toString()+"\r\n" +
                (listDateNotUptoDate != null ? Arrays.toString(listDateNotUptoDate.toArray()) : "NULL") ;
    }
}
