/*
 * Contract for objects that can report whether they are currently running.
 */
package com.norromex.tencube;

public interface IRunningState {
	boolean isRunning();
}
