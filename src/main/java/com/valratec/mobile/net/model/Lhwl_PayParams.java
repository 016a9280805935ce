/*
 * Carries one purchase request as plain fields with getters and setters. Nothing here checks or
 * derives a value, so callers must set each field the pay code reads before passing the object on.
 */
package com.valratec.mobile.net.model;

/**
 * One purchase: the game's order and role, and the product and price the pay page or billing uses.
 */
public class Lhwl_PayParams {
	private String gameId;
	private String userName;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String roleLevel;
	/**
	 * The field and its accessors are spelled "pruduct", and callers must use that spelling.
	 */
	private String pruductId;
	private String cpOrderId;
	/**
	 * Starts as "" and has no setter, so getExt1 returns "" rather than null on every instance.
	 */
	private String ext1 = "";
	/**
	 * Kept exactly as set, as a float with no currency or rounding applied here.
	 */
	private float price;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getPruductId() {
		return pruductId;
	}

	public void setPruductId(String pruductId) {
		this.pruductId = pruductId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getExt1() {
		return ext1;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
