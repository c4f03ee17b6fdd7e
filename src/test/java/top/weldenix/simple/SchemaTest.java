/*
 * Verifies the schema SimpleDb derives from annotations by reading back the SQL that sqlite_master
 * keeps for each object. It also reopens a file at a higher version with wider entities to see
 * columns and tables added, and expects construction to fail for mappings without exactly one key,
 * with empty index or unique lists, or with unsupported field types.
 */
package top.weldenix.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import top.weldenix.simple.annotation.Column;
import top.weldenix.simple.annotation.Ignore;
import top.weldenix.simple.annotation.Index;
import top.weldenix.simple.annotation.PrimaryKey;
import top.weldenix.simple.annotation.Table;
import top.weldenix.simple.annotation.Unique;
import top.weldenix.sqlite.Cursor;
import top.weldenix.sqlite.SQLiteConfig;
import top.weldenix.sqlite.SQLiteConnection;

public class SchemaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The table-level index becomes idx_person_full_name_age. The table-level unique becomes a
     * UNIQUE(...) ON CONFLICT REPLACE constraint inside CREATE TABLE.
     */
    @Table(name = "person", indices = @Index({"full_name", "age"}),
            uniques = @Unique(value = {"full_name", "age"}, onConflict = "REPLACE"))
    static class Person {
        static int notAColumn;
        // A Long autoincrement key yields "id" INTEGER NOT NULL plus PRIMARY KEY("id"
        // AUTOINCREMENT).
        @PrimaryKey(autoIncrement = true)
        Long id;
        @Column(name = "full_name", notNull = true, index = true)
        String name;
        // unique plus index gives both a UNIQUE column constraint and a CREATE UNIQUE INDEX.
        @Column(unique = true, index = true)
        String code;
        // Unannotated fields keep their names; int maps to INTEGER, double to REAL, byte[] to BLOB
        // and String to TEXT.
        int age;
        double score;
        byte[] photo;
        @Ignore
        String note;
    }

    @Table(name = "Note")
    static class NoteV1 {
        @PrimaryKey
        Integer id;
        String title;
    }

    /**
     * Shares the table name of NoteV1 so that version 2 meets the old table and adds body and
     * stars to it.
     */
    @Table(name = "Note")
    static class NoteV2 {
        @PrimaryKey
        Integer id;
        String title;
        String body;
        @Column(notNull = true)
        int stars;
    }

    static class Tag {
        @PrimaryKey
        String name;
    }

    private SQLiteConfig config(String name, int version) {
        return SQLiteConfig.builder().setPath(tmp.getRoot() + "/" + name).setVersion(version).build();
    }

    /**
     * The NOT LIKE filter drops SQLite's own objects, such as the sqlite_sequence table that
     * AUTOINCREMENT creates. rowid order follows creation order.
     */
    private static List<String> master(SimpleDb db) {
        List<String> sql = new ArrayList<>();
        try (SQLiteConnection conn = db.getConnection();
             Cursor c = conn.query("SELECT sql FROM sqlite_master WHERE name NOT LIKE 'sqlite%' ORDER BY rowid")) {
            while (c.next()) {
                sql.add(c.getString(0));
            }
        }
        return sql;
    }

    @Test
    public void schemaComesFromTheAnnotations() {
        try (SimpleDb db = new SimpleDb(config("schema.db", 1), Person.class)) {
            // Expected order: the table, then the table-level index, then the per-column indexes
            // in field order.
            assertEquals(Arrays.asList(
                    "CREATE TABLE \"person\" ( \"id\" INTEGER NOT NULL,\"full_name\" TEXT NOT NULL,"
                            + "\"code\" TEXT UNIQUE,\"age\" INTEGER,\"score\" REAL,\"photo\" BLOB,"
                            + "PRIMARY KEY(\"id\" AUTOINCREMENT), UNIQUE(\"full_name\",\"age\") ON CONFLICT REPLACE )",
                    "CREATE INDEX \"idx_person_full_name_age\" ON \"person\" (\"full_name\",\"age\")",
                    "CREATE INDEX \"idx_person_full_name\" ON \"person\" (\"full_name\")",
                    "CREATE UNIQUE INDEX \"idx_person_code\" ON \"person\" (\"code\")"), master(db));
        }
    }

    @Test
    public void upgradeAddsColumnsAndTables() {
        try (SimpleDb db = new SimpleDb(config("up.db", 1), NoteV1.class); SimpleDao dao = db.open()) {
            NoteV1 note = new NoteV1();
            note.id = 1;
            note.title = "old";
            dao.insert(note);
        }
        // Same file at version 2, so the version-1 row must survive the schema change.
        try (SimpleDb db = new SimpleDb(config("up.db", 2), NoteV2.class, Tag.class);
             SimpleDao dao = db.open()) {
            NoteV2 note = dao.findByKey(NoteV2.class, 1);
            assertEquals("old", note.title);
            assertNull(note.body);
            // The row written before stars existed reads back 0 for the primitive int.
            assertEquals(0, note.stars);
            note.body = "new";
            assertEquals(1, dao.update(note));
            assertEquals("new", dao.findByKey(NoteV2.class, 1).body);
            assertEquals(0, dao.count(Tag.class));
        }
    }

    /**
     * NoKey, TwoKeys, EmptyIndex, EmptyUnique and OddType are each built to break one mapping rule
     * checked below.
     */
    static class NoKey {
        String name;
    }

    static class TwoKeys {
        @PrimaryKey
        Integer a;
        @PrimaryKey
        Integer b;
    }

    @Table(indices = @Index({}))
    static class EmptyIndex {
        @PrimaryKey
        Integer id;
    }

    @Table(uniques = @Unique)
    static class EmptyUnique {
        @PrimaryKey
        Integer id;
    }

    static class OddType {
        @PrimaryKey
        Integer id;
        Thread thread;
    }

    @Test
    public void badMappingsAreRefused() {
        for (Class<?> type : new Class<?>[] {NoKey.class, TwoKeys.class, EmptyIndex.class,
                EmptyUnique.class, OddType.class}) {
            try {
                // The SimpleDb constructor already throws, so a bad mapping never gets as far as
                // opening a DAO.
                new SimpleDb(config("bad.db", 1), type);
                fail(type.getSimpleName() + " must be refused");
            } catch (SimpleException expected) {
            }
        }
        try {
            // An empty entity list fails with IllegalArgumentException rather than
            // SimpleException.
            new SimpleDb(config("bad.db", 1));
            fail("a database without entities is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
