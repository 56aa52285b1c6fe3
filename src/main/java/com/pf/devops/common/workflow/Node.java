/*
 * Contract for a workflow node: a numeric id plus a completion callback.
 */
package com.pf.devops.common.workflow;

public interface Node {

    int getId();

    void onCompleted();

}
