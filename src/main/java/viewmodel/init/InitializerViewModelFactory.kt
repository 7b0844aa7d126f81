/*
 * Builds view models by finding the initializer registered for the exact requested class and
 * calling it with the creation extras.
 */
package viewmodel.init

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelInitializer(val clazz: Class<*>, val initializer: (Any?) -> Any?)

/** Builds each view model with the initializer registered for its class. */
class InitializerViewModelFactory(private vararg val initializers: ViewModelInitializer) : ViewModelProvider.Factory {

    /**
     * The form without extras passes empty extras to the same lookup.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create(modelClass, CreationExtras.Empty)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Matches on class equality, so an entry for a parent class does not serve its subclass.
        // Among duplicates the first match wins, and a class with no entry throws.
        val initializer = initializers.firstOrNull { it.clazz == modelClass }
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        return initializer.initializer(extras) as T
    }
}
