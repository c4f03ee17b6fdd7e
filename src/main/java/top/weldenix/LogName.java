/*
 * Logger name constants; SchemaBuilder and SimpleDb log under SIMPLE_DAO.
 */
package top.weldenix;

public interface LogName {
    String SQLITE = "top.weldenix.SQLite";
    String SIMPLE_DAO = "top.weldenix.SimpleDao";
}
