/*
 * Creates ViewModels from Dagger's class-keyed provider map, so any ViewModel bound under
 * ViewModelKey can be obtained through a ViewModelProvider.
 */
package com.syvovik.queqboard.scb.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class ViewModelFactory @Inject constructor (
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
): ViewModelProvider.Factory{

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Tries the exact class first, then the first bound class that is a subtype of the
        // requested one; asking for ViewModel itself returns whichever entry iterates first, and
        // no match throws.
        var creator: Provider<out ViewModel> = creators[modelClass]
            ?: creators.entries.firstOrNull {
                    modelClass.isAssignableFrom(it.key)
                }?.value
            ?: throw IllegalArgumentException("unknown model class $modelClass")
        try {
            return creator.get() as T
        } catch (e: Exception){
            throw RuntimeException(e)
        }
    }
}
