// Stand-in for the IM kit's chat presenter handed to the chat page hooks (the app's hook does not use it).
package com.alibaba.mobileim.kit.chat.presenter;

public class ChattingDetailPresenter {
}
