// Stand-in for the maker's com.xh.common library class com.xh.common.simple.SimplePresenter.
package com.xh.common.simple;

import com.xh.common.base.BasePresenter;

public class SimplePresenter extends BasePresenter<ISimpleView> {
}
