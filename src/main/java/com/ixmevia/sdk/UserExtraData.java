/*
 * Parses the JSON text once in the constructor and keeps the values in fields; the getters only
 * return them and never reparse. A key missing from the JSON leaves its field at 0 or null.
 */
package com.ixmevia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Role data from Unity's JSON, read under the keys its getters name.
 */
public class UserExtraData {
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * roleLevel and moneyNum are kept as Strings: optString turns a JSON number such as 12 into
     * "12".
     */
    private String roleLevel;
    private String moneyNum;

    public UserExtraData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // optInt gives 0 for a missing key or a non-numeric value; optString with a null
            // fallback leaves a missing key's field null.
            dataType = obj.optInt("dataType");
            serverID = obj.optString("serverID", null);
            serverName = obj.optString("serverName", null);
            roleID = obj.optString("roleID", null);
            roleName = obj.optString("roleName", null);
            roleLevel = obj.optString("roleLevel", null);
            moneyNum = obj.optString("moneyNum", null);
        } catch (JSONException e) {
            // The JSONObject constructor throws before any field is assigned, so malformed JSON
            // leaves dataType 0 and every string null.
            e.printStackTrace();
        }
    }

    public int getDataType() {
        return dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }
}
