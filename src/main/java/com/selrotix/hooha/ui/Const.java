/*
 * Two distinct result codes, so a receiver of the sent broadcasts can tell a sent post from a sent
 * message.
 */
package com.selrotix.hooha.ui;

/**
 * Result codes that BaseActivity sets on the ordered post-sent and message-sent broadcasts.
 */
public final class Const {
    public static final int POST_SENT_RESULT_CODE = 101;
    public static final int MSG_SENT_RESULT_CODE = 102;

    private Const() {
    }
}
