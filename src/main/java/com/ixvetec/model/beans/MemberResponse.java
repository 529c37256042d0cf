package com.ixvetec.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A member's profile as one tab of it was asked for: the visitor messages come with the
 * visitor_messaging tab, the friends with the friends tab.
 */
public class MemberResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MemberInfo memberInfo;
	private final boolean showVisitorMessages;
	private final List<ProfileCategory> profileCategories;
	private final List<VisitorMessage> visitorMessages;
	private final List<Friend> friends;

	public MemberResponse(MemberInfo memberInfo, boolean showVisitorMessages,
			List<ProfileCategory> profileCategories, List<VisitorMessage> visitorMessages,
			List<Friend> friends) {
		this.memberInfo = memberInfo;
		this.showVisitorMessages = showVisitorMessages;
		this.profileCategories = profileCategories;
		this.visitorMessages = visitorMessages;
		this.friends = friends;
	}

	public MemberInfo getMemberInfo() {
		return memberInfo;
	}

	public boolean isShowVisitorMessages() {
		return showVisitorMessages;
	}

	public List<ProfileCategory> getProfileCategories() {
		return profileCategories;
	}

	public List<VisitorMessage> getVisitorMessages() {
		return visitorMessages;
	}

	public List<Friend> getFriends() {
		return friends;
	}
}
