/*
 * Plain bean for a profile row. isDefault and active are independent flags, and both stay false
 * until set.
 */
package com.welnolio.easyconnect.database.pojo;

/**
 * A Wi-Fi profile row of the local database: its name and whether it is the default and the
 * active one.
 */
public class PojoProfile {
    private String name;
    /**
     * "default" is a Java keyword and cannot be a field name, so the field is isDefault and its
     * accessors are isDefault and setDefault.
     */
    private boolean isDefault;
    private boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
