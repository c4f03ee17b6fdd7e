package top.weldenix.sqlite;

public interface JournalMode {

    String DELETE = "DELETE";
    String TRUNCATE = "TRUNCATE";
    String PERSIST = "PERSIST";
    String MEMORY = "MEMORY";
    String WAL = "WAL";
    String OFF = "OFF";

}
