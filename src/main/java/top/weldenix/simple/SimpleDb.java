/*
 * SQLiteOpenHelper subclass that resolves each entity class into a TableInfo when constructed and
 * passes that metadata to SchemaBuilder. onCreate builds every table, and onUpgrade creates
 * missing tables and adds new columns. open wraps the helper's connection in a SimpleDao that
 * shares a read-only view of the same map.
 */
package top.weldenix.simple;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.weldenix.LogName;
import top.weldenix.simple.meta.TableInfo;
import top.weldenix.simple.meta.TableResolver;
import top.weldenix.sqlite.SQLiteConfig;
import top.weldenix.sqlite.SQLiteConnection;
import top.weldenix.sqlite.SQLiteOpenHelper;

public class SimpleDb extends SQLiteOpenHelper {
    private static final Logger LOG = LoggerFactory.getLogger(LogName.SIMPLE_DAO);

    private final Map<Class<?>, TableInfo> tables = new HashMap<>();

    public SimpleDb(@Nonnull SQLiteConfig config, Class<?>... types) {
        super(config);
        // At least one entity class is required, and passing none throws IllegalArgumentException.
        if (types.length == 0) {
            throw new IllegalArgumentException();
        }
        for (Class<?> type : types) {
            TableInfo table = TableResolver.resolve(type);
            // A class passed twice is resolved twice, and the later TableInfo replaces the earlier
            // one.
            tables.put(type, table);
        }
    }

    public SimpleDao open() {
        return new SimpleDao(getConnection(), Collections.unmodifiableMap(tables));
    }

    @Override
    public void onCreate(SQLiteConnection conn) {
        LOG.info("onCreate: {}", conn.name());
        SchemaBuilder.create(conn, tables.values());
    }

    @Override
    public void onUpgrade(SQLiteConnection conn, int oldVersion, int newVersion) {
        LOG.info("onUpgrade: {} from {} to {}", conn.name(), oldVersion, newVersion);
        SchemaBuilder.upgrade(conn, tables.values());
    }
}
