/*
 * A Runnable job; TaskManager starts each due one on a fresh thread.
 */
package com.talterix.platform.task;

public interface Work extends Runnable {
    void run();
}
