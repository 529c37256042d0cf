package com.ixvetec.model.beans;

import java.util.List;

/**
 * A group of thread prefixes; plain prefixes come in one group without a label.
 */
public class ThreadPrefixOptionGroup {

	private String label;
	private List<ThreadPrefixOptionGroupOption> options;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<ThreadPrefixOptionGroupOption> getOptions() {
		return options;
	}

	public void setOptions(List<ThreadPrefixOptionGroupOption> options) {
		this.options = options;
	}
}
