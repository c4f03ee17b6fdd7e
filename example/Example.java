/*
 * Walks one entity through the DAO. A SimpleDb is built for Contact and a SimpleDao is opened from
 * it. Two contacts are inserted, one is read back by its generated key, updated and counted, then
 * all rows are walked with a cursor iterator and one contact is deleted, each result being
 * printed. Both resources share one try-with-resources, so the DAO is closed before the database.
 */
import top.weldenix.simple.SimpleDao;
import top.weldenix.simple.SimpleDb;
import top.weldenix.simple.annotation.Column;
import top.weldenix.simple.annotation.Ignore;
import top.weldenix.simple.annotation.PrimaryKey;
import top.weldenix.simple.annotation.Table;
import top.weldenix.sqlite.SQLiteConfig;

/**
 * The library's example: one entity in a {@link SimpleDb}, through each DAO call once. The first
 * argument names a database file; without one the database lives in memory.
 */
public class Example {

    /**
     * 联系人
     */
    @Table(name = "contact")
    public static class Contact {
        /**
         * A boxed key stays null on a new object until insert writes the generated row id back
         * into it.
         */
        @PrimaryKey(autoIncrement = true)
        Long id;
        @Column(name = "full_name", notNull = true, index = true)
        String name;
        int age;
        /**
         * Left out of the mapped fields, so this value is never written to or read from the table.
         */
        @Ignore
        String note = "not stored";

        @Override
        public String toString() {
            return "Contact{id=" + id + ", name=" + name + ", age=" + age + "}";
        }
    }

    private static Contact contact(String name, int age) {
        Contact contact = new Contact();
        contact.name = name;
        contact.age = age;
        return contact;
    }

    public static void main(String[] args) {
        SQLiteConfig config = SQLiteConfig.builder().setPath(args.length > 0 ? args[0] : null).build();
        try (SimpleDb db = new SimpleDb(config, Contact.class); SimpleDao dao = db.open()) {
            Contact ann = contact("Ann", 31);
            // Concatenation runs left to right, so insert has filled ann.id before it is read; in
            // an empty table Ann gets 1 and Bob 2.
            System.out.println("insert Ann: " + dao.insert(ann) + ", key written back: " + ann.id);
            Contact bob = contact("Bob", 42);
            System.out.println("insert Bob: " + dao.insert(bob) + ", key written back: " + bob.id);

            // findByKey returns null when no row has the key, so the update below relies on the
            // insert above having succeeded.
            Contact found = dao.findByKey(Contact.class, ann.id);
            System.out.println("findByKey " + ann.id + ": " + found);
            found.age = 32;
            System.out.println("update age to 32: " + dao.update(found) + " row(s)");
            // The text after the class is a WHERE condition with 40 bound to its placeholder; only
            // Bob (42) matches, giving 1.
            System.out.println("count: " + dao.count(Contact.class)
                    + ", older than 40: " + dao.count(Contact.class, "age>?", 40));

            try (SimpleDao.CursorIterator<Contact> it = dao.iterator(Contact.class)) {
                // next returns null after the last row, which ends the loop; the iterator's own
                // try closes it.
                for (Contact c = it.next(); c != null; c = it.next()) {
                    System.out.println("iterate: " + c);
                }
            }
            System.out.println("delete Bob: " + dao.delete(bob) + " row(s), count now: "
                    + dao.count(Contact.class));
        }
    }
}
