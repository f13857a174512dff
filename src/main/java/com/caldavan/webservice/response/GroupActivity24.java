package com.caldavan.webservice.response;

/**
 * Bundles three Activity24 records built at construction, with type codes 1 for steps, 2 for
 * calories and 3 for distances. toString joins their texts with CRLF in the order steps,
 * distances, calories.
 */
public class GroupActivity24 {
    public Activity24 steps24 = new Activity24();
    public Activity24 distances24;
    public Activity24 calories24;

    public GroupActivity24(){
        steps24.type = 1;
        calories24 = new Activity24();
        calories24.type = 2;
        distances24 = new Activity24();
        distances24.type = 3;
    }

    @Override
    public String toString(){
        return steps24.toString()
                + "\r\n" + distances24.toString()
                + "\r\n" + calories24.toString();
    }
}
