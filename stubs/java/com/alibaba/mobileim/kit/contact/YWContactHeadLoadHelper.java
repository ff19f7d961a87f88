// Stand-in for the IM kit's avatar loader handed to custom conversation rows (no images here).
package com.alibaba.mobileim.kit.contact;

public class YWContactHeadLoadHelper {
}
