package b.a.a.v;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

    final Type type;
    final Class<? super T> rawType;
    final int hashCode;

    /**
     * Only subclasses can call this. The type is read from the subclass's own generic superclass,
     * so a subclass that gives no type argument fails in getSuperclassTypeParameter.
     */
    protected TypeToken(){
        this.type = getSuperclassTypeParameter(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        // The hash is computed once here. type is final, so the cached value never goes stale.
        this.hashCode = type.hashCode();
    }

    TypeToken(Type type){
        $Gson$Preconditions.checkNotNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hashCode = this.type.hashCode();
    }

    public static <T> TypeToken<T> get(Class<T> type){
        return new TypeToken<T>(type);
    }
    public static TypeToken<?> get(Type type){
        return new TypeToken<Object>(type);
    }

    static Type getSuperclassTypeParameter(Class<?> subclass){
        Type superclass = subclass.getGenericSuperclass();
        // A plain Class superclass means the subclass gave no type argument, so there is nothing
        // to read.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType(){
        return rawType;
    }
    public final Type getType(){
        return type;
    }

    @Override
    public final boolean equals(Object o){
        return o instanceof TypeToken && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    @Override public final int hashCode(){
        return hashCode;
    }

    @Override public final String toString(){
        return $Gson$Types.typeToString(type);
    }

}
