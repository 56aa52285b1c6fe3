package cn.jpush.android.api;

import android.os.Bundle;

/**
 * Stand-in for the JPush SDK (not served): the result of a push-service command.
 */
public class CmdMessage {
    public int cmd;
    public Bundle extra;
}
