/*
 * Serializable catalog that holds a named catalog and its sub-catalogs, each of which lists its
 * own service group entries.
 */
package com.zalneno.smw.service.module;

import com.zalneno.smw.model.QueryServiceGroupResponse;

import java.io.Serializable;
import java.util.List;

public class SubServiceItem implements Serializable{
	public String catalog_id;
	public String catalog_name;
	public List<CategoryList> resultList;
	
	public class CategoryList {
		public String catalog_id;
		public String catalog_name;
		public List<QueryServiceGroupResponse.GroupResponse> resultList;
	}
}
