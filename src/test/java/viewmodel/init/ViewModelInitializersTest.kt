/*
 * Checks that a factory built from ViewModelInitializers creates only the classes registered
 * before build and throws IllegalArgumentException for any other class. It also checks that a
 * later build includes later registrations.
 */
package viewmodel.init

import androidx.lifecycle.ViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ViewModelInitializersTest {
    class First(val tag: String) : ViewModel()
    class Second : ViewModel()

    @Test
    fun factoryBuildsEachRegisteredModelAndRefusesOthers() {
        val initializers = ViewModelInitializers()
        initializers.addInitializer(First::class) { First("made") }
        val factory = initializers.build()
        /**
         * This registration comes after build, so the factory built above must refuse Second.
         */
        initializers.addInitializer(Second::class) { Second() }
        assertEquals("made", factory.create(First::class.java).tag)
        assertThrows(IllegalArgumentException::class.java) { factory.create(Second::class.java) }
        assertEquals(Second::class.java, initializers.build().create(Second::class.java).javaClass)
    }
}
