package b.a.a.v;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {

    final Type b_4;
    final Class<? super T> a;
    final int c;

    /**
     * Only subclasses can call this. The type is read from the subclass's own generic superclass,
     * so a subclass that gives no type argument fails in b.
     */
    protected a_2(){
        this.b_4 = b(getClass());
        this.a = (Class<? super T>) $Gson$Types.getRawType(b_4);
        // The hash is computed once here. b_4 is final, so the cached value never goes stale.
        this.c = b_4.hashCode();
    }

    a_2(Type type){
        $Gson$Preconditions.checkNotNull(type);
        this.b_4 = $Gson$Types.canonicalize(type);
        this.a = (Class<? super T>) $Gson$Types.getRawType(this.b_4);
        this.c = this.b_4.hashCode();
    }

    public static <T> a_2<T> a(Class<T> type){
        return new a_2<T>(type);
    }
    public static a_2<?> a(Type type){
        return new a_2<Object>(type);
    }

    static Type b(Class<?> subclass){
        Type superclass = subclass.getGenericSuperclass();
        // A plain Class superclass means the subclass gave no type argument, so there is nothing
        // to read.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> a(){
        return a;
    }
    public final Type b(){
        return b_4;
    }

    @Override
    public final boolean equals(Object o){
        return o instanceof a_2 && $Gson$Types.equals(b_4, ((a_2<?>) o).b_4);
    }

    @Override public final int hashCode(){
        return c;
    }

    @Override public final String toString(){
        return $Gson$Types.typeToString(b_4);
    }

}
