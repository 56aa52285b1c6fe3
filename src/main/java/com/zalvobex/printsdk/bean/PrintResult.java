package com.zalvobex.printsdk.bean;

/**
 * One print outcome passed from a writer thread to its handler.
 */
public class PrintResult {
    public int state;
    public String taskId;
    public String msg;
}
