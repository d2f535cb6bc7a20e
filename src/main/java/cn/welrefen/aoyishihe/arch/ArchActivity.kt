package cn.welrefen.aoyishihe.arch

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import cn.welrefen.aoyishihe.ui.AbstractActivity
import java.lang.reflect.ParameterizedType

/**
 * Screen with a ViewModel of the type argument, kept by the activity's ViewModelStore. The screen
 * also gets onResume/onPause/onDestroy(owner) calls from its own lifecycle.
 */
abstract class ArchActivity<VM : BaseViewModel> : AbstractActivity() {

    /**
     * Created on first use; the class is read from the screen's `ArchActivity<VM>` supertype.
     */
    val viewModel: VM by lazy {
        @Suppress("UNCHECKED_CAST")
        val viewModelClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        ViewModelProviders.of(this).get(viewModelClass)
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
        lifecycle.addObserver(lifecycleObserver)
        super.onCreate(savedInstanceState)
    }

    open fun onResume(owner: LifecycleOwner) {}

    open fun onPause(owner: LifecycleOwner) {}

    open fun onDestroy(owner: LifecycleOwner) {}
}
