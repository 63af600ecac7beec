/*
 * Plain holder for a key, a URL, a file path and a thumbnail path.
 */
package com.velridor.model;

public class SaveInfo {

	public String key;
	public String url;
	public String file;
	public String thumbFile;
}
