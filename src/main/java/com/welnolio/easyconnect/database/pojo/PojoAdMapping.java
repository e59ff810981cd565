package com.welnolio.easyconnect.database.pojo;

/**
 * An advertisement mapping, the value type of EliteConnect's ad mappings. The app holds the map
 * but reads nothing from its entries.
 */
public class PojoAdMapping {
}
