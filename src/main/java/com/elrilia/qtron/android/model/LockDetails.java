package com.elrilia.qtron.android.model;

public class LockDetails {
    private String lockName;
    private String lockId;
    private boolean lockState;
    private Integer lockToggle;

    public LockDetails(String lockName, String lockId, boolean lockState, Integer lockToggle) {
        this.lockName = lockName;
        this.lockId = lockId;
        this.lockState = lockState;
        this.lockToggle = lockToggle;
    }

    public String getLockName() {
        return lockName;
    }

    public String getLockId() {
        return lockId;
    }

    public boolean isLockState() {
        return lockState;
    }
}
