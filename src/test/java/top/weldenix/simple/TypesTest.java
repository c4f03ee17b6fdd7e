/*
 * Round-trips one row holding every supported field kind through insert and findByKey, and
 * compares each field. A converter registered for UUID shows how other types are plugged in. A
 * second row with only its key set checks that every reference field reads back as null.
 */
package top.weldenix.simple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import top.weldenix.simple.annotation.PrimaryKey;
import top.weldenix.simple.type.ConverterAdapter;
import top.weldenix.simple.type.SimpleType;
import top.weldenix.sqlite.Cursor;
import top.weldenix.sqlite.SQLiteConfig;

public class TypesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    enum Color { RED, GREEN }

    static class UuidConverter extends ConverterAdapter {
        @Override
        public Class<?>[] support() {
            return new Class[] {UUID.class};
        }

        @Override
        protected Object toFieldValue(Cursor cursor, int columnIndex, Field field) {
            return UUID.fromString(cursor.getString(columnIndex));
        }

        @Override
        protected Object toBindArg0(@Nonnull Object value) {
            return value.toString();
        }
    }

    static class AllTypes {
        @PrimaryKey
        int id;
        boolean flag;
        short small;
        long big;
        float ratio;
        double amount;
        Boolean boxedFlag;
        Integer boxedInt;
        String text;
        BigDecimal price;
        Date date;
        Timestamp stamp;
        Calendar calendar;
        byte[] bytes;
        Color color;
        UUID uuid;
    }

    @Test
    public void everyTypeRoundTrips() {
        // Registered before the SimpleDb is built, since field types are checked at construction
        // (OddType in SchemaTest is refused there). register is static, so it also holds for any
        // later test in the same JVM.
        SimpleType.register(new UuidConverter());
        AllTypes full = new AllTypes();
        full.id = 1;
        full.flag = true;
        full.small = -3;
        // 1L << 40 is 1099511627776, beyond int range, so a narrowing store would show.
        full.big = 1L << 40;
        // The zero delta demands the float come back bit for bit, not merely close.
        full.ratio = 1.1f;
        full.amount = 2.25;
        full.boxedFlag = false;
        full.boxedInt = 42;
        full.text = "文本";
        // BigDecimal.equals compares scale, so "12.30" must not come back as 12.3.
        full.price = new BigDecimal("12.30");
        full.date = new Date(1000);
        full.stamp = new Timestamp(2000);
        // Only the millisecond value is compared below, since Calendar.equals also weighs time
        // zone and other settings.
        full.calendar = Calendar.getInstance();
        full.calendar.setTimeInMillis(3000);
        full.bytes = new byte[] {1, 2, 3};
        full.color = Color.GREEN;
        full.uuid = UUID.randomUUID();
        // Only the key is set: primitives keep their defaults and every reference field stays
        // null.
        AllTypes empty = new AllTypes();
        empty.id = 2;

        try (SimpleDb db = new SimpleDb(SQLiteConfig.builder().setPath(tmp.getRoot() + "/types.db").build(),
                AllTypes.class); SimpleDao dao = db.open()) {
            dao.insert(full);
            dao.insert(empty);
            AllTypes back = dao.findByKey(AllTypes.class, 1);
            assertEquals(true, back.flag);
            assertEquals(-3, back.small);
            assertEquals(1L << 40, back.big);
            assertEquals(1.1f, back.ratio, 0);
            assertEquals(2.25, back.amount, 0);
            assertEquals(false, back.boxedFlag);
            assertEquals(Integer.valueOf(42), back.boxedInt);
            assertEquals("文本", back.text);
            assertEquals(new BigDecimal("12.30"), back.price);
            assertEquals(new Date(1000), back.date);
            assertEquals(new Timestamp(2000), back.stamp);
            assertEquals(3000, back.calendar.getTimeInMillis());
            assertArrayEquals(new byte[] {1, 2, 3}, back.bytes);
            assertEquals(Color.GREEN, back.color);
            assertEquals(full.uuid, back.uuid);

            AllTypes nulls = dao.findByKey(AllTypes.class, 2);
            assertNull(nulls.boxedFlag);
            assertNull(nulls.boxedInt);
            assertNull(nulls.text);
            assertNull(nulls.price);
            assertNull(nulls.date);
            assertNull(nulls.stamp);
            assertNull(nulls.calendar);
            assertNull(nulls.bytes);
            assertNull(nulls.color);
            assertNull(nulls.uuid);
        }
    }
}
