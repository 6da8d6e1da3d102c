/*
 * Wraps a JSON string and reads three fields from it: master_account as the uid, token, and
 * whether channel_name is guest. If parsing fails, jsonObj stays null, so each getter returns null
 * or false instead of throwing. A missing or unreadable field is caught the same way.
 */
package com.zensatra.dnd.basic;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVo {

    private JSONObject jsonObj;

    public UserVo(String jsonStr) {
        try {
            this.jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUid(){
        if(jsonObj != null) {
            try {
                return jsonObj.getString("master_account");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getToken() {
        if(jsonObj != null) {
            try {
                return jsonObj.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isGuest() {
        if(jsonObj == null) {
            return false;
        }
        try {
            String channel_name = jsonObj.getString("channel_name");
            // The comparison is exact and case-sensitive, so a value such as Guest or GUEST is not
            // treated as a guest.
            if(channel_name != null && channel_name.equals("guest")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
