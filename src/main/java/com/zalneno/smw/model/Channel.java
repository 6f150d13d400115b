/*
 * Serializable holder of ten public string fields; the fixed serialVersionUID keeps serialized
 * forms readable while those fields stay unchanged.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

public class Channel implements Serializable{
	private static final long serialVersionUID = 1L;

	public String id;
	
	public String name;
	
	public String title;

	public String path;

	public String regionCode;

	public String parentId;

	public String serialId;

	public String logo;

	public String code1;
	
	public String isSuggest;
	}
