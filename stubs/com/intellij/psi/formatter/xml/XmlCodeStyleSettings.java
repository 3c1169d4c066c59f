// Stand-in for the IDE host: XML code style: how attributes wrap.
package com.intellij.psi.formatter.xml;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class XmlCodeStyleSettings extends CustomCodeStyleSettings {
  public int XML_ATTRIBUTE_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED;

  public XmlCodeStyleSettings(CodeStyleSettings container) {
    super(container);
  }
}
