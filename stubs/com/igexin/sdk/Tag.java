/* Stand-in for the Getui push SDK's Tag: one push tag of this device. */
package com.igexin.sdk;

public class Tag {

    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
