/*
 * Stand-in for the JACOB COM bridge (com.jacob.com), which needs Windows COM. See Dispatch.
 */
package com.jacob.com;

/**
 * A value returned by Dispatch.call.
 */
public class Variant {
    public static final short VariantInt = 3;
    public static final short VariantString = 8;
    public static final short VariantBoolean = 11;

    private final Object value;

    Variant(Object value) {
        this.value = value;
    }

    public Variant changeType(short type) {
        switch (type) {
            case VariantBoolean:
                return new Variant(value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value)));
            case VariantInt:
                return new Variant(value instanceof Integer ? value : Integer.valueOf(String.valueOf(value)));
            case VariantString:
                return new Variant(String.valueOf(value));
            default:
                throw new ComException("Unsupported variant type " + type);
        }
    }

    public boolean getBoolean() {
        return (Boolean) value;
    }

    public int getInt() {
        return (Integer) value;
    }

    public String getString() {
        return (String) value;
    }

    public Dispatch toDispatch() {
        return (Dispatch) value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
