// Stand-in for the IM SDK's login states.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle, logining, success, fail
}
