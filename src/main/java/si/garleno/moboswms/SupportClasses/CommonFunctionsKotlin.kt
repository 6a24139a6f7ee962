package si.garleno.moboswms.SupportClasses

import java.lang.reflect.Modifier

object CommonFunctionsKotlin {
    /**
     * Copies every field of source onto target (an object fetched again from the server onto the
     * one the screen holds), so the screen's references stay valid.
     */
    @JvmStatic
    fun <T : Any> copyInto(target: T, source: T) {
        var type: Class<*>? = source.javaClass
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers)) continue
                field.isAccessible = true
                field.set(target, field.get(source))
            }
            type = type.superclass
        }
    }
}
