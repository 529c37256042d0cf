package com.ixvetec.model.beans;

/**
 * A category of the board's CMS, by its id.
 */
public class CmsCategory {

	private final String cmsCategoryid;

	public CmsCategory(String cmsCategoryid) {
		this.cmsCategoryid = cmsCategoryid;
	}

	public String getCmsCategoryid() {
		return cmsCategoryid;
	}
}
