/*
 * Contract for something that performs work on a given Node.
 */
package com.pf.devops.common.workflow;

public interface Worker {

    void doWork(Node node);

}
