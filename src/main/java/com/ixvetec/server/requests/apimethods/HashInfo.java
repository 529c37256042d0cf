/*
 * Holds what EditPostServerRequest reads from an edit form reply, namely the post start time and
 * hash, the title and post length limits, the tag flag, and the prefix choices. Most values are
 * fixed by a constructor, and only the prefix groups and the prefix flag have setters.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.model.beans.ThreadPrefixOptionGroup;

import java.util.List;

public class HashInfo
{
	/**
	 * Kept as the string the server sent, not parsed to a number.
	 */
	private String time;
	private String hash;
	private boolean tagOption;

	private int titleMaxChars; 
	private int postMinChars;

	
	/**
	 * Null until setPrefixOptionGroups is called; the setter stores the given list reference.
	 */
	private List<ThreadPrefixOptionGroup> prefixOptionGroups;
	private boolean prefixRequired = false;
	/**
	 * This form leaves prefixRequired at false.
	 */
	public HashInfo(String time, String hash, boolean tagOption, int titleMaxChars, int postMinChars)
	{
		super();
		this.time = time;
		this.hash = hash;
		this.tagOption = tagOption;
		this.titleMaxChars = titleMaxChars;
		this.postMinChars = postMinChars;		
	}

	public HashInfo(String time, String hash, boolean tagOption, int titleMaxChars, int postMinChars, boolean prefixRequired)
	{
		super();
		this.time = time;
		this.hash = hash;
		this.tagOption = tagOption;
		this.titleMaxChars = titleMaxChars;
		this.postMinChars = postMinChars;		
		this.setPrefixRequired(prefixRequired);
	}


	public List<ThreadPrefixOptionGroup> getPrefixOptionGroups()
	{
		return prefixOptionGroups;
	}

	public void setPrefixOptionGroups(List<ThreadPrefixOptionGroup> originalTagGroups)
	{
		this.prefixOptionGroups = originalTagGroups;
	}

	public String getTime()
	{
		return time;
	}

	public String getHash()
	{
		return hash;
	}

	public boolean isTagOption()
	{
		return tagOption;
	}

	@Override
	public String toString()
	{
		// Shows only time and hash, so two instances with different limits or prefixes can print
		// alike.
		return "HashInfo [time=" + time + ", hash=" + hash + "]";
	}
	public int getTitleMaxChars()
	{
		return titleMaxChars;
	}
	public int getPostMinChars()
	{
		return postMinChars;
	}
	public boolean isPrefixRequired() {
		return prefixRequired;
	}
	public void setPrefixRequired(boolean prefixRequired) {
		this.prefixRequired = prefixRequired;
	}
}
