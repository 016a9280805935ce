/*
 * Holds a role's server, name, level and money values plus a data type as write-only fields. The
 * class declares setters and no getters.
 */
package com.valratec.mobile.net.model;

/**
 * The role data the game submits, with the platform's data type.
 */
public class Lhwl_UserExtraData {
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	/**
	 * The level is an int here, while Lhwl_PayParams keeps roleLevel as a String, so moving a
	 * level between them needs a conversion.
	 */
	private int roleLevel;
	private String moneyNum;
	private int dataType;

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setMoneyNum(String moneyNum) {
		this.moneyNum = moneyNum;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
}
