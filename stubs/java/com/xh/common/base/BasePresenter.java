// Stand-in for the maker's com.xh.common library: base presenter holding the screen's view
// between attach (BaseActivity/BaseFragment created) and detach (destroyed).
package com.xh.common.base;

public class BasePresenter<V> {
    private V view;

    void attachView(V view) {
        this.view = view;
    }

    void detachView() {
        this.view = null;
    }

    /** The attached view, or null after the screen is gone. */
    public V getView() {
        return view;
    }
}
