package app.core;

public class TypeCodes {
    public static final Integer TYPE_1 = 1;
    public static final Integer TYPE_2 = 2;
}
