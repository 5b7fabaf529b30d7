package runtime.jvm

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Returns the Java class, swapping primitives for their boxed class, e.g. int becomes Integer;
 * other classes come back unchanged.
 */
fun KClass<*>.javaObjectType(): Class<*> {
    // Throws ClassCastException if this KClass is not a ClassBasedDeclarationContainer.
    val cls = (this as ClassBasedDeclarationContainer).jClass
    if (!cls.isPrimitive) {
        return cls
    } else {
        // primitive classes are swapped for their boxed counterparts
        return when (cls.name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> java.lang.Void::class.java
            else -> cls
        }
    }
}
