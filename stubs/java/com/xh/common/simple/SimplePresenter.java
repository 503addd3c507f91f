// Stand-in for the maker's com.xh.common library class com.xh.common.simple.SimplePresenter.
package com.xh.common.simple;

import com.xh.common.base.BasePresenter;

/**
 * The presenter of screens whose work is done by the screen itself: it only holds the attached
 * {@link ISimpleView}.
 */
public class SimplePresenter extends BasePresenter<ISimpleView> {
}
