// Stand-in for the IDE host: a list (here simply an ArrayList).
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
}
