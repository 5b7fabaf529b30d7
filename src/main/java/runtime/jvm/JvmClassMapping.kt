/*
 * Extension function that maps a KClass to a boxed Java class. It reaches jClass through a cast to
 * ClassBasedDeclarationContainer, then matches primitive classes by name to the standard library's
 * javaObjectType.
 */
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
    // A class that is not primitive, such as String or java.lang.Integer itself, is returned as it
    // is.
    if (!cls.isPrimitive) {
        return cls
    } else {
        // primitive classes are swapped for their boxed counterparts
        return when (cls.name) {
            "boolean" -> Boolean::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> cls
        }
    }
}
