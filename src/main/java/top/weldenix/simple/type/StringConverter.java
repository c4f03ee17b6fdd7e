/*
 * Maps String fields to TEXT, using the inherited pass-through read and binding.
 */
package top.weldenix.simple.type;

class StringConverter extends ConverterAdapter {

    @Override
    public Class<?>[] support() {
        return new Class[] {String.class};
    }
}
