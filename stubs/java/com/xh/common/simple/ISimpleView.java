// Stand-in for the maker's com.xh.common library class com.xh.common.simple.ISimpleView.
package com.xh.common.simple;

public interface ISimpleView {
}
