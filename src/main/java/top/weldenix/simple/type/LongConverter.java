/*
 * Maps long and Long fields to INTEGER, reading and binding through the inherited defaults.
 */
package top.weldenix.simple.type;

final class LongConverter extends ConverterAdapter {
    @Override
    public Class<?>[] support() {
        return new Class[] {long.class, Long.class};
    }

    @Override
    public String columnType() {
        return ColumnType.INTEGER;
    }
}
