package cn.welrefen.aoyishihe.arch

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import cn.welrefen.aoyishihe.ui.AbstractActivity

/**
 * Screen with a ViewModel of the type argument, kept by the activity's ViewModelStore. The screen
 * also gets onResume/onPause/onDestroy(owner) calls from its own lifecycle.
 */
abstract class ArchActivity<VM : BaseViewModel> : AbstractActivity(), OwnerLifecycleCalls {

    /**
     * Created on first use; the class is read from the screen's `ArchActivity<VM>` supertype.
     */
    val viewModel: VM by lazy {
        // viewModelClassOf reads only the direct supertype, so a screen that extends another
        // concrete screen fails here with ClassCastException.
        ViewModelProviders.of(this).get(viewModelClassOf<VM>(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only resume, pause and destroy are forwarded, and all of them come after this.
        lifecycle.addObserver(OwnerLifecycleObserver(this))
        super.onCreate(savedInstanceState)
    }
}
