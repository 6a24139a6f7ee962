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
                val held = field.get(target)
                val fetched = field.get(source)
                // a list the screen holds (e.g. an adapter's rows) takes the fetched rows in place
                if (held is MutableList<*> && fetched is List<*> && held !== fetched) {
                    @Suppress("UNCHECKED_CAST")
                    (held as MutableList<Any?>).apply { clear(); addAll(fetched) }
                } else {
                    field.set(target, fetched)
                }
            }
            type = type.superclass
        }
    }
}
