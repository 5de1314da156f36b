// Stand-in for the maker's yyviewsdklibrary SignEnum (not served by any registry): the signature names YYSDK.isRightSign takes.
package com.brabevel.yyviewsdklibrary;

public enum SignEnum {
    alijia2021
}
