// Stand-in for the IDE host: a scratch map passed along while references are computed.
package com.intellij.util;

import com.intellij.openapi.util.UserDataHolderBase;

public class ProcessingContext extends UserDataHolderBase {
}
