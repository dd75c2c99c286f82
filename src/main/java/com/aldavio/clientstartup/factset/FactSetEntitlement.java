package com.aldavio.clientstartup.factset;

import java.util.List;

/**
 * The entitlement read from the COM response's JSON: the user name is the JSON key, the access
 * list its value's "accessList".
 */
public class FactSetEntitlement {

    private String userName;
    private List<String> accessList;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<String> getAccessList() {
        return accessList;
    }
}
