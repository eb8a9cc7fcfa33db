/*
 * Stand-in for the ad network's settings: the ad service is not rebuilt here.
 */
package com.mivorio.dev623845.app995789;

public final class AdSettings {

    public enum AdPlacement {
        CONTENT
    }
}
