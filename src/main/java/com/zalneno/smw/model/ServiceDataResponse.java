/*
 * Carries a collected flag and an evaluation count as public fields.
 */
package com.zalneno.smw.model;

public class ServiceDataResponse {
    public boolean isCollected;
    public int evaluateCount;
}
