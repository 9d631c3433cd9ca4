/*
 * Stand-in for the old Vungle SDK's entry object (its SDK is not served here): no ad network is
 * reached, so no instance is ever handed out.
 */
package com.vungle.publisher;

public class VunglePub {
    private VunglePub() {
    }
}
