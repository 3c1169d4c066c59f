// Stand-in for the IDE host: how sequence names are chosen.
package com.intellij.jpa.jpb.model.config;

public enum SequenceNamingStrategyEnum { AUTO_DETECT, SINGLE_SEQUENCE, SEQUENCE_PER_ENTITY }
