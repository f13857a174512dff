/*
 * Appends text lines to a debug log file. The constructor makes the folder and file if they are
 * missing, and keeps the joined path only when creation reports success. Each appendLog call opens
 * the file, adds one line and closes it again, and does nothing if no path was kept.
 */
package com.caldavan.bluetooth.function;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class  LogDebugToFile {
	private String file_path;
	
	public LogDebugToFile(String folder, String file_name){
		boolean result = this.CreateFileDebug(folder, file_name);
		
		if(result){
			// Plain string concatenation, so folder must end with a separator: "/logs/" + "a.txt"
			// gives "/logs/a.txt".
			file_path = folder + file_name;
		}
	}
	
	// Creates the folder and the log file if they do not exist yet
	private boolean CreateFileDebug(String folder, String file_name){
		File logFolder = new File(folder);
		if(!logFolder.exists()) { logFolder.mkdir();}
		
			File logFile = new File(folder + file_name);
			if(!logFile.exists()) {
				try {
					boolean result = logFile.createNewFile();
					Utilities.DEBUG("Create file status:"+result);
					return result;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		return true;
	}
	
	// Appends a line to the log file
	public void appendLog(String text)
	{     
	  if(file_path!=null){
		  try {

			  File logFile = new File(file_path);
			  // The true flag opens the file in append mode, so earlier lines are kept.
			  BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
			  buf.append(text);
			  buf.newLine();
			  buf.close();
			  
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
	  }
	}
    
}
