// Stand-in for the IDE host: reads annotation values from parsed Java source.
package com.intellij.jpa.jpb.model.backend.ed.indexing;

import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.BooleanLiteralExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.IntegerLiteralExpr;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.SingleMemberAnnotationExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.nodeTypes.NodeWithAnnotations;

import java.util.ArrayList;
import java.util.List;

public final class Annotations {
  /** The annotation with the given simple name (jakarta.persistence, javax.persistence or Hibernate), or null. */
  public static AnnotationExpr find(NodeWithAnnotations<?> node, String simpleName) {
    for (AnnotationExpr a : node.getAnnotations()) {
      if (a.getName().getIdentifier().equals(simpleName)) return a;
    }
    return null;
  }

  public static boolean has(NodeWithAnnotations<?> node, String simpleName) { return find(node, simpleName) != null; }

  public static Expression attr(AnnotationExpr a, String name) {
    if (a instanceof SingleMemberAnnotationExpr s) return name.equals("value") ? s.getMemberValue() : null;
    if (a instanceof NormalAnnotationExpr n) {
      for (MemberValuePair p : n.getPairs()) {
        if (p.getNameAsString().equals(name)) return p.getValue();
      }
    }
    return null;
  }

  public static String str(AnnotationExpr a, String name) {
    Expression e = a == null ? null : attr(a, name);
    if (e instanceof StringLiteralExpr s) return s.asString().isEmpty() ? null : s.asString();
    if (e instanceof BinaryExpr b && b.getOperator() == BinaryExpr.Operator.PLUS
        && b.getLeft() instanceof StringLiteralExpr l && b.getRight() instanceof StringLiteralExpr r) {
      return l.asString() + r.asString();
    }
    return null;
  }

  public static Integer integer(AnnotationExpr a, String name) {
    Expression e = a == null ? null : attr(a, name);
    return e instanceof IntegerLiteralExpr i ? i.asNumber().intValue() : null;
  }

  public static Boolean bool(AnnotationExpr a, String name) {
    Expression e = a == null ? null : attr(a, name);
    return e instanceof BooleanLiteralExpr b ? b.getValue() : null;
  }

  /** The constant name of an enum value such as GenerationType.IDENTITY. */
  public static String constant(AnnotationExpr a, String name) {
    Expression e = a == null ? null : attr(a, name);
    if (e instanceof FieldAccessExpr f) return f.getNameAsString();
    if (e instanceof NameExpr n) return n.getNameAsString();
    return null;
  }

  public static AnnotationExpr annotation(AnnotationExpr a, String name) {
    Expression e = a == null ? null : attr(a, name);
    return e instanceof AnnotationExpr n ? n : null;
  }

  /** The annotations of an array-valued attribute (a single annotation counts as an array of one). */
  public static List<AnnotationExpr> annotations(AnnotationExpr a, String name) {
    List<AnnotationExpr> result = new ArrayList<>();
    Expression e = a == null ? null : attr(a, name);
    if (e instanceof AnnotationExpr n) result.add(n);
    if (e instanceof ArrayInitializerExpr arr) {
      for (Expression v : arr.getValues()) {
        if (v instanceof AnnotationExpr n) result.add(n);
      }
    }
    return result;
  }

  public static List<String> strings(AnnotationExpr a, String name) {
    List<String> result = new ArrayList<>();
    Expression e = a == null ? null : attr(a, name);
    if (e instanceof StringLiteralExpr s) result.add(s.asString());
    if (e instanceof ArrayInitializerExpr arr) {
      for (Expression v : arr.getValues()) {
        if (v instanceof StringLiteralExpr s) result.add(s.asString());
      }
    }
    return result;
  }

  /** The annotations of a repeatable annotation on the node, whether given directly or in its container. */
  public static List<AnnotationExpr> repeated(NodeWithAnnotations<?> node, String simpleName, String container) {
    List<AnnotationExpr> result = new ArrayList<>();
    for (AnnotationExpr a : node.getAnnotations()) {
      if (a.getName().getIdentifier().equals(simpleName)) result.add(a);
    }
    result.addAll(annotations(find(node, container), "value"));
    return result;
  }
}
