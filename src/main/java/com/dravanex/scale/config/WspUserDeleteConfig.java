/*
 * Eager, process-wide holder for a list of VisitUser entries.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.wsp.model.send.VisitUser;

import java.util.List;

public class WspUserDeleteConfig {
    /**
     * Null until set. The setter stores the caller's list reference, so later changes the caller
     * makes to that list show through getDeleteUser.
     */
    private List<VisitUser> deleteUser;

    private static final WspUserDeleteConfig ourInstance = new WspUserDeleteConfig();

    public static WspUserDeleteConfig getInstance() {
        return ourInstance;
    }

    private WspUserDeleteConfig() {
    }

    public List<VisitUser> getDeleteUser() {
        return deleteUser;
    }

    public void setDeleteUser(List<VisitUser> deleteUser) {
        this.deleteUser = deleteUser;
    }
}
