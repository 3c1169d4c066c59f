// Stand-in for the IDE host: a process listener to override selectively.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
