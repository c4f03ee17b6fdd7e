/*
 * Stores byte arrays in a BLOB column, reading and binding them through the inherited pass-through
 * methods.
 */
package top.weldenix.simple.type;

final class BytesConverter extends ConverterAdapter {
    @Override
    public Class<?>[] support() {
        return new Class[] {byte[].class};
    }

    @Override
    public String columnType() {
        return ColumnType.BLOB;
    }
}
