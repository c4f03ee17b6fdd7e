/*
 * Maps double and Double fields to a REAL column, using the inherited cursor read and binding.
 */
package top.weldenix.simple.type;

final class DoubleConverter extends ConverterAdapter {

    @Override
    public Class<?>[] support() {
        return new Class[] {double.class, Double.class};
    }

    @Override
    public String columnType() {
        return ColumnType.REAL;
    }
}
