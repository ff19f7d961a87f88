// Stand-in for the IM kit's UI pointcut handed to the customisation classes.
package com.alibaba.mobileim.aop;

public class Pointcut {
}
