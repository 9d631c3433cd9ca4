/*
 * Extends x8.b_2 with child and type-parameter serializer arrays; the nested helper returns the
 * shared empty v_2.a whatever serializer is passed.
 */
package b9;

public interface f_2 extends x8.b_2 {
        x8.b_2[] childSerializers();
        x8.b_2[] typeParametersSerializers();

public abstract static class a_2 {
        public static x8.b_2[] a(f_2 serializer) {
                return v_2.a;
            }
    }


}
