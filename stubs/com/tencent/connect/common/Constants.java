// Stand-in for Tencent's QQ login SDK: its request codes.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
}
