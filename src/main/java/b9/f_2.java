/*
 * Extends kotlinx.serialization.KSerializer with child and type-parameter serializer arrays; the nested helper returns the
 * shared empty v_2.a whatever serializer is passed.
 */
package b9;

public interface f_2 extends kotlinx.serialization.KSerializer {
        kotlinx.serialization.KSerializer[] childSerializers();
        kotlinx.serialization.KSerializer[] typeParametersSerializers();

public abstract static class a_2 {
        public static kotlinx.serialization.KSerializer[] a(f_2 serializer) {
                return v_2.a;
            }
    }


}
