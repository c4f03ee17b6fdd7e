package top.weldenix.sqlite;

/**
 * String values for the synchronous setting: OFF, NORMAL, FULL and EXTRA.
 */
public interface Synchronous {
    String OFF = "OFF";
    String NORMAL = "NORMAL";
    String FULL = "FULL";
    String EXTRA = "EXTRA";
}
