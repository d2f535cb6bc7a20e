package cn.welrefen.aoyishihe.arch

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import java.lang.reflect.ParameterizedType

/**
 * The onResume/onPause/onDestroy(owner) calls that ArchActivity and ArchFragment screens override.
 */
interface OwnerLifecycleCalls {
    /**
     * Empty defaults let a screen override only the events it needs.
     */
    fun onResume(owner: LifecycleOwner) {}

    fun onPause(owner: LifecycleOwner) {}

    fun onDestroy(owner: LifecycleOwner) {}
}

/**
 * Feeds a screen's OwnerLifecycleCalls from its own lifecycle.
 */
class OwnerLifecycleObserver(private val calls: OwnerLifecycleCalls) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume(owner: LifecycleOwner) = calls.onResume(owner)

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause(owner: LifecycleOwner) = calls.onPause(owner)

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy(owner: LifecycleOwner) = calls.onDestroy(owner)
}

/**
 * The ViewModel class given as the type argument of the screen's Arch supertype.
 */
@Suppress("UNCHECKED_CAST")
fun <VM> viewModelClassOf(screen: Any): Class<VM> =
    (screen.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
