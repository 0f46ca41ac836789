/*
 * Creates a ViewModel from its public no-argument constructor by reflection, and turns each
 * failure into a RuntimeException that names the class.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import java.lang.reflect.Modifier

object ViewModelInstantiator {

	fun <T : ViewModel> instantiate(modelClass: Class<T>): T {
		val viewModelConstructor = try {
			modelClass.getDeclaredConstructor()
		} catch (e: NoSuchMethodException) {
			throw RuntimeException("Cannot create an instance of $modelClass", e)
		}

		// getDeclaredConstructor also finds non-public constructors, so this check rejects them
		// before newInstance is tried.
		if (!Modifier.isPublic(viewModelConstructor.modifiers)) {
			throw RuntimeException("Cannot create an instance of $modelClass")
		}

		return try {
			viewModelConstructor.newInstance()
		} catch (e: InstantiationException) {
			throw RuntimeException("Cannot create an instance of $modelClass", e)
		} catch (e: IllegalAccessException) {
			throw RuntimeException("Cannot create an instance of $modelClass", e)
		}
	}
}
