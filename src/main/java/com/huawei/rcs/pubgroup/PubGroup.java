package com.huawei.rcs.pubgroup;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciGroup;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * This class is Pub Group data
 * 
 * 
 */
public class PubGroup implements Serializable {

	/**
	 * This class holds group data filled in by PubGroupTable through the protected setters. The
	 * request methods read only groupId and look the URL up in the table on each call; they do not
	 * use the groupUrl field. ZOK is the success code that PubGroupTable returns.
	 */
	public static final int ZOK = 0;

	private String createTime;

	private String groupUrl;
	private int permitType;

	private String groupId;
	private String eTag;

	private String name;

	private String number;
	private String description;
	private String bulletin;
	private String creator;
	/**
	 * Only PubGroupTable.getGroup sets this. Groups loaded by getAllGroups keep null here.
	 */
	private List<MemberInfo> memberList;

	/**
	 * modify the property of name
	 * 
	 * @param name
	 * name : new name
	 * @return result:1 fail, otherwise the SciGroup result
	 */
	public int modifyName(final String name) {
		LogApi.i("SA_PUBGROUP", "modifyName:" + "name:" + name);

		// Every request method returns 1 before any SciGroup call when one of its checks fails.
		if (name == null) {
			LogApi.e("SA_PUBGROUP", "modifyName name is null.");
			return 1;
		}

		if (groupId == null) {
			LogApi.e("SA_PUBGROUP", "modifyName groupId is null.");
			return 1;
		}

		// PubGroupTable.getInstance() returns null until initInstance has run, so every request
		// method needs it first. A groupId with no row in the table fails here with 1.
		String url = PubGroupTable.getInstance().getGroupUrl(groupId);
		if (url == null) {
			LogApi.e("SA_PUBGROUP", "modifyName groupUrl is null.");
			return 1;
		}
		LogApi.i("SA_PUBGROUP", "modifyName groupUrl:" + url);
		return SciGroup.modifyGrpName(url, groupId, name, 0);
	}

	/**
	 * modify the property of description
	 * 
	 * @param description
	 *            description : the new description
	 * @return result:1 fail, otherwise the SciGroup result
	 */
	public int modifyDescription(final String description) {
		LogApi.i("SA_PUBGROUP", "modifyDescription : description:" + description);

		if (description == null) {
			LogApi.e("SA_PUBGROUP", "modifyDescription description is null.");
			return 1;
		}

		if (groupId == null) {
			LogApi.e("SA_PUBGROUP", "modifyDescription groupId is null.");
			return 1;
		}

		String url = PubGroupTable.getInstance().getGroupUrl(groupId);
		if (url == null) {
			LogApi.e("SA_PUBGROUP", "modifyDescription groupUrl is null.");
			return 1;
		}
		LogApi.i("SA_PUBGROUP", "modifyDescription groupUrl:" + url);
		return SciGroup.modifyGrpDescription(url, groupId, description, 0);
	}

	/**
	 * modify the property of bulletin
	 * 
	 * @param bulletin
	 *            bulletin : the new bulletin
	 * @return result:1 fail, otherwise the SciGroup result
	 */
	public int modifyBulletin(final String bulletin) {
		LogApi.i("SA_PUBGROUP", "modifyBulletin : bulletin:" + bulletin);

		if (bulletin == null) {
			LogApi.e("SA_PUBGROUP", "modifyBulletin bulletin is null.");
			return 1;
		}
		if (groupId == null) {
			LogApi.e("SA_PUBGROUP", "modifyBulletin groupId is null.");
			return 1;
		}

		String url = PubGroupTable.getInstance().getGroupUrl(groupId);
		if (url == null) {
			LogApi.e("SA_PUBGROUP", "modifyBulletin groupUrl is null.");
			return 1;
		}
		LogApi.i("SA_PUBGROUP", "modifyBulletin groupUrl:" + url);
		return SciGroup.modifyGrpBulletin(url, groupId, bulletin, 0);
	}

	/**
	 * modify the property of permitType
	 * 
	 * @param permitType
	 *            permitType : the new permitType, 0 to 2
	 * @return result:1 fail, otherwise the SciGroup result
	 */
	public int modifyPermit(final int permitType) {
		LogApi.i("SA_PUBGROUP", "modifyPermit : permitType:" + permitType);

		// The accepted range is 0 to 2 inclusive. It is checked before groupId, so an out-of-range
		// value returns 1 even when groupId is null.
		if (permitType < 0 || permitType > 2) {
			LogApi.e("SA_PUBGROUP", "modifyPermit: permitType:" + permitType + " is invalid.");
			return 1;
		}

		if (groupId == null) {
			LogApi.e("SA_PUBGROUP", "modifyPermit groupId is null.");
			return 1;
		}
		String url = PubGroupTable.getInstance().getGroupUrl(groupId);
		if (url == null) {
			LogApi.e("SA_PUBGROUP", "modifyPermit groupUrl is null.");
			return 1;
		}
		LogApi.i("SA_PUBGROUP", "modifyPermit groupUrl:" + url);
		return SciGroup.modifyGrpPermit(url, groupId, permitType, 0);
	}

	/**
	 * modify name, bulletin, description and permitType of the group
	 * 
	 * @param name
	 * @param bulletin
	 * @param description
	 * @param permitType
	 * @return result:1 fail, otherwise the SciGroup result
	 */
	public int modifyInfo(final String name, final String bulletin, final String description, final int permitType) {
		LogApi.i("SA_PUBGROUP", "modifyInfo : " + "name:" + name + " bulletin:" + bulletin + " description:"
				+ description + "permitType:" + permitType);
		// Unlike the single-field methods, name, bulletin and description may each be null here.
		// Only permitType and groupId are checked.
		if (permitType < 0 || permitType > 2) {
			LogApi.e("SA_PUBGROUP", "modifyInfo: permitType:" + permitType + " is invalid.");
			return 1;
		}

		if (groupId == null) {
			LogApi.e("SA_PUBGROUP", "modifyInfo groupId is null.");
			return 1;
		}

		// empty values are sent as a single space
		String n = name;
		String d = description;
		String b = bulletin;
		// Only the exact empty string is replaced. A null value is not replaced and reaches
		// SciGroup as null.
		if (n != null && "".equals(n)) {
			n = " ";
		}
		if (d != null && "".equals(d)) {
			d = " ";
		}
		if (b != null && "".equals(b)) {
			b = " ";
		}
		
		
		String url = PubGroupTable.getInstance().getGroupUrl(groupId);
		if (url == null) {
			LogApi.e("SA_PUBGROUP", "modifyInfo groupUrl is null.");
			return 1;
		}
		LogApi.i("SA_PUBGROUP", "modifyGrpInfo groupUrl:" + url);
		// Here the group is identified by url alone, and groupId is used only for the lookup. The
		// argument order is description before bulletin, unlike this method's own parameters.
		return SciGroup.modifyGrpInfo(url, n, d, b, permitType, 0);
	}

	/**
	 * add a specific member to group
	 * 
	 * @param name
	 *            the new member name
	 * @param uri
	 *            the member uri
	 * @param info
	 *            the add info, eg : hello,let me join this group
	 * @return result:1 fail, otherwise the SciGroup result
	 */
	public int addMember(final String name, final String uri, final String info) {
		LogApi.i("SA_PUBGROUP", "addMember : " + "name:" + name + " uri:" + uri + " info:" + info);
		// Only uri is required. name and info may be null and are passed on as they are.
		if (uri == null) {
			LogApi.e("SA_PUBGROUP", "addMember uri is null.");
			return 1;
		}

		if (groupId == null) {
			LogApi.e("SA_PUBGROUP", "addMember groupId is null.");
			return 1;
		}

		String url = PubGroupTable.getInstance().getGroupUrl(groupId);
		if (url == null) {
			LogApi.e("SA_PUBGROUP", "addMember groupUrl is null.");
			return 1;
		}
		LogApi.i("SA_PUBGROUP", "addMember groupUrl:" + url);
		return SciGroup.addMember(url, groupId, uri, name, info, 0);
	}

	/**
	 * delete a specific member from group
	 * 
	 * @param uri
	 *            uri: the uri of member that will be deleted
	 * @return result:1 fail, otherwise the SciGroup result
	 */
	public int deleteMember(final String uri) {
		LogApi.i("SA_PUBGROUP", "deleteMember : uri:" + uri);
		if (uri == null) {
			LogApi.e("SA_PUBGROUP", "deleteMember uri is null.");
			return 1;
		}

		if (groupId == null) {
			LogApi.e("SA_PUBGROUP", "deleteMember groupId is null.");
			return 1;
		}

		String url = PubGroupTable.getInstance().getGroupUrl(groupId);
		if (url == null) {
			LogApi.e("SA_PUBGROUP", "deleteMember groupUrl is null.");
			return 1;
		}

		LogApi.i("SA_PUBGROUP", "deleteMember groupUrl:" + url);
		return SciGroup.deleteMember(url, groupId, uri, 0);
	}

	/**
	 * transfer owner of a group to another
	 * 
	 * @param uri
	 *            the uri of owner
	 * @return result:1 fail, otherwise the SciGroup result
	 */
	public int transferOwner(final String uri) {
		LogApi.i("SA_PUBGROUP", "transferOwner : uri:" + uri);
		if (uri == null) {
			LogApi.e("SA_PUBGROUP", "transferOwner uri is null.");
			return 1;
		}

		if (groupId == null) {
			LogApi.e("SA_PUBGROUP", "transferOwner groupId is null.");
			return 1;
		}
		String url = PubGroupTable.getInstance().getGroupUrl(groupId);
		if (url == null) {
			LogApi.e("SA_PUBGROUP", "transferOwner groupUrl is null.");
			return 1;
		}

		LogApi.i("SA_PUBGROUP", "transferOwner groupUrl:" + url);
		return SciGroup.transferOwner(url, groupId, uri, 0);
	}

	/**
	 * Join the group
	 * 
	 * @param info
	 *            ,the join reason
	 * @return result:1 fail, otherwise the SciGroup result
	 */
	public int join(final String info) {
		LogApi.i("SA_PUBGROUP", "join : info:" + info);
		// A null info is only logged, and the join still goes ahead with null.
		if (info == null) {
			LogApi.e("SA_PUBGROUP", "join : " + "info in null.");
		}

		if (groupId == null) {
			LogApi.e("SA_PUBGROUP", "join groupId is null.");
			return 1;
		}
		// Here groupId must have the form "<group uri>&<url>", and no table lookup is made. The
		// split is at the first '&', so "a&b&c" gives realUri "a" and url "b&c".
		if (groupId.contains("&") != true) {
			LogApi.e("SA_PUBGROUP", "join groupId is invalid:" + groupId);
			return 1;
		}

		LogApi.i("SA_PUBGROUP", "join groupId:" + groupId);
		int pos = groupId.indexOf("&");
		String url = groupId.substring(pos + 1);
		String realUri = groupId.substring(0, pos);
		LogApi.i("SA_PUBGROUP", "join groupUrl:" + url + " realGroupUri:" + realUri);

		LogApi.i("SA_PUBGROUP", "join groupUrl:" + url);
		return SciGroup.join(url, realUri, info, 0);
	}

	/**
	 * exit the group
	 * 
	 * @return result:1 fail, otherwise the SciGroup result
	 */
	public int exit() {
		LogApi.i("SA_PUBGROUP", "exit");

		if (groupId == null) {
			LogApi.e("SA_PUBGROUP", "exit groupId is null.");
			return 1;
		}
		String url = PubGroupTable.getInstance().getGroupUrl(groupId);
		if (url == null) {
			LogApi.e("SA_PUBGROUP", "exit groupUrl is null.");
			return 1;
		}

		LogApi.i("SA_PUBGROUP", "exit groupUrl:" + url);
		return SciGroup.exit(url, groupId, 0);
	}

	/**
	 * set group id
	 * 
	 * @param groupId
	 *            group id
	 */
	protected void setGroupId(final String groupId) {
		this.groupId = groupId;
	}

	/**
	 * get group id
	 * 
	 * @return groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * set group name
	 * 
	 * @param name
	 *            name value
	 */
	protected void setName(final String name) {
		this.name = name;
	}

	/**
	 * get group name
	 * 
	 * @return group name
	 */
	public String getName() {
		return name;
	}

	/**
	 * set group number
	 * 
	 * @param number
	 *            number value
	 */
	protected void setNumber(final String number) {
		this.number = number;
	}

	/**
	 * get group number
	 * 
	 * @return group number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * set group description
	 * 
	 * @param description
	 *            description value
	 */
	protected void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * get group description
	 * 
	 * @return group description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * set group bulletin
	 * 
	 * @param bulletin
	 *            bulletin value
	 */
	protected void setBulletin(final String bulletin) {
		this.bulletin = bulletin;
	}

	/**
	 * get group bulletin
	 * 
	 * @return group bulletin
	 */
	public String getBulletin() {
		return bulletin;
	}

	/**
	 * set group creator
	 * 
	 * @param creator
	 *            creator value
	 */
	protected void setCreator(final String creator) {
		this.creator = creator;
	}

	/**
	 * get group creator
	 * 
	 * @return group creator
	 */
	public String getCreator() {
		return creator;
	}

	/**
	 * set group create time
	 * 
	 * @param createTime
	 *            create time value
	 */
	protected void setCreateTime(final String createTime) {
		this.createTime = createTime;
	}

	/**
	 * get group create time
	 * 
	 * @return group create time
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * set group permit type
	 * 
	 * @param permitType
	 *            permit type value
	 */
	protected void setPermitType(final int permitType) {
		this.permitType = permitType;
	}

	/**
	 * get group permit type
	 * 
	 * @return group permit type
	 */
	public int getPermitType() {
		return permitType;
	}

	/**
	 * set group member list
	 * 
	 * @param memberList
	 *            member list value
	 */
	protected void setMemberList(final List<MemberInfo> memberList) {
		this.memberList = memberList;
	}

	/**
	 * get group member list
	 * 
	 * @return group member list
	 */
	public List<MemberInfo> getMemberList() {
		return memberList;
	}

	/**
	 * get group Url
	 * 
	 * @return group Url
	 */
	protected String getGroupUrl() {
		return groupUrl;
	}

	/**
	 * set group Url
	 * 
	 * @param groupUrl
	 *            group Url value
	 */
	protected void setGroupUrl(String groupUrl) {
		this.groupUrl = groupUrl;
	}

	protected String geteTag() {
		return eTag;
	}

	protected void seteTag(String eTag) {
		this.eTag = eTag;
	}

}
