// Stand-in for the maker's yypermissionlibrary OnPerListener (not served by any registry): the answer to a permission request.
package com.brabevel.yypermissionlibrary.SDK;

public interface OnPerListener {
    void result(boolean granted, String msg);
}
