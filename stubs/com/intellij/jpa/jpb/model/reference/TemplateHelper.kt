// Stand-in for the IDE host: nullability rules of field templates (no templates are defined here).
package com.intellij.jpa.jpb.model.reference

import com.intellij.psi.PsiMember

class TemplateHelper private constructor() {
  companion object {
    /** The helper of the member's template; members have no template here. */
    fun getInstance(member: PsiMember): TemplateHelper? = null
  }

  fun isNullable(member: PsiMember): Boolean = true
}
