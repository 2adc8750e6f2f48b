package app.restore

import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

class SavedStateRestarter private constructor(
    private val owner: SavedStateOwner
) {

    private val savedStateRegistryController = SavedStateRegistry()
    private var restored: Boolean = false

    fun attach() {
        val lifecycle = owner.lifecycle
        // Attach only works while the owner's lifecycle is still INITIALIZED.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }
        lifecycle.a(Recreator(owner))
        savedStateRegistryController.e(lifecycle)
        restored = true
    }

    fun performRestore(bundle: Bundle?) {
        // Attaches on the first restore, so creating the restarter and then calling performRestore
        // is enough.
        if (!restored) {
            attach()
        }
        val lifecycle = owner.lifecycle
        // Restore is allowed only before the owner reaches STARTED; INITIALIZED and CREATED pass,
        // and later states throw IllegalStateException.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }
        savedStateRegistryController.f(bundle)
    }

    fun getSavedStateRegistry(): SavedStateRegistry {
        return savedStateRegistryController
    }

    fun performSave(outBundle: Bundle) {
        savedStateRegistryController.g(outBundle)
    }

    companion object {

        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateRestarter {
            return SavedStateRestarter(owner)
        }
    }
}
