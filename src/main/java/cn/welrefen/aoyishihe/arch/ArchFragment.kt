package cn.welrefen.aoyishihe.arch

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import cn.welrefen.aoyishihe.ui.AbstractFragment

/**
 * Fragment with a ViewModel of the type argument taken from the host activity's ViewModelStore,
 * so a fragment and its activity of the same ViewModel type share one instance. The fragment also
 * gets onResume/onPause/onDestroy(owner) calls from its own lifecycle.
 */
abstract class ArchFragment<VM : BaseViewModel> : AbstractFragment(), OwnerLifecycleCalls {

    /**
     * Created on first use, which needs the fragment to be attached.
     */
    val viewModel: VM by lazy {
        // Uses the host activity's store, not the fragment's, so the instance outlives this
        // fragment and is cleared only with the activity.
        ViewModelProviders.of(activity!!).get(viewModelClassOf<VM>(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only resume, pause and destroy are forwarded, so registering after super.onCreate misses
        // none of them.
        lifecycle.addObserver(OwnerLifecycleObserver(this))
    }
}
