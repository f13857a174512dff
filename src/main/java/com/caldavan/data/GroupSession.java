/*
 * Groups session file names under a month label and a count string for display.
 */
package com.caldavan.data;

import java.util.ArrayList;

public class GroupSession{
	/**
	 * The accessor names differ from the field names: monthdisplay is exposed as DisplayMonth, and
	 * childSession is set through setListfileSession and read through getSessionFilename.
	 */
	private String monthdisplay;
    private ArrayList<String> childSession;
    private String session_count;

    public String getDisplayMonth() {
		return monthdisplay;
	}
	public void setDisplayMonth(String month) {
		this.monthdisplay = month;
	}
	public String getSessionCount() {
		return session_count;
	}
	public void setSessionCount(String count) {
		this.session_count = count;
	}
    public ArrayList<String> getSessionFilename() {
        return childSession;
    }
    public void setListfileSession(ArrayList<String> children) {
        // Stores the list passed in by reference, so later changes by the caller show up through
        // getSessionFilename.
        this.childSession = children;
    }

}
