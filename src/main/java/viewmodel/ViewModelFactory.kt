/*
 * Creates ViewModels by reflection through ViewModelInstantiator and ignores the creation extras,
 * so each class needs a public no-argument constructor.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

object ViewModelFactory : ViewModelProvider.Factory {
	override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
		return ViewModelInstantiator.instantiate(modelClass.java)
	}
}
