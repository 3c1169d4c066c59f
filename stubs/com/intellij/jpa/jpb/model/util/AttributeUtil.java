// Stand-in for the IDE host: attribute type questions.
package com.intellij.jpa.jpb.model.util;

import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;
import com.intellij.jpa.jpb.model.model.Datatype;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;
import com.intellij.jpa.jpb.model.model.EntityAttributePsi;
import com.intellij.jpa.jpb.model.model.EntityPsi;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;

import java.util.List;

public final class AttributeUtil {
  /** The type of a generic attribute as the given class binds the superclass's type variable. */
  public static Datatype getResolvedGenericAttrType(PsiClass psiClass, PsiMember member) {
    EntityPsi entity = EntityPsi.getInstance(psiClass);
    String variable = null;
    Datatype declared = null;
    for (Entity e = entity; e != null; e = e.getParent()) {
      for (EntityAttribute a : e.getAttributes()) {
        if (a.getName().equals(member.getName()) && a instanceof EntityAttributePsi psi) {
          variable = psi.getTypeText();
          declared = a.getType();
        }
      }
    }
    // walk down from the declaring class: each subclass binds its superclass's type variables by position
    for (EntityPsi child = entity; variable != null && child != null; child = (EntityPsi) child.getParent()) {
      EntityPsi parent = (EntityPsi) child.getParent();
      if (parent == null) break;
      ClassOrInterfaceType extended = ((ClassOrInterfaceDeclaration) child.getInfo().decl()).getExtendedTypes().get(0);
      List<String> params = ((ClassOrInterfaceDeclaration) parent.getInfo().decl()).getTypeParameters().stream().map(p -> p.getNameAsString()).toList();
      int index = params.indexOf(variable);
      List<Type> args = extended.getTypeArguments().map(List::copyOf).orElse(List.of());
      if (index >= 0 && index < args.size()) return child.getSources().datatype(child.getInfo(), args.get(index));
    }
    return declared;
  }
}
