/*
 * Holds seven int constants with consecutive values in a nested class. As static final primitives,
 * they are inlined at compile time wherever they are used.
 */
package com.ralrorex;

public final class a {
    public static final class a_2 {
        public static final int s1 = 2131624006;
        public static final int s2 = 2131624007;
        public static final int s3 = 2131624008;
        public static final int s4 = 2131624009;
        public static final int s5 = 2131624010;
        public static final int s6 = 2131624011;
        public static final int s7 = 2131624012;
    }
}
