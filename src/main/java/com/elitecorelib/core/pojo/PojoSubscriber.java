package com.elitecorelib.core.pojo;

/**
 * The Wi-Fi library's subscriber, created by WiFiConnector; the app reads nothing from it.
 */
public class PojoSubscriber {
}
