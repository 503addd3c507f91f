// Stand-in for the font kinds of the maker's font provider.
package com.xuehai.provider.core.font;

public enum FontType {
    DIN_BOLD
}
