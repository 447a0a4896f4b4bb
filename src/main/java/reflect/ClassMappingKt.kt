package reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Returns the Java [Class] for the specified [KClass] instance, using the wrapper class
 * in place of a primitive type.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> KClass<T>.java: Class<T>
    get() {
        // The cast assumes every KClass here is class-based; any other implementation throws
        // ClassCastException.
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) return jClass as Class<T>
        // Primitive classes map to their wrapper, so Int::class gives java.lang.Integer rather
        // than int.
        return when (jClass.name) {
            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "void" -> Void::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            else -> jClass
        } as Class<T>
    }
