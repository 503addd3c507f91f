// Stand-in for the maker's com.xh.common library class com.xh.common.simple.ISimpleView.
package com.xh.common.simple;

/**
 * The view side of a screen that needs nothing from its presenter beyond being attached.
 */
public interface ISimpleView {
}
