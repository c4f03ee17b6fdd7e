/*
 * Exercises SimpleDao against a file database in a temporary folder. Before each test a fresh
 * SimpleDb declaring Book, Label and Hidden is built and one DAO is opened from it; after each
 * test they are closed, DAO first. The tests cover inserts, updates, counts, queries and deletes,
 * connection reuse after the DAO closes, the values returned for conflicts and missing keys, and
 * an entity with only a private constructor.
 */
package top.weldenix.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import top.weldenix.simple.annotation.Column;
import top.weldenix.simple.annotation.PrimaryKey;
import top.weldenix.simple.annotation.Table;
import top.weldenix.sqlite.SQLiteConfig;
import top.weldenix.sqlite.SQLiteConflict;
import top.weldenix.sqlite.SQLiteConnection;

public class DaoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The unique title lets edgeCasesGiveTheirValues provoke a conflict by inserting a second "a".
     */
    @Table(name = "book")
    public static class Book {
        @PrimaryKey(autoIncrement = true)
        Long id;
        @Column(unique = true)
        String title;
        int pages;

        public Book() {
        }

        Book(String title, int pages) {
            this.title = title;
            this.pages = pages;
        }
    }

    public static class Label {
        @PrimaryKey
        String name;
    }

    /**
     * Only a private constructor exists, yet privateConstructorReadsBack expects rows to load back
     * into this type.
     */
    static class Hidden {
        @PrimaryKey
        Integer id;
        String value;

        private Hidden() {
        }
    }

    private SimpleDb db;
    private SimpleDao dao;

    @Before
    public void open() {
        db = new SimpleDb(SQLiteConfig.builder().setPath(tmp.getRoot() + "/dao.db").build(),
                Book.class, Label.class, Hidden.class);
        dao = db.open();
    }

    @After
    public void close() {
        dao.close();
        db.close();
    }

    /**
     * Drains the iterator until next returns null, closing it in finally even when a read fails.
     */
    private static List<String> titles(SimpleDao.CursorIterator<Book> it) {
        List<String> titles = new ArrayList<>();
        try {
            for (Book book = it.next(); book != null; book = it.next()) {
                titles.add(book.title);
            }
        } finally {
            it.close();
        }
        return titles;
    }

    @Test
    public void crudThroughTheDao() {
        Book a = new Book("a", 10);
        Book b = new Book("b", 20);
        // insert returns the new row id, 1 then 2 here, and writes it into the entity's key field.
        assertEquals(1, dao.insert(a));
        assertEquals(2, dao.insert(b));
        assertEquals(Long.valueOf(2), b.id);
        // Inserts "c" with 30 pages as row 3, inside a transaction run by the DAO.
        dao.executeInTransaction(() -> dao.insert(new Book("c", 30)));

        b.pages = 25;
        assertEquals(1, dao.update(b));
        assertEquals(25, dao.findByKey(Book.class, 2L).pages);
        assertEquals(3, dao.count(Book.class));
        // After the update, pages are a=10, b=25, c=30, so pages>20 matches b and c.
        assertEquals(2, dao.count(Book.class, "pages>?", 20));
        // first accepts a condition that carries its own ORDER BY; descending pages puts c first.
        assertEquals("c", dao.first(Book.class, "pages>? ORDER BY pages DESC", 20).title);
        assertEquals(Arrays.asList("a", "b", "c"), titles(dao.iterator(Book.class)));
        // query takes a whole statement; pages>10 drops a, and id DESC yields c then b.
        assertEquals(Arrays.asList("c", "b"),
                titles(dao.query(Book.class, "SELECT * FROM book WHERE pages>? ORDER BY id DESC", 10)));

        // Deletes by key (c), then by entity (a). pages<20 then matches nothing because only b
        // with 25 is left, and the class-only delete clears that last row.
        assertEquals(1, dao.delete(Book.class, 3L));
        assertEquals(1, dao.delete(a));
        assertEquals(0, dao.delete(Book.class, "pages<?", 20));
        assertEquals(1, dao.delete(Book.class));
        assertEquals(0, dao.count(Book.class));

        dao.drop(Label.class);
        // The connection is borrowed straight from the SimpleDb; the try hands it back.
        try (SQLiteConnection conn = db.getConnection()) {
            assertEquals(0, conn.executeForLong("SELECT count(*) FROM sqlite_master WHERE name='Label'"));
        }
    }

    @Test
    public void closingTheDaoHandsBackItsConnection() {
        // The DAO's connection must come back as a reused one. The DAO is reopened so that the
        // @After method has one to close.
        dao.close();
        try (SQLiteConnection conn = db.getConnection()) {
            assertTrue(conn.isReused());
        }
        dao = db.open();
    }

    @Test
    public void edgeCasesGiveTheirValues() {
        dao.insert(new Book("a", 1));
        Book duplicate = new Book("a", 2);
        // With IGNORE, the duplicate title makes insert return -1 and leaves the key null.
        assertEquals(-1, dao.insert(duplicate, SQLiteConflict.IGNORE));
        assertNull(duplicate.id);
        // A book whose key is null matches no row.
        assertEquals(0, dao.update(new Book("no key", 1)));
        Label label = new Label();
        label.name = "only key";
        dao.insert(label);
        assertEquals(0, dao.update(label));
        // The cast picks the entity overload; a null entity deletes nothing.
        assertEquals(0, dao.delete((Object) null));
        assertNull(dao.findByKey(Book.class, 99L));
        try {
            // String was never declared to the SimpleDb, so the DAO refuses it with
            // SimpleException.
            dao.count(String.class);
            fail("String is no declared table");
        } catch (SimpleException expected) {
        }
    }

    @Test
    public void privateConstructorReadsBack() {
        Hidden hidden = new Hidden();
        hidden.id = 1;
        hidden.value = "v";
        dao.insert(hidden);
        assertEquals("v", dao.findByKey(Hidden.class, 1).value);
    }
}
