package cn.welrefen.aoyishihe.arch

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import cn.welrefen.aoyishihe.ui.AbstractFragment
import java.lang.reflect.ParameterizedType

/**
 * Fragment with a ViewModel of the type argument taken from the host activity's ViewModelStore,
 * so a fragment and its activity of the same ViewModel type share one instance. The fragment also
 * gets onResume/onPause/onDestroy(owner) calls from its own lifecycle.
 */
abstract class ArchFragment<VM : BaseViewModel> : AbstractFragment() {

    /**
     * Created on first use, which needs the fragment to be attached.
     */
    val viewModel: VM by lazy {
        @Suppress("UNCHECKED_CAST")
        val viewModelClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        ViewModelProviders.of(activity!!).get(viewModelClass)
    }

    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun resume(owner: LifecycleOwner) = onResume(owner)

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun pause(owner: LifecycleOwner) = onPause(owner)

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun destroy(owner: LifecycleOwner) = onDestroy(owner)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(lifecycleObserver)
    }

    open fun onResume(owner: LifecycleOwner) {}

    open fun onPause(owner: LifecycleOwner) {}

    open fun onDestroy(owner: LifecycleOwner) {}
}
