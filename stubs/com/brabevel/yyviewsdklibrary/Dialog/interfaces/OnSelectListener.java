// Stand-in for the maker's yyviewsdklibrary OnSelectListener (not served by any registry): the item chosen in YYSDK.showPopup.
package com.brabevel.yyviewsdklibrary.Dialog.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
