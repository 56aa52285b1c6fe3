package com.lb.webcore.bean;

/**
 * Answer to the page after an upload or a recording: the server's reply as it came, or a message.
 */
public class SentenceBean {
    /**
     * For speech this is the recognised text, or an empty string when nothing was recognised.
     */
    public String networkRequestResult;
}
