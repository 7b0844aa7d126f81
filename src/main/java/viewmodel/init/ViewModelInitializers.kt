/*
 * Collects ViewModel initializers and builds a factory from every one added so far.
 */
package viewmodel.init

import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class ViewModelInitializers {

    private val initializers = ArrayList<ViewModelInitializer>()

    fun addInitializer(clazz: KClass<*>, initializer: (Any?) -> Any?) {
        // Each call appends, so entries for the same class are all kept.
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory = InitializerViewModelFactory(*initializers.toTypedArray())
}
