/*
 * Base class for handlers linked in a singly linked chain, where each node first passes the
 * message to its successor and only runs its own handlerJsMessage if the successor did not consume
 * it.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

/**
 * Js消息处理的抽象类
 */
public abstract class ChainBridgeHandler extends BridgeHandler {

    private static final String TAG = "ChainBridgeHandler";

    public ChainBridgeHandler nextBridgeHandler;

    public ChainBridgeHandler(){
        this(null);
    }

    public ChainBridgeHandler(ChainBridgeHandler nextBridgeHandler){
        this.nextBridgeHandler = nextBridgeHandler;
    }

    /**
     * Inserts directly after this node, not at the end: with A->B, adding C gives A->C->B.
     */
    public void addChainBridgeHandler(ChainBridgeHandler chainBridgeHandler){
        if(nextBridgeHandler == null){
            nextBridgeHandler = chainBridgeHandler;
        }else {
            ChainBridgeHandler  tempChainBridgeHandler = nextBridgeHandler;
            nextBridgeHandler = chainBridgeHandler;
            chainBridgeHandler.nextBridgeHandler = tempChainBridgeHandler;
        }
    }

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        // Recursion makes the last node try first: for A->B->C, C's handlerJsMessage runs, then
        // B's only if C returned false, then A's only if B's also returned false.
        if (nextBridgeHandler != null) {
            Log.d(TAG,nextBridgeHandler.getClass().getSimpleName());
            if(nextBridgeHandler.handler(context, view, handlerName, data, function)){
                return true;
            }
        }
        return handlerJsMessage(context, view, handlerName, data, function);
    }

    public abstract boolean handlerJsMessage(Context context, WebView view, String handlerName, String data, CallBackFunction function);

}
