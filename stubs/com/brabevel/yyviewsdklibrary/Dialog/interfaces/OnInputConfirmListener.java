// Stand-in for the maker's yyviewsdklibrary OnInputConfirmListener (not served by any registry): the text confirmed in YYSDK.showEdit.
package com.brabevel.yyviewsdklibrary.Dialog.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
