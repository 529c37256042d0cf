package com.ixvetec.model.beans;

public class CmsCategory {

	private final String cmsCategoryid;
	private final String title;

	public CmsCategory(String cmsCategoryid, String title) {
		this.cmsCategoryid = cmsCategoryid;
		this.title = title;
	}

	public String getCmsCategoryid() {
		return cmsCategoryid;
	}

	public String getTitle() {
		return title;
	}
}
