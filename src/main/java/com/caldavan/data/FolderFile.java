/*
 * Describes a folder by name, path and file count.
 */
package com.caldavan.data;

public class FolderFile {
public String folder,path_folder;
public int count_file;
public FolderFile(String folder, String path_folder, int count_file) {
	super();
	this.folder = folder;
	this.path_folder = path_folder;
	this.count_file = count_file;
}
/**
 * Accepts a long count but casts it to int, so counts beyond the int range are cut down.
 */
public FolderFile(String folder, String path_folder, long count_file) {
	super();
	this.folder = folder;
	this.path_folder = path_folder;
	this.count_file = (int) count_file;
}

}
