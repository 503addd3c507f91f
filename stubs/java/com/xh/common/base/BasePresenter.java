// Stand-in for the maker's com.xh.common library: base presenter that the screens' presenters
// extend (BaseActivity/BaseFragment attach their view to it).
package com.xh.common.base;

/**
 * Holds the view of a screen between attach (screen created) and detach (screen destroyed).
 */
public class BasePresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * The attached view, or null after the screen is gone.
     */
    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
